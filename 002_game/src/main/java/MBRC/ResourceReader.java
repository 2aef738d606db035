/*
 * Reads raw bytes, big-endian 16-bit values or big-endian 32-bit values from a classpath resource,
 * starting a given number of bytes in. Each method opens its own stream, skips to the offset and
 * fills a buffer of count times the value width in one readFully call. It then builds the values
 * from that buffer.
 */
package MBRC;

import java.io.DataInputStream;
import java.io.IOException;

public final class ResourceReader {
  /**
   * The resource is looked up through String's class, so a name without a leading slash resolves
   * under java/lang.
   */
  static byte[] readBytes(String resourceName, int offset, int count) throws IOException
     {
     // The stream is never closed. skipBytes and readFully go on until all the bytes asked for are
     // passed or read; a resource that ends first throws EOFException.
     DataInputStream in = new DataInputStream( "".getClass().getResourceAsStream(resourceName) );
     byte result[] = new byte[ count ];
     in.skipBytes( offset );
     in.readFully( result, 0, count);


     return result;
     }

  static short[] readShorts(String resourceName, int offset, int count)throws IOException
     {
     DataInputStream in = new DataInputStream( "".getClass().getResourceAsStream(resourceName) );

     byte buffer[] = new byte[ count * 2 ];


     in.skipBytes( offset );
     in.readFully( buffer, 0, count * 2 );

     // big-endian pairs of bytes
     short[] result = new short[ count ];
     for( int i = 0; i < count; ++i )
    result[ i ] = (short)( (short)( ( buffer[ i * 2 ] & 0xFF ) << 8 ) + (short)( buffer[ i * 2 + 1 ] & 0xFF ) );

     return result;
     }

  static int[] readInts(String resourceName, int offset, int count)throws IOException
     {
     DataInputStream in = new DataInputStream( "".getClass().getResourceAsStream( resourceName ) );

     byte buffer[] = new byte[ count * 4 ];


     in.skipBytes( offset );
     in.readFully( buffer, 0, count * 4 );

     int[] result = new int[ count ];
     // Masking each byte with 0xFF stops sign extension: bytes 0x00 0x00 0x00 0xFF give 255, where
     // an unmasked 0xFF byte would be -1 and set every bit.
     for( int i = 0; i < count; ++i )
        result[ i ] = ( ( buffer[ i * 4 ] & 0xFF ) << 24 )
           | ( ( buffer[ i * 4 + 1 ] & 0xFF ) << 16 )
           | ( ( buffer[ i * 4 + 2 ] & 0xFF ) << 8 )
           | ( buffer[ i * 4 + 3 ] & 0xFF );

     return result;
     }
}
