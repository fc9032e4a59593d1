/*
 * Shows variables and their values as a tree backed by a GroupTreeModel, with a hidden root and
 * handles on the top-level nodes. The renderer and the editor both store the node they are
 * handling in the shared field currentValue, and the icon getters read that field to give each
 * variable or value node its own icon. Mouse presses open node popups when utilities are not
 * shown. They also enable or disable the static add-value and delete-variable buttons of
 * KnowWindow according to the node under the pointer.
 */
package spirit.shell.structure;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import spirit.BooleanVariable;
import spirit.NumberVariable;
import spirit.Variable;
import spirit.shell.MessageDisplay;
import spirit.shell.ShellKBase;
import spirit.shell.tree.ValueTreeNode;
import spirit.shell.tree.VarTreeNode;
import spirit.shell.var.KnowWindow;

/**
 * An JTree where variables can be collected in nodes
 *
 */
public class GroupTree extends JTree implements MouseListener {
	private ShellKBase skb;
	/**
	 * Last node passed to the renderer or editor; it is only meaningful while that node is being
	 * drawn or edited, because the icon getters below decide from it.
	 */
	private Object currentValue;

	/**
	 * ceates the tree (with a var group node) and a default cell editor. 
	 * @param skb the knowledge bae
	 * @param root the root group node
	 * @param md the message display
	 */
	public GroupTree(ShellKBase skb, GroupTreeRootNode root, MessageDisplay md) {
		setModel(new GroupTreeModel(root, skb, md));
		this.skb = skb;
		setRootVisible(false);
		setEditable(false);
		setShowsRootHandles(true);
		addMouseListener(this);
		DefaultTreeCellRenderer treeCellRenderer = new VarTreeCellRenderer();
		setCellRenderer(treeCellRenderer);
		// The editor is given the same renderer, so a cell being edited shows the same
		// node-specific icon as when it is drawn.
		setCellEditor(new VarTreeCellEditor(this, treeCellRenderer));
	}

