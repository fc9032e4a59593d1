package berger.knowledge;

import berger.knowledge.prob.DummyProbRuleChecker;
import berger.logic.Conditional;
import berger.logic.DependsOnVariables;
import berger.logic.Proposition;
import berger.logic.Term;
import berger.logic.Variable;
import berger.util.Debugable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;

/**
 * An epistemic state: a prior valuation function (the one of the last update
 * or initialisation), the rules learned since then, and the current valuation
 * function, which is the prior revised with these rules.
 * 
 * Revision adds rules about the same situation; update takes the current
 * function as the new prior and starts a new rule set, for a changed world.
 */
public class EpistemicState<VF extends ValuationFunction> implements Debugable, DependsOnVariables {

	private VF oldFunction;
	private VF function;
	private List<Conditional> rulesSinceUpdate = new ArrayList<Conditional>();
	private boolean fastRevisionMode;
	private final DummyProbRuleChecker checker;

	/**
	 * @param vf the prior; the state keeps it, and revises a copy of it
	 * @param checker consulted before each revision
	 */
	public EpistemicState(VF vf, DummyProbRuleChecker checker) {
		oldFunction = vf;
		function = copyOf(vf);
		this.checker = checker;
	}

	@SuppressWarnings("unchecked")
	private VF copyOf(VF vf) {
		return (VF) vf.copy();
	}

	/**
	 * @return a copy of the prior revised with the given rules
	 */
	private VF revised(VF prior, Collection<Conditional> rules) {
		if (!checker.check(rules, prior.getImpossible()))
			throw new InconsistentException("The rule checker rejected the rules " + rules);
		VF r = copyOf(prior);
		r.cRevision(rules);
		return r;
	}

	/**
	 * Adds rules to the rules since the last update and recomputes the current
	 * function from the prior. In fast revision mode only the current function
	 * is revised with the new rules; an empty revision recomputes it from the
	 * prior in both modes. On failure the state stays unchanged.
	 */
	public void revision(Collection<Conditional> rules) {
		List<Conditional> all = new ArrayList<Conditional>(rulesSinceUpdate);
		all.addAll(rules);
		function = fastRevisionMode && !rules.isEmpty() ? revised(function, rules) : revised(oldFunction, all);
		rulesSinceUpdate = all;
	}

	/**
	 * The current function becomes the prior, and is revised with the rules,
	 * which replace the rules since the last update.
	 */
	public void update(Collection<Conditional> rules) {
		VF r = revised(function, rules);
		oldFunction = function;
		function = r;
		rulesSinceUpdate = new ArrayList<Conditional>(rules);
	}

	/**
	 * A uniform function becomes the prior, and is revised with the rules,
	 * which replace the rules since the last update.
	 */
	public void initialize(Collection<Conditional> rules) {
		VF uniform = copyOf(oldFunction);
		uniform.setUniform();
		function = revised(uniform, rules);
		oldFunction = uniform;
		rulesSinceUpdate = new ArrayList<Conditional>(rules);
	}

	/**
	 * @return the value of c in the current function
	 */
	public double query(Conditional c) {
		if (!function.canQuery(c)) function.rebuildForQuery(Collections.singleton(c));
		return function.query(c);
	}

	/**
	 * Answers the goals as if the assumptions were revised in; this state
	 * stays unchanged.
	 * 
	 * @return the goals, valued
	 */
	public List<Conditional> whatIf(List<Conditional> assumptions, List<Conditional> goals) {
		EpistemicState<VF> es = copy();
		es.revision(assumptions);
		List<Conditional> r = new ArrayList<Conditional>();
		for (Conditional g : goals) r.add(new Conditional(g, es.query(g)));
		return r;
	}

	/**
	 * Updates a copy of this state with the evidence about the present case
	 * and values each diagnosis in it; this state stays unchanged.
	 * 
	 * @return the diagnoses as valued facts
	 */
	public List<Conditional> diagnosis(List<Conditional> evidenceFacts, List<Term> diagnoses) {
		EpistemicState<VF> es = copy();
		es.update(evidenceFacts);
		List<Conditional> r = new ArrayList<Conditional>();
		for (Term t : diagnoses) r.add(new Conditional(t, es.query(new Conditional(t))));
		return r;
	}

	/**
	 * @return an independent copy of this state
	 */
	public EpistemicState<VF> copy() {
		// the constructor copies function as the current function; the prior gets its own copy
		EpistemicState<VF> es = new EpistemicState<VF>(function, checker);
		es.oldFunction = copyOf(oldFunction);
		es.rulesSinceUpdate = new ArrayList<Conditional>(rulesSinceUpdate);
		es.fastRevisionMode = fastRevisionMode;
		return es;
	}

	public VF getValuationFunction() { return function; }

	public VF getOldValuationFunction() { return oldFunction; }

	public List<Conditional> getRulesSinceUpdate() { return rulesSinceUpdate; }

	public Proposition getImpossible() { return function.getImpossible(); }

	/**
	 * In fast revision mode, a revision revises the current function with the
	 * new rules only, instead of the prior with all rules since the update.
	 */
	public void setFastRevisionMode(boolean fast) { fastRevisionMode = fast; }

	public boolean isFastRevisionMode() { return fastRevisionMode; }

	public void setInfoLevel(int newLevel) {
		oldFunction.setInfoLevel(newLevel);
		function.setInfoLevel(newLevel);
	}

	public void setDebugLevel(int newLevel) {
		oldFunction.setDebugLevel(newLevel);
		function.setDebugLevel(newLevel);
	}

	public int getInfoLevel() { return function.getInfoLevel(); }

	public int getDebugLevel() { return function.getDebugLevel(); }

	public SortedSet<Variable> variables() { return function.variables(); }
}
