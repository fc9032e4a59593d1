/*
 * Base node that holds an optional ZoomDefiner and reports its zoom, 1.0 when none is set, so
 * subclasses can scale icons and fonts.
 */
package spirit.shell.tree;

import fenratec.graph.ZoomDefiner;

import javax.swing.tree.DefaultMutableTreeNode;

public class DepZoomableTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	private ZoomDefiner zoomDefiner;

	public DepZoomableTreeNode(ZoomDefiner zoomDefiner) {
		this.zoomDefiner = zoomDefiner;
	}

	public double getZoom() { 
		if (zoomDefiner != null) {
			return zoomDefiner.getZoom();
		} else {
			return 1.0;
		}
	}

	/**
	 * Passed on to child nodes, so the whole tree reads one shared zoom source.
	 */
	protected ZoomDefiner getZoomDefiner() {
		return zoomDefiner;
	}
}
