/*
 * Supplies each graph node's starting location within a given graph size.
 */
package fenratec.graph;

public interface GraphLayoutManager {

	public Coordinates getPreferredNodeLocation(Object node, Coordinates size);
	
}
