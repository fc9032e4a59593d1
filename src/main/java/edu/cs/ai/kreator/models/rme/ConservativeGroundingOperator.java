package edu.cs.ai.kreator.models.rme;

import edu.cs.ai.kreator.logic.Constant;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Constants written in a rule are exceptions for the rules it conflicts with: those are not
 * instantiated with them.
 */
public class ConservativeGroundingOperator extends AbstractGroundingOperator {

	@Override
	protected void select(Map<RmeConditional, Set<RmeConditional>> instances, Map<List<Object>, Set<RmeConditional>> conflicts) {
		for (Map.Entry<RmeConditional, Set<RmeConditional>> e : instances.entrySet()) {
			Set<Constant> exceptions = new HashSet<Constant>();
			for (Set<RmeConditional> rules : conflicts.values()) {
				if (rules.contains(e.getKey())) {
					for (RmeConditional other : rules) {
						exceptions.addAll(constants(other));
					}
				}
			}
			exceptions.removeAll(constants(e.getKey()));
			e.getValue().removeIf(i -> {
				Set<Constant> used = constants(i);
				used.retainAll(exceptions);
				return !used.isEmpty();
			});
		}
	}
}
