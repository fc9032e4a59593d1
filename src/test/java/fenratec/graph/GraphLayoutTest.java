package fenratec.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;

import org.junit.Test;

import EDU.auburn.VGJ.graph.Node;

/**
 * Both layouts, run through Graph on nodes that all start on one spot, give every node a place
 * inside the graph's area where it overlaps no other.
 */
public class GraphLayoutTest {

	private static final int W = 600, H = 400;

	private Graph graph() {
		GraphModel model = new GraphModel();
		String names[] = { "Age", "Income", "Credit", "Job", "Married",
				"Children", "House", "Car", "Region", "Risk" };
		for (int i = 0; i < names.length; i++)
			model.addNode(names[i]);
		// a tree with one cycle, a second component (Car-Region) and a lone node (Risk)
		int edges[][] = { { 0, 1 }, { 0, 2 }, { 1, 3 }, { 1, 4 }, { 2, 5 },
				{ 5, 6 }, { 6, 2 }, { 7, 8 } };
		for (int i = 0; i < edges.length; i++)
			model.addEdge(new Edge(names[edges[i][0]], names[edges[i][1]], 2,
					1.0));
		GraphLayoutManager oneSpot = new GraphLayoutManager() {
			public Coordinates getPreferredNodeLocation(Object node,
					Coordinates size) {
				return new Coordinates(280, 190);
			}
		};
		return new Graph(new Coordinates(W, H), model, oneSpot) {
			private static final long serialVersionUID = 1L;

			public Component createNodeContent(Object node) {
				return new JLabel(node.toString());
			}
		};
	}

	private void assertPlacedApart(Graph graph,
			EDU.auburn.VGJ.graph.Graph layout) {
		int n = graph.getNodeCount();
		assertEquals(10, n);
		Rectangle2D boxes[] = new Rectangle2D[n];
		for (int i = 0; i < n; i++) {
			Node node = layout.getNodeFromIndex(i);
			Point2D p = node.getPosition();
			boxes[i] = new Rectangle2D.Double(p.getX(), p.getY(),
					node.getWidth(), node.getHeight());
			assertTrue("node " + i + " at " + boxes[i], node.getWidth() > 10
					&& new Rectangle2D.Double(0, 0, W, H).contains(boxes[i]));
			for (int j = 0; j < i; j++)
				assertFalse(boxes[i] + " overlaps " + boxes[j],
						boxes[i].intersects(boxes[j]));
		}
	}

	@Test
	public void springLayoutPlacesNodesApartInsideTheArea() throws Exception {
		Graph graph = graph();
		assertPlacedApart(graph, graph.springLayout());
	}

	@Test
	public void treeLayoutPlacesNodesApartInsideTheArea() throws Exception {
		char orientations[] = { 'd', 'u', 'l', 'r' };
		for (int i = 0; i < orientations.length; i++) {
			Graph graph = graph();
			assertPlacedApart(graph, graph.treeLayout(orientations[i]));
		}
	}
}
