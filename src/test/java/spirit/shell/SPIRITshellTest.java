/*
 * Drives the SPIRIT shell's Swing window from the test thread. Each test builds and shows a shell
 * through open, and close disposes it after every test. The find helpers walk the component tree
 * for a button by its text or a component by its class. A click that brings up a modal dialog is
 * queued with invokeLater so the test thread stays free, and answer and choose then poll the open
 * windows for that dialog or file chooser. An empty invokeAndWait lets the queued events run
 * before the test asserts.
 */
package spirit.shell;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import fenratec.graph.Graph;
import fenratec.graph.GraphNode;
import spirit.LEG;
import spirit.Variable;
import spirit.shell.rule.RuleTable;
import spirit.shell.rule.RuleTableWindow;
import spirit.shell.structure.LEGTreeNode;
import spirit.shell.structure.StructureWindow;
import spirit.shell.tools.NumDisplay;
import spirit.shell.tree.ValueTreeNode;
import spirit.shell.tree.VarTree;
import spirit.shell.tree.VarTreeNode;

/**
 * The SPIRIT shell's window, run as from the README on its example knowledge base (needs a
 * display, e.g. xvfb-run).
 */
public class SPIRITshellTest
{
	/**
	 * The path is relative to the working directory. The tests expect this file to hold Rain,
	 * Sprinkler and Grass with 2, 2 and 3 values.
	 */
	private static final String EXAMPLE = "examples/spirit/garden.spirit";
	/** Six variables in three LEG trees; Wind has no dependency. */
	private static final String LAWN = "examples/spirit/lawn.spirit";
	/**
	 * Set by open on the event thread and null in any test that never calls open, since JUnit
	 * makes a fresh instance for each test.
	 */
	private SPIRITshell shell;

	@BeforeClass
	public static void display()
	{
		// Assume skips every test, rather than failing it, when there is no screen to show windows
		// on.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
	}

	@After
	public void close() throws Exception
	{
		// The null check covers tests that never open a shell, such as the one that builds its own
		// frame by reflection.
		SwingUtilities.invokeAndWait(() -> {
			if (shell != null)
				shell.dispose();
		});
	}

