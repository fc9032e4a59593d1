/*
 * Keeps a Swing tree of variables and their values in step with a ShellKBase, and turns in-place
 * label edits back into knowledge-base changes. An edit the user commits arrives in
 * valueForPathChanged. That method parses the edited label and calls renameVar, setValue or
 * setUtility on the knowledge base. Changes reported by the knowledge base arrive in varEdited,
 * which finds the affected node by a depth-first search and fires the matching insert, remove or
 * change event. showUtilsChanged fires nodeChanged for every node, so labels that depend on the
 * utility display are measured and drawn again.
 */
package spirit.shell.tree;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import spirit.KBE;
import spirit.NominalVariable;
import spirit.NumberVariable;
import spirit.ValueVariable;
import spirit.Variable;
import spirit.event.ShowUtilsListener;
import spirit.event.VarEditEvent;
import spirit.event.VarEditListener;
import spirit.shell.MessageDisplay;
import spirit.shell.OptionsDialog;
import spirit.shell.ShellKBase;

class DepVarTreeModel extends DefaultTreeModel implements ShowUtilsListener, VarEditListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Shows errors and status messages from edits instead of letting them propagate to the tree.
	 */
	private MessageDisplay md;
	ShellKBase skb;

	DepVarTreeModel(DepVarTreeRootNode root, ShellKBase skb, MessageDisplay md) {
		super(root);
		this.md = md;
		this.skb = skb;
		// Without a knowledge base (VarTreeModel) the listeners are registered per knowledge base.
		if (skb != null) {
			skb.addShowUtilsListener(this);
			skb.addVarEditListener(this);
		}
	}

//	---------------------------------------------------------------------------------------------

	DepValueTreeNode getDepValueTreeNode(Variable var, int valueIndex) {

		// Visits every node in postorder and returns the first value node whose variable is the
		// same object and whose index matches. Returns null if there is none, for example when the
		// tree currently shows no node for that variable.
		Enumeration enume = ((DefaultMutableTreeNode)getRoot()).depthFirstEnumeration();
		while (enume.hasMoreElements()) {
			Object node = enume.nextElement();
			if (node instanceof DepValueTreeNode) {
				DepValueTreeNode depvalueTreeNode = (DepValueTreeNode)node;
				if (depvalueTreeNode.getVar() == var && depvalueTreeNode.getValueIndex() == valueIndex) {
					return depvalueTreeNode;
				}
			}
		}

		return null;
	}

//	---------------------------------------------------------------------------------------------

	DepVarTreeNode getDepVarTreeNode(Variable var) {

		// Finds the variable node by object identity, not equals, and returns null when the
		// variable has no node in this tree.
		Enumeration enume = ((DefaultMutableTreeNode)getRoot()).depthFirstEnumeration();
		while (enume.hasMoreElements()) {
			Object node = enume.nextElement();
			if (node instanceof DepVarTreeNode) {
				DepVarTreeNode depvarTreeNode = (DepVarTreeNode)node;
				if (depvarTreeNode.getVar() == var) {
					return depvarTreeNode;
				}
			}
		}

		return null;
	}

//	---------------------------------------------------------------------------------------------

	DepVarTreeRootNode getDepVarTreeRootNode() { 
		// The constructor takes only a DepVarTreeRootNode, so this cast holds as long as setRoot
		// is not used to replace the root.
		return (DepVarTreeRootNode) getRoot();
	}

//	---------------------------------------------------------------------------------------------

	public void showUtilsChanged() {
		update();
	}

//	---------------------------------------------------------------------------------------------

	private void update() {

		// A value change or a utility-display toggle can alter labels anywhere in the tree, for
		// example a variable's expected value. Every node is therefore reported as changed, so the
		// JTree re-reads and re-measures its text.
		Enumeration enume = ((DefaultMutableTreeNode)getRoot()).depthFirstEnumeration();
		while (enume.hasMoreElements()) {
			TreeNode node = (TreeNode)enume.nextElement();
			nodeChanged(node);
		}
	}

