package spirit.shell.structure;

import java.util.Enumeration;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import spirit.KBE;
import spirit.NominalVariable;
import spirit.NumberVariable;
import spirit.ValueVariable;
import spirit.Variable;
import spirit.event.GroupVarEditEvent;
import spirit.event.GroupVarEditListener;
import spirit.event.ShowUtilsListener;
import spirit.event.VarEditEvent;
import spirit.event.VarEditListener;
import spirit.shell.MessageDisplay;
import spirit.shell.OptionsDialog;
import spirit.shell.ShellKBase;
import spirit.shell.tree.ValueTreeNode;
import spirit.shell.tree.VarTreeNode;

/**
 * Tree model for the group tree.
 * 
 * Takes a group root node and registers to edit the variables.
 */
public class GroupTreeModel extends DefaultTreeModel implements ShowUtilsListener, VarEditListener,GroupVarEditListener {
	private static final long serialVersionUID = 1L;
	private MessageDisplay md;
	private ShellKBase skb;

	GroupTreeModel(GroupTreeRootNode root, ShellKBase skb, MessageDisplay md) {
		super(root);
		this.md = md;
		this.skb = skb;
		// Registers for show-utils, variable and group-variable edits. The model stays registered
		// with the knowledge base.
		skb.addShowUtilsListener(this);
		skb.addVarEditListener(this);
		skb.addGroupVarEditListener(this);
	}

	/**
	 * searches for a ValueTreeNode for the variable var.
	 * @param var the variable
	 * @param valueIndex the index of the value to edit
	 * @return the ValueTreeNode or null if not found
	 */
	ValueTreeNode getValueTreeNode(Variable var, int valueIndex) {
		// Full depth-first walk comparing the variable by identity. Returns the first match or
		// null.
		Enumeration enume = getGroupTreeRootNode().depthFirstEnumeration();
		while (enume.hasMoreElements()) {
			Object node = enume.nextElement();
			if (node instanceof ValueTreeNode) {
				ValueTreeNode valueTreeNode = (ValueTreeNode) node;
				if (valueTreeNode.getVar() == var && valueTreeNode.getValueIndex() == valueIndex)
					return valueTreeNode;
			}
		}
		return null;
	}

	/**
	 * searches for a VarTreeNode for the variable var. 
	 * @param var the variable
	 * @return the VarTreeNode or null if not found
	 */
	VarTreeNode getVarTreeNode(Variable var) {
		Enumeration enume = getGroupTreeRootNode().depthFirstEnumeration();
		while (enume.hasMoreElements()) {
			Object node = enume.nextElement();
			if (node instanceof VarTreeNode) {
				VarTreeNode varTreeNode = (VarTreeNode) node;
				if (varTreeNode.getVar() == var)
					return varTreeNode;
			}
		}
		return null;
	}

	GroupTreeRootNode getGroupTreeRootNode() {
		return (GroupTreeRootNode) getRoot();
	}

	/**
	 * @see spirit.event.ShowUtilsListener#showUtilsChanged()
	 */
	public void showUtilsChanged() {
		update();
	}

	/**
	 * Notifies the model that every node of the tree has changed
	 */
	private void update() {
		// Marks every node changed so all labels redraw, e.g. after utilities are shown or hidden.
		Enumeration enume = getGroupTreeRootNode().depthFirstEnumeration();
		while (enume.hasMoreElements()) {
			TreeNode node = (TreeNode) enume.nextElement();
			nodeChanged(node);
		}
	}

