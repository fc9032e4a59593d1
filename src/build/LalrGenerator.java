/*
 * Turns a grammar file into an LALR(1) parse table. read numbers every symbol, terminals before
 * nonterminals, and stores productions as index arrays, with production 0 as the augmented start
 * rule. build computes FIRST and nullable sets, then explores LR(0) states keyed by their kernel,
 * merging the lookaheads of equal kernels and requeueing a state whenever its lookaheads grow.
 * write fills shift, goto, reduce and accept entries from each state's closure and counts clashes;
 * main writes the lines only when that count is zero. The calls must come in this order, since
 * each step reads the fields the previous one fills.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Build-time tool: reads a grammar in the notation of src/main/grammar/shell.grammar and writes
 * its LALR(1) table in the format berger.util.Parser reads. It is run as a single source file
 * (java src/build/LalrGenerator.java grammar table) and fails on any conflict.
 */
public class LalrGenerator {

	/**
	 * Names of the augmented start symbol and the end-of-input terminal; END is added to the
	 * terminals first, so it gets index 0.
	 */
	static final String START = "@START", END = "@END_OF_INPUT";

	List<String> symbols = new ArrayList<String>(); // terminals first, then nonterminals
	/**
	 * Maps each symbol name to its position in symbols, which is the number used everywhere else.
	 */
	Map<String, Integer> index = new HashMap<String, Integer>();
	/**
	 * Count of terminals: a symbol index below it is a terminal, one at or above it a nonterminal.
	 */
	int terminals;
	int[] lhs;
	int[][] rhs;
	/**
	 * The {...} text of each production, or null when it has none.
	 */
	String[] action;
	/**
	 * For each symbol, the productions it is the left side of; terminals keep empty lists.
	 */
	List<Integer>[] prodsOf;
	/**
	 * Filled by computeFirst: first[s] is a set of terminal indices, and nullable[s] tells whether
	 * s can derive the empty string.
	 */
	BitSet[] first;
	boolean[] nullable;

	/** An LR(0) core with the LALR(1) lookaheads of its kernel items. */
	static class State {
		int id;
		/**
		 * Kernel items as rule*64+dot in ascending order; the array's string form is the key in
		 * byCore.
		 */
		int[] kernel;
		Map<Integer, BitSet> la = new LinkedHashMap<Integer, BitSet>();
		/**
		 * Symbol index to target state id, kept sorted by symbol.
		 */
		Map<Integer, Integer> trans = new TreeMap<Integer, Integer>();
	}

	List<State> states = new ArrayList<State>();
	/**
	 * Merging states whose kernel strings are equal is what makes the automaton LALR(1) rather
	 * than canonical LR(1).
	 */
	Map<String, State> byCore = new HashMap<String, State>();

	public static void main(String[] args) throws IOException {
		LalrGenerator g = new LalrGenerator();
		g.read(Paths.get(args[0]));
		g.build();
		List<String> table = new ArrayList<String>();
		// The table lines are built in memory first, so nothing is written when conflicts are
		// found.
		int conflicts = g.write(table);
		if (conflicts > 0) {
			System.err.println(conflicts + " conflict(s), no table written");
			System.exit(1);
		}
		Path out = Paths.get(args[1]);
		// The absolute path gives even a bare file name a parent directory to create.
		Files.createDirectories(out.toAbsolutePath().getParent());
		Files.write(out, table, StandardCharsets.UTF_8);
	}

