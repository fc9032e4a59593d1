package berger.logic;

import java.util.BitSet;
import java.util.Collections;
import java.util.Set;
import java.util.SortedSet;

/**
 * Abstract base class for terms. Basically provides a default minimal
 * implementation for the Proposition interface but fixes some semantics which
 * are derived naturally from the fact that this class shall represent terms.
 */
public abstract class AbstractTerm extends Proposition {

    public abstract double vol();

    /**
     * Generates a new fully propositional term which is logically equivalent to
     * this disjunction.
     */
    public abstract AbstractTerm termOr(AbstractTerm other);

    public abstract boolean implies(AbstractTerm other);

    public abstract Proposition or(AbstractTerm other);

    /**
     * A term is its own only minterm, so it is returned as a singleton. A false term has no
     * minterms, so the set is empty instead of holding a contradiction.
     */
    @Override
    public Set<AbstractTerm> trueTerms() {
        if (isFalse())
            return Collections.emptySet();
        else
            return Collections.singleton(this);
    }

    public abstract AbstractTerm and(AbstractTerm var);

    public abstract BitSet canBeTrue(Variable v);

    public abstract boolean canBeTrue(Variable v, int offset);

    @Override
    public abstract boolean decide(AbstractTerm d);

    /**
     * Equality stays logical equivalence, as inherited, so terms that differ in form but not in
     * meaning are equal.
     */
    @Override
    public boolean equals(Object o) {
	return super.equals(o);
    }

    @Override
    public abstract SortedSet<Variable> variables();

    /**
     * Must be overridden. The inherited hashCode calls asTerm().hashCode(), and asTerm returns
     * this here, so it would recurse forever.
     */
    @Override
    public abstract int hashCode();

    /**
     * Compares two different (hence non equivalent) Terms.
     */
    public abstract int compareFirstMinterm(AbstractTerm other);

    public abstract int compareTo(AbstractTerm other);

    @Override
    public abstract String toString();

    @Override
    public abstract AbstractTerm retainVariables(SortedSet<Variable> minterm);

    @Override
    public abstract Term substitute(VariableSubstitutor subst);

    /**
     * A term is already minimal, so this never returns null.
     */
    @Override
    public AbstractTerm asTerm() {
	return this;
    }
}
