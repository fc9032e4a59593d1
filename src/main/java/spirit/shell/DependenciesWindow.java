package spirit.shell;

import fenratec.graph.Coordinates;
import fenratec.graph.Edge;
import fenratec.graph.Graph;
import fenratec.graph.GraphLayoutManager;
import fenratec.graph.GraphModel;
import fenratec.graph.GraphNode;
import fenratec.graph.GraphNodeMotionListener;
import fenratec.graph.ZoomDefiner;
import fenratec.graph.ZoomListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import spirit.KBE;
import spirit.LEGForest;
import spirit.Variable;
import spirit.event.ProbListener;
import spirit.event.VarEditEvent;
import spirit.event.VarEditListener;
import spirit.shell.event.ThicknessListener;
import spirit.shell.event.VarPositionListener;
import spirit.shell.tree.DepVarTree;
import spirit.shell.tree.DepVarTreeRootNode;

/**
 * The dependencies window: the variables of the selected knowledge base as a graph, each node a
 * zoomable DepVarTree of the variable and its values, at the positions stored in the knowledge
 * base. The edges are the dependencies of the rules (arrows from premise to conclusion); the
 * thickness run makes them as thick as the variables depend on each other. Nodes are selected,
 * dragged and searched; spring and tree layout place them anew.
 */
