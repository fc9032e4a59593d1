/*
 * Writes copies of the sample knowledge base with one text replacement each and runs the loadkb
 * builtin on them through ShellCommands' {call} action on a shared InterpreterContext. Each copy
 * must throw a message naming the bad item and must leave the rules binding unset.
 */
package berger.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import berger.util.InterpreterContext;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Knowledge base files that the builtin loadkb refuses, called as the shell's {call} action
 * calls it.
 */
public class KbFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final StringWriter out = new StringWriter();
	private final InterpreterContext context = new InterpreterContext();
	private final ShellCommands com = new ShellCommands();

	@Before
	public void setUp() {
		// The shell writes through these static writers, so they are set before any call: output
		// is captured in out and errors are discarded.
		ShellMain.out = new PrintWriter(out, true);
		ShellMain.err = new PrintWriter(new StringWriter(), true);
	}

	/** loadkb "file"; */
	private void loadkb(String file) {
		// The builtin goes on the stack first, then its file name, and {call} applies the one to
		// the other.
		context.push(ShellCommands.builtins.get("loadkb"));
		context.push(file);
		com.execute("{call}", context);
	}

	private File sample() throws Exception {
		return new File(getClass().getResource("sample.kb").toURI());
	}

	@Test
	public void loadkbRefusesUndeclaredVariable() throws Exception {
		assertRefused("(wet | rain)", "(wet | snow)", "snow");
	}

	@Test
	public void loadkbRefusesWronglyTypedBatchArguments() throws Exception {
		assertRefused("revise(Extra)", "revise(Goals)", "REVISE");
		assertRefused("revise(Extra)", "revise(Nope)", "Nope");
	}

	/** A sample with one change must not load, and binds nothing. */
	private void assertRefused(String from, String to, String inMessage) throws Exception {
		File f = tmp.newFile();
		// String.replace changes every occurrence of from, and the copy is written to a temporary
		// folder.
		Files.writeString(f.toPath(), Files.readString(sample().toPath()).replace(from, to));
		try {
			loadkb(f.getPath());
			fail(to + " accepted");
		} catch (RuntimeException x) {
			assertTrue(x.getMessage(), x.getMessage().contains(inMessage));
		}
		// An unset rules binding shows that the refusal came before rules was bound.
		assertNull(context.getBinding("rules"));
	}
}
