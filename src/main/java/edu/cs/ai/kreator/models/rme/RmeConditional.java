/*
 * Holds a relational conditional: a head literal, a body set, a probability checked to lie in
 * [0,1], and meta-constraints on its variables. Grounding collects the variables in order of
 * appearance and gives each a domain of same-sort constants. It then binds the variables one by
 * one by recursion and turns each full binding that meets every constraint into an unconstrained
 * ground instance. Text and LaTeX output sort the body and constraints. Equality compares all four
 * parts, hashing uses three of them, and ordering compares the text.
 */
package edu.cs.ai.kreator.models.rme;

import edu.cs.ai.kreator.exceptions.InvalidLanguageExpressionException;
import edu.cs.ai.kreator.logic.Constant;
import edu.cs.ai.kreator.logic.GeneralizedAtom;
import edu.cs.ai.kreator.logic.LanguageFactory;
import edu.cs.ai.kreator.logic.Literal;
import edu.cs.ai.kreator.logic.Sort;
import edu.cs.ai.kreator.logic.StrictNegation;
import edu.cs.ai.kreator.logic.Term;
import edu.cs.ai.kreator.logic.Variable;
import edu.cs.ai.kreator.logic.VariableFactory;
import edu.cs.ai.kreator.logic.metaconstraints.ExclusionConstraint;
import edu.cs.ai.kreator.logic.metaconstraints.MetaConstraint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A relational probabilistic conditional <code>(head | body)[p]</code>, or a fact <code>(head)[p]</code>
 * when the body is empty, with meta-constraints on its variables.
 */
public class RmeConditional implements Comparable<RmeConditional> {

	private final Literal head;
	private final Set<Literal> body;
	private final Double probability;
	/**
	 * Filled only through addMetaConstraints. It counts for equals but not for hashCode.
	 */
	private final Set<MetaConstraint> metaConstraints = new HashSet<MetaConstraint>();

	/**
	 * @param vf the parser's store of the variables; they are read from the literals.
	 * @throws IllegalArgumentException if p is not a probability.
	 */
	public RmeConditional(Literal head, Set<Literal> body, Double p, VariableFactory vf) {
		// The negated test also rejects NaN, because every comparison with NaN is false. A null p
		// fails on unboxing with a NullPointerException.
		if (!(p >= 0.0 && p <= 1.0)) {
			throw new IllegalArgumentException("The probability " + p + " is not within [0,1].");
		}
		this.head = head;
		// Copying the body keeps later changes to the caller's set out of this conditional.
		this.body = new HashSet<Literal>(body);
		this.probability = p;
	}

	public RmeConditional(Literal head, Double p, VariableFactory vf) {
		this(head, Collections.<Literal>emptySet(), p, vf);
	}

	/**
	 * Attaches the constraints.
	 * 
	 * @throws InvalidLanguageExpressionException if an excluded constant is not of its variable's sort.
	 */
	public void addMetaConstraints(Set<MetaConstraint> constraints) throws InvalidLanguageExpressionException {
		// Every exclusion is checked before any constraint is stored, so a sort mismatch leaves
		// the stored constraints unchanged.
		for (MetaConstraint mc : constraints) {
			if (mc instanceof ExclusionConstraint) {
				ExclusionConstraint ec = (ExclusionConstraint) mc;
				for (Constant c : ec.getConstants()) {
					if (!c.getSort().equals(ec.getVariable().getSort())) {
						throw new InvalidLanguageExpressionException("The constant '" + c + "' is not of the sort '"
								+ ec.getVariable().getSort() + "' of the variable '" + ec.getVariable() + "'.");
					}
				}
			}
		}
		metaConstraints.addAll(constraints);
	}

	public Literal getHead() {
		return head;
	}

	public Set<Literal> getBody() {
		// Returns a copy, so callers cannot change the body.
		return new HashSet<Literal>(body);
	}

	public Double getProbability() {
		return probability;
	}

	public Collection<? extends Literal> getAllLiterals() {
		List<Literal> literals = new ArrayList<Literal>();
		literals.add(head);
		literals.addAll(body);
		return literals;
	}

	static GeneralizedAtom atomOf(Literal l) {
		// A literal that is not a StrictNegation is taken to be a GeneralizedAtom itself.
		return l instanceof StrictNegation ? ((StrictNegation) l).getAtom() : (GeneralizedAtom) l;
	}

	/**
	 * @return the variables of the head and body, in order of appearance.
	 */
	public Set<Variable> getVariables() {
		Set<Variable> vars = new LinkedHashSet<Variable>();
		for (Literal l : getAllLiterals()) {
			for (Term t : atomOf(l).getArguments()) {
				if (t instanceof Variable) {
					vars.add((Variable) t);
				}
			}
		}
		return vars;
	}

	public boolean isGround() {
		return getVariables().isEmpty();
	}

