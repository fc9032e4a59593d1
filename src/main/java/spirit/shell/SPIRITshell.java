/*
 * Builds the main window of the knowledge shell and routes every menu item and tool bar button
 * through one action handler to private helpers. The helpers open, save and close knowledge bases,
 * rebuild the structure, run and step iterations, learn, generate and evaluate databases, and
 * import or export Bayes networks. Everything works on one current ShellKBase held in skb, which
 * createKBase, knowSelected and knowUnselected replace. The base calls back into this frame
 * through the listener interfaces, and those callbacks update the status bar, the numeric displays
 * and which actions are enabled. Loading always blocks the base, then imports, rebuilds,
 * reinitialises and assigns evidence, then unblocks it and adds it to the main panel.
 */
package spirit.shell;

import faw.util.Toolbox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.print.PrinterJob;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingConstants;

import spirit.Conditional;
import spirit.KBE;
import spirit.LEG;
import spirit.PreProb;
import spirit.Rule;
import spirit.SinglePreProb;
import spirit.Variable;
import spirit.bif01.BIFv01Parser;
import spirit.event.EvidenceListener;
import spirit.event.GroupVarEditEvent;
import spirit.event.GroupVarEditListener;
import spirit.event.IterationListener;
import spirit.event.IterationRunnable;
import spirit.event.KnowEditEvent;
import spirit.event.KnowEditListener;
import spirit.event.OptionsListener;
import spirit.event.ProbListener;
import spirit.event.RuleActivityListener;
import spirit.event.RuleEditListener;
import spirit.net.NETExport;
import spirit.net.NETParser;
import spirit.shell.bankclerk.BankClerkApplet;
import spirit.shell.event.KnowSelectionListener;
import spirit.shell.event.StructureNodeSelectionListener;
import spirit.shell.event.ThicknessListener;
import spirit.shell.event.TransinformationListener;
import spirit.shell.rule.PremDialog;
import spirit.shell.structure.LEGTreeNode;
import spirit.shell.tools.NumDisplay;
import spirit.shell.tools.StatusBar;
import spirit.shell.tools.ToolBar;
import spirit.xml.XMLExport;
import spirit.xml.XMLParser;

/**
 * The main SPIRITshell window.
 */

