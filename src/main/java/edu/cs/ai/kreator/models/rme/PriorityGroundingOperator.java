package edu.cs.ai.kreator.models.rme;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * On a conflict the more specific rule wins: an instance is dropped if another rule gives the same
 * ground conditional and has a proper subset of the rule's instances.
 */
public class PriorityGroundingOperator extends AbstractGroundingOperator {

	@Override
	protected void select(Map<RmeConditional, Set<RmeConditional>> instances, Map<List<Object>, Set<RmeConditional>> conflicts) {
		Map<RmeConditional, Set<List<Object>>> keys = new HashMap<RmeConditional, Set<List<Object>>>();
		for (Map.Entry<RmeConditional, Set<RmeConditional>> e : instances.entrySet()) {
			Set<List<Object>> set = new HashSet<List<Object>>();
			for (RmeConditional i : e.getValue()) {
				set.add(key(i));
			}
			keys.put(e.getKey(), set);
		}
		for (Map.Entry<RmeConditional, Set<RmeConditional>> e : instances.entrySet()) {
			Set<List<Object>> own = keys.get(e.getKey());
			e.getValue().removeIf(i -> {
				for (RmeConditional other : conflicts.getOrDefault(key(i), new HashSet<RmeConditional>())) {
					if (own.containsAll(keys.get(other)) && !keys.get(other).containsAll(own)) {
						return true;
					}
				}
				return false;
			});
		}
	}
}
