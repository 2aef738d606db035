/**
 * Plain record of index and value short arrays with a count and a size.
 */
public class TileSet
{
	public short[] indices;
	public short[] values;
	public short count;
	public short size;
}
