package edu.cs.ai.kreator.models.rme;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Drops every conflicting instance, from all rules that give it.
 */
public class CautiousGroundingOperator extends AbstractGroundingOperator {

	@Override
	protected void select(Map<RmeConditional, Set<RmeConditional>> instances, Map<List<Object>, Set<RmeConditional>> conflicts) {
		for (Set<RmeConditional> set : instances.values()) {
			set.removeIf(i -> conflicts.containsKey(key(i)));
		}
	}
}
