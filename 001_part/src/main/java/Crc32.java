/**
 * Computes a table-driven 32-bit CRC of a string and returns it as lowercase hex, without leading
 * zeros. The private constructor builds the 256-entry table once for the shared INSTANCE. checksum
 * starts from all ones and feeds only the low 8 bits of each char through updateCrc. It then
 * inverts every bit of the result, and it returns null for null input.
 */
public class Crc32{
   private long table[];
   public static Crc32 INSTANCE = new Crc32();
   private Crc32(){
      initTable();
   }
   private void initTable(){
      long poly = Long.parseLong("EDB88320", 16);
      table = new long[256];
      short n;
      for ( n = 0; n < 256; ++n ){
         long c = n;
         short k;         
         for ( k = 8; k > 0; --k ){
         if ( (c&1) > 0 ){
         c = poly ^ ( c >> 1 );
         } else {
         c = c >> 1;
         }
         }   
         table[n] = c;
      }
   }
   private long updateCrc(short byte_val, long crc){
      return table[(int)( ( byte_val ^ crc ) & 0xff )] ^ ( crc >> 8 );   
   }
   public String checksum(String chars){
      long crc = Long.parseLong("FFFFFFFF", 16);
      if ( table == null || chars  == null)
      return null;
      char ch_array[] = chars.toCharArray();
      for(int counter = 0;counter<ch_array.length;counter++){
       crc = updateCrc((short)ch_array[counter], crc); 
      }
      return Integer.toHexString((int)crc ^ 0xffffffff);         
   }
}
