// Stand-in for the spring layout of the VGJ graph-drawing library, which no package registry has.
package EDU.auburn.VGJ.algorithm.shawn;

import java.awt.geom.Point2D;

import EDU.auburn.VGJ.algorithm.GraphUpdate;
import EDU.auburn.VGJ.graph.Graph;
import EDU.auburn.VGJ.graph.Node;
import EDU.auburn.VGJ.util.DRect;

/**
 * A force-directed layout of the undirected graph: starting from the nodes' positions, all node
 * boxes within 2k push each other apart and each edge pulls its ends together, the space between
 * their rims tending to k. The moves shrink step by step, and the boxes stay inside the update's
 * window. A last pass pushes boxes that still overlap apart. Deterministic; returns null.
 */
public class Spring {

	private static final double GAP = 4.0; // least space between boxes after the last pass
	private static final int ITERATIONS = 200;
	private DRect area;
	private double cx[], cy[], w[], h[]; // box centres and sizes

	public String compute(Graph graph, GraphUpdate update) {
		int i, j, it;
		int n = graph.numberOfNodes();
		if (n == 0)
			return null;
		area = update.windowRect();
		cx = new double[n];
		cy = new double[n];
		w = new double[n];
		h = new double[n];
		double r[] = new double[n]; // half diagonals
		double diag = 0.0;
		for (i = 0; i < n; i++) {
			Node node = graph.getNodeFromIndex(i);
			Point2D p = node.getPosition();
			w[i] = node.getWidth();
			h[i] = node.getHeight();
			cx[i] = p.getX() + w[i] / 2;
			cy[i] = p.getY() + h[i] / 2;
			r[i] = Math.sqrt(w[i] * w[i] + h[i] * h[i]) / 2;
			diag += 2 * r[i] / n;
			clamp(i);
		}
		// The room each node would have if spread evenly, but at most twice the mean box size.
		double k = Math.min(Math.sqrt(area.width * area.height / n),
				2 * diag + 1.0);
		double t0 = Math.max(area.width, area.height) / 10;
		double dx[] = new double[n], dy[] = new double[n];
		for (it = 0; it < ITERATIONS; it++) {
			for (i = 0; i < n; i++)
				dx[i] = dy[i] = 0.0;
			for (i = 0; i < n; i++) {
				for (j = i + 1; j < n; j++) {
					double ex = cx[i] - cx[j], ey = cy[i] - cy[j];
					double d = Math.sqrt(ex * ex + ey * ey);
					if (d < 1e-6) {
						// Boxes on one spot part in a direction given by their indices.
						double a = (i * n + j) * 2.39996;
						ex = Math.cos(a);
						ey = Math.sin(a);
						d = 1.0;
					}
					double gap = Math.max(d - r[i] - r[j], 1.0);
					// Boxes further apart than 2k no longer push, or all would end at the edges.
					if (gap > 2 * k)
						continue;
					double f = k * k / gap / d;
					dx[i] += ex * f;
					dy[i] += ey * f;
					dx[j] -= ex * f;
					dy[j] -= ey * f;
				}
				int ends[] = graph.getNeighbours(i);
				for (j = 0; j < ends.length; j++) {
					double ex = cx[ends[j]] - cx[i], ey = cy[ends[j]] - cy[i];
					double d = Math.sqrt(ex * ex + ey * ey);
					double gap = Math.max(d - r[i] - r[ends[j]], 0.0);
					if (d > 1e-6) {
						dx[i] += ex * gap * gap / k / d;
						dy[i] += ey * gap * gap / k / d;
					}
				}
			}
			double t = t0 * (ITERATIONS - it) / ITERATIONS;
			for (i = 0; i < n; i++) {
				double d = Math.sqrt(dx[i] * dx[i] + dy[i] * dy[i]);
				if (d > t) {
					dx[i] *= t / d;
					dy[i] *= t / d;
				}
				cx[i] += dx[i];
				cy[i] += dy[i];
				clamp(i);
			}
		}
		separate(n);
		for (i = 0; i < n; i++)
			graph.getNodeFromIndex(i).setPosition(cx[i] - w[i] / 2,
					cy[i] - h[i] / 2);
		return null;
	}

	private void clamp(int i) {
		cx[i] = Math.max(area.x + w[i] / 2, Math.min(area.x + area.width
				- w[i] / 2, cx[i]));
		cy[i] = Math.max(area.y + h[i] / 2, Math.min(area.y + area.height
				- h[i] / 2, cy[i]));
	}

	/**
	 * Pushes each two overlapping boxes apart along the axis where they overlap least, each by
	 * half; where the window's edge stops one, the other takes the rest. Stops when none overlap,
	 * or after 100 rounds when the window is too small.
	 */
	private void separate(int n) {
		for (int round = 0; round < 100; round++) {
			boolean moved = false;
			for (int i = 0; i < n; i++) {
				for (int j = i + 1; j < n; j++) {
					double ex = cx[j] - cx[i], ey = cy[j] - cy[i];
					double ox = (w[i] + w[j]) / 2 + GAP - Math.abs(ex);
					double oy = (h[i] + h[j]) / 2 + GAP - Math.abs(ey);
					if (ox <= 0 || oy <= 0)
						continue;
					moved = true;
					boolean alongX = ox <= oy;
					double c[] = alongX ? cx : cy;
					double s = (alongX ? ex : ey) < 0 ? -1.0 : 1.0;
					double over = alongX ? ox : oy;
					double old = c[i];
					c[i] -= s * over / 2;
					clamp(i);
					over -= Math.abs(c[i] - old);
					old = c[j];
					c[j] += s * over;
					clamp(j);
					over -= Math.abs(c[j] - old);
					c[i] -= s * over;
					clamp(i);
				}
			}
			if (!moved)
				return;
		}
	}
}
