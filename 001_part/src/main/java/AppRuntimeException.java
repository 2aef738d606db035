/**
 * Unchecked exception type, built with or without a message string.
 */
public class AppRuntimeException extends RuntimeException{
   public AppRuntimeException(){
   }
   public AppRuntimeException(String message){
      super(message);
   }
}
