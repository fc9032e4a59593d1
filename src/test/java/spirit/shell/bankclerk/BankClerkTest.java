/*
 * Runs the bank-clerk applet the way a browser host would: inside a JFrame, with a stub in place
 * of the browser, through init and start. start saves the shell's "folder" setting and points it
 * at a fresh temporary directory, so letters are written there. stop destroys the applet and
 * resets the static flags and that setting, so neither later tests nor the user's preferences are
 * left changed. Tests fill the form through BankClerk's fields, press weiter, and find the
 * decision panel's buttons by their exact padded texts.
 */
package spirit.shell.bankclerk;

import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import spirit.shell.OptionsDialog;
import spirit.shell.SPIRITshell;

/**
 * The bank-clerk applet as a host runs it: the form, the decision panel, the letters and the
 * way back (needs a display, e.g. xvfb-run).
 */
public class BankClerkTest
{
	/**
	 * The root of the class path, used as both document base and code base.
	 */
	private static final URL BASE = BankClerkApplet.class.getResource("/");
	private BankClerkApplet applet;
	private JFrame frame;
	private BankClerk clerk;
	private String folder;
	private File dir;

	@BeforeClass
	public static void display()
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
	}

	@Before
	public void start() throws Exception
	{
		// Null when no folder was set, in which case stop removes the key instead of writing it
		// back.
		folder = prefs().get("folder", null);
		dir = Files.createTempDirectory("bank").toFile();
		// Letters go to the temporary directory, where letter reads them.
		OptionsDialog.writeFolder(dir.getPath());
		SwingUtilities.invokeAndWait(() -> {
			applet = new BankClerkApplet();
			// A stub with no parameters and no applet context; it reports the applet as active.
			applet.setStub(new AppletStub()
			{
				public boolean isActive() { return true; }
				public URL getDocumentBase() { return BASE; }
				public URL getCodeBase() { return BASE; }
				public String getParameter(String name) { return null; }
				public AppletContext getAppletContext() { return null; }
				public void appletResize(int width, int height) { }
			});
			frame = new JFrame();
			frame.add(applet);
			// init and start run in the order a browser calls them, before the frame is sized and
			// shown.
			applet.init();
			applet.start();
			frame.setSize(900, 760);
			frame.setVisible(true);
			// The applet's content pane is expected to hold the clerk as its first component.
			clerk = (BankClerk) applet.getContentPane().getComponent(0);
		});
	}

	@After
	public void stop() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			applet.destroy();
			frame.dispose();
		});
		// These statics outlive the applet, so they are reset for any later test in the same JVM.
		SPIRITshell.inApplet = false;
		SPIRITshell.baseURL = null;
		BankClerkApplet.applet = false;
		if (folder == null)
			prefs().remove("folder");
		else
			OptionsDialog.writeFolder(folder);
	}

	/** the shell's settings, where the letters' folder is kept */
	private static Preferences prefs()
	{
		return Preferences.userNodeForPackage(OptionsDialog.class);
	}

	/**
	 * Runs r on the event thread and waits, so every form change is done before the next assert.
	 */
	private void edt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	/** a complete application; good: assets, known customer, low burden */
	private void fill(boolean good)
	{
		clerk.vname.setText("Erika");
		clerk.nname.setText("Muster");
		clerk.str.setText("Hauptstr. 1");
		clerk.plz.setText("58084");
		clerk.ort.setText("Hagen");
		clerk.gd1.setText("3");
		clerk.gd2.setText("7");
		clerk.gd3.setText("1975");
		clerk.beruf.setText("Stadtwerke");
		clerk.xseit1.setText("1");
		clerk.xseit2.setText("4");
		clerk.xseit.setText("2005");
		// A good applicant earns 3000 and a bad one 1400, with spending of 900 and a credit of
		// 8000 either way.
		clerk.einkommen.setText(good ? "3000" : "1400");
		clerk.ausgaben.setText("900");
		clerk.kreditbetrag.setText("8000");
		clerk.zweck.setText("Auto");
		// The three boxes follow good as well, so the two kinds of applicant differ in more than
		// income.
		clerk.b.setSelected(good);
		clerk.d.setSelected(good);
		clerk.e.setSelected(good);
	}

	/**
	 * Collects every button with this exact text, depth first, into l, and returns l.
	 */
	private static List<AbstractButton> buttons(Container c, String text, List<AbstractButton> l)
	{
		for (Component comp : c.getComponents())
		{
			if (comp instanceof AbstractButton && ((AbstractButton) comp).getText().equals(text))
				l.add((AbstractButton) comp);
			if (comp instanceof Container)
				buttons((Container) comp, text, l);
		}
		return l;
	}

	/** the last button with this text in the decision panel (Ja/Nein: the credit's) */
	private AbstractButton button(String text)
	{
		// Assumes at least one match, since get throws on an empty list.
		List<AbstractButton> l = buttons(clerk.endDialog, text, new ArrayList<AbstractButton>());
		return l.get(l.size() - 1);
	}

	private String letter() throws Exception
	{
		assertTrue(clerk.brief.isShowing());
		// Both letters are read from the same file name, whether the credit is granted or refused.
		return new String(Files.readAllBytes(new File(dir, "kreditangebot.htm").toPath()), "UTF-8");
	}

	@Test
	public void appletModeOpensTheBundledDemo() throws Exception
	{
		SPIRITshell[] s = new SPIRITshell[1];
		// With a base URL and no file, the shell loads the bundled demo instead of a file.
		edt(() -> s[0] = new SPIRITshell(null, BASE));
		assertEquals("Battery", s[0].getskb().getVar(0).getName());
		assertEquals(0.9, s[0].getskb().getVar(0).valueProb(1), 1e-6);
		edt(() -> s[0].dispose());
	}

	@Test
	public void formGivesDecisionPanelWithUtilities() throws Exception
	{
		// the engine has the demo knowledge base, learned with the 24 cases of the database
		assertEquals("Beratung", clerk.shell.getskb().getVar(5).getName());
		assertEquals(124, clerk.shell.getskb().getCommonDenominator(), 1e-9);
		edt(() -> {
			fill(true);
			clerk.weiter.doClick();
		});
		assertTrue(clerk.endDialog.isShowing());
		Daten1 d = clerk.daten;
		// The utility, truncated to an int, must appear in exactly one button with the panel's
		// padding.
		double k5 = d.K5(clerk.shell.getskb());
		assertEquals(1, buttons(clerk.endDialog, "( Nutzen:  " + (int) k5 + " )                        ",
			new ArrayList<AbstractButton>()).size());
		// a good applicant: credit without consultation pays, and Ja is highlighted
		assertTrue(k5 > 0);
		assertEquals(BankClerk.MITTEL, button("  Ja   ").getBackground());
		edt(() -> {
			// formularAendern goes back to the form; fill(false) then overwrites the values that
			// change.
			clerk.formularAendern();
			fill(false);
			clerk.weiter.doClick();
		});
		assertTrue(clerk.daten.K5(clerk.shell.getskb()) < 0);
		assertEquals(BankClerk.MITTEL, button("  Nein").getBackground());
	}

	@Test
	public void wrongInputGivesFormError() throws Exception
	{
		edt(() -> {
			fill(true);
			// A four-digit postcode makes the form fail before any decision panel is built.
			clerk.plz.setText("5808");
			clerk.weiter.doClick();
		});
		assertNull(clerk.endDialog);
		assertTrue(clerk.fehler.getText().contains("Postleitzahl"));
		assertTrue(clerk.weiter.isShowing());
	}

	@Test
	public void simulatedConsultationOpensCreditChoice() throws Exception
	{
		edt(() -> {
			fill(true);
			clerk.weiter.doClick();
			// get(0) clicks the first Ja, not the credit's; that disables the credit's Ja until a
			// consultation is simulated.
			buttons(clerk.endDialog, "  Ja   ", new ArrayList<AbstractButton>()).get(0).doClick();
		});
		assertFalse(button("  Ja   ").isEnabled());
		edt(() -> button("Beratungsgespräch simulieren ...").doClick());
		// Exactly one of the two outcomes is selected after the simulation.
		assertTrue(button("  positv  ").isSelected() != button("  negativ").isSelected());
		assertTrue(button("  Ja   ").isEnabled());
	}

	@Test
	public void creditYesOrNoShowsItsLetter() throws Exception
	{
		edt(() -> {
			fill(true);
			clerk.weiter.doClick();
			button("  Ja   ").doClick();
		});
		assertTrue(letter().contains("monatliche Rate"));
		edt(() -> {
			clerk.formularAendern();
			// The form keeps its values, so weiter works again without refilling it.
			clerk.weiter.doClick();
			button("  Nein").doClick();
		});
		String text = letter();
		assertTrue(text.contains("Wir bedauern") && text.contains("Erika Muster"));
	}

	@Test
	public void newApplicationEditFormAndFinish() throws Exception
	{
		edt(() -> {
			fill(true);
			clerk.weiter.doClick();
			// Finishing before a decision only shows a request to decide.
			button("Abschlussbearbeitung").doClick();
		});
		assertTrue(clerk.meldung.getText().startsWith("Bitte entscheiden"));
		edt(() -> button("Antragsformular abändern").doClick());
		assertTrue(clerk.weiter.isShowing());
		// Changing the form keeps what was entered.
		assertEquals("Erika", clerk.vname.getText());
		edt(() -> {
			clerk.weiter.doClick();
			button("  Nein").doClick();
			button("Abschlussbearbeitung").doClick();
		});
		assertEquals("Der Kreditantrag von Erika Muster ist abgeschlossen: Kredit abgelehnt.",
			clerk.meldung.getText());
		assertEquals("", clerk.vname.getText());
		// Finishing clears the form and retracts all evidence from the knowledge base.
		assertFalse(clerk.shell.getskb().isEvidence());
		edt(() -> {
			fill(true);
			clerk.weiter.doClick();
			// A new application clears the form without any decision being made.
			button("Neuer Kreditantrag").doClick();
		});
		assertTrue(clerk.weiter.isShowing());
		assertEquals("", clerk.nname.getText());
	}
}
