package edu.cs.ai.kreator.models.rme;

import berger.knowledge.prob.TableDistribution;
import berger.logic.Conditional;
import berger.logic.Proposition;
import berger.logic.Term;
import berger.logic.Variable;

import edu.cs.ai.kreator.control.config.ConfigurationFacility;
import edu.cs.ai.kreator.logic.AtomExpression;
import edu.cs.ai.kreator.logic.GeneralizedAtom;
import edu.cs.ai.kreator.logic.Literal;
import edu.cs.ai.kreator.logic.StrictNegation;
import edu.cs.ai.kreator.models.Query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers queries on a ground knowledge base by its maximum entropy distribution, computed on the
 * full table of worlds of its ground atoms by {@link TableDistribution}.
 */
public class MaxEntReasoner {

	/**
	 * The table has 2^n entries for n ground atoms.
	 */
	public static final int MAX_ATOMS = 20;

	/**
	 * Largest deviation |P(AB) - x P(A)| accepted for a rule (B|A)[x].
	 */
	static final double SATISFACTION = 1e-6;

	/**
	 * @return the reasoner chosen by {@link RmeConfiguration#RME__MAXENT_REASONER}: "MeCore" reasons
	 *         through {@link TableDistribution}, "Spirit" (the default) through the SPIRIT kernel.
	 * @throws IllegalArgumentException for any other name.
	 */
	public static MaxEntReasoner getDefaultReasoner() {
		String name = ConfigurationFacility.getProperty(RmeConfiguration.RME__MAXENT_REASONER);
		if ("MeCore".equals(name)) {
			return new MaxEntReasoner();
		}
		if ("Spirit".equals(name)) {
			return new SpiritReasoner();
		}
		throw new IllegalArgumentException("Unknown maximum entropy reasoner '" + name + "'.");
	}

	/**
	 * @return P(question | evidence) under the maximum entropy distribution of the ground rules.
	 * @throws IllegalArgumentException if there are too many ground atoms or the evidence is impossible.
	 */
	public Double query(RmeKnowledgeBase groundedKB, Query query) {
		Map<GeneralizedAtom, Variable> vars = new LinkedHashMap<GeneralizedAtom, Variable>();
		List<Conditional> conds = new ArrayList<Conditional>();
		for (RmeConditional c : groundedKB.getConditionalRules()) {
			Proposition body = Term.True;
			for (Literal l : c.getBody()) {
				body = body.and(term(l, vars));
			}
			conds.add(new Conditional(term(c.getHead(), vars), body, c.getProbability()));
		}
		Proposition question = propositionOf(query.getQuestionAtomExpressions(), vars);
		Proposition evidence = propositionOf(query.getEvidenceAtomExpressions(), vars);
		if (vars.size() > MAX_ATOMS) {
			throw new IllegalArgumentException("The ground knowledge base has " + vars.size() + " atoms, at most " + MAX_ATOMS + " can be handled.");
		}
		TableDistribution td = new TableDistribution();
		// no progress report on the standard output
		td.setInfoLevel(-1);
		td.addVariables(vars.values());
		td.cRevision(conds);
		// the revision may stop at its precision limit with rules unsatisfied: the rules contradict
		for (Conditional c : conds) {
			if (Math.abs(td.query(c.consequent.and(c.antecedent)) - c.valuation * td.query(c.antecedent)) > SATISFACTION) {
				throw new IllegalArgumentException("The ground knowledge base is inconsistent: " + c + " cannot be satisfied.");
			}
		}
		double pEvidence = td.query(evidence);
		if (pEvidence == 0) {
			throw new IllegalArgumentException("The evidence of the query is impossible.");
		}
		return td.query(question.and(evidence)) / pEvidence;
	}

	private static Proposition propositionOf(Set<AtomExpression> expressions, Map<GeneralizedAtom, Variable> vars) {
		Proposition p = Term.True;
		for (AtomExpression ae : expressions) {
			Literal l = ae.getTruthValue() == Literal.TruthValue.TRUE ? ae.getAtom() : new StrictNegation(ae.getAtom());
			p = p.and(term(l, vars));
		}
		return p;
	}

	private static Term term(Literal l, Map<GeneralizedAtom, Variable> vars) {
		GeneralizedAtom atom = RmeConditional.atomOf(l);
		Variable v = vars.computeIfAbsent(atom, a -> new Variable(a.toString(), "0", "1"));
		return new Term(v, l instanceof StrictNegation ? "0" : "1");
	}
}
