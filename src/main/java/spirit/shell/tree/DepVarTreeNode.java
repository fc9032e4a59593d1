/*
 * Tree node for one variable. At construction it gets one DepValueTreeNode child per value index,
 * taken from the variable's arity. Its label is the variable's name, or while utilities are shown,
 * a two-line HTML label with the currency symbol and the expected value. It draws a round,
 * zoom-scaled icon with a letter for the kind of variable. A right-click popup offers adding a
 * value or deleting the variable through the ShellKBase. This node changes its children only when
 * DepVarTreeModel calls it in response to edit events.
 */
package spirit.shell.tree;

import faw.util.InfoFont;
import faw.util.Toolbox;

import fenratec.graph.ZoomDefiner;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultTreeModel;

import spirit.BooleanVariable;
import spirit.KBE;
import spirit.NominalVariable;
import spirit.NumberVariable;
import spirit.ValueVariable;
import spirit.Variable;
import spirit.shell.OptionsDialog;
import spirit.shell.SPIRITshell;
import spirit.shell.ShellKBase;

public class DepVarTreeNode extends DepZoomableTreeNode implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Serves both as the menu label and as the action command that tells the delete item apart
	 * from the add item.
	 */
	private static String deleteVarString = "Delete";

	private DepVarTreeNodeIcon icon;
	ShellKBase skb;
	private Variable var;

	public DepVarTreeNode(ZoomDefiner zoomDefiner, ShellKBase skb, Variable var) {
		super(zoomDefiner);
		this.skb = skb;
		this.var = var;
		icon = new DepVarTreeNodeIcon();
		int arity = var.getArity();
		// Children are created in index order 0..arity-1, so a child's position equals its value
		// index. removeValue keeps this rule.
		for (int i = 0; i < arity; ++i) addValue(i);
	}

	public void actionPerformed(ActionEvent e){
		try {
			// Any command other than the delete label, which here means only "Add value", appends
			// a new value to the variable.
			if (e.getActionCommand().equals(deleteVarString)) {
				skb.deleteVar(var);
			} else {
				skb.addNewValue(var.getIndex());
			}
		} catch (KBE kbe) {
		}
	}

	void addValue(int valueIndex) {
		// Always appends, so the child's position matches valueIndex only when valueIndex equals
		// the current child count.
		DepValueTreeNode node = new DepValueTreeNode(getZoomDefiner(), skb, var, valueIndex);
		add(node);
	}

//	---------------------------------------------------------------------------------------------

	public Icon getIcon(boolean expanded) {
		// A single icon object is reused for every call, and the expanded flag is only stored on
		// it.
		icon.setExpanded(expanded);
		return icon;
	}

//	---------------------------------------------------------------------------------------------

	public Variable getVar() {
		return var;
	}

	public void popup(MouseEvent e) {

		// The menu is offered only when the knowledge base is neither iterating nor in evidence
		// mode. The variable is selected first, with value index -1.
		if (!skb.isIterating() && !skb.isEvidence()) {
			skb.requestVarSelection(var.getIndex(), -1);
			JPopupMenu p = new JPopupMenu("Variable");

			// Boolean variables get only the delete item.
			if (!(var instanceof BooleanVariable)) {
				JMenuItem addValue = new JMenuItem("Add value", SPIRITshell.getIcon("addValue"));
				p.add(addValue);
				addValue.addActionListener(this);
			}

			JMenuItem deleteVar = new JMenuItem(deleteVarString, SPIRITshell.getIcon("delete"));
			p.add(deleteVar);
			deleteVar.addActionListener(this);

			p.show(e.getComponent(), e.getX(), e.getY());
		}
	}

//	---------------------------------------------------------------------------------------------

	public void removeValue(int valueIndex, DefaultTreeModel model) {

		// Children after the removed one move down by one, so each index keeps matching its
		// position. Example: removing index 1 of 4 renumbers children 2 and 3 to 1 and 2.
		for (int i = valueIndex + 1; i < getChildCount(); ++i) {
			DepValueTreeNode depvalueTreeNode = (DepValueTreeNode)getChildAt(i);
			depvalueTreeNode.setValueIndex(i - 1);
		}

		// The removed node is captured before remove, because nodesWereRemoved must be given the
		// removed objects.
		Object[] nodes = new Object[]{getChildAt(valueIndex)};
		remove(valueIndex);
	
		int[] indices = new int[]{valueIndex};
		model.nodesWereRemoved(this, indices, nodes);
	}

