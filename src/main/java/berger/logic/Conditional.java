/*
 * Models a conditional, a consequent under an antecedent, with an optional numeric valuation where
 * NaN means none. The fulfilling part (antecedent and consequent) and the contradicting part
 * (antecedent and negated consequent) are computed on first use and cached in transient fields, so
 * they are rebuilt after deserialization. Equality, ordering and hashing all work on the
 * antecedent, the fulfilling part and the valuation, with ordering and hashing going through
 * canonical(). Relations between conditionals are decided by implication checks on these parts.
 */
package berger.logic;

import java.io.Serializable;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This class represents a conditional.
 *
 */
public class Conditional implements Serializable, Cloneable, Comparable,
	DependsOnVariables {

    /**
     * For serialization.
     */
    private static final long serialVersionUID = 3727990850871297434L;

    public final Proposition antecedent;
    public final Proposition consequent;

    public final double valuation;

    /**
     * A function which is true iff the simple conditional is fulfilled.
     */
    protected transient Proposition fulfilling;

    /**
     * A function which is true iff the simple conditional is contradicted.
     */
    protected transient Proposition contradicting;

    /**
     * Arguments take the consequent first, then the antecedent.
     */
    public Conditional(Proposition consequent, Proposition antecedent,
	    double valuation) {
	this.antecedent = antecedent;
	this.consequent = consequent;
	this.valuation = valuation;
    }

    public Conditional(Proposition consequent, Proposition antecedent) {
	this(consequent, antecedent, Double.NaN);
    }

    public Conditional(Proposition proposition) {
	this(proposition, Double.NaN);
    }

    public Conditional(Proposition proposition, double valuation) {
	// The antecedent Term.True makes the result a fact for isFact().
	this(proposition, Term.True, valuation);
    }

    public Conditional(Conditional conditional, double valuation) {
	this.antecedent = conditional.antecedent;
	this.consequent = conditional.consequent;
	// Cached parts are reused because antecedent and consequent are shared; if they are still null
	// they are computed later.
	this.fulfilling = conditional.fulfilling;
	this.contradicting = conditional.contradicting;
	this.valuation = valuation;
    }

    /**
     * Negating only the consequent swaps the fulfilling and contradicting parts, while the
     * irrelevant part stays the same.
     */
    public Conditional opposite() {
	return new Conditional(consequent.neg(), antecedent,
		valuation);
    }

    public Proposition getIrrelevant() {
	return antecedent.neg();
    }

    public Proposition getFulfilling() {
	if (fulfilling == null)
	    fulfilling = antecedent.and(consequent);
	return fulfilling;
    }

    public Proposition getContradicting() {
	if (contradicting == null)
	    contradicting = antecedent.and(consequent.neg());
	return contradicting;
    }

    public boolean equals(Object o) {
	if (!(o instanceof Conditional))
	    return false;
	return equals((Conditional) o);
    }

    public boolean equals(Conditional other) {
	// True when exactly one valuation is NaN; when both are NaN the check below is skipped, since
	// NaN != NaN would otherwise always fail.
	if ((Double.isNaN(valuation) ^ Double.isNaN(other.valuation)))
	    return false;
	if (!Double.isNaN(valuation) && valuation != other.valuation)
	    return false;
	if (!antecedent.equals(other.antecedent))
	    return false;
	// The fulfilling part is compared instead of the consequent, so consequents that differ only
	// outside the antecedent count as equal: (b|a) equals (a∧b|a) because both fulfilling parts
	// are a∧b.
	if (!getFulfilling().equals(other.getFulfilling()))
	    return false;
	return true;
    }

    public int compareTo(Object o) {
	if (!(o instanceof Conditional))
	    throw new IllegalArgumentException("Cannot comppare "
		    + getClass() + " to " + o.getClass());
	Conditional c1 = canonical();
	Conditional c2 = ((Conditional) o).canonical();
	int comp;
	comp = c1.antecedent.compareTo(c2.antecedent);
	if (comp != 0)
	    return comp;

	comp = c1.getFulfilling().compareTo(c2.getFulfilling());
	if (comp != 0)
	    return comp;
	// A conditional without a valuation sorts before one with a valuation.
	if (!c1.hasValuation())
	    if (!c2.hasValuation())
		return 0;
	    else
		return -1;
	else if (!c2.hasValuation())
	    return 1;
	else {
	    if (c1.valuation > c2.valuation)
		return 1;
	    if (c1.valuation < c2.valuation)
		return -1;
	    return 0;
	}
    }

    @Override
    public int hashCode() {
	Conditional c = canonical();
	// doubleToLongBits maps every NaN to one bit pattern, so conditionals without a valuation hash
	// alike; the high and low 32 bits are then folded together.
	long r = Double.doubleToLongBits(c.valuation);
	return c.antecedent.hashCode() ^ c.getFulfilling().hashCode()
		^ (int) (r ^ (r >> 32));
    }

    public Conditional canonical() {
	return this;
    }

    /**
     * @return True if the antecedent is trivial.
     */
    public boolean isFact() {
	return antecedent.isTrue();
    }

    public boolean hasValuation() {
	return !Double.isNaN(valuation);
    }

    @Override
    public String toString() {
	StringBuilder sb = new StringBuilder();
	if (antecedent.isTrue())
	    sb.append('(').append(consequent).append(')');
	else
	    sb.append('(').append(consequent).append('|')
		    .append(antecedent).append(')');
	if (!Double.isNaN(valuation))
	    sb.append('[').append(valuation).append(']');
	return sb.toString();
    }

    @Override
    public SortedSet<Variable> variables() {
	SortedSet<Variable> r = new TreeSet<Variable>(getFulfilling()
		.variables());
	r.addAll(antecedent.variables());
	return r;
    }

    /**
     * @param other
     *            A Conditional.
     * @return true if this conditional is logically a subconditional of
     *         other.
     */
    public boolean subconditionalOf(Conditional other) {
	// Both parts must be implied: every world that fulfils this one fulfils other, and every world
	// that contradicts this one contradicts other.
	if (getFulfilling().implies(other.getFulfilling())
		&& getContradicting().implies(other.getContradicting()))
	    return true;
	return false;
    }

    /**
     * @param other
     * @return True if the antecedent of this conditional implies the
     *         irrelevant, the fulfilling or the contradicting part of other.
     */
    public boolean perpendicularTo(Conditional other) {
	// Within this antecedent, other is decided one way throughout: all irrelevant, all fulfilled
	// or all contradicted.
	if (!antecedent.implies(other.antecedent.neg())
		&& !antecedent.implies(other.getFulfilling())
		&& !antecedent.implies(other.getContradicting()))
	    return false;
	return true;
    }


}
