package berger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import berger.logic.Conditional;
import berger.logic.Variable;
import berger.util.InterpreterContext;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Knowledge base files through the builtins loadkb and batch, called as the shell's {call} and
 * {ref} actions call them.
 */
public class KbFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final StringWriter out = new StringWriter();
	private final InterpreterContext context = new InterpreterContext();
	private final ShellCommands com = new ShellCommands();

	@Before
	public void setUp() {
		ShellMain.out = new PrintWriter(out, true);
		ShellMain.err = new PrintWriter(new StringWriter(), true);
	}

	/** loadkb "file"; */
	private void loadkb(String file) {
		context.push(ShellCommands.builtins.get("loadkb"));
		context.push(file);
		com.execute("{call}", context);
	}

	/** receiver.batch(job); */
	private void batch(Object receiver, String job) {
		context.push(receiver);
		context.push(ShellCommands.builtins.get("batch"));
		com.execute("{ref}", context);
		context.push(context.getBinding(job));
		com.execute("{call}", context);
	}

	private File sample() throws Exception {
		return new File(getClass().getResource("sample.kb").toURI());
	}

	@Test
	public void loadkbBindsVariablesDefaultsAndBlocks() throws Exception {
		loadkb(sample().getPath());
		assertEquals(2, ((Variable) context.getBinding("season")).getValueCount());
		BitSet one = new BitSet();
		one.set(1);
		assertEquals(one, context.getBinding("default rain"));
		assertNull(context.getBinding("default season"));
		assertEquals(2, ((List<?>) context.getBinding("rules")).size());
		assertEquals(2, ((List<?>) context.getBinding("queries")).size());
		assertEquals(2, ((List<?>) context.getBinding("Diag")).size());
		List<?> job = (List<?>) context.getBinding("Job");
		assertEquals(Arrays.asList("QUERY", Collections.emptyList()), job.get(0));
		assertEquals(Arrays.asList("DIAGNOSIS", Arrays.asList("Obs", "Diag")), job.get(4));
	}

	@Test
	public void batchRunsEveryOperation() throws Exception {
		loadkb(sample().getPath());
		Object e = ShellCommands.builtins.get("epstate").call(null, Collections.emptyList());
		batch(e, "Job");
		String printed = out.toString();
		for (String op : new String[] { "query[queries]", "query[Goals]", "revise[Extra]",
				"update[Obs]", "diagnosis[Obs, Diag]", "whatif[Extra, Goals]" }) {
			assertTrue(op, printed.contains("executing: " + op));
		}
		// update(Obs) made (wet)[1.0] hold
		List<?> answers = (List<?>) ShellCommands.builtins.get("query").call(e,
				Collections.singletonList(context.getBinding("queries")));
		assertEquals(1.0, ((Conditional) answers.get(0)).valuation, 1e-6);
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
		Files.writeString(f.toPath(), Files.readString(sample().toPath()).replace(from, to));
		try {
			loadkb(f.getPath());
			fail(to + " accepted");
		} catch (RuntimeException x) {
			assertTrue(x.getMessage(), x.getMessage().contains(inMessage));
		}
		assertNull(context.getBinding("rules"));
	}
}