	private void open(String file) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			// A file name with a null URL opens that file. The bank-clerk tests pass a URL and no
			// file instead.
			shell = new SPIRITshell(file, null);
			shell.setVisible(true);
		});
	}

	private VarTree tree()
	{
		return shell.getMainPanel().getKnowWindow().getTree();
	}

	/** The names shown below the knowledge base's root, with the number of values of each. */
	private String shown()
	{
		TreeNode root = tree().getCurrentVarTreeRootNode();
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < root.getChildCount(); i++)
		{
			TreeNode var = root.getChildAt(i);
			// Each variable's child count is its number of values, which gives, for example,
			// "Rain:2 Sprinkler:2 Grass:3" once trim drops the last space.
			s.append(var).append(':').append(var.getChildCount()).append(' ');
		}
		return s.toString().trim();
	}

	private static AbstractButton find(Container c, String text)
	{
		for (Component comp : c.getComponents())
		{
			if (comp instanceof AbstractButton && text.equals(((AbstractButton) comp).getText()))
				return (AbstractButton) comp;
			// A menu's items are not in the component tree, so the search goes through the menu's
			// popup (its first sub-element), one level deep only.
			if (comp instanceof JMenuItem && ((JMenuItem) comp).getSubElements().length > 0)
				for (Object o : ((JMenuItem) comp).getSubElements()[0].getSubElements())
					if (text.equals(((JMenuItem) o).getText()))
						return (JMenuItem) o;
			if (comp instanceof Container)
			{
				AbstractButton b = find((Container) comp, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/**
	 * Returns the first match in depth-first, pre-order search; c itself is never tested.
	 */
	private static <T> T find(Container c, Class<T> type)
	{
		for (Component comp : c.getComponents())
		{
			if (type.isInstance(comp))
				return type.cast(comp);
			T t = comp instanceof Container ? find((Container) comp, type) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	/** Clicks the button of the question dialog once it shows. */
	private static void answer(String button) throws Exception
	{
		// Polls up to 100 times, 100 ms apart, so it waits about ten seconds before failing.
		for (int i = 0; i < 100; i++)
		{
			for (Window w : Window.getWindows())
			{
				// The first showing JDialog is taken as the question.
				if (w instanceof JDialog && w.isShowing())
				{
					AbstractButton b = find(w, button);
					// The click is queued rather than awaited, so the test thread is not held up
					// by whatever the answer opens next.
					SwingUtilities.invokeLater(() -> b.doClick());
					return;
				}
			}
			Thread.sleep(100);
		}
		fail("no question");
	}

	/** Picks the file in the file chooser once it shows, or cancels it for null. */
	private static void choose(File file) throws Exception
	{
		for (int i = 0; i < 100; i++)
		{
			for (Window w : Window.getWindows())
			{
				// Only showing dialogs are searched, so a chooser that is already closed is not
				// picked again.
				JFileChooser fc = w instanceof JDialog && w.isShowing() ? find(w, JFileChooser.class)
				: null;
				if (fc != null)
				{
					// Runs on the event thread and waits, so the selection is made before choose
					// returns.
					SwingUtilities.invokeAndWait(() -> {
						if (file == null)
							fc.cancelSelection();
						else
						{
							fc.setSelectedFile(file);
							fc.approveSelection();
						}
					});
					return;
				}
			}
			Thread.sleep(100);
		}
		fail("no file chooser");
	}

	@Test
	public void windowOpensWithoutTheHelpSet() throws Exception
	{
		// Builds URLs from the test class path so that a second loader can load the shell's
		// classes afresh.
		String[] path = System.getProperty("java.class.path").split(File.pathSeparator);
		URL[] urls = new URL[path.length];
		for (int i = 0; i < path.length; i++)
			urls[i] = new File(path[i]).toURI().toURL();
		// the shell's classes once more, from a loader that lacks the help set
		ClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader())
		{
			public URL findResource(String name)
			{
				// Any resource ending in .hs is hidden, so the shell finds no help set.
				return name.endsWith(".hs") ? null : super.findResource(name);
			}
		};
		// This Class differs from SPIRITshell.class, so the shell is built by reflection and used
		// only as a JFrame.
		Class<?> type = loader.loadClass(SPIRITshell.class.getName());
		// A one-element array lets the lambda hand the frame back.
		JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				frame[0] = (JFrame) type.getConstructor(String.class, URL.class).newInstance(
				EXAMPLE, null);
			} catch (Exception e)
			{
				// Runnable cannot throw checked exceptions, so a failure is wrapped, and
				// invokeAndWait passes it on to the test.
				throw new RuntimeException(e);
			}
			frame[0].setVisible(true);
		});
		assertTrue(frame[0].isShowing());
		// Disposed here because close only handles the shell field.
		SwingUtilities.invokeAndWait(() -> frame[0].dispose());
	}

	@Test
	public void nameWithoutEndingAsksBeforeOverwritingTheFileWithIt() throws Exception
	{
		File dir = Files.createTempDirectory("kb").toFile();
		File kb = new File(dir, "kept.spirit"), db = new File(dir, "kept.spirit-db");
		// Both files hold "keep", so any overwrite shows up in the last two asserts.
		Files.writeString(kb.toPath(), "keep");
		Files.writeString(db.toPath(), "keep");
		open(EXAMPLE);
		// Save as "kept": No keeps kept.spirit, and the chooser shows again
		SwingUtilities.invokeLater(() -> find(shell.getJMenuBar(), "Save as...").doClick());
		// The name is given without an ending; the No answer below must keep kept.spirit.
		choose(new File(dir, "kept"));
		answer("No");
		// The chooser shows again after No, and null cancels it.
		choose(null);
		SwingUtilities.invokeLater(
		() -> find(shell.getJMenuBar(), "Generate database...").doClick());
		choose(new File(dir, "kept"));
		answer("No");
		// Lets the events queued so far run, so the files are read only after the No has been
		// handled.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("keep", Files.readString(kb.toPath()));
		assertEquals("keep", Files.readString(db.toPath()));
	}

	@Test
	public void evidenceBaseWithoutTheEndingIsEvaluated() throws Exception
	{
		File dir = Files.createTempDirectory("db").toFile();
		// The name lacks the .spirit-db ending on purpose.
		File db = new File(dir, "evidence.txt");
		Files.copy(new File("examples/spirit/garden-evidence.spirit-db").toPath(), db.toPath());
		open("examples/spirit/garden-evaluate.spirit");
		SwingUtilities.invokeLater(
		() -> find(shell.getJMenuBar(), "Evaluate evidencebase...").doClick());
		choose(db);
		SwingUtilities.invokeAndWait(() -> { });
		// Exactly one log named after evidence.txt shows the base was evaluated under the name as
		// chosen.
		String[] log = dir.list((d, name) -> name.startsWith("evidence.txt_")
		&& name.endsWith(".log"));
		assertEquals(1, log.length);
	}

	/** The pixels of a display with a dot showing the value. */
	private static int[] shown(double value)
	{
		NumDisplay display = new NumDisplay(5, null, true);
		// The display is never laid out, so its size is set by hand; a zero size would make the
		// BufferedImage constructor throw.
		display.setSize(display.getPreferredSize());
		display.setValue(value);
		BufferedImage image = new BufferedImage(display.getWidth(), display.getHeight(),
		BufferedImage.TYPE_INT_RGB);
		display.paint(image.getGraphics());
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	@Test
	public void displayShowsAPowerOfTen()
	{
		// The two images must differ, so 1000 is not drawn the same as 900.
		assertFalse(Arrays.equals(shown(900), shown(1000)));
	}

	@Test
	public void openedFileShowsItsVariablesAndValues() throws Exception
	{
		open(EXAMPLE);
		assertEquals("Rain:2 Sprinkler:2 Grass:3", shown());
		assertEquals("garden.spirit", tree().getCurrentVarTreeRootNode().getFile().getName());
		// all values are visible
		assertEquals(1 + 3 + 7, tree().getRowCount());
	}

	@Test
	public void clickOnValueSetsAndRetractsEvidence() throws Exception
	{
		open(EXAMPLE);
		ShellKBase skb = shell.getskb();
		// Grass's probability for its first value, kept to check that retracting evidence restores
		// it.
		double before = skb.getVar(2).valueProb(0);
		VarTreeNode rain = (VarTreeNode) tree().getCurrentVarTreeRootNode().getChildAt(0);
		ValueTreeNode rainTrue = (ValueTreeNode) rain.getChildAt(1);
		TreePath path = new TreePath(rainTrue.getPath());
		SwingUtilities.invokeAndWait(() -> {
			// The row's bounds are taken on the event thread at click time; the press lands 3
			// pixels inside the row with a click count of 1.
			Rectangle r = tree().getPathBounds(path);
			tree().dispatchEvent(new MouseEvent(tree(), MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 3,
			r.y + 3, 1, false));
		});
		// P(Grass=wet | Rain) = 0.9
		assertEquals(0.9, skb.getVar(2).valueProb(0), 1e-3);
		assertTrue(skb.isEvidence());
		SwingUtilities.invokeAndWait(() -> {
			Rectangle r = tree().getPathBounds(path);
			tree().dispatchEvent(new MouseEvent(tree(), MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 3,
			r.y + 3, 1, false));
		});
		// A second press on the same value retracts the evidence, so the probability returns to
		// its first value.
		assertEquals(before, skb.getVar(2).valueProb(0), 1e-9);
		assertFalse(skb.isEvidence());
	}

	@Test
	public void newVariableIsSavedAndReloaded() throws Exception
	{
		// A temporary copy, so saving never touches the example file.
		File file = File.createTempFile("garden", ".spirit");
		file.deleteOnExit();
		Files.copy(new File(EXAMPLE).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		open(file.getPath());
		SwingUtilities.invokeAndWait(
		() -> find(shell.getMainPanel().getKnowWindow(), "Nominal").doClick());
		// Save asks before overwriting the file: answer Yes
		SwingUtilities.invokeLater(() -> find(shell.getJMenuBar(), "Save").doClick());
		answer("Yes");
		SwingUtilities.invokeAndWait(() -> { });
		// The new variable gets the name N1 with two values.
		assertEquals("Rain:2 Sprinkler:2 Grass:3 N1:2", shown());
		// Closing and opening again reads the saved file back from disk.
		close();
		open(file.getPath());
		assertEquals("Rain:2 Sprinkler:2 Grass:3 N1:2", shown());
	}

	@Test
	public void renamedVariableIsDeletedFromTheGraph() throws Exception
	{
		open(EXAMPLE);
		SwingUtilities.invokeAndWait(() -> {
			find(shell.getMainPanel().getKnowWindow(), "Nominal").doClick();
			// Clicking Nominal leaves a text field for editing in the tree; stopEditing commits
			// "Wind" as the name.
			find(tree(), JTextField.class).setText("Wind");
			tree().stopEditing();
		});
		// Kept so the graph can be checked for this very object after deletion.
		Variable wind = shell.getskb().getVar(3);
		assertEquals("Rain:2 Sprinkler:2 Grass:3 Wind:2", shown());
		SwingUtilities.invokeAndWait(
		() -> find(shell.getMainPanel().getKnowWindow(), "Delete").doClick());
		assertEquals("Rain:2 Sprinkler:2 Grass:3", shown());
		Graph graph = shell.getMainPanel().getDependenciesWindow().getGraph();
		// Three graph nodes remain, one for each variable left.
		assertEquals(3, graph.getComponentCount());
		for (Component node : graph.getComponents())
			assertNotSame(wind, ((GraphNode) node).getNodeInfo());
	}

	@Test
	public void legRuleTableListsExactlyTheLEGsRules() throws Exception
	{
		open(LAWN);
		StructureWindow window = find(shell.getMainPanel(), StructureWindow.class);
		JTree legs = find(window, JTree.class);
		// The tree of LEGs shows four rows for this file.
		assertEquals(4, legs.getRowCount());
		TreeSet<Integer> all = new TreeSet<Integer>();
		for (int row = 0; row < legs.getRowCount(); row++)
		{
			// A copy, because the lambda needs an effectively final value.
			int r = row;
			RuleTableWindow[] rules = new RuleTableWindow[1];
			SwingUtilities.invokeAndWait(() -> {
				legs.setSelectionRow(r);
				rules[0] = window.openRules();
			});
			LEG leg = ((LEGTreeNode) legs.getPathForRow(row).getLastPathComponent()).getLEG();
			// Sets, so the order of the rows does not matter.
			TreeSet<Integer> expected = new TreeSet<Integer>(), shown = new TreeSet<Integer>();
			for (int i = 0; i < leg.getRuleCount(); i++)
				expected.add(leg.getRuleIndex(i));
			RuleTable table = find(rules[0].getContentPane(), RuleTable.class);
			for (int i = 0; i < table.getRowCount(); i++)
				shown.add(table.getRtm().getRuleIndex(i));
			assertEquals(expected, shown);
			// Equal sizes mean no rule appears in the table twice.
			assertEquals(shown.size(), table.getRowCount());
			all.addAll(shown);
		}
		// The union over all rows must cover every rule of the knowledge base.
		assertEquals(shell.getskb().getRuleCount(), all.size());
	}
}
