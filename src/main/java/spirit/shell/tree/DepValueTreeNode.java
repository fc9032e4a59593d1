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

import spirit.BooleanVariable;
import spirit.KBE;
import spirit.NumberVariable;
import spirit.ValueValue;
import spirit.ValueVariable;
import spirit.Variable;
import spirit.shell.OptionsDialog;
import spirit.shell.SPIRITshell;
import spirit.shell.ShellKBase;
import spirit.shell.var.KnowWindow;

/** The KnowWindow's tree node for the values of a discrete variable.
 */
public class DepValueTreeNode extends DepZoomableTreeNode implements ActionListener{

    // a serialVersionUID to avoid warnings
    private static final long serialVersionUID = 1L;
    
	private DepValueTreeNodeIcon icon;
	private ShellKBase skb;
	private int valueIndex;
	private Variable var;

	/**
	 *  Create a new tree node for a discrete variable value.
	 *  @param var the variable this value belongs to
	 *	@param valueIndex the index of the value
	 */
	public DepValueTreeNode(ZoomDefiner zoomDefiner, ShellKBase skb, Variable var, int valueIndex) {
		super(zoomDefiner);
		this.skb = skb;
		this.var = var;
		this.valueIndex = valueIndex;
		setAllowsChildren(false);
		icon = new DepValueTreeNodeIcon();
	}

	/**
	 * Only the Delete item built in popup registers this node as listener, so any action deletes
	 * this node's value; a KBE from the deletion is dropped without a message.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			skb.deleteValue(var, valueIndex);
		} catch (KBE kbe) { }
	}

	/** 
	 * Get an icon for this value whose size depends on the zoom
	 * and is at least as big as the corresponding variable icon. 
	 * 
	 * @return an Icon
	 */
	public Icon getIcon() {
		// With utilities shown, number variables get no icon; toString also returns an empty title
		// for them in that mode.
		if (skb.getShowUtils() && var instanceof NumberVariable)
			return null;
		else
			return icon;
	}

	/**
	 * @return the valueIndex
	 */
	public int getValueIndex() {
		return valueIndex;
	}
	
	/**
	 * 
	 * @return the variable this value belongs to
	 */
	public Variable getVar() {
		return var;
	}

	/** Invert the evidence for this node's value(x, y are in icon coordinates) */
	public void mousePressed(int x, int y) {
		// Clicks during iteration are ignored. paintIcon draws one pixel in from the cell origin,
		// so only x in [1, width] and y in [1, height] toggle evidence.
		if (skb.isIterating()) {
			return;
		} else {
			// account for the border of 1
			if (x >= 1 && y >= 1 && x < icon.getIconWidth() + 1
					&& y < icon.getIconHeight() + 1) 
				skb.requestEvidenceAssignment(var.getIndex(), valueIndex);
		}
	}
	
	/**
	 * Set the buttonDeleteVar enable in KnowWindow
	 */
	public void setEnableVarWindowdeleteButton(){
		// Matches the popup's Delete condition: a value can only be deleted while its variable
		// keeps more than two values.
		if (var.getArity()>2)
			KnowWindow.deleteVarButton.setEnabled(true);
		else
			KnowWindow.deleteVarButton.setEnabled(false);
	}

	/**
	 * Set the AddValueButton enable in KnowWindow
	 */
	public void setEnableaddValueButton(){
		KnowWindow.addValueButton.setEnabled(true);
	}
	
	/** Called when right mouse is pressed */
	public void popup(MouseEvent e) {
		if (skb.isIterating() || skb.isEvidence()) {
			// don't popup menu while iterating or when in evidence mode
			return;
		}
		// The variable and value are selected even when no menu follows, e.g. for boolean or
		// two-valued variables.
		skb.requestVarSelection(var.getIndex(), valueIndex);
		boolean isBoolean = (var instanceof BooleanVariable);
		JPopupMenu p = new JPopupMenu("Value");
		JMenuItem deleteValue;
		if (!isBoolean && (var.getArity()>2)) {
			deleteValue = new JMenuItem("Delete", SPIRITshell.getIcon("delete"));
			p.add(deleteValue);
			deleteValue.addActionListener(this);
			p.show(e.getComponent(), e.getX(), e.getY());
		}
	}
	
	/** 
	 * Sets the index of this node's discrete value.
	 * @param valueIndex
	 */
	void setValueIndex(int valueIndex) {
		// Every lookup by this node reads valueIndex, so it must stay equal to the value's
		// position in var.
		this.valueIndex = valueIndex;
	}
	
	/** Get the title of this node. */
	public String toString() {
		try {
			String str = var.getValueName(valueIndex);
			if (skb.getShowUtils()) {
				// While iterating, the title gets the currency chosen in the options dialog plus "
				// ?"; any failure reading that combo box falls back to " $?".
				if (skb.isIterating()) {
					try {
						str += OptionsDialog.dollar.getSelectedItem()
							+ " ?";
					} catch (Exception e) {
						str += " $?";
					}
				} else if (var instanceof NumberVariable) {
					str = ""; // show only icon
				} else if (var instanceof ValueVariable) {
					ValueVariable valVar = (ValueVariable) var;
					// The cast relies on a ValueVariable handing back ValueNumberValue instances.
					ValueValue.ValueNumberValue value =
						(ValueValue.ValueNumberValue)valVar.getNumberValue(valueIndex);
					str = value.toString();
				} 
			}
			return str;
		} catch (KBE kbe) {
			return "<ERROR>";
		}

	}
    
