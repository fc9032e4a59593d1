/*
 * Each test copies the garden.spirit example to a temp file, opens a SPIRITshell on it on the
 * Swing event thread, and disposes the frame afterwards. Tests click buttons found by tool tip or
 * text, edit the rule table and fill dialogs, then check the ShellKBase behind the frame. Work on
 * components runs inside invokeAndWait, so the test thread waits until the event thread has
 * finished it. Actions that open a modal dialog use invokeLater instead, and dialog() polls until
 * that dialog shows.
 */
package spirit.shell;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import spirit.Rule;
import spirit.shell.rule.RuleEditorWindow;
import spirit.shell.rule.RuleTable;
import spirit.shell.rule.RuleTablePanel;

/**
 * The rule window, iteration and options of the SPIRIT shell, driven through its frame on a copy
 * of the README example (needs a display, e.g. xvfb-run).
 */
public class RuleWindowTest
{
	private SPIRITshell shell;
	private File file;

	@BeforeClass
	public static void display()
	{
		// A failed assumption marks the tests as skipped, not failed, where no display exists.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
	}

	@Before
	public void open() throws Exception
	{
		// A temp copy keeps the save in optionSurvivesSaveAndReload away from the example file.
		file = File.createTempFile("garden", ".spirit");
		file.deleteOnExit();
		Files.copy(new File("examples/spirit/garden.spirit").toPath(), file.toPath(),
		StandardCopyOption.REPLACE_EXISTING);
		reopen();
	}

	private void reopen() throws Exception
	{
		// The frame is built on the event thread, and the call returns once it is visible.
		// Reopening the same file lets a test see what was saved.
		SwingUtilities.invokeAndWait(() -> {
			shell = new SPIRITshell(file.getPath(), null);
			shell.setVisible(true);
		});
	}