	/**
	 * Applies an edited cell to the knowledge base: renames a variable or
	 * sets a value, where a leading dollar sign marks a new utility.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
		Object node = path.getLastPathComponent();
		if (node instanceof VarTreeNode) {
			Variable var = ((VarTreeNode) node).getVar();
			String varName=newValue.toString();
			try {
				int x;
				try {
					// The marker comes from the options combo box. If that lookup fails, '$' is
					// used.
					x=varName.indexOf((String) OptionsDialog.dollar.getSelectedItem());
				}
				catch (Exception e){
					x=varName.indexOf('$');
				}
				if (x>=0){
					while(--x>=0 && varName.charAt(x)==' ');
					varName=varName.substring(0,x+1);
					}
				varName=varName.replaceAll("<p>", "").replaceAll("<html>", "");
				// Renames only when the name really changes.
				if (!(var.getName().equals(varName)))
				skb.renameVar(var, varName);
			} catch (KBE kbe) {
				md.displayError(kbe);
			}
		} else if (node instanceof ValueTreeNode) {

			ValueTreeNode valueTreeNode = (ValueTreeNode) node;
			Variable var = valueTreeNode.getVar();
			int valueIndex = valueTreeNode.getValueIndex();
			boolean changeUtil=false;
			double newUtil=0;
			try {
			    Object value=null;
				String str=newValue.toString();
				int symbolIndex;
				try {
					symbolIndex=str.indexOf((String) OptionsDialog.dollar.getSelectedItem());
				}
				catch (Exception e){
					symbolIndex=str.indexOf('$');
				}
				// Only a marker at position 0 sets a utility, e.g. "$2.5" sets utility 2.5 and
				// leaves "2.5" as the value text.
				if (symbolIndex==0){ // leading dollar sign: the rest is the new utility
					int x=symbolIndex-1;
					while(x>=0 && str.charAt(x)==' ') x--;
					String utilString = str.substring(1);
					str=str.substring(1);
					try{
						newUtil = Double.parseDouble(utilString);
						changeUtil=(var.getUtility(valueIndex)!=newUtil);
					}
					catch (Exception ex){
						// A bad utility is reported, but the value is still set.
						md.displayError(ex);
					}
				}
				if (var instanceof NominalVariable) {
				  value=str;
				} else if (var instanceof NumberVariable) {
					try{
						symbolIndex=str.indexOf((String) OptionsDialog.dollar.getSelectedItem());
					}
					catch (Exception e){
						symbolIndex=str.indexOf('$');
					}
					// If a marker remains, only the text after it is parsed as the number.
					if (symbolIndex >= 0) str = str.substring(symbolIndex + 1);
					try {
						value = new Double(str);
					} catch (Exception ex) {
						md.displayError("Illegal number");
						// Returns before anything is set, even a utility that parsed.
						return;
					}
				} else if (var instanceof ValueVariable) { 
					  // Value variables get the raw edited object, not the stripped text. Other
					  // types leave the value null.
					  value = newValue;
				}
				// The value is set before the utility.
				skb.setValue(var, valueIndex, value);
				if (changeUtil) {
					skb.setUtility(var, valueIndex, newUtil);
					md.displayMessage("Variable " + var.getIndex() + " edited.", "Utility set to " + newUtil);
				}
			} catch (KBE kbe) {
				md.displayError(kbe);
			}
		}
	}

	/**
	 * Updates the tree nodes according to the edit of a variable.
	 * 
	 * @see spirit.event.VarEditListener#varEdited(spirit.event.VarEditEvent)
	 */
	public void varEdited(VarEditEvent e) {
		// Number variables are ignored while utilities are shown.
		if (!(skb.getShowUtils() && (e.var instanceof NumberVariable))) {
			switch (e.id) {
				case 1 : {
					VarTreeNode node = getVarTreeNode(e.var);
					if (node != null) {
						node.addValue(e.valueIndex);						
						int[] indices = new int[1];
						indices[0] = e.valueIndex;
						nodesWereInserted(node, indices);
						// The new value is selected after the tree has been told of the insert.
						skb.requestVarSelection(e.var.getIndex(),e.valueIndex);
						}
					break;
				}
			case 2: {
				ValueTreeNode node = getValueTreeNode(e.var, e.valueIndex);
				if (node != null) {
					nodeChanged(node);
					// The whole tree is refreshed along with the edited value node.
					update();
				}
				break;
			}
			case 3: {
				VarTreeNode node = getVarTreeNode(e.var);
				if (node != null)
					node.removeValue(e.valueIndex, this);
				break;
			}
			case 5:
			getGroupTreeRootNode().varDeleted(e.var, this);
				break;
			case 6: {
				VarTreeNode vvnode = getVarTreeNode(e.var);
				if (vvnode != null)
					nodeChanged(vvnode);
				break;
			}
			default:
				break;
		}
		
		}
	}


	public void gVarEdited(GroupVarEditEvent e) {
		switch (e.id){
			case 2:
				// Id 2 removes the group variable's node from the root of its LEG. Other ids are
				// ignored.
				if (e.legNode == getGroupTreeRootNode().getLegTreeNode())
					getGroupTreeRootNode().varRemoved(e.gVar, this);
				break;
			default:
				break;
		}
	}
}
