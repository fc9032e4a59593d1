package fenratec.graph;

import java.awt.Dimension;

/**
 * The component that shows one model node in a Graph; implementations must be JComponents. It
 * keeps the node's virtual location and selection state and passes clicks and drags on to its
 * GraphNodeListeners.
 */
public interface GraphNode {

	public void addGraphNodeListener(GraphNodeListener listener);

	public Object getNodeInfo();

	public boolean getNodeSelectionState();

	public Dimension getPreferredSize();

	public Dimension getSize();

	public Coordinates getVirtualLocation();

	public void removeGraphNodeListener(GraphNodeListener listener);

	public void setNodeSelectionState(boolean selected);

	public void setSize(int width, int height);

	public void setVirtualLocation(Coordinates location);
}
