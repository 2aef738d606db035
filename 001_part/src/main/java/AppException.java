/**
 * Exception type that extends AppRuntimeException and is created with or without a message.
 */
public class AppException extends AppRuntimeException {

    public AppException() {
        super();
    }

    public AppException(String message) {
        super(message);
    }

}
