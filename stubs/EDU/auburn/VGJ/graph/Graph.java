// Stand-in for the graph class of the VGJ graph-drawing library, which no package registry has.
package EDU.auburn.VGJ.graph;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Nodes are numbered in insertion order; an undirected graph keeps each edge in both
 * directions. Self-loops and repeated edges are dropped.
 */
public class Graph {

	private boolean directed;
	private Vector neighbours = new Vector(); // per node, a TreeSet of Integer
	private Vector nodes = new Vector();

	public Graph(boolean directed) {
		this.directed = directed;
	}

	public void insertEdge(int from, int to) {
		if (from == to)
			return;
		((TreeSet) neighbours.elementAt(from)).add(new Integer(to));
		if (!directed)
			((TreeSet) neighbours.elementAt(to)).add(new Integer(from));
	}

	public int insertNode() {
		nodes.add(new Node(nodes.size()));
		neighbours.add(new TreeSet());
		return nodes.size() - 1;
	}

	/**
	 * The nodes an edge leads to from the given one, in ascending index order.
	 */
	public int[] getNeighbours(int index) {
		TreeSet set = (TreeSet) neighbours.elementAt(index);
		int result[] = new int[set.size()];
		Iterator it = set.iterator();
		for (int i = 0; it.hasNext(); i++)
			result[i] = ((Integer) it.next()).intValue();
		return result;
	}

	public Node getNodeFromIndex(int index) {
		return (Node) nodes.elementAt(index);
	}

	public int numberOfNodes() {
		return nodes.size();
	}
}
