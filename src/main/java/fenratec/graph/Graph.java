/*
 * Shows a GraphModel as a Swing panel: each model node becomes a child component placed at a
 * virtual location, and the panel paints the edges and arrows between those components itself. The
 * panel listens to the model to add or remove node components, and to each node to handle
 * selection and move requests. Moves are clamped into the graph size and, when dragged, reported
 * to motion listeners. Pressing and dragging on the panel draws a lasso that selects the nodes it
 * touches. springLayout and treeLayout copy the graph into a VGJ graph, join disconnected parts
 * and run a VGJ layout; print renders the panel on a single page.
 */
package fenratec.graph;

import EDU.auburn.VGJ.algorithm.shawn.Spring;
import EDU.auburn.VGJ.algorithm.tree.TreeAlgorithm;
import EDU.auburn.VGJ.graph.Node;
import EDU.auburn.VGJ.util.DRect;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Line2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class Graph extends JPanel implements GraphModelListener,
		GraphNodeListener, Printable {
	private static final long serialVersionUID = 1L;
	private GraphLayoutManager graphLayoutManager;
	/**
	 * Listeners told by fireGraphNodeMotion about each selected node moved by a drag.
	 */
	private HashSet graphNodeMotionListeners;
	/**
	 * Maps each model node object to the GraphNode component that shows it; every value is also a
	 * child Component of this panel.
	 */
	private Hashtable graphNodes;
	private boolean lasso; // do we currently display the lasso?
	/**
	 * Lasso corners in panel pixels: X0/Y0 stay at the press point and X1/Y1 follow the drag, so
	 * either pair may be the larger one until getLassoRectangle orders them.
	 */
	private int lassoX0, lassoX1, lassoY0, lassoY1;
	private GraphModel model;
	/**
	 * Size of the graph area, used as the preferred size and as the upper bound when clamping node
	 * moves.
	 */
	private Coordinates size;

	public Graph(Coordinates size, GraphModel model,
			GraphLayoutManager graphLayoutManager) {
		// The layout manager and graphNodes must exist before setModel, because addNode asks the
		// layout manager for locations and deleteNodes iterates graphNodes.
		this.graphLayoutManager = graphLayoutManager;
		this.size = size;
		graphNodeMotionListeners = new HashSet();
		graphNodes = new Hashtable();
		// With no layout manager, node bounds come only from setBounds and setLocation calls in
		// this class; doLayout below only resizes.
		setLayout(null);
		if (model != null)
			setModel(model);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				lassoX0 = e.getX();
				lassoY0 = e.getY();
				// A press without a drag still shows a small 4x4 lasso.
				lassoX1 = lassoX0 + 4;
				lassoY1 = lassoY0 + 4;
				lasso = true;
				// Any press on the panel clears the whole selection before the lasso starts.
				unselectNodes();
				repaint();
			}

			public void mouseReleased(MouseEvent e) {
				lasso = false;
				repaint();
			}
		});
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				lassoX1 = e.getX();
				lassoY1 = e.getY();
				// Selection is recomputed from the whole rectangle on each drag, so nodes the
				// lasso no longer touches become unselected again.
				selectLassoNodes();
				repaint();
			}
		});
	}

	public void addGraphNodeMotionListener(GraphNodeMotionListener listener) {
		graphNodeMotionListeners.add(listener);
	}

	/**
	 * Builds the component for a model node through the overridable factories, registers it,
	 * places it at the layout manager's location and adds it to the panel.
	 */
	private void addNode(Object node) {
		Component content = createNodeContent(node);
		GraphNode graphNode = createNode(node, content);
		// Later code casts every GraphNode to Component for bounds and painting, so any other
		// result is rejected here.
		if (!(graphNode instanceof Component))
			throw new IllegalArgumentException(
					"Result of createNode must be instance of Component");
		graphNodes.put(node, graphNode);
		graphNode.addGraphNodeListener(this);
		Coordinates location = graphLayoutManager.getPreferredNodeLocation(
				node, size);
		graphNode.setVirtualLocation(location);
		Rectangle r = getPreferredNodeBounds(graphNode);
		Component comp = (Component) graphNode;
		// Only y is clamped to 0 here; a negative x from the layout manager is kept.
		if (r.y < 0)
			r.y = 0;
		comp.setBounds(r.x, r.y, r.width, r.height);
		add(comp);
		revalidate();
	}

	private void addNodes() {
		Iterator it = model.getNodes();
		while (it.hasNext()) {
			Object node = it.next();
			addNode(node);
		}
	}

	/**
	 * Hook for subclasses to supply a different GraphNode; the result must also be a Component.
	 */
	public GraphNode createNode(Object node, Component comp) {
		return new DefaultGraphNode(node, comp);
	}

	/**
	 * Hook for subclasses to supply the visual content of a node; the default is an empty panel.
	 */
	public Component createNodeContent(Object node) {
		return new JPanel();
	}

	/**
	 * The node must be one added earlier by addNode, since its GraphNode is looked up and cast
	 * without a check.
	 */
	private void deleteNode(Object node) {
		GraphNode graphNode = getGraphNode(node);
		graphNode.removeGraphNodeListener(this);
		remove((Component) graphNode);
		graphNodes.remove(node);
	}

	private void deleteNodes() {
		Iterator it = getGraphNodes();
		while (it.hasNext()) {
			GraphNode graphNode = (GraphNode) it.next();
			graphNode.removeGraphNodeListener(this);
		}
		// removeAll drops every child component of the panel, not only node components, and the
		// table is then replaced by an empty one.
		removeAll();
		graphNodes = new Hashtable();
	}

	/**
	 * Resizes each node component to its preferred size while keeping its location, and repaints
	 * only when a size changed because edges are drawn from component bounds.
	 */
	public void doLayout() {
		boolean rep = false;
		Iterator it = getGraphNodes();
		while (it.hasNext()) {
			GraphNode graphNode = (GraphNode) it.next();
			Dimension pref = graphNode.getPreferredSize();
			Dimension realSize = graphNode.getSize();
			if (pref.equals(realSize) == false) {
				graphNode.setSize(pref.width, pref.height);
				rep = true;
			}
		}
		if (rep)
			repaint();
	}

	protected void fireGraphNodeMotion(GraphNode graphNode) {
		Iterator it = graphNodeMotionListeners.iterator();
		while (it.hasNext()) {
			((GraphNodeMotionListener) it.next()).graphNodeMoved(graphNode);
		}
	}

	public double getArrowSize() {
		return 10.0;
	}

	/**
	 * Widths up to 1.0 return null so paintEdge falls back to a plain drawLine; for example width
	 * 2.5 gives a 2.5-pixel BasicStroke.
	 */
	public Stroke getEdgeStroke(Edge edge) {
		double width = edge.getWidth();
		if (width <= 1.0)
			return null;
		return new BasicStroke((float) width);
	}

	public GraphLayoutManager getGraphLayoutManager() {
		return graphLayoutManager;
	}

	private GraphNode getGraphNode(Object node) {
		return (GraphNode) graphNodes.get(node);
	}

	public Iterator getGraphNodes() {
		return graphNodes.values().iterator();
	}

	public Coordinates getGraphSize() {
		return size;
	}

	/**
	 * Orders the corners into a positive-size rectangle; for example, a press at (50,40) dragged
	 * to (20,60) gives w=-30, which becomes x=20, w=30, while h=20, so the result is
	 * (20,40,30,20).
	 */
	private Rectangle getLassoRectangle() {
		int x, y, w, h;
		x = lassoX0;
		y = lassoY0;
		w = lassoX1 - x;
		h = lassoY1 - y;
		if (w < 0) {
			w = -w;
			x = lassoX1;
		}
		if (h < 0) {
			h = -h;
			y = lassoY1;
		}
		return new Rectangle(x, y, w, h);
	}

	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	public GraphModel getModel() {
		return model;
	}

	public int getNodeCount() {
		return graphNodes.size();
	}

	/**
	 * Node order follows the model's iterator; getPartitions and the VGJ layouts use positions in
	 * this vector as node indices.
	 */
	public Vector getNodes() {
		Vector nodes = new Vector();
		Iterator it = model.getNodes();
		while (it.hasNext()) {
			nodes.addElement(it.next());
		}
		return nodes;
	}

	/**
	 * Groups nodes into connected parts, ignoring edge direction, by giving each node a label and
	 * relabelling on every edge; every edge end must be among getNodes(), or indexOf returns -1.
	 */
	public Vector getPartitions() {
		int i, j, k;
		int nodeCount = getNodeCount();
		Edge edges[];
		int p[] = new int[nodeCount];
		for (i = 0; i < nodeCount; i++)
			p[i] = i;
		Vector nodes = getNodes();
		for (i = 0; i < nodeCount; i++) {
			edges = model.getEdgesFrom(nodes.elementAt(i));
			for (j = 0; j < edges.length; j++) {
				int end = nodes.indexOf(edges[j].getEnd());
				// Every node that carries the end's label takes the start's label, so whole groups
				// merge; for example, with nodes A,B,C and edge A→B, p=[0,1,2] becomes [0,0,2],
				// giving parts [A,B] and [C].
				int old = p[end];
				for (k = 0; k < nodeCount; k++)
					if (p[k] == old)
						p[k] = p[i];
			}
		}
		Vector partitions = new Vector();
		// Labels are always node indices, so scanning labels 0..n-1 collects each part once,
		// ordered by label value.
		for (i = 0; i < nodeCount; i++) {
			Vector part = new Vector();
			for (j = 0; j < nodeCount; j++) {
				if (p[j] == i)
					part.add(nodes.elementAt(j));
			}
			if (part.size() > 0)
				partitions.add(part);
		}
		return partitions;
	}

	/**
	 * Virtual coordinates are truncated to int, and the width and height come from the component's
	 * preferred size.
	 */
	public Rectangle getPreferredNodeBounds(GraphNode graphNode) {
		Coordinates l = graphNode.getVirtualLocation();
		Component comp = (Component) graphNode;
		Dimension size = comp.getPreferredSize();
		return new Rectangle((int) l.getX(), (int) l.getY(), size.width,
				size.height);
	}

	public Dimension getPreferredSize() {
		return new Dimension((int) size.x, (int) size.y);
	}

	public void graphEdgeAdded(GraphModel graphModel, Edge edge) {
		repaint();
	}

	public void graphNodeAdded(GraphModel graphModel, Object node) {
		addNode(node);
		repaint();
	}

	public void graphEdgeDeleted(GraphModel graphModel, Edge edge) {
		repaint();
	}

	public void graphNodeDeleted(GraphModel graphModel, Object node) {
		deleteNode(node);
		repaint();
	}

	/**
	 * A drag shifts every selected node by the dragged node's offset, clamped into 0..size-1; a
	 * node that is not selected does not move even if it is the dragged one.
	 */
	public void graphNodeMoveRequested(GraphNode graphNode, Coordinates pos,
			boolean dragged) {
		if (dragged) {
			// For example, a dragged node at (100,50) with pos (110,45) gives dx=10, dy=-5, so a
			// selected node at (5,2) goes to (15,-3), clamped to (15,0).
			Coordinates c = graphNode.getVirtualLocation();
			double dx = pos.x - c.x;
			double dy = pos.y - c.y;
			Iterator it = getGraphNodes();
			while (it.hasNext()) {
				GraphNode gn = (GraphNode) it.next();
				if (gn.getNodeSelectionState()) {
					c = gn.getVirtualLocation();
					double qx = c.x + dx;
					double qy = c.y + dy;
					double x = Math.max(Math.min(size.x - 1.0, qx), 0.0);
					double y = Math.max(Math.min(size.y - 1.0, qy), 0.0);
					gn.setVirtualLocation(new Coordinates(x, y));
					Rectangle r = getPreferredNodeBounds(gn);
					Component comp = (Component) gn;
					comp.setLocation(r.x, r.y);
					fireGraphNodeMotion(gn);
				}
			}
		} else {
			// A move that is not a drag affects only this node and fires no motion event.
			double x = Math.max(Math.min(size.x - 1.0, pos.x), 0.0);
			double y = Math.max(Math.min(size.y - 1.0, pos.y), 0.0);
			graphNode.setVirtualLocation(new Coordinates(x, y));
			Rectangle r = getPreferredNodeBounds(graphNode);
			Component comp = (Component) graphNode;
			comp.setLocation(r.x, r.y);
		}
		makeVisible(graphNode);
		repaint();
	}

	/**
	 * Clicking an unselected node without Shift clears the other selections; Shift adds to them;
	 * clicking an already selected node changes nothing, so a group stays selected for dragging.
	 */
	public void graphNodeSelected(GraphNode graphNode, InputEvent e) {
		if (!graphNode.getNodeSelectionState()) {
			if (!e.isShiftDown()) {
				Iterator it = getGraphNodes();
				while (it.hasNext()) {
					GraphNode g = (GraphNode) it.next();
					if (g.getNodeSelectionState() && g != graphNode) {
						g.setNodeSelectionState(false);
					}
				}
			}
			graphNode.setNodeSelectionState(true);
		}
	}

	public boolean isOpaque() {
		return false;
	}

	protected void makeVisible(GraphNode graphNode) {
		// Every node component must be a JComponent for this cast. The bounds are first cut to the
		// panel area before scrollRectToVisible asks the enclosing scroll area to show them.
		JComponent comp = (JComponent) graphNode;
		Rectangle r = comp.getBounds();
		Dimension s = getSize();
		Rectangle area = new Rectangle(0, 0, s.width, s.height);
		Rectangle intersection = r.intersection(area);
		scrollRectToVisible(intersection);
	}

	/**
	 * Edges are drawn before super.paint, so node components cover the edge lines, and the lasso
	 * is drawn last on top of everything.
	 */
	public void paint(Graphics g) {
		int i, j, src, dst;
		Color c = getBackground();
		if (c == null)
			c = Color.lightGray;
		g.setColor(c);
		Rectangle cr = g.getClipBounds();
		g.fillRect(cr.x, cr.y, cr.width, cr.height);
		Dimension pref = getPreferredSize();
		g.setColor(Color.red);
		// Red lines just past the right and bottom edges of the graph area mark its extent.
		g.drawLine(pref.width, 0, pref.width, pref.height - 1);
		g.drawLine(0, pref.height, pref.width - 1, pref.height);
		int nodeCount = getNodeCount();
		int x[] = new int[nodeCount]; // x koordinates of nodes
		int y[] = new int[nodeCount]; // y koordinates of nodes
		int w[] = new int[nodeCount]; // width of bounding boxes
		int h[] = new int[nodeCount]; // height of bounding boxes
		int cx[] = new int[nodeCount]; // x coordinates of centers
		int cy[] = new int[nodeCount]; // y coordinates of centers
		// Arrays are filled in table iteration order, and the second pass below iterates the table
		// again without changes in between, so index src refers to the same node in both loops.
		Iterator it = getGraphNodes();
		i = 0;
		Hashtable hash = new Hashtable();
		while (it.hasNext()) {
			Component graphNode = (Component) it.next();
			Rectangle r = graphNode.getBounds();
			x[i] = r.x;
			y[i] = r.y;
			w[i] = r.width;
			h[i] = r.height;
			cx[i] = x[i] + w[i] / 2;
			cy[i] = y[i] + h[i] / 2;
			Object info = ((GraphNode) graphNode).getNodeInfo();
			// Maps each node object to its array index so an edge's end object can be turned into
			// the index of its bounding box.
			hash.put(info, new Integer(i));
			i++;
		}
		g.setColor(Color.black);
		it = getGraphNodes();
		for (src = 0; src < nodeCount; src++) {
			GraphNode graphNode = (GraphNode) it.next();
			Object node = graphNode.getNodeInfo();
			Edge edges[] = model.getEdgesFrom(node);
			if (edges != null) {
				Point pa = new Point();
				Point pb = new Point();
				for (j = 0; j < edges.length; j++) {
					Edge edge = edges[j];
					// Every edge end must be a node shown in this panel, or the lookup here finds
					// no index.
					Object info = hash.get(edge.getEnd());
					dst = ((Integer) info).intValue();
					int dx = cx[src] - cx[dst];
					int dy = cy[src] - cy[dst];
					// Equal centre x gives a vertical line from the facing top or bottom edges;
					// for example, if the source lies below the destination, it starts at the
					// source's top y.
					if (dx == 0) {
						pa.x = pb.x = cx[src];
						pa.y = cy[src] > cy[dst] ? y[src] : y[src] + h[src];
						pb.y = cy[dst] > cy[src] ? y[dst] : y[dst] + h[dst];
					} else if (dy == 0) {
						pa.y = pb.y = cy[src];
						pa.x = cx[src] > cx[dst] ? x[src] : x[src] + w[src];
						pb.x = cx[dst] > cx[src] ? x[dst] : x[dst] + w[dst];
					} else {
						// fx and fy are the signs of the direction toward the destination, so the
						// line leaves each box on the facing side.
						int fx = dy < 0 ? 1 : -1;
						int fy = dx < 0 ? 1 : -1;
						// Offsets are where the centre line crosses the top or bottom edge,
						// clamped to the side edges; for example, a 40x20 source centred at (0,0)
						// with the destination centred at (100,20) has dx=-100, dy=-20, giving x
						// offset 50 clamped to 20 and y offset 4, so the edge leaves at (20,4) on
						// the right side.
						pa.x = cx[src]
								+ Math.max(-w[src] / 2, Math.min(w[src] / 2,
										(fx * h[src] * dx / dy / 2)));
						pa.y = cy[src]
								+ Math.max(-h[src] / 2, Math.min(h[src] / 2,
										(fy * w[src] * dy / dx / 2)));
						pb.x = cx[dst]
								+ Math.max(-w[dst] / 2, Math.min(w[dst] / 2,
										(-fx * h[dst] * dx / dy / 2)));
						pb.y = cy[dst]
								+ Math.max(-h[dst] / 2, Math.min(h[dst] / 2,
										(-fy * w[dst] * dy / dx / 2)));
					}
					paintEdge(g, edge, pa, pb);
					int arrowType = edge.getArrowType();
					// 0: no arrow, 1: at start, 2: at end, 3: at both
					if (arrowType != 0) {
						if (arrowType == 2
								|| arrowType == 3)
							paintArrow(g, edge, pb, -dx, -dy);
						if (arrowType == 1
								|| arrowType == 3)
							paintArrow(g, edge, pa, dx, dy);
					}
				}
			}
		}
		super.paint(g);
		if (lasso) {
			g.setColor(Color.red);
			Rectangle r = getLassoRectangle();
			g.drawRect(r.x, r.y, r.width, r.height);
		}
	}

	/**
	 * Draws a filled triangle with its tip at p, whose body extends along (-ax,-ay) for
	 * getArrowSize() pixels with half that as half-width. The direction is scaled by its largest
	 * component, not its length, so diagonal arrows come out longer.
	 */
	public void paintArrow(Graphics g, Edge edge, Point p, double ax, double ay) {
		double dx = Math.abs(ax);
		double dy = Math.abs(ay);
		double max = dx > dy ? dx : dy;
		// A zero direction (the same centre at both ends, e.g. a node's edge to itself) gets no arrow.
		if (max == 0)
			return;
		ax /= -max;
		ay /= -max;
		double f = getArrowSize();
		double h = f / 2.0;
		// For example, with ax=-1, ay=0 after scaling, f=10 and h=5, the corners are p, (p.x+10,
		// p.y-5) and (p.x+10, p.y+5), so the arrow opens to the right of its tip.
		int xs[] = new int[] { p.x, (int) (p.x + ax * f + ay * h),
				(int) (p.x + ax * f - ay * h) };
		int ys[] = new int[] { p.y, (int) (p.y + ay * f - ax * h),
				(int) (p.y + ay * f + ax * h) };
		g.fillPolygon(xs, ys, 3);
	}

	public void paintEdge(Graphics g, Edge edge, Point start, Point end) {
		Stroke stroke = getEdgeStroke(edge);
		if (stroke != null) {
			// The Graphics2D cast is needed only when a custom stroke is used; the old stroke is
			// restored so later edges and components are not drawn with it.
			Graphics2D g2 = (Graphics2D) g;
			Stroke oldStroke = g2.getStroke();
			g2.setStroke(stroke);
			Line2D line = new Line2D.Double(start.x, start.y, end.x, end.y);
			g2.draw(line);
			g2.setStroke(oldStroke);
		} else
			g.drawLine(start.x, start.y, end.x, end.y);
	}

	/**
	 * Re-places every node from its current virtual location and preferred size; unlike addNode, a
	 * negative y is not clamped here.
	 */
	protected void reLayout() {
		Iterator it = getGraphNodes();
		while (it.hasNext()) {
			GraphNode graphNode = (GraphNode) it.next();
			Rectangle r = getPreferredNodeBounds(graphNode);
			Component comp = (Component) graphNode;
			comp.setBounds(r.x, r.y, r.width, r.height);
		}
	}

	public void removeGraphNodeMotionListener(GraphNodeMotionListener listener) {
		graphNodeMotionListeners.remove(listener);
	}

	public void requestGraphNodeMove(GraphNode graphNode, Coordinates pos,
			boolean dragged) {
		graphNodeMoveRequested(graphNode, pos, dragged);
	}

	/**
	 * A trailing '*' turns the search into a prefix match on the node's toString, otherwise the
	 * match is exact; for example, "ab*" matches "abc".
	 */
	public void searchNode(String str) {
		boolean start = str.endsWith("*");
		if (start)
			str = str.substring(0, str.length() - 1);
		Iterator it = getGraphNodes();
		while (it.hasNext()) {
			GraphNode graphNode = (GraphNode) it.next();
			Object o = graphNode.getNodeInfo();
			if (o == null)
				continue;
			String os = o.toString();
			if (os != null) {
				if ((start && os.startsWith(str)) || (!start && os.equals(str))) {
					// Only the first match in table order is selected and scrolled to; with no
					// match the selection is left as it was.
					unselectNodes();
					graphNode.setNodeSelectionState(true);
					makeVisible(graphNode);
					break;
				}
			}
		}
	}

	/**
	 * Nodes whose bounds touch the lasso become selected and all others unselected; a state is set
	 * only when it actually changes.
	 */
	public void selectLassoNodes() {
		Rectangle lasso = getLassoRectangle();
		Iterator it = getGraphNodes();
		while (it.hasNext()) {
			GraphNode graphNode = (GraphNode) it.next();
			Rectangle r = ((Component) graphNode).getBounds();
			boolean state = r.intersects(lasso);
			if (graphNode.getNodeSelectionState() != state)
				graphNode.setNodeSelectionState(state);
		}
	}

	/**
	 * Detaches from the old model, drops all node components, then attaches to the new model and
	 * builds one component per node; passing null leaves an empty panel.
	 */
	public void setModel(GraphModel model) {
		if (this.model != null)
			this.model.removeGraphModelListener(this);
		deleteNodes();
		this.model = model;
		if (model != null) {
			model.addGraphModelListener(this);
			addNodes();
		}
	}

	/**
	 * Returns null when there is no model or no node. Otherwise the computed VGJ graph is
	 * returned; its positions are not copied back to the node components here.
	 */
	public EDU.auburn.VGJ.graph.Graph springLayout() throws Exception {
		int i, j;
		if (model == null || getNodeCount() == 0)
			return null;
		Vector nodes = getNodes();
		EDU.auburn.VGJ.graph.Graph g = new EDU.auburn.VGJ.graph.Graph(false);
		for (i = 0; i < nodes.size(); i++) {
			g.insertNode();
			// Index i in the VGJ graph stands for node i of getNodes(). The starting position
			// comes from the layout manager, not the node's current location, while the box uses
			// the component's current size.
			Node node = g.getNodeFromIndex(i);
			Object n = nodes.elementAt(i);
			GraphNode gn = (GraphNode) graphNodes.get(n);
			Coordinates p = graphLayoutManager
					.getPreferredNodeLocation(n, size);
			node.setPosition(p.x, p.y);
			node.setBoundingBox(gn.getSize().width, gn.getSize().height);
		}
		for (i = 0; i < nodes.size(); i++) {
			Edge edges[] = model.getEdgesFrom(nodes.elementAt(i));
			for (j = 0; j < edges.length; j++) {
				Edge edge = edges[j];
				int start = i;
				int end = nodes.indexOf(edge.getEnd());
				g.insertEdge(start, end);
			}
		}
		Vector parts = getPartitions();
		// Each other part gets one extra edge from its first node to a node of the first part,
		// cycling through the first part; for example, with base part [A,B] and parts [C],[D],[E],
		// the edges are C→A, D→B and E→A. These edges exist only in the VGJ graph.
		Vector basePart = (Vector) parts.elementAt(0);
		parts.remove(basePart);
		for (i = 0; i < parts.size(); i++) {
			Vector part = (Vector) parts.elementAt(i);
			int start = nodes.indexOf(part.elementAt(0));
			int end = nodes.indexOf(basePart.elementAt(i % basePart.size()));
			g.insertEdge(start, end);
		}
		Frame frame = null;
		// Walks up the parent chain to find an enclosing Frame for GraphUpdate; it stays null when
		// there is none.
		for (Component comp = this; comp != null; comp = comp.getParent()) {
			if (comp instanceof Frame) {
				frame = (Frame) comp;
				break;
			}
		}
		GraphUpdate gu = new GraphUpdate(g, frame);
		Spring spring = new Spring();
		String result = spring.compute(g, gu);
		// A non-null result string from the algorithm is thrown as the exception message.
		if (result != null)
			throw new Exception(result);
		return g;
	}

	/**
	 * Prepares the same VGJ graph as springLayout, with the same added edges between parts, then
	 * runs a tree layout with the given orientation character.
	 */
	public EDU.auburn.VGJ.graph.Graph treeLayout(char orientation)
			throws Exception {
		int i, j;
		if (model == null || getNodeCount() == 0)
			return null;
		Vector nodes = getNodes();
		EDU.auburn.VGJ.graph.Graph g = new EDU.auburn.VGJ.graph.Graph(false);
		for (i = 0; i < nodes.size(); i++) {
			g.insertNode();
			Node node = g.getNodeFromIndex(i);
			Object n = nodes.elementAt(i);
			GraphNode gn = (GraphNode) graphNodes.get(n);
			Coordinates p = graphLayoutManager
					.getPreferredNodeLocation(n, size);
			node.setPosition(p.x, p.y);
			node.setBoundingBox(gn.getSize().width, gn.getSize().height);
		}
		for (i = 0; i < nodes.size(); i++) {
			Edge edges[] = model.getEdgesFrom(nodes.elementAt(i));
			for (j = 0; j < edges.length; j++) {
				Edge edge = edges[j];
				int start = i;
				int end = nodes.indexOf(edge.getEnd());
				g.insertEdge(start, end);
			}
		}
		Vector parts = getPartitions();
		Vector basePart = (Vector) parts.elementAt(0);
		parts.remove(basePart);
		for (i = 0; i < parts.size(); i++) {
			Vector part = (Vector) parts.elementAt(i);
			int start = nodes.indexOf(part.elementAt(0));
			int end = nodes.indexOf(basePart.elementAt(i % basePart.size()));
			g.insertEdge(start, end);
		}
		Frame frame = null;
		for (Component comp = this; comp != null; comp = comp.getParent()) {
			if (comp instanceof Frame) {
				frame = (Frame) comp;
				break;
			}
		}

		GraphUpdate gu = new GraphUpdate(g, frame);
		TreeAlgorithm algo = new TreeAlgorithm(orientation);
		String result = algo.compute(g, gu);
		if (result != null)
			throw new Exception(result);
		return g;
	}

	public void unselectNodes() {
		Iterator it = getGraphNodes();
		while (it.hasNext()) {
			GraphNode graphNode = (GraphNode) it.next();
			if (graphNode.getNodeSelectionState())
				graphNode.setNodeSelectionState(false);
		}
	}

	/**
	 * Sets only the virtual location; this method itself sets no bounds, does not repaint and
	 * fires no motion event.
	 */
	protected void updateVirtualLocation(GraphNode graphNode,
			Coordinates location) {
		graphNode.setVirtualLocation(location);
	}

	/**
	 * Adapter handed to the VGJ algorithms. Its update, scale and center methods do nothing; the
	 * window is the graph size from the origin, spacing is 1, and the selected node is VGJ node 0,
	 * or null for an empty graph.
	 */
	class GraphUpdate implements EDU.auburn.VGJ.algorithm.GraphUpdate {
		private EDU.auburn.VGJ.graph.Graph graph;
		private Frame frame;

		GraphUpdate(EDU.auburn.VGJ.graph.Graph graph, Frame frame) {
			this.frame = frame;
			this.graph = graph;
		}

		public void update(boolean adjust_bounds) {
		}

		public void scale(double scaleval) {
		}

		public void center() {
		}

		public DRect windowRect() {
			double x, y, w, h;
			x = 0.0;
			y = 0.0;
			w = size.x;
			h = size.y;
			return new DRect(x, y, w, h);
		}

		public double getHSpacing() {
			return 1.0;
		}

		public double getVSpacing() {
			return 1.0;
		}

		public Frame getFrame() {
			return frame;
		}

		public Node getSelectedNode() {
			if (graph.numberOfNodes() > 0)
				return graph.getNodeFromIndex(0);
			else
				return null;
		}
	}
	
	/**
	 * Prints the part of the panel that holds nodes on page 0 only, in the page's printable area
	 * and scaled down to fit it; every other page index reports NO_SUCH_PAGE.
	 */
	public int print(Graphics g, PageFormat pf, int pi) 
			throws PrinterException {
		if(pi == 0){ 
			Graphics2D g2 = (Graphics2D) g;
			Rectangle used = new Rectangle();
			// The union starts from an empty rectangle at the origin, and the extent is then
			// measured from the origin to the far edge of every child component.
			for (int i = 0; i < getComponentCount(); i++)
				used = used.union(getComponent(i).getBounds());
			// The scale is capped at 1, so small graphs are never enlarged; for example, an extent
			// of 999 pixels on a 500-wide printable area gives s=500/1000=0.5, where the +1 covers
			// the last pixel column.
			double s = Math.min(1.0, Math.min(pf.getImageableWidth() / (used.x + used.width + 1),
					pf.getImageableHeight() / (used.y + used.height + 1)));
			g2.translate(pf.getImageableX(), pf.getImageableY());
			g2.scale(s, s);
			// The clip is set after scaling, so it is in panel coordinates and matches the extent
			// measured above.
			g2.clipRect(0, 0, used.x + used.width + 1, used.y + used.height + 1);
			paint(g2);
			return Printable.PAGE_EXISTS;
		} else{
			return Printable.NO_SUCH_PAGE;
		}
	}

}
