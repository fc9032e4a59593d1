package edu.cs.ai.kreator.models.rme;

import edu.cs.ai.kreator.exceptions.WriteProtectionException;
import edu.cs.ai.kreator.logic.Constant;
import edu.cs.ai.kreator.logic.LanguageFactory;
import edu.cs.ai.kreator.logic.Literal;
import edu.cs.ai.kreator.logic.Sort;
import edu.cs.ai.kreator.logic.Term;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A grounding operator turns a relational knowledge base into a ground one. All operators start
 * from every admissible instance of every rule; they differ in which instances they drop where two
 * rules give the same ground conditional different probabilities (a conflict).
 */
public abstract class AbstractGroundingOperator {

	public static final int NAIVE = 0;
	public static final int CAUTIOUS = 1;
	public static final int CONSERVATIVE = 2;
	public static final int PRIORITY = 3;

	public static final String[] OPERATOR_NAMES = { "Naive", "Cautious", "Conservative", "Priority" };

	public static final String[] OPERATOR_ALIAS = { "naive", "cautious", "conservative", "priority" };

	/**
	 * @return the operator constant of a name or an alias.
	 */
	public static int operatorNameToInt(String name) {
		for (int i = 0; i < OPERATOR_NAMES.length; i++) {
			if (OPERATOR_NAMES[i].equals(name) || OPERATOR_ALIAS[i].equals(name)) {
				return i;
			}
		}
		throw new IllegalArgumentException("Unknown grounding operator '" + name + "'.");
	}

	/**
	 * Grounds the knowledge base with the given operator on the constants of its language and the
	 * extra ones.
	 * 
	 * @return a new knowledge base holding the ground instances, which records them by their
	 *         relational rule and the operator used.
	 */
	public static RmeKnowledgeBase ground(RmeKnowledgeBase kb, int op, Map<Sort, Set<Constant>> extra) {
		AbstractGroundingOperator operator;
		switch (op) {
		case NAIVE: operator = new NaiveGroundingOperator(); break;
		case CAUTIOUS: operator = new CautiousGroundingOperator(); break;
		case CONSERVATIVE: operator = new ConservativeGroundingOperator(); break;
		case PRIORITY: operator = new PriorityGroundingOperator(); break;
		default: throw new IllegalArgumentException("Unknown grounding operator " + op + ".");
		}
		LanguageFactory language = kb.getLanguage().shallowCopy();
		language.setWriteProtected(false);
		try {
			for (Set<Constant> constants : extra.values()) {
				for (Constant c : constants) {
					Constant.createOrGet(language, c.getName(), c.getSort());
				}
			}
		} catch (WriteProtectionException e) {
			throw new RuntimeException("This should not happen: write-protection has been turned off.");
		}
		Map<RmeConditional, Set<RmeConditional>> instances = new LinkedHashMap<RmeConditional, Set<RmeConditional>>();
		for (RmeConditional c : kb.getConditionalRules()) {
			instances.put(c, c.ground(language, new HashMap<Sort, Set<Constant>>()));
		}
		operator.select(instances, conflicts(instances));
		RmeKnowledgeBase groundedKB = new RmeKnowledgeBase(language);
		for (Set<RmeConditional> set : instances.values()) {
			groundedKB.addConditionals(set);
		}
		groundedKB.setRelationalToGroundedInstancesMap(instances);
		groundedKB.setUsedGop(op);
		return groundedKB;
	}

	/**
	 * Drops instances from the sets.
	 * 
	 * @param instances all instances of each rule
	 * @param conflicts the conflicting ground conditionals (see {@link #key}) with the rules that give them
	 */
	protected abstract void select(Map<RmeConditional, Set<RmeConditional>> instances, Map<List<Object>, Set<RmeConditional>> conflicts);

	/**
	 * @return the ground conditional without its probability.
	 */
	protected static List<Object> key(RmeConditional c) {
		return Arrays.asList(c.getHead(), c.getBody());
	}

	private static Map<List<Object>, Set<RmeConditional>> conflicts(Map<RmeConditional, Set<RmeConditional>> instances) {
		Map<List<Object>, Set<RmeConditional>> rules = new HashMap<List<Object>, Set<RmeConditional>>();
		Map<List<Object>, Set<Double>> probabilities = new HashMap<List<Object>, Set<Double>>();
		for (Map.Entry<RmeConditional, Set<RmeConditional>> e : instances.entrySet()) {
			for (RmeConditional i : e.getValue()) {
				rules.computeIfAbsent(key(i), k -> new HashSet<RmeConditional>()).add(e.getKey());
				probabilities.computeIfAbsent(key(i), k -> new HashSet<Double>()).add(i.getProbability());
			}
		}
		rules.keySet().removeIf(k -> probabilities.get(k).size() < 2);
		return rules;
	}

	/**
	 * @return the constants written in the conditional.
	 */
	protected static Set<Constant> constants(RmeConditional c) {
		Set<Constant> constants = new HashSet<Constant>();
		for (Literal l : c.getAllLiterals()) {
			for (Term t : RmeConditional.atomOf(l).getArguments()) {
				if (t instanceof Constant) {
					constants.add((Constant) t);
				}
			}
		}
		return constants;
	}
}
