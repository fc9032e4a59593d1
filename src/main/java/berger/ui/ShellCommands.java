/*
 * Runs the commands of the knowledge shell. A Parser sends command names to execute, which works
 * on the InterpreterContext stack: it pops operands, pushes results, marks groups with lock and
 * unlock, and binds identifiers. executeLexerCommand turns token rule names and text into typed
 * tokens, and executeExceptionHandler turns errors into stack values. The static initializer
 * builds the built-in Functions once and checks them against their syntax table; they are reached
 * through identifier tokens or as attributes via getAttributeRef. Each entry point except the
 * lexer hook stores its context in a thread-local, and static helpers such as variable defaults,
 * store, run and loadkb read it, so they need a thread that has passed through execute or the
 * exception handler.
 */
package berger.ui;

import berger.knowledge.EpistemicState;
import berger.knowledge.ValuationFunction;
import berger.knowledge.prob.Distribution;
import berger.knowledge.prob.DummyProbRuleChecker;
import berger.knowledge.prob.TableDistribution;
import berger.logic.AbstractTerm;
import berger.logic.Conditional;
import berger.logic.DependsOnVariables;
import berger.logic.Proposition;
import berger.logic.Term;
import berger.logic.Variable;
import berger.pcl_revision_grammar.BaseBuilder;
import berger.pcl_revision_grammar.PclRevisionLexer;
import berger.pcl_revision_grammar.PclRevisionParser;
import berger.pcl_revision_grammar.PclRevisionWalker;
import berger.util.Commands;
import berger.util.Debugable;
import berger.util.Function;
import berger.util.InterpreterContext;
import berger.util.Parser;
import berger.util.ParsingException;
import berger.util.ReaderCharSequence;
import berger.util.Reference;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.antlr.runtime.ANTLRFileStream;
import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeNodeStream;

/**
 * A class that provides the functionality of the main loop and for most of the built-in commands.
 */
public class ShellCommands implements Commands {

	/**
	 * Shared by every instance. run hands each script to it, and binding the identifier debug sets
	 * its debug flag. Nothing in this class assigns it, so it must be set before either of those
	 * is used.
	 */
	public static Parser parser;

	/**
	 * Output options for prettyPrint. saveto builds a set of them from the letters p, l, c, t, a
	 * and s in its second argument, and several can be active at once.
	 */
	enum Format {
		PRETTY, LOGITS, ALPHA, CSV, TABLE, SPIRIT
	}

	/**
	 * Directory of built-in Functions
	 */
	protected static Map<String, Function> builtins = new HashMap<String, Function>();
	/**
	 * Syntax table for the built-in functions.
	 */
	protected static Map<String, String> builtinSyntax = new HashMap<String, String>();

	/**
	 * Set at the start of execute and executeExceptionHandler. Static helpers and builtins read it
	 * instead of taking a context parameter. These include run, store, loadkb, batch,
	 * forceProposition, writeVariableDefinition and variable printing.
	 */
	private static ThreadLocal<InterpreterContext> currentContext = new ThreadLocal<InterpreterContext>();

	/**
	 * Set by {emergencySkip}. While it is true, executeLexerCommand drops tokens until it sees a
	 * semicolon, a line break or the end of input.
	 */
	protected boolean skipmode;
	/**
	 * Read by {printError} to report a line number, so it must be assigned before commands run.
	 * run creates a fresh instance and sets it there.
	 */
	public ShellLexer lexer;

	/**
	 * Used for stack output, error dumps, batch results and the variables builtin: pretty numbers,
	 * then product representation or full table depending on the table's size.
	 */
	static EnumSet<Format> defaultPrintFormat = EnumSet.of(Format.PRETTY, Format.ALPHA,
			Format.TABLE);
	/**
	 * Base set for saveto. Without a second argument one more format chosen by the file extension
	 * is added to it; a second argument replaces it entirely.
	 */
	static EnumSet<Format> defaultSavetoFormat = EnumSet.of(Format.PRETTY);

	/**
	 * Fixed to the English locale so the decimal separator is always a dot. The pattern keeps at
	 * most eleven fraction digits and drops trailing zeros, so 0.25 prints as 0.25 and 1/3 as
	 * 0.33333333333.
	 */
	static DecimalFormat prettyNumberFormat;

	/**
	 * Groups digits by thousands with commas, so 1234567 becomes 1,234,567. Only the memory
	 * builtin uses it.
	 */
	static DecimalFormat prettyIntFormat;

	static {
		prettyNumberFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.ENGLISH);
		prettyNumberFormat.applyPattern("0.###########");

		prettyIntFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.ENGLISH);
		prettyIntFormat.applyPattern("###,###,###,###,###");
	}

	static EnumSet<Format> printFormat = EnumSet.copyOf(defaultPrintFormat);

	/**
	 * Maps BaseBuilder.FncType names such as QUERY to the builtin performing them. It is filled at
	 * the end of the static initializer and read by the batch builtin.
	 */
	static HashMap<String, Function> batchCommandMap;

	/**
	 * Identity map, per thread, of the lists currently being printed, with the indentation where
	 * each began. prettyPrint uses it to stop at a list that contains itself instead of recursing
	 * forever.
	 */
	static ThreadLocal<IdentityHashMap<Object, Integer>> printing;

	static {
		// Token types that identifierToken returns as the first element for a builtin name, so
		// each builtin's entry below decides how it is reported.
		final String optargsfunction = "OPTARGSFUNCTION";
		final String elementfunction = "ELEMENTFUNCTION";
		final String nullaryelementfunction = "NULLARYELEMENTFUNCTION";
		final String elementroutine = "ELEMENTROUTINE";
		final String routine = "ROUTINE";
		final String function = "FUNCTION";

		// Every builtin needs an entry here. The consistency loop at the end of this initializer
		// throws otherwise, which makes loading this class fail.
		builtinSyntax.put("table", optargsfunction);
		builtinSyntax.put("epstate", optargsfunction);
		builtinSyntax.put("log", function);
		builtinSyntax.put("logit", function);
		builtinSyntax.put("help", routine);
		builtinSyntax.put("run", routine);
		builtinSyntax.put("loadkb", routine);
		builtinSyntax.put("store", routine);
		builtinSyntax.put("memory", routine);
		builtinSyntax.put("revise", elementfunction);
		builtinSyntax.put("update", elementfunction);
		builtinSyntax.put("query", elementfunction);
		builtinSyntax.put("whatif", elementfunction);
		builtinSyntax.put("diagnosis", elementfunction);
		builtinSyntax.put("initialize", elementfunction);
		builtinSyntax.put("copy", nullaryelementfunction);
		builtinSyntax.put("batch", elementroutine);
		builtinSyntax.put("variables", elementroutine);
		builtinSyntax.put("printprod", elementroutine);
		builtinSyntax.put("saveto", elementroutine);

		// Base-2 logarithm of each argument, computed as ln(x)/ln(2).
		builtins.put("log", new Function("log") {
			@Override
			public Object call(Object self, List<Object> args) {
				List<Double> r = new ArrayList<Double>(args.size());
				for (Object o : args) {
					double value;
					// value is assigned only when o is a Number, because || stops at the first
					// true operand. A non-numeric or negative argument aborts the whole call,
					// including the values already computed.
					if (!(o instanceof Number) || (value = ((Number) o).doubleValue()) < 0) {
						throw new ParsingException("TYPE_MISMATCH",
								"Function 'log' is applicable to positive numbers only.");
					}
					// logarithm to base 2
					r.add(Math.log(value) / Math.log(2));
				}
				// One argument yields a plain Double, several yield a list. So log(8) gives 3.0
				// and log(2, 4) gives a list of 1.0 and 2.0.
				return r.size() == 1 ? r.get(0) : r;
			}
		});

		// Base-2 logit of each argument, restricted to [0, 1]. For example, logit(0.8) is
		// log2(0.8/0.2), about 2. The endpoints 0 and 1 give negative and positive infinity. Like
		// log, a single argument yields a Double.
		builtins.put("logit", new Function("logit") {
			@Override
			public Object call(Object self, List<Object> args) {
				List<Double> r = new ArrayList<Double>(args.size());
				for (Object o : args) {
					double value;
					if (!(o instanceof Number) || (value = ((Number) o).doubleValue()) < 0
							|| value > 1) {
						throw new ParsingException("TYPE_MISMATCH",
								"Function 'logit' is applicable to probabilities only.");
					}
					r.add(logit(value));
				}
				return r.size() == 1 ? r.get(0) : r;
			}
		});

		// Reports heap use around an explicit garbage collection. freed is the used heap before
		// the collection minus the used heap after it. It returns null, so {call} pushes nothing.
		builtins.put("memory", new Function("memory") {
			@Override
			public Object call(Object self, List c) {
				long used1 = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
				ShellMain.out.println("Running garbage collection...");
				System.gc();
				long used2 = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
				long freed = used1 - used2;
				long free = Runtime.getRuntime().freeMemory();
				long max = Runtime.getRuntime().maxMemory();
				String usedstring = rjust(15, prettyIntFormat.format(used2));
				String freedstring = rjust(15, prettyIntFormat.format(freed));
				String freestring = rjust(15, prettyIntFormat.format(free));
				String maxstring = rjust(15, prettyIntFormat.format(max));
				ShellMain.out.println("  freed " + freedstring + " bytes of memory.");
				ShellMain.out.println("Memory usage:");
				ShellMain.out.println("  used: " + usedstring);
				ShellMain.out.println("  free: " + freestring);
				ShellMain.out.println("  max:  " + maxstring);
				return null;
			}
		});

		// Always a fresh, empty TableDistribution; any arguments are ignored.
		builtins.put("table", new Function("table") {
			@Override
			public Object call(Object self, List c) {
				return new TableDistribution();
			}
		});

		// Builds an epistemic state on a fresh table, or on the copy() of the given valuation
		// function so the argument object itself is not used.
		builtins.put("epstate", new Function("epstate") {
			@Override
			public Object call(Object self, List c) {
				ValuationFunction vf;
				if (c.size() == 0) {
					vf = new TableDistribution();
				} else {
					vf = ((ValuationFunction) c.get(0)).copy();
				}
				// The argument must be a Distribution for this cast to pass. The rule checker is
				// always a DummyProbRuleChecker.
				return new EpistemicState<>((Distribution) vf, new DummyProbRuleChecker());
			}
		});

		// Flattens nested argument lists, gives unvalued conditionals the valuation 1.0, revises
		// self and returns self.
		builtins.put("revise", new Function("revise") {
			@Override
			public Object call(Object self, List c) {
				List ro = flatten(c);
				List<Conditional> rules = forceValuatedConditionalList(ro);
				if (rules == null) {
					throw new ParsingException("TYPE_MISMATCH", "Argument of '" + name
							+ "' must be a valuated conditional list");
				}
				// Valuation functions and epistemic states are changed in place. {multiply} passes
				// a copy when the original must stay untouched.
				if (self instanceof ValuationFunction) {
					((ValuationFunction) self).cRevision(rules);
				} else if (self instanceof EpistemicState) {
					((EpistemicState) self).revision(rules);
				} else {
					throw new ParsingException("TYPE_MISMATCH", "'" + name
							+ "' cannot be applied to " + self.getClass());
				}
				return self;
			}
		});

		// Same argument handling as revise, but only epistemic states are accepted. The state is
		// updated in place and returned.
		builtins.put("update", new Function("update") {
			@Override
			public Object call(Object self, List c) {
				List ro = flatten(c);
				List<Conditional> rules = forceValuatedConditionalList(ro);
				if (rules == null) {
					throw new ParsingException("TYPE_MISMATCH", "Argument of '" + name
							+ "' must be a valuated conditional list");
				}
				if (self instanceof EpistemicState) {
					((EpistemicState) self).update(rules);
					return self;
				}
				throw new ParsingException("TYPE_MISMATCH", "'" + name
						+ "' may only be applied to epistemic states, not to " + self.getClass());
			}
		});

		// Same argument handling as update, calling initialize on the epistemic state and
		// returning it.
		builtins.put("initialize", new Function("initialize") {
			@Override
			public Object call(Object self, List c) {
				List ro = flatten(c);
				List<Conditional> rules = forceValuatedConditionalList(ro);
				if (rules == null) {
					throw new ParsingException("TYPE_MISMATCH", "Argument of '" + name
							+ "' must be a valuated conditional list");
				}
				if (self instanceof EpistemicState) {
					((EpistemicState) self).initialize(rules);
					return self;
				}
				throw new ParsingException("TYPE_MISMATCH", "'" + name
						+ "' may only be applied to epistemic states and valuation functions");
			}
		});

		// Arguments are flattened and converted like revise. The result is a new list with one
		// conditional per query.
		builtins.put("query", new Function("query") {
			@Override
			public Object call(Object self, List args) {
				List ro = flatten(args);
				List<Conditional> rules = forceValuatedConditionalList(ro);
				if (rules == null) {
					throw new ParsingException("TYPE_MISMATCH", "Argument of '" + name
							+ "' must be a conditional list");
				}
				// Each result is a new conditional carrying the value returned by query. That
				// value replaces the default valuation 1.0 added during conversion.
				if (self instanceof ValuationFunction) {
					ArrayList<Conditional> r = new ArrayList<Conditional>();
					for (Conditional c : rules) {
						r.add(new Conditional(c, ((ValuationFunction) self).query(c)));
					}
					return r;
				}
				if (self instanceof EpistemicState) {
					ArrayList<Conditional> r = new ArrayList<Conditional>();
					for (Conditional c : rules) {
						r.add(new Conditional(c, ((EpistemicState) self).query(c)));
					}
					return r;
				}
				throw new ParsingException("TYPE_MISMATCH", "'" + name
						+ "' may only be applied to epistemic states and valuation functions");
			}
		});

		// Takes exactly two arguments. The first is valued assumptions, with 1.0 added where
		// missing. The second is goal conditionals, kept without a default valuation. The result
		// of whatIf is returned unchanged.
		builtins.put("whatif", new Function("whatif") {
			@Override
			public Object call(Object self, List c) {
				if (c.size() != 2) {
					throw new ParsingException("TYPE_MISMATCH", "two arguments required for " + name);
				}
				Object ro1 = c.get(0);
				Object ro2 = c.get(1);
				List<Conditional> assumptions = forceValuatedConditionalList(ro1);
				List<Conditional> goals = forceConditionalList(ro2);
				if (assumptions == null) {
					throw new ParsingException("TYPE_MISMATCH", "First Argument (assumptions) of '"
							+ name + "' must be a valuated conditional list");
				}
				if (goals == null) {
					throw new ParsingException("TYPE_MISMATCH", "Second Argument (goals) of '"
							+ name + "' must be a conditional list");
				}
				if (self instanceof EpistemicState) {
					return ((EpistemicState) self).whatIf(assumptions, goals);
				}
				throw new ParsingException("TYPE_MISMATCH", "'" + name
						+ "' may only be applied to epistemic states");
			}
		});

		// Takes exactly two arguments. The first is evidence, which must consist of facts only
		// (forceValuatedTermList returns null otherwise). The second is terms to diagnose. Only
		// epistemic states are accepted.
		builtins.put("diagnosis", new Function("diagnosis") {
			@Override
			public Object call(Object self, List c) {
				if (c.size() != 2) {
					throw new ParsingException("TYPE_MISMATCH", "two arguments required for " + name);
				}
				Object ro1 = c.get(0);
				Object ro2 = c.get(1);
				List<Conditional> evidence = forceValuatedTermList(ro1);
				List<Term> diagnoses = forceTermList(ro2);
				if (evidence == null) {
					throw new ParsingException("TYPE_MISMATCH", "First Argument (evidencs) of '"
							+ name + "' must be a valuated term list");
				}
				if (diagnoses == null) {
					throw new ParsingException("TYPE_MISMATCH", "Second Argument (goals) of '"
							+ name + "' must be a term list");
				}
				if (self instanceof EpistemicState) {
					return ((EpistemicState) self).diagnosis(evidence, diagnoses);
				}
				throw new ParsingException("TYPE_MISMATCH", "'" + name
						+ "' may only be applied to epistemic states");
			}
		});

		// Numbers, strings, variables, propositions and conditionals are returned as the same
		// object. Valuation functions and epistemic states go through their copy methods. Any
		// other type is an error.
		builtins.put("copy", new Function("copy") {
			@Override
			public Object call(Object self, List c) {
				// immutable values need no copy
				if (self instanceof Number) {
					return self;
				}
				if (self instanceof String) {
					return self;
				}
				if (self instanceof Variable) {
					return self;
				}
				if (self instanceof Proposition) {
					return self;
				}
				if (self instanceof Conditional) {
					return self;
				}
				if (self instanceof ValuationFunction) {
					return ((ValuationFunction) self).copy();
				}
				if (self instanceof EpistemicState) {
					return ((EpistemicState) self).copy();
				}
				// Lists are copied one level deep. The new list holds the same element objects, so
				// nested lists stay shared.
				if (self instanceof List) {
					return new ArrayList<Object>((List) self);
				}
				throw new ParsingException("TYPE_MISMATCH", "'" + name
						+ "' may not be applied to Objects of type " + self.getClass());
			}
		});

		// Prints the product representation of a table distribution to the shell output and
		// returns null, so nothing is pushed.
		builtins.put("printprod", new Function("printprod") {
			@Override
			public Object call(Object self, List c) {
				if (self instanceof TableDistribution) {
					((TableDistribution) self).printProductRepresentation(ShellMain.out);
					return null;
				}
				throw new ParsingException("TYPE_MISMATCH", "'" + name
						+ "' may only be applied to table distributions");
			}
		});

		// Collects the variables self depends on, recursing through collections, and prints them
		// together with their defaults.
		builtins.put("variables", new Function("variables") {
			@Override
			public Object call(Object self, List c) {
				List<Variable> vars = new ArrayList<Variable>(getDependVars(self));
				prettyPrint(vars, 0, ShellMain.out, defaultPrintFormat);
				ShellMain.out.println();
				return null;
			}
		});

		// Executes a script file, read with ShellMain.encoding, as shell input. A missing file or
		// an I/O error is reported on the error stream rather than thrown.
		builtins.put("run", new Function("run") {
			@Override
			public Object call(Object self, List c) {
				if (!(c.get(0) instanceof String)) {
					throw new ParsingException("TYPE_MISMATCH", "Argument of '" + name
							+ "' must be a string");
				}
				String filename = (String) c.get(0);
				Reader fr = null;
				try {
					fr = new InputStreamReader(new FileInputStream(filename), ShellMain.encoding);
					// run the script with a fresh command set in the current context
					ShellCommands c2 = new ShellCommands();
					c2.lexer = new ShellLexer(new ReaderCharSequence(new BufferedReader(fr), 0, false));
					// The fresh ShellCommands has its own lexer and skip mode but shares the
					// caller's InterpreterContext. Bindings made by the script therefore remain
					// after it ends.
					parser.parse(c2.lexer, currentContext.get(), c2);
				} catch (FileNotFoundException x) {
					ShellMain.err.println("File not found: " + filename);
				} catch (IOException x) {
					ShellMain.err.println("I/0 Error:");
					x.printStackTrace();
				} finally {
					// Closed in finally so the file is released even when the script throws, for
					// example through {exit}.
					if (fr != null) {
						try {
							fr.close();
						} catch (IOException x) {
							x.printStackTrace();
						}
					}
				}
				return null;
			}
		});

		// Writes self to a file, or to the shell output when the name is empty. The format comes
		// from an optional second argument or, without it, from the file extension.
		builtins.put("saveto", new Function("saveto") {
			@Override
			public Object call(Object self, List c) {
				if (!(c.get(0) instanceof String)) {
					throw new ParsingException("TYPE_MISMATCH", "Argument 1 of '" + name
							+ "' must be a string");
				}
				if (c.size() > 2) {
					throw new ParsingException("TYPE_MISMATCH",
							"Only one or two Arguments allowed for '" + name);
				}
				String filename = (String) c.get(0);
				// fstring stays empty without a second argument, so appending with x is only
				// possible when a format string is given.
				EnumSet<Format> format = EnumSet.copyOf(defaultSavetoFormat);
				String fstring = "";
				if (c.size() == 2) {
					if (!(c.get(1) instanceof String)) {
						throw new ParsingException("TYPE_MISMATCH", "Argument 2 of '" + name
								+ "' must be a string");
					}
					// Each letter is tested independently and order does not matter. For example,
					// "pa" selects PRETTY and ALPHA, and "ctx" selects CSV and TABLE and appends.
					fstring = ((String) c.get(1)).toLowerCase();
					format = EnumSet.noneOf(Format.class);
					if (fstring.contains("p")) {
						format.add(Format.PRETTY);
					}
					if (fstring.contains("l")) {
						format.add(Format.LOGITS);
					}
					if (fstring.contains("c")) {
						format.add(Format.CSV);
					}
					if (fstring.contains("t")) {
						format.add(Format.TABLE);
					}
					if (fstring.contains("a")) {
						format.add(Format.ALPHA);
					}
					if (fstring.contains("s")) {
						format.add(Format.SPIRIT);
					}
				} else if (filename.toLowerCase().endsWith(".spirit")) {
					format.add(Format.SPIRIT);
				} else if (filename.toLowerCase().endsWith(".txt")) {
					format.add(Format.TABLE);
				} else {
					format.add(Format.CSV);
				}

				OutputStream fos = null;
				PrintWriter pw = null;
				try {
					// An empty name writes to ShellMain.out. fos then stays null, so finally only
					// flushes and never closes the shell's own output.
					if (filename.length() == 0) {
						pw = ShellMain.out;
					} else {
						// "x" in the format string appends to the file
						fos = new FileOutputStream(new File(filename), fstring.contains("x"));
						PrintStream ps = new PrintStream(fos);
						pw = new PrintWriter(new OutputStreamWriter(ps, ShellMain.encoding));
					}
					prettyPrint(self, 0, pw, format);
					pw.println();
				} catch (IOException x) {
					ShellMain.err.println("I/0 Error:");
					x.printStackTrace();
					return null;
				} finally {
					if (pw != null) {
						pw.flush();
					}
					// Only a writer opened here is closed; closing pw also closes the file stream
					// under it.
					if (fos != null) {
						pw.close();
					}
				}
				return null;
			}
		});

		// Writes all current bindings as shell assignments, to a file or to the shell output for
		// an empty name, so that running the result rebuilds them.
		builtins.put("store", new Function("store") {
			@Override
			public Object call(Object self, List c) {
				if (c.size() != 1) {
					throw new ParsingException("TYPE_MISMATCH", "Only one argument allowed for '"
							+ name);
				}
				if (!(c.get(0) instanceof String)) {
					throw new ParsingException("TYPE_MISMATCH", "Argument 1 of '" + name
							+ "' must be a string");
				}
				String filename = (String) c.get(0);
				OutputStream fos = null;
				PrintWriter pw = null;
				try {
					if (filename.length() == 0) {
						pw = ShellMain.out;
					} else {
						fos = new FileOutputStream(new File(filename));
						PrintStream ps = new PrintStream(fos);
						pw = new PrintWriter(new OutputStreamWriter(ps, ShellMain.encoding));
					}
					// written maps each object already assigned to the name it got, so later
					// definitions refer to that name instead of repeating it. It is shared by all
					// passes, while needInit is emptied by every writeObjectDefinitions call.
					IdentityHashMap<Object, String> written = new IdentityHashMap<Object, String>();
					HashMap<String, Object> needInit = new HashMap<String, Object>();
					Set<String> visit = new HashSet<String>();

					// write variables first, then propositions, conditionals, lists and the rest
					for (Map.Entry<String, Object> e : currentContext.get().bindings
							.entrySet()) {
						// Variables are written first because propositions, conditionals and
						// tables refer to them.
						if (e.getValue() instanceof Variable) {
							writeVariableDefinition(pw, (Variable) e.getValue());
							visit.add(e.getKey());
							// A variable's default is written by writeVariableDefinition. Its key
							// is therefore marked as visited, which keeps the last pass from
							// writing it again as an ordinary value.
							visit.add("default " + e.getKey());
						}
					}
					for (Map.Entry<String, Object> e : currentContext.get().bindings
							.entrySet()) {
						if (e.getValue() instanceof Proposition) {
							needInit.put(e.getKey(), e.getValue());
							visit.add(e.getKey());
						}
					}
					// Each group is written before the next is collected. Conditionals and lists
					// written later can thus name propositions and conditionals that were already
					// assigned.
					writeObjectDefinitions(pw, needInit, written);
					for (Map.Entry<String, Object> e : currentContext.get().bindings
							.entrySet()) {
						if (e.getValue() instanceof Conditional) {
							needInit.put(e.getKey(), e.getValue());
							visit.add(e.getKey());
						}
					}
					writeObjectDefinitions(pw, needInit, written);
					for (Map.Entry<String, Object> e : currentContext.get().bindings
							.entrySet()) {
						if (e.getValue() instanceof List) {
							needInit.put(e.getKey(), e.getValue());
							visit.add(e.getKey());
						}
					}
					writeObjectDefinitions(pw, needInit, written);
					for (Map.Entry<String, Object> e : currentContext.get().bindings
							.entrySet()) {
						// Everything not handled yet comes last, for example numbers, strings,
						// distributions and epistemic states.
						if (!visit.contains(e.getKey())) {
							needInit.put(e.getKey(), e.getValue());
						}
					}
					writeObjectDefinitions(pw, needInit, written);
					pw.println();
					return null;
				} catch (IOException x) {
					ShellMain.err.println("I/0 Error:");
					x.printStackTrace();
					return null;
				} finally {
					if (pw != null) {
						pw.flush();
					}
					if (fos != null) {
						pw.close();
					}
				}
			}
		});

		// Imports variables and blocks from a knowledge base file into the current context.
		// Missing files, syntax errors and I/O errors are reported and null is returned.
		builtins.put("loadkb", new Function("loadkb") {
			@Override
			public Object call(Object self, List c) {
				if (!(c.get(0) instanceof String)) {
					throw new ParsingException("TYPE_MISMATCH", "Argument of '" + name
							+ "' must be a string");
				}
				String filename = (String) c.get(0);
				try {
					readKbFile(filename, currentContext.get());
				} catch (FileNotFoundException x) {
					ShellMain.err.println("File not found: " + filename);
					return null;
				} catch (RecognitionException x) {
					ShellMain.err.println("Syntax Error:");
					x.printStackTrace();
				} catch (IOException x) {
					ShellMain.err.println("I/0 Error:");
					x.printStackTrace();
				}
				return null;
			}
		});

		// Runs a job list of (operation, (argument names)) pairs against self, in order. An
		// invalid entry throws before that job runs, but earlier jobs have already taken effect.
		builtins.put("batch", new Function("batch") {
			@Override
			public Object call(Object self, List<Object> args) {
				InterpreterContext context = currentContext.get();
				for (Object o : args) {
					if (!(o instanceof List)) {
						ShellMain.err.println(args);
						throw new ParsingException("TYPE_MISMATCH", "Arguments of '" + name
								+ "' must form a batch job description like this: "
								+ "((<operation 1>, (<argument name list 1>)), ...),\n"
								+ "but its first element is of " + o.getClass());
					}
					List l = (List) o;
					if (l.size() != 2 || !(l.get(1) instanceof List)) {
						ShellMain.err.println(l);
						throw new ParsingException("TYPE_MISMATCH", "One Argument of '" + name
								+ "is not a List of the form (<operation>, (<argument list>)).");
					}
					// Operation names are FncType names such as QUERY, which is the form
					// compileBatchCommand builds when a knowledge base is read.
					Function operation = batchCommandMap.get(l.get(0));
					if (operation == null) {
						ShellMain.err.println(l.get(0));
						ShellMain.err.println(batchCommandMap.values());
						ShellMain.err.println(batchCommandMap.get(l.get(0)));
						ShellMain.err.println(batchCommandMap.containsKey(l.get(0)));
						throw new ParsingException("TYPE_MISMATCH",
								"Invalid Opertaion in batch job: not one of "
										+ batchCommandMap.keySet());
					}
					List argnames = (List) l.get(1);
					// a query without arguments uses the binding "queries"
					if (argnames.size() == 0 && l.get(0).equals(BaseBuilder.FncType.QUERY.name())) {
						argnames = Collections.singletonList("queries");
					}
					ArrayList<Object> opargs = new ArrayList<Object>();
					for (Object a : argnames) {
						if (!(a instanceof String)) {
							throw new ParsingException("TYPE_MISMATCH",
									"Invalid Argument in batch job (not a string)");
						}
						// Arguments are identifiers looked up in the current context when the job
						// runs, not when it was defined, so earlier jobs can change what later
						// ones see.
						Object target = context.getBinding((String) a);
						if (target == null) {
							throw new ParsingException("TYPE_MISMATCH",
									"Batch job refers to an unbound identifier '" + a + "'");
						}
						opargs.add(target);
					}
					ShellMain.out.println("executing: " + operation.name + argnames);
					Object result = operation.call(self, opargs);
					// revise and update return the changed object itself, so their results are not
					// printed; results of query, whatif and diagnosis are.
					if (result != null && !(result instanceof ValuationFunction)
							&& !(result instanceof EpistemicState)) {
						prettyPrint(result, 0, ShellMain.out,
								defaultPrintFormat);
						ShellMain.out.println();
					}
				}
				return null;
			}
		});

		// Prints help texts for the given topics. The texts are read from a resource the first
		// time and kept in this Function instance.
		builtins.put("help", new Function("help") {

			// Topic name to help text. It is null until loadHelp has finished, and loadHelp
			// assigns it only after the whole file has been read.
			Map<String, String> texts;

			@Override
			public Object call(Object self, List c) {
				if (texts == null) {
					try {
						loadHelp();
					} catch (IOException x) {
						throw new ParsingException("INTERNAL", "Error loading help texts", x);
					}
				}
				// Without arguments it shows the empty topic, which holds the text before the
				// first SECTION line.
				if (c.isEmpty()) {
					c = Collections.singletonList("");
				}
				for (Object o : c) {
					if (!(o instanceof String)) {
						ShellMain.err.println("Help topics must be strings!");
					}
					String text = texts.get(o);
					if (text == null) {
						ShellMain.err.println("No such help topic: " + o);
						continue;
					}
					ShellMain.out.println(text);
				}
				return null;
			}

			/**
			 * Reads the help resource, split into sections and subsections, and builds the topic
			 * overview.
			 */
			private void loadHelp() throws IOException {
				// The help resource is looked up relative to ShellMain's class. A line starting
				// with SECTION: opens a section, and a line starting with (SECTION): opens a
				// subsection inside it; each is stored under the trimmed title.
				InputStream helpfile = ShellMain.class.getResourceAsStream("help");
				if (helpfile == null) {
					throw new IOException("Resource File not found (in package ui): help");
				}
				String topic = "";
				String subtopic = null;
				StringBuilder text = new StringBuilder();
				StringBuilder subtext = null;
				Collection<String> allTopicsList = new TreeSet<String>();
				StringBuilder allTopics = new StringBuilder("All available help topis:\n\n");
				StringBuilder allTopicsLine = new StringBuilder();
				boolean fin = false;
				BufferedReader br = new BufferedReader(new InputStreamReader(helpfile,
						ShellMain.encoding));
				Map<String, String> texts = new HashMap<String, String>();

				while (true) {
					String line = br.readLine();
					// Ordinary lines go to the current section and, while a subsection is open, to
					// it as well. A subsection's text therefore also stays part of its section's
					// text.
					if (line != null && !line.startsWith("SECTION:")
							&& !line.startsWith("(SECTION):")) {
						text.append(line).append('\n');
						if (subtopic != null) {
							subtext.append(line).append('\n');
						}
						continue;
					}

					// close the current section
					if (line == null || line.startsWith("SECTION:")) {
						// Topic list wrapped at 75 characters and built while reading. It is
						// stored under topics for now, and replaced at the end by the sorted
						// overview wrapped at 70.
						if (fin || allTopicsLine.length() + topic.length() > 75) {
							allTopics.append(allTopicsLine).append('\n');
							allTopicsLine = new StringBuilder();
						}
						allTopicsLine.append('"').append(topic).append("\", ");
						texts.put(topic, text.toString());
					}

					// close the current subsection
					if (subtopic != null) {
						// A subsection ends at any SECTION or (SECTION) line and at end of input.
						// Its text is then stored under its own title.
						if (allTopicsLine.length() + subtopic.length() > 75) {
							allTopics.append(allTopicsLine).append('\n');
							allTopicsLine = new StringBuilder();
						}
						allTopicsLine.append('"').append(subtopic).append("\", ");
						texts.put(subtopic, subtext.toString());
						subtopic = null;
						subtext = null;
					}

					// End of input is handled twice. The first time closes the last section and
					// switches to a pseudo-section named topics. Since readLine keeps returning
					// null, the next loop pass closes that too and finishes here.
					if (line == null) {
						if (fin) {
							this.texts = texts;
							allTopics = new StringBuilder("All available help topis:\n\n");
							allTopicsLine = new StringBuilder();
							allTopicsList.add("");
							allTopicsList.add("topics");
							// The final overview lists every title in sorted order, plus "" for
							// the introduction and topics itself. A new line starts when the
							// current line plus the next title would exceed 70 characters.
							for (String title : allTopicsList) {
								if (allTopicsLine.length() + title.length() > 70) {
									allTopics.append(allTopicsLine).append('\n');
									allTopicsLine = new StringBuilder();
								}
								allTopicsLine.append('"').append(title).append("\", \t");
							}
							allTopics.append(allTopicsLine).append('\n');
							texts.put("topics", allTopics.toString());
							br.close();

							// A builtin without help text only causes a warning; help for it later
							// reports that there is no such topic.
							if (!texts.keySet().containsAll(builtins.keySet())) {
								Set<String> s = new TreeSet<String>(builtins.keySet());
								s.removeAll(texts.keySet());
								ShellMain.err
										.println("Warning: The following builtins do not have a help text:");
								for (String b : s) {
									ShellMain.err.println(b);
								}
							}
							return;
						}
						// one more pass at the end of input stores the topic overview
						fin = true;
						topic = "topics";
						text = allTopics;
						continue;
					}

					// A new section starts with empty text and no open subsection. The previous
					// section was already stored above.
					if (line.startsWith("SECTION:")) {
						text = new StringBuilder();
						subtopic = null;
						topic = line.substring("SECTION:".length()).trim();
						allTopicsList.add(topic);
						continue;
					}

					// A subsection titled "..." only ends the previous subsection. The lines after
					// it belong to the enclosing section alone.
					subtext = new StringBuilder();
					subtopic = line.substring("(SECTION):".length()).trim();
					if (subtopic.equals("...")) {
						subtopic = null;
						continue;
					}
					allTopicsList.add(subtopic);
				}
			}
		});

		// Each key must equal its Function's own name and have a syntax entry. A mismatch throws
		// from the static initializer and the class cannot be loaded.
		for (Map.Entry<String, Function> e : builtins.entrySet()) {
			if (!e.getKey().equals(e.getValue().name)) {
				throw new RuntimeException("builtins definition is inconsistent: " + e.getKey());
			}
			if (!builtinSyntax.containsKey(e.getKey())) {
				throw new RuntimeException(
						"builtins definition is inconsistent: no syntax specified for " + e.getKey());
			}
		}

		// Built after builtins is complete, because it copies Function references out of that map.
		batchCommandMap = new HashMap<String, Function>();
		batchCommandMap.put(BaseBuilder.FncType.QUERY.name(), builtins.get("query"));
		batchCommandMap.put(BaseBuilder.FncType.REVISE.name(), builtins.get("revise"));
		batchCommandMap.put(BaseBuilder.FncType.UPDATE.name(), builtins.get("update"));
		batchCommandMap.put(BaseBuilder.FncType.WHATIF.name(), builtins.get("whatif"));
		batchCommandMap.put(BaseBuilder.FncType.DIAGNOSIS.name(), builtins.get("diagnosis"));

		// Each thread gets its own identity map lazily in prettyPrint, so printing on different
		// threads cannot mix up the cycle check.
		printing = new ThreadLocal<IdentityHashMap<Object, Integer>>();
	}

	/**
	 * Performs one interpreter command on the context's stack. Commands that build groups (lists,
	 * value lists, identifier lists) pop everything above the lock level and then unlock. Unknown
	 * names throw.
	 */
	public void execute(String name, InterpreterContext context) {

		currentContext.set(context);
		// Interning lets every branch compare with == against the string literals below, which
		// Java interns as well.
		name = name.intern();

		// Expects the exception that catch_ALL pushed on top. It prints the lexer's current line
		// plus one and the stack trace, then drains and prints any values left above the lock.
		if (name == "{printError}") {
			ShellMain.err.println("Error near input line " + (lexer.getCurrentLine() + 1) + ":");
			((Throwable) context.pop()).printStackTrace();

			if (context.getLockLevel() < context.stackSize()) {

				// The count is size minus lock level; with lock level 2 and stack size 5 it prints
				// "3 value(s)".
				ShellMain.err.println(-(context.getLockLevel() - context.stackSize())
						+ " value(s) on the stack: ");

				while (context.getLockLevel() < context.stackSize()) {
					prettyPrint(context.pop(), 0, ShellMain.err, defaultPrintFormat);
					ShellMain.err.println();
				}
			}

			return;
		}

		// Pops every value above the lock and prints it. addFirst turns the popping order back
		// into push order. At least one value must be above the lock for getFirst.
		if (name == "{printStack}") {

			// reverse stack, then print again
			LinkedList content = new LinkedList();
			while (context.getLockLevel() < context.stackSize()) {
				content.addFirst(context.pop());
			}

			// When the first value is a String, all values are printed on one line with a single
			// final line break; otherwise each value gets its own line.
			boolean lineBreaks = !(content.getFirst() instanceof String);

			for (int i = 0; i < content.size(); i++) {
				prettyPrint(content.get(i), 0, ShellMain.out, defaultPrintFormat);
				if (lineBreaks || i == content.size() - 1)
					ShellMain.out.println();
			}

			return;
		}

		// Only switches skip mode on. executeLexerCommand then drops the rest of the statement.
		if (name == "{emergencySkip}") {
			skipmode = true;
			return;
		}

		// catch_ALL rethrows this error type instead of pushing it, so the request leaves the
		// parser.
		if (name == "{exit}") {
			throw new ParsingException("EXIT_REQUESTED", "exit requested");
		}

		// The identifier is on top of the stack and the value below it. References are resolved
		// first, so an identifier's current value is bound rather than the reference.
		if (name == "{bind}") {
			String id = (String) context.pop();
			Object value = context.pop();

			if (value instanceof Reference) {
				value = ((Reference) value).get();
			}

			// A variable cannot be bound under a second name. It is replaced by the term given by
			// its default, and a variable without a default is an error.
			if (value instanceof Variable) {
				// if assigning a single variable, try to interpret as binary proposition
				// using default interpretation.
				Object proposition = forceProposition(value);
				if (proposition == null) {
					throw new ParsingException("UNDEFINED_VALUE",
							" No default interpretation specified for " + value + ".");
				}
				value = proposition;
			}

			// unbind enforces the rebinding rules for variables and removes the old default before
			// the new value is bound.
			unbind(context, id, value);
			context.bind(id, value);

			// binding "debug" to a proposition implying parser=1 switches on parser debugging
			if (id.equals("debug") && value instanceof Proposition) {
				try {
					Proposition p = (Proposition) value;
					Term parserterm = new Term(new Variable("parser", "0", "1"), "1");
					// The flag becomes whether parser=1 implies the bound proposition. A
					// RuntimeException from implies is swallowed and leaves the flag as it was.
					parser.debug = parserterm.implies(p);
				} catch (RuntimeException x) {
				}
			}

			return;
		}

		// Attribute access. Top of stack is either an attribute name or a builtin Function, and
		// below it is the object the attribute belongs to.
		if (name == "{ref}") {
			Object top = context.top(); // leave on stack for error handling
			if (top instanceof String) {
				context.pop();
				String attr = (String) top;
				Object o2 = context.pop();
				Object v = getAttributeRef(o2, attr);
				context.push(v);
			} else {

				// A builtin name arrives as a Function from identifierToken. It is bound to the
				// object as a Function.Static, so calling it later treats the object as self.
				if (!(top instanceof Function)) {
					throw new ParsingException("INTERNAL",
							"Something is wrong with the parser: String or Function expected");
				}

				context.pop();
				final Object o2 = context.pop();
				final Function fnc = (Function) top;
				context.push(new Function.Static(o2, fnc));

			}
			return;
		}

		if (name == "{get}") {

			Object o1 = context.pop();
			if (o1 instanceof Reference) {
				o1 = ((Reference) o1).get();
			}

			context.push(o1);
			return;
		}

		// Like {get}, but a bare Function is also called, with no self and no arguments. This lets
		// a nullary builtin be used as a value.
		if (name == "{eval}") {

			Object o1 = context.pop();
			if (o1 instanceof Reference) {
				o1 = ((Reference) o1).get();
			} else if (o1 instanceof Function) {
				o1 = ((Function) o1).call(null, Collections.emptyList());
			}

			context.push(o1);
			return;
		}

		// The reference is on top and the value below it. Only a Reference is checked; with
		// anything else the exception leaves both values on the stack for {printError}.
		if (name == "{set}") {

			Object o1 = context.top();

			if (!(o1 instanceof Reference))
				throw new ParsingException("TYPE_MISMATCH", "Cannot assign a value to that.");
			
			context.pop(); // value just checked
			
			Object v = context.pop();
			((Reference) o1).set(v);
			return;
		}

		// Operands are in reverse order to {set}: the value is on top and the reference below it.
		// The value is pushed back before throwing so the error dump shows the whole stack.
		if (name == "{set_inv}") {

			Object v = context.pop();
			Object o1 = context.top();
			
			if (!(o1 instanceof Reference))
			{
				context.push(v); // for error reporting
				throw new ParsingException("TYPE_MISMATCH", "Cannot assign a value to that.");
			}
				
			context.pop(); // reference just checked
			((Reference) o1).set(v);
			return;
		}

		// Pushes a lazy reference to an identifier. get looks the binding up each time it is read
		// and throws if the identifier is unbound.
		if (name == "{resolve}") {

			final String id = (String) context.pop();
			context.push(new Reference() {

				public Object get() {
					Object o = context.getBinding(id);
					if (o == null) {
						throw new ParsingException("UNDEFINED_VALUE", "Unbound identifier '" + id
								+ "'");
					}
					return o;
				}

				// Assignment goes through {bind}, so variable defaults, the rebinding checks and
				// the debug switch apply to every assignment as well.
				public void set(Object value) {
					// must execute a new command on the stack
					// to consistently handle {bind} specialities.
					context.push(value);
					context.push(id);
					execute("{bind}", context);
				}
			});
			return;
		}

		// Arguments are on top and the function below them. A single argument without brackets
		// arrives as a plain value and is wrapped into a one-element list.
		if (name == "{call}") {

			// perform a call. Arguments are on top of the
			// stack, with the function on the level below.
			Object args = context.pop();
			if (!(args instanceof List)) { // no brackets given around single arg
				args = Collections.singletonList(args);
			}

			Object fnc = context.pop();
			// Calling a valuation function like a function means a query; P(a) becomes the query
			// builtin bound to P.
			if (fnc instanceof ValuationFunction) // functional notation for query
				fnc = getAttributeRef(fnc, "query");

			if (!(fnc instanceof Function))
				throw new ParsingException("TYPE_MISMATCH", "Function expected, "
						+ fnc.getClass() + " given.");

			// The function is called with a null self. Bound methods from {ref} are
			// Function.Static objects built with their target.
			Object res = ((Function) fnc).call(null, (List) args);
			// A null result pushes nothing, so routines such as memory or printprod leave the
			// stack unchanged.
			if (res != null) {
				context.push(res);
			}

			return;
		}

		// Names of the new variables are above the lock, and the name of an existing variable is
		// below it. Each new variable gets the same value names as the existing one.
		if (name == "{copyVar}") {

			// copy first operand to operands left of it, starting directly above lock
			int lockl = context.getLockLevel();
			String[] ids = new String[context.stackSize() - lockl];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = (String) context.pop();
			}
			context.unlock();
			String id2 = (String) context.pop();
			// The source identifier must be bound to a Variable, or this cast throws.
			String[] values = ((Variable) context.getBinding(id2)).getValues().toArray(
					new String[] {});

			for (String id : ids) {
				final Variable newVar = new Variable(id, values);
				unbind(context, id, newVar);
				context.unbind(id);
				context.bind(id, newVar);
				// The source's default, if any, is bound unchanged for each copy, so the copies
				// start with the same default interpretation.
				if (context.getBinding("default " + id2) != null) {
					context.bind("default " + id, context.getBinding("default " + id2));
				}
			}
			return;
		}

		// Collects the value names above the lock into an array for {makeVar}. Popping stores the
		// top first, so pushes of a, b, c yield the array c, b, a.
		if (name == "{makeVarValues}") {
			int lockl = context.getLockLevel();
			String[] vals = new String[context.stackSize() - lockl];
			for (int i = 0; i < vals.length; i++) {
				vals[i] = (String) context.pop();
			}
			context.unlock();

			context.push(vals);
			return;
		}

		// Each identifier above the lock gets its own Variable built from the value-name array
		// that {makeVarValues} left below the lock.
		if (name == "{makeVar}") {

			// pop all identifiers above the lock, then the value array below it
			int lockl = context.getLockLevel();
			String[] ids = new String[context.stackSize() - lockl];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = (String) context.pop();
			}
			context.unlock();
			String[] values = (String[]) context.pop();

			for (String id : ids) {
				final Variable newVar = new Variable(id, values);
				unbind(context, id, newVar);
				context.bind(id, newVar);
			}
			return;
		}

		// Declares binary variables with the values "0" and "1". A default is bound so that a bare
		// identifier means the value 1.
		if (name == "{makeBinVar}") {

			// pop all identifiers above the lock
			int lockl = context.getLockLevel();
			String[] ids = new String[context.stackSize() - lockl];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = (String) context.pop();
			}
			context.unlock();
			String[] values = new String[] { "0", "1" };

			for (String id : ids) {
				final Variable newVar = new Variable(id, values);
				unbind(context, id, newVar);
				context.bind(id, newVar);

				// forceProposition later reads this binding as a BitSet of the values allowed by
				// the default.
				context.bind("default " + id, new Term(newVar, "1").canBeTrue(newVar));
			}
			return;
		}

		// The popped expression must become a proposition that has a term form. For each variable
		// in it, the set of that variable's values for which the term can be true becomes the
		// variable's new default.
		if (name == "{setDefault}") {

			Object o1 = context.pop();
			Proposition p = forceProposition(o1);
			AbstractTerm t = (p == null) ? null : p.asTerm();
			if (t == null) {
				throw new ParsingException("INVALID_DEFAULT",
						"Expression for default declaration must be representable as proposition term.");
			}

			for (Variable v : t.variables()) {
				context.bind("default " + v.name, t.canBeTrue(v));
			}

			return;
		}

		// Converts a token such as a number into a value name; Integer 3 becomes "3" and a Double
		// 3.0 becomes "3.0".
		if (name == "{toVarValue}") {

			context.push(context.pop().toString());
			return;
		}

		if (name == "{pushTrue}") {

			context.push(Term.True);
			return;
		}

		if (name == "{pushFalse}") {

			context.push(Term.False);
			return;
		}

		// Numbers are added as doubles, so 1 + 2 pushes 3.0. If either side is a list, both sides
		// are concatenated into a new list, and a non-collection operand is added as one element,
		// so (a, b) + c gives (a, b, c).
		if (name == "{add}") {

			Object o2 = context.pop();
			Object o1 = context.pop();
			if (o1 instanceof Number && o2 instanceof Number) {
				double n2 = ((Number) o2).doubleValue();
				double n1 = ((Number) o1).doubleValue();
				double erg = n1 + n2;
				context.push(erg);
				return;
			}
			
			if (o1 instanceof List || o2 instanceof List) {
				List erg = new ArrayList();
				if (o1 instanceof Collection) {
					erg.addAll((Collection) o1);
				} else {
					erg.add(o1);
				}

				if (o2 instanceof Collection) {
					erg.addAll((Collection) o2);
				} else {
					erg.add(o2);
				}

				context.push(erg);
				return;
			}

			throw new ParsingException("TYPE_MISMATCH", " Operator '+' not applicable for "
					+ o1.getClass() + "+" + o2.getClass() + ".");
		}

		// Numbers are subtracted as doubles. For lists, a collection on the right removes every
		// equal element, while a single value removes only its first occurrence. So (a, b, a) - a
		// gives (b, a), and (a, b, a) - (a,) gives (b,).
		if (name == "{subtract}") {

			Object o2 = context.pop();
			Object o1 = context.pop();
			if (o1 instanceof Number && o2 instanceof Number) {
				double n2 = ((Number) o2).doubleValue();
				double n1 = ((Number) o1).doubleValue();
				double erg = n1 - n2;
				context.push(erg);
				return;
			}
			
			if (o1 instanceof List || o2 instanceof List) {
				List erg = new ArrayList();
				if (o1 instanceof Collection) {
					erg.addAll((Collection) o1);
				} else {
					erg.add(o1);
				}

				if (o2 instanceof Collection) {
					erg.removeAll((Collection) o2);
				} else {
					erg.remove(o2);
				}

				context.push(erg);
				return;
			}
			
			throw new ParsingException("TYPE_MISMATCH", " Operator '-' not applicable for "
					+ o1.getClass() + "-" + o2.getClass() + ".");
		}

		// A valuation function times rules revises a copy, so the left operand stays unchanged and
		// the revised copy is pushed.
		if (name == "{multiply}") {

			Object o2 = context.pop();
			Object o1 = context.pop();
			
			if (o1 instanceof ValuationFunction) {
				// multiplying a valuation function revises a copy of it
				context.push(builtins.get("revise").call(
						((ValuationFunction)o1).copy(),
						Collections.singletonList(o2)));
				return;
			}
			
			if (o1 instanceof Number && o2 instanceof Number) {
				double n2 = ((Number) o2).doubleValue();
				double n1 = ((Number) o1).doubleValue();
				double erg = n1 * n2;
				context.push(erg);
				return;
			}
			
			throw new ParsingException("TYPE_MISMATCH", " Operator '*' not applicable for "
					+ o1.getClass() + "*" + o2.getClass() + ".");
		}

		// Double division, so 1/0 gives Infinity and 0/0 gives NaN. writeObjectDefinition writes
		// such values back as these quotients.
		if (name == "{divide}") {

			Object o2 = context.pop();
			Object o1 = context.pop();
			if (o1 instanceof Number && o2 instanceof Number) {
				double n2 = ((Number) o2).doubleValue();
				double n1 = ((Number) o1).doubleValue();
				double erg = n1 / n2;
				context.push(erg);
				return;
			}

			throw new ParsingException("TYPE_MISMATCH", " Operator '/' not applicable for "
					+ o1.getClass() + "/" + o2.getClass() + ".");
		}

		if (name == "{negative}") {

			Object o1 = context.pop();
			if (o1 instanceof Number) {
				double n1 = ((Number) o1).doubleValue();
				double erg = -n1;
				context.push(erg);
				return;
			}

			throw new ParsingException("TYPE_MISMATCH", " Operator '-' not applicable for -"
					+ o1.getClass() + ".");
		}

		// Math.pow on doubles, so 2^10 pushes 1024.0 and a negative base with a fractional
		// exponent gives NaN.
		if (name == "{pow}") {

			Object o2 = context.pop();
			Object o1 = context.pop();
			if (o1 instanceof Number && o2 instanceof Number) {
				double n2 = ((Number) o2).doubleValue();
				double n1 = ((Number) o1).doubleValue();
				double erg = Math.pow(n1, n2);
				context.push(erg);
				return;
			}

			throw new ParsingException("TYPE_MISMATCH", " Operator '^' not applicable for "
					+ o1.getClass() + "^" + o2.getClass() + ".");
		}

		if (name == "{parseInt}") {

			context.push(Integer.parseInt((String) context.pop()));

			return;
		}

		if (name == "{unlock}") {
			context.unlock();
			return;
		}

		// Operands may be propositions or variables that have a default; anything else cannot be
		// combined.
		if (name == "{or}") {
			Object o2 = context.pop();
			Object o1 = context.pop();
			Proposition p2 = forceProposition(o2);
			Proposition p1 = forceProposition(o1);
			if (p1 != null && p2 != null) {
				context.push(p1.or(p2));
				return;
			}
			throw new ParsingException("TYPE_MISMATCH", " Operator 'or' not applicable for "
					+ o1.getClass() + " or " + o2.getClass() + ".");
		}

		// Equivalence is computed as the negation of exclusive or, so it is true exactly when both
		// sides agree.
		if (name == "{eqiv}") {
			Object o2 = context.pop();
			Object o1 = context.pop();
			Proposition p2 = forceProposition(o2);
			Proposition p1 = forceProposition(o1);
			if (p1 != null && p2 != null) {
				context.push(p1.xor(p2).neg());
				return;
			}
			throw new ParsingException("TYPE_MISMATCH", " Operator '<=>' not applicable for "
					+ o1.getClass() + " <=> " + o2.getClass() + ".");
		}

		if (name == "{and}") {
			Object o2 = context.pop();
			Object o1 = context.pop();
			Proposition p2 = forceProposition(o2);
			Proposition p1 = forceProposition(o1);
			if (p1 != null && p2 != null) {
				context.push(p1.and(p2));
				return;
			}
			// Operands that converted are shown by their proposition class in the error message.
			if (p1 != null) {
				o1 = p1;
			}

			if (p2 != null) {
				o2 = p2;
			}

			throw new ParsingException("TYPE_MISMATCH", " Operator 'and' not applicable for "
					+ o1.getClass() + " and " + o2.getClass() + ".");
		}

		if (name == "{not}") {

			Object o1 = context.pop();
			Proposition p1 = forceProposition(o1);
			if (p1 != null) {
				context.push(p1.neg());
				return;
			}

			throw new ParsingException("TYPE_MISMATCH", " Operator 'not' ain't applicable for not "
					+ o1.getClass() + ".");
		}

		// Value names are above the lock, and below it is the identifier of a variable. The result
		// is the term that the variable takes one of these values.
		if (name == "{makeTerm}") {
			// possibly convert identifier into term;

			int lockl = context.getLockLevel();
			String[] vals = new String[context.stackSize() - lockl];
			for (int i = 0; i < vals.length; i++) {
				vals[i] = (String) context.pop();
			}
			context.unlock();

			Object id = context.pop();
			Object o1 = context.getBinding((String) id);
			if (o1 == null || !(o1 instanceof Variable)) {
				throw new ParsingException("TYPE_MISMATCH", " Must use variable indentifier on left side of '"
						+ id + " in " + Arrays.asList(vals) + "'.");
			}
			Variable v = (Variable) o1;
			try {
				// An IllegalArgumentException from Term is reported as a value outside the
				// variable's range.
				context.push(new Term(v, vals));
			} catch (IllegalArgumentException x) {
				throw new ParsingException("VALUE_OUT_OF_RANGE", "Value range of" + v.name
						+ " does not contain some of the given values: " + Arrays.asList(vals));
			}

			return;
		}

		// Builds a conditional from the two operands in push order, after converting each to a
		// proposition. The lock set before the first operand is released here.
		if (name == "{makeConditional}") {

			Object o2 = context.pop();
			Object o1 = context.pop();
			context.unlock(); // there was a lock just here
			Proposition p2 = forceProposition(o2);
			Proposition p1 = forceProposition(o1);

			if (p1 != null && p2 != null) {
				context.push(new Conditional(p1, p2));
				return;
			}

			throw new ParsingException("TYPE_MISMATCH", " Operator '|' not applicable for ("
					+ o1.getClass() + " | " + o2.getClass() + ").");
		}

		// Indexing. A list with a number gives an assignable reference to that element, and a
		// conditional with a number gives a copy valued with that probability.
		if (name == "{postfix[]}") {

			Object o2 = context.pop();
			Object o1 = context.pop();

			Conditional cond = forceConditional(o1);

			if (o1 instanceof List && o2 instanceof Number) {
				final int index = ((Number) o2).intValue();
				final List l = (List) o1;

				Object ref = new Reference() {

					public Object get() {
						return l.get(index);
					}

					// Assigning at index size appends, so a list of two elements grows by one
					// through index 2. Larger indexes are rejected by the list itself.
					public void set(Object value) {
						if (index == l.size()) {
							l.add(value);
						} else
							l.set(index, value);
					}
				};

				context.push(ref);
				return;
			}

			// Valuations must lie in [0, 1]; 0.5 is accepted, 1.5 is rejected.
			if (cond != null && o2 instanceof Number) {
				double valuation = ((Number) o2).doubleValue();
				if (valuation < 0 || valuation > 1) {
					throw new ParsingException("VALUE_OUT_OF_RANGE", " Invalid probability value: "
							+ valuation);
				}
				context.push(new Conditional(cond, valuation));
				return;
			}

			throw new ParsingException("TYPE_MISMATCH", " Operator '[]' not applicable for "
					+ o1.getClass() + "[" + o2.getClass() + "].");
		}

		// Pops everything above the lock. Inserting each value at position 0 restores push order,
		// so pushes of a, b, c give the list (a, b, c).
		if (name == "{makeList}") {

			int lockl = context.getLockLevel();
			int size = context.stackSize() - lockl;
			ArrayList<Object> list = new ArrayList<Object>(size);
			for (int i = 0; i < size; i++) {

				Object ob = context.pop();
				// Variables inside a list are replaced by their default proposition, as in {bind};
				// a variable without a default is an error.
				if (ob instanceof Variable) { // if putting variables into a list,
					// try to interpret it as single binary fact (using default)

					Object proposition = forceProposition(ob);
					if (proposition == null) {
						throw new ParsingException("UNDEFINED_VALUE",
								" No default interpretation specified for " + ob + ".");
					}
					ob = proposition;
				}
				list.add(0, ob);
			}
			context.unlock();
			context.push(list);
			return;
		}

		if (name == "{lock}") {

			context.lock();
			return;
		}

		if (name == "{unlock}") {

			context.unlock();
			return;
		}

		// Markers for the parser that need no action here, including every name starting with {nop
		// followed by a space.
		if (name == "{catch}" || name == "{nop}" || name.startsWith("{nop ")) {

			return;
		}

		throw new RuntimeException("Unknown command " + name);
	}

	/**
	 * Execute a command on handling an exception
	 * 
	 * @param name
	 *            identifier of the command
	 * @param x
	 *            the exception
	 */
	public String executeExceptionHandler(String name, InterpreterContext c, ParsingException x) {

		// Only catch_ALL is handled. It pushes the error for {printError} and returns the handler
		// name; any other name raises URX.
		name = name.intern();

		currentContext.set(c);
		if (name == "catch_ALL") {

			// An exit request is rethrown so it ends parsing instead of being caught like an
			// error.
			if (x.errortype.equals("EXIT_REQUESTED")) {
				throw x;
			}

			c.push(x);
			return "catch_ALL";
		}

		throw new ParsingException("URX", "No exception handler " + name);
	}

	/**
	 * Turns a token rule name and its text into what the parser receives. The result is null to
	 * drop the token, a bare string, or a two-element array holding a token type and its value.
	 */
	public Object executeLexerCommand(String name, String tokenText) {

		name = name.intern();

		// A ";", line-break or end-of-input token ends skip mode and is then processed normally.
		// Every other token in skip mode is dropped by returning null.
		if (skipmode) {
			// A semicolon, line break or end of input ends skip mode, and that token is then
			// processed normally.
			if (tokenText.equals(";") || tokenText.equals("\n") || name == "endOfInput") {
				skipmode = false;
			}
		}

		if (skipmode) {
			return null;
		}

		// The token text in single quotes serves as its type. A builtin name also carries its
		// Function.
		if (name == "quoteToken") {
			if (builtins.containsKey(tokenText)) {
				return new Object[] { "'" + tokenText + "'", builtins.get(tokenText) };
			} else {
				return "'" + tokenText + "'";
			}
		}

		// Integers beyond the int range, such as 3000000000, fail to parse and are reported as
		// BAD_NUMBER.
		if (name == "integerToken") {
			try {
				return new Object[] { "NUMBER", Integer.parseInt(tokenText) };
			} catch (NumberFormatException x) {
				throw new ParsingException("BAD_NUMBER", "Bad number token:" + tokenText, x);
			}
		}

		if (name == "doubleToken") {
			return new Object[] { "NUMBER", Double.parseDouble(tokenText) };
		}

		// Builtin names are reported with their syntax category, so log becomes a FUNCTION token
		// carrying the log Function.
		if (name == "identifierToken") {

			if (builtins.containsKey(tokenText)) {
				return new Object[] { builtinSyntax.get(tokenText), builtins.get(tokenText) };
			} else {
				return new Object[] { "IDENTIFIER", tokenText };
			}
		}

		if (name == "whiteSpaceToken") {
			// skip, this is poor man's WS
			return null;
		}

		if (name == "endOfInput") {
			return "@END_OF_INPUT";
		}

		// Drops the first and last character, which are the enclosing quotes, and resolves
		// backslash escapes.
		if (name == "stringToken") {

			StringBuffer text = new StringBuffer();

			for (int i = 1; i < tokenText.length() - 1; i++) {

				if (tokenText.charAt(i) != '\\') {
					text.append(tokenText.charAt(i));
				} else {

					// After a backslash the next character is consumed here, so that escape is
					// never read as ordinary text.
					i = i + 1;
					switch (tokenText.charAt(i)) {

					// A backslash before a line break joins the lines; both characters vanish.
					case '\r':
					case '\n':
						// escaped line break: do nothing;
						break;

					case '\\':
						text.append('\\');
						break;

					case '\"':
						text.append('"');
						break;

					case 'n':
						text.append('\n');
						break;

					case 'r':
						text.append('\r');
						break;

					case 't':
						text.append('\t');
						break;

					// Unknown escapes are kept as written, so \q stays as backslash followed by q.
					default:
						text.append('\\').append(tokenText.charAt(i));
					}
				}
			}

			return new Object[] { "STRING", text.toString() };
		}

		if (name == "ucaseIdentifierToken") {
			return new Object[] { "UCASEID", tokenText };
		}

		if (name == "lcaseIdentifierToken") {
			return new Object[] { "LCASEID", tokenText };
		}

		// Same as doubleToken, parsed with Double.parseDouble.
		if (name == "realToken") {
			return new Object[] { "NUMBER", Double.parseDouble(tokenText) };
		}

		if (name == "digitsToken") {
			return new Object[] { "DIGITS", tokenText };
		}

		if (name == "invalidToken") {
			throw new ParsingException("INVALID_TOKEN", "Invalid token '" + tokenText + "'");
		}

		throw new RuntimeException("Unknown command " + name);
	}

	/*
	 * none of these public (but shared by extending classes where necessary...)
	 */

	protected static Object getAttributeRef(final Object o, String attr) {

		// Resolves an attribute name for an object. Builtin names come first and bind the object
		// as self, so a builtin name hides any attribute of the same name. The rest are dispatched
		// by object type and return a Reference when assignable or a plain value otherwise.
		if (builtins.containsKey(attr)) {
			return new Function.Static(o, builtins.get(attr));
		}

		attr = attr.intern();

		// The conditional structure as a list of (conditional, alpha) pairs. For an epistemic
		// state it belongs to its old valuation function.
		if (attr == "prodstruct") {
			if (o instanceof ValuationFunction || o instanceof EpistemicState) {
				return new Reference() {

					public Object get() {
						ValuationFunction v;
						if (o instanceof EpistemicState) {
							v = ((EpistemicState) o).getOldValuationFunction();
						} else {
							v = (ValuationFunction) o;
						}

						if (!(v instanceof Distribution)) {
							throw new ParsingException("TYPE_MISMATCH",
									"Cannot get the conditional structure of a " + v.getClass()
											+ "object");
						}

						Map<Conditional, Double> structure = ((Distribution) v).getAlphaValues();
						List<List<Object>> r = new ArrayList<List<Object>>(structure.size());
						for (Map.Entry<Conditional, Double> e : structure.entrySet()) {

							r.add(new ArrayList<Object>(Arrays.asList(new Object[] { e.getKey(),
									e.getValue() })));
						}
						return r;
					}

					public void set(Object value) {

						if (!(value instanceof List)) {
							throw new ParsingException("TYPE_MISMATCH",
									"Conditional structures must be given as lists!");
						}

						List l = (List) value;

						ValuationFunction v;
						if (o instanceof EpistemicState) {
							v = ((EpistemicState) o).getOldValuationFunction();
						} else {
							v = (ValuationFunction) o;
						}

						// collect the whole structure first, so invalid input
						// leaves the current one untouched.
						Map<Conditional, Double> structure = new TreeMap<Conditional, Double>();

						// The whole list is checked and collected before anything is set, so an
						// invalid pair throws while the current structure is still unchanged.
						for (Object item : l) {
							if (item instanceof List) {
								List pair = (List) item;
								if (pair.size() == 2 && pair.get(0) instanceof Conditional
										&& pair.get(1) instanceof Number) {

									Conditional c = (Conditional) pair.get(0);
									double a = ((Number) pair.get(1)).doubleValue();

									structure.put(c, a);
									continue;
								}
							}

							throw new ParsingException("TYPE_MISMATCH",
									"Invalid conditional structure description!");
						}

						if (!(v instanceof Distribution)) {
							throw new ParsingException("TYPE_MISMATCH",
									"Cannot set the conditional structure of a " + v.getClass()
											+ "object");
						}

						// If setting the structure or recomputing the state fails, the previous
						// alpha values are restored and the state is recomputed before the error
						// is passed on.
						Map<Conditional, Double> backup = ((Distribution) v).getAlphaValues();
						try {
							((Distribution) v).setAlphaValues(structure);
							if (o instanceof EpistemicState) {
								((EpistemicState) o)
										.revision(Collections.<Conditional> emptySet());
							}
						} catch (RuntimeException x) {
							((Distribution) v).setAlphaValues(backup);
							if (o instanceof EpistemicState) {
								((EpistemicState) o)
										.revision(Collections.<Conditional> emptySet());
							}
							throw x;
						}
					}
				};
			}
		}

		// Info and debug levels are assignable for any Debugable object. Numbers are truncated by
		// intValue, so 2.7 sets level 2.
		if (o instanceof Debugable) {

			if (attr == "info") {

				return new Reference() {

					public Object get() {
						return ((Debugable) o).getInfoLevel();
					}

					public void set(Object value) {
						((Debugable) o).setInfoLevel(((Number) value).intValue());
					}
				};
			}

			if (attr == "debug") {

				return new Reference() {

					public Object get() {
						return ((Debugable) o).getDebugLevel();
					}

					public void set(Object value) {
						((Debugable) o).setDebugLevel(((Number) value).intValue());
					}
				};
			}
		}

		// renorm and size are read-only values. precision reads and writes the table's
		// epsilon_success through a Reference.
		if (o instanceof TableDistribution) {
			final TableDistribution td = (TableDistribution) o;

			if (attr == "renorm") {
				return td.getRenorm();
			}

			if (attr == "size") {
				return td.getTableSize();
			}

			if (attr == "precision") {
				return new Reference() {
					public void set(Object value) {
						td.setEpsilon_success(((Number) value).doubleValue());
					}

					public Object get() {
						return td.getEpsilon_success();
					}
				};
			}
		}

		if (o instanceof ValuationFunction) {

			if (attr == "impossible") {
				return ((ValuationFunction) o).getImpossible();
			}

		}

		if (o instanceof EpistemicState) {

			final EpistemicState es = (EpistemicState) o;
			// Assigning rules performs an update with the assigned value as argument rather than
			// replacing the stored list.
			if (attr == "rules") {
				return new Reference() {
					public Object get() {
						return es.getRulesSinceUpdate();
					}

					public void set(Object value) {
						builtins.get("update").call(es, Arrays.asList(value));
					}
				};
			}

			if (attr == "function") {
				// A copy is returned, so changes to it do not reach the state.
				return es.getValuationFunction().copy();
			}

			// Assigning copies the alpha values of another distribution into the old function and
			// recomputes the state. If either side is not a Distribution, the assignment silently
			// does nothing.
			if (attr == "oldfunction") {
				return new Reference() {
					public void set(Object value) {
						ValuationFunction ov = es.getOldValuationFunction();
						ValuationFunction nv = es.getValuationFunction();

						if (!(ov instanceof Distribution) || !(value instanceof Distribution))
							return;

						// Both functions are backed up because revision recomputes the current one
						// from the old one; on failure both get their previous alpha values back.
						Map<Conditional, Double> backup1 = ((Distribution) ov).getAlphaValues();
						Map<Conditional, Double> backup2 = ((Distribution) nv).getAlphaValues();
						try {
							((Distribution) ov)
									.setAlphaValues(((Distribution) value).getAlphaValues());
							es.revision(Collections.<Conditional> emptySet());
						} catch (RuntimeException x) {
							ov = es.getOldValuationFunction();
							nv = es.getValuationFunction();
							((Distribution) ov).setAlphaValues(backup1);
							((Distribution) nv).setAlphaValues(backup2);
							throw x;
						}
					}

					public Object get() {
						return es.getOldValuationFunction().copy();
					}
				};
			}

			if (attr == "impossible") {
				return es.getImpossible();
			}

			if (attr == "precision") {
				return new Reference() {
					public void set(Object value) {

						ValuationFunction vf = es.getValuationFunction();

						// Both the current and the old table get the same precision, so they stay
						// consistent. The old function is cast to TableDistribution whenever the
						// current one is a table.
						if (vf instanceof TableDistribution) {
							double d = ((Number) value).doubleValue();
							((TableDistribution) vf).setEpsilon_success(d);
							((TableDistribution) es.getOldValuationFunction())
									.setEpsilon_success(d);
						} else {
							throw new ParsingException("TYPE_MESMATCH",
									"Epistemic states based on " + vf.getClass()
											+ "don't have a precision attribute");
						}

					}

					public Object get() {
						ValuationFunction vf = es.getValuationFunction();

						if (vf instanceof TableDistribution) {
							return ((TableDistribution) vf).getEpsilon_success();
						} else {
							throw new ParsingException("TYPE_MESMATCH",
									"Epistemic states based on " + vf.getClass()
											+ "don't have a precision attribute");
						}
					}
				};
			}
			if (attr == "fastmode" || attr == "fastMode") {
				return new Reference() {
					public void set(Object value) {

						// Only a proposition without variables, that is true or false, is accepted
						// as a value.
						Proposition t = forceProposition(value);
						if (t != null && t.variables().isEmpty()) {
							es.setFastRevisionMode(t.isTrue());
						} else {
							throw new ParsingException("TYPE_MESMATCH",
									"fastMode is a boolean attribute!");
						}

					}

					public Object get() {
						return es.isFastRevisionMode() ? Term.True : Term.False;
					}
				};
			}
		}

		if (o instanceof Conditional) {

			Conditional co = (Conditional) o;

			// Only conditionals that carry a valuation have this attribute; asking an unvalued one
			// throws.
			if (attr == "valuation") {
				if (!co.hasValuation()) {
					throw new ParsingException("TYPE_MISMATCH", "The conditional " + o
							+ " does not have a valuation");
				}
				return co.valuation;
			}

			if (attr == "antecedent") {
				return co.antecedent;
			}

			if (attr == "consequent") {
				return co.consequent;
			}
		}
		
		if (o instanceof Collection) {
			if (attr == "size") {
				return ((Collection) o).size();
			}

			// Applied element by element after converting the collection to conditionals. Unvalued
			// elements get valuation 1.0 first, so a list of two unvalued conditionals yields
			// (1.0, 1.0) for valuation.
			if (attr == "valuation" || attr == "antecedent" || attr == "consequent") {
				List<Conditional> l = forceValuatedConditionalList(o);

				if (l == null) {

					throw new ParsingException("TYPE_MISMATCH",
							"Object must be convertible to a conditional list in order to access the '"
									+ attr + "'-Attribute.");
				}

				List<Object> r = new ArrayList<Object>(l);
				for (int i = 0; i < r.size(); i++) {
					r.set(i, getAttributeRef(r.get(i), attr));
				}

				return r;

			}
		}
		
		throw new ParsingException("TYPE_MISMATCH", "There is no attribute named '" + attr
				+ "' for " + o.getClass() + " objects.");
	}

	/**
	 * Writes assignments for all entries of <code>toWrite</code> (values keyed by the names they
	 * are assigned to) using the interpreter's syntax, removing each entry as it is handled.
	 * 
	 * @param toWrite
	 *            map from names to the objects to be written.
	 * @param written
	 *            map from objects already written to their names.
	 */
	protected static void writeObjectDefinitions(PrintWriter pw,
			Map<String, Object> toWrite, IdentityHashMap<Object, String> written) {

		// Drains the map one entry at a time, removing it before it is written. Each entry gets a
		// fresh TreeMap for its deferred assignments, so those follow the entry's own assignment
		// in key order.
		while (true) {
			Iterator<Map.Entry<String, Object>> i = toWrite.entrySet().iterator();
			if (!i.hasNext()) {
				break;
			}

			Map.Entry<String, Object> e = i.next();
			i.remove();

			writeObjectDefinition(pw, 0, new TreeMap<String, Object>(), e.getValue(), e.getKey(),
					new IdentityHashMap<Object, String>(), written, true);
		}
	}

	/**
	 * Writes an expression reproducing <code>value</code>; references to objects still being
	 * written are written as <code>()</code> and queued in <code>needInit</code>.
	 */
	protected static void writeObjectDefinition(PrintWriter pw, final int indent,
			Map<String, Object> needInit, Object value, String key,
			IdentityHashMap<Object, String> writing, IdentityHashMap<Object, String> written,
			boolean assign) {

		// try to get expression for object

		if (value instanceof Number) {
			// Infinity and NaN have no literal, so they are written as the quotients giving them.
			double d = ((Number) value).doubleValue();
			// Other numbers use their toString form, so 0.5 prints as 0.5 and the Integer 3 as 3.
			pw.print(Double.isNaN(d) ? "(0/0)" : Double.isInfinite(d) ? (d > 0 ? "(1/0)" : "(-1/0)") : value);

		} else if (writing.containsKey(value)
				&& !(value instanceof String && ((String) value).length() < writing.get(value)
						.length())) {

			// The value is already being written higher up in this assignment, for example a list
			// containing itself. A placeholder is written and the key is queued. For a list l
			// whose element 1 is l, the output is the list with () in place of that element, then
			// l -> l[1];.
			pw.print("()");
			needInit.put(key, value);

		} else if (value instanceof String) {

			// The literal is written unless a name for this same string object exists and is not
			// longer than the literal. A long string already bound to s is therefore written as s.
			if (written.get(value) == null || ((String) value).length() < written.get(value).length())
			// if string literal is shorter than the identifier
			{
				pw.print('"');
				String s = (String) value;
				for (int i = 0; i < s.length(); i++) {
					switch (s.charAt(i)) {
					case '\0':
						pw.print("\\0");
						break;
					case '\\':
						pw.print("\\\\");
						break;
					case '\t':
						pw.print("\\t");
						break;
					case '\n':
						pw.print("\\n");
						break;
					case '\r':
						pw.print("\\r");
						break;
					case '\"':
						pw.print("\\\"");
						break;
					default:
						pw.print(s.charAt(i));
					}
				}
				pw.print('"');
			} else {
				pw.print(written.get(value));
			}

		} else if (value instanceof Proposition) {

			// Propositions and conditionals are written by name if already assigned, otherwise
			// through their toString.
			if (written.get(value) != null)
				pw.print(written.get(value));
			else
				pw.print(value);

		} else if (value instanceof Conditional) {

			if (written.get(value) != null)
				pw.print(written.get(value));
			else
				pw.print(value);

		} else if (value instanceof Distribution) {

			// Writes table, which creates an empty table, and queues key.prodstruct and
			// key.precision so the structure and precision are restored through their attribute
			// references.
			if (written.get(value) == null) {
				pw.print("table");

				Map<Conditional, Double> structure = ((Distribution) value).getAlphaValues();
				List<List<Object>> r = new ArrayList<List<Object>>(structure.size());
				for (Map.Entry<Conditional, Double> e : structure.entrySet()) {
					r.add(new ArrayList<Object>(Arrays.asList(new Object[] { e.getKey(),
							e.getValue() })));
				}

				needInit.put(key + ".prodstruct", r);

				try {
					Object prec = getAttributeRef(value, "precision");
					if (prec instanceof Reference) {
						prec = ((Reference) prec).get();
					}
					// Non-table distributions have no precision attribute; the exception from
					// getAttributeRef is swallowed and nothing is queued.
					needInit.put(key + ".precision", prec);
				} catch (RuntimeException x) {
				}
			} else {
				pw.print(written.get(value));
			}

		} else if (value instanceof EpistemicState) {

			// Written as epstate applied to a fresh table. The old function's structure, the rules
			// (assigned through update) and the precision are restored by the queued assignments.
			if (written.get(value) == null) {

				pw.print("epstate");

				pw.print(" ");
				pw.print("table");

				// Distribution
				ValuationFunction v = ((EpistemicState) value).getOldValuationFunction();
				// The old valuation function must be a Distribution for this cast.
				Map<Conditional, Double> structure = ((Distribution) v).getAlphaValues();
				List<List<Object>> r = new ArrayList<List<Object>>(structure.size());
				for (Map.Entry<Conditional, Double> e : structure.entrySet()) {
					r.add(new ArrayList<Object>(Arrays.asList(new Object[] { e.getKey(),
							e.getValue() })));
				}

				needInit.put(key + ".prodstruct", r);
				needInit.put(key + ".rules", ((EpistemicState) value).getRulesSinceUpdate());
				try {
					Object prec = getAttributeRef(value, "precision");
					if (prec instanceof Reference) {
						prec = ((Reference) prec).get();
					}
					needInit.put(key + ".precision", prec);
				} catch (RuntimeException x) {
				}
			} else {
				pw.print(written.get(value));
			}

		} else if (value instanceof List) {

			if (!written.containsKey(value)) {

				// The key is recorded before the elements so a nested reference back to this list
				// is recognised as in progress.
				writing.put(value, key);
				pw.print("(");
				int pos = 0;
				for (Object o : (List) value) {
					// Elements are keyed as key[0], key[1] and so on, indented two spaces per
					// level. Every element including the last is followed by a comma.
					prettyPrintln(indent * 2 + 2, pw);
					writeObjectDefinition(pw, indent + 1, needInit, o, key + '[' + pos + ']',
							writing, written, false);
					pw.print(",");
					pos++;
				}

				prettyPrintln(indent * 2, pw);
				pw.print(")");

			} else {
				pw.print(written.get(value));
			}

		} else {

			// Unsupported types become an empty value followed by an explanatory comment, so the
			// file still parses.
			pw.print("()// This object type cannot be stored: " + value.getClass());
			prettyPrintln(indent * 2, pw);

		}
		// ---- end of object definition type switch

		// restore info and debug levels
		if (value instanceof Debugable && !written.containsKey(value)
				&& !writing.containsKey(value)) {
			// Info and debug levels are queued only on first meeting the object, and the debug
			// level only when it is not zero.
			int ilev = ((Debugable) value).getInfoLevel();
			int dlev = ((Debugable) value).getDebugLevel();
			needInit.put(key + ".info", ilev);
			if (dlev != 0) {
				needInit.put(key + ".debug", dlev);
			}
		}

		// Keeps the shortest key seen for the object, which becomes its name once the assignment
		// is finished.
		if (writing.get(value) == null || writing.get(value).length() > key.length()) {
			writing.put(value, key);
		}

		if (assign) {
			// Writes the shell's assignment form: the expression, an arrow and the target key.
			pw.print(" -> ");
			pw.print(key);
			pw.println(';');

			// mark all objects described by key as written
			for (Map.Entry<Object, String> e : writing.entrySet()) {
				// Every object whose path starts with this key is now reachable by name and moves
				// to written, preferring the shorter name when one already exists.
				if (e.getValue().startsWith(key)
						&& (written.get(e.getKey()) == null || written.get(e.getKey()).length() > key.length()))
				{
					written.put(e.getKey(), e.getValue());
				}
			}

			// Objects now written are dropped from writing, then the assignments queued during
			// this definition are written right away.
			writing.keySet().removeAll(written.keySet());
			writeObjectDefinitions(pw, needInit, written);
		}
	}

	/**
	 * Writes a variable declaration, plus a separate default line when the short binary form
	 * cannot express it.
	 */
	protected static void writeVariableDefinition(PrintWriter pw, Variable v) {
		pw.print("var ");
		BitSet def = (BitSet) currentContext.get().getBinding("default " + v.name);
		// The short form needs exactly the values "0" and "1" and a default containing value 1.
		// The names are compared by identity against the literals, which are the same interned
		// strings that binary variables are created with here.
		boolean binary = !(v.getValueCount() != 2 || v.getValueName(0) != "0"
				|| v.getValueName(1) != "1" || def == null || !def.get(1));
		if (!binary) {
			for (int i = 0; i < v.getValueCount(); i++) {
				pw.print(v.getValueName(i));
				pw.print(' ');
			}
		}
		pw.print("-> ");
		pw.print(v.name);
		pw.println(';');

		if (!binary && def != null) {
			pw.print("default ");
			pw.print(new Term(v, def));
			pw.println(';');
		}
	}

	/**
	 * Left-pads with spaces to width i, so rjust(5, "42") gives three spaces before 42. Longer
	 * strings are returned unchanged.
	 */
	protected static String rjust(int i, String string) {
		if (string.length() >= i)
			return string;
		StringBuilder sb = new StringBuilder();

		while (sb.length() + string.length() < i) {
			sb.append(' ');
		}
		sb.append(string);
		return sb.toString();
	}

	/**
	 * Prints a representation of <code>o</code> to a PrintWriter in a nicely formated way.
	 * 
	 * @param o
	 *            the object that is to be printed.
	 * @param indent
	 *            the indentation of the next line
	 * @param pw
	 *            the PrintWriter.
	 */
	protected static void prettyPrint(Object o, int indent, PrintWriter pw,
			EnumSet<Format> format) {

		// Tables get the pretty number format only when PRETTY is selected; otherwise null is
		// passed on.
		DecimalFormat nf = format.contains(Format.PRETTY) ? prettyNumberFormat : null;

		if (o instanceof Conditional) {

			Conditional co = (Conditional) o;
			if (co.hasValuation()) {
				// The conditional is printed without its valuation by copying it with NaN, and the
				// valuation follows in brackets.
				pw.print(new Conditional(co, Double.NaN));// print w/o valuation
				pw.print('[');
				String prettyNumber;
				if (format.contains(Format.PRETTY)) {
					prettyNumber = prettyNumberFormat.format(co.valuation);
				} else {
					prettyNumber = String.valueOf(co.valuation);
				}
				
				//in case pretty printing didn't show enough digits:
				if (co.valuation!=0 && prettyNumber.equals("0")) {
					prettyNumber = String.valueOf(co.valuation);
				}

				// With LOGITS the logit follows in parentheses, so 0.8 is printed with about 2.0
				// after it.
				if (format.contains(Format.LOGITS)) {
					double logits = logit(co.valuation);
					prettyNumber = prettyNumber + " (" + logits + ")";
				}

				pw.print(prettyNumber);
				pw.print(']');
			} else {
				pw.print(o);
			}

		} else if (o instanceof EpistemicState) {

			EpistemicState es = (EpistemicState) o;
			pw.println("An EpistemicState consisting of:");
			// Prints the current valuation function, followed by the rules collected since the
			// last update.
			prettyPrint(es.getValuationFunction(), indent + 2, pw, format);
			prettyPrintln(indent, pw);

			prettyPrint("and the required valid rule(s)", indent + 2, pw, format);
			prettyPrintln(indent + 2, pw);

			prettyPrint(es.getRulesSinceUpdate(), indent + 2, pw, format);
			pw.println();

		} else if (o instanceof TableDistribution) {

			TableDistribution td = (TableDistribution) o;
			// CSV takes precedence over SPIRIT, and both over the other formats. With ALPHA, a
			// table of more than 1000 entries is shown only as its product representation.
			if (format.contains(Format.CSV)) {
				td.printCSV(pw, true);

			} else if (format.contains(Format.SPIRIT)) {
				td.printSpirit(pw);
			} else {

				if (format.contains(Format.ALPHA)) {

					pw.println("A TableDistribution:");
					if (format.contains(Format.TABLE)) {
						if (td.getTableSize() > 1000) {
							pw.println(" Table is too big to be reasonably displayed.");
							pw.println(" Displaying product representation:");
							td.printProductRepresentation(pw);
						} else {
							td.print(pw, null, null, nf);
						}
					} else {
						td.printProductRepresentation(pw);
					}
				} else {
					if (format.contains(Format.TABLE)) {
						pw.println("A TableDistribution:");
						td.print(pw, null, null, nf);
					} else {
						pw.println("A TableDistribution; content will not be displayed.");

					}
				}
			}

		} else if (o instanceof List) {

			// A list that contains itself, directly or deeper, prints a marker naming the
			// indentation where it began instead of recursing forever.
			if (printing.get() == null) {
				printing.set(new IdentityHashMap<Object, Integer>());
			}

			if (printing.get().containsKey(o)) {
				pw.print("<Recursively nested List: begins at indentation level "
						+ printing.get().get(o) + ">");
				return;
			}

			printing.get().put(o, indent);

			List l = (List) o;
			// An empty list prints as (), and a single element as (x, ) with the trailing comma
			// that marks a one-element list.
			if (l.isEmpty()) {
				pw.print("()");
			} else if (l.size() == 1) {
				pw.print("(");
				prettyPrint(l.get(0), indent + 1, pw, format);
				pw.print(", )");
			} else {
				pw.print("(");
				// Children are indented to the next multiple of four, so indentation 0 gives 4 and
				// 5 gives 8.
				int childIndent = (indent / 4 + 1) * 4;
				for (int j = 0; j < l.size(); j++) {
					prettyPrintln(childIndent, pw);
					prettyPrint(l.get(j), childIndent, pw, format);
					if (j + 1 < l.size()) {
						pw.print(',');
					}
				}
				prettyPrintln(indent, pw);
				pw.print(")");
			}

			// The list is removed again so a list that is shared but not nested prints in full at
			// each occurrence.
			printing.get().remove(o);
		}

		else if (o instanceof Variable) {
			pw.print(o);
			// A variable is followed by its default as a term, if the current context has one.
			Object def = currentContext.get().getBinding("default " + ((Variable) o).name);
			if (def != null) {
				pw.print((" (default: " + (new Term((Variable) o, (BitSet) def)) + ")"));
			}
		} else {
			pw.print(o);
		}
	}

	/**
	 * Base-2 log-odds. p = 0.5 gives 0 and p = 0.8 gives log2(4), about 2; p = 0 and p = 1 give
	 * negative and positive infinity.
	 */
	private static double logit(double p) {
		return Math.log(p / (1 - p)) / Math.log(2);
	}

	/**
	 * Starts a new line and indents it by the given number of spaces.
	 */
	protected static void prettyPrintln(int indent, PrintWriter pw) {
		pw.println();
		for (int j = 0; j < indent; j++) {
			pw.print(' ');
		}
	}

	// Basic functions handling some value types
	/**
	 * Creates a flat list of every object linked by some collections with <code>o</code> as root.
	 * If <code>o</code> is not a Collection, it will end up as the single element of the returned
	 * list.
	 * 
	 * @param o
	 *            a root element.
	 * @return a list conatining all leafs of the tree having <code>o</code> as its root.
	 */
	protected static List<Object> flatten(Object o) {

		// Recursion through nested collections. For example ((a, b), (c,)) flattens to (a, b, c),
		// and the result list is always newly built.
		if (o instanceof Collection) {
			List r = new ArrayList();
			for (Object e : (Collection) o) {
				r.addAll(flatten(e));
			}

			return r;
		} else {
			return Collections.singletonList(o);
		}
	}

	/**
	 * Forces <code>o</code> to be cast into a list of conditionals.
	 * <code>forceValuatedConditionalList</code> does the same but in addition resets the valuation
	 * of conditionals without valuations to 1.
	 * 
	 * @see #forceValuatedConditionalList(Object)
	 */
	protected static List<Conditional> forceConditionalList(Object o) {

		// One element that cannot become a conditional makes the whole result null. An empty list
		// gives an empty list, and a single convertible value gives a one-element list.
		if (o instanceof List) {
			List<Conditional> r = new ArrayList<Conditional>();
			for (Object e : (List) o) {
				Conditional c = forceConditional(e);
				if (c == null) {
					return null;
				}
				r.add(c);
			}
			return r;
		} else {
			Conditional c = forceConditional(o);
			if (c != null) {
				return new ArrayList<Conditional>(Collections.singleton(c));
			}
		}

		return null;
	}

	/**
	 * Forces <code>o</code> to be cast into a list of terms. Facts are replaced by their
	 * antecedents.
	 * 
	 * @return a list of terms, if <code>o</code> is convertible, <code>null</code> otherwise.
	 */
	protected static List<Term> forceTermList(Object o) {

		// Facts are reduced to their antecedent and propositions to their term form. Any element
		// that does not end as a term makes the result null.
		if (o instanceof List) {
			List<Term> r = new ArrayList<Term>();
			for (Object e : (List) o) {
				if (e instanceof Conditional && ((Conditional) e).isFact()) {
					e = ((Conditional) e).antecedent;
				}
				if (e instanceof Proposition) {
					e = ((Proposition) e).asTerm();
				}
				if (e == null || !(e instanceof AbstractTerm)) {
					return null;
				} else
					r.add(Term.toTerm((AbstractTerm) e));
			}

			return r;
		} else {
			if (o instanceof Conditional && ((Conditional) o).isFact()) {
				o = ((Conditional) o).antecedent;
			}
			if (o instanceof Proposition) {
				o = ((Proposition) o).asTerm();
			}
			if (o != null && o instanceof Term) {
				return new ArrayList<Term>(Collections.singleton((Term) o));
			}
		}

		return null;
	}

	/**
	 * Forces <code>o</code> to be cast into a list of valuated terms.
	 * 
	 * @param o
	 *            the object to be converted.
	 * @return a list of valuated terms, if <code>o</code> is convertible, <code>null</code>
	 *         otherwise.
	 * @see #forceValuatedConditionalList(Object)
	 */
	protected static List<Conditional> forceValuatedTermList(Object o) {
		// Every conditional must be a fact, so a list of valued facts passes while a single real
		// conditional makes the result null.
		List<Conditional> r = forceValuatedConditionalList(o);
		if (r == null) {
			return r;
		}

		for (Conditional c : r) {
			if (c.isFact()) {
				continue;
			}
			return null;
		}
		return r;
	}

	/**
	 * Forces <code>o</code> to be cast into a list of valuated conditionals.
	 * 
	 * @param o
	 *            the object to be converted.
	 * @return a list of conditionals, if <code>o</code> is convertible, <code>null</code>
	 *         otherwise.
	 * @see #forceConditionalList(Object)
	 */
	protected static List<Conditional> forceValuatedConditionalList(Object o) {
		// Unvalued entries are replaced by copies with valuation 1.0 in the freshly built list, so
		// the caller's objects stay as they were.
		List<Conditional> r = forceConditionalList(o);
		if (r == null) {
			return r;
		}

		for (int i = 0; i < r.size(); i++) {
			if (!r.get(i).hasValuation()) {
				r.set(i, new Conditional(r.get(i), 1.0));
			}
		}
		return r;
	}

	/**
	 * Propositions pass unchanged. A variable becomes the term given by its default BitSet in the
	 * current context, and anything else, or a variable without a default, gives null.
	 */
	protected static Proposition forceProposition(Object o) {

		if (o instanceof Proposition) {
			return (Proposition) o;
		}

		// try converting Variable using a default interpretation.
		if (!(o instanceof Variable)) {
			return null;
		}

		Variable var = (Variable) o;
		BitSet def = (BitSet) currentContext.get().getBinding("default " + var.name);
		if (def == null) {
			return null;
		}

		return new Term(var, def);
	}

	/**
	 * Conditionals pass unchanged, a proposition becomes a fact, and a variable becomes a fact
	 * through its default. Anything else gives null.
	 */
	protected static Conditional forceConditional(Object o) {

		if (o instanceof Variable) { // try to interpret a variable
			// as single binary fact (using default)
			return new Conditional(forceProposition(o));

		} else if (o instanceof Conditional) { // is Conditional

			return (Conditional) o;

		} else if (o instanceof Proposition) { // just formula

			return new Conditional((Proposition) o);

		} else {
			return null;
		}
	}

	/**
	 * Like forceConditional, but a result without valuation is replaced by a copy valued 1.0.
	 */
	protected static Conditional forceValuatedConditional(Object o) {
		Conditional c = forceConditional(o);
		// set valuation to 1 if not set
		if (c != null && !c.hasValuation()) {
			return new Conditional(c, 1.0);
		} else {
			return c;
		}
	}

	/**
	 * Returns a set of identifiers of objects in Interpreter's binding table that depent on the
	 * given Variable.
	 * 
	 * @param c
	 *            the context of the interpreter
	 * @param v
	 *            a dependency Variable.
	 * @return a set of identifiers.
	 */
	protected static Set<String> getDependentObjects(InterpreterContext c, Variable v) {
		// Sorted names, for error messages, of the bindings that use the variable. The variable's
		// own binding and every default binding are skipped.
		Set<String> r = new TreeSet<String>();
		for (Map.Entry<String, Object> s : c.bindings.entrySet()) {
			if (s.getValue().equals(v)) // do not show used Variables in dependence list
			{
				continue;
			}
			if (!s.getKey().startsWith("default ")) {
				if (dependsOn(s.getValue(), v)) {
					r.add(s.getKey());
				}
			}
		}

		return r;
	}

	/**
	 * Collections are searched recursively, and any element depending on the variable makes the
	 * whole collection depend on it.
	 */
	protected static boolean dependsOn(Object o, Variable v) {
		if (o instanceof Variable) {
			return o.equals(v);
		}

		if (o instanceof DependsOnVariables) {
			return (((DependsOnVariables) o).variables().contains(v));
		}

		if (o instanceof Collection) {
			for (Object o2 : (Collection) o) {
				if (dependsOn(o2, v)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Unions the variables of all elements in a sorted set; values that depend on no variable give
	 * Variable.EMPTY_VARS.
	 */
	protected static Set<Variable> getDependVars(Object o) {
		if (o instanceof Variable) {
			return Collections.singleton((Variable) o);
		}

		if (o instanceof DependsOnVariables) {
			return (((DependsOnVariables) o).variables());
		}

		if (o instanceof Collection) {
			TreeSet<Variable> r = new TreeSet<Variable>();

			for (Object o2 : (Collection) o) {
				r.addAll(getDependVars(o2));
			}

			return r;
		}

		return Variable.EMPTY_VARS;
	}

	/**
	 * Removes a binding before it is rebound. A variable may only be replaced if the new value
	 * does not use it and no other binding depends on it; rebinding the same variable passes the
	 * checks.
	 */
	protected static void unbind(InterpreterContext c, String id, Object value) {
		Object oldValue = c.getBinding(id);
		if (oldValue instanceof Variable) {

			// a variable may only be rebound if nothing depends on it
			if (!value.equals(oldValue)) {

				if (dependsOn(value, (Variable) oldValue)) {
					throw new ParsingException("X",
							("Cannot rebind variable identifier '" + id + "': New value is dependent of it."));
				}

				Set<String> users = getDependentObjects(c, (Variable) oldValue);
				if (!users.isEmpty()) {
					throw new ParsingException("CANNOT_REBIND",
							("Cannot rebind variable identifier '" + id
									+ "': The value(s) of " + users + " are dependent of it."));
				}
			}

			// A variable's default is removed along with it, so a new binding under this name does
			// not inherit it.
			c.unbind("default " + id);
		}

		c.unbind(id);
	}

	/**
	 * Reads a knowledge base file into an InterpreterContext.
	 * 
	 * @param file
	 *            the file to be read.
	 * @param putNames
	 *            the Interpreter Context that receives the variables and blocks defined in the
	 *            file.
	 * @throws IOException
	 *             on I/O errors.
	 * @throws RecognitionException
	 *             on error from the ANTLR library
	 */
	@SuppressWarnings("unchecked")
	protected static void readKbFile(String file, InterpreterContext putNames) throws IOException,
			RecognitionException {

		// ANTLR pipeline: lexer, token stream, then a parser that builds a tree. The tree walker
		// below calls the builder for each declaration found in it.
		CharStream input = new ANTLRFileStream(file);
		PclRevisionLexer lexer = new PclRevisionLexer(input);
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		PclRevisionParser parser = new PclRevisionParser(tokens);
		PclRevisionParser.input_return returnValue = parser.input();
		CommonTree tree = (CommonTree) returnValue.getTree();
		CommonTreeNodeStream nodes = new CommonTreeNodeStream(tree);
		nodes.setTokenStream(tokens);
		PclRevisionWalker walker = new PclRevisionWalker(nodes);

		// Small Builder to get the data of file.

		final Map<String, Variable> vars = new HashMap<String, Variable>();
		// Sorted maps, so blocks are reported and bound in name order.
		final Map<String, List<Object>> blocks = new TreeMap<String, List<Object>>();
		final Map<String, BaseBuilder.BlockType> blockTypes = new TreeMap<String, BaseBuilder.BlockType>();

		BaseBuilder builder = new BaseBuilder() {

			@Override
			public Object addValuation(Object op1, double val) {
				if (op1 instanceof Proposition) {
					return new Conditional((Proposition) op1, val);
				} else {
					return new Conditional((Conditional) op1, val);
				}
			}

			@Override
			public Object andOperation(Object op1, Object op2) {
				return ((Proposition) op1).and((Proposition) op2);
			}

			@Override
			public Object compileBatchCommand(BaseBuilder.FncType b, Object... arguments) {
				// Produces (operation name, (arguments)), which is exactly the job form the batch
				// builtin expects.
				List<Object> r = new ArrayList<Object>();
				r.add(b.name());
				r.add(new ArrayList<Object>(Arrays.asList(arguments).subList(0, arguments.length)));
				return r;

			}

			@Override
			public Object equivOperation(Object op1, Object op2) {
				Proposition p1 = (Proposition) op1;
				Proposition p2 = (Proposition) op2;
				return p1.xor(p2).neg();
			}

			@Override
			public Object getTrue() {
				return Term.True;
			}

			@Override
			public Object makeAtomicBinaryFact(String variable) {
				// The variable must already be registered from the file; unknown names reach Term
				// as null.
				return new Term(vars.get(variable), "1");
			}

			@Override
			public Object makeAtomicFact(String variable, String value) {
				return new Term(vars.get(variable), value);
			}

			@Override
			public Object makeConditional(Object op1, Object op2) {
				return new Conditional((Proposition) op1, (Proposition) op2);
			}

			@Override
			public Object notOperation(Object op) {
				return ((Proposition) op).neg();
			}

			@Override
			public Object orOperation(Object op1, Object op2) {
				return ((Proposition) op1).or((Proposition) op2);
			}

			@Override
			public void registerBinaryVariable(String name) {
				vars.put(name, new Variable(name, "0", "1"));
			}

			@Override
			public void registerBlock(String name, List<Object> elements,
					BaseBuilder.BlockType bt) {
				blocks.put(name, elements);
				blockTypes.put(name, bt);
			}

			@Override
			public void registerVariable(String name, List<String> values) {
				vars.put(name, new Variable(name, values.toArray(new String[] {})));
			}

		};

		walker.setBaseBuilder(builder);

		// Walking the tree fills vars, blocks and blockTypes through the builder above.
		walker.input();

		// By here, all Variable and Block objects defined in file are read.

		for (Variable var : vars.values()) {
			ShellMain.out.println("File defines a variable: " + var);

			if (putNames.bindings.containsKey(var.name)) {
				// rebind: by remove then write.
				unbind(putNames, var.name, putNames.getBinding(var.name));
			}

			putNames.bind(var.name, var);

			// binary variables default to value 1

			if (var.getValueCount() == 2 && var.getValueName(0) == "0"
					&& var.getValueName(1) == "1") {

				BitSet bit1 = new BitSet();
				bit1.set(1);
				putNames.bind("default " + var.name, bit1);
			}
		}

		for (Map.Entry<String, List<Object>> e : blocks.entrySet()) {

			String name = e.getKey();
			ShellMain.out.println("File defines a " + blockTypes.get(name) + "-Block called \t'"
					+ name + "'.");

			Object value = e.getValue();
			// Blocks are bound under their names as lists of the elements built for them.
			putNames.bind(name, value);
		}
	}
}