//	---------------------------------------------------------------------------------------------

	public void valueForPathChanged(TreePath path, Object newValue) {

		// newValue comes from the cell editor, and its toString is the label text as the user left
		// it.
		Object node = path.getLastPathComponent();

		if (node instanceof DepVarTreeNode) {
			Variable var = ((DepVarTreeNode)node).getVar();
			String varName = newValue.toString();
			try {

				// The currency symbol chosen in OptionsDialog marks where the shown utility
				// begins, with '$' used if reading the choice throws. The name is cut before the
				// symbol and trailing spaces are dropped. Example: for "Cost  $" x is 6, the loop
				// steps back over the two spaces to x=3, and the name becomes "Cost".
				int x;
				try {
					x = varName.indexOf((String)OptionsDialog.dollar.getSelectedItem());
				} catch (Exception e) {
					x = varName.indexOf('$');
				}

				if (x >= 0) {
					while (--x >= 0 && varName.charAt(x) == ' ') ;
					varName = varName.substring(0, x+1); 
				}

				// Strip the HTML markup of the displayed label from the name.
				varName = varName.replaceAll("<p>","").replaceAll("<html>","");

				// A rename happens only when the name really differs, so committing an unchanged
				// label fires no edit event.
				if (!var.getName().equals(varName)) {
					skb.renameVar(var, varName);
				}
			} catch (KBE kbe) {
				md.displayError(kbe);
			}
		} else if (node instanceof DepValueTreeNode) {
			DepValueTreeNode depvalueTreeNode = (DepValueTreeNode)node;
			Variable var = depvalueTreeNode.getVar();
			int valueIndex = depvalueTreeNode.getValueIndex();
			// A utility change is collected here and applied only after setValue has succeeded.
			boolean changeUtil = false; double newUtil = 0.0;

			try {
				Object value = null;
				String str = newValue.toString();

				int symbolIndex;
				try {
					symbolIndex = str.indexOf((String)OptionsDialog.dollar.getSelectedItem());
				} catch (Exception e) {
					symbolIndex = str.indexOf('$');
				}

				// Only a label that starts with the symbol counts as a utility edit. Everything
				// after its first character is parsed as the new utility and also becomes the
				// value text. Example: "$12.5" gives newUtil 12.5 and str "12.5". changeUtil is
				// true only if 12.5 differs from the current utility. If parsing fails, the error
				// is shown and the value is still set from str.
				if (symbolIndex == 0) {														
					// Utility is set to something.

					for (int x = symbolIndex - 1; x >= 0 && str.charAt(x) == ' '; --x) ;
					String utilString = str.substring(1);
					str = str.substring(1);
					try {
						newUtil = Double.parseDouble(utilString);
						changeUtil = var.getUtility(valueIndex) != newUtil;
					} catch (Exception ex) {
						md.displayError(ex);
						// now: continue and do nothing else;
					}
				}

				// The value object depends on the kind of variable. A nominal value keeps the
				// text. A number value is parsed from the text after any remaining symbol, so "x$
				// 30" yields 30.0 because Double parsing trims the spaces. A value variable
				// receives the editor's object unchanged.
				if (var instanceof NominalVariable) {
					value = str;
				} else if (var instanceof NumberVariable) {
					try {
						symbolIndex = str.indexOf((String)OptionsDialog.dollar.getSelectedItem());
					} catch (Exception e) {
						symbolIndex = str.indexOf('$');
					}

					if (symbolIndex >= 0) str = str.substring(symbolIndex + 1);
					try {
						value = new Double(str);
					} catch (Exception ex) {
						// A text that does not parse as a number aborts the whole edit, so neither
						// the value nor the utility is changed.
						md.displayError("Illegal number");
						return;
					}
				} else if (var instanceof ValueVariable) {
					value = newValue;
				}

				// If setValue throws KBE, the catch below skips setUtility, so the utility is
				// never changed without the value.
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

//	---------------------------------------------------------------------------------------------

	public void varEdited(VarEditEvent e) {

		// While utilities are shown, events for number variables are ignored by this tree. Every
		// other event is dispatched on its numeric id.
		if (!ShellKBase.getShowUtils() || !(e.var instanceof NumberVariable)) {

			switch (e.id) {

			case 1: // value added
				// Adds a value node under the variable, reports it at e.valueIndex, and then asks
				// the knowledge base to select the new value.
				DepVarTreeNode node = getDepVarTreeNode(e.var);
				if (node != null) {
					node.addValue(e.valueIndex);
					int[] indices = new int[]{e.valueIndex};
					nodesWereInserted(node, indices);
					skb.requestVarSelection(e.var.getIndex(), e.valueIndex);
				}
				break;
			case 3: // value deleted
				node = getDepVarTreeNode(e.var);
				if (node != null) {
					// removeValue renumbers the following value nodes and fires the removal event
					// on this model itself.
					node.removeValue(e.valueIndex, this);
				}
				break;				
			case 2: // value edited
				DepValueTreeNode node2 = getDepValueTreeNode(e.var, e.valueIndex);
				if (node2 != null) {
					// Besides the edited node, the whole tree is refreshed, because the variable's
					// label can show an expected value that depends on its values.
					nodeChanged(node2);
					update();
				}
				break;

			case 4: // variable added
				// The root node adds or removes the variable's child and fires the insert or
				// remove event on this model.
				getDepVarTreeRootNode().varAdded(e.var, this);
				break;

			case 5: // variable deleted
				getDepVarTreeRootNode().varDeleted(e.var, this);
				break;

			case 6: // variable edited
				node = getDepVarTreeNode(e.var);
				if (node != null) {
					nodeChanged(node);
				}
				break;

			case 7:
				// Id 7 refreshes only the one value node, without the full update done for id 2.
				node2 = getDepValueTreeNode(e.var, e.valueIndex);
				if (node2 != null) {
					nodeChanged(node2);
				}
				break;

			case 8: // variable moved
				getDepVarTreeRootNode().varMoved(e.var, e.toIndex, this);
				break;
			}
		}
	}

}
