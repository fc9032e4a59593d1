// Stand-in for the node class of the VGJ graph-drawing library, which no package registry has.
package EDU.auburn.VGJ.graph;

import java.awt.geom.Point2D;

/**
 * A numbered node with a bounding box; its position is the box's top-left corner, the same
 * convention as fenratec.graph.Graph's node locations.
 */
public class Node {

	private double height, width, x, y;
	private int index;

	Node(int index) {
		this.index = index;
	}

	public double getHeight() {
		return height;
	}

	public int getIndex() {
		return index;
	}

	public Point2D.Double getPosition() {
		return new Point2D.Double(x, y);
	}

	public double getWidth() {
		return width;
	}

	public void setBoundingBox(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public void setPosition(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
