package fenratec.graph;

import java.util.Iterator;
import java.util.Vector;

/**
 * The nodes (any objects) and edges that a Graph shows. Listeners are told of every node and
 * edge added or deleted. Each edge ends at a node of this model, and getEdgesFrom never returns
 * null.
 */
public class GraphModel {

	private Vector edges = new Vector();
	private Vector listeners = new Vector();
	private Vector nodes = new Vector();

	public void addEdge(Edge edge) {
		edges.add(edge);
		Iterator it = new Vector(listeners).iterator();
		while (it.hasNext())
			((GraphModelListener) it.next()).graphEdgeAdded(this, edge);
	}

	public void addGraphModelListener(GraphModelListener listener) {
		listeners.add(listener);
	}

	public void addNode(Object node) {
		nodes.add(node);
		Iterator it = new Vector(listeners).iterator();
		while (it.hasNext())
			((GraphModelListener) it.next()).graphNodeAdded(this, node);
	}

	public void deleteEdge(Edge edge) {
		if (!edges.remove(edge))
			return;
		Iterator it = new Vector(listeners).iterator();
		while (it.hasNext())
			((GraphModelListener) it.next()).graphEdgeDeleted(this, edge);
	}

	/**
	 * Deletes the node's edges first, so no edge is left ending at a deleted node.
	 */
	public void deleteNode(Object node) {
		Iterator it = new Vector(edges).iterator();
		while (it.hasNext()) {
			Edge edge = (Edge) it.next();
			if (edge.getStart().equals(node) || edge.getEnd().equals(node))
				deleteEdge(edge);
		}
		if (!nodes.remove(node))
			return;
		it = new Vector(listeners).iterator();
		while (it.hasNext())
			((GraphModelListener) it.next()).graphNodeDeleted(this, node);
	}

	public Edge[] getEdgesFrom(Object node) {
		Vector from = new Vector();
		Iterator it = edges.iterator();
		while (it.hasNext()) {
			Edge edge = (Edge) it.next();
			if (edge.getStart().equals(node))
				from.add(edge);
		}
		return (Edge[]) from.toArray(new Edge[from.size()]);
	}

	public Iterator getNodes() {
		return nodes.iterator();
	}

	public void removeGraphModelListener(GraphModelListener listener) {
		listeners.remove(listener);
	}
}
