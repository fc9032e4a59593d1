package edu.cs.ai.kreator.models.rme;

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

import spirit.KBE;
import spirit.KBase;
import spirit.SinglePreProb;
import spirit.Variable;

/**
 * Answers queries on a ground knowledge base by its maximum entropy distribution, computed by the
 * SPIRIT kernel ({@link KBase}): one boolean variable per ground atom, the ground conditionals as
 * rules. The kernel learns at most 5 active rules per LEG (KBE 13).
 */
public class SpiritReasoner extends MaxEntReasoner {

	/**
	 * Learning steps before the rules are taken to contradict each other.
	 */
	static final int MAX_STEPS = 100000;

	/**
	 * @return P(question | evidence) under the maximum entropy distribution of the ground rules.
	 * @throws IllegalArgumentException if the kernel refuses the knowledge base or the evidence, or
	 *         the rules do not converge.
	 */
	@Override
	public Double query(RmeKnowledgeBase groundedKB, Query query) {
		try {
			return spiritQuery(groundedKB, query);
		} catch (KBE kbe) {
			throw new IllegalArgumentException("SPIRIT: " + kbe, kbe);
		}
	}

	private Double spiritQuery(RmeKnowledgeBase groundedKB, Query query) throws KBE {
		// the rule text parser splits names at brackets and commas: atom i is the variable Ai
		Map<GeneralizedAtom, String> names = new LinkedHashMap<GeneralizedAtom, String>();
		List<String> rules = new ArrayList<String>();
		for (RmeConditional c : groundedKB.getConditionalRules()) {
			String body = "";
			for (Literal l : c.getBody()) {
				body += (body.isEmpty() ? "|" : "*") + name(l, names);
			}
			rules.add(name(c.getHead(), names) + body);
		}
		for (AtomExpression ae : query.getQuestionAtomExpressions()) {
			name(ae.getAtom(), names);
		}
		for (AtomExpression ae : query.getEvidenceAtomExpressions()) {
			name(ae.getAtom(), names);
		}
		KBase kb = new KBase();
		Map<GeneralizedAtom, Variable> vars = new LinkedHashMap<GeneralizedAtom, Variable>();
		for (Map.Entry<GeneralizedAtom, String> e : names.entrySet()) {
			kb.addVar(e.getValue(), 0, null);
			vars.put(e.getKey(), kb.getVar(kb.getVarCount() - 1));
		}
		for (int i = 0; i < rules.size(); i++) {
			kb.addRule(rules.get(i), new SinglePreProb(groundedKB.getConditionalRules().get(i).getProbability()), -1, null);
		}
		kb.enumerateVars(0);
		kb.rebuild();
		kb.reinit(false);
		// until a sweep over all rules deviates by at most SATISFACTION, under the demo restriction
		kb.beginIteration(1, SATISFACTION, 0, 0, 0, true);
		for (int i = 0; !kb.stepIteration(); i++) {
			if (i == MAX_STEPS) {
				throw new IllegalArgumentException("The ground knowledge base is inconsistent: the rules do not converge.");
			}
		}
		kb.endIteration();
		Set<AtomExpression> evidence = query.getEvidenceAtomExpressions();
		Variable[] evidenceVars = new Variable[evidence.size()];
		int[] evidenceValues = new int[evidence.size()];
		int i = 0;
		for (AtomExpression ae : evidence) {
			evidenceVars[i] = vars.get(ae.getAtom());
			evidenceValues[i++] = valueOf(ae);
		}
		kb.assignEvidence(evidenceVars, evidenceValues);
		AtomExpression question = query.getQuestionAtomExpressions().iterator().next();
		return vars.get(question.getAtom()).valueProb(valueOf(question));
	}

	private static String name(Literal l, Map<GeneralizedAtom, String> names) {
		String name = names.computeIfAbsent(RmeConditional.atomOf(l), a -> "A" + names.size());
		return l instanceof StrictNegation ? "!" + name : name;
	}

	/**
	 * @return the index of the expression's value: a boolean variable has false (0) and true (1).
	 */
	private static int valueOf(AtomExpression ae) {
		return ae.getTruthValue() == Literal.TruthValue.TRUE ? 1 : 0;
	}
}
