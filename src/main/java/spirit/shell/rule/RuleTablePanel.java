package spirit.shell.rule;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import spirit.KBE;
import spirit.PreProb;
import spirit.Rule;
import spirit.RuleFolder;
import spirit.SinglePreProb;
import spirit.event.VarEditEvent;
import spirit.event.VarEditListener;
import spirit.shell.MainPanel;
import spirit.shell.MessageDisplay;
import spirit.shell.SPIRITshell;
import spirit.shell.ShellKBase;
import spirit.shell.event.RuleSelectionListener;
import spirit.shell.tools.ToolBar;

/**
 * Toolbar, rule table and a hidden rule editor in one component. Selection events from the
 * knowledge base switch the rule-bound buttons on and off. A single-level undo record and a
 * clipboard live in the inner classes below.
 */
public class RuleTablePanel
    extends
      JComponent
    implements
      ActionListener,
      NormalFormModeDefiner,
      RuleSelectionListener
{
  private static final long serialVersionUID = 1;
  
  // save the preProbs and the rule_text here when a rule is deleted
  private RuleUnReDoScratchPad scratchPad;

  // ClipBoard for the rules copied with copyButton
  private RuleClipBoard clipBoard;

  // buttons for the ToolBar

  private JButton copyButton, cutButton, pasteButton, deleteButton, downButton,
      undoButton;

  public JButton addRuleButton, replaceRuleButton;

  private JButton clearButton, editAndButton, editEqualsButton, editOrButton,
      editImpliesButton, editOpenButton, editCloseButton, editNotButton,
      editSmallerButton, editGreaterButton, editAtButton, editForallButton;

  private JCheckBox filterButton;

  private MainPanel mainPanel;

  private MessageDisplay md;

  private JCheckBox nfButton, ruleEditorButton;

  private RuleFilter ruleFilter;

  private RuleFolderDefiner ruleFolderDefiner;

  private RuleTable ruleTable;

  private RuleEditorWindow ruleEditorWindow;

  private ShellKBase skb;

  private JButton upButton, infoButton;

  /**
   * Constructor of RuleTablePanel.
   * @param skb
   *          the knowledgebase.
   * @param md
   *          errormessages.
   * @param ruleFilter
   *          the filter deciding which rules are shown.
   * @param ruleFolderDefiner
   *          provides the selected rule folder.
   * @param mainPanel
   *          the panel laying behind the ruleeditor.
   * @param showPreProb
   *          passed on to the rule editor.
   */
  public RuleTablePanel( ShellKBase skb, MessageDisplay md,
      RuleFilter ruleFilter, RuleFolderDefiner ruleFolderDefiner,
      MainPanel mainPanel, boolean showPreProb )
  {
    this.mainPanel = mainPanel;
    this.md = md;
    this.ruleFilter = ruleFilter;
    this.ruleFolderDefiner = ruleFolderDefiner;
    this.skb = skb;
    // Registered before the buttons exist, so a selection event arriving during construction would
    // reach setButtonsEnabled with null buttons.
    skb.addRuleSelectionListener( this );
    // creating ScratchPad
    scratchPad = new RuleUnReDoScratchPad();
    // creating ClipBoard
    clipBoard = new RuleClipBoard();
    // creating the ruleEditorWindow
    ruleEditorWindow = new RuleEditorWindow( skb, showPreProb );
    // creating the actual table with rules and preProb-column
    ruleTable = new RuleTable( skb, this, ruleFilter, md, ruleFolderDefiner );
    // creating a scrollpane
    JScrollPane sp = new JScrollPane( ruleTable );
    // creating actual toolbar
    ToolBar toolBar = new ToolBar();
    // creating upper panel containing toolbar and ruleEditorWindow
    JPanel jp = new JPanel( new BorderLayout() );
    // adding toolbar to panel
    jp.add( "North", toolBar );
    // the ruleEditorWindow is hidden at the start
    ruleEditorWindow.setVisible( false );
    // adding ruleEditorWindow to jp in moment still not visible
    jp.add( "South", ruleEditorWindow );
    // button for viewing rules in normal form
    nfButton = toolBar.addCheckBox( "normalForm",
        "Show rules in normal form (L*)", this );
    // adding a separator to the toolBar
    toolBar.addSeparator();
    // creating the filter button to filter variables
    filterButton = toolBar.addCheckBox( "filter", "Filter", this );
    toolBar.addSeparator();
    // setting code for Cut control to toolbar
    cutButton = toolBar.addButton( "cut", "Cut rule", this );
    // setting code for Copy control to toolbar
    copyButton = toolBar.addButton( "copy", "Copy rule", this );
    // setting code for Paste control to toolbar
    pasteButton = toolBar.addButton( "paste", "Paste rule", this );
    // setting code for Delete control to toolbar
    deleteButton = toolBar.addButton( "deleteRule", "Delete rule", this );
    // disables the Cut, Copy, Paste and Delete controls
    cutButton.setEnabled( false );
    copyButton.setEnabled( false );
    // Paste is enabled only once copy or cut has put rules on the clipboard. The clipboard's clear
    // turns it off again.
    pasteButton.setEnabled( false );
    deleteButton.setEnabled( false );
    // adding a separator to the toolBar
    toolBar.addSeparator();
    // setting code for Up control to toolbar
    upButton = toolBar.addButton( "up", "Move rule up", this );
    // setting code for Down control to toolbar
    downButton = toolBar.addButton( "down", "Move rule down", this );
    // /disabling the Up button control, whilst the startup (don't try to move
    // rules without choosing them)
    upButton.setEnabled( false );
    downButton.setEnabled( false );
    // adding a separator to the toolBar
    toolBar.addSeparator();
    // setting code for UnReDo control to toolbar
    undoButton = toolBar.addButton( "undo", "Undo last action", this );
    // disabling the unredo button control
    undoButton.setEnabled( false );
    // adding a separator to the toolBar
    toolBar.addSeparator();

    // information button
    infoButton = toolBar.addButton( "im", "Show information (Bit)",
        new ActionListener()
        {
          // Null on the first click, so the first click behaves like the "im" state and switches
          // to information mode.
          String infoString;

          @Override
          public void actionPerformed( ActionEvent e )
          {
            if ( infoString == null || infoString.equals( "im" ) )
            {
              // Mode 1 makes add and replace read the information field in bits. Mode 0 makes them
              // read the probability field.
              setruleInfo( 1 );
              infoButton.setIcon( SPIRITshell.getIcon( "pm" ) );
              infoButton.setToolTipText( "Show probability" );
              infoString = "pm";
            }
            else
            {
              setruleInfo( 0 );
              infoButton.setIcon( SPIRITshell.getIcon( "im" ) );
              infoButton.setToolTipText( "Show information (Bit)" );
              infoString = "im";
            }
            // The table is re-edited and repainted so the column shows values in the newly chosen
            // unit.
            ruleTable.tableEdit();
            ruleTable.repaint();
          }
        } );

    // adding a separator to the toolBar
    toolBar.addSeparator( new Dimension( 40, 20 ) );
    // setting code for ruleEdit control to toolbar
    ruleEditorButton = toolBar.addCheckBox( "ruleEditor", "Rule Editor", this );
    // adding a separator to the toolBar
    toolBar.addSeparator();
    // setting code for addRule control to toolbar
    addRuleButton = toolBar.addButton( "addRule", "Add rule", this );
    // setting code for replaceRule control to toolbar
    replaceRuleButton = toolBar.addButton( "replaceRule", "Replace rule", this );
    // adding a separator to the toolBar
    toolBar.addSeparator();

    clearButton = toolBar.addButton( "clear", "Clear", this );
    // adding a separator to the toolBar
    toolBar.addSeparator();
    // setting the mathematical buttons
    // MAnd
    editAndButton = toolBar.addButton( "editAnd", "and (*)", this );
    // MOr
    editOrButton = toolBar.addButton( "editOr", "or (+)", this );
    // adding a separator to the toolBar
    toolBar.addSeparator();
    // MImplies
    editImpliesButton = toolBar.addButton( "editImplies", "conditional", this );
    // MNot
    editNotButton = toolBar.addButton( "editNot", "not", this );
    // adding a separator to the toolBar
    toolBar.addSeparator();
    // MOpen
    editOpenButton = toolBar.addButton( "editOpen", null, this );
    // MClose
    editCloseButton = toolBar.addButton( "editClose", null, this );
    // adding a separator to the toolBar
    toolBar.addSeparator();
    // MEquals
    editEqualsButton = toolBar.addButton( "editEquals", null, this);
    // MSmaller
    editSmallerButton = toolBar.addButton( "editSmaller", "smaller than", this );
    // MGreater
    editGreaterButton = toolBar.addButton( "editGreater", "greater than", this );
    // adding a separator to the toolBar
    toolBar.addSeparator();
    // MAt
    editAtButton = toolBar.addButton( "editElement", null, this );
    // adding a separator to the toolBar
    toolBar.addSeparator();
    // MForAll
    editForallButton = toolBar.addButton( "editForAll", "for all values", this );
    // The editor window starts hidden, so its buttons start disabled. The rule editor checkbox
    // toggles both together.
    setEditorButtonsEnabled( false );

    // constructing the RuleTablePanel
    // constructing the layout of the RuleTablePanel itself
    setLayout( new BorderLayout() );

    // adding the upper panel and the scrollpane
    add( "North", jp );
    add( "Center", sp );
  }

  /**
   * Stored in the knowledge base, where add and replace read it back through getruleInfo.
   */
  public void setruleInfo( int i )
  {
    skb.setruleInfo( i );
  }

  @Override
  public void actionPerformed( ActionEvent e )
  {
    // the StringEditPanel of the rule editor
    RuleEditorWindow.StringEditPanel stringPanel;
    // assign to stringPanel the real current StringEditPanel
    stringPanel = ruleEditorWindow.getStringPanel();

    if ( e.getSource() == addRuleButton || e.getSource() == replaceRuleButton )
    {
      try
      {

        String str = stringPanel.ruleEditField.getText();
        // The rule text is converted before parsing, so the symbols inserted by the operator
        // buttons reach addRule in converted form.
        str = Rule.convertUnicodeString( str );
        double pp = 0.0;
        try
        {
          if ( skb.getruleInfo() == 0 )
          {
            String pps = stringPanel.preProbEditField.getText();
            pp = (new Double( pps )).doubleValue();
          }
          else
          {
            String ppsInfoString = stringPanel.infoEditField.getText();
            double ppsInfo = (new Double( ppsInfoString )).doubleValue();
            // Information in bits becomes a probability as 2^(-bits). For example, 1 bit gives
            // 0.5, 3 bits give 0.125, and 0 bits give 1.0.
            pp = Math.pow( 2.0, ppsInfo * -1 );
          }
        }
        catch ( Exception e1 )
        {
          // invalid input adds nothing
          md.displayError( "Not a number" );
          return;
        }
        PreProb preProb = new SinglePreProb( pp );
        int selIndex = skb.getSelectedRuleIndex();
        // The new rule goes directly after the selected one, e.g. selection 4 inserts at 5. The
        // value -1 means no selection.
        int ruleIndex = selIndex >= 0 ? selIndex + 1 : -1;
        RuleFolder folder = ruleFolderDefiner.getSelectedRuleFolder();
        // Replace with nothing selected falls back to adding.
        if ( e.getSource() == addRuleButton || selIndex < 0 )
        {
          skb.addRule( str, preProb, ruleIndex, folder );
          if ( ruleIndex < 0 )
          {
            // With no selection the rule is taken to be appended, so the last index is selected.
            // For example, 7 rules select index 6.
            ruleIndex = skb.getRuleCount() - 1;
          }
          skb.requestRuleSelection( ruleIndex );
        }
        else
        {
          // The replacement is added behind the original before the original is deleted. If
          // addRule throws, the old rule stays. After the deletion the new rule moves up to
          // selIndex.
          skb.addRule( str, preProb, selIndex + 1, folder );
          skb.deleteRule( new Rule[]
          {
            skb.getRule( selIndex )
          } );
          md.displayMessage( "Rule " + selIndex + " replaced.", null );
          skb.requestRuleSelection( selIndex );
        }
      }
      catch ( KBE kbe )
      {
        md.displayError( kbe );
        // On a parse or knowledge-base error the text stays in the field and gets focus back, so
        // it can be corrected.
        stringPanel.ruleEditField.requestFocus();
      }
    }
    else if ( e.getSource() == clearButton )
    {
      stringPanel.ruleEditField.setText( "" );
      stringPanel.ruleEditField.requestFocus();
    }
    else
    {
      String str = null;
      if ( e.getSource() == editAndButton )
      {
        str = " \u2227 ";
      }
      else if ( e.getSource() == editOrButton )
      {
        str = " \u2228 ";
      }
      else if ( e.getSource() == editNotButton )
      {
        str = " \u00ac";
      }
      else if ( e.getSource() == editImpliesButton )
      {
        str = " | ";
      }
      else if ( e.getSource() == editOpenButton )
      {
        str = " (";
      }
      else if ( e.getSource() == editCloseButton )
      {
        str = ") ";
      }
      else if ( e.getSource() == editEqualsButton )
      {
        str = "=";
      }
      else if ( e.getSource() == editSmallerButton )
      {
        str = "<";
      }
      else if ( e.getSource() == editGreaterButton )
      {
        str = ">";
      }
      else if ( e.getSource() == editAtButton )
      {
        str = "@[]";
      }
      else if ( e.getSource() == editForallButton )
      {
        str = "%";
      }
      // str stays null when the source is none of the operator buttons, for example the toolbar
      // checkboxes. The edit field is then left untouched.
      if ( str != null )
      {
        // Replaces the selected text, or inserts at the caret when nothing is selected.
        stringPanel.ruleEditField.replaceSelection( str );
        stringPanel.ruleEditField.requestFocus();
      }
    }
    // This chain runs independently of the one above. Sources handled there match none of these
    // branches.
    if ( e.getSource() == undoButton )
    {
      scratchPad.undo();
      // Only one action can be undone, so the button goes off after use.
      undoButton.setEnabled( false );
    }
    else if ( e.getSource() == ruleEditorButton )
    {
      boolean visible = ruleEditorWindow.isVisible();
      ruleEditorWindow.setVisible( !visible );
      setEditorButtonsEnabled( !visible );
      repaint();
    }
    else if ( e.getSource() == filterButton )
    {
      build();
    }
    else if ( e.getSource() == nfButton )
    {
      // Only a repaint, because the set of rules does not change.
      ruleTable.repaint();
    }
    // copy Button
    else if ( e.getSource() == copyButton )
    {
      // These are view rows. getRtm().getRuleIndex maps each to its knowledge-base index, since
      // the filter can hide rules.
      int[] ruleIndex = ruleTable.getSelectedRows();
      PreProb[] preProb = new PreProb[ruleIndex.length];
      String[] ruleText = new String[ruleIndex.length];
      for ( int i = 0; i < ruleIndex.length; i++ )
      {
        // Rows below zero are skipped and leave a null slot in both arrays.
        if ( ruleIndex[i] >= 0 )
        {
          Rule tempRule = skb.getRule( ruleTable.getRtm().getRuleIndex(
              ruleIndex[i] ) );
          preProb[i] = tempRule.getPreProb();
          ruleText[i] = tempRule.toString();
          // The clipboard keeps these array objects themselves. Entries filled in later iterations
          // still show up in it.
          clipBoard.fill( preProb, ruleText );
          md.displayMessage( clipBoard.getLength() + " rules copied.", null );
          // something was copied, so pasting is possible now
          pasteButton.setEnabled( true );
        }
      }
    }

    // cut Button
    else if ( e.getSource() == cutButton )
    {
      int[] ruleIndex = ruleTable.getSelectedRows();
      Rule[] tempRules = new Rule[ruleIndex.length];
      PreProb[] preProb = new PreProb[ruleIndex.length];
      String[] ruleText = new String[ruleIndex.length];
      for ( int i = 0; i < ruleIndex.length; i++ )
      {
        if ( ruleIndex[i] >= 0 )
        {
          try
          {
            tempRules[i] = skb.getRule( ruleTable.getRtm().getRuleIndex(
                ruleIndex[i] ) );
            preProb[i] = tempRules[i].getPreProb();
            ruleText[i] = tempRules[i].toString();
            pasteButton.setEnabled( true );
            // all selected rules collected: fill the clipboard and delete them
            if ( i == tempRules.length - 1 )
            {
              clipBoard.fill( preProb, ruleText );
              skb.deleteRule( tempRules );
              md.displayMessage( tempRules.length + "rules cut.", null );
            }
            
          }
          catch ( KBE kbe )
          {
            md.displayError( kbe );
          }
        }
      }
      // Recorded as "delete", so undo reinserts the cut rules.
      scratchPad.fillRules( tempRules, "delete" );
    }
    // Delete Button
    else if ( e.getSource() == deleteButton )
    {
      int[] rules = ruleTable.getSelectedRows();
      Rule[] tempRules = new Rule[rules.length];
      for ( int i = 0; i < rules.length; i++ )
      {
        if ( rules[i] >= 0 )
        {
          tempRules[i] = skb.getRule( ruleTable.getRtm().getRuleIndex(
              rules[i] ) );
          scratchPad.fill( tempRules[i] );
        }
      }
      try
      {
        // The undo record is set before deleting, while the Rule objects still carry their
        // indices.
        scratchPad.fillRules( tempRules, "delete" );
        skb.deleteRule( tempRules );
        md
            .displayMessage( rules.length + " rules deleted.",
                null );
        repaint();
      }
      catch ( KBE kbe )
      {
        md.displayError( kbe );
      }
    }
    else if ( e.getSource() == pasteButton )
    {
      // we need a temporary Rule object to save rules to undo them than
      // possibly
      Rule[] tempRules = new Rule[clipBoard.getLength()];
      // saving the in fact selected rule for adressing these rule
      int ruleIndex = skb.getSelectedRuleIndex();
      for ( int i = 0; i < clipBoard.getLength(); i++ )
      {
        try
        {
          PreProb preProb = clipBoard.getPreProb( i );
          String ruleText = clipBoard.getRuleText( i );
          RuleFolder folder = ruleFolderDefiner.getSelectedRuleFolder();
          // Without a selection the rules are appended; in a knowledge base without rules the
          // index stays -1, so it is taken at the first rule only.
          if ( ruleIndex < 0 && i == 0 )
          {
            ruleIndex = skb.getRuleCount() - 1;
          }
          // Rule i lands at ruleIndex + i + 1, which keeps clipboard order. For example, selection
          // 2 with three rules fills 3, 4 and 5.
          skb.addRule( ruleText, preProb, ruleIndex + i + 1, folder );
          // save actual rule to tempRule
          tempRules[i] = skb.getRule( ruleIndex + i + 1 );
          // save tempRule to scratchPad for unRedo
          scratchPad.fill( tempRules[i] );
        }
        catch ( KBE kbe )
        {
          // the rules before it stay pasted; the rest of the clipboard is dropped
          pasteButton.setEnabled( false );
          clipBoard.clear();
          md.displayError( kbe );
          return;
        }
      }
      // clear disables undo and fillRules re-enables it. Only this paste remains undoable.
      scratchPad.clear();
      scratchPad.fillRules( tempRules, "paste" );
      md.displayMessage( clipBoard.getLength() + " rules pasted.", null );
      // Selects the last pasted rule. For example, 2 + 3 = 5.
      skb.requestRuleSelection( ruleIndex + clipBoard.getLength() );
    }
    // up Button
    else if ( e.getSource() == upButton )
    {
      // -1 moves the selected rule up, 1 moves it down.
      ruleTable.swapRule( -1 );
    }
    // down Button
    else if ( e.getSource() == downButton )
    {
      ruleTable.swapRule( 1 );
    }
  }

  /**
   * rebuilds everything in the RuleTable
   */
  public void build()
  {
    ruleTable.refill();
    repaint();
  }

  // ////////////////////////////////////////////////////////////////////////////
  

    @Override
    public boolean isNormalForm()
    {
      return nfButton.isSelected();
    }

    // ////////////////////////////////////////////////////////////////////////////
    /**
     * @return returns whether a variable / value filter is active
     */
    boolean isVarFilterActive()
    {
      return filterButton.isSelected();
    }

    // ////////////////////////////////////////////////////////////////////////////
    // the following methods are required to enable / disable the buttons
    // depending on the selection mode
    @Override
    public void ruleSelected( Rule rule )
    {
      // Rule-bound buttons are enabled only when the selected rule is not hidden by the filter.
      setButtonsEnabled( !ruleFilter.ruleFiltered( rule.getIndex() ) );
    }

    // ////////////////////////////////////////////////////////////////////////////
    @Override
    public void ruleUnselected( Rule rule )
    {
      setButtonsEnabled( false );
    }

    // ////////////////////////////////////////////////////////////////////////////
    private void setButtonsEnabled( boolean value )
    {
      // Paste and undo are left out, because they follow the clipboard and undo state, not the
      // selection.
      Component[] buttons =
      {
          copyButton, cutButton, deleteButton, upButton, downButton
      };
      for ( int i = 0; i < buttons.length; i++ )
      {
        buttons[i].setEnabled( value );
      }
    }

    // ////////////////////////////////////////////////////////////////////////////
    private void setEditorButtonsEnabled( boolean value )
    {
      Component[] buttons =
      {
          addRuleButton, replaceRuleButton, clearButton, editAndButton,
          editEqualsButton, editOrButton, editImpliesButton, editOpenButton,
          editCloseButton, editNotButton, editSmallerButton, editGreaterButton,
          editAtButton, editForallButton
      };
      for ( int i = 0; i < buttons.length; i++ )
      {
        buttons[i].setEnabled( value );
      }
    }

    /**
     * Does nothing.
     * @param refill
     *          ignored
     */
    public void update(boolean refill) {
    }

    // ///////////////////////////////////////////////////////////////////////////
    /**
     * store the rules we delete with deleteButton
     */
    class RuleUnReDoScratchPad implements VarEditListener
    {
      /**
       * these are the rules we will undo
       */
      private Rule[] rules;

      /**
       * vector to save the temp rules
       */
      private Vector<Rule> ruleVector = new Vector<>();

      /**
       * delePaste is compared with == against these constants. Callers must pass these or the
       * literals "delete" and "paste", which are the same interned objects. A built string would
       * match neither.
       */
      private static final String delete = "delete";

      private static final String paste = "paste";

      /**
       * whether the stored rules were deleted or pasted
       */
      private String delePaste;

      RuleUnReDoScratchPad()
      {
        skb.addVarEditListener( this );
      }

      public Rule[] getRules()
      {
        return rules;
      }

      /**
       * delete the vector having the Rules in it
       */
      private void clearRuleVector()
      {
        ruleVector = new Vector<>();
      }

      /**
       * fills the rules in the scratchPad
       * @param rules
       *          the rules and
       * @param delePaste
       *          if they were deleted or pasted (important for undo)
       */
      void fillRules( Rule[] rules, String delePaste )
      {
        // Keeps the caller's array reference, not a copy.
        this.rules = rules;
        this.delePaste = delePaste;
        // enable the undo button
        undoButton.setEnabled( true );
      }

      void fill( Rule rule )
      {
        ruleVector.add( rule );
      }

      void undo()
      {
        // Reached from the undo button. Only fillRules enables that button, and clear disables it
        // again when it nulls rules.
        if (rules.length != 0 )
        {
          if ( delePaste == delete )
          {
            for ( int i = 0; i < rules.length; i++ )
            {
              try
              {
                // here we need to reinsert the rules on their original
                // location
                skb.addRule( rules[i], rules[i].getIndex() + i );
              }
              catch ( KBE kbe )
              {
                undoButton.setEnabled( false );
                md.displayError( kbe );
                return;
              }
            }
            md.displayMessage( "Delete rules undone.", null );
          }
          else if ( delePaste == paste )
          {
            skb.requestRuleSelection( -1 );
            try
            {
              skb.deleteRule( rules );
            }
            catch ( KBE kbe )
            {
              // the record stays, so undo can be tried again
              md.displayError( kbe );
              return;
            }
            md.displayMessage( "Paste rules undone.", null );
          }
          // After an undo the record, the clipboard and the vector are all emptied. Clearing the
          // clipboard also disables paste.
          clear();
          clipBoard.clear();
          clearRuleVector();
        }
      }

      /**
       * deletes the ScratchPad
       */
      void clear()
      {
        undoButton.setEnabled( false );
        rules = null;
        delePaste = null;
      }

      public Vector<Rule> getRuleVector()
      {
        return ruleVector;
      }

      @Override
      public void varEdited( VarEditEvent e )
      {
        undoButton.setEnabled( false );
        // clear() also disables undo, so the stored rules cannot be reinserted after a variable
        // edit.
        scratchPad.clear();
      }
    }

    // ///////////////////////////////////////////////////////////////////////////
    /**
     * class temporarily stores the copied rules
     */
    class RuleClipBoard
    {
      /**
       * the copied ruleTexts
       */
      private String[] ruleText;

      /**
       * the copied preProbs
       */
      private PreProb[] preProb;

      void clear()
      {
        // Only preProb is dropped, so isFull reports false afterwards while getLength still reads
        // ruleText.
        preProb = null;
        pasteButton.setEnabled( false );
      }

      void fill( PreProb[] preProb, String[] ruleText )
      {
        this.preProb = preProb;
        this.ruleText = ruleText;
      }

      String getRuleText( int n )
      {
        return ruleText[n];
      }

      PreProb getPreProb( int n )
      {
        return preProb[n];
      }

      boolean isFull()
      {
        if ( preProb != null )
        {
          return true;
        }
        else
        {
          return false;
        }
      }

      int getLength()
      {
        // Requires an earlier fill, because ruleText is null until then.
        return ruleText.length;
      }
    }

    public RuleTable getRuleTable()
    {
      return ruleTable;
    }

  }
