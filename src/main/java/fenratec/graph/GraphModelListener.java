package fenratec.graph;

/**
 * Told by a GraphModel of every node and edge added or deleted.
 */
public interface GraphModelListener {

	public void graphEdgeAdded(GraphModel graphModel, Edge edge);

	public void graphEdgeDeleted(GraphModel graphModel, Edge edge);

	public void graphNodeAdded(GraphModel graphModel, Object node);

	public void graphNodeDeleted(GraphModel graphModel, Object node);
}
