// Stand-in for the tree layout of the VGJ graph-drawing library, which no package registry has.
package EDU.auburn.VGJ.algorithm.tree;

import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import EDU.auburn.VGJ.algorithm.GraphUpdate;
import EDU.auburn.VGJ.graph.Graph;
import EDU.auburn.VGJ.graph.Node;
import EDU.auburn.VGJ.util.DRect;

/**
 * The update's selected node is the root; a breadth-first search over the edges gives each node
 * it reaches a parent and a level. Each subtree gets a band of its own along its level, as wide
 * as its box or its children's bands side by side, and the node is centred over its band.
 * Children keep their present order along the level. Each level is as deep as its deepest box.
 * Orientation 'd' grows the tree downwards, 'u' upwards, 'r' to the right, 'l' to the left. The
 * spacings scale the gaps of 10 pixels between neighbours and 30 between levels. The tree is then
 * moved so that its root keeps its place, and back into the window where it sticks out. Nodes not
 * reached keep their place. Returns null, or an error text.
 */
public class TreeAlgorithm {

	private char orientation;

	public TreeAlgorithm(char orientation) {
		this.orientation = orientation;
	}

	public String compute(Graph graph, GraphUpdate update) {
		int i, j, q;
		Node rootNode = update.getSelectedNode();
		if (rootNode == null)
			return "Select a root node first.";
		int root = rootNode.getIndex();
		int n = graph.numberOfNodes();
		boolean across = orientation == 'l' || orientation == 'r'; // levels follow along x
		double sign = orientation == 'u' || orientation == 'l' ? -1.0 : 1.0;
		double hGap = 10.0 * update.getHSpacing();
		double vGap = 30.0 * update.getVSpacing();
		double w[] = new double[n], h[] = new double[n], x[] = new double[n], y[] = new double[n];
		final double along[] = new double[n];
		for (i = 0; i < n; i++) {
			Node node = graph.getNodeFromIndex(i);
			w[i] = node.getWidth();
			h[i] = node.getHeight();
			Point2D p = node.getPosition();
			along[i] = across ? p.getY() : p.getX();
		}
		double breadth[] = across ? h : w, depth[] = across ? w : h;
		int level[] = new int[n];
		for (i = 0; i < n; i++)
			level[i] = -1;
		Vector children[] = new Vector[n];
		int order[] = new int[n]; // breadth-first order of the reached nodes
		int count = 0;
		order[count++] = root;
		level[root] = 0;
		for (q = 0; q < count; q++) {
			i = order[q];
			children[i] = new Vector();
			int ends[] = graph.getNeighbours(i);
			for (j = 0; j < ends.length; j++) {
				if (level[ends[j]] < 0) {
					level[ends[j]] = level[i] + 1;
					children[i].add(new Integer(ends[j]));
					order[count++] = ends[j];
				}
			}
			Collections.sort(children[i], new Comparator() {
				public int compare(Object a, Object b) {
					return Double.compare(along[((Integer) a).intValue()],
							along[((Integer) b).intValue()]);
				}
			});
		}
		int levels = level[order[count - 1]] + 1;
		double levelDepth[] = new double[levels], levelMid[] = new double[levels];
		for (q = 0; q < count; q++)
			levelDepth[level[order[q]]] = Math.max(levelDepth[level[order[q]]],
					depth[order[q]]);
		for (j = 0; j < levels; j++)
			levelMid[j] = (j == 0 ? 0.0 : levelMid[j - 1] + levelDepth[j - 1] / 2
					+ vGap) + levelDepth[j] / 2;
		double band[] = new double[n], mid[] = new double[n];
		for (q = count - 1; q >= 0; q--) {
			i = order[q];
			band[i] = Math.max(breadth[i], bandsWidth(children[i], band, hGap));
		}
		for (q = 0; q < count; q++) {
			i = order[q];
			double start = mid[i] - bandsWidth(children[i], band, hGap) / 2;
			for (j = 0; j < children[i].size(); j++) {
				int c = ((Integer) children[i].elementAt(j)).intValue();
				mid[c] = start + band[c] / 2;
				start += band[c] + hGap;
			}
			double b = mid[i] - breadth[i] / 2;
			double d = sign * levelMid[level[i]] - depth[i] / 2;
			x[i] = across ? d : b;
			y[i] = across ? b : d;
		}
		Point2D p = rootNode.getPosition();
		double sx = p.getX() - x[root], sy = p.getY() - y[root];
		double x0 = x[root], x1 = x0, y0 = y[root], y1 = y0;
		for (q = 0; q < count; q++) {
			i = order[q];
			x0 = Math.min(x0, x[i]);
			x1 = Math.max(x1, x[i] + w[i]);
			y0 = Math.min(y0, y[i]);
			y1 = Math.max(y1, y[i] + h[i]);
		}
		DRect area = update.windowRect();
		sx = fit(sx, x0, x1, area.x, area.width);
		sy = fit(sy, y0, y1, area.y, area.height);
		for (q = 0; q < count; q++)
			graph.getNodeFromIndex(order[q]).setPosition(x[order[q]] + sx,
					y[order[q]] + sy);
		return null;
	}

	private static double bandsWidth(Vector children, double band[], double gap) {
		double sum = 0.0;
		for (int j = 0; j < children.size(); j++)
			sum += (j == 0 ? 0.0 : gap)
					+ band[((Integer) children.elementAt(j)).intValue()];
		return sum;
	}

	/**
	 * Changes the shift s as little as needed so that lo+s..hi+s lies within from..from+size;
	 * if it is longer, it starts at from.
	 */
	private static double fit(double s, double lo, double hi, double from,
			double size) {
		if (hi + s > from + size)
			s = from + size - hi;
		if (lo + s < from)
			s = from - lo;
		return s;
	}
}