public class DependenciesWindow extends JInternalFrame implements ActionListener, ZoomDefiner,
	GraphLayoutManager, GraphNodeMotionListener, VarPositionListener, ThicknessListener,
	VarEditListener, ProbListener
{
	private static final long serialVersionUID = 1L;

	/** Widest edge, for the strongest dependence of the thickness run. */
	private static final double MAX_WIDTH = 8.0;
	private static final char[] orientations = { 'd', 'u', 'r', 'l' };

	private MessageDisplay md;
	private ShellKBase skb;
	/** the structure the edges were taken from; a rebuild makes a new one */
	private LEGForest forest;
	private Graph graph;
	private GraphModel model;
	private JScrollPane scrollPane = new JScrollPane();
	private JButton springButton = new JButton("Spring layout");
	private JButton treeButton = new JButton("Tree layout");
	private JComboBox orientationBox = new JComboBox(new String[] { "down", "up", "right", "left" });
	private JTextField searchField = new JTextField(8);
	private JToggleButton thicknessButton = new JToggleButton("Thickness");
	private JCheckBox bitsBox = new JCheckBox("Bits");
	private JSlider zoomSlider = new JSlider(25, 200, 100);
	private Vector zoomListeners = new Vector();
	/** Thickness of each pair of variables from the last run, [from][to]; -1 not computed. */
	private double[][] thickness;

	public DependenciesWindow(MessageDisplay md)
	{
		super("Dependencies", true, false, true, true);
		this.md = md;
		JPanel tools = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
		tools.add(springButton);
		tools.add(treeButton);
		tools.add(orientationBox);
		tools.add(new JLabel("Search:"));
		tools.add(searchField);
		searchField.setToolTipText("Variable name, or its beginning followed by *");
		JPanel tools2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
		tools2.add(thicknessButton);
		thicknessButton.setToolTipText("Edge thickness from the dependence of the variables");
		tools2.add(bitsBox);
		bitsBox.setToolTipText("Information of each value in bits instead of its probability");
		tools2.add(new JLabel("Zoom:"));
		zoomSlider.setPreferredSize(new java.awt.Dimension(100, zoomSlider.getPreferredSize().height));
		tools2.add(zoomSlider);
		springButton.addActionListener(this);
		treeButton.addActionListener(this);
		searchField.addActionListener(this);
		thicknessButton.addActionListener(this);
		bitsBox.addActionListener(this);
		zoomSlider.addChangeListener(e -> {
			Iterator it = new Vector(zoomListeners).iterator();
			while (it.hasNext())
				((ZoomListener) it.next()).zoomChanged(this);
			if (graph != null)
			{
				graph.revalidate();
				graph.repaint();
			}
		});
		JPanel north = new JPanel(new BorderLayout());
		north.add("North", tools);
		north.add("South", tools2);
		getContentPane().add("North", north);
		getContentPane().add("Center", scrollPane);
	}

	/** @return the graph of the shown knowledge base (null if none), which prints itself */
	public Graph getGraph()
	{
		return graph;
	}

	/**
	 * Shows the variables of a knowledge base (null: none) and follows its edits.
	 */
	public void setKBase(ShellKBase skb)
	{
		if (this.skb != null)
		{
			this.skb.removeVarPositionListener(this);
			this.skb.removeThicknessListener(this);
			this.skb.removeVarEditListener(this);
			this.skb.removeProbListener(this);
		}
		this.skb = skb;
		if (skb != null)
		{
			skb.addVarPositionListener(this);
			skb.addThicknessListener(this);
			skb.addVarEditListener(this);
			skb.addProbListener(this);
		}
		update();
	}

	/**
	 * Builds the graph anew, e.g. after the rules changed: a node per variable, an edge per pair
	 * the rules join.
	 */
	public void update()
	{
		if (graph != null)
		{
			graph.removeGraphNodeMotionListener(this);
			unregisterTrees();
		}
		graph = null;
		model = null;
		thickness = null;
		forest = skb == null ? null : skb.getLEGForest();
		if (skb != null)
		{
			model = new GraphModel();
			for (int i = 0; i < skb.getVarCount(); i++)
			{
				model.addNode(skb.getVar(i));
			}
			addEdges();
			graph = new DependencyGraph(new Coordinates(skb.getGraphWidth(), skb.getGraphHeight()));
			graph.addGraphNodeMotionListener(this);
		}
		scrollPane.setViewportView(graph);
		boolean able = skb != null;
		springButton.setEnabled(able);
		treeButton.setEnabled(able);
		thicknessButton.setEnabled(able);
		thicknessButton.setSelected(false);
	}

	/**
	 * One edge per pair of variables joined by a rule; the arrow points at a conclusion.
	 */
	private void addEdges()
	{
		try
		{
			int[][] types = skb.getEdgeTypes();
			for (int i = 0; i < types.length; i++)
			{
				for (int j = i + 1; j < types.length; j++)
				{
					if (types[i][j] != 0 || types[j][i] != 0)
					{
						int arrow = (types[i][j] == 2 ? 2 : 0) | (types[j][i] == 2 ? 1 : 0);
						model.addEdge(new Edge(skb.getVar(i), skb.getVar(j), arrow, 1.0));
					}
				}
			}
		} catch (KBE kbe)
		{
			md.displayError(kbe);
		}
	}

	private void unregisterTrees()
	{
		Iterator it = graph.getGraphNodes();
		while (it.hasNext())
		{
			Component content = ((JPanel) it.next()).getComponent(0);
			((DepVarTree) content).unregister();
		}
	}

	private GraphNode getGraphNode(Variable var)
	{
		Iterator it = graph.getGraphNodes();
		while (it.hasNext())
		{
			GraphNode graphNode = (GraphNode) it.next();
			if (graphNode.getNodeInfo() == var)
			{
				return graphNode;
			}
		}
		return null;
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		try
		{
			if (source == springButton)
			{
				applyLayout(graph.springLayout());
			} else if (source == treeButton)
			{
				applyLayout(graph.treeLayout(orientations[orientationBox.getSelectedIndex()]));
			} else if (source == searchField)
			{
				graph.searchNode(searchField.getText());
			} else if (source == thicknessButton)
			{
				if (thicknessButton.isSelected())
				{
					skb.startThickness();
				} else
				{
					skb.stopThickness();
				}
			} else if (source == bitsBox)
			{
				skb.setdepInfo(bitsBox.isSelected() ? 1 : 0);
				graph.repaint();
			}
		} catch (Exception ex)
		{
			md.displayError(ex.getMessage());
		}
	}

	/**
	 * Stores the positions a layout computed, in the order of the model's nodes; the stored
	 * positions move the nodes.
	 */
	private void applyLayout(EDU.auburn.VGJ.graph.Graph layout)
	{
		if (layout == null)
		{
			return;
		}
		Vector nodes = graph.getNodes();
		for (int i = 0; i < nodes.size(); i++)
		{
			Point2D p = layout.getNodeFromIndex(i).getPosition();
			skb.setVarPosition(((Variable) nodes.elementAt(i)).getIndex(), p.getX(), p.getY());
		}
	}

	// ZoomDefiner

	public double getZoom()
	{
		return zoomSlider.getValue() / 100.0;
	}

	public void addZoomListener(ZoomListener listener)
	{
		zoomListeners.add(listener);
	}

	public void removeZoomListener(ZoomListener listener)
	{
		zoomListeners.remove(listener);
	}

	// GraphLayoutManager: a node starts at the position stored in the knowledge base

	public Coordinates getPreferredNodeLocation(Object node, Coordinates size)
	{
		int index = ((Variable) node).getIndex();
		return new Coordinates(skb.getVarPosX(index), skb.getVarPosY(index));
	}

	// GraphNodeMotionListener: a dragged node's position is stored

	public void graphNodeMoved(GraphNode graphNode)
	{
		Coordinates c = graphNode.getVirtualLocation();
		skb.setVarPosition(((Variable) graphNode.getNodeInfo()).getIndex(), c.x, c.y);
	}

	// VarPositionListener

	public void varPositionChanged(Variable var, double x, double y)
	{
		GraphNode graphNode = graph == null ? null : getGraphNode(var);
		Coordinates c = graphNode == null ? null : graphNode.getVirtualLocation();
		if (c != null && (c.x != x || c.y != y))
		{
			graph.requestGraphNodeMove(graphNode, new Coordinates(x, y), false);
		}
	}

	public void varGraphSizeChanged(double width, double height)
	{
		update();
	}

	// VarEditListener: variables added, deleted or renamed

	public void varEdited(VarEditEvent e)
	{
		if (model == null)
		{
			return;
		}
		if (e.id == 4)
		{
			model.addNode(e.var);
		} else if (e.id == 5)
		{
			GraphNode graphNode = getGraphNode(e.var);
			if (graphNode != null)
			{
				((DepVarTree) ((JPanel) graphNode).getComponent(0)).unregister();
			}
			model.deleteNode(e.var);
		} else if (e.id == 1 || e.id == 3)
		{
			graph.revalidate();
		} else if (e.id == 6)
		{
			// the graph keys its nodes by name: they are built anew under the new one
			unregisterTrees();
			graph.setModel(model);
		}
	}

	/** After a rebuild the edges follow the rules. */
	public void probsChanged()
	{
		if (skb != null && skb.getLEGForest() != forest)
		{
			update();
		}
	}

	// ThicknessListener: the run's thread reports each pair

	public void thicknessStarted()
	{
		SwingUtilities.invokeLater(() -> {
			int n = skb.getVarCount();
			thickness = new double[n][n];
		});
	}

	public void thicknessStepped(int varIndex0, int varIndex1, double min, double max,
	double mean, double t)
	{
		SwingUtilities.invokeLater(() -> {
			if (thickness != null && varIndex0 < thickness.length && varIndex1 < thickness.length)
			{
				thickness[varIndex0][varIndex1] = t;
			}
		});
	}

	/**
	 * Each edge gets a width from 1 to MAX_WIDTH in proportion to the larger thickness of its two
	 * variables, relative to the strongest edge.
	 */
	public void thicknessFinished()
	{
		SwingUtilities.invokeLater(() -> {
			thicknessButton.setSelected(false);
			if (thickness == null || model == null)
			{
				return;
			}
			Vector edges = new Vector();
			double max = 0;
			Iterator it = model.getNodes();
			while (it.hasNext())
			{
				Edge[] from = model.getEdgesFrom(it.next());
				for (int i = 0; i < from.length; i++)
				{
					edges.add(from[i]);
					max = Math.max(max, edgeThickness(from[i]));
				}
			}
			for (int i = 0; i < edges.size(); i++)
			{
				Edge edge = (Edge) edges.elementAt(i);
				edge.setWidth(max > 0 ? 1.0 + (MAX_WIDTH - 1.0) * edgeThickness(edge) / max : 1.0);
			}
			graph.repaint();
		});
	}

	private double edgeThickness(Edge edge)
	{
		int a = ((Variable) edge.getStart()).getIndex();
		int b = ((Variable) edge.getEnd()).getIndex();
		if (a >= thickness.length || b >= thickness.length)
		{
			return 0;
		}
		return Math.max(0, Math.max(thickness[a][b], thickness[b][a]));
	}

	/**
	 * The graph of the variables: each node shows its variable's tree, zoomed by this window.
	 */
	class DependencyGraph extends Graph
	{
		private static final long serialVersionUID = 1L;

		DependencyGraph(Coordinates size)
		{
			super(size, model, DependenciesWindow.this);
		}

		public Component createNodeContent(Object node)
		{
			DepVarTree tree = new DepVarTree(skb, new NodeRoot((Variable) node), md,
			DependenciesWindow.this);
			tree.setRootVisible(false);
			tree.setShowsRootHandles(true);
			DepVarTreeRootNode root = (DepVarTreeRootNode) tree.getModel().getRoot();
			tree.expandPath(new TreePath(root.getPath()).pathByAddingChild(root.getChildAt(0)));
			return tree;
		}
	}

	/**
	 * Root of a node's tree: it holds only the node's variable, so it takes no variable added
	 * later.
	 */
	class NodeRoot extends DepVarTreeRootNode
	{
		private static final long serialVersionUID = 1L;

		NodeRoot(Variable var)
		{
			super(DependenciesWindow.this, skb);
			addDepVarTreeNode(var);
		}

		public void varAdded(Variable var, DefaultTreeModel model)
		{
		}
	}
}
