package edu.cs.ai.kreator.models.rme;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps every instance of every rule, conflicting ones included.
 */
public class NaiveGroundingOperator extends AbstractGroundingOperator {

	@Override
	protected void select(Map<RmeConditional, Set<RmeConditional>> instances, Map<List<Object>, Set<RmeConditional>> conflicts) {
	}
}