//	---------------------------------------------------------------------------------------------

	public String toString(){

		try {
			String str = var.getName();

			// While iterating, number and value variables show only the symbol and "?" in place of
			// the name, and other kinds show the name plus a space. Otherwise the <html> and <p>
			// tags make the JTree show the name and the expected value on two lines, which
			// valueForPathChanged strips again. An integral value such as 3.0 is shown as "3", and
			// other values go through Toolbox.doubleString with 4. The "&#160;" entity is a
			// non-breaking space.
			if (ShellKBase.getShowUtils()) {

				if (skb.isIterating()) {
					if (var instanceof NumberVariable || var instanceof ValueVariable) {
						try {
							str = OptionsDialog.dollar.getSelectedItem() + "?";
						} catch (Exception e) {
							str = " $?";
						}
					} else {
						str += " ";
					}
				} else {
					if (var instanceof NumberVariable || var instanceof ValueVariable) {
						String str2;

						double util = var.expectedValue();

						try {
							str2 = "<html>" + str + "<p>" 
							+ OptionsDialog.dollar.getSelectedItem() + "&#160;" 
							+ ((util == (int)util) ? "" + (int)util : Toolbox.doubleString(util, 4));
						} catch (Exception e) {
							str2 = "<html>" + str + "<p>$&#160;" 
							+ ((util == (int)util) ? "" + (int)util: Toolbox.doubleString(util, 4));
						}

						str = str2;
					}
				}
			}

			return str;
		} catch (KBE kbe) {
			// A variable whose name raises KBE is shown as "<illegal name>" instead of failing the
			// renderer.
			return "<illegal name>";
		}
	}

//	=============================================================================================

	class DepVarTreeNodeIcon implements Icon {

		private boolean expanded = false;

		/**
		 * Width and height are 16 pixels times the node's zoom, so a zoom of 1.5 gives 24 pixels.
		 */
		public int getIconWidth() {
			double zoom = getZoom();
			return (int)(zoom * 16);
		}

		public int getIconHeight() {
			double zoom = getZoom();
			return (int)(zoom * 16);
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {

			int w = getIconWidth();
			int h = getIconHeight();

			String text = null;
			Color color = null;
			Color oldColor = g.getColor();
			Font oldFont = g.getFont();

			int style = Font.BOLD;
			double zoom = getZoom();
			// The letter's font also scales with zoom from the tree's default font size.
			int fontSize = (int)(VarTree.defaultFont.getSize() * zoom);
			InfoFont font = InfoFont.getInfoFont(false, style, fontSize);

			// Each kind of variable gets its own fill color and letter. The oval is filled, the
			// letter is centred horizontally with its baseline at the font ascent, and then the
			// outline is drawn. A kind not listed here draws nothing.
			if (var instanceof BooleanVariable) {
				color = new Color(249, 176, 176);
				text = "B";
				g.setColor(color);
				g.fillOval(x + 1, y + 1, w - 1, h - 1);
				g.setColor(Color.black);
				g.setFont(font);
				int textWidth = font.stringWidth(text);
				g.drawString(text, x + (w / 2) - (textWidth / 2) + 1, y + font.fm.getAscent());
				g.drawOval(x + 1, y + 1, w - 2, h - 2);
			} else if (var instanceof NominalVariable) {
				color = new Color(249, 249, 176);
				text = "N";
				g.setColor(color);
				g.fillOval(x + 1, y + 1, w - 1, h - 1);
				g.setColor(Color.black);
				g.setFont(font);
				int textWidth = font.stringWidth(text);
				g.drawString(text, x + (w / 2) - (textWidth / 2) + 1, y + font.fm.getAscent());
				g.drawOval(x + 1, y + 1, w - 2, h - 2);
			} else if (var instanceof NumberVariable) {
				color = new Color(194, 194, 249);
				text = "U";
				g.setColor(color);
				g.fillOval(x + 1, y + 1, w - 1, h - 1);
				g.setColor(Color.black);
				g.setFont(font);
				int textWidth = font.stringWidth(text);
				g.drawString(text, x + (w / 2) - (textWidth / 2) + 1, y + font.fm.getAscent());
				g.drawOval(x + 1, y + 1, w - 2, h - 2);
			} else if (var instanceof ValueVariable) {
				color = new Color(0, 194, 249);
				text = "V";
				g.setColor(color);
				g.fillOval(x + 1, y + 1, w - 1, h - 1);
				g.setColor(Color.black);
				g.setFont(font);
				int textWidth = font.stringWidth(text);
				g.drawString(text, x + (w / 2) - (textWidth / 2) + 1, y + font.fm.getAscent());
				g.drawOval(x + 1, y + 1, w - 2, h - 2);
			}

			// The graphics context is shared with the rest of the renderer, so its font and color
			// are restored.
			g.setFont(oldFont);
			g.setColor(oldColor);
		}

		void setExpanded(boolean expanded) {
			this.expanded = expanded;
		}
	}
}