    /**
     * Inner class reading var, skb and valueIndex of the outer node on each call, so a changed
     * index shows on the next paint.
     */
    class DepValueTreeNodeIcon implements Icon {
		private boolean expanded = false;
		private int numberOfDigits = 5;
	    
	
		/** Get an InfoFont for this icon.  Its size depends on the zoom. */
		private InfoFont getInfoFont() {
			// Scales one point under the tree's default font, e.g. size 12 at zoom 1.5 gives (int)
			// 16.5 = 16. DepVarTree must have set defaultFont first.
			return
				InfoFont.getInfoFont(
					false, // not bold
					0, // no slant
					(int) (getZoom() * (DepVarTree.defaultFont.getSize() - 1))); // size based on zoom
		}
		
		/** Get the width of the icon according to the string
			that must be displayed in the value*/
		public int getIconWidth() {
			InfoFont infoFont = getInfoFont();
			// Width is measured on 0 in the same field size as painted values, so it does not vary
			// with the current value.
			String str = getValueString(0, numberOfDigits);
			int w = infoFont.stringWidth(str);
			// 4 + 2 pixels are border and margin; number variables, and value variables with
			// utilities shown, get 12 * zoom more for the suffix, e.g. text 30 at zoom 1 gives 48.
			// paintIcon subtracts the same amount.
			if ((var instanceof NumberVariable) ||
					(var instanceof ValueVariable && skb.getShowUtils()))
				return (w + 4 + 2 + (int) (12 * getZoom()));
			else
				return (w + 4 + 2);
		}

		public int getIconHeight() {
			return getInfoFont().h + 2; // height of info font and margin
		}
		
		/** Get the remainder-area color of this icon */
		private Color getRemainderColor() {
			// Light gray marks the evidence value of a variable not flagged as evidence.
			int eviValueIndex = skb.getEvidenceValue(var.getIndex());
			if (valueIndex == eviValueIndex && !skb.isVarEvidence(var.getIndex()))
				return Color.lightGray;
			else
				return Color.white;
		}
		
		/** "Discretized" probability value of this icon */
		private double getValue() {
			
			// depInfo 0 shows probability bars; any other value shows -log2 of the probability.
			if (skb.getdepInfo() == 0) {
				//brse
				int evi = skb.getEvidenceValue(var.getIndex());
				if (evi >= 0 && skb.isVarEvidence(var.getIndex())) {
					// we have evidence
					if (evi == valueIndex) return 1.0;
					else return 0.0;
				} else {
					// no evidence, return "discretized" value
					try {
						// Adds half a unit of the last shown digit, 5 / 10^5 = 0.00005, e.g.
						// 0.29999 becomes 0.30004. -1.0 reports a KBE to paintIcon.
						double val = var.valueProb(valueIndex);
						double increment = 5.0;
						for (int i = 0; i < numberOfDigits; i++)
							increment /= 10.0;
						return val + increment;
					} catch (KBE kbe) {
						return -1.0;
					}
				}
			} else {
				//SBRE
				//entropy value
				int evi = skb.getEvidenceValue(var.getIndex());
				if ((evi >= 0) && (skb.isVarEvidence(var.getIndex()))) {
					// we have evidence
					if (evi == valueIndex) {
						double evidenceRes = 1.0;
					} else {
						double evidenceRes = 0.0;
					}
				}
				double res;
				try {
					double val = var.valueProb(valueIndex);
					double increment = 5.0;
					for (int i = 0; i < numberOfDigits; i++)
						increment /= 10.0;
					res = val;
				} catch (KBE kbe) {
					res = -1.0;
				}
				// Order matters: probabilities below 0.0001 return -2.0 ("oo" in paintIcon) before
				// the log; -1.0 from a KBE is excluded here and passed on.
				if (res < 0.0001 && res > -1.0)
					return -2.0;
				if (res == -1.0)
					return -1.0;
				// In bits, e.g. p = 0.25 gives 2.0; p = 1 gives -0.0, which paintIcon prints as 0.
				res = (-(Math.log(res)/Math.log(2)));
				return res;
			}
		}

		/** Get the color of this icon's value column */
		private Color getValueColor() {
			// Without braces, the else belongs to the inner if: the evidence value always returns
			// orange or gray, and only other values reach the mode check.
			int eviValueIndex = skb.getEvidenceValue(var.getIndex());
			if (valueIndex == eviValueIndex) 
				if (skb.getAutoPropagation() ||
					skb.isVarEvidence(var.getIndex()))
					return new Color(236, 172, 40); // dark orange/darker yellow
				else
					return Color.gray;
			if (skb.getdepInfo() == 0) 
				return new Color(174, 255, 102); // light green
			else
				return Color.white;
		}
		