	@After
	public void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> shell.dispose());
	}

	/** The component whose text or tool tip is the given one. */
	private static <T extends JComponent> T find(Container c, Class<T> type, String text)
	{
		// The search is depth-first and returns the first component of the type whose tool tip
		// matches, or a button whose text matches. It returns null if nothing matches.
		for (Component comp : c.getComponents())
		{
			if (type.isInstance(comp) && (text.equals(((JComponent) comp).getToolTipText())
			|| comp instanceof AbstractButton && text.equals(((AbstractButton) comp).getText())))
				return type.cast(comp);
			if (comp instanceof Container)
			{
				T t = find((Container) comp, type, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	private RuleTablePanel panel()
	{
		return shell.getMainPanel().getRuleWindow().getRuleTablePanel();
	}

	private void click(String toolTip) throws Exception
	{
		// If no button matches, find returns null and doClick throws, which fails the test.
		SwingUtilities.invokeAndWait(() -> find(panel(), AbstractButton.class, toolTip).doClick());
	}

	/** The dialog that shows next. */
	private static JDialog dialog() throws Exception
	{
		// The loop checks up to 100 times at 100 ms intervals, so it gives up after about ten
		// seconds.
		for (int i = 0; i < 100; i++)
		{
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					return (JDialog) w;
			Thread.sleep(100);
		}
		fail("no dialog");
		// fail always throws, so this return only satisfies the compiler.
		return null;
	}

	@Test
	public void ruleAddedByTheEditorIsLearned() throws Exception
	{
		ShellKBase skb = shell.getskb();
		click("Rule Editor");
		// The string edit panel is looked up inside the rule panel after the editor button has
		// been clicked.
		RuleEditorWindow.StringEditPanel edit = editPanel(panel());
		SwingUtilities.invokeAndWait(() -> {
			edit.ruleEditField.setText("");
			// replaceSelection inserts at the caret, like typing, after the field has been
			// emptied.
			edit.ruleEditField.replaceSelection("Sprinkler");
		});
		click("conditional");
		SwingUtilities.invokeAndWait(() -> {
			edit.ruleEditField.replaceSelection("Rain");
			// 1.736966 bit = probability 0.3
			edit.infoEditField.setText("1.736966");
		});
		assertEquals("0.300000", edit.preProbEditField.getText());
		click("Add rule");
		// The garden file holds four rules, so the new one is at index 4.
		assertEquals(5, skb.getRuleCount());
		Rule rule = skb.getRule(4);
		assertEquals("Sprinkler|Rain", rule.toString());
		RuleTable table = panel().getRuleTable();
		assertEquals(5, table.getRowCount());
		// Model column 11 holds the rule text.
		assertEquals("Sprinkler|Rain", table.getRtm().getValueAt(4, 11));
		assertEquals(4, skb.getSelectedRuleIndex());
		SwingUtilities.invokeAndWait(() -> shell.getStartButton().doClick());
		// The loop waits up to about 30 seconds for the iteration to end and the start button to
		// be released.
		for (int i = 0; i < 300 && (skb.isIterating() || shell.getStartButton().isSelected()); i++)
			Thread.sleep(100);
		assertFalse(skb.isIterating());
		assertEquals(0.3, skb.ruleProb(rule), 1e-3);
		assertEquals(0.9, skb.ruleProb(skb.getRule(2)), 1e-3);
	}

	@Test
	public void stepLearnsTheSelectedRule() throws Exception
	{
		ShellKBase skb = shell.getskb();
		RuleTable table = panel().getRuleTable();
		// prescribed probability edited in the table, then one step on that rule
		SwingUtilities.invokeAndWait(() -> {
			table.setRowSelectionInterval(1, 1);
			// Model column 2 takes the prescribed probability as text.
			table.getModel().setValueAt("0.6", 1, 2);
		});
		SwingUtilities.invokeAndWait(() -> find(shell.getContentPane(), AbstractButton.class,
		"Step iteration").doClick());
		assertEquals(0.6, skb.ruleProb(skb.getRule(1)), 1e-9);
		// the next active rule is selected
		assertEquals(2, skb.getSelectedRuleIndex());
	}

	private static RuleEditorWindow.StringEditPanel editPanel(Container c)
	{
		for (Component comp : c.getComponents())
		{
			if (comp instanceof RuleEditorWindow.StringEditPanel)
				return (RuleEditorWindow.StringEditPanel) comp;
			if (comp instanceof Container && editPanel((Container) comp) != null)
				return editPanel((Container) comp);
		}
		return null;
	}

	@Test
	public void deletionIsUndone() throws Exception
	{
		ShellKBase skb = shell.getskb();
		RuleTable table = panel().getRuleTable();
		String[] before = new String[4];
		for (int i = 0; i < 4; i++)
			before[i] = skb.getRule(i).toString();
		// With rows 1 to 2 selected, the last row selected is the one the base reports.
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(1, 2));
		assertEquals(2, skb.getSelectedRuleIndex());
		click("Delete rule");
		assertEquals(2, skb.getRuleCount());
		assertEquals(2, table.getRowCount());
		// Removing rules 1 and 2 moves the old rule 3 to index 1.
		assertEquals(before[3], skb.getRule(1).toString());
		click("Undo last action");
		assertEquals(4, table.getRowCount());
		for (int i = 0; i < 4; i++)
		{
			assertEquals(before[i], skb.getRule(i).toString());
			assertEquals(i, skb.getRule(i).getIndex());
		}
		// the re-inserted rules are learned again
		assertEquals(2, skb.getRule(1).getActivity());
		assertNotNull(skb.getRule(2).getLEG());
	}

	@Test
	public void pasteStopsAtARuleThatNoLongerParses() throws Exception
	{
		ShellKBase skb = shell.getskb();
		RuleTable table = panel().getRuleTable();
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(2, 3));
		click("Copy rule");
		// the copied text Grass=wet|Rain names a value that is gone
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				// setValue throws a checked exception, which a Runnable cannot declare, so it is
				// wrapped. Renaming value 0 of variable 2 to moist makes the copied text
				// unparseable.
				skb.setValue(skb.getVar(2), 0, "moist");
			} catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		click("Paste rule");
		assertEquals(4, skb.getRuleCount());
		// After the failed paste, no rule was added and the paste button is disabled.
		assertFalse(find(panel(), AbstractButton.class, "Paste rule").isEnabled());
	}

	@Test
	public void allRulesCutArePastedBack() throws Exception
	{
		ShellKBase skb = shell.getskb();
		String[] before = new String[4];
		for (int i = 0; i < 4; i++)
			before[i] = skb.getRule(i).toString();
		// selected downwards: the last rule is the selected one, and no selection is left
		SwingUtilities.invokeAndWait(() -> panel().getRuleTable().setRowSelectionInterval(0, 3));
		click("Cut rule");
		assertEquals(0, skb.getRuleCount());
		click("Paste rule");
		for (int i = 0; i < 4; i++)
			assertEquals(before[i], skb.getRule(i).toString());
	}

	@Test
	public void optionSurvivesSaveAndReload() throws Exception
	{
		// The options dialog is modal and would block invokeAndWait, so the click is queued and
		// dialog() finds the window.
		SwingUtilities.invokeLater(() -> find(shell.getJMenuBar().getMenu(0).getPopupMenu(),
		AbstractButton.class, "Options...").doClick());
		JDialog options = dialog();
		SwingUtilities.invokeAndWait(() -> {
			field(options, "Threshold").setText("1.0E-5");
			field(options, "Digits shown").setText("4");
			find(options, JCheckBox.class, "Evaluate passive rules").setSelected(true);
			find(options, AbstractButton.class, "OK").doClick();
		});
		ShellKBase skb = shell.getskb();
		assertEquals(1e-5, skb.getThreshold(), 0);
		// Save asks before overwriting the file: answer Yes
		SwingUtilities.invokeLater(() -> find(shell.getContentPane(), AbstractButton.class, "Save").doClick());
		JDialog question = dialog();
		SwingUtilities.invokeAndWait(() -> find(question, AbstractButton.class, "Yes").doClick());
		// An empty invokeAndWait returns only after the events queued before it have run, so the
		// save is finished before the frame is closed.
		SwingUtilities.invokeAndWait(() -> { });
		close();
		reopen();
		skb = shell.getskb();
		assertEquals(1e-5, skb.getThreshold(), 0);
		assertEquals(4, skb.getNumberOfDigits());
		assertTrue(skb.getEvaluatePassiveRules());
	}

	/** The text field right of the label. */
	private static JTextField field(Container c, String label)
	{
		Component[] comps = c.getComponents();
		for (int i = 0; i < comps.length; i++)
		{
			if (comps[i] instanceof JLabel && label.equals(((JLabel) comps[i]).getText()))
				return (JTextField) comps[i + 1];
			if (comps[i] instanceof Container && field((Container) comps[i], label) != null)
				return field((Container) comps[i], label);
		}
		return null;
	}
}
