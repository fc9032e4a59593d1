package fenratec.graph;

/**
 * A point in graph units; Graph takes it as the top-left pixel of a node's component.
 */
public class Coordinates {

	public double x;
	public double y;

	public Coordinates(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
