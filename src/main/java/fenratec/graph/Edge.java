package fenratec.graph;

/**
 * A directed edge between two model nodes. The arrow type is 0 for no arrow, 1 at the start, 2
 * at the end, 3 at both; a width up to 1 paints a plain one-pixel line.
 */
public class Edge {

	private int arrowType;
	private Object end;
	private Object start;
	private double width;

	public Edge(Object start, Object end, int arrowType, double width) {
		this.start = start;
		this.end = end;
		this.arrowType = arrowType;
		this.width = width;
	}

	public int getArrowType() {
		return arrowType;
	}

	public Object getEnd() {
		return end;
	}

	public Object getStart() {
		return start;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}
}
