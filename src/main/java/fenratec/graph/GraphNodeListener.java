package fenratec.graph;

import java.awt.event.InputEvent;

/**
 * Hears a node component's requests: to be selected (the event tells whether Shift is down),
 * and to move to a new virtual location.
 */
public interface GraphNodeListener {

	public void graphNodeMoveRequested(GraphNode graphNode, Coordinates pos,
			boolean dragged);

	public void graphNodeSelected(GraphNode graphNode, InputEvent e);
}