		/** Convert value to readable String with the given fieldSize */
		private String getValueString(double value, int fieldSize) {
			String valueString = Toolbox.doubleString(value, fieldSize);
			return valueString;
		}

		/** 
		 * Called by the cell renderer, whenever it wants to paint this icon 
		 * @param bx x-position
		 * @param by y-position
		 */
		public void paintIcon(Component c, Graphics g, int bx, int by) {
			// The one-pixel offset is the one mousePressed subtracts in its hit test.
			bx += 1; // let a one pixel border around
			by += 1;
			int w, h; // width and height of icon
			// The bar excludes the 12 * zoom suffix area added in getIconWidth.
			if ((var instanceof NumberVariable) ||
				(var instanceof ValueVariable && skb.getShowUtils()))
				w = getIconWidth() - (int) (12 * getZoom()); // subtract size of +
			else
				w = getIconWidth();
			h = getIconHeight();
			Color oldColor = g.getColor(); // original color
			Font oldFont = g.getFont(); // original font

			if (skb.getdepInfo() == 0) {
				
				double value = getValue();
				boolean error = false;
				// A KBE (-1.0) prints "?"; every negative value draws an empty bar.
				if (value < 0) {
					// don't show a value, error occurred
					if (value == -1.0) error = true;
					value = 0;
				}
				// The rounding offset can push 1.0 to 1.00005, so cap it. The bar spans w - 4
				// inner pixels, e.g. w = 40 and value 0.5 give x = 18.
				if (value > 1.0) value = 1.0;
				
				// position of area-separation line (depending on value)
				int x = (int) ((w - 4) * value); 

				// border
				g.setColor(Color.black);
				g.drawRect(bx, by, w - 3, h - 3);

				if (x > 0) {		
	
					Color color = getValueColor();
					g.setColor(color);
					g.fillRect(1 + bx, by + 1, x, h - 4);
					
					// line
					if (x < w - 1) {
						g.setColor(Color.black);
						g.drawLine(bx + x + 1, by + 1, bx + x + 1, by + h - 4);
					}

				} 
				
				if (x < w - 1) {
					
					// With no bar the remainder starts at bx + 1 and fills all w - 4 inner pixels,
					// leaving no separator line.
					if (x == 0) x = -1;
					
					Color color = getRemainderColor();
					g.setColor(color);
					g.fillRect(bx + x + 2, by + 1, w - x - 5, h - 4);
					
				}
				
				String str = error ? "?" : getValueString(value, numberOfDigits);
				
				g.setColor(Color.black);
	
				// print value
				InfoFont infoFont = getInfoFont();
				if ((var instanceof NumberVariable) ||
					(var instanceof ValueVariable && skb.getShowUtils()))
					try {
						// The suffix is the currency chosen in the options dialog; any exception
						// reading it falls back to "$".
						infoFont.drawString(g,
							str + "   "
								+ OptionsDialog.dollar.getSelectedItem()
								+ "  ",
						
							bx + 2,
							by + infoFont.fm.getAscent());
		
					} catch (Exception e) {
						infoFont.drawString(g,
							str + "   $  ",
							bx + 2,
							by + infoFont.fm.getAscent());
					}
					 else
					infoFont.drawString(g, str, bx + 2, by + infoFont.fm.getAscent());
	
	
				// Restored so later painting with the same Graphics starts from the caller's font
				// and color.
				g.setFont(oldFont);
				g.setColor(oldColor);
			} else {
				
				//ENTROPY					
				int evi = skb.getEvidenceValue(var.getIndex());
				// In entropy mode only evidence variables get a frame and fill; the rest show bare
				// text.
				if (evi >= 0 && skb.isVarEvidence(var.getIndex())) {
										
					// border
					g.setColor(Color.black);
					g.drawRect(bx, by, w - 3, h - 3);
	
					Color color = getValueColor();
					g.setColor(color);
					g.fillRect(1 + bx, by + 1, w - 4, h - 4);
				}
				
				double value = getValue();
				String str;
				if (value == -2)
					str = "oo";
				else {
					// Clamps -0.0 from p = 1, and -1.0 from a KBE, to 0.
					if (value <= 0.0) value = 0.0;
					str = getValueString(value, numberOfDigits);
				}
				g.setColor(Color.black);

				InfoFont infoFont = getInfoFont();
				if ((var instanceof NumberVariable) ||
					(var instanceof ValueVariable && skb.getShowUtils()))
					try {
						infoFont.drawString(g,
							str + "   "
								+ OptionsDialog.dollar.getSelectedItem()
								+ "  ",
						
							bx + 2,
							by + infoFont.fm.getAscent());
		
					} catch (Exception e) {
						infoFont.drawString(g,
							str + "   $  ",
							bx + 2,
							by + infoFont.fm.getAscent());
					}
					 else 	
					infoFont.drawString(g, str, bx + 2, by + infoFont.fm.getAscent());
				
				g.setFont(oldFont);
				g.setColor(oldColor);

			}
		}

		void setExpanded(boolean expanded) {
			this.expanded = expanded;
		}

	}
}