	/** Splits a grammar line into symbols, quoted tokens, "|", "->" and {actions}. */
	static List<String> tokenize(String line) {
		List<String> toks = new ArrayList<String>();
		int i = 0;
		while (i < line.length()) {
			char c = line.charAt(i);
			int j;
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			} else if (c == '\'') {
				// Searching from i+2 lets the quoted token be a quote itself; for '(' the closing
				// quote at i+2 gives j = i+3, and the quotes stay part of the symbol name.
				j = line.indexOf('\'', i + 2) + 1;
			} else if (c == '{') {
				j = line.indexOf('}', i) + 1;
			} else {
				for (j = i; j < line.length() && !Character.isWhitespace(line.charAt(j)); j++);
			}
			// indexOf returns -1 when the closing character is missing, so j becomes 0, which is
			// never above i.
			if (j <= i) {
				throw new IllegalArgumentException("Unclosed token in: " + line);
			}
			toks.add(line.substring(i, j));
			i = j;
		}
		return toks;
	}

	@SuppressWarnings("unchecked")
	void read(Path file) throws IOException {
		List<String> lhsNames = new ArrayList<String>();
		List<List<String>> rhsNames = new ArrayList<List<String>>();
		List<String> actions = new ArrayList<String>();
		Set<String> extra = new LinkedHashSet<String>();
		String current = null;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			List<String> toks = tokenize(line);
			if (toks.isEmpty() || toks.get(0).startsWith("#")) {
				continue;
			}
			if (toks.get(0).equals("%token")) {
				// %token declares terminals that no rule mentions, so they still get indices.
				extra.addAll(toks.subList(1, toks.size()));
				continue;
			}
			// A line "A -> x | y" starts the rules of A; a line starting with "|" adds
			// alternatives to the last such A.
			boolean newLhs = toks.size() > 1 && toks.get(1).equals("->");
			if (newLhs) {
				current = toks.get(0);
				toks = toks.subList(2, toks.size());
			} else if (current == null || !toks.get(0).equals("|")) {
				throw new IllegalArgumentException("Rule expected: " + line);
			}
			List<String> alt = new ArrayList<String>();
			String act = null;
			// k runs one past the end so the last alternative is closed like one ended by "|"; of
			// several actions in one alternative the last wins, and ε adds nothing, leaving an
			// empty right side.
			for (int k = newLhs ? 0 : 1; k <= toks.size(); k++) {
				if (k == toks.size() || toks.get(k).equals("|")) {
					lhsNames.add(current);
					rhsNames.add(alt);
					actions.add(act);
					alt = new ArrayList<String>();
					act = null;
				} else if (toks.get(k).startsWith("{")) {
					act = toks.get(k);
				} else if (!toks.get(k).equals("ε")) {
					alt.add(toks.get(k));
				}
			}
		}
		// augment: @START -> first lhs
		lhsNames.add(0, START);
		// After the insertion, index 1 holds the first rule's left side, so the first rule defines
		// the start symbol; an empty grammar fails here.
		rhsNames.add(0, Arrays.asList(lhsNames.get(1)));
		actions.add(0, null);

		// Every left-side name is a nonterminal, @START first; every other name in a right side is
		// a terminal.
		Set<String> nts = new LinkedHashSet<String>(lhsNames);
		Set<String> ts = new LinkedHashSet<String>();
		ts.add(END);
		for (List<String> r : rhsNames) {
			for (String s : r) {
				if (!nts.contains(s)) {
					ts.add(s);
				}
			}
		}
		ts.addAll(extra);
		for (String s : ts) {
			index.put(s, symbols.size());
			symbols.add(s);
		}
		terminals = symbols.size();
		for (String s : nts) {
			index.put(s, symbols.size());
			symbols.add(s);
		}
		int n = lhsNames.size();
		lhs = new int[n];
		rhs = new int[n][];
		action = actions.toArray(new String[n]);
		prodsOf = new List[symbols.size()];
		for (int s = 0; s < symbols.size(); s++) {
			prodsOf[s] = new ArrayList<Integer>();
		}
		for (int p = 0; p < n; p++) {
			lhs[p] = index.get(lhsNames.get(p));
			rhs[p] = new int[rhsNames.get(p).size()];
			for (int k = 0; k < rhs[p].length; k++) {
				rhs[p][k] = index.get(rhsNames.get(p).get(k));
			}
			prodsOf[lhs[p]].add(p);
		}
	}

	/** FIRST of symbols[from..] of a rule, plus la if that part can be empty. */
	BitSet firstOf(int[] r, int from, BitSet la) {
		// Example: for r = [A, b] with A nullable and from = 0, the result is FIRST(A) plus {b};
		// la is added only when every symbol from position from on is nullable, so from = r.length
		// yields la alone.
		BitSet res = new BitSet();
		for (int k = from; k < r.length; k++) {
			res.or(first[r[k]]);
			if (!nullable[r[k]]) {
				return res;
			}
		}
		res.or(la);
		return res;
	}

	void computeFirst() {
		first = new BitSet[symbols.size()];
		nullable = new boolean[symbols.size()];
		for (int s = 0; s < symbols.size(); s++) {
			first[s] = new BitSet();
			if (s < terminals) {
				first[s].set(s);
			}
		}
		boolean changed = true;
		while (changed) {
			changed = false;
			for (int p = 0; p < lhs.length; p++) {
				BitSet f = firstOf(rhs[p], 0, new BitSet());
				boolean empty = true;
				// An empty right side leaves empty true, so ε productions make their left side
				// nullable.
				for (int s : rhs[p]) {
					empty &= nullable[s];
				}
				// or only adds bits, so a changed cardinality means new terminals; the loop ends
				// after a pass in which no set and no nullable flag changed.
				int before = first[lhs[p]].cardinality();
				first[lhs[p]].or(f);
				if (first[lhs[p]].cardinality() != before || (empty && !nullable[lhs[p]])) {
					changed = true;
					nullable[lhs[p]] |= empty;
				}
			}
		}
	}

	/** items are encoded as rule*64+dot */
	Map<Integer, BitSet> closure(State s) {
		// The kernel lookaheads are cloned so that growing them here leaves the state's own sets
		// as they are.
		Map<Integer, BitSet> c = new LinkedHashMap<Integer, BitSet>();
		Deque<Integer> work = new ArrayDeque<Integer>();
		for (Map.Entry<Integer, BitSet> e : s.la.entrySet()) {
			c.put(e.getKey(), (BitSet) e.getValue().clone());
			work.add(e.getKey());
		}
		while (!work.isEmpty()) {
			int item = work.poll();
			// item >> 6 is the rule and item & 63 the dot; this encoding holds only for right
			// sides of at most 63 symbols.
			int[] r = rhs[item >> 6];
			int dot = item & 63;
			if (dot >= r.length || r[dot] < terminals) {
				continue;
			}
			// Items predicted for the nonterminal after the dot get FIRST of what follows it, plus
			// this item's lookahead when that rest is nullable.
			BitSet f = firstOf(r, dot + 1, c.get(item));
			for (int q : prodsOf[r[dot]]) {
				BitSet old = c.get(q << 6);
				if (old == null) {
					c.put(q << 6, (BitSet) f.clone());
					work.add(q << 6);
				} else {
					int before = old.cardinality();
					old.or(f);
					// A predicted item goes back on the work list whenever its lookahead grows, so
					// the new terminals reach the items it predicts in turn.
					if (old.cardinality() != before) {
						work.add(q << 6);
					}
				}
			}
		}
		return c;
	}

	/** LR(0) states whose kernel lookaheads are merged and propagated until nothing changes. */
	void build() {
		computeFirst();
		// State 0 holds only item 0, rule 0 with the dot at 0, with END as lookahead; its id stays
		// 0.
		State s0 = new State();
		s0.kernel = new int[] { 0 };
		BitSet end = new BitSet();
		end.set(index.get(END));
		s0.la.put(0, end);
		states.add(s0);
		byCore.put(Arrays.toString(s0.kernel), s0);
		Deque<State> queue = new ArrayDeque<State>();
		queue.add(s0);
		while (!queue.isEmpty()) {
			State s = queue.poll();
			// For each symbol after a dot, the advanced items with their lookaheads; the TreeMap
			// keeps items sorted so equal cores yield equal kernel arrays.
			Map<Integer, Map<Integer, BitSet>> succ = new TreeMap<Integer, Map<Integer, BitSet>>();
			for (Map.Entry<Integer, BitSet> e : closure(s).entrySet()) {
				int item = e.getKey();
				int[] r = rhs[item >> 6];
				if ((item & 63) < r.length) {
					Map<Integer, BitSet> k = succ.get(r[item & 63]);
					if (k == null) {
						succ.put(r[item & 63], k = new TreeMap<Integer, BitSet>());
					}
					// item + 1 moves the dot one symbol right in the same rule.
					k.put(item + 1, e.getValue());
				}
			}
			for (Map.Entry<Integer, Map<Integer, BitSet>> e : succ.entrySet()) {
				int[] kernel = new int[e.getValue().size()];
				int i = 0;
				for (int item : e.getValue().keySet()) {
					kernel[i++] = item;
				}
				State t = byCore.get(Arrays.toString(kernel));
				boolean grown = false;
				if (t == null) {
					t = new State();
					t.id = states.size();
					t.kernel = kernel;
					states.add(t);
					byCore.put(Arrays.toString(kernel), t);
					grown = true;
				}
				for (Map.Entry<Integer, BitSet> k : e.getValue().entrySet()) {
					BitSet old = t.la.get(k.getKey());
					if (old == null) {
						t.la.put(k.getKey(), (BitSet) k.getValue().clone());
						grown = true;
					} else {
						int before = old.cardinality();
						old.or(k.getValue());
						grown |= old.cardinality() != before;
					}
				}
				s.trans.put(e.getKey(), t.id);
				// A grown state is processed again so its added lookaheads flow on to its
				// successors; the loop ends once no lookahead set changes.
				if (grown && !queue.contains(t)) {
					queue.add(t);
				}
			}
		}
	}

	/** writes the table lines; returns the number of conflicts (reported on stderr) */
	int write(List<String> out) {
		// Each distinct action text gets one index, in order of first appearance; equal texts
		// share it.
		List<String> semantics = new ArrayList<String>();
		for (String a : action) {
			if (a != null && !semantics.contains(a)) {
				semantics.add(a);
			}
		}
		List<String> actions = new ArrayList<String>(), gotos = new ArrayList<String>();
		int conflicts = 0;
		for (State s : states) {
			Map<Integer, String> row = new TreeMap<Integer, String>();
			for (Map.Entry<Integer, Integer> t : s.trans.entrySet()) {
				if (t.getKey() < terminals) {
					row.put(t.getKey(), "SHIFT\n" + t.getValue());
				} else {
					gotos.add(s.id + "\n" + t.getKey() + "\n" + t.getValue());
				}
			}
			for (Map.Entry<Integer, BitSet> e : closure(s).entrySet()) {
				int p = e.getKey() >> 6;
				if ((e.getKey() & 63) < rhs[p].length) {
					continue;
				}
				for (int t = e.getValue().nextSetBit(0); t >= 0; t = e.getValue().nextSetBit(t + 1)) {
					String a = p == 0 ? "ACCEPT" : "REDUCE\n" + p;
					// A later entry replaces the earlier one, and each clash, shift/reduce or
					// reduce/reduce, is counted and reported.
					String old = row.put(t, a);
					if (old != null && !old.equals(a)) {
						conflicts++;
						System.err.println("Conflict in state " + s.id + " on " + symbols.get(t)
								+ ": " + old.replace('\n', ' ') + " / " + a.replace('\n', ' '));
					}
				}
			}
			for (Map.Entry<Integer, String> e : row.entrySet()) {
				// The embedded newlines make each entry span several written lines: state, symbol,
				// then ACCEPT, or SHIFT and a target state, or REDUCE and a production.
				actions.add(s.id + "\n" + e.getKey() + "\n" + e.getValue());
			}
		}

		out.add("Semantic");
		out.add("" + semantics.size());
		for (int i = 0; i < semantics.size(); i++) {
			out.add("" + i);
			out.add(semantics.get(i));
		}
		out.add("End");
		out.add("Table");
		out.add("NTSymbols");
		out.add("" + (symbols.size() - terminals));
		out.add("States");
		out.add("" + states.size());
		out.add("Symbols");
		out.add("" + symbols.size());
		for (int i = 0; i < symbols.size(); i++) {
			out.add("" + i);
			out.add(symbols.get(i));
		}
		out.add("End");
		out.add("Actions");
		out.addAll(actions);
		out.add("End");
		out.add("Goto");
		out.addAll(gotos);
		out.add("End");
		out.add("Conflicts");
		// Always 0, since a table with conflicts is never written.
		out.add("0");
		out.add("End");
		out.add("Reduce");
		out.add("" + lhs.length);
		// Per production: its number, its left symbol's index, its right side's length, and its
		// action index or -1.
		for (int p = 0; p < lhs.length; p++) {
			out.add("" + p);
			out.add("" + lhs[p]);
			out.add("" + rhs[p].length);
			out.add("" + (action[p] == null ? -1 : semantics.indexOf(action[p])));
		}
		out.add("End");
		out.add("End");
		out.add("End");
		return conflicts;
	}
}
