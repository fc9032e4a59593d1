/*
 * Shows the knowledge base's rules in a RuleTable inside a scrolling internal frame, with the
 * frame itself giving the table its settings: normal form is always off and both rule folder
 * queries return null. It writes its position and size as four key lines for the knowledge base
 * info block. Closing the frame unregisters the table.
 */
package spirit.shell.rule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.io.PrintWriter;

import javax.help.CSH;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import spirit.KBaseInfoBlock;
import spirit.RuleFolder;
import spirit.shell.MessageDisplay;
import spirit.shell.ShellKBase;

public class RuleTableWindow
    extends
      JInternalFrame
    implements
      NormalFormModeDefiner,
      KBaseInfoBlock,
      RuleFolderDefiner
{
  private static final long serialVersionUID = 1;

  private static final String xKey = "x";

  private static final String yKey = "y";

  private static final String wKey = "w";

  private static final String hKey = "h";

  private RuleSelector ruleSelector;

  private RuleTable ruleTable;

  private ShellKBase skb;

  /**
   * construct new RuleTableWindow
   * @param skb
   *          this is the knowledgebase
   * @param md
   *          displays messages
   * @param ruleFilter
   *          the filter deciding which rules are shown
   * @param title
   *          the window title
   */
  public RuleTableWindow( ShellKBase skb, MessageDisplay md,
      RuleFilter ruleFilter, String title )
  {
    // The frame is resizable and closable but can be neither maximized nor iconified.
    super( title, true, true, false, false );
    this.skb = skb;
    CSH.setHelpIDString( this, "windows.rule" );

    setBackground( Color.lightGray );
    // The window passes itself twice, so the table takes its normal-form mode and its rule folders
    // from this window's fixed answers.
    ruleTable = new RuleTable( skb, this, ruleFilter, md, this );
    // Fills the table at once; nothing else here triggers a first fill.
    ruleTable.refill();
    Container cont = getContentPane();
    cont.setLayout( new BorderLayout() );
    cont.add( "Center", new JScrollPane( ruleTable ) );
    addInternalFrameListener( new InternalFrameAdapter()
    {
      @Override
      public void internalFrameClosing( InternalFrameEvent e )
      {
        // Unregisters the table when the user closes the frame.
        RuleTableWindow.this.unregister();
      }
    } );
  }

  // //////////////// Implementation of interface KBaseInfo
  // //////////////////////////////
  @Override
  public void exportInfoBlock( PrintWriter pw )
  {
    // For bounds at (10, 20) with size 300 by 200, this writes "x = 10;", "y = 20;", "w = 300;"
    // and "h = 200;", each on its own line after eight spaces.
    Rectangle r = getBounds();
    pw.println( "        " + xKey +
                " = " + r.x + ";" );
    pw.println( "        " + yKey +
                " = " + r.y + ";" );
    pw.println( "        " + wKey +
                " = " + r.width + ";" );
    pw.println( "        " + hKey +
                " = " + r.height + ";" );
  }

  // //////////////// Implementation of RuleFolderDefiner //////////////////
  @Override
  public RuleFolder getSelectedRuleFolder()
  {
    return null;
  }

  @Override
  public RuleFolder getEvaluationRuleFolder()
  {
    return null;
  }

  // //////////////// Implementation of NormalFormModeDefiner
  // ///////////////////
  @Override
  public boolean isNormalForm()
  {
    // Fixed at false, so this table is never put into normal-form mode.
    return false;
  }

  public void unregister()
  {
    ruleTable.unregister();
  }
}
