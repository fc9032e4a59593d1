package fenratec.graph;

/**
 * Told by a Graph of each node the user has dragged to a new place.
 */
public interface GraphNodeMotionListener {

	public void graphNodeMoved(GraphNode graphNode);
}
