// Stand-in for the rectangle value class of the VGJ graph-drawing library, which no package
// registry has.
package EDU.auburn.VGJ.util;

/**
 * A rectangle in double precision.
 */
public class DRect {

	public double x, y, width, height;

	public DRect(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
