/*
 * Runs whole shell sessions by giving a string to ShellMain.main as standard input and comparing
 * what it prints on standard output and standard error with the expected text. session swaps the
 * three standard streams, runs the shell to the end of input and restores them. It then keeps both
 * captures in out and err, with the parts that vary removed, and lines builds the expected text.
 * Each test checks how the shell evaluates, prints, stores and reports errors.
 */
package berger.ui;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Golden sessions typed at ShellMain's prompt: ShellLexer, the generated table berger/ui/parser
 * and ShellCommands, with a string as standard input.
 */
public class ShellSessionTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	String out, err;

	/** runs the session; out without the banner and revision notices, err without stack frames */
	void session(String input) throws Exception {
		// The real streams are saved so that the finally block restores them even when main
		// throws.
		InputStream in = System.in;
		PrintStream o = System.out, e = System.err;
		ByteArrayOutputStream bo = new ByteArrayOutputStream(), be = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
		System.setOut(new PrintStream(bo, true));
		System.setErr(new PrintStream(be, true));
		try {
			ShellMain.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(o);
			System.setErr(e);
		}
		// The banner and the iteration count notices are dropped, because the count can vary.
		out = bo.toString().replace("Type 'help;<enter>' for help.\n", "")
				.replaceAll("Sufficient satisfaction after \\d+ iterations\n", "");
		// In multiline mode this removes every tab-indented line and every Caused by line, so a
		// stack trace keeps only its first line.
		err = be.toString().replaceAll("(?m)^(\t.*|Caused by.*)\n", "");
	}

	/**
	 * Joins the lines with line breaks and ends with one, as output printed line by line does, so
	 * lines of "1" gives 1 followed by a single line break.
	 */
	static String lines(String... l) {
		return String.join("\n", l) + "\n";
	}

	@Test
	public void printingBindingAssignment() throws Exception {
		// Precedence makes 1 + 2 * 3 equal 7, then 7 ^ 2 - 9 is 40 and 40 / 8 is 5. Assigning l[2]
		// on a two-element list extends it to size 3.
		session("\"n =\", 1 + 2 * 3;\n1 + 2 * 3 -> n;\nn := n ^ 2 - 9;\nn, n / 8;\n"
				+ "(1, 2) -> l;\n9 -> l[2];\nl[0] := \"a\";\nl, l.size;\n");
		assertEquals(lines("n =7.0", "40.0", "5.0", "(", "    a,", "    2,", "    9", ")", "3"), out);
		assertEquals("", err);
	}

	@Test
	public void variablesDefaultsTermsLogic() throws Exception {
		// "default a;" with a variable once threw a ClassCastException
		session("var -> a b;\nvar lo mid hi -> x;\ndefault x in {lo, mid};\nvar : x -> y;\n"
				+ "default a;\ny;\nx = hi or not a;\na => b;\na <=> b;\n!a & TRUE, false;\n");
		// Values print sorted rather than in declaration order, the copied variable y takes the
		// default of x, and an implication prints as a disjunction.
		assertEquals(lines("Variable y[hi, lo, mid] (default: y in {lo, mid})", "a=0 or x=hi",
				"a=0 or b=1", "a=0 and b=0 or a=1 and b=1", "a=0", "False"), out);
		assertEquals("", err);
	}

	@Test
	public void conditionalsListsArithmetic() throws Exception {
		session("var -> a b;\n(b|a)[0.8] -> r;\nr, r.antecedent;\n(b)[0.25];\n();\n(1,);\n"
				+ "(1, 2,) + 3 - 1;\n-2 ^ 2;\nlog(2, 4);\nlogit 0.5;\n");
		// Adding 3 to (1, 2) appends it and subtracting 1 removes the 1, giving (2, 3). -2 ^ 2 is
		// -4 because the power binds before the sign, and log is applied to each element of (2,
		// 4).
		assertEquals(lines("(b=1|a=1)[0.8]", "a=1", "(b=1)[0.25]", "()", "(1, )", "(", "    2,",
				"    3", ")", "-4.0", "(", "    1.0,", "    2.0", ")", "0.0"), out);
		assertEquals("", err);
	}

	@Test
	public void distributionsAndEpistemicStates() throws Exception {
		session("var -> a b;\ntable -> t;\nt.revise((b|a)[0.8], (a)[0.3]) -> t;\nt.query((b|a), a);\n"
				+ "t(b);\nt.size, t.precision;\nepstate t -> e;\ne.update(((a)[0.5],)) -> e;\n"
				+ "e.query(b);\ne.whatif((b)[1], (a,));\ne.diagnosis(((b)[1],), (a,));\n"
				+ "e.copy -> e2;\ne2.rules;\ne.fastmode := true;\ne.fastmode;\n"
				+ "e.initialize((a)[0.5]) -> e;\ne.function.size;\nb.variables;\n"
				+ "t.saveto(\"\", \"c\");\n");
		// Revision leaves P(b|not a) at 0.5, so P(b) = 0.3 * 0.8 + 0.7 * 0.5 = 0.59. With a set to
		// 0.5, P(b) = 0.4 + 0.25 = 0.65, and 0.4 / 0.65 gives 0.61538. The closing lines list each
		// world with a first, e.g. 0.3 * 0.2 = 0.06 for a=1, b=0.
		assertEquals(lines("(", "    (b=1|a=1)[0.8],", "    (a=1)[0.3]", ")", "((b=1)[0.59], )",
				"4", "1.0E-8", "((b=1)[0.65], )", "((a=1)[0.5], )",
				"((a=1)[0.61538461538], )", "((a=1)[0.5], )", "True", "2", "(Variable b[0, 1] (default: b=1), )",
				"a[0, 1];b[0, 1]", "0.35; \t00", "0.059999999999999984; \t10", "0.35; \t01",
				"0.24000000000000002; \t11", ""), out);
		assertEquals("", err);
	}

	@Test
	public void helpAndRoutines() throws Exception {
		session("help;\nhelp \"log\";\nmemory;\n");
		assertEquals(true, out.startsWith("PCL shell: probabilistic conditional logic"));
		assertEquals(true, out.contains("Logarithm to base 2 of a number"));
		assertEquals(true, out.contains("Memory usage:"));
		assertEquals("", err); // every builtin has a help topic
	}

	@Test
	public void loadkbAndBatch() throws Exception {
		File kb = dir.newFile("kb");
		Files.write(kb.toPath(), ("variables { rain, wet }\nrules { (wet | rain)[0.9] }\n"
				+ "queries { (wet) }\nqfacts Obs { (rain)[1] }\nbatch J { query update(Obs) query }\n")
				.getBytes(StandardCharsets.UTF_8));
		// The file's block names become bindings, so rules and J are then used by name.
		session("loadkb \"" + kb + "\";\nepstate -> e;\ne.revise(rules) -> e;\ne.batch(J);\n");
		// Before the update, wet gets 0.66360 from the rule alone; once rain is set to 1, wet
		// takes the rule's 0.9.
		assertEquals(lines("File defines a variable: Variable rain[0, 1]",
				"File defines a variable: Variable wet[0, 1]",
				"File defines a BATCH-Block called \t'J'.",
				"File defines a QUANT_FACT-Block called \t'Obs'.",
				"File defines a QUERY-Block called \t'queries'.",
				"File defines a RULE-Block called \t'rules'.", "executing: query[queries]",
				"((wet=1)[0.66360354402], )", "executing: update[Obs]", "executing: query[queries]",
				"((wet=1)[0.9], )"), out);
		assertEquals("", err);
	}

	@Test
	public void storeThenRun() throws Exception {
		// a rule with probability 1 has the alpha value Infinity, once written as "Infinity"
		File f = new File(dir.getRoot(), "s");
		String show = "t.prodstruct[1];\ne.query(a, (b|a));\nl;\nx;\n";
		// P(b) is 0.3 + 0.35 = 0.65 and every world with a has b, so updating b to 0.6 gives P(a)
		// = 0.3 * 0.6 / 0.65 = 0.27692.
		session("var -> a b;\nvar lo hi -> x;\ndefault x = hi;\ntable -> t;\n"
				+ "t.revise((b|a)[1], (a)[0.3]) -> t;\nepstate t -> e;\ne.update(((b)[0.6],)) -> e;\n"
				+ "(x, 0/0, (b|a)[0.5]) -> l;\nstore \"" + f + "\";\n" + show);
		String stored = out;
		session("run \"" + f + "\";\n" + show);
		assertEquals(lines("(", "    (b=1|a=1)[1],", "    Infinity", ")",
				"(", "    (a=1)[0.27692307692],", "    (b=1|a=1)[1]", ")",
				"(", "    x=hi,", "    NaN,", "    (b=1|a=1)[0.5]", ")",
				"Variable x[hi, lo] (default: x=hi)"), out);
		// A fresh session that runs the stored file must print exactly what the storing session
		// printed, Infinity and NaN included.
		assertEquals(stored, out);
		assertEquals("", err);
	}

	@Test
	public void errorRecovery() throws Exception {
		// Each faulty statement reports its input line and the shell goes on with the next
		// statement. Operands left over are listed under the message, like the 1 left by 1 + + 2.
		session("1 + + 2;\n3;\n1 @ 2;\n4;\nfoo;\n5;\n\"a\" * 1;\nvar -> a;\n(a)[2];\n6;\n");
		assertEquals(lines("3", "4", "5", "6"), out);
		assertEquals(lines("Error near input line 1:",
				"berger.util.ParsingException: Unexpected token '+'", "1 value(s) on the stack: ", "1",
				"Error near input line 3:", "berger.util.ParsingException: Invalid token '@'",
				"1 value(s) on the stack: ", "1",
				"Error near input line 5:", "berger.util.ParsingException: Unbound identifier 'foo'",
				"Error near input line 7:", "berger.util.ParsingException:  Operator '*' not applicable"
						+ " for class java.lang.String*class java.lang.Integer.",
				"Error near input line 9:", "berger.util.ParsingException:  Invalid probability value: 2.0"),
				err);
	}

	/**
	 * The timeout makes a shell that keeps waiting for tokens fail instead of hanging.
	 */
	@Test(timeout = 20000)
	public void errorAtEndOfInput() throws Exception {
		// skip mode once dropped the end of input, and the shell asked for tokens forever
		session("1+2\n");
		assertEquals("", out);
		assertEquals(lines("Error near input line 2:",
				"berger.util.ParsingException: Unexpected token @END_OF_INPUT",
				"2 value(s) on the stack: ", "2", "1"), err);
		// a last line without its line break: blanks, a comment, an unclosed string
		session("1;  ");
		assertEquals(lines("1"), out + err);
		session("2; # c");
		assertEquals(lines("2"), out);
		assertEquals("", err);
		session("3;\n\"ab");
		assertEquals(lines("3"), out);
		assertEquals(lines("Error near input line 2:", "berger.util.ParsingException: Invalid token '\"ab'"), err);
	}

	@Test
	public void emptyInputAndExit() throws Exception {
		// empty input once made the lexer throw
		session("");
		assertEquals("", out);
		assertEquals("", err);
		session("1;\nexit;\n2;\n");
		assertEquals("1\n", out);
		assertEquals(lines("Exit.", "java.lang.RuntimeException: Uncaught ParsingException"), err);
	}

	@Test
	public void testStartsTheSameShell() throws Exception {
		InputStream in = System.in;
		PrintStream o = System.out;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream("var -> a b;\n(b|a)[0.5];\nexit;\n".getBytes()));
		System.setOut(new PrintStream(bo, true));
		try {
			berger.ui.Test.main(new String[0]); // ends with System.exit unless exit; is typed
		} catch (RuntimeException x) {
			// Typing exit surfaces as a RuntimeException whose cause carries this message.
			assertEquals("exit requested", x.getCause().getMessage());
		} finally {
			System.setIn(in);
			System.setOut(o);
		}
		// Nothing is filtered here, so the banner is part of the expected text.
		assertEquals(lines("Type 'help;<enter>' for help.", "(b=1|a=1)[0.5]"), bo.toString());
	}
}
