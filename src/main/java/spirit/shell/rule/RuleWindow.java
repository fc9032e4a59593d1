package spirit.shell.rule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.PrintWriter;

import javax.help.CSH;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import spirit.KBE;
import spirit.KBaseInfoBlock;
import spirit.PreProb;
import spirit.Rule;
import spirit.RuleFolder;
import spirit.VarVector;
import spirit.event.VarEditEvent;
import spirit.event.VarEditListener;
import spirit.shell.MainPanel;
import spirit.shell.MessageDisplay;
import spirit.shell.ShellKBase;

/**
 * Combines the RuleTablePanel and the RuleSelector into a window
 */
public class RuleWindow extends JPanel implements KBaseInfoBlock, RuleFilter,
		RuleFolderDefiner, VarEditListener,Printable {
	private static final long serialVersionUID = 1L;
	private static final String xKey="x";
	private static final String yKey="y";
	private static final String wKey="w";
	private static final String hKey="h";

	private RuleSelector ruleSelector;

	private RuleTablePanel ruleTablePanel;

	private ShellKBase skb;

	private MessageDisplay md;

	/**
	 * @param skb
	 *            the knowledge base
	 */
	public RuleWindow(ShellKBase skb, MessageDisplay md,MainPanel mainPanel) {
		setLayout(new BorderLayout());
		this.skb = skb;
		this.md = md;
		CSH.setHelpIDString(this, "windows.rule");
		setBackground(Color.lightGray);
		// The table panel is created first because the selector is built on it. This window is
		// passed to the table panel twice.
		ruleTablePanel = new RuleTablePanel(skb, md, this, this, mainPanel,true);
		ruleSelector = new RuleSelector(skb, md, ruleTablePanel);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				ruleSelector, ruleTablePanel);
	
		add("Center", split);
		// Rule texts are rewritten on value adds and edits, so this window must hear every
		// variable edit.
		skb.addVarEditListener(this);
	}
	
	
  /**
   * Builds the rule table
   */
	public void build(){
	  ruleTablePanel.build();
	}
	/**
	 * Passes the main panel on to the rule selector's mouse listener
	 * @param mainPanel diplaying rule
	 */
	public void setRuleSelectorMouseListener(MainPanel mainPanel){
	  ruleSelector.setRuleSelectorMouseListener(mainPanel);
	}
	
	/**
	 * add position and width to knowledge file.
	 * @param pw PrintWriter, writing knowledge file
	 */
	  public void exportInfoBlock(PrintWriter pw) {
	    // geometry of rule window
	    Rectangle r = getBounds();
	    // Writes one "key = value;" line per bound, e.g. bounds (10, 20, 300, 200) give "x = 10;",
	    // "y = 20;", "w = 300;", "h = 200;".
	    pw.println("        x = "+ r.x +";");
	    pw.println("        y = "+ r.y +";");
	    pw.println("        w = "+ r.width +";");
	    pw.println("        h = "+ r.height +";");
	  }


	/**
	 * @see spirit.shell.rule.RuleFolderDefiner#getSelectedRuleFolder()
	 */
	public RuleFolder getSelectedRuleFolder() {
		return ruleSelector.getSelectedRuleFolder();
	}

	/**
	 * @see spirit.shell.rule.RuleFolderDefiner#getEvaluationRuleFolder()
	 */
	public RuleFolder getEvaluationRuleFolder() {
		return ruleSelector.getEvaluationRuleFolder();
	}

	/**
	 * @return the selected rows in the table
	 */
	public int[] getSelectedRuleRow() {
		int[] rows = ruleSelector.getSelectedRuleRow();
		return rows;
	}

	/**
	 * @param rows
	 */
	public void setSelectedRuleRows(int[] rows) {
		ruleSelector.setSelectedRuleRows(rows);
	}

	/**
	 * @return the RuleSelector
	 */
	public RuleSelector getRuleSelector() {
		return ruleSelector;
	}

	/**
	 * @return the RuleFolderTree
	 */
	public RuleFolderTree getRuleFolderTree() {
		return ruleSelector.getRuleFolderTree();
	}

	/**
	 * Selects the root folder of the rule folder tree
	 */
	public void selectRootFolder() {
		ruleSelector.getRuleFolderTree().selectRootFolder();
	}

	/**
	 * @see spirit.shell.rule.RuleFilter#ruleFiltered(int)
	 */
	public boolean ruleFiltered(int ruleIndex) {
		// True means the rule is hidden. The selector's folder filter is asked first; the variable
		// filter can only hide more rules.
		if (ruleSelector.ruleFiltered(ruleIndex))
			return true;
		// The variable filter applies only while it is active and a variable is selected (index 0
		// or above).
		if (isVarFilterActive() && skb.getSelectedVarIndex() >= 0)
			try {
				Rule rule = skb.getRule(ruleIndex);
				VarVector vars = rule.getVars();
				int selVar = skb.getSelectedVarIndex();

				int selValue = skb.getSelectedValueIndex();
				String r = null;
				for (int i = 0; i < vars.getVarCount(); i++) {
					if (vars.getVar(i).getIndex() == selVar) {
						if (selValue < 0) {
							// no value selected: every rule with the variable passes
							return false;
						}
						// The rule text is built once, and only when a rule mentions the selected
						// variable.
						if (r == null)
							r = rule.toString();
						if ((r.indexOf(skb.getVar(selVar).getValueName(
								selValue))) >= 0) {
							// rule contains the selected value
							return false;
						}
					}
				}
				// Hidden when the rule lacks the selected variable or its selected value.
				return true;
			} catch (KBE kbe) {
				// ignore exception as no rule will be found
			}
		// Reached with no variable filter, or with a rule that could not be read; the rule is then
		// shown.
		return false;
	}
	
	/**
	 * @param ruleIndex index of the rule
	 * @return whether the rule is filtered by the rule selector's root filter
	 */
	public boolean ruleFilteredRoot(int ruleIndex) {
		if (ruleSelector.ruleFilteredRoot(ruleIndex))
			return true;
		return false;
	}

	/**
	 * Rebuilds the rule table
	 * 
	 * @param refill
	 */
	public void update(boolean refill) {

		ruleTablePanel.build();

	}

	/**
	 * @see spirit.shell.rule.RuleFilter#isVarFilterActive()
	 */
	public boolean isVarFilterActive() {

		return (ruleTablePanel.isVarFilterActive());
	}
	

	/**
	 * This methos is called by java to print this window directly
	 * @param g Graphics to be printet
	 * @param pageFormat Format of pint page 
	 * @param pageIndex Index of geniune page (only page 0 is printed) 
	 * @return PAGE_EXISTS for page 0, otherwise NO_SUCH_PAGE
	 * @throws PrinterException Printer error
	 */
	 public int print(Graphics g, PageFormat pageFormat, int pageIndex)
     throws PrinterException {
		 if (pageIndex == 0) {
			 // Shifts the drawing 100 units right and down before painting. Only page 0 exists.
			 g.translate(100,100);
			 paint(g);
			 return  PAGE_EXISTS;
		 } else {
			 return NO_SUCH_PAGE;
		 }
	 }
	 
	 
	 
	public RuleTablePanel getRuleTablePanel() {		
		return ruleTablePanel;
	}


	  public void varEdited(VarEditEvent e) {
	    boolean valueAdd = false;
	    switch (e.id) {
	    // Id 1 falls through to 2, and 2 falls through to the repaint. Ids 3, 5 and 6 only
	    // repaint.
	    case 1:
	      valueAdd = true;
	    case 2:
	      // rewrite every rule of every folder from its string representation
	      for(int j=0;j<ruleSelector.getRuleFolderTree().getRowCount();j++){
	        // Selecting a folder row refills the table with that folder's rules, so the inner loop
	        // visits each folder in turn.
	        ruleSelector.getRuleFolderTree().setSelectionRow(j);
	      
	      for (int i = 0; i < ruleTablePanel.getRuleTable().getRowCount(); i++) {
		        // Column 11 holds the rule text that is parsed again; the rule's PreProb is kept.
		        String str=(ruleTablePanel.getRuleTable().getRtm().getValueAt(i, 11)).toString();
                str=Rule.convertUnicodeString(str);
		        int n = ruleTablePanel.getRuleTable().getRtm().getRuleIndex(i);
		        PreProb preProb=skb.getRule(n).getPreProb();
		        try {
		          skb.replaceRule(n, preProb, str);
		        } catch (Exception en) {
		          // A rule that fails to parse is reported and the loop goes on.
		          md.displayError(en);
		        }
		      }
	      }
	      // Leaves the tree on its first row after the sweep.
	      ruleSelector.getRuleFolderTree().setSelectionRow(0);
        try {
          // Reset runs only after all rules are replaced.
          skb.reset();
        } catch (Exception en2) {
          md.displayError(en2);
        }
	    case 3:
	    case 5:
	    case 6:
	      repaint();
	      break;

	    default:
	      // nothing
	    }
	  }

}
