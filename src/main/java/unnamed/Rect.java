/*
 * Holds a rectangle's position and size in four public int fields.
 */
package unnamed;

final class Rect
{
	public int x;
	public int y;
	public int width;
	public int height;
	
	public Rect(int x_, int y_, int width_, int height_)
	{
		x      = x_;
		y      = y_;
		width  = width_;
		height = height_;
	}
}
