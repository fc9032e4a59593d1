package fenratec.graph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

/**
 * Panel that wraps a node's content component in a border, gray or red when selected. A press
 * on it asks its listeners to select it; a drag asks them to move it by the distance the mouse
 * went since the press.
 */
public class DefaultGraphNode extends JPanel implements GraphNode {
	private static final long serialVersionUID = 1L;
	private Vector listeners = new Vector();
	private Object node;
	private Coordinates pressLocation; // virtual location at the last press
	private Point pressPoint; // screen point of the last press
	private boolean selected;
	private Coordinates virtualLocation = new Coordinates(0.0, 0.0);

	public DefaultGraphNode(Object node, Component content) {
		super(new BorderLayout());
		this.node = node;
		add(content, BorderLayout.CENTER);
		setNodeSelectionState(false);
		MouseInputAdapter mouse = new MouseInputAdapter() {
			public void mousePressed(MouseEvent e) {
				pressPoint = e.getLocationOnScreen();
				pressLocation = virtualLocation;
				Iterator it = new Vector(listeners).iterator();
				while (it.hasNext())
					((GraphNodeListener) it.next()).graphNodeSelected(
							DefaultGraphNode.this, e);
			}

			public void mouseDragged(MouseEvent e) {
				if (pressPoint == null)
					return;
				Point p = e.getLocationOnScreen();
				Coordinates pos = new Coordinates(pressLocation.x + p.x
						- pressPoint.x, pressLocation.y + p.y - pressPoint.y);
				Iterator it = new Vector(listeners).iterator();
				while (it.hasNext())
					((GraphNodeListener) it.next()).graphNodeMoveRequested(
							DefaultGraphNode.this, pos, true);
			}
		};
		// The content gets the listener too, in case it would otherwise take the mouse events.
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		content.addMouseListener(mouse);
		content.addMouseMotionListener(mouse);
	}

	public void addGraphNodeListener(GraphNodeListener listener) {
		listeners.add(listener);
	}

	public Object getNodeInfo() {
		return node;
	}

	public boolean getNodeSelectionState() {
		return selected;
	}

	public Coordinates getVirtualLocation() {
		return virtualLocation;
	}

	public void removeGraphNodeListener(GraphNodeListener listener) {
		listeners.remove(listener);
	}

	public void setNodeSelectionState(boolean selected) {
		this.selected = selected;
		setBorder(BorderFactory.createLineBorder(selected ? Color.red
				: Color.gray, 2));
	}

	public void setVirtualLocation(Coordinates location) {
		virtualLocation = location;
	}
}
