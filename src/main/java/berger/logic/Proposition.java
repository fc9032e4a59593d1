package berger.logic;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This is the base class for all propositions like in propositional logic.
 *
 */
public abstract class Proposition implements Comparable, Serializable,
	Cloneable, DependsOnVariables {

    /**
     * Returns all minterms when this Proposition is seen in disjunctive normal
     * form. Hence the proposition is equivalent to the disjunction of the terms
     * returned.
     */
    public abstract Set<? extends AbstractTerm> trueTerms();

    /**
     * Returns all negated maxterms when this Proposition is seen in disjunctive
     * normal form. Hence the proposition is equivalent to the negation of the
     * disjunction of the terms returned.
     */
    public abstract Set<? extends AbstractTerm> falseTerms();

    /**
     * Each round takes one true term and removes it with and(next.neg()), so the collected terms
     * are pairwise disjoint. A false proposition yields an empty set. This relies on trueTerms
     * being non-empty while the proposition is not false.
     */
    public Set<? extends AbstractTerm> disjunctTerms(){
	Set<AbstractTerm> r = new HashSet<AbstractTerm>();
	Proposition prop = this;
	while(!prop.isFalse()) {
	    AbstractTerm next = prop.trueTerms().iterator().next();
	    prop = prop.and(next.neg());
	    r.add(next);
	}
	return r;
    }

    /**
     * Returns the truth value for the Term as variable values.
     */
    public abstract boolean decide(AbstractTerm d);

    public abstract Proposition and(Proposition var);

    public abstract Proposition or(Proposition var);

    public abstract Proposition neg();

    /**
     * @return The Term to which this Function is minimized or <code>null</code>
     *         if it is not possible.
     */
    public abstract AbstractTerm asTerm();

    public TermDisjunction asTermDisjunction() {
	if (this instanceof TermDisjunction)
	    return (TermDisjunction) this;
	else
	    return new TermDisjunction(this);
    }

    public abstract SortedSet<Variable> variables();

    /**
     *
     * @return The first minterm (Term) of this proposition over the given
     *         variables.
     */
    public abstract AbstractTerm getFirstMinterm(
	    SortedSet<Variable> minterm);

    /**
     * Compares the first minterms of this and other.
     */
    public int compareFirstMinterm(Proposition other) {
	return getFirstMinterm(null)
		.compareFirstMinterm(other.getFirstMinterm(null));
    }

    /**
     * A proposition is a tautology exactly when its negation is unsatisfiable.
     */
    public boolean isTrue() {
	return this.neg().isFalse();
    }

    public abstract boolean isFalse();

    public Proposition xor(Proposition other) {
	return this.and(other.neg()).or(this.neg().and(other));
    }

    /**
     * Orders propositions by the first minterm of their symmetric difference:
     * positive if that minterm implies o, negative otherwise.
     */
    public int compareTo(Object o) {

	if (o == this)
	    return 0;

	if (!(o instanceof Proposition))
	    throw new IllegalArgumentException(getClass() + " is not comparable"
		    + " with " + o.getClass());

	Proposition other = (Proposition) o;

	// Taking the minterm over the union of both variable sets makes it a full assignment for both
	// sides.
	SortedSet<Variable> vars = new TreeSet<Variable>();
	vars.addAll(variables());
	vars.addAll(other.variables());

	Proposition xor = xor(other);
	// Equivalent propositions compare as 0, consistent with equals.
	if (xor.isFalse())
	    return 0;

	AbstractTerm diff = xor.getFirstMinterm(vars);
	int res;
	// diff lies in exactly one of the two propositions. If it implies other, it belongs to other
	// and not to this.
	if (diff.implies(other))
	    res = 1;
	else
	    res = -1;

	return res;
    }

    @Override
    public boolean equals(Object o) {
	if (this == o)
	    return true;
	if (!(o instanceof Proposition))
	    return false;
	return xor((Proposition) o).isFalse();
    }

    @Override
    public int hashCode() {
	// Equal here means logically equivalent, so the hash is built from a canonical form: the
	// minimized term, or else the variables the proposition depends on combined with its first
	// minterm over them.
	AbstractTerm t = asTerm();
	if (t != null)
	    return t.hashCode();
	SortedSet<Variable> vars = new TreeSet<Variable>(variables());
	for (Variable v : variables()) {
	    vars.remove(v);
	    if (!retainVariables(vars).equals(this))
		vars.add(v);
	}
	return vars.hashCode() ^ retainVariables(vars).getFirstMinterm(vars).hashCode();
    }

    public boolean implies(Proposition other) {
	if (this == other)
	    return true;
	// A implies B exactly when A and B together is equivalent to A. The identity check skips the
	// xor.
	return and(other).equals(this);
    }

    public abstract Proposition retainVariables(SortedSet<Variable> minterm);

    public abstract Proposition substitute(VariableSubstitutor subst);

}
