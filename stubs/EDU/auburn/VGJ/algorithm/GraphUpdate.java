// Stand-in for the callback interface of the VGJ graph-drawing library, which no package registry
// has.
package EDU.auburn.VGJ.algorithm;

import EDU.auburn.VGJ.graph.Node;
import EDU.auburn.VGJ.util.DRect;

/**
 * What the layout algorithms ask of the program that runs them.
 */
public interface GraphUpdate {

	public double getHSpacing();

	public Node getSelectedNode();

	public double getVSpacing();

	public DRect windowRect();
}
