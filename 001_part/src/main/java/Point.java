/**
 * Integer x,y position, in pixels or module units; fields start at 0.
 */
public class Point {
	public int x;
	public int y;
}
