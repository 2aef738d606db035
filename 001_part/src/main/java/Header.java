/**
 * Plain record holding a width, a height, flags, an offset and a short array.
 */
public class Header
{
	public short width;
	public short height;
	public short flags;
	public int offset;
	public short[] data;
}