	/**
	 * Grounds this conditional: each substitution of its variables by constants of their sorts
	 * (those of the language and the extra ones) that meets the meta-constraints gives one
	 * instance. Instances carry no constraints; a ground conditional gives itself.
	 */
	public Set<RmeConditional> ground(LanguageFactory language, Map<Sort, Set<Constant>> extra) {
		Set<RmeConditional> instances = new HashSet<RmeConditional>();
		// This returns the conditional itself, with its meta-constraints. Instances built below
		// carry none.
		if (isGround()) {
			instances.add(this);
			return instances;
		}
		List<Variable> vars = new ArrayList<Variable>(getVariables());
		List<List<Constant>> domains = new ArrayList<List<Constant>>();
		for (Variable v : vars) {
			// The linked set keeps the language's order and drops an extra constant the language
			// already has. Example: language constants a, b and extra {b, c} give the domain [a,
			// b, c].
			Set<Constant> domain = new LinkedHashSet<Constant>();
			for (Constant c : language.getAllConstants()) {
				if (c.getSort().equals(v.getSort())) {
					domain.add(c);
				}
			}
			if (extra.containsKey(v.getSort())) {
				domain.addAll(extra.get(v.getSort()));
			}
			domains.add(new ArrayList<Constant>(domain));
		}
		// This tries every combination of the domains. Two variables with three constants each
		// give 9 bindings, and a not-equal constraint on both leaves 6. An empty domain gives no
		// instance.
		substitute(vars, domains, new HashMap<Variable, Constant>(), instances);
		return instances;
	}

	private void substitute(List<Variable> vars, List<List<Constant>> domains, Map<Variable, Constant> sub, Set<RmeConditional> instances) {
		// The binding's size is also the index of the next variable, because variables are bound
		// in list order and each is removed after its branch.
		if (sub.size() == vars.size()) {
			if (satisfies(sub)) {
				Set<Literal> groundBody = new HashSet<Literal>();
				for (Literal l : body) {
					groundBody.add(substitute(l, sub));
				}
				// Instances go into a HashSet, so identical ground conditionals from different
				// bindings count once.
				instances.add(new RmeConditional(substitute(head, sub), groundBody, probability, new VariableFactory()));
			}
			return;
		}
		Variable v = vars.get(sub.size());
		for (Constant c : domains.get(sub.size())) {
			sub.put(v, c);
			substitute(vars, domains, sub, instances);
			// Removing the binding restores the partial substitution before the next constant is
			// tried.
			sub.remove(v);
		}
	}

	private boolean satisfies(Map<Variable, Constant> sub) {
		for (MetaConstraint mc : metaConstraints) {
			if (mc instanceof ExclusionConstraint) {
				if (((ExclusionConstraint) mc).getConstants().contains(sub.get(((ExclusionConstraint) mc).getVariable()))) {
					return false;
				}
			} else {
				// not-equal: the variables take pairwise different constants
				Set<Constant> values = new HashSet<Constant>();
				for (Variable v : mc.getVariables()) {
					values.add(sub.get(v));
				}
				// A repeated constant makes the set smaller than the variable list. Example: X, Y,
				// Z bound to a, b, a give 2 < 3, so the binding is rejected.
				if (values.size() < mc.getVariables().size()) {
					return false;
				}
			}
		}
		return true;
	}

	private static Literal substitute(Literal l, Map<Variable, Constant> sub) {
		GeneralizedAtom atom = atomOf(l);
		List<Term> args = new ArrayList<Term>();
		for (Term t : atom.getArguments()) {
			// Only variables of this conditional are keys of the binding, so constants stay as
			// written.
			args.add(sub.containsKey(t) ? sub.get(t) : t);
		}
		GeneralizedAtom groundAtom = new GeneralizedAtom(atom.getPredicate(), args);
		return l instanceof StrictNegation ? new StrictNegation(groundAtom) : groundAtom;
	}

	private static List<String> sortedStrings(Collection<?> objects) {
		List<String> strings = new ArrayList<String>();
		for (Object o : objects) {
			strings.add(o.toString());
		}
		Collections.sort(strings);
		return strings;
	}

	/**
	 * @return the conditional in RME syntax, e.g. <code>(flies(X) | bird(X))[0.9] : X != {tweety}</code>.
	 */
	@Override
	public String toString() {
		// Body literals are sorted by their text so that equal conditionals print alike whatever
		// the HashSet order. compareTo relies on this.
		String s = "(" + head + (body.isEmpty() ? "" : " | " + String.join(", ", sortedStrings(body))) + ")[" + probability + "]";
		if (!metaConstraints.isEmpty()) {
			s += " : " + String.join(", ", sortedStrings(metaConstraints));
		}
		return s;
	}

	/**
	 * @return the conditional as a row of the LaTeX array of rules.
	 */
	public String toLatex() {
		List<String> literals = new ArrayList<String>();
		for (Literal l : body) {
			literals.add(latex(l));
		}
		Collections.sort(literals);
		String s = "(" + latex(head) + (literals.isEmpty() ? "" : " \\mid " + String.join(", ", literals)) + ")[" + probability + "]";
		if (!metaConstraints.isEmpty()) {
			// The escaping runs on the joined text, so it also rewrites any "!=", "{" or "}"
			// inside the constraint strings.
			s += ",\\ " + String.join(", ", sortedStrings(metaConstraints)).replace("!=", "\\neq").replace("{", "\\{").replace("}", "\\}");
		}
		return s;
	}

	private static String latex(Literal l) {
		return l instanceof StrictNegation ? "\\neg " + ((StrictNegation) l).getAtom() : l.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RmeConditional)) {
			return false;
		}
		RmeConditional c = (RmeConditional) o;
		return c.head.equals(head) && c.body.equals(body) && c.probability.equals(probability)
				&& c.metaConstraints.equals(metaConstraints);
	}

	@Override
	public int hashCode() {
		// Meta-constraints are left out of the hash. Conditionals that differ only in their
		// constraints share a hash but are not equal, which still agrees with equals.
		return head.hashCode() + 31 * body.hashCode() + 961 * probability.hashCode();
	}

	@Override
	public int compareTo(RmeConditional o) {
		// Ordering by text gives 0 for any two conditionals that print the same.
		return toString().compareTo(o.toString());
	}
}