	public void expandRootNode(boolean expand) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
		// The path consists only of the root node, so only the root is expanded.
		TreePath path = new TreePath(root.getPath());
		expandPath(path);
	}

	/**
	 * Cell editor that remembers the value being edited for the icon lookup
	 */
	class VarTreeCellEditor extends DefaultTreeCellEditor {
		VarTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
			super(tree, renderer);
		}

		public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
				boolean leaf, int row) {
			// Stored before calling super, so the icon getters it uses while building the editing
			// component see this node.
			currentValue = value;
			Component comp = super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
			return comp;
		}
	}

	/**
	 * Formats the display on the left of variable trees
	 */
	class VarTreeCellRenderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = 1L;

		VarTreeCellRenderer() {
			setVerticalTextPosition(TOP);
		}

		/**
		 * @see javax.swing.tree.DefaultTreeCellRenderer#getClosedIcon()
		 */
		public Icon getClosedIcon() {
			// A VarTreeNode supplies its collapsed icon with false and its expanded icon with true
			// (see getOpenIcon); any other node falls back to the default.
			if (currentValue instanceof VarTreeNode) {
				VarTreeNode varTreeNode = (VarTreeNode)currentValue;
				return varTreeNode.getIcon(false);
			}
			else
				return super.getClosedIcon();
		}

		/**
		 * @see javax.swing.tree.DefaultTreeCellRenderer#getDefaultClosedIcon()
		 */
		public Icon getDefaultClosedIcon() {
			// The default-icon getters are routed through the overridden getters, so code asking
			// for a default icon also gets the node-specific one.
			return getClosedIcon();
		}

		/**
		 * @see javax.swing.tree.DefaultTreeCellRenderer#getDefaultLeafIcon()
		 */
		public Icon getDefaultLeafIcon() {
			return getLeafIcon();
		}

		/**
		 * @see javax.swing.tree.DefaultTreeCellRenderer#getDefaultOpenIcon()
		 */
		public Icon getDefaultOpenIcon() {
			return getOpenIcon();
		}

		/**
		 * @see javax.swing.tree.DefaultTreeCellRenderer#getLeafIcon()
		 */
		public Icon getLeafIcon() {
			if (currentValue instanceof ValueTreeNode) {
				ValueTreeNode valueTreeNode = (ValueTreeNode)currentValue;
				return valueTreeNode.getIcon();
			}
			else
				return super.getLeafIcon();
		}

		/**
		 * @see javax.swing.tree.DefaultTreeCellRenderer#getOpenIcon()
		 */
		public Icon getOpenIcon() {
			if (currentValue instanceof VarTreeNode) {
				VarTreeNode varTreeNode = (VarTreeNode)currentValue;
				return varTreeNode.getIcon(true);
			}
			else
				return super.getOpenIcon();
		}

		/**
		 * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
		 */
		public Component getTreeCellRendererComponent(
			JTree tree,
			Object value,
			boolean sel,
			boolean expanded,
			boolean leaf,
			int row,
			boolean hasFocus) {
			// Must be set before super, because the standard renderer calls getLeafIcon,
			// getOpenIcon and getClosedIcon while configuring the label.
			currentValue = value;
			Component comp = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			return comp;
		}

	}

	/**
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {
	}

	public void setExpanded(boolean expanded) {
		MutableTreeNode varRoot = (MutableTreeNode) getModel().getRoot();
		// Only the direct children of the root are expanded or collapsed; each path is the
		// two-element chain root then child.
		for (int i = 0; i < varRoot.getChildCount(); i++) {
			Object[] p = { varRoot, varRoot.getChildAt(i)};
			TreePath path = new TreePath(p);
			setExpandedState(path, expanded);
			
		}
	}
	/**
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e) {
		// getRowForLocation returns -1 when the pointer is not on a row, which is why both blocks
		// require row >= 0.
		int row = getRowForLocation(e.getX(), e.getY());
		// Action for pop up menu
		if ((e.isPopupTrigger()) && (isEnabled() && row >= 0) && (!ShellKBase.getShowUtils())) {
			TreePath path = getPathForRow(row);
			Object node = path.getLastPathComponent();
			if (node instanceof VarTreeNode) {
				VarTreeNode varTreeNode = (VarTreeNode) node;
				varTreeNode.popup(e);
			} else if (node instanceof ValueTreeNode) {
				ValueTreeNode valueTreeNode = (ValueTreeNode) node;
				valueTreeNode.popup(e);
			}
		}
		if (isEnabled() && row >= 0) {
			TreePath path = getPathForRow(row);
			Object node = path.getLastPathComponent();
			if (node instanceof ValueTreeNode) {
				ValueTreeNode valueTreeNode = (ValueTreeNode) node;
				// Converted to coordinates relative to the row's bounds, so the value node can
				// tell which part of its own cell was hit.
				Rectangle r = getRowBounds(row);
				int x = e.getX() - r.x;
				int y = e.getY() - r.y;
				valueTreeNode.mousePressed(x, y);
			}
			
			// Add-value is enabled for any non-boolean variable when utilities are hidden.
			// Delete-variable is disabled only when utilities are shown and the variable is a
			// NumberVariable.
			if (node instanceof VarTreeNode){
				Variable var=((VarTreeNode)node).getVar();
				if (!(var instanceof BooleanVariable) && !ShellKBase.getShowUtils())
					KnowWindow.addValueButton.setEnabled(true);
				else
					KnowWindow.addValueButton.setEnabled(false);
				if(ShellKBase.getShowUtils() && (var instanceof NumberVariable))
					KnowWindow.deleteVarButton.setEnabled(false);
				else
					KnowWindow.deleteVarButton.setEnabled(true);
			}
			
			// For a value node, the node itself sets the delete and add-value buttons, and only
			// when utilities are hidden.
			if (node instanceof ValueTreeNode && !ShellKBase.getShowUtils() ) {
				ValueTreeNode valueTreeNode = (ValueTreeNode) node;				
				valueTreeNode.setEnableVarWindowdeleteButton();
				valueTreeNode.setEnableaddValueButton();
			}
			
		}
	}

	/**
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) {
		int row = getRowForLocation(e.getX(), e.getY());
		// Action for pop up menu
		if (isEnabled() && row >= 0) { 
			TreePath path = getPathForRow(row);
			Object node = path.getLastPathComponent();
			// The popup check runs again here because some platforms report the popup trigger on
			// release rather than on press.
			if ((e.isPopupTrigger())  && (!ShellKBase.getShowUtils())){
				if (node instanceof VarTreeNode) {
					VarTreeNode varTreeNode = (VarTreeNode) node;
					varTreeNode.popup(e);
				} else if (node instanceof ValueTreeNode) {
					ValueTreeNode valueTreeNode = (ValueTreeNode) node;
					valueTreeNode.popup(e);
				}	
			}
		}
	}

	/**
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent e)
	{
		}

	/**
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent e) {
	}

}