public class SPIRITshell extends JFrame implements ActionListener, EvidenceListener,
	IterationListener, MessageDisplay, OptionsListener, RuleActivityListener, RuleEditListener,
	ThicknessListener, ProbListener, WindowListener, KnowSelectionListener, KnowEditListener,
	StructureNodeSelectionListener, GroupVarEditListener, TransinformationListener,
	ComponentListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Mutable on purpose: each constructor appends " Demo" unless the text already ends with it,
	 * so the suffix appears once even when main opens several frames.
	 */
	public static String VERSION = "3.7.3.7";
	public final boolean demoVersion = true;
	/**
	 * User info key under which storeOldKnowledge keeps each rule's alpha as a Double.
	 * restoreOldKnowledge reads it back, and deleteOldKnowledge and the second pass of
	 * ComputeInfogap clear it.
	 */
	private static final String OLD_ALPHA_KEY = "oldAlpha";
	/**
	 * User info keys on the knowledge base for the database import alpha and denominator. The
	 * setters store null for the value 1.0, and the getters return 1.0 when the entry is missing
	 * or not a number, so both cases read the same.
	 */
	private static final String databaseAlphaTag = "ssDatabaseAlpha";
	private static final String databaseDenominatorTag = "ssDatabaseDenominator";

	/** path of the folder containing the toolbar-icons */
	public static String iconFolderName = "Future";

	/**
	 * User info key marking rules that are temporarily deactivated during an iteration.
	 */
	private static final String ruleOutTag = "ssRuleOut";

	/**
	 * Kept so that About opens a new dialog only when none is showing.
	 */
	private InfoDialog infoDialog;
	/**
	 * Filled from skb.getLearnCriterion() at startup and overwritten from skb.getLearn() each time
	 * the database chooser opens.
	 */
	public boolean learn;
	/**
	 * Set by the rule added, changed and undo callbacks. While it is true, exportBayes converts
	 * the base again before it writes a file.
	 */
	public boolean ruleChanged = false;
	private JMenu fileMenu = new JMenu("File");
	private JMenuItem fileNew = new JMenuItem("New");
	private JMenuItem fileOpen = new JMenuItem("Open...");
	private JMenuItem fileClose = new JMenuItem("Close");
	private JMenuItem fileSave = new JMenuItem("Save");
	private JMenuItem fileSaveAs = new JMenuItem("Save as...");
	private JMenuItem filePrint = new JMenuItem("Print Rules");
	private JMenuItem filePrintGraph = new JMenuItem("Print Graph");
	private JMenuItem fileOptions = new JMenuItem("Options...");
	private JMenuItem fileExit = new JMenuItem("Exit");
	private JMenu structureMenu = new JMenu("Structure");
	private JMenuItem structureOptimalRebuild = new JMenuItem("Optimal Rebuild");
	/**
	 * Indexed in step with enumMethods and enumMethodNames: item i rebuilds the structure with
	 * enumeration method i, and actionPerformed finds the index by comparing the event source
	 * against each entry.
	 */
	private JMenuItem[] structureRebuild =
	{
		new JMenuItem("Maximum Cardinality Search"),
		new JMenuItem("Minimum Clique Fill-In"), new JMenuItem("Minimum Clique Size"),
		new JMenuItem("Minimum Clique Weight")
	};
	private JMenu knowledgeMenu = new JMenu("Knowledge");
	private JMenuItem knowledgeIteration = new JMenuItem("Start iteration");
	private JMenuItem knowledgeReset = new JMenuItem("Reset");
	private JMenuItem knowledgeSave = new JMenuItem("Save knowledge to buffer");
	/**
	 * Both submenus are emptied and refilled by updateMenu with one entry per stored buffer name.
	 */
	private JMenu knowledgeRestore = new JMenu("Restore knowledge from buffer");
	private JMenu knowledgeDeleteBuffer = new JMenu("Delete buffer");
	private JMenuItem knowledgeRestoreOld = new JMenuItem("Restore from previous iteration");
	private JMenuItem knowledgeTotalUtil = new JMenuItem("Compute expected utilities");
	private JMenuItem knowledgeInfogap = new JMenuItem("Compute current information gap");
	private JMenuItem knowledgeAssign = new JMenuItem("Assign actual probabilities");
	private JMenu databaseMenu = new JMenu("Database");
	private JMenuItem databaseLearn = new JMenuItem("Learn database...");
	private JMenuItem databaseGenerate = new JMenuItem("Generate database...");
	private JMenuItem evidencebaseEvaluate = new JMenuItem("Evaluate evidencebase...");
	private JMenu bayesMenu = new JMenu("Bayes");
	private JMenuItem bayesImport = new JMenuItem("Import Bayes (BIF, NET or XML)...");
	private JMenuItem bayesExport = new JMenuItem("Export Bayes (XML or NET)...");
	private JMenuItem bayesConvert = new JMenuItem("Convert to Bayes");
	private JMenuItem bayesInit = new JMenuItem("Bayesian init");
	private JMenu windowMenu = new JMenu("Window");
	private JMenuItem windowPremDialog = new JMenuItem("Premise probability editor");
	private JMenuItem windowFunction = new JMenuItem("Function plot");
	private JMenuItem windowArrange = new JMenuItem("Arrange all");
	private JMenu helpMenu = new JMenu("Help");
	private JMenuItem helpHelp = new JMenuItem("User's Guide");
	private JMenuItem helpMemory = new JMenuItem("Memory usage");
	private JMenuItem helpAbout = new JMenuItem("About...");
	/**
	 * Non-null only when the constructor receives a URL. getFileReader then resolves paths against
	 * it instead of reading the local file system.
	 */
	public static URL baseURL = null;
	private DataBaseFileChooser dataBaseChooser;
	private DataBaseGenerateFileChooser dataBaseGenerateChooser;
	private DataBaseEvidenceGenerateFileChooser dataBaseEvidenceGenerateChooser;
	/**
	 * Static, so every frame that main opens shares it. The constructor, saveFileAs,
	 * openFile(int), knowSelected and knowEdited assign it, and save, export, conversion and the
	 * information gap log derive their paths from it.
	 */
	public static File selectedFile;
	private HelpSet hs;
	private HelpBroker hb;
	public JApplet ja;
	// the buttons located in the horizontal tool bar
	private JButton newButton, openButton, saveButton, closeButton, rebuildButton, resetButton,
		propagateButton, resetEvidenceButton, stepButton, restoreOldButton, sichern,
		assignPreProbsButton, help;
	/**
	 * Static, selected means inconsistency elimination mode. startIteration and stepIteration read
	 * it to choose between a normal iteration and elimination against the threshold.
	 */
	public static JCheckBox iterationModeButton;
	private JCheckBox showDisplaysButton, showUtilsButton, startButton;
	/**
	 * Runnable of the current or last iteration. startIteration sets its stop field when the start
	 * check box is cleared.
	 */
	private IterationRunnable iterationRunnable;
	private NumDisplay iterationsDisplay;
	private Thread iterationThread;
	private NumDisplay moiDisplay;
	private NumDisplay transinformationDisplay;
	private JFileChooser openBayesChooser;
	private NumDisplay relEntropyDisplay;
	private NumDisplay runningDisplay;
	private JFileChooser saveBayesChooser;
	private NumDisplay stepsDisplay;
	/**
	 * Method codes passed to skb.enumerateVars, with short names used in status messages. Both
	 * arrays and structureRebuild must keep the same length and order, because rebuildOptimal
	 * treats the last index as the method still built when its loop ends.
	 */
	private static int[] enumMethods =
	{ 0, 1, 2, 3 };
	private static String[] enumMethodNames =
	{ "MaxCS", "MinCF", "MinCS", "MinCW" };
	// displays the status of the iteration
	private ToolBar displayToolBar;
	// the horizontal tool bar of the main frame Window
	private static ToolBar toolBar;
	// status bar is displayed at the bottom of the main Window
	// it displays short messages if necessary
	private StatusBar statusBar;
	/**
	 * The knowledge base that every action works on. createKBase, knowSelected and knowUnselected
	 * replace it, and the catch blocks of convertToBayes and importBayes put the previous base
	 * back.
	 */
	private ShellKBase skb;
	private MainPanel mainPanel;
	/**
	 * Holds the action tool bar in its centre and the display tool bar in its south slot. The show
	 * displays check box adds the display bar to this panel or removes it.
	 */
	private Container northPanel;
	/**
	 * Set once by the constructor when a base URL is given. File, database and export actions test
	 * it and only post a restriction notice in the status bar.
	 */
	public static boolean inApplet = false;
	/**
	 * Reference lock state for relative entropy. 1 means no reference distribution is saved and
	 * relative entropy shows -1; 2 means one is saved. sichern locks only when the value is 1 and
	 * otherwise unlocks and sets 1, so callers that set 0 or 2 before calling it always end
	 * unlocked.
	 */
	int status = 1;
	
	/**
	 * Create main frame, menu, etc. and load a knowledge base if initFile is not
	 * null.
	 * 
	 * @param baseURL	the url to that folder, where files are searched; null else (application)
	 */
	public SPIRITshell(String initFile, URL baseURL)
	{
		super("SPIRITshell");
		// A non-null base URL switches the frame into applet mode: the file choosers below are not
		// created and a bundled demo base is loaded instead of initFile.
		if (baseURL != null)
		{
			inApplet = true;
			SPIRITshell.baseURL = baseURL;
		}
		
		// the HelpSet
		try
		{
			// A missing help set leaves hs and hb null. createMenu, createToolBar and this
			// constructor check hb before they wire any help action.
			ClassLoader loader = getClass().getClassLoader();
			URL hsURL = HelpSet.findHelpSet(loader, "doc/user/SPIRITshell.hs");
			hs = new HelpSet(null, hsURL);
			hb = hs.createHelpBroker();
		} catch (Exception ex)
		{
			System.out.println("Warning: HelpSet not found.");
		}
		// closing is handled in windowClosing
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// The frame takes 7/8 of the screen in each direction, but at least 1024x768, and is
		// centred. On a 1920x1080 screen that gives 1680x945 placed at (120, 67).
		Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
		int w = Math.max(1024, ss.width * 7 / 8);
		int h = Math.max(768, ss.height * 7 / 8);
		setBounds((ss.width - w) / 2, (ss.height - h) / 2, w, h);
		// react on the exit button
		addWindowListener(this);
		// Listens to its own resizes so that componentResized can keep the main panel at the frame
		// size.
		addComponentListener(this);
		// don't open file dialogs etc. if an applet
		if (!inApplet) 
		{
			// The choosers open in the NET and spirit-db subfolders of the folder from the
			// options, joined with a backslash.
			String path = OptionsDialog.readFolder();
			String[] appendices = new String[2];
			appendices[0] = "net";
			appendices[1] = "bif";
			openBayesChooser = new JFileChooser(path + "\\NET");
			openBayesChooser.setFileFilter(new ExtensionFileFilter(appendices, 
			"HUGIN or Bayes Interchange Format files"));
			saveBayesChooser = new JFileChooser(path + "\\NET");
			saveBayesChooser.setFileFilter(new ExtensionFileFilter("net", "HUGIN files"));
			// database importing
			dataBaseChooser = new DataBaseFileChooser(path + "\\spirit-db");
			// database generating
			dataBaseGenerateChooser = new DataBaseGenerateFileChooser(path + "\\spirit-db");
			// evidence database evaluation
			dataBaseEvidenceGenerateChooser = new DataBaseEvidenceGenerateFileChooser(path
			+ "\\spirit-db");
		}
		
		// a new KBase with listeners
		createKBase();				
		// createMenu reads hb to decide whether the help item is added, so it runs after the help
		// set has been looked up.
		createMenu();		
		// prepare the Content Pane for containing the stripes and the MainPanel
		Container cp = getContentPane();
		// The content pane uses a border layout: tool bars in the north, status bar in the south
		// and the main panel in the centre.
		cp.setLayout(new BorderLayout());		
		setBackground(Color.darkGray);		
		// upper stripe is divided in two parts
		// display tool bar contains all the text fields showing statistical information
		toolBar = createToolBar();
		// The display bar creates the NumDisplay fields that resetIterationDisplays writes to.
		// addKnowledge calls that method, so both bars must exist before any knowledge is added
		// below.
		displayToolBar = createDisplayToolBar();
		northPanel = new JPanel();
		northPanel.setLayout(new BorderLayout());
		northPanel.add("Center", toolBar);
		northPanel.add("South", displayToolBar);
		cp.add("North", northPanel);
		// bottom stripe only contains one line of status information
		statusBar = new StatusBar();
		cp.add("South", statusBar);
		learn = skb.getLearnCriterion();
		// The main panel receives the base created above and this frame, so the panel exists
		// before any file is loaded into it.
		mainPanel = new MainPanel(skb, this);
		cp.add("Center", mainPanel);
		// In an applet the demo base is taken from the resources next to ImageHelp. If the first
		// lookup returns null, calling toString on it throws, and the catch falls back to the
		// second resource.
		if (inApplet)
		{
			ImageHelp in = new ImageHelp();
			try
			{
				URL base = in.getClass().getResource("car_demo.spirit");
				initFile = base.toString();
			} catch (Exception ex)
			{
				URL base = in.getClass().getResource("sik.spirit");
				initFile = base.toString();
			}
		}
		// The base stays blocked while it is imported, enumerated with method 0, rebuilt,
		// reinitialised and given all evidence. It is unblocked even when a step fails, and the
		// file is added to the main panel in both cases.
		if (initFile != null && initFile.length() > 0)
		{
			try
			{
				Reader reader = getFileReader(initFile);
				skb.setBlocked(true);
				// Assigned before the import so that addKnowledge below names the entry after the
				// file even when the import throws.
				selectedFile = new File(initFile);
				skb.importFile(reader);
				reader.close();
				skb.enumerateVars(0);
				skb.rebuild();
				skb.reinit(false);
				skb.assignEvidenceAll(true);
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
			skb.setBlocked(false);
			addKnowledge(selectedFile);
		}
		updateMenu();
		Component rootPane = getRootPane();
		if (hb != null)
		{
			hb.enableHelpKey(rootPane, "top", null);
		}
		// Setting 2 and then calling sichern unlocks, which leaves status at 1, no reference
		// distribution and the unlock icon on the lock button.
		status = 2;
		sichern();
		// Outside an applet and without a file, the tool bar and most menu items start disabled.
		// knowSelected enables the menu again; a file given here was selected already.
		setToolBarEnable(inApplet || initFile != null);
		// With no file and outside an applet, the tool bar and the menu items covered by
		// setEnableMenuBar start disabled.
		setEnableMenuBar(inApplet || initFile != null);
		if (!VERSION.endsWith(" Demo"))
		{
			VERSION = VERSION + " Demo";
		}
	}
	
	public void disableButtons()
	{
		// Switches off the database, file and Bayes import and export entry points on both the
		// menu and the tool bar. Evidence database evaluation is set enabled.
		databaseLearn.setEnabled(false);
		databaseGenerate.setEnabled(false);
		evidencebaseEvaluate.setEnabled(true);
		openButton.setEnabled(false);
		saveButton.setEnabled(false);
		closeButton.setEnabled(false);
		fileOpen.setEnabled(false);
		fileClose.setEnabled(false);
		fileSave.setEnabled(false);
		fileSaveAs.setEnabled(false);
		bayesImport.setEnabled(false);
		bayesExport.setEnabled(false);
	}
	
	/**
	 * Top-level action listener method.
	 * All actions other than closing the frame have to be performed here.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		// Every action is ignored while thicknesses are being computed.
		if (skb.isThicknessRunning())
		{
			return;
		}
		requestFocus();
		try
		{
			
			// Each structure rebuild item rebuilds with its own enumeration method. Reinit after
			// the rebuild follows the base's auto reinit option, and the windows are then
			// refreshed.
			for (int i = 0; i < enumMethods.length; i++)
			{
				if (source == structureRebuild[i])
				{
					rebuild(i, skb.getAutoReinit());
					mainPanel.updateWindows(false);
				}
			}
			if (source == bayesConvert)
			{
				convertToBayes();
			} else if (source == bayesExport)
			{
				exportBayes();
				repaint();
			} else if (source == bayesInit)
			{
				bayesianInit();
				repaint();
			} else if (source == bayesImport)
			{
				importBayes();
				repaint();
			}
			// assign the actual probabilities as prescribed ones
			else if ((source == knowledgeAssign) || (source == assignPreProbsButton))
			{
				// On yes the prescribed probabilities of all rules are replaced by the current
				// ones and the inconsistency elimination check box is cleared. Any other answer
				// leaves everything unchanged.
				int confirm = JOptionPane
				.showConfirmDialog(this,
						"This will overwrite the prescribed probabilities of all rules with the current probabilities in the distribution. Are you sure?",
						"Confirm assignment", JOptionPane.YES_NO_OPTION);
				if (confirm == JOptionPane.YES_OPTION)
				{
					skb.assignPreProbs();
					statusBar.showStatus("Knowledge assigned.");
					statusBar.showMessage("Actual rule probabilities assigned to be prescribed.");
					iterationModeButton.setSelected(false);
				}
			} else if (source == databaseLearn)
			{
				// Learning runs only when the base has variables; otherwise the action does
				// nothing.
				if (skb.getVarCount() > 0)
				{
					learnDatabase();
				}
			} else if (source == databaseGenerate)
			{
				if (skb.getVarCount() > 0)
				{
					generateDatabase();
				} else
				{
					JOptionPane.showMessageDialog(this, "There are no Variables in the Database",
					"Message", JOptionPane.ERROR_MESSAGE, null);
				}
			} else if (source == evidencebaseEvaluate)
			{
				generateEvidenceDatabase();
			} else if ((source == fileNew) || (source == newButton))
			{
				// Setting 0 makes the following sichern release any reference distribution. The
				// fresh empty base is shown in the main panel under the name Leer.spirit in the
				// options folder.
				status = 0;
				createKBase();
				addKnowledge(new File(OptionsDialog.readFolder(), "Leer.spirit"));
				sichern();
				statusBar.showStatus("New KBase created.");
				statusBar.showMessage(" ");
				updateMenu();
				invalidate();
				validate();
				repaint();
				updateIterationButtons();
			} else if ((source == fileOpen) || (source == openButton))
			{
				openFile();
			} else if ((source == fileClose) || (source == closeButton))
			{
				closeFile();
			} else if ((source == fileSave) || (source == saveButton))
			{
				// An existing target file is overwritten only after the user confirms. A missing
				// file or no file at all goes straight to saveFile, which falls back to save as
				// when no file is set.
				if ((selectedFile != null) && selectedFile.exists())
				{
					int overwrite = JOptionPane.showOptionDialog(this,
							"Would you like to overwrite the already existing file?", "Question",
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null,
							null);
					if (overwrite == JOptionPane.YES_OPTION)
					{
						saveFile();
					}
				} else
				{
					saveFile();
				}
			} else if (source == fileSaveAs)
			{
				saveFileAs();
			} else if (source == filePrint)
			{
				print();
			}
			// A second chain of tests starts here; the menu items and buttons are distinct
			// objects, so a source matched above matches none of these.
			if (source == filePrintGraph)
			{
				printGraph();
			}
			else if (source == fileOptions)
			{
				// The options dialog is packed and then centred at its preferred size.
				OptionsDialog optionsDialog = new OptionsDialog(this, skb, hb);
				optionsDialog.pack();
				Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
				Dimension pref = optionsDialog.getPreferredSize();
				optionsDialog.setBounds((ss.width - pref.width) / 2, (ss.height - pref.height) / 2,
				pref.width, pref.height);
				optionsDialog.setVisible(true);
			} else if (source == fileExit)
			{
				exit();
			}
			else if (source == helpAbout)
			{
				// A new About dialog is created only when none exists or the last one is hidden.
				if ((infoDialog == null) || !infoDialog.isVisible())
				{
					infoDialog = new InfoDialog(this, VERSION);
					infoDialog.setVisible(true);
				}
			}
			else if (source == helpMemory)
			{
				// Used memory is total minus free heap, for example 256 MB total and 100 MB free
				// reports 156 MB. showLEGInfo then replaces the message line with the structure
				// summary, and garbage collection is requested only after the figures are taken.
				Runtime runTime = Runtime.getRuntime();
				long totalMem = runTime.totalMemory();
				long freeMem = runTime.freeMemory();
				long usedMem = totalMem - freeMem;
				statusBar.showStatus(usedMem + " of " + totalMem + " bytes used.");
				statusBar.showMessage(" ");
				showLEGInfo();
				System.gc();
			} else if (source == showDisplaysButton)
			{
				// The display bar is added to or removed from the north panel, and the frame is
				// laid out again so the change shows.
				if (showDisplaysButton.isSelected())
				{
					northPanel.add("South", displayToolBar);
				} else
				{
					northPanel.remove(displayToolBar);
				}
				invalidate();
				validate();
				repaint();
			} else if ((source == structureOptimalRebuild) || (source == rebuildButton))
			{
				// After the optimal rebuild the iteration displays are reset, and setting 2 before
				// sichern releases any saved reference distribution.
				rebuildOptimal();
				resetIterationDisplays();
				status = 2;
				sichern();
				statusBar.showMessage(" ");
			} else if ((source == knowledgeReset) || (source == resetButton))
			{
				// The stored alphas are cleared first so that restoring from the previous
				// iteration cannot bring back alphas from before the reset.
				deleteOldKnowledge();
				skb.reset();
				statusBar.showStatus("Knowledge reset.");
				resetIterationDisplays();
				status = 2;
				sichern();
				statusBar.showMessage(" ");
			} else if (source == knowledgeIteration)
			{
				// doClick toggles the start check box and fires its action, so the menu item takes
				// the same startIteration path as the button.
				startButton.doClick();
			} else if ((source == knowledgeRestoreOld) || (source == restoreOldButton))
			{
				restoreOldKnowledge();
			} else if (source == sichern)
			{
				sichern();
			}
			if (source == knowledgeSave)
			{
				// The buffer records the entropy, relative entropy, iteration count and step count
				// currently shown. A null name means every buffer slot is in use, and the early
				// return skips the tests below.
				String name = skb.addBuffer(runningDisplay.getValue(), relEntropyDisplay.getValue(),
				(int) iterationsDisplay.getValue(), (int) stepsDisplay.getValue());
				if (name == null)
				{
					displayMessage("Operation failed.",
					"The maximal number of buffers is already used up.");
				} else
				{
					displayMessage("Knowledge saved.", "It can be restored from buffer \"" + name
							+ "\".");
					updateMenu();
				}
				return;
			}
			if (source == knowledgeTotalUtil)
			{
				// Sums the expected value of every variable. A variable whose computation throws
				// adds nothing, so values 2.5 and -1 with one failure report 1.5.
				double u = 0;
				for (int i = 0; i < skb.getVarCount(); i++)
				{
					try
					{
						u += skb.getVar(i).expectedValue();
					} catch (KBE ex)
					{
					}
				}
				statusBar.showStatus("Total utility = " + u);
				statusBar.showMessage(" ");
				return;
			}
			if (source == propagateButton)
			{
				// Assigns all evidence to the distribution.
				skb.assignEvidenceAll(true);
				return;
			}
			if (source == knowledgeInfogap)
			{
				ComputeInfogap();
				return;
			}
			if (source == resetEvidenceButton)
			{
				skb.resetEvidence();
				return;
			}
			if (source == showUtilsButton)
			{
				// The knowledge window is updated before the base is told the new setting.
				boolean showUtils = showUtilsButton.isSelected();
				mainPanel.getKnowWindow().setAble();
				skb.setShowUtils(showUtils);
				return;
			}
			if (source == startButton)
			{
				startIteration();
				return;
			}
			if (source == stepButton)
			{
				stepIteration();
				return;
			}
			if (source == windowArrange)
			{
				mainPanel.arrangeAll();
				return;
			}
			if (source == windowPremDialog)
			{
				openPremDialog();
				return;
			}
			if (source == iterationModeButton)
			{
				// The mode check box swaps its icon to match whether inconsistency elimination is
				// selected.
				ImageIcon icon;
				if (iterationModeButton.isSelected())
				{
					icon = getIcon("iterationModeIn");
				} else
				{
					icon = getIcon("iterationModeNo");
				}
				iterationModeButton.setIcon(icon);
				return;
			}
			if (source == windowFunction)
			{
				mainPanel.newFunctionWindow(skb);
			}
		} catch (KBE ex)
		{
			bug(ex);
		}
	}
	
	/**
	 * Performs a Bayesian initialization of the knowledge base.
	 */
	private void bayesianInit()
	{
		try
		{
			// A KBE from the initialisation replaces the status text with an error, and
			// displayError opens no dialog for a KBE.
			statusBar.showStatus("Bayesian init...");
			skb.bayesianInit();
			statusBar.showStatus("Bayesian init done.");
		} catch (KBE ex)
		{
			displayError(ex);
		}
	}
	
	/**
	 * Enables or disables the components of the tool bar. Called by loading an applet
	 * or closing a file.
	 */
	public static void setToolBarEnable(boolean enable)
	{
		// Works on the static toolBar field, which each new frame overwrites, so with several
		// frames only the last created tool bar is affected.
		toolBar.setEnableComponents(enable);
	}
	
	/**
	 * Enables the MenuBar after opening a file and disable it after closing.
	 * @param enable	true to enable, false to disable
	 */
	public void setEnableMenuBar(boolean enable)
	{
		// New, Open, Options, Exit, Print Graph, Bayes import and the Help menu are not touched,
		// so they stay usable when no knowledge base is selected.
		fileClose.setEnabled(enable);
		fileSave.setEnabled(enable);
		fileSaveAs.setEnabled(enable);
		filePrint.setEnabled(enable);
		structureOptimalRebuild.setEnabled(enable);
		for (JMenuItem item : structureRebuild)
		{
			item.setEnabled(enable);
		}
		for (Component menuItem : knowledgeMenu.getMenuComponents())
		{
			menuItem.setEnabled(enable);
		}
		for (Component menuItem : databaseMenu.getMenuComponents())
		{
			menuItem.setEnabled(enable);
		}
		bayesExport.setEnabled(enable);
		bayesConvert.setEnabled(enable);
		bayesInit.setEnabled(enable);
		for (Component menuItem : windowMenu.getMenuComponents())
		{
			menuItem.setEnabled(enable);
		}
		
	}
	
	private void bug(Exception ex)
	{
		// Only the status bar changes; the exception text goes to the message line.
		statusBar.showStatus("Internal BUG!");
		statusBar.showMessage(ex.toString());
	}
	private void demo(Exception ex)
	{
		// Only a KBE with code 13 brings up the restricted version notice and dialog. Other KBE
		// codes produce no output, and any other exception goes to bug.
		if (ex instanceof KBE)
		{
			KBE kbe = (KBE) ex;
			if (kbe.getCode() == 13)
			{
				statusBar.showStatus("Restricted Spirit Version!");
				statusBar.showMessage(kbe.toString());
				JOptionPane.showInternalMessageDialog(mainPanel, "Please visit www.knowledge-shell.example!",
				"Demo Version!", JOptionPane.INFORMATION_MESSAGE);
			}
		} else
		{
			bug(ex);
		}
	}
	private void closeWindows()
	{
	}
	/**
	 * Converts the actual knowledge base into a bayes network.
	 * 
	 */
	private void convertToBayes()
	{
		// The current base is kept in tskb, and createKBase makes a fresh base current. That base
		// is cloned from the old one and converted, so the original stays as it was and the result
		// is added as a separate entry. For example, /kb/car.spirit becomes /kb/car.bayes.spirit.
		// On a KBE the old base becomes current again.
		ShellKBase tskb = skb;
		try
		{
			statusBar.showStatus("Converting...");
			createKBase();
			skb.setBlocked(true);
			skb.clone(tskb);
			skb.convertToBayes();
			int lastDot = selectedFile.getAbsolutePath().lastIndexOf('.');
			addKnowledge(new File(selectedFile.getAbsolutePath().substring(0, lastDot)
					+ ".bayes.spirit"));
			statusBar.showStatus("KBase converted.");
		} catch (KBE kbe)
		{
			displayError(kbe, true);
			skb = tskb;
		} catch (Exception e)
		{
			displayError(e, true);
			System.out.println(e.getMessage());
		} finally
		{
			validate();
			repaint();
		}
		// These steps run after a failure too, on whichever base is current by then, so the base
		// is never left blocked.
		skb.setBlocked(false);
		mainPanel.updateWindows(true);
		skb.setBayesianGenerated(true);
	}
	
	/**
	 * Creates a new KBase with all the necessary listeners.
	 * 
	 */
	private void createKBase()
	{
		// A base made current here reports probability, evidence, option, rule activity and edit,
		// thickness, selection, knowledge edit, structure node, group variable and
		// transinformation events back to this frame.
		skb = new ShellKBase();
		skb.addProbListener(this);
		skb.addEvidenceListener(this);
		skb.addOptionsListener(this);
		skb.addRuleActivityListener(this);
		skb.addRuleEditListener(this);
		skb.addThicknessListener(this);
		skb.addKnowSelectionListener(this);
		skb.addKnowEditListener(this);
		skb.addStructureNodeSelectionListener(this);
		skb.addGroupVarEditListener(this);
		skb.addTransinformationListener(this);
	}
	
	/**
	 * Returns the main Panel, which contains all other Windows. 
	 * @return	the main panel
	 */
	public MainPanel getMainPanel()
	{
		return mainPanel;
	}
	
	/**
	 * Adds the current KBase as new knowledge to the main panel.
	 * 
	 * @param selectedFile		the file of the knowledge base
	 */
	private void addKnowledge(File selectedFile)
	{
		try
		{
			// A KBE from the main panel is only printed to the console. The iteration displays are
			// reset in every case.
			mainPanel.addNewKnow(skb, selectedFile);
		} catch (KBE kbe)
		{
			System.out.println(kbe.getMessage());
		}
		resetIterationDisplays();
	
	}
	
	private void createMenu()
	{
		// set the acceleration
		accelerateMenuItem(structureOptimalRebuild, KeyEvent.VK_F5);
		// Function keys F4 to F7 are bound without modifiers: F5 optimal rebuild, F6 reset, F7
		// iteration, F4 arrange all.
		accelerateMenuItem(knowledgeReset, KeyEvent.VK_F6);
		accelerateMenuItem(knowledgeIteration, KeyEvent.VK_F7);
		accelerateMenuItem(windowArrange, KeyEvent.VK_F4);
		JMenuBar menu = new JMenuBar();
		setJMenuBar(menu);
		// Every entry gets this frame as its action listener. helpHelp is in the list too, but
		// actionPerformed has no branch for it, so only the help broker listener added below
		// reacts to it.
		JMenuItem[] items =
		{
			fileNew, fileOpen, fileClose, fileSave, fileSaveAs, filePrint, filePrintGraph,
			fileOptions, fileExit, structureOptimalRebuild, knowledgeSave, knowledgeReset,
			knowledgeIteration, knowledgeRestoreOld, knowledgeTotalUtil, knowledgeInfogap,
			knowledgeAssign, databaseLearn, databaseGenerate, evidencebaseEvaluate, bayesImport,
			bayesExport, bayesConvert, bayesInit, windowArrange, windowPremDialog, windowFunction,
			helpHelp, helpAbout, helpMemory
		};
		for (int i = 0; i < items.length; i++)
		{
			items[i].addActionListener(this);
		}
		fileMenu.add(fileNew);
		fileMenu.add(fileOpen);
		fileMenu.add(fileClose);
		fileMenu.add(fileSave);
		fileMenu.add(fileSaveAs);
		fileMenu.addSeparator();
		fileMenu.add(filePrint);
		fileMenu.add(filePrintGraph);
		fileMenu.addSeparator();
		fileMenu.add(fileOptions);
		fileMenu.addSeparator();
		fileMenu.add(fileExit);
		structureMenu.add(structureOptimalRebuild);
		structureMenu.addSeparator();
		// The rebuild items get their listener here because they are not in the list above. Each
		// gets the empty icon so its text lines up with items that have images.
		for (int i = 0; i < enumMethods.length; i++)
		{
			structureMenu.add(structureRebuild[i]);
			structureRebuild[i].addActionListener(this);
			createMenuIcon(structureRebuild[i], null);
		}
		createMenuIcon(structureOptimalRebuild, "rebuild");
		knowledgeMenu.add(knowledgeIteration);
		knowledgeMenu.add(knowledgeReset);
		knowledgeMenu.addSeparator();
		knowledgeMenu.add(knowledgeSave);
		knowledgeMenu.add(knowledgeRestore);
		knowledgeMenu.add(knowledgeDeleteBuffer);
		knowledgeMenu.addSeparator();
		knowledgeMenu.add(knowledgeRestoreOld);
		knowledgeMenu.addSeparator();
		knowledgeMenu.add(knowledgeTotalUtil);
		knowledgeMenu.add(knowledgeInfogap);
		knowledgeMenu.addSeparator();
		knowledgeMenu.add(knowledgeAssign);
		createMenuIcon(knowledgeIteration, "iteration");
		createMenuIcon(knowledgeReset, "reset");
		createMenuIcon(knowledgeSave, null);
		createMenuIcon(knowledgeRestore, null);
		createMenuIcon(knowledgeDeleteBuffer, null);
		createMenuIcon(knowledgeRestoreOld, "restoreOld");
		createMenuIcon(knowledgeAssign, "assignPreProbs");
		createMenuIcon(knowledgeTotalUtil, null);
		createMenuIcon(knowledgeInfogap, null);
		databaseMenu.add(databaseLearn);
		databaseMenu.add(databaseGenerate);
		databaseMenu.addSeparator();
		databaseMenu.add(evidencebaseEvaluate);
		bayesMenu.add(bayesImport);
		bayesMenu.add(bayesExport);
		bayesMenu.addSeparator();
		bayesMenu.add(bayesConvert);
		bayesMenu.add(bayesInit);
		bayesConvert.setEnabled(true);
		bayesInit.setEnabled(true);
		windowMenu.add(windowPremDialog);
		windowMenu.add(windowFunction);
		windowMenu.addSeparator();
		windowMenu.add(windowArrange);
		// The User's Guide entry appears only when the help set was found.
		if (hb != null)
		{
			helpHelp.addActionListener(new CSH.DisplayHelpFromSource(hb));
			helpMenu.add(helpHelp);
			helpMenu.addSeparator();
		}
		helpMenu.add(helpMemory);
		helpMenu.addSeparator();
		helpMenu.add(helpAbout);
		// add all the menus to the menu bar
		menu.add(fileMenu);
		// The order of these calls is the left to right order of the menus on the bar.
		menu.add(structureMenu);
		menu.add(knowledgeMenu);
		menu.add(databaseMenu);
		menu.add(bayesMenu);
		menu.add(windowMenu);
		menu.add(helpMenu);
		// some menu items are equivalent to tool bar buttons
		createMenuIcon(fileNew, "new");
		// Menu items that match tool bar buttons reuse the button's image name, and the others get
		// the empty icon.
		createMenuIcon(fileOpen, "open");
		createMenuIcon(fileClose, null);
		createMenuIcon(fileSave, "save");
		createMenuIcon(fileSaveAs, "save");
		createMenuIcon(fileOptions, null);
		createMenuIcon(fileExit, null);
		createMenuIcon(filePrint, "Print");
		createMenuIcon(filePrintGraph, null);
		// Mnemonics are assigned after all menus are filled because the method walks the finished
		// menu tree.
		createMenuMnemonics(menu);
		// Context sensitive help IDs let the help broker find the page for each menu.
		CSH.setHelpIDString(fileMenu, "menu.file");
		CSH.setHelpIDString(structureMenu, "menu.structure");
		CSH.setHelpIDString(knowledgeMenu, "menu.knowledge");
		CSH.setHelpIDString(databaseMenu, "menu.database");
		CSH.setHelpIDString(bayesMenu, "menu.bayes");
		CSH.setHelpIDString(windowMenu, "menu.window");
		CSH.setHelpIDString(helpMenu, "menu.help");
	}
	
	/**
	 * Assigns each menu item the first not yet used character of its upper case
	 * text as mnemonic.
	 */
	private void createMenuMnemonics(MenuElement item)
	{
		// The used table is local to each call, so letters are unique only among siblings of one
		// menu level; the recursion gives each submenu's popup its own table. On the bar, File
		// gets F, Structure S, Knowledge K, Database D, Bayes B, Window W and Help H. In the File
		// menu, Save takes S, so Save as takes A, and Print Graph, finding P taken, takes R.
		MenuElement[] e = item.getSubElements();
		boolean[] used = new boolean[255];
		for (int i = 0; i < e.length; i++)
		{
			MenuElement c = e[i];
			if (c instanceof JMenuItem)
			{
				JMenuItem ci = (JMenuItem) c;
				String t = ci.getText().toUpperCase();
				for (int p = 0; p < t.length(); p++)
				{
					// Characters are folded into 0 to 255 with a mask, and spaces are never used
					// as mnemonics.
					int m = (int) t.charAt(p) & 0xff;
					if ((used[m] == false) && (m != ' '))
					{
						used[m] = true;
						ci.setMnemonic((char) m);
						break;
					}
				}
			}
			// Recursion reaches a menu's popup first and then its items, so each menu level is
			// processed separately.
			createMenuMnemonics(c);
		}
	}
	
	// cached empty icon for menu items without an image
	private Icon emptyIcon;
	
	private void createMenuIcon(JMenuItem item, String imageName)
	{
		// A null image name selects one shared empty icon, loaded on first use, so items without
		// images stay aligned with those that have one.
		Icon icon = null;
		if (imageName == null)
		{
			if (emptyIcon == null)
			{
				emptyIcon = getIcon("empty");
			}
			icon = emptyIcon;
		} else
		{
			icon = getIcon(imageName);
		}
		item.setIcon(icon);
		// The text sits to the right of the icon.
		item.setHorizontalTextPosition(SwingConstants.RIGHT);
	}
	
	private void accelerateMenuItem(JMenuItem item, int key)
	{
		// The key stroke has no modifier, so the bare function key triggers the item.
		item.setAccelerator(KeyStroke.getKeyStroke(key, 0));
	}
	
	/**
	 * Creates the horizontal tool bar at the top with action buttons
	 * 
	 */
	private ToolBar createToolBar()
	{
		// This local shadows the static field; the constructor assigns the returned bar to that
		// field.
		ToolBar toolBar = new ToolBar();
		toolBar.setFloatable(false);
		toolBar.addSeparator();
		newButton = toolBar.addButton("new", "New", this);
		openButton = toolBar.addButton("open", "Open...", this);
		saveButton = toolBar.addButton("save", "Save", this);
		closeButton = toolBar.addButton("close", "Close", this);
		toolBar.addSeparator();
		showUtilsButton = toolBar.addCheckBox("util", "Show utilities", this);
		// The initial state of the utilities check box comes from a static setting on ShellKBase.
		if (ShellKBase.getShowUtils())
		{
			showUtilsButton.setSelected(true);
		}
		toolBar.addSeparator();
		rebuildButton = toolBar.addButton("rebuild", "Rebuild", this);
		resetButton = toolBar.addButton("reset", "Reset", this);
		toolBar.addSeparator();
		propagateButton = toolBar.addButton("propagate", "Propagate evidence", this);
		resetEvidenceButton = toolBar.addButton("resetEvidence", "Reset evidence", this);
		// Reset evidence stays off until evidenceChanged or updateMenu sees evidence on the base.
		resetEvidenceButton.setEnabled(false);
		toolBar.addSeparator();
		// A check box rather than a button: selected means an iteration is running, and clearing
		// it asks the runnable to stop.
		startButton = toolBar.addCheckBox("iteration", "Start iteration", this);
		stepButton = toolBar.addButton("stepIteration", "Step iteration", this);
		toolBar.addSeparator();
		restoreOldButton = toolBar.addButton("restoreOld",
		"Restore knowledge from previous iteration", this);
		// The lock button's icon is replaced by sichern whenever the reference state changes.
		sichern = toolBar.addButton("unlock", "Save actual probabilities", this);
		toolBar.addSeparator();
		iterationModeButton = toolBar.addCheckBox("iterationModeNo",
		"Inconsistency Elimination Mode", this);
		assignPreProbsButton = toolBar.addButton("assignPreProbs", "Assign actual probabilities",
		this);
		toolBar.addSeparator();
		showDisplaysButton = toolBar.addCheckBox("showDisplays", "Show status displays", this);
		showDisplaysButton.setSelected(true);
		toolBar.addSeparator();
		// The help button has no action listener of this frame; with a help broker it starts help
		// by tracking the next clicked component.
		help = toolBar.addButton("help", "Context-sensitive help", null);
		if (hb != null)
		{
			help.addActionListener(new CSH.DisplayHelpAfterTracking(hb));
		}
		CSH.setHelpIDString(toolBar, "toolbar");
		return toolBar;
	}
	
	/**
	 * Creates the horizontal tool bar below the action buttons. Showing different
	 * status information.
	 * 
	 */
	private ToolBar createDisplayToolBar()
	{
		// All displays start disabled. A value of -1 is used as the no value marker, here for
		// transinformation and elsewhere for relative entropy.
		ToolBar toolBar = new ToolBar();
		toolBar.setFloatable(false);
		toolBar.addSeparator();
		toolBar.addSeparator();
		stepsDisplay = new NumDisplay(6, "Steps", false);
		toolBar.add(stepsDisplay);
		stepsDisplay.setEnabled(false);
		toolBar.addSeparator();
		iterationsDisplay = new NumDisplay(3, "Iterations", false);
		toolBar.add(iterationsDisplay);
		iterationsDisplay.setEnabled(false);
		toolBar.addSeparator();
		toolBar.addSeparator();
		relEntropyDisplay = new NumDisplay(12, "Relative entropy", true);
		toolBar.add(relEntropyDisplay);
		relEntropyDisplay.setEnabled(false);
		toolBar.addSeparator();
		runningDisplay = new NumDisplay(12, "Entropy", true);
		toolBar.add(runningDisplay);
		runningDisplay.setEnabled(false);
		toolBar.addSeparator();
		toolBar.addSeparator();
		moiDisplay = new NumDisplay(12, "Measure of Inconsistency", true);
		toolBar.add(moiDisplay);
		moiDisplay.setEnabled(false);
		toolBar.addSeparator();
		toolBar.addSeparator();
		transinformationDisplay = new NumDisplay(12, "Transinformation", true);
		toolBar.add(transinformationDisplay);
		transinformationDisplay.setEnabled(false);
		transinformationDisplay.setValue(-1);
		toolBar.addSeparator();
		// The reset displays button has its own listener, so actionPerformed never sees it.
		toolBar.addButton("resetDisplays", "Reset displays", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				resetIterationDisplays();
			}
		});
		return toolBar;
	}
	
	void deleteKnowledgeBuffer(String bufferName)
	{
		// Called from the delete buffer submenu. updateMenu rebuilds both buffer submenus, so the
		// deleted name disappears from them.
		skb.deleteBuffer(bufferName);
		displayMessage("Buffer deleted.", bufferName);
		updateMenu();
	}
	
	/**
	 * Removes the stored alpha values of the previous iteration from all rules.
	 * 
	 */
	public void deleteOldKnowledge()
	{
		// Removes the stored alpha by setting the user info to null for every rule of the current
		// base.
		for (int i = 0; i < skb.getRuleCount(); i++)
		{
			Rule rule = skb.getRule(i);
			rule.setUserInfo(OLD_ALPHA_KEY, null);
		}
	}
	/**
	 * Displays an error message according to the parameter.
	 * 
	 * @param o		can be a kbe (will be translated into a message) or any
	 * other object.
	 * All exceptions but kbe-objects produce a dialog.
	 */
	public void displayError(Object o)
	{
		// A KBE or a plain string ends up only in the status bar. Any other exception also
		// replaces the message with getMessage and opens an internal error dialog over the main
		// panel, titled with the exception class name.
		statusBar.showStatus("Error.");
		statusBar.showMessage(o.toString());
		if (o instanceof Exception && !(o instanceof KBE))
		{
			Exception e = (Exception) o;
			statusBar.showMessage(e.getMessage());
			JOptionPane.showInternalMessageDialog(mainPanel, e.getMessage(), e.getClass()
			.getName(), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Message text is always displayed in the status bar.
	 * 
	 * @param o		can be a kbe (will be translated into a message) or any
	 *                        other object.
	 * @param verbose	 			show a dialog, if true
	 */
	public void displayError(Object o, boolean verbose)
	{
		// Any object is shown by its toString. The verbose flag decides whether an error dialog
		// also opens.
		statusBar.showStatus("Error.");
		statusBar.showMessage(o.toString());
		if (verbose)
		{
			JOptionPane.showInternalMessageDialog(mainPanel, o.toString(), o.getClass().getName(),
			JOptionPane.ERROR_MESSAGE);
		}
	}
	public void displayMessage(String status, String message)
	{
		statusBar.showStatus(status);
		statusBar.showMessage(message);
	}
	public void evidenceChanged()
	{
		// While evidence is present, rebuild, reset and most structure, knowledge, database and
		// Bayes items are disabled. The final setEnabled runs after updateMenu and
		// iterationStateChanged, which also set some of these items, so its value wins.
		boolean evi = skb.isEvidence();
		rebuildButton.setEnabled(!evi);
		resetButton.setEnabled(!evi);
		resetEvidenceButton.setEnabled(evi);
		updateMenu();
		iterationStateChanged();
		JMenuItem[] items =
		{
			structureOptimalRebuild, structureRebuild[0], structureRebuild[1], structureRebuild[2],
			structureRebuild[3], knowledgeReset, knowledgeTotalUtil, knowledgeInfogap,
			knowledgeRestoreOld, databaseLearn, databaseGenerate, evidencebaseEvaluate,
			bayesImport, bayesExport, bayesConvert, bayesInit
		};
		setEnabled(items, !evi);
	}
	
	public void probsChanged()
	{
		// Relative entropy is shown only when a reference distribution is locked; otherwise -1 is
		// shown. Absolute entropy is always refreshed.
		if (status == 1)
		{
			relEntropyDisplay.setValue(-1);
		} else
		{
			relEntropyDisplay.setValue(skb.getrelEntropy());
		}
		runningDisplay.setValue(skb.getabsEntropy());
		displayToolBar.repaint();
	}
	public void evidenceError(KBE kbe)
	{
		// Contradictory evidence is reported and then all evidence is removed; a failure of that
		// reset is ignored.
		statusBar.showStatus("Contradiction in evidence.");
		statusBar.showMessage(kbe.toString());
		try
		{
			skb.resetEvidence();
		} catch (KBE resetFailure)
		{
		}
	}
	
	/**
	 * Asks for confirmation, then exits (or disposes the frame in an applet).
	 */
	private void exit()
	{
		// OK sits at index 0, which equals YES_OPTION, so only OK exits. Cancel or closing the
		// dialog returns another value and keeps the frame open.
		Object[] options =
		{ "OK", "CANCEL" };
		int n = JOptionPane.showOptionDialog(this, "Do you really want to exit SPIRITshell?",
		"Confirm exit", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
		options, options[0]);
		if (n == JOptionPane.YES_OPTION)
		{
			// In an applet only this frame is disposed; as an application the whole virtual
			// machine ends.
			if (inApplet)
			{
				dispose();
			} else
			{
				System.exit(0);
			}
		}
	}
	
	/**
	 * Exports a knowledge base as a *.net-file or as a *.xml-file.
	 */
	private void exportBayes()
	{
		// In an applet nothing is exported and only a notice is shown.
		if (inApplet)
		{
			statusBar.showStatus("Restricted applet.");
			statusBar
			.showMessage("Exporting bayes files is impossible with the applet version of SPIRIT.");
			return;
		}
		try
		{
			XMLExport export = new XMLExport();
			// The chooser starts in the folder of the current file.
			ExportBayesFileChooser fc = new ExportBayesFileChooser(selectedFile.getParent());
			if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				// convertToBayes makes the converted copy current, so the export below writes the
				// Bayes version whenever the base was not already generated as one.
				if (!skb.isBayesianGenerated())
				{
					convertToBayes();
				}
				// The format follows the selected filter's description, so these strings must
				// match what ExtensionFileFilter reports for the filters added in
				// ExportBayesFileChooser.
				if (fc.getFileFilter().getDescription().equals(
						"XML-based Bayes Interchange Format files (.xml)"))
				{
					String fileAbsolutePath = fc.getSelectedFile().getAbsolutePath();
					// A name without a dot gets .xml appended. A name with a dot but not ending in
					// .xml leads to a question, and yes appends .xml, so "a.b" becomes "a.b.xml"
					// while "net1" becomes "net1.xml" without asking.
					if (fileAbsolutePath.indexOf(".") < 0)
					{
						fileAbsolutePath += ".xml";
					}
					if (((fileAbsolutePath.length() - 4) != fileAbsolutePath.indexOf(".xml")))
					{
						int save = JOptionPane.showOptionDialog(this,
								"Would you like to store the file with the ending \".xml\"",
								"Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
								null, null, null);
						if (save == JOptionPane.YES_OPTION)
						{
							fileAbsolutePath += ".xml";
						}
					}
					File selectedFile = new File(fileAbsolutePath);
					try
					{
						// An existing file is written only after the overwrite question is
						// answered yes; the question is not asked for a new file.
						if (!selectedFile.exists()
								|| (selectedFile.exists() && (JOptionPane
								.showOptionDialog(this,
										"Would you like to overwrite the already existing file?",
										"Question", JOptionPane.YES_NO_OPTION,
										JOptionPane.QUESTION_MESSAGE, null, null, null) == JOptionPane.YES_OPTION)))
						{
							displayMessage("Exporting KBase to XML file.", null);
							if (ruleChanged)
							{
								convertToBayes();
							}
							export.exportXML(skb, selectedFile);
							statusBar.showStatus("KBase exported to XML file.");
							statusBar.showMessage(" ");
						}
					} catch (Exception e)
					{
						displayMessage("Exporting KBase to XML file.", null);
						if (ruleChanged)
						{
							convertToBayes();
						}
						export.exportXML(skb, selectedFile);
						statusBar.showStatus("KBase exported to XML file.");
						statusBar.showMessage(" ");
					}
				} else if (fc.getFileFilter().getDescription().equals("HUGIN Format files (.net)"))
				{
					String fileAbsolutePath = fc.getSelectedFile().getAbsolutePath();
					if (fileAbsolutePath.indexOf(".") < 0)
					{
						fileAbsolutePath += ".net";
					}
					if (((fileAbsolutePath.length() - 4) != fileAbsolutePath.indexOf(".net")))
					{
						int save = JOptionPane.showOptionDialog(this,
								"Would you like to store the file with the ending \".net\"",
								"Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
								null, null, null);
						if (save == JOptionPane.YES_OPTION)
						{
							fileAbsolutePath += ".net";
						}
					}
					File selectedFile = new File(fileAbsolutePath);
					try
					{
						if (!selectedFile.exists()
								|| (selectedFile.exists() && (JOptionPane
								.showOptionDialog(this,
										"Would you like to overwrite the already existing file?",
										"Question", JOptionPane.YES_NO_OPTION,
										JOptionPane.QUESTION_MESSAGE, null, null, null) == JOptionPane.YES_OPTION)))
						{
							displayMessage("Exporting KBase to NET file.", null);
							if (ruleChanged)
							{
								convertToBayes();
							}
							// The NET text goes through a PrintWriter that is closed before its
							// file writer.
							FileWriter fileWriter = new FileWriter(selectedFile);
							PrintWriter pw = new PrintWriter(fileWriter);
							NETExport.exportNET(skb, pw);
							statusBar.showStatus("KBase exported to NET file.");
							statusBar.showMessage(" ");
							pw.close();
							fileWriter.close();
						}
					} catch (Exception e)
					{
						displayMessage("Exporting KBase to NET file.", null);
						if (ruleChanged)
						{
							convertToBayes();
						}
						FileWriter fileWriter = new FileWriter(selectedFile);
						PrintWriter pw = new PrintWriter(fileWriter);
						NETExport.exportNET(skb, pw);
						statusBar.showStatus("KBase exported to NET file.");
						statusBar.showMessage(" ");
						pw.close();
						fileWriter.close();
					}
				}
			}
		} catch (Exception e)
		{
			displayError(e);
		}
	}
	
	/**
	 * Evaluates the evidence rules for every observation of a database and writes
	 * the results to a log file.
	 */
	private void generateEvidenceDatabase()
	{
		// In an applet no database is read and only a notice is shown.
		if (inApplet)
		{
			statusBar.showStatus("Restricted applet.");
			statusBar
			.showMessage("Opening database files is impossible with the applet version of SPIRIT.");
			return;
		}
		Reader reader;
		Reader reader2;
		// first get file descriptors
		if (dataBaseEvidenceGenerateChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			String fileAbsolutePath = dataBaseEvidenceGenerateChooser.getSelectedFile()
			.getAbsolutePath();
			int index = fileAbsolutePath.indexOf(".spirit-db");
			// The log is named after the part before ".spirit-db", for example "/db/car.spirit-db"
			// gives "/db/car_" + timestamp + ".log"; a path without it is taken whole.
			String evidenceFileName = index < 0 ? fileAbsolutePath
			: fileAbsolutePath.substring(0, index);
			// The same database is opened three times: reader copies data lines into the log,
			// reader2 is handed to getDatabaseIndices, and reader3 only counts lines for the
			// progress bar.
			Reader reader3;
			try
			{
				// If the chosen path cannot be opened, the same path with .spirit-db appended is
				// tried before the error is shown.
				reader = getFileReader(fileAbsolutePath);
				reader2 = getFileReader(fileAbsolutePath);
				reader3 = getFileReader(fileAbsolutePath);
			} catch (Exception e)
			{
				try
				{
					reader = getFileReader(fileAbsolutePath + ".spirit-db");
					reader2 = getFileReader(fileAbsolutePath + ".spirit-db");
					reader3 = getFileReader(fileAbsolutePath + ".spirit-db");
				} catch (Exception doubleThrow)
				{
					reader = null;
					reader2 = null;
					reader3 = null;
					displayError(e);
				}
			}
			try
			{
				statusBar.showStatus("Generating evidence database");
				statusBar.showMessage(" ");
				// MONTH is zero based, hence the +1, and setZero pads single digits, so the minute
				// 7 is written as 07.
				GregorianCalendar cal = new GregorianCalendar();
				// time stamp for the name of the log file
				String timeStamp = setZero(cal.get(Calendar.DAY_OF_MONTH)) + "-"
						+ setZero(cal.get(Calendar.MONTH) + 1) + "-"
						+ setZero(cal.get(Calendar.YEAR)) + "_"
						+ setZero(cal.get(Calendar.HOUR_OF_DAY)) + "-"
						+ setZero(cal.get(Calendar.MINUTE)) + "_"
						+ setZero(cal.get(Calendar.SECOND));
				Writer writer = new FileWriter(evidenceFileName + "_" + timeStamp + ".log");
				PrintWriter pw = new PrintWriter(writer);
				LineNumberReader lineReader = new LineNumberReader(reader);
				LineNumberReader lineReader2 = new LineNumberReader(reader3);
				pw.println("// Evidence database generated by SPIRITshell " + VERSION);
				pw.println();
				String line = "";
				int zeilenZahl = 0;
				// Counting every line, comments and header included, sets the progress bar maximum
				// before any evidence is processed.
				while (lineReader2.readLine() != null)
				{
					zeilenZahl++;
				}
				statusBar.getProgressBar().setMaximum(zeilenZahl);
				// skip comments up to the header line with the variable names
				do
				{
					// Lines are skipped until one contains the first variable's name and does not
					// start with a slash, which is taken as the header line.
					line = lineReader.readLine();
				} while (!line.contains(skb.getVar(0).getName()) || line.startsWith("/"));
				// The log header repeats the database header and adds each evidence rule in square
				// brackets, separated by spaces.
				String str = " ";
				str += line;
				str += " ";
				// generate the header of the log-file from the rules
				for (int i = 0; i < skb.getEvidenceRuleCount(); i++)
				{
					str += "[";
					str += skb.getEvidenceRules().get(i).toString();
					str += "]";
					if (i < (skb.getEvidenceRuleCount() - 1))
					{
						str += " ";
					}
				}
				pw.println(str);
				// first get the indices and default value if evidence is not provided
				Vector tempVector = skb.getDatabaseIndices(reader2);
				// Element 0 maps columns to variable indices. Each later element holds one
				// observation's value indices, with -1 where no value is given, and that variable
				// then gets no evidence.
				int[] varIndices = (int[]) tempVector.get(0);
				int[] valueIndices;
				for (int j = 1; j < tempVector.size(); j++)
				{
					// one observation at a time
					valueIndices = (int[]) tempVector.get(j);
					// The j-th observation is paired with the next line lineReader returns after
					// the header, so both readers must see the data lines in the same order.
					str = " ";
					line = lineReader.readLine();
					str += line;
					str += " ";
					// valueIndices must hold at least one entry per variable of the base.
					for (int i = 0; i < skb.getVarCount(); i++) // set the evidence
					{
						if (valueIndices[i] != -1)
						{
							skb.requestEvidenceAssignment(varIndices[i], valueIndices[i]);
						}
					}
					// write the rule probabilities under this evidence
					for (int i = 0; i < skb.getEvidenceRuleCount(); i++)
					{
						// Each evidence rule's probability under this observation's evidence is
						// appended in brackets.
						double prob = skb.ruleProb((Rule) skb.getEvidenceRules().get(i));
						str += "[";
						str += prob;
						str += "] ";
					}
					pw.println(str);
					// Evidence is cleared after each observation, so observations do not mix.
					skb.resetEvidence(); // before next observation, delete evidence
					statusBar.getProgressBar().setValue(j);
				}
				writer.close();
				statusBar.getProgressBar().setValue(zeilenZahl);
				statusBar.showStatus("Evidence database generated");
				statusBar.showMessage(" ");
			} catch (Exception failure)
			{
				displayError(failure);
			} finally
			{
				// All three readers are closed even after a failure, and errors from closing are
				// ignored.
				try
				{
					reader.close();
					reader2.close();
					reader3.close();
				} catch (Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * Generates a database according to a knowledge base.
	 */
	private void generateDatabase()
	{
		// In an applet no database is generated and only a notice is shown.
		if (inApplet)
		{
			statusBar.showStatus("Restricted applet.");
			statusBar
			.showMessage("Generating databases is impossible with the applet version of SPIRIT.");
			return;
		}
		// first get file descriptors
		if (dataBaseGenerateChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			// ".spirit-db" has 10 characters, hence length minus 10. "data" becomes
			// "data.spirit-db" directly, while "data.txt" leads to a question whose yes gives
			// "data.txt.spirit-db".
			String fileAbsolutePath = dataBaseGenerateChooser.getSelectedFile().getAbsolutePath();
			if (fileAbsolutePath.indexOf(".") < 0)
			{
				fileAbsolutePath += ".spirit-db";
			}
			if (((fileAbsolutePath.length() - 10) != fileAbsolutePath.indexOf(".spirit-db")))
			{
				int save = JOptionPane.showOptionDialog(this,
						"Would you like to store the file with the ending \".spirit-db\"",
						"Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
						null, null);
				if (save == JOptionPane.YES_OPTION)
				{
					fileAbsolutePath += ".spirit-db";
				}
			}
			try
			{
				// A new file is written at once; an existing one only after the overwrite question
				// is answered yes.
				if (!new File(fileAbsolutePath).exists()
						|| (new File(fileAbsolutePath).exists() && (JOptionPane
						.showOptionDialog(this,
								"Would you like to overwrite the already existing file?", "Question",
								JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
								null, null) == JOptionPane.YES_OPTION)))
				{
					// The observation count was checked to be positive by the chooser's
					// showSaveDialog.
					int n = dataBaseGenerateChooser.observations;
					try
					{
						Writer writer = new FileWriter(fileAbsolutePath);
						PrintWriter pw = new PrintWriter(writer);
						pw.println("// Database generated by SPIRITshell " + VERSION + " (" + n
								+ " observations)");
						pw.println();
						String str = "";
						// The header line lists the variable names in base order, separated by
						// single spaces.
						for (int i = 0; i < skb.getVarCount(); i++)
						{
							str += skb.getVar(i).getName();
							if (i < skb.getVarCount() - 1)
							{
								str += " ";
							}
						}
						pw.println(str);
						statusBar.showStatus("Generating " + n + " observations...");
						statusBar.showMessage(" ");
						int[] values;
						for (int i = 0; i < n; i++)
						{
							// Each sample holds one value index per variable, written as that
							// variable's value names in the same order as the header.
							values = skb.generateObservationVector();
							str = "";
							for (int j = 0; j < values.length; j++)
							{
								str += skb.getVar(j).getValueName(values[j]);
								if (j < values.length - 1)
								{
									str += " ";
								}
							}
							pw.println(str);
						}
						writer.close();
						statusBar.showStatus("Database generated.");
						statusBar.showMessage(" ");
					} catch (Exception e)
					{
						displayError(e);
					}
				}
			} catch (Exception failure)
			{
				// An exception around the overwrite question repeats the generation once without
				// asking, and this copy writes no version in its first comment line.
				int n = dataBaseGenerateChooser.observations;
				try
				{
					Writer writer = new FileWriter(fileAbsolutePath);
					PrintWriter pw = new PrintWriter(writer);
					pw.println("// Database generated by SPIRITshell (" + n + " observations)");
					pw.println();
					String str = "";
					for (int i = 0; i < skb.getVarCount(); i++)
					{
						str += skb.getVar(i).getName();
						if (i < skb.getVarCount() - 1)
						{
							str += " ";
						}
					}
					pw.println(str);
					statusBar.showStatus("Generating " + n + " observations...");
					statusBar.showMessage(" ");
					int[] values;
					for (int i = 0; i < n; i++)
					{
						values = skb.generateObservationVector();
						str = "";
						for (int j = 0; j < values.length; j++)
						{
							str += skb.getVar(j).getValueName(values[j]);
							if (j < values.length - 1)
							{
								str += " ";
							}
						}
						pw.println(str);
					}
					writer.close();
					statusBar.showStatus("Database generated.");
					statusBar.showMessage(" ");
				} catch (Exception e)
				{
					displayError(e);
				}
			}
		}
	}
	
	/**
	 * Returns the current <code>ShellKBase</code>.
	 * 
	 * @return the current <code>ShellKBase</code>
	 */
	public ShellKBase getskb()
	{
		return skb;
	}
	
	/**
	 * Reads the alpha parameter of database-import from the User Info table.
	 */
	private double getDatabaseAlpha()
	{
		// The stored text is parsed as a double, for example "0.5" gives 0.5. A missing entry or
		// text that is not a number gives 1.0. learnDatabase(int) passes the result as its second
		// argument.
		Object alphaTag = skb.getUserInfo(databaseAlphaTag);
		if (alphaTag != null)
		{
			try
			{
				return (new Double(alphaTag.toString())).doubleValue();
			} catch (NumberFormatException e)
			{
				return 1.0;
			}
		}
		return 1.0;
	}
	
	/**
	 * Retrieve a reader for file in the file system or relative to the base URL.
	 * @param absoluteFilePath		complete path to file
	 * @return						reader for the file or url
	 * @throws Exception
	 */
	private Reader getFileReader(String absoluteFilePath) throws Exception
	{
		// Without a base URL the path is read from the file system. With one, it is resolved
		// against the base URL by the rules of java.net.URL and read from the opened stream.
		Reader reader;
		if (baseURL == null)
		{
			reader = new FileReader(absoluteFilePath);
		} else
		{
			URL url = new URL(baseURL, absoluteFilePath);
			reader = new InputStreamReader(url.openStream());
		}
		return reader;
	}
	
	public static ImageIcon getIcon(String imageName)
	{
		ImageIcon icon = null;
		// Lookup order is png, then gif, then empty.png, for example "images-Future/lock.png". new
		// ImageIcon(URL) throws NullPointerException for the null URL of a missing resource, and
		// that exception drives the fallbacks. In an applet, lookup is relative to ImageHelp;
		// otherwise it uses the class path root.
		String folder = "images-" + iconFolderName + "/";
		// Besides this frame's applet flag, the bank clerk applet's static flag also selects the
		// lookup relative to ImageHelp.
		if (inApplet || BankClerkApplet.applet)
		{
			try
			{
				ImageHelp in = new ImageHelp();
				Class oClass = in.getClass();
				icon = new ImageIcon(oClass.getResource(folder + imageName + ".png"));
			} catch (NullPointerException e)
			{
				try
				{
					ImageHelp in = new ImageHelp();
					Class oClass = in.getClass();
					icon = new ImageIcon(oClass.getResource(folder + imageName + ".gif"));
				} catch (NullPointerException doubleE)
				{
					ImageHelp in = new ImageHelp();
					Class oClass = in.getClass();
					icon = new ImageIcon(oClass.getResource(folder + "empty.png"));
				}
			}
			return icon;
		}
		try
		{
			icon = new ImageIcon(SPIRITshell.class.getResource("/" + folder + imageName + ".png"));
		} catch (NullPointerException e)
		{
			try
			{
				icon = new ImageIcon(SPIRITshell.class.getResource("/" + folder + imageName + ".gif"));
			} catch (NullPointerException doubleE)
			{
				icon = new ImageIcon(SPIRITshell.class.getResource("/" + folder + "empty.png"));
			}
		}
		return icon;
	}
	
	private void handleIterationError(KBE kbe)
	{
		// Codes are checked in order: OPIMPNOW is ignored, LEGSIZE is handed to demo, which reacts
		// only to code 13, and FATAL reports a zero premise probability. Every other code, or a
		// null KBE, is reported as a contradiction.
		if ((kbe != null) && (KBE.OPIMPNOW == kbe.getCode()))
		{
			return;
		} else if ((kbe != null) && (kbe.getCode() == KBE.LEGSIZE))
		{
			demo(kbe);
		} else if ((kbe != null) && (kbe.getCode() == KBE.FATAL))
		{
			displayError("Contradiction - Premiss probability zero !");
		} else
		{
			displayError("Contradiction!");
		}
	}
	
	/**
	 * Reads in a whole Bayes Interchange Format, HUGIN *.net or XML file and adds it as a new
	 * knowledge base.
	 */
	private void importBayes()
	{
		// In an applet nothing is imported and only a notice is shown.
		if (inApplet)
		{
			statusBar.showStatus("Restricted applet.");
			statusBar
			.showMessage("Opening files is impossible with the applet version of SPIRIT.");
			return;
		}
		// first get file descriptors
		ImportBayesFileChooser fc = new ImportBayesFileChooser(OptionsDialog.readFolder() + "\\NET");
		// The current base is kept so it can become current again if the import throws.
		ShellKBase tskb = skb;
		try
		{
			
			if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				File tempFile;
				tempFile = fc.getSelectedFile();
				// Matching is case-insensitive, so "car.BIF" counts as BIF. Each branch starts a
				// fresh knowledge base; if parsing fails the previous one stays current.
				if (tempFile.getName().toLowerCase().endsWith(".bif"))
				{
					// The non sequential check box of the chooser is passed to the BIF and XML
					// parsers.
					statusBar.showStatus("Importing BIF file...");
					createKBase();
					skb.setBlocked(true);
					Reader reader = getFileReader(tempFile.getAbsolutePath());
					BIFv01Parser hp = new BIFv01Parser(skb, reader);
					hp.parse(fc.isNon_Seq());
					reader.close();
					addKnowledge(new File(tempFile.getAbsolutePath()));
				} else if (tempFile.getName().toLowerCase().endsWith(".net"))
				{
					statusBar.showStatus("Importing NET file...");
					createKBase();
					skb.setBlocked(true);
					Reader reader = getFileReader(tempFile.getAbsolutePath());
					NETParser np = new NETParser(skb, reader);
					np.parse();
					reader.close();
					addKnowledge(new File(tempFile.getAbsolutePath()));
				} else if (tempFile.getName().toLowerCase().endsWith(".xml"))
				{
					statusBar.showStatus("Importing XML file...");
					createKBase();
					skb.setBlocked(true);
					// The XML parser reads the file itself rather than through getFileReader.
					XMLParser xp = new XMLParser(skb, new File(tempFile.getAbsolutePath()), fc
					.isNon_Seq());
					xp.parse();
					addKnowledge(new File(tempFile.getAbsolutePath()));
				} else
				{
					// The early return is fine because no new base was created and the current one
					// was not blocked.
					displayMessage("Illegal file name.",
							"Bayes files have to end with either .NET, .BIF or .XML");
					return;
				}
			}
		} catch (Exception ex)
		{
			displayError(ex);
			// A failing parse leaves the half-filled base behind and makes the previous base
			// current again before unblocking.
			skb = tskb;
		}
		skb.setBlocked(false);
		validate();
		repaint();
		updateMenu();
		updateIterationButtons();
	}
	
	public void iterationError(OutOfMemoryError o)
	{
		displayError(o);
	}
	public void iterationError(KBE kbe)
	{
		// The iteration is ended, and if ending throws, the original error is shown again. The
		// start controls are then reset so another iteration can be started.
		displayError(kbe);
		try
		{
			skb.endIteration();
		} catch (KBE e)
		{
			displayError(kbe);
		}
		startButton.setSelected(false);
		knowledgeIteration.setSelected(false);
		stepButton.setEnabled(true);
		ImageIcon icon = getIcon("iteration");
		startButton.setIcon(icon);
		knowledgeIteration.setIcon(icon);
		iterationStateChanged();
		// When the error's first info element is an Integer, it is taken as the index of the
		// failing rule, and that rule is selected.
		int ruleIndex = -1;
		if (kbe.getInfo().size() > 0 && kbe.getInfo().elementAt(0) instanceof Integer)
		{
			Integer i = (Integer) kbe.getInfo().elementAt(0);
			ruleIndex = i.intValue();
			skb.requestRuleSelection(ruleIndex);
		}
		handleIterationError(kbe);
		// Relative entropy shows -1 unless a reference distribution is locked.
		if (status == 1)
		{
			relEntropyDisplay.setValue(-1);
		} else
		{
			relEntropyDisplay.setValue(skb.getrelEntropy());
		}
		runningDisplay.setValue(skb.getabsEntropy());
		displayToolBar.repaint();
	}
	public void iterationInterrupted()
	{
		// Runs after a stop request: controls are restored, the next rule and its deviation are
		// shown, and the iteration is ended before the rules switched off for it are reactivated.
		stepButton.setEnabled(true);
		ImageIcon icon = getIcon("iteration");
		startButton.setIcon(icon);
		knowledgeIteration.setIcon(icon);
		displayToolBar.repaint();
		statusBar.showStatus("Iteration interrupted.");
		statusBar.showMessage(" ");
		showNextRule();
		try
		{
			skb.endIteration();
		} catch (KBE kbe)
		{
		}
		iterationStateChanged();
		// r counts active rules in the selected folder whose current probability is not valid for
		// their prescribed probability at the threshold. pc counts conditionals whose premise
		// probability is at or below the threshold, so with a threshold of 0.01 a premise
		// probability of 0.005 is counted.
		int r = 0,pc=0;
		try 
			{double threshold=skb.getThreshold();
			for (int i = 0; i < skb.getRuleCount(); i++)
			{
				Rule rule = skb.getRule(i);
				if ((rule.getFolder() == mainPanel.getRuleWindow().getSelectedRuleFolder())
						&& (rule.getActivity() == 2))
				{
					PreProb pp = rule.getPreProb();
					double p = skb.ruleProb(rule);
					if (!pp.valid(p, threshold))
					{r++;}
				}
				if (rule instanceof Conditional)
				{
					double pr=skb.rulePremProb(rule);
					if (pr<=threshold)
					{pc++;}
				}
			}
			} catch (KBE kbe) {}
			// The message gives the count in singular or plural, for example "1 activated rule is
			// not valid (yet).".
			statusBar.showMessage(r == 0 ? "All activated rules are currently valid."
				: (r + (r == 1 ? " activated rule is" : " activated rules are") + " not valid (yet)."));
		try
		{
			double moi = skb.computeMeasureOfInconsistency();
			moiDisplay.setValue(moi);
			if (pc>0)
			{
				// When at least one premise is at or below the threshold, the user is offered the
				// premise editor; answer 0 is YES_OPTION.
				int confirm=
				JOptionPane.showConfirmDialog(this,
				"The premise probabilities of "+pc+" rules are below the threshold of "+skb.getThreshold()+
				".\n You should consider to explicitly assign positive probabilities to these premises, by adding suitable facts.\n\n "+
				"Would you like to open the Premise Probability Editor for this?"
				, "Conditional inconsistency",JOptionPane.YES_NO_OPTION);
				if (confirm==0) openPremDialog();
				
			}
		} catch (Exception ex)
		{
		}
		if (status == 1)
		{
			relEntropyDisplay.setValue(-1);
		} else
		{
			relEntropyDisplay.setValue(skb.getrelEntropy());
		}
		runningDisplay.setValue(skb.getabsEntropy());
		displayToolBar.repaint();
	}
	private void iterationStateChanged()
	{
		// When no iteration is running, every rule tagged with ruleOutTag by startIteration or
		// ComputeInfogap loses its tag and has its activity toggled back, with the base blocked
		// during the loop.
		boolean it = skb.isIterating();
		if (!it)
		{
			// reactivate the rules that were switched off for the iteration
			skb.setBlocked(true);
			for (int i = 0; i < skb.getRuleCount(); i++)
			{
				try
				{
					Rule rule = skb.getRule(i);
					if (rule.getUserInfo(ruleOutTag) != null)
					{
						rule.setUserInfo(ruleOutTag, null);
						skb.toggleRuleActivity(rule);
					}
				} catch (KBE kbe)
				{
				}
			}
			skb.setBlocked(false);
			// The null check lets this run before the constructor has created the main panel.
			if (mainPanel != null)
			{
				mainPanel.updateWindows(false);
			}
		}
		// While iterating, file, rebuild, reset, lock and mode actions and most menu items are
		// disabled; the start and step controls are handled by the iteration callbacks.
		newButton.setEnabled(!it);
		openButton.setEnabled(!it);
		saveButton.setEnabled(!it);
		closeButton.setEnabled(!it);
		rebuildButton.setEnabled(!it);
		resetButton.setEnabled(!it);
		sichern.setEnabled(!it);
		iterationModeButton.setEnabled(!it);
		JMenuItem[] items =
		{
			fileNew, fileOpen, fileClose, fileSave, fileSaveAs, filePrint, filePrintGraph,
			structureOptimalRebuild, structureRebuild[0], structureRebuild[1], structureRebuild[2],
			structureRebuild[3], knowledgeReset, knowledgeSave, knowledgeTotalUtil, knowledgeInfogap,
			knowledgeRestoreOld, databaseLearn, databaseGenerate, evidencebaseEvaluate,
			bayesImport, bayesExport, bayesConvert, bayesInit, windowPremDialog
		};
		setEnabled(items, !it);
		displayToolBar.repaint();
	}
	
	/**
	 * Updates the iteration status in the status tool bar.
	 * 
	 */
	public void iterationStepped()
	{
		// Index 2 of the status holds the global iteration count and index 6 the current entropy.
		// When the count changes to a new non-zero value, for example from 3 to 4, the display is
		// updated and every rule's alpha is stored, so restoreOldKnowledge returns to the last
		// completed iteration.
		stepsDisplay.increase();
		double[] s = (double[]) null;
		try
		{
			s = skb.getIterationStatus();
			double oldValue = iterationsDisplay.getValue();
			if ((oldValue != s[2]) && (s[2] != 0))
			{
				iterationsDisplay.setValue(s[2]);
				storeOldKnowledge();
			}
			if (status == 1)
			{
				relEntropyDisplay.setValue(-1);
			} else
			{
				relEntropyDisplay.setValue(skb.getrelEntropy());
			}
			runningDisplay.setValue(s[6]);
			mainPanel.iterationStepped(s[6]);
			// The measure of inconsistency is computed only while its display is enabled.
			if (moiDisplay.isEnabled())
			{
				double moi = skb.computeMeasureOfInconsistency();
				moiDisplay.setValue(moi);
			}
		} catch (KBE kbe)
		{
			// If the status cannot be read, relative entropy shows -1 and the main panel steps
			// with 0.
			relEntropyDisplay.setValue(-1);
			displayToolBar.repaint();
			mainPanel.iterationStepped(0);
		}
	}
	public void iterationTerminated(long duration)
	{
		// Rules switched off for the iteration are reactivated before the start controls are
		// reset.
		iterationStateChanged();
		startButton.setSelected(false);
		knowledgeIteration.setSelected(false);
		stepButton.setEnabled(true);
		ImageIcon icon = getIcon("iteration");
		startButton.setIcon(icon);
		knowledgeIteration.setIcon(icon);
		statusBar.showStatus("Iteration terminated.");
		statusBar.showMessage(" ");
		// A negative duration leaves out the timing message.
		if (duration >= 0)
		{
			statusBar.showMessage("The iteration took " + duration + " milliseconds.");
		}
		if (status == 1)
		{
			relEntropyDisplay.setValue(-1);
		} else
		{
			relEntropyDisplay.setValue(skb.getrelEntropy());
		}
		runningDisplay.setValue(skb.getabsEntropy());
		displayToolBar.repaint();
	}
	
	/**
	 * Reads in a database chosen by the user and learns it.
	 */
	private void learnDatabase()
	{
		// In an applet no database is read and only a notice is shown.
		if (inApplet)
		{
			statusBar.showStatus("Restricted applet.");
			statusBar
			.showMessage("Opening database files is impossible with the applet version of SPIRIT.");
			return;
		}
		Reader reader = null; // input stream to learn from
		// first get file descriptors
		if (dataBaseChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			// If the chosen path cannot be opened, the same path with .spirit-db appended is
			// tried.
			String absoluteFilePath = dataBaseChooser.getSelectedFile().getAbsolutePath();
			try
			{
				reader = getFileReader(absoluteFilePath);
			} catch (Exception e)
			{
				try
				{
					reader = getFileReader(absoluteFilePath + ".spirit-db");
				} catch (Exception dobleThrow)
				{
					reader = null;
					displayError(e);
				}
			}
			try
			{
				statusBar.showStatus("Learning database...");
				statusBar.showMessage(" ");
				// The denominator was written to the user info table by the chooser just before,
				// so this reads back the value the user entered.
				double denominator = getDataBaseDenominator();
				// The learn call returns the number of observations read, which is reported in the
				// message line.
				int n = skb.learnDatabase(reader, denominator);
				statusBar.showStatus("Database learned.");
				statusBar.showMessage("The database contained " + n + " observations.");
			} catch (Exception failure)
			{
				displayError(failure);
			} finally
			{
				try
				{
					// The reader is closed even after a failure, and errors from closing are
					// ignored.
					reader.close();
				} catch (Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * Opens the demo database from the JAR and learns it.
	 * @param i		negative to look the database up relative to the applet classes
	 */
	public void learnDatabase(int i)
	{
		// The demo database comes from a bundled resource. A negative argument looks it up
		// relative to ImageHelp's package, any other value through the system class loader.
		Reader reader = null;
		URL base = null;
		if (i < 0)
		{
			try
			{
				ImageHelp in = new ImageHelp();
				Class oClass = in.getClass();
				base = oClass.getResource("bankclerk/demos/kredit.spirit-db");
			} catch (Exception ex)
			{
			}
		} else
		{
			try
			{
				base = ClassLoader
				.getSystemResource("spirit/shell/bankclerk/demos/kredit.spirit-db");
			} catch (Exception e)
			{
			}
		}
		// Every failure here is swallowed, and the main panel is refreshed in any case.
		try
		{
			reader = new InputStreamReader(base.openStream());
		} catch (Exception e)
		{
		}
		try
		{
			// Unlike the interactive learnDatabase, this passes the stored alpha, not the
			// denominator, as the second argument.
			skb.learnDatabase(reader, getDatabaseAlpha());
			reader.close();
		} catch (Exception e)
		{
		}
		mainPanel.updateAll();
	}
	/**
	 * Reopens the knowledge base stored in the given file.
	 */
	private void openFile2(String fn)
	{
		// In an applet nothing is read and only a notice is shown.
		if (inApplet)
		{
			statusBar.showStatus("Restricted applet.");
			statusBar.showMessage("Opening files is impossible with the applet version.");
			return;
		}
		// A fresh base is created and made current before reading, so the reloaded file becomes a
		// separate entry in the main panel.
		createKBase();
		skb.setBlocked(true);
		Reader reader;
		// first get file descriptors
		try
		{
			reader = getFileReader(fn);
		} catch (Exception e)
		{
			try
			{
				reader = getFileReader(fn + ".spirit");
			} catch (Exception dobleThrow)
			{
				reader = null;
				displayError(e);
			}
		}
		try
		{
			skb.importFile(reader);
			reader.close();
			// The rebuild, reinit and evidence steps run only when there are variables and the
			// first has a non-negative enumeration index.
			if (skb.getVarCount() > 0 && skb.getVar(0).getEnum() >= 0)
			{
				skb.rebuild();
				skb.reinit(false);
				skb.assignEvidenceAll(false);
				statusBar.showMessage(null);
			}
		} catch (Exception failure)
		{
			displayError(failure);
		}
		skb.setBlocked(false);
		// The file is added to the main panel even when the import failed.
		addKnowledge(new File(fn));
		validate();
		repaint();
		updateMenu();
		updateIterationButtons();
	}
	
	/**
	 * Opens a knowledge base chosen by the user and imports it.
	 */
	private void openFile()
	{
		// Setting 0 before sichern releases any reference distribution; in an applet this happens
		// even though nothing is opened.
		status = 0;
		sichern();
		if (inApplet)
		{
			statusBar.showStatus("Restricted applet.");
			statusBar.showMessage("Opening files is impossible with the applet version.");
			return;
		}
		String path = OptionsDialog.readFolder();
		JFileChooser fc = new JFileChooser(path);
		fc.setFileFilter(new ExtensionFileFilter("spirit", "SPIRIT Knowledge Bases"));
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			// The chosen file is kept in a local, so the static selectedFile is not assigned here.
			File selectedFile = fc.getSelectedFile();
			createKBase();
			statusBar.showStatus("Importing...");
			statusBar.showMessage(" ");
			skb.setBlocked(true);
			Reader reader;
			// first get file descriptors
			try
			{
				reader = getFileReader(selectedFile.getAbsolutePath());
			} catch (Exception e)
			{
				try
				{
					reader = getFileReader(selectedFile.getAbsolutePath() + ".spirit");
				} catch (Exception dobleThrow)
				{
					reader = null;
					displayError(e);
				}
			}
			try
			{
				skb.importFile(reader);
				reader.close();
				statusBar.showStatus("KBase imported.");
				statusBar.showMessage(" ");
				// The rebuild, reinit and evidence steps run only when there are variables and the
				// first has a non-negative enumeration index, with progress shown in the message
				// line.
				if (skb.getVarCount() > 0 && skb.getVar(0).getEnum() >= 0)
				{
					statusBar.showMessage("Rebuilding...");
					skb.rebuild();
					statusBar.showMessage("Re-initing...");
					skb.reinit(false);
					statusBar.showMessage("Assigning evidence...");
					skb.assignEvidenceAll(false);
					statusBar.showMessage(null);
				}
			} catch (Exception failure)
			{
				displayError(failure);
			}
			skb.setBlocked(false);
			addKnowledge(selectedFile);
			validate();
			repaint();
			updateMenu();
			updateIterationButtons();
		}
	}
	
	/**
	 * Reads the demo knowledge base from the JAR.
	 * @param i		negative to look the file up relative to the applet classes
	 */
	public void openFile(int i)
	{
		URL base;
		String fileAbsolutePath = null;
		// A negative argument looks up the demo base relative to ImageHelp's package, any other
		// value through the system class loader.
		if (i < 0)
		{
			ImageHelp in = new ImageHelp();
			Class oClass = in.getClass();
			base = oClass.getResource("bankclerk/demos/wb.spirit");
			fileAbsolutePath = base.toString();
		} 
		else
		{
			base = ClassLoader.getSystemResource("spirit/shell/bankclerk/demos/wb.spirit");
			fileAbsolutePath = base.toString();
		}
		// The static selectedFile and the title are built from the resource URL's text.
		selectedFile = new File(base.toString());
		setFileAbsolutePath(selectedFile);
		closeWindows();
		createKBase();
		skb.setBlocked(true);
		Reader reader;
		try
		{
			reader = new InputStreamReader(base.openStream());
		} catch (Exception e)
		{
			reader = null;
		}
		try
		{
			skb.importFile(reader);
			reader.close();
			// The structure is rebuilt only when there are variables and the first has a
			// non-negative enumeration index.
			if ((skb.getVarCount() > 0) && (skb.getVar(0).getEnum() >= 0))
			{
				skb.rebuild();
				skb.reinit(false);
				skb.assignEvidenceAll(false);
			}
		} catch (Exception failure)
		{
			this.displayError(failure);
		}
		skb.setBlocked(false);
		File fileNew = new File(fileAbsolutePath);
		addKnowledge(fileNew);
		validate();
		repaint();
		updateMenu();
		updateIterationButtons();
	}
	
	public void openFile(String spiritFile)
	{
		ImageHelp in = new ImageHelp();
		Class oClass = in.getClass();
		// The name is looked up under Spirit-Demos/Wissensbasen next to ImageHelp, so "car" reads
		// Spirit-Demos/Wissensbasen/car.spirit.
		URL base = oClass.getResource("Spirit-Demos/Wissensbasen/" + spiritFile + ".spirit");
		File selectedFile = new File(base.toString());
		setFileAbsolutePath(selectedFile);
		closeWindows();
		createKBase();
		skb.setBlocked(true);
		Reader reader;
		try
		{
			reader = new InputStreamReader(base.openStream());
		} catch (Exception e)
		{
			reader = null;
		}
		try
		{
			skb.importFile(reader);
			reader.close();
			// The structure is rebuilt only when there are variables and the first has a
			// non-negative enumeration index.
			if (skb.getVarCount() > 0 && skb.getVar(0).getEnum() >= 0)
			{
				skb.rebuild();
				skb.reinit(false);
				skb.assignEvidenceAll(false);
			}
		} catch (Exception failure)
		{
			displayError(failure);
		}
		skb.setBlocked(false);
		addKnowledge(selectedFile);
		validate();
		repaint();
		updateMenu();
		updateIterationButtons();
	}
	
	/**
	 * Closing means clearing all windows and disabling the buttons etc.
	 */
	private void closeFile()
	{
		// A knowledge edit event with id 2 goes to the base's listeners, then the panel is
		// refreshed. The unselect event that follows reaches knowUnselected, which installs an
		// empty base and disables the menu items.
		KnowEditEvent event = new KnowEditEvent(skb, 2, null);
		skb.processKnowEditEvent(event);
		mainPanel.updateAll();
		skb.processKnowUnselected(skb);
		setToolBarEnable(false);
		System.gc();
	}
	
	/**
	 * Display the Premise Probability Editor.
	 */
	private void openPremDialog()
	{
		// The editor is 800 pixels wide with its preferred height capped at 500, centred on the
		// screen; a preferred height of 620 gives 500.
		PremDialog d = new PremDialog(skb, this);
		Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
		int w = 800;
		int h = Math.min(500, d.getPreferredSize().height);
		d.setBounds((ss.width - w) / 2, (ss.height - h) / 2, w, h);
		d.show();
	}
	
	public void optionChanged(int optionCode)
	{
		// Option events that arrive while updateMenu runs are ignored, so its own option reads
		// cannot start a second update.
		if (inUpdateMenu)
		{
			return;
		}
		// Codes 1 to 4, 6 and 7 each refresh the menu and report the new setting; any other code
		// is ignored.
		switch (optionCode)
		{
			case 1:
			updateMenu();
			statusBar.showStatus("Automatic propagation "
			+ (skb.getAutoPropagation() ? "on." : "off."));
			break;
			case 2:
			updateMenu();
			statusBar.showStatus("Reinit after rebuild "
			+ (skb.getAutoReinit() ? "on." : "off."));
			statusBar.showMessage(" ");
			break;
			case 3:
			updateMenu();
			mainPanel.updateWindows(false);
			statusBar.showStatus("Evaluation of passive rules "
			+ (skb.getEvaluatePassiveRules() ? "on." : "off."));
			statusBar.showMessage(" ");
			break;
			case 4:
			updateMenu();
			mainPanel.updateWindows(false);
			statusBar.showStatus("Threshold set to " + skb.getThreshold() + ".");
			statusBar.showMessage(" ");
			break;
			case 7:
			updateMenu();
			mainPanel.updateWindows(false);
			statusBar.showStatus("Max. iter. set to " + skb.getInfogapMaxIt() + ".");
			break;
			case 6:
			updateMenu();
			mainPanel.updateWindows(false);
			statusBar.showStatus("Threshold set to " + skb.getThresholdEps() + ".");
			statusBar.showMessage(" ");
			break;
		}
	}
	
	private int rebuild(int enumMethod, boolean withReinit) throws KBE
	{
		// The variables are enumerated with the chosen method before the structure is rebuilt.
		statusBar.showStatus("Enumerating (method " + enumMethodNames[enumMethod] + ")...");
		skb.enumerateVars(enumMethod);
		statusBar.showStatus("Rebuilding  (method " + enumMethodNames[enumMethod] + ")...");
		skb.rebuild();
		// Without reinit every rule's alpha is set back to 1. A failed reinit is only reported and
		// not thrown.
		if (!withReinit)
		{
			for (int i = 0; i < skb.getRuleCount(); i++)
			{
				skb.getRule(i).setAlpha(1);
			}
			statusBar.showStatus("Rebuild completed.");
		} else
		{
			statusBar.showStatus("Reinit...");
			try
			{
				skb.reinit(false);
				statusBar.showStatus("Rebuild + reinit completed.");
			} catch (KBE kbe)
			{
				statusBar.showStatus("Rebuild completed (reinit failed).");
			}
		}
		statusBar.showMessage(" ");
		// The returned value is the total number of configurations over all LEGs.
		return showLEGInfo();
	}
	
	public void rebuildOptimal() throws KBE
	{
		// Every enumeration method is tried, and the one with the smallest total configuration
		// count wins, with ties going to the earlier method. For sizes 120, 96, 96 and 150 method
		// 1 wins. A method that throws is skipped.
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		int best = -1;
		int bestMethod = -1;
		int varCount = skb.getVarCount();
		// Holds each variable's enumeration index as it was under the best method so far.
		int[] enume = new int[varCount];
		for (int i = 0; i < enumMethods.length; i++)
		{
			try
			{
				int enumMethod = enumMethods[i];
				statusBar.showStatus("Enumerating (method " + enumMethodNames[enumMethod] + ")...");
				statusBar.showMessage(" ");
				skb.enumerateVars(enumMethod);
				statusBar.showStatus("Rebuilding  (method " + enumMethodNames[enumMethod] + ")...");
				statusBar.showMessage(" ");
				skb.rebuild();
				int size = showLEGInfo();
				if ((best < 0) || (size < best))
				{
					best = size;
					bestMethod = i;
					for (int j = 0; j < varCount; j++)
					{
						enume[j] = skb.getVar(j).getEnum();
					}
				}
			} catch (KBE kbe)
			{
			}
		}
		// best stays -1 only when every method threw.
		if (best < 0)
		{
			statusBar.showStatus("Rebuild impossible.");
			statusBar.showMessage("None of the rebuild methods could be applied.");
		} else
		{
			// the last method tried is still built, all others have to be restored
			if (bestMethod != (enumMethods.length - 1))
			{
				// Because the last tried method is still built, restoring the recorded enumeration
				// and rebuilding is needed only when another method won.
				for (int j = 0; j < varCount; j++)
				{
					skb.getVar(j).setEnum(enume[j]);
				}
				skb.rebuild();
			}
			// Without auto reinit every rule's alpha is set to 1; otherwise the base is
			// reinitialised.
			if (!skb.getAutoReinit())
			{
				for (int i = 0; i < skb.getRuleCount(); i++)
				{
					skb.getRule(i).setAlpha(1);
				}
				statusBar.showStatus("Rebuild with " + enumMethodNames[bestMethod]);
				statusBar.showMessage(" ");
			} else
			{
				skb.reinit(false);
				statusBar.showStatus("Rebuild + reinited with " + enumMethodNames[bestMethod]);
				statusBar.showMessage(" ");
			}
			showLEGInfo();
			mainPanel.updateWindows(false);
		}
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	
	/**
	 * Resets the data fields of iteration status and Transinformation display.
	 * 
	 */
	private void resetIterationDisplays()
	{
		// Steps and iterations go to 0, relative entropy and transinformation to -1, and entropy
		// shows the base's current value.
		stepsDisplay.setValue(0);
		runningDisplay.setValue(skb.getabsEntropy());
		relEntropyDisplay.setValue(-1);
		iterationsDisplay.setValue(0);
		displayToolBar.repaint();
		transinformationDisplay.setValue(-1);
	}
	
	/**
	 * Restores the information of a specific knowledge buffer.
	 */
	void restoreKnowledgeBuffer(String bufferName)
	{
		try
		{
			// The buffer overwrites the knowledge, so stored previous-iteration alphas are dropped
			// as well.
			skb.restoreBuffer(bufferName);
			deleteOldKnowledge();
			resetIterationDisplays();
			// The info array follows addBuffer's argument order: entropy, relative entropy,
			// iterations, steps, so index 2 is iterations and index 3 steps.
			double[] r = skb.getBufferInfo(bufferName);
			stepsDisplay.setValue((int) r[3]);
			runningDisplay.setValue(skb.getabsEntropy());
			relEntropyDisplay.setValue(-1);
			iterationsDisplay.setValue((int) r[2]);
			displayToolBar.repaint();
			displayMessage("Buffer restored.", bufferName);
		} catch (KBE kbe)
		{
			displayError(kbe);
		}
		updateMenu();
	}
	
	/**
	 * Toggles between saving the current distribution as reference for the
	 * relative entropy and releasing it.
	 */
	private void sichern()
	{
		// Locking from status 1 copies each variable's probabilities into its old buffer and sets
		// every LEG's reference, after which relative entropy shows 0. Unlocking clears the
		// buffers and shows -1.
		Icon lockIcon = getIcon("lock");
		Icon unlockIcon = getIcon("unlock");
		if (status == 1)
		{
			sichern.setIcon(lockIcon);
			status = 2;
			for (int i = 0; i < skb.getVarCount(); i++)
			{
				Variable var = skb.getVar(i);
				var.setProbBufferOld();
			}
			LEG[] nodes = skb.getLEGForest().getLEGs();
			if (nodes.length > 0)
			{
				for (int i = 0; i < nodes.length; i++)
				{
					LEG node = nodes[i];
					node.setpsik();
				}
				String msg = "Distribution for compute the cross-entropy saved.";
				statusBar.showMessage(msg);
			}
		} else
		{
			sichern.setIcon(unlockIcon);
			status = 1;
			for (int i = 0; i < skb.getVarCount(); i++)
			{
				Variable var = skb.getVar(i);
				var.clearProbBufferOld();
			}
		}
		if (status == 1)
		{
			relEntropyDisplay.setValue(-1);
		} else
		{
			relEntropyDisplay.setValue(0);
		}
		relEntropyDisplay.repaint();
	}
	
	/**
	 * Restores the alpha parameters stored at the most recent complete iteration.
	 */
	private void restoreOldKnowledge()
	{
		// Only rules holding a stored Double get their alpha back; the others keep their current
		// alpha. The base is then reinitialised.
		for (int i = 0; i < skb.getRuleCount(); i++)
		{
			Rule rule = skb.getRule(i);
			Object info = rule.getUserInfo(OLD_ALPHA_KEY);
			if (info instanceof Double)
			{
				double alpha = ((Double) info).doubleValue();
				rule.setAlpha(alpha);
			}
		}
		try
		{
			skb.reinit(true);
			displayMessage("Old knowledge restored.",
					"Alphas from the most recent complete global iteration restored.");
		} catch (KBE kbe)
		{
			displayError(kbe);
		}
	}
	public void ruleActivityChanged(Rule rule)
	{
		// Activity 2 is reported as activated and any other value as deactivated.
		String msg = "Rule " + rule.getIndex();
		int act = rule.getActivity();
		if (act == 2)
		{
			msg += " activated.";
		} else
		{
			msg += " deactivated.";
		}
		statusBar.showStatus(msg);
		statusBar.showMessage(" ");
	}

	/**
	 * A new rule marks the Bayes conversion as out of date and may enable the iteration controls.
	 */
	public void ruleAdded(Rule rule)
	{
		statusBar
				.showStatus("New rule added as index " + rule.getIndex() + ".");
		updateIterationButtons();
		ruleChanged = true;
		skb.setBayesianGenerated(false);
	}

	public void ruleChanged(Rule rule)
	{
		// Any rule change marks the Bayes conversion as out of date.
		ruleChanged = true;
		skb.setBayesianGenerated(false);
	}

	public void ruleDeleted(Rule[] rule)
	{
		updateIterationButtons();
		skb.setBayesianGenerated(false);
	}

	public void ruleChangeUnDone()
	{
		updateIterationButtons();
		ruleChanged = true;
		skb.setBayesianGenerated(false);
	}
	private boolean ruleIsShowing(int ruleIndex)
	{
		// A rule counts as shown when the rule window's filter does not hide it.
		return !mainPanel.getRuleWindow().ruleFiltered(ruleIndex);
	}
	private boolean ruleIsShowingRoot(int ruleIndex)
	{
		// Same as ruleIsShowing but using the rule window's root filter.
		return !mainPanel.getRuleWindow().ruleFilteredRoot(ruleIndex);
	}
	public void rulePreProbChanged(Rule rule)
	{
		statusBar.showStatus("Rule " + rule.getIndex() + " edited.");
		statusBar.showMessage("Prescribed probability set to " + rule.getPreProb() + ".");
	}
	public void rulesSwapped(int ruleIndex0, int ruleIndex1)
	{
		statusBar.showStatus("Rules " + ruleIndex0 + " and " + ruleIndex1 + " swapped.");
	}
	private void print()
	{
		// The rule table is printed. A cancelled print dialog prints nothing, and printing errors
		// are ignored.
		PrinterJob pj = PrinterJob.getPrinterJob();
		pj.setPrintable(mainPanel.getRuleWindow().getRuleTablePanel().getRuleTable());
		if (!pj.printDialog()) return;
		try
		{
			pj.print();
		} catch (Exception PrinterException)
		{
		}
	}

	/**
	 * Print the dependency graph
	 */
	private void printGraph()
	{
		// The dependency graph is printed. A cancelled print dialog prints nothing, and printing
		// errors are ignored.
		PrinterJob pj = PrinterJob.getPrinterJob();
		pj.setPrintable(mainPanel.getDependenciesWindow().getGraph());
		if (!pj.printDialog()) return;
		try
		{
			pj.print();
		} catch (Exception PrinterException)
		{
		}
	}
	
	private String saveFile2()
	{
		// Writes a copy next to the current file with 1 before the extension, for example
		// /kb/car.spirit gives /kb/car1.spirit, and returns that name. Without a file it returns
		// the empty string.
		String fn = "";
		if (this.selectedFile == null)
		{
			statusBar.showMessage("Please save your knowledge base first");
			return fn;
		}
		if (inApplet)
		{
			statusBar.showStatus("Restricted applet.");
			statusBar.showMessage("Computing the current information gap is not possible.");
		}
		try
		{
			try
			{
				// Stored previous-iteration alphas are removed before export. The writer is closed
				// even when the export throws.
				int lastDot = selectedFile.getAbsolutePath().lastIndexOf('.');
				fn = selectedFile.getAbsolutePath().substring(0, lastDot) + "1.spirit";
				Writer writer = new FileWriter(fn);
				try
				{
					deleteOldKnowledge();
					skb.exportFile(writer);
				} finally
				{
					writer.close();
				}
			} catch (Exception e)
			{
				displayError(e);
			}
		} catch (Exception e)
		{
			try
			{
				Writer writer = new FileWriter(fn);
				deleteOldKnowledge();
				skb.exportFile(writer);
				writer.close();
			} catch (Exception failure)
			{
				displayError(e);
			}
		}
		return fn;
	}
	
	private void saveFile()
	{
		// Without a file the user is asked for one; in an applet nothing is written.
		if (selectedFile == null)
		{
			saveFileAs();
		} else
		{
			if (inApplet)
			{
				statusBar.showStatus("Restricted applet.");
				statusBar
				.showMessage("Saving files is impossible with the applet version of SPIRIT.");
				return;
			}
			// The title is refreshed with the target path before writing.
			setFileAbsolutePath(selectedFile);
			try
			{
				statusBar.showStatus("Saving KBase...");
				try
				{
					Writer writer = new FileWriter(selectedFile);
					try
					{
						// Stored previous-iteration alphas are removed before export. The writer
						// is closed even when the export throws.
						deleteOldKnowledge();
						skb.exportFile(writer);
					} finally
					{
						writer.close();
					}
					statusBar.showStatus("File saved.");
				} catch (Exception e)
				{
					displayError(e);
				}
			} catch (Exception e)
			{
				statusBar.showStatus("Saving KBase...");
				try
				{
					Writer writer = new FileWriter(selectedFile);
					deleteOldKnowledge();
					skb.exportFile(writer);
					writer.close();
					statusBar.showStatus("File saved.");
				} catch (Exception failure)
				{
					displayError(e);
				}
			}
		}
	}
	
	private void saveFileAs()
	{
		// In an applet nothing is written and only a notice is shown.
		if (inApplet)
		{
			statusBar.showStatus("Restricted applet.");
			statusBar
			.showMessage("Saving files is impossible with the applet version of SPIRIT.");
			return;
		}
		JFileChooser fc = new JFileChooser(selectedFile.getParent());
		fc.setFileFilter(new ExtensionFileFilter("spirit", "SPIRIT Knowledge Bases"));
		fc.setDialogType(JFileChooser.SAVE_DIALOG);
		if (fc.showDialog(this, "Save file") == JFileChooser.APPROVE_OPTION)
		{
			// ".spirit" has 7 characters, hence length minus 7. "kb" becomes "kb.spirit" directly,
			// while "kb.txt" leads to a question whose yes gives "kb.txt.spirit".
			String fileAbsolutePath = fc.getSelectedFile().getAbsolutePath();
			if (fileAbsolutePath.indexOf(".") < 0)
			{
				fileAbsolutePath += ".spirit";
			}
			if (((fileAbsolutePath.length() - 7) != fileAbsolutePath.indexOf(".spirit")))
			{
				int save = JOptionPane.showOptionDialog(this,
						"Would you like to store the file with the ending \".spirit\"",
						"Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
						null, null);
				if (save == JOptionPane.YES_OPTION)
				{
					fileAbsolutePath += ".spirit";
				}
			}
			// The static selectedFile is assigned before the overwrite question, so a declined
			// overwrite reopens the chooser in the chosen folder.
			selectedFile = new File(fileAbsolutePath);
			setFileAbsolutePath(selectedFile);
			if (selectedFile.exists()
					&& (JOptionPane.showOptionDialog(this,
							"Would you like to overwrite the already existing file?", "Question",
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null,
							null) != JOptionPane.YES_OPTION))
			{
				saveFileAs();
				return;
			}
			saveFile();
			// Event id 3 carries the new file; knowEdited stores it and updates the title.
			skb.processKnowEditEvent(new KnowEditEvent(skb, 3, selectedFile));
		}
	}
	
	/**
	 * Shows the file name in the window title (not in an applet).
	 * @param  selectedFile	the file to show, may be null
	 */
	private void setFileAbsolutePath(File selectedFile)
	{
		// In an applet, or for null, the title is only the program name.
		if (selectedFile != null && !inApplet)
		{
			setTitle("SPIRITshell - " + selectedFile.getAbsolutePath());
		} else
		{
			setTitle("SPIRITshell");
		}
	}
	
	private void showIterationStatus(boolean on)
	{
		// Switches the visibility of every display except the measure of inconsistency.
		stepsDisplay.setVisible(on);
		runningDisplay.setVisible(on);
		iterationsDisplay.setVisible(on);
		relEntropyDisplay.setVisible(on);
		transinformationDisplay.setVisible(on);
	}
	
	/**
	 * Shows size and maximum size of LEGs in the status Window.
	 * 
	 * @return the total size
	 * @throws KBE
	 */
	private int showLEGInfo() throws KBE
	{
		// Every LEG tree is walked from its roots. The return value is the total configuration
		// count, or 0 when there are no roots.
		LEG[] nodes = skb.getLEGForest().getRoots();
		if (nodes.length > 0)
		{
			// res: number of LEGs, total configs, largest LEG
			int[] res = new int[3];
			for (int i = 0; i < nodes.length; i++)
			{
				LEG node = nodes[i];
				showLEGInfoHelp(res, node);
			}
			int legCount = res[0];
			int sum = res[1];
			int max = res[2];
			String msg = "Structure of " + legCount + " LEGs with " + sum + " configs "
			+ "(largest LEG: " + max + " configs)";
			statusBar.showMessage(msg);
			return sum;
		}
		return 0;
	}
	private void showLEGInfoHelp(int[] res, LEG node)
	{
		try
		{
			// A LEG's size is the product of its variables' arities: arities 2, 3 and 2 give 12
			// configurations. A KBE stops counting the rest of that subtree.
			res[0]++;
			int varCount = node.getVarCount();
			int size = 1;
			for (int i = 0; i < varCount; i++)
			{
				int varIndex = node.getVarIndex(i);
				size *= skb.getVar(varIndex).getArity();
			}
			res[1] += size;
			if (size > res[2])
			{
				res[2] = size;
			}
			for (int i = 0; i < node.getChildCount(); i++)
			{
				LEG child = node.getChildAt(i);
				showLEGInfoHelp(res, child);
			}
		} catch (KBE kbe)
		{
		}
	}
	private void setEnabled(JMenuItem[] items, boolean enabled)
	{
		// Applies the same enabled state to every item in the array.
		for (int i = 0; i < items.length; i++)
		{
			items[i].setEnabled(enabled);
		}
	}
	private void showNextRule()
	{
		try
		{
			// Index 4 of the iteration status is the next rule, index 1 the deviation and index 5
			// the relative entropy. Any KBE leaves the selection and message unchanged.
			double[] is = skb.getIterationStatus();
			int nextRule = (int) is[4];
			skb.requestRuleSelection(nextRule);
			String dev = Toolbox.doubleString(is[1], 13);
			String ent = Toolbox.doubleString(is[5], 13);
			statusBar.showMessage("Deviation= " + dev + "   Rel. Entropy= " + ent);
		} catch (KBE kbe)
		{
		}
	}

	/**
	 * Adds a leading zero to single digit numbers for the date format.
	 * 
	 * @param zahl	the number to format
	 */
	private static String setZero(int zahl)
	{
		// Only values 0 to 9 get a leading zero: 7 gives "07", while 12 and -3 stay as they are.
		if ((zahl < 0) || (zahl > 9))
		{
			return zahl + "";
		} else
		{
			return "0" + zahl;
		}
	}
	
	/**
	 * Computes the information gap for the selected rule and writes the course
	 * of the computation to a log file.
	 * 
	 */
	private void ComputeInfogap()
	{
		// The selected rows and the rule activities are remembered here and restored at the end,
		// after the early returns as well.
		int[] rr = (mainPanel.getRuleWindow().getSelectedRuleRow());
		int[] ak = skb.passNotAktivRule();
		// Without a file the user is asked for one first. saveFile2 then writes the copy that is
		// reloaded when the computation ends.
		if (this.selectedFile == null)
		{
			saveFileAs();
		}
		String fn2 = saveFile2();
		double minp = 0, maxp = 0, minpold = 0, maxpold = 0, inkof = 0, inkor = 0, m = 0;
		statusBar.showMessage("Computation starts...");
		double epsilon = skb.getThresholdEps();
		int maxit = (int) skb.getInfogapMaxIt();
		int KONSISTENZ_IT = (int) skb.getInfogapMaxRetry();
		int r = this.skb.getSelectedRuleIndex();
		if (r < 0)
		{
			statusBar.showMessage("Please select a rule to compute the information gap for it");
			skb.passAktivRule(ak);
			return;
		}
		
		// Termination criterion 0 needs exactly one root LEG. The computation then switches the
		// criterion to 1.
		if ((skb.getTerminationCriterion() == 0) && (skb.getLEGForest().getRoots().length != 1))
		{
			displayError("The iteration requires one single root LEG.");
			this.startButton.setSelected(false);
			skb.passAktivRule(ak);
			return;
		}
		skb.setTerminationCriterion(1);
		try
		{
			GregorianCalendar cal = new GregorianCalendar();
			String timeStamp = setZero(cal.get(Calendar.DAY_OF_MONTH)) + "-" + setZero(cal
			.get(Calendar.MONTH) + 1) + "-" + setZero(cal.get(Calendar.YEAR)) + "_" + setZero(cal
			.get(Calendar.HOUR_OF_DAY)) + "-" + setZero(cal.get(Calendar.MINUTE)) + "_" + setZero(cal
			.get(Calendar.SECOND));
			// The log is named after the current file with a time stamp in place of the extension,
			// for example car plus the stamp plus ".log".
			int lastDot = selectedFile.getAbsolutePath().lastIndexOf('.');
			String fn = selectedFile.getAbsolutePath().substring(0, lastDot) + timeStamp + ".log";
			FileWriter fw = new FileWriter(fn);
			BufferedWriter bw = new BufferedWriter(fw);
			PrintWriter pw = new PrintWriter(bw);
			pw.println("Spirit-File: " + selectedFile.getAbsolutePath());
			pw.println();
			LEG[] nodes = skb.getLEGForest().getRoots();
			if (nodes.length > 0)
			{
				int[] res = new int[3];
				for (int i = 0; i < nodes.length; i++)
				{
					LEG node = nodes[i];
					showLEGInfoHelp(res, node);
				}
				int legCount = res[0];
				int sum = res[1];
				int max = res[2];
				pw.println("Structure of " + legCount + " LEGs with " + sum + " configs "
				+ "(largest LEG: " + max + " configs)");
			}
			pw.println();
			pw.println("Current knowledge: ");
			pw.println();
			// Lists every active rule outside any folder except the selected one, with its current
			// probability; rules whose output throws are skipped.
			for (int i = 0; i < skb.getRuleCount(); i++)
			{
				if ((i != r) && (skb.getRule(i).getFolder() == null))
				{
					if (skb.getRule(i).getActivity() == 2)
					{
						try
						{
							pw.println("Rule: " + skb.getRule(i).toUnicodeString() + " Prob: "
							+ skb.ruleProb(skb.getRule(i)));
						} catch (Exception ex)
						{
						}
					}
				}
			}
			pw.println();
			pw.println("Question: " + skb.getRule(r).toUnicodeString());
			pw.println("actual probability: " + skb.getRule(r).getBufferedProb());
			pw.println();
			pw.println("Options for Computing the Information gap");
			pw.println("Epsilon: " + epsilon);
			pw.println("Max. Retry no.: " + KONSISTENZ_IT);
			pw.println("Maximum No. of iterations: " + maxit);
			pw.println();
			pw.println("It. step    current Min. Prob.");
			pw.println();
			pw.flush();
			try
			{
				SinglePreProb sp;
				// Pass 0 prescribes epsilon to the selected rule and records the minimum. Pass 1
				// clears the stored alphas, resets the base, prescribes 1 - epsilon and records
				// the maximum, so epsilon 0.001 gives 0.001 and then 0.999.
				for (int l = 0; l < 2; l++)
				{
					// l==0 for minimum Probability and l==1 for maximum Probability
					if (l == 1)
					{
						for (int i = 0; i < skb.getRuleCount(); i++)
						{
							Rule rule = skb.getRule(i);
							rule.setUserInfo(OLD_ALPHA_KEY, null);
						}
						skb.reset();
						sp = new SinglePreProb(1 - epsilon);
						pw.flush();
						pw.println();
						pw.println("It. step    current Max. Prob.");
						pw.println();
					} else
					{
						sp = new SinglePreProb(epsilon);
					}
					skb.setRulePreProb((skb.getRule(r)), sp);
					// Each of the maxit rounds first logs the rule's current probability, so the
					// final minp and maxp are the values read at the start of the last round.
					for (int k = 0; k < maxit; k++)
					{
						if (l == 0)
						{
							minpold = minp;
							minp = skb.ruleProb((skb.getRule(r)));
							pw.println((k + "           ") + minp);
						} else
						{
							maxpold = maxp;
							maxp = skb.ruleProb((skb.getRule(r)));
							pw.println((k + "           ") + maxp);
						}
						// learn the selected rule alone
						for (int za1 = 0; za1 < KONSISTENZ_IT; za1++)
						{
							// Only the selected rule is set to activity 2; other rules with
							// non-zero activity go to 1, and rules at 0 stay there.
							for (int i = 0; i < skb.getRuleCount(); i++)
							{
								Rule rule = skb.getRule(i);
								if (i != r)
								{
									if (rule.getActivity() != 0)
									{
										rule.setActivity(1);
									}
								} else
								{
									rule.setActivity(2);
								}
							}
							skb.beginIteration(true);
							int activeCount = 0;
							for (int i = 0; i < skb.getRuleCount(); i++)
							{
								if (skb.getRule(i).getActivity() == 2)
								{
									activeCount++;
								}
							}
							// run() is called directly on the calling thread, so each iteration
							// finishes before the next one starts.
							iterationRunnable = new IterationRunnable(skb, this);
							iterationRunnable.run();
						}
						// learn all other rules without the selected one
						for (int za2 = 0; za2 < KONSISTENZ_IT; za2++)
						{
							// Now the roles swap: every other rule with non-zero activity goes to
							// 2 and the selected rule to 1.
							for (int i = 0; i < skb.getRuleCount(); i++)
							{
								Rule rule = skb.getRule(i);
								if (i != r)
								{
									if (rule.getActivity() != 0)
									{
										rule.setActivity(2);
									}
								} else
								{
									rule.setActivity(1);
								}
							}
							// Active rules hidden by the root filter are tagged and switched off,
							// so iterationStateChanged can switch them back on.
							skb.setBlocked(true);
							for (int i = 0; i < skb.getRuleCount(); i++)
							{
								Rule rule = skb.getRule(i);
								if (rule.getActivity() == 2
								&& !ruleIsShowingRoot(i))
								{
									rule.setUserInfo(ruleOutTag, "1");
									skb.toggleRuleActivity(rule);
								}
							}
							skb.setBlocked(false);
							skb.beginIteration(true);
							int activeCount = 0;
							for (int i = 0; i < skb.getRuleCount(); i++)
							{
								if (skb.getRule(i).getActivity() == 2)
								{
									activeCount++;
								}
							}
							iterationRunnable = new IterationRunnable(skb, this);
							iterationRunnable.run();
						}
					}
				}
			} catch (KBE kbe)
			{
				bug(kbe);
			}
			// information gap in bit
			m = (-(Math.log(minp) / Math.log(2))) + (Math.log(maxp) / Math.log(2));
			// The gap is log2(maxp) - log2(minp) bits, so minp 0.2 and maxp 0.8 give 2 bits.
			// Truncation keeps three decimals of each probability, so 0.12345 becomes 0.123, and
			// four of the gap.
			int a11 = (int) (minp * 1000);
			int a22 = (int) (maxp * 1000);
			int m2 = (int) (m * 10000);
			minp = a11 / 1000.0;
			maxp = a22 / 1000.0;
			m = m2 / 10000.0;
			// The computation changed the selected rule's prescribed probability and the alphas,
			// so the copy saved at the start is loaded as a fresh base.
			openFile2(fn2);
			pw.println();
			pw.println("Pmin: " + minp + " Pmax: " + maxp + " I-gap: " + m + " bit");
			pw.flush();
			fw.close();
			bw.close();
			pw.close();
		} catch (IOException ex1)
		{
		}
		// Restores the earlier row selection, rule activities and rule selection on whichever base
		// is current now.
		mainPanel.getRuleWindow().setSelectedRuleRows(rr);
		skb.passAktivRule(ak);
		skb.requestRuleSelection(r);
		mainPanel.getRuleWindow().getRuleTablePanel().getRuleTable().repaint();
		statusBar.showMessage("Pmin: " + minp + " Pmax: " + maxp + " I-gap: " + m + " bit");
	}
	
	/**
	 * Returns the check box starting and stopping the iteration.
	 */
	public JCheckBox getStartButton()
	{
		return startButton;
	}
	
	public void startIteration()
	{
		// A selected check box starts an iteration and a cleared one requests a stop.
		if (startButton.isSelected())
		{
			startButton.setEnabled(true);
			knowledgeIteration.setEnabled(true);
			ImageIcon icon = getIcon("iterationRun");
			startButton.setIcon(icon);
			knowledgeIteration.setIcon(icon);
			boolean ie = iterationModeButton.isSelected();
			// With termination criterion 0 an iteration needs exactly one root LEG; otherwise the
			// controls are reset and nothing starts.
			if ((skb.getTerminationCriterion() == 0) && (skb.getLEGForest().getRoots().length != 1))
			{
				displayError("The iteration requires one single root LEG.");
				this.startButton.setSelected(false);
				this.knowledgeIteration.setSelected(false);
				icon = getIcon("iteration");
				this.startButton.setIcon(icon);
				this.knowledgeIteration.setIcon(icon);
				return;
			}
			try
			{
				// deactivate the active rules that are filtered out
				skb.setBlocked(true);
				// Active rules hidden by the rule window's filter are tagged and switched off, so
				// iterationStateChanged can reactivate them once the iteration ends.
				for (int i = 0; i < skb.getRuleCount(); i++)
				{
					Rule rule = skb.getRule(i);
					if ((rule.getActivity() == 2) && !ruleIsShowing(i))
					{
						rule.setUserInfo(ruleOutTag, "1");
						skb.toggleRuleActivity(rule);
					}
				}
				skb.setBlocked(false);
				// Inconsistency elimination mode does not call beginIteration; its runnable is
				// given the threshold instead.
				if (!ie)
				{
					skb.beginIteration(true);
				}
				iterationStateChanged();
			} catch (KBE kbe)
			{
				demo(kbe);
			}
			int activeCount = 0;
			for (int i = 0; i < skb.getRuleCount(); i++)
			{
				if (skb.getRule(i).getActivity() == 2)
				{
					activeCount++;
				}
			}
			if (ie)
			{
				statusBar.showStatus("Inconsistency elimination...");
			} else
			{
				statusBar.showStatus("Iterating (" + activeCount + " rules)...");
			}
			this.stepButton.setEnabled(false);
			if (ie)
			{
				// Inconsistency elimination mode
				iterationRunnable = new IterationRunnable(skb, this, skb.getThreshold());
			} else
			{
				// The runnable runs on its own thread with priority 2, below the default priority
				// of 5.
				iterationRunnable = new IterationRunnable(skb, this);
			}
			iterationThread = new Thread(iterationRunnable);
			iterationThread.setPriority(2);
			iterationThread.start();
		}
		else
		{
			// Only the runnable's stop field is set; the thread is not waited for here, and the
			// end is reported through the iteration callbacks.
			iterationRunnable.stop = true;
			ImageIcon icon = getIcon("iteration");
			startButton.setIcon(icon);
			knowledgeIteration.setIcon(icon);
		}
		// Transinformation is reset to -1 both when starting and when stopping.
		transinformationDisplay.setValue(-1);
	}
	
	public void stepIteration()
	{
		// Nothing is done unless a rule is selected and that rule is active.
		int r = skb.getSelectedRuleIndex();
		if ((r >= 0) && (skb.getRule(r).getActivity() == 2))
		{
			try
			{
				// In inconsistency elimination mode the selected rule takes one elimination step
				// at the threshold.
				if (iterationModeButton.isSelected())
				{
					// Inconsistency elimination mode
					skb.inconsistencyElimination(skb.getRule(r), skb.getThreshold());
					stepsDisplay.increase();
					mainPanel.iterationStepped(0);
					statusBar.showStatus("IE stepped over rule " + r + ".");
				} else
				{
					// Otherwise an iteration is begun and stepped until stepIterationRule returns
					// true for the selected rule. Index 7 of the status is shown as A0 and index 5
					// as relative entropy, then the iteration is ended.
					skb.beginIteration(true);				
					// the rule learns once the iteration reaches it
					while (!skb.stepIterationRule(skb.getRule(r)));
					stepsDisplay.increase();
					double[] s = skb.getIterationStatus(); 
					iterationsDisplay.setValue(s[2]);
					statusBar.showStatus("Rule " + r + " learned.");
					String str = "A0=" + s[7] + "  Rel.Entr.=" + s[5];
					statusBar.showMessage(str);
		    		skb.endIteration();
				}
				// go on to the next active and shown rule
				int ruleCount = skb.getRuleCount();
				// The next rule is searched cyclically for one that is active and shown. With 5
				// rules, r = 3 and rules 4 and 0 inactive, an active rule 1 is chosen; if none
				// qualifies, the search stops at r again.
				int nr = (r + 1) % ruleCount;
				while ((nr != r)&&((skb.getRule(nr).getActivity() != 2)||!ruleIsShowing(nr)))
				{
					nr = (nr + 1) % ruleCount;
				}
				// A wrap to an index at or below r in inconsistency elimination mode counts as one
				// more completed round.
				if ((nr <= r) && iterationModeButton.isSelected())
				{
					iterationsDisplay.increase();
				}
				skb.requestRuleSelection(nr);
			} catch (KBE kbe)
			{
				displayError(kbe);
				handleIterationError(kbe);
			}
		}
		displayToolBar.repaint();
	}
	
	private void storeOldKnowledge()
	{
		// Every rule's current alpha is stored as a Double under OLD_ALPHA_KEY, replacing the
		// previous snapshot.
		for (int i = 0; i < skb.getRuleCount(); i++)
		{
			Rule rule = skb.getRule(i);
			double alpha = rule.getAlpha();
			rule.setUserInfo(OLD_ALPHA_KEY, new Double(alpha));
		}
	}
	public void thicknessFinished()
	{
		statusBar.showStatus("Thicknesses computed.");
	}
	public void thicknessStarted()
	{
		statusBar.showStatus("Computing thicknesses...");
	}
	public void thicknessStepped(int varIndex0, int varIndex1, double min, double max,
	double avg, double thickness)
	{
		// Only positive thicknesses are shown in the message line.
		if (thickness > 0)
		{
			statusBar.showMessage("T(" + varIndex0 + "," + varIndex1 + ") = " + thickness);
		}
	}
	private void updateIterationButtons()
	{
		// Start, step, the iteration menu item and the lock button need at least one rule and no
		// evidence.
		boolean evi = skb.isEvidence();
		boolean rules = skb.getRuleCount() > 0;
		this.startButton.setEnabled(!evi && rules);
		knowledgeIteration.setEnabled(!evi && rules);
		this.stepButton.setEnabled(!evi && rules);
		sichern.setEnabled(!evi && rules);
	}
	
	/**
	 * Set while updateMenu runs, so optionChanged can ignore option events fired meanwhile.
	 */
	private boolean inUpdateMenu = false;
	private void updateMenu()
	{
		// Both buffer submenus are emptied and rebuilt, and they stay disabled while iterating or
		// when no buffer exists.
		inUpdateMenu = true;
		boolean evi = skb.isEvidence();
		boolean it = skb.isIterating();
		skb.getAutoPropagation();
		int varCount = skb.getVarCount();
		boolean one = false;
		for (int i = 0; i < varCount; i++)
		{
			if (!skb.isVarEvidence(i) && skb.getEvidenceValue(i) >= 0)
			{
				one = true;
				break;
			}
		}
		resetEvidenceButton.setEnabled(evi);
		Vector buffers = skb.getBuffers();
		this.knowledgeDeleteBuffer.removeAll();
		this.knowledgeRestore.removeAll();
		this.knowledgeDeleteBuffer.setEnabled(!it && (buffers.size() > 0));
		this.knowledgeRestore.setEnabled(!it && (buffers.size() > 0));
		if (buffers.size() > 0)
		{
			// sort the buffer names
			while (true)
			{
				// Neighbouring names are swapped until a pass makes no change. [b, a, c] becomes
				// [a, b, c] after one swapping pass, and a second pass with no change ends the
				// loop.
				boolean changed = false;
				for (int i = 0; i < buffers.size() - 1; i++)
				{
					String first = buffers.elementAt(i).toString();
					String second = buffers.elementAt(i + 1).toString();
					if ((first.compareTo(second)) > 0)
					{
						buffers.insertElementAt(second, i);
						buffers.removeElementAt(i + 2);
						changed = true;
					}
				}
				if (!changed)
				{
					break;
				}
			}
			// Each buffer name gets one delete entry and one restore entry, and their listeners
			// act on the entry's text.
			for (int i = 0; i < buffers.size(); i++)
			{
				String bs = buffers.elementAt(i).toString();
				JMenuItem item = new JMenuItem(bs);
				item.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						JMenuItem menuItem = (JMenuItem) e.getSource();
						deleteKnowledgeBuffer(menuItem.getText());
					}
				});
				this.knowledgeDeleteBuffer.add(item);
				item = new JMenuItem(bs);
				item.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						JMenuItem menuItem = (JMenuItem) e.getSource();
						restoreKnowledgeBuffer(menuItem.getText());
					}
				});
				this.knowledgeRestore.add(item);
			}
		}
		updateIterationButtons();
		inUpdateMenu = false;
	}
	
	public void windowClosing(WindowEvent e)
	{
		// The frame does nothing on close by itself, so closing always goes through the exit
		// confirmation.
		exit();
	}
	public void windowActivated(WindowEvent e)
	{
	}
	public void windowClosed(WindowEvent e)
	{
	}
	public void windowDeactivated(WindowEvent e)
	{
	}
	public void windowDeiconified(WindowEvent e)
	{
	}
	public void windowIconified(WindowEvent e)
	{
	}
	public void windowOpened(WindowEvent e)
	{
	}
	/**
	 * Main method, opens all knowledge bases provided by the command line.
	 */
	public static void main(String[] args)
	{

		// Each command line argument opens its own frame with that file. These frames share the
		// static fields, such as the tool bar, the selected file and the mode check box.
		int index = 0;
		if (args.length != index)
		{
			for (int i = index; i < args.length; i++)
			{
				String initFile = args[i];
				SPIRITshell s = new SPIRITshell(initFile, null);
				s.setVisible(true);
			}
		} else
		{
			// Without arguments an empty frame opens together with the info dialog.
			SPIRITshell shell = new SPIRITshell(null, null);
			shell.setVisible(true);
			InfoDialog infoDialog = new InfoDialog(null, VERSION);
			infoDialog.setVisible(true);
		}
	}
	
	/**
	 * Reads the alpha parameter of database-import from the User Info table.
	 */
	private double getDataBaseAlpha()
	{
		// The stored text is parsed as a double, and a missing entry or text that is not a number
		// gives 1.0.
		Object alphaTag = skb.getUserInfo(databaseAlphaTag);
		if (alphaTag != null)
		{
			try
			{
				return Double.parseDouble(alphaTag.toString());
			} catch (Exception e)
			{
				return 1.0;
			}
		}
		return 1.0;
	}
	
	/**
	 * Reads the denominator parameter of database-import from the User Info table.
	 */
	private double getDataBaseDenominator()
	{
		// The stored text is parsed as a double, for example "2.5" gives 2.5, and a missing entry
		// or text that is not a number gives 1.0.
		Object denominatorTag = skb.getUserInfo(databaseDenominatorTag);
		if (denominatorTag != null)
		{
			try
			{
				return Double.parseDouble(denominatorTag.toString());
			} catch (Exception e)
			{
				return 1.0;
			}
		}
		return 1.0;
	}
	
	/**
	 * Saves the denominator parameter of database-import in the User Info table.
	 */
	private void setDataBaseDenominator(double denominator)
	{
		// The value 1.0 is stored as null, and getDataBaseDenominator returns 1.0 for a null
		// entry, so both read the same.
		Object newValue = null;
		if (denominator != 1.0)
		{
			newValue = new Double(denominator);
		}
		skb.setUserInfo(databaseDenominatorTag, newValue);
	}
	
	/**
	 * Saves the alpha parameter of database-import in the User Info table.
	 */
	private void setDataBaseAlpha(double alpha)
	{
		// The value 1.0 is stored as null, and the getters return 1.0 for a null entry, so both
		// read the same.
		Object newValue = null;
		if (alpha != 1.0)
		{
			newValue = new Double(alpha);
		}
		skb.setUserInfo(databaseAlphaTag, newValue);
	}
	
	/**
	 * Generates deep copy (no shallow copy) of an object.
	 * @param o  object to be cloned
	 * @return a deep copy of the object
	 * @throws Exception
	 */
	public static Object deepCopy(Object o) throws Exception
	{
		// The copy is a serialization round trip, so every object reachable from o must be
		// serializable, or an exception is thrown.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		new ObjectOutputStream(baos).writeObject(o);
		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		return new ObjectInputStream(bais).readObject();
	}
	
	/** 
	 * File chooser for importing Bayes networks.
	 */
	class ImportBayesFileChooser extends JFileChooser
	{
		String path = OptionsDialog.readFolder();
		String[] appendices =
		{
			"bif", "net", "xml"
		};
		/**
		 * Selected by default; importBayes passes its state to the BIF and XML parsers.
		 */
		JCheckBox non_seq = new JCheckBox(" non sequential", true);
		
		ImportBayesFileChooser(String initPath)
		{
			super(initPath);
			addChoosableFileFilter(new ExtensionFileFilter("bif",
			"Bayes Interchange Format files"));
			addChoosableFileFilter(new ExtensionFileFilter("net", "HUGIN Format files"));
			addChoosableFileFilter(new ExtensionFileFilter("xml",
			"XML-based Bayes Interchange Format files"));
			// The combined filter for all three extensions is the one selected when the chooser
			// opens.
			setFileFilter(new ExtensionFileFilter(appendices, "All supported format files"));
			Dimension pref = non_seq.getPreferredSize();
			non_seq.setPreferredSize(new Dimension(100, pref.height));
			JPanel panel = new JPanel();
			panel.add(non_seq);
			panel.setLayout(new FlowLayout(FlowLayout.LEFT));
			setAccessory(new JPanel());
			getAccessory().add(panel);
		}
		
		protected boolean isNon_Seq()
		{
			return non_seq.isSelected();
		}
	}
	
	class ExportBayesFileChooser extends JFileChooser
	{
		String path = OptionsDialog.readFolder();
		
		ExportBayesFileChooser(String initPath)
		{
			super(initPath);
			// With the accept-all filter turned off, the selected filter is always NET or XML,
			// which is what exportBayes branches on.
			setAcceptAllFileFilterUsed(false);
			addChoosableFileFilter(new ExtensionFileFilter("net", "HUGIN Format files"));
			addChoosableFileFilter(new ExtensionFileFilter("xml",
			"XML-based Bayes Interchange Format files"));
		}
	}

	class DataBaseFileChooser extends JFileChooser
	{
		/**
		 * Its state is passed to skb.setLearn on every approval, before the denominator is
		 * checked.
		 */
		JCheckBox learnBox = new JCheckBox("", false);
		private JTextField denominatorTextField ;
		
		DataBaseFileChooser(String initPath)
		{
			super(initPath);
			this.setFileFilter(new ExtensionFileFilter("spirit-db", "SPIRIT Database files"));
			denominatorTextField = new JTextField();
			Dimension pref = denominatorTextField.getPreferredSize();
			denominatorTextField.setPreferredSize(new Dimension(64, pref.height));
			JPanel learnPanel = new JPanel();
			learnPanel.setLayout(new GridLayout(5,1));
			JPanel panel = new JPanel();
			panel.setLayout(new FlowLayout(FlowLayout.LEFT));
			panel.add(new JLabel("Common denominator:"));
			panel.add(denominatorTextField);
			JPanel panelCheck = new JPanel();
			panelCheck.setLayout(new FlowLayout(FlowLayout.LEFT));
			panelCheck.add(new JLabel("Proportional fitting:       "));
			panelCheck.add(learnBox);
			learnPanel.add(new Panel());
			learnPanel.add(panel);

			learnPanel.add(new Panel());
			learnPanel.add(panelCheck);
			learnPanel.add(new Panel());
			setAccessory(new JPanel());
			getAccessory().add(learnPanel);

			}

		public int showOpenDialog(Component pc)
		{
			// Before showing, the base's common denominator is written to the user info table and
			// shown in the text field.
			setDataBaseDenominator(skb.getCommonDenominator());
			denominatorTextField.setText("" + getDataBaseDenominator());
			learn = skb.getLearn();
			// repeat until cancelled or a legal denominator is entered
			while (true)
			{
				// The dialog reopens until it is cancelled or a non-negative number is entered:
				// "2.5" and "0" are accepted, "-1" or "x" show an error and ask again.
				int result = super.showOpenDialog(pc);
				if (result != JFileChooser.APPROVE_OPTION)
				{
					return result;
				}
				String str = "";
				str = denominatorTextField.getText();
				double denominator = 1;
				skb.setLearn(learnBox.isSelected());
				try
				{
					denominator = Double.parseDouble(str);

					if (denominator >= 0)
					{
						setDataBaseDenominator(denominator);
						return result;
					}
				} catch (Exception e)
				{
				}
				SPIRITshell.this.displayError("Illegal denominator");
			}
		}
	}
	
	class DataBaseGenerateFileChooser extends JFileChooser
	{
		private static final long serialVersionUID = 1L;
		private JTextField nTextField;
		/**
		 * Starts at 100 and is replaced only by a positive value entered in the dialog.
		 */
		int observations = 100;
		
		DataBaseGenerateFileChooser(String initPath)
		{
			super(initPath);
			setFileFilter(new ExtensionFileFilter("spirit-db", "SPIRIT Database files"));
			nTextField = new JTextField("100");
			Dimension pref = nTextField.getPreferredSize();
			nTextField.setPreferredSize(new Dimension(64, pref.height));
			JPanel panel = new JPanel();
			panel.setLayout(new FlowLayout(FlowLayout.LEFT));
			panel.add(new JLabel("Number of observations to generate:"));
			panel.add(nTextField);
			setAccessory(new JPanel());
			getAccessory().add(panel);
		}
		
		public int showSaveDialog(Component pc)
		{
			while (true)
			{
				// The dialog reopens until it is cancelled or a positive integer is entered: "0"
				// and "ten" show an error and ask again.
				int result = super.showSaveDialog(pc);
				if (result != JFileChooser.APPROVE_OPTION)
				{
					return result;
				}
				String str = nTextField.getText();
				try
				{
					int n = Integer.parseInt(str);
					if (n > 0)
					{
						observations = n;
						return result;
					}
				} catch (Exception e)
				{
				}
				SPIRITshell.this.displayError("Illegal number of observations (Must be > 0)");
			}
		}
	}
	
	/**
	 * File chooser for the database used by the evidence database evaluation.
	 */
	class DataBaseEvidenceGenerateFileChooser extends JFileChooser
	{
		public DataBaseEvidenceGenerateFileChooser(String initPath)
		{
			// Shows only database files at first.
			super(initPath);
			this.setFileFilter(new ExtensionFileFilter("spirit-db", "SPIRIT Database files"));
		}
	}
	
	public void knowSelected(ShellKBase skb)
	{
		// The passed base becomes current and gets this frame as its selection listener. The file
		// is taken from the knowledge tree's current root node and the menu items are enabled
		// again.
		skb.addKnowSelectionListener(this);
		this.skb = skb;
		resetIterationDisplays();
		setFileAbsolutePath(mainPanel.getKnowWindow().getTree().getCurrentVarTreeRootNode()
		.getFile());
		selectedFile = mainPanel.getKnowWindow().getTree().getCurrentVarTreeRootNode().getFile();
		updateMenu();
		updateIterationButtons();
		setEnableMenuBar(true);
	}
	public void knowUnselected(ShellKBase skb)
	{
		// The replacement base is empty and has none of this frame's listeners registered;
		// displays are reset, the title is cleared and the menu items are disabled.
		this.skb = new ShellKBase();
		resetIterationDisplays();
		setFileAbsolutePath(null);
		setEnableMenuBar(false);
	}

	public void structureNodeSelected(LEGTreeNode legNode)
	{
		// Selecting a structure node resets the iteration displays.
		resetIterationDisplays();
	}
	public void structureNodeUnselected(LEGTreeNode legNode)
	{
	}
	public void gVarEdited(GroupVarEditEvent e)
	{
		// Only group variable edits with id 2 reset the displays.
		switch (e.id)
		{
			case 2:
			resetIterationDisplays();
			break;
		}
	}
	public void knowEdited(KnowEditEvent e)
	{
		// Ids 1 and 3 carry a file, which becomes the selected file and the title; saveFileAs
		// sends id 3.
		switch (e.id)
		{
			case 1:
			selectedFile = e.selectedFile;
			setFileAbsolutePath(e.selectedFile);
			break;
			case 3:
			selectedFile = e.selectedFile;
			setFileAbsolutePath(e.selectedFile);
			break;
		}
	}
	public void setTransinformation(double value)
	{
		// Shows the value sent by the base and repaints the display at once.
		transinformationDisplay.setValue(value);
		transinformationDisplay.repaint();
	}

	public void componentHidden(ComponentEvent arg0)
	{
	}
	public void componentMoved(ComponentEvent arg0)
	{
	}
	public void componentResized(ComponentEvent arg0)
	{
		// The main panel is kept at the frame's full size whenever the frame is resized.
		this.mainPanel.setSize(this.getSize());
	}
	public void componentShown(ComponentEvent arg0)
	{
	}
}
