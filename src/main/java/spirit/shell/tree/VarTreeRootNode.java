package spirit.shell.tree;

import fenratec.graph.ZoomDefiner;

import java.io.File;

import spirit.shell.ShellKBase;
import spirit.Variable;

/**
 * Root node of one loaded knowledge base in the knowledge window (or of a group tree). It holds
 * one VarTreeNode per variable and remembers the file of the knowledge base.
 */
public class VarTreeRootNode extends DepVarTreeRootNode {

	private static final long serialVersionUID = 1L;

	private File file;

	public VarTreeRootNode(ZoomDefiner zoomDefiner, ShellKBase skb, File file) {
		super(zoomDefiner, skb);
		this.file = file;
	}

	protected int addDepVarTreeNode(Variable var) {
		add(new VarTreeNode(getZoomDefiner(), getKBase(), var));
		return getChildCount() - 1;
	}

	public ShellKBase getKBase() {
		return super.getKBase();
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String toString() {
		return file == null ? "Knowledge base" : file.getName();
	}
}
