package berger.logic;

import berger.util.ArraySetView;

import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A <code>Term</code> is a conjunction of variable restrictions: for each
 * variable occurring in it, the term holds a set of values the variable
 * may take. The constants <code>True</code> and <code>False</code> are
 * special instances of this class.
 * 
 * @see Variable
 * @see Proposition
 * @see TermDisjunction
 */
public class Term extends AbstractTerm {

    /**
     * The arrays are serialized but negation and hash are transient, so both are rebuilt lazily
     * after deserialization.
     */
    private static final long serialVersionUID = 7058528572494552915L;

    /**
     * A term that is true for any assignment of the variables
     */
    public static final Term True = new Term();

    /**
     * A term that is false for any assignment of the variables
     */
    public static final Term False = new Term();
    
    static {
        // True gets empty arrays. False is never initialized and keeps null arrays, so every
        // method must test this==False before touching variable or interpretation.
        True.init(0);
        True.negation = Collections.emptySet();
        // True's negation is the empty set, so neg() of True yields an empty disjunction. False's
        // negation is the single term True.
        False.negation = Collections.singleton(True);
    }

    /**
     * List of variables appearing in this <code>Term</code> in asceding order.
     */
    Variable[] variable;

    /**
     * A BitSet for every variable, describing the values that may be true
     * during an assignment. This array holds the same number of elements as
     * the variable array. If there are no variables in the Term, then
     * the <code>interpretation</code> is empty (but not <code>null</code>).
     */
    BitSet[] interpretation;

    /**
     * Computed lazily by calcNegation, and shared with an equal term once equals has matched them.
     */
    transient Set<AbstractTerm> negation;
    /**
     * Zero means not yet computed; calcHash never stores zero for that reason.
     */
    transient int hash;

    /**
     * initialize this term with a given size of variables
     * @param size the size
     */
    private void init(int size) {
        variable = new Variable[size];
        interpretation = new BitSet[size];
    }

    /**
     * truncates this term to a given size of variables
     * @param size the new size
     */
    private void truncate(int size) {
        // A term already at the requested size keeps its own arrays.
        if (interpretation.length == size)
            return;
        Variable[] ov = variable;
        BitSet[] oi = interpretation;
        variable = new Variable[size];
        interpretation = new BitSet[size];
        System.arraycopy(ov, 0, variable, 0, size);
        System.arraycopy(oi, 0, interpretation, 0, size);
    }
    
    /**
     * Internal constructor; the arrays are left uninitialized.
     */
    Term(){
    }

    /**
     * Constructor to create a Term from a number of value names.
     * Generates a term with the interpretation as the union of the supplied values
     * @param v a Variable 
     * @param values a list of values for in the interpretation set
     * @exception IllegalArgumentException if one of the given values is not in range for the given Variable
     * or if the given values are empty
     * @see #Term(Variable, String)
     * @see #Term(Variable, BitSet)
     */
    public Term(Variable v, String ... values){
        BitSet bits = new BitSet();
        for (int i=0; i<values.length; i++){
            int index = v.getValueIndex(values[i]);
            if (index<0)
                throw new IllegalArgumentException("Variable value not in range: " + v.name + " = " + values[i]);
            else
                bits.set(index);
        }
        if (bits.isEmpty())
            throw new IllegalArgumentException("Empty variable interpretation.");
        // A value set covering every value of the variable does not restrict it. The term gets
        // empty arrays and acts as True, but it is a different instance from True. Code therefore
        // tests interpretation.length==0 rather than identity with True.
        if (bits.cardinality()==v.getValueCount()){
            init(0);
        } else {
            init(1);
            variable[0] = v;
            interpretation[0] = bits;
        }
    }

    /**
     * Constructor to create a Term from a single value name.
     * @param v a Variable 
     * @param value the value in the interpretation set
     * @exception IllegalArgumentException if the given value is not in range for the given Variable
     * @see #Term(Variable, String...)
     * @see #Term(Variable, BitSet)
     */
    public Term(Variable v, String value){
        BitSet bits = new BitSet();
        int index = v.getValueIndex(value);
        if (index<0)
            throw new IllegalArgumentException("Variable value not in range: " + v.name + " = " + value);
        else
            bits.set(index);
        if (bits.cardinality()==v.getValueCount()){
            init(0);
        } else {
            init(1);
            variable[0] = v;
            interpretation[0] = bits;
        }
    
    }

    /**
     * Constructor to create a Term over a given Variable with an interpretation set 
     * given as a <code>BitSet</code>. Each element of the <code>BitSet</code>
     * represents a value in the range of the Variable.
     * The <code>BitSet</code> passed is copied.
     * @param v a Variable
     * @param b a BitSet holding values for the interpretation of the Variable.
     * @exception IllegalArgumentException if one of the elements is not in the range of the Variable
     * or if no elements are set (empty interpetation set).
     * @see #Term(Variable, String)
     * @see #Term(Variable, String[])
     * @see BitSet
     */
    public Term(Variable v, BitSet b){
        BitSet values = new BitSet();
	values.or(b);
        int valr = v.getValueCount();
        // length() is one past the highest set bit. With 3 values, setting bit 3 gives length 4
        // and is rejected.
        if (values.length()>valr)
            throw new IllegalArgumentException("Invalid variable interpretation");
        else if (values.isEmpty())
            throw new IllegalArgumentException("Empty variable interpretation.");
        else if (values.cardinality()==valr) {
            // all values allowed: this is True
            init(0);
        } else {
            init(1);
            variable[0] = v;
            interpretation[0] = values;
        }
    }

    /**
     * Calculates the proportion of elements in the cubic space described by this term
     * that satisfy this term. 
     */
    public double vol(){
        // False has null arrays, so it must be handled before the length check.
        if (this==False) return 0;
        if (interpretation.length==0) return 1;
        double r=1;
        for (int i=0; i<interpretation.length; i++){
            BitSet values = interpretation[i];
            Variable var = variable[i];
            // The result is the product of the allowed fractions. A variable with 2 of 4 values
            // and one with 1 of 3 gives 0.5 * 1/3 = 1/6.
            r *= (double)values.cardinality()/var.getValueCount();
        }
        return r;
    }

    /**
     * Tries to express this or t as a single Term by walking both sorted variable arrays in step.
     * Whenever that is not possible, this is returned unchanged.
     */
    public Term termOr(Term t){
        if (this==False) return this;
        else if (t==False) return this;
        else if (interpretation.length==0) return this;
        else if (t.interpretation.length==0) return t;
        int imax = interpretation.length;
        int jmax = t.interpretation.length;
        int i=0,j=0;
        int diffvar = -1;
        Set<Variable> included = new HashSet<Variable>(); 
        double[] factor = new double[interpretation.length+t.interpretation.length];
        int pos=-1;
        while(i<imax || j<jmax){
            pos++;
            int comp;
            if (i>=imax){
                comp = +1;
            } else if (j>=jmax){
                comp = -1;
            } else {
                comp = variable[i].compareTo(t.variable[j]);
            }
            if (comp==0) {
                // Equal sets are replaced by the same instance so later equals calls end at the
                // reference check. Because of this sharing, no interpretation BitSet may be
                // modified in place.
                if (interpretation[i].equals(t.interpretation[j])) {
                    t.interpretation[j] = interpretation[i];
                } else {
                    BitSet bits = new BitSet();
                    bits.or(interpretation[i]);
                    bits.or(t.interpretation[j]);
                    // The union equals this term's set, so t's set lies inside this one's; the
                    // walk stops and this is returned.
                    if (bits.equals(interpretation[i]))
                        return this;
                    else if (bits.equals(t.interpretation[j])){ 
                        included.add(variable[i]);
                        factor[pos] = Math.log((double)(bits.cardinality()-interpretation[i].cardinality())/variable[i].getValueCount());
                    } else { 
                        // A second variable where neither set contains the other cannot be merged
                        // into one term.
                        if (diffvar!=-1) return this;
                        diffvar = i;
                    }
                }
                i++;
                j++;
            } else if (comp>0) {
                // t restricts a variable this term leaves free, so no merge is attempted.
                return this;
            } else if (comp<0){
                included.add(variable[i]);
                factor[pos] = Math.log(1.0-((double)interpretation[i].cardinality()/variable[i].getValueCount()));
                i++;
            } 
        }
        // No variable was left to widen: every variable of t occurs here with a subset of t's
        // values, so this implies t and t is returned.
        if (diffvar==-1) return t; 
        // canBeTrue returns a fresh BitSet, so widening it here leaves t unchanged.
        BitSet orset = t.canBeTrue(variable[diffvar]);
        orset.or(interpretation[diffvar]);
        // A union covering every value no longer restricts the variable, so it is left out of the
        // result.
        if (orset.cardinality()==variable[diffvar].getValueCount()) orset=null;
        Term solution = new Term();
        solution.init(variable.length);
        int size = 0;
        for (int k=0; k<interpretation.length; k++){
            if (diffvar==k){
                if (orset!=null){
                    solution.interpretation[size] = orset;
                    solution.variable[size++] = variable[k];
                }
            } else {
                solution.interpretation[size] = interpretation[k];
                solution.variable[size++] = variable[k];
            }
        }
        solution.truncate(size);
        return solution;
    }

    /**
     * Implication of two Terms.
     * @param t a Term
     * @return <code>true</code> if and only if this Term
     * implies the given Term t, in other words:
     * <pre>true&lt;-&gt; this-&gt;t</pre>
     * Two terms may be incomparable.
     * @see #implies(Proposition)
     * @see #decide(Term)
     */
    public boolean implies(Term t){
        // The order of the tests matters. False implies everything, and any term implies a term
        // with no variables.
        if (this==False) return true;
        else if (t==False) return false;
        else if (t.interpretation.length==0) return true;
        else if (interpretation.length==0) return false;
        int imax = interpretation.length;
        int jmax = t.interpretation.length;
        int i=0,j=0;
        BitSet temp = new BitSet();
        while(i<imax || j<jmax){
            int comp;
            if (i>=imax){
                comp = +1;
            } else if (j>=jmax){
                comp = -1;
            } else {
                comp = variable[i].compareTo(t.variable[j]);
            }
            if (comp==0) {
                if (interpretation[i].equals(t.interpretation[j])) {
                    t.interpretation[j] = interpretation[i];
                } else {
                    // temp is reused across shared variables and cleared after each one. This term
                    // implies t on that variable only if its set lies inside t's.
                    temp.or(interpretation[i]);
                    temp.or(t.interpretation[j]);
                    if (!temp.equals(t.interpretation[j]))
                        return false;
                    temp.clear();
                }
                i++;
                j++;
            } else if (comp>0) {
                // t restricts a variable this term leaves free, so this cannot imply t. A variable
                // restricted only here (comp<0) never prevents implication.
                return false;
            } else if (comp<0){
                i++;
            } 
        }
        return true;
    }

    public boolean implies(Proposition p){
        if (p instanceof Term) 
            return implies((Term)p);
        if (this == False) 
            return true;
        else if (p.isFalse())
            return false;
        else if (p.isTrue())
            return true;
        else if (interpretation.length==0)
            return false;
        else {
            // Implying any single true term of p is enough. Otherwise the general check in the
            // superclass decides.
            for (AbstractTerm t:p.trueTerms())
                if (implies(t))
                    return true;
            return super.implies(p);
        }
    }

    /**
     * Gives the smallest proposition containing this and  the given Term.
     * @param t a Term
     * @return a proposition containing this and  the supplied Term
     * @see #and(Term)
     * @see #implies(Term)
     */
    public Proposition or(Term t){
        if (this == False) 
            return t;
        else if (t == False) 
            return this;
        else if (interpretation.length==0)
            return True;
        else if (t.interpretation.length==0)
            return True;
        // The disjunction is collapsed to a single term when it can be represented as one.
        TermDisjunction td = new TermDisjunction(this, t);
        AbstractTerm asTerm = td.asTermInternal();
        if (asTerm == null)
            return td;
        else
            return asTerm;
    }
    
    /**
     * Creates a proposition which represents the logical negation of
     * this term. The negation of a Term is the disjunction of the
     * single-variable Terms with the complemented interpretation set
     * of each variable.
     */
    public Proposition neg(){
	// calcNegation is synchronized and checks again for null, so concurrent first calls compute
	// the set only once.
	if (negation == null)
            calcNegation();
        TermDisjunction td = new TermDisjunction(negation);
        AbstractTerm asTerm = td.asTermInternal();
        if (asTerm == null)
            return td;
        else
            return asTerm;
    }
        
    
    /**
     * Gives a new Term replacing the values of the interpretation elements
     * by giving the intersection with the respective elements of t (by simple
     * bitwise anding, if both terms have the same variables).
     * Returns <code>False</code> if for some variable the resulting
     * interpretation set would be empty.
     * @param t a Term
     * @return the Product of the two explicit Terms
     * @see #and(Proposition)
     */
    public Term and(Term t){
        if (this == False) return False;
        else if (t == False) return False;
        else if (interpretation.length==0)
            return t;
        else if ((t.interpretation.length==0))
            return this;
        int imax = interpretation.length;
        int jmax = t.interpretation.length;
        int i=0,j=0;
        // Sized for the case where no variable is shared; truncated at the end.
        Term r = new Term();
        r.init(interpretation.length+t.interpretation.length);
        int size = 0;
        while(i<imax || j<jmax){
            int comp;
            if (i>=imax){
                comp = +1;
            } else if (j>=jmax){
                comp = -1;
            } else {
                comp = variable[i].compareTo(t.variable[j]);
            }
            if (comp==0) {
                if (interpretation[i].equals(t.interpretation[j])) {
                    t.interpretation[j] = interpretation[i];
                    r.interpretation[size] = interpretation[i];
                    r.variable[size++] = variable[i];
                } else {
                    BitSet neu = new BitSet();
                    neu.or(interpretation[i]);
                    neu.and(t.interpretation[j]);
                    // An empty intersection on any variable makes the whole conjunction False,
                    // returned as the False instance so that identity checks keep working.
                    if (neu.isEmpty())
                        return False;
                    // When the intersection equals one input, that existing instance is reused so
                    // equal sets stay shared.
                    if (interpretation[i].equals(neu))
                        neu = interpretation[i]; 
                    else if (t.interpretation[j].equals(neu))
                        neu = t.interpretation[j];
                    r.interpretation[size] = neu;
                    r.variable[size++] = variable[i];
                }
                i++;
                j++;
            } else if (comp>0) {
                r.interpretation[size] = t.interpretation[j];
                r.variable[size++] = t.variable[j];
                j++;
            } else if (comp<0){
                r.interpretation[size] = interpretation[i];
                r.variable[size++] = variable[i];
                i++;
            } 
        }
        r.truncate(size);
        return r;
    }

    /**
     * Give the set of values the given Variable can hold
     * without making the term equal to <code>False</code>.
     * If the given Variable does not occur in this Term, the set
     * of possible values contains all levels of the given Variable.
     * @param v the Variable to query
     * @return a set containing all values for v where this Term is true. 
     */
    public BitSet canBeTrue(Variable v){
        BitSet r=new BitSet();
        if (this==False) return r;
        // Relies on the ascending order of variable. A term with no variables gives a negative
        // index, so every value is allowed.
        int index = Arrays.binarySearch(variable, v);
        if (index>=0)
            r.or(interpretation[index]);
        else 
            r.set(0, v.getValueCount());
        // Always a new BitSet that callers may modify; termOr does so.
        return r;
    }
    
    public boolean canBeTrue(Variable v, int valueIndex){
        if (this==False) return false;
        int index = Arrays.binarySearch(variable, v);
        if (index>=0)
            return interpretation[index].get(valueIndex);
        else 
            return true;
    }
    
    /**
     * Decides this Term on the given Term.
     * @return <code>true</code> if the given Term implies this Term,
     * <code>false</code> if the two Terms are disjoint
     * @exception IllegalArgumentException if neither is the case
     */
    public boolean decide(Term t){
        // and returns the False instance for disjoint terms, so the identity test is enough. If
        // the conjunction equals t, then t implies this.
        Term and = t.and(this);
        if (and==False)
            return false;
        else if (and.equals(t))
            return true;
        else
            throw new IllegalArgumentException("Not unambigously decidable");
    }
    
    public boolean equals(Object o){
        if (this==o) return true;
        if ( !(o instanceof Proposition) ) return false;
        // False equals any proposition that reports isFalse.
        if (this==False) return ((Proposition)o).isFalse();
        else if (o instanceof Term){
            Term t  = (Term)o;
            if (t==False) return false;
            if (interpretation==t.interpretation) return true;
            if (interpretation.length!=t.interpretation.length) 
                return false;
            int imax=variable.length;
            for (int i=0; i<imax; i++){
                if (!variable[i].equals(t.variable[i]))
                    return false;
                if (!interpretation[i].equals(t.interpretation[i]))
                    return false;
                // On a match both terms are made to share the same BitSets, arrays and negation
                // set. Later comparisons then end at the reference check, and negation is computed
                // at most once for the pair.
                interpretation[i] = t.interpretation[i];
            }
            variable = t.variable;
            interpretation = t.interpretation;
            if (negation==null){
                if (t.negation==null){
                    calcNegation();
                } else {
                    negation = t.negation;
                }
            }
            t.negation = negation;
            return true;
        } else {
            return super.equals(o);
        }
    }
    
    private synchronized void calcHash(){
        if (this==False){
            // A fixed value for False, which has no arrays to hash.
            hash = -1;
            return;
        }
        int imax=interpretation.length;
        // The sum is built apart, so that hashCode never reads a partial one.
        int h=0;
        for (int i=0; i<imax; i++){
            // The summands do not depend on position, and equal terms share equal variable/set
            // pairs, so they get equal hashes.
            h+=variable[i].hashCode()^interpretation[i].hashCode();
        }
        // Zero is reserved for "not computed" in hashCode.
        hash = h==0 ? 1 : h;
    }

    /**
     * @return the variables occurring in this <code>Term</code>; empty for
     * <code>True</code> and <code>False</code>
     */
    public SortedSet<Variable> variables(){
	if (this==False) return Variable.EMPTY_VARS;
	if (interpretation.length==0) return Variable.EMPTY_VARS;
	return new ArraySetView<Variable>(variable);
    }
    
    private synchronized void calcNegation(){
        if (negation!=null) return;
        if (interpretation.length==1) {
            BitSet values = new BitSet();
            values.or(interpretation[0]);
            // The complement is taken only within the variable's value range. With 4 values, {0,2}
            // becomes {1,3}.
            values.flip(0, variable[0].getValueCount());
            Term iterm = new Term();
            iterm.init(1);
            iterm.variable[0] = variable[0];
            iterm.interpretation[0] = values;
            // Each single-variable term and its complement point at each other, so negating twice
            // gives back this instance.
            iterm.negation = Collections.singleton((AbstractTerm)this);
            negation = Collections.singleton((AbstractTerm)iterm);
        } else {
            // For more variables the negation is the disjunction of the complemented
            // single-variable terms. A term with no variables gets an empty set here.
            negation = new HashSet<AbstractTerm>();
            int imax = variable.length;
            for (int i=0; i<imax; i++){
                BitSet values = new BitSet();
                values.or(interpretation[i]);
                values.flip(0, variable[i].getValueCount());
                Term iterm = new Term();
                iterm.init(1);
                iterm.variable[0] = variable[i];
                iterm.interpretation[0] = values;
                negation.add(iterm);
            }
        }
    }
    
    public int hashCode(){
        if (hash==0) calcHash();
        return hash; 
    }
    
    public int compareTo (Object o){
        if (this == False){
            return o==False?0:1;
        }
        if (o instanceof Term){
            return compareTo((Term)o);
        }
        if (o instanceof TermDisjunction){
            int comp = compareFirstMinterm(((TermDisjunction)o).getFirstMinterm(null));
            if (comp != 0)
                return comp;
        }
	return super.compareTo(o);
    }
    
    public int compareFirstMinterm(Term t){
	SortedSet<Variable> vars = new TreeSet<Variable>(variables());
	vars.addAll(t.variables());
	if (this == False){
	    return t == False?0:1;
	} else if (t == False){
	    return -1;
	}
	int imax = interpretation.length;
	int jmax = t.interpretation.length;
	int i=0,j=0;
	while(i<imax || j<jmax){
	    int comp;
	    if (i>=imax){
		comp = +1;
	    } else if (j>=jmax){
		comp = -1;
	    } else {
		comp = variable[i].compareTo(t.variable[j]);
	    }
	    if (comp==0) {
		// Compares the lowest allowed value of each shared variable. The first difference decides,
		// and the difference itself is returned.
		int ipos = interpretation[i].nextSetBit(0);
		int jpos = t.interpretation[j].nextSetBit(0);
		int diff = ipos - jpos;
		if (diff!=0)
		    return diff;
		i++;
		j++;
	    } else if (comp<0){
		// A variable missing in t counts as fixed to value 0 in t's first minterm. If this term's
		// lowest value is above 0, this orders after t. For example, x in {1,2} against a term
		// without x returns 1.
		if (interpretation[i].nextSetBit(0)>0)
		    return 1;
		i++;
	    } else {
		if (t.interpretation[j].nextSetBit(0)>0)
		    return -1;
		j++;
	    }
	}
	return 0;
    }
    
    public int compareTo(Term t){
        if (this==False){
            return t==False?0:1;
        } else if (t==False){
            return -1;
        } else if (interpretation.length==0) {
            // Terms without variables order before all other terms except False.
            return t.interpretation.length==0?0:-1;
        } else if (t.interpretation.length==0){
            return 1;
        }
        return super.compareTo((Object)t);
    }
    
    /**
     * @return the terms whose disjunction is the negation of this <code>Term</code>
     */
    public Set<AbstractTerm> falseTerms(){
	if (negation==null)
            calcNegation();
        // Read-only, because the same set may be shared with an equal term.
        return Collections.unmodifiableSet(negation);
    }

    
    public String toString(){
        if (this==False) return "False";
        if (interpretation.length==0) return "True";
        StringBuffer r = new StringBuffer();
        int imax = interpretation.length;
        for (int i=0; i<imax; i++){
            BitSet values = interpretation[i];
            Variable var = variable[i];
            if (values.cardinality()!=1){
                r.append(var.name).append(" in {");
                int j=values.nextSetBit(0);
                // The last set bit closes the brace; every other value is followed by a comma.
                int maxj = values.length()-1;
                while (j>=0){
                    r.append(var.getValueName(values.nextSetBit(j)));
                    if (j==maxj)
                        r.append("}");
                    else
                        r.append(", ");
                    j = values.nextSetBit(j+1);
                }
            } else {
                r.append(var.name).append("=").append(var.getValueName(values.nextSetBit(0)));
            }
            if (i+1<imax)
                r.append(" and ");
        }
        return r.toString();
    }

    @Override
    public Proposition and(Proposition o) {
        if (o instanceof Term)
            return and((Term)o);
        if (o instanceof TermDisjunction)
            return ((TermDisjunction)o).and(this);
        AbstractTerm asTerm = o.asTerm();
        if (asTerm!=null)
            return and(asTerm);
        // Any other proposition without a single-term form is wrapped in a disjunction and
        // combined there.
        return new TermDisjunction(o).and(this);
    }

    @Override
    public Proposition or(Proposition o) {
        TermDisjunction r = new TermDisjunction(this, o);
        AbstractTerm asTerm = r.asTermInternal();
        if (asTerm!=null)
            return asTerm;
        return r;
    }

    @Override
    public Term getFirstMinterm(SortedSet<Variable> vars) {
	// Without a variable set the term itself is returned unchanged.
	if (vars==null)
	    return this;
	if (this==False)
	    return False;
	// Each variable is fixed to its lowest allowed value. Variables in vars that this term does
	// not restrict are fixed to value 0. For x in {2,3} and vars {x,y}, the result is x=2 and y=0
	// as value indices.
	Term r = new Term();
	r.init(vars.size()+interpretation.length);
	int size=0;
	int i=0;
	int imax = interpretation.length;
	Iterator<Variable> j = vars.iterator();
	Variable jnext = j!=null && j.hasNext()?j.next():null;
	while (i<imax || jnext!=null){
	    int comp;
	    if (i>=imax){
		comp = +1;
	    } else if (jnext==null){
		comp = -1;
	    } else {
		comp = variable[i].compareTo(jnext);
	    }
	    if (comp==0) {
		BitSet bit = new BitSet();
		bit.set(interpretation[i].nextSetBit(0));
		r.interpretation[size] = bit;
		r.variable[size++] = jnext;
		i++;
		jnext = j.hasNext()?j.next():null;
	    } else if (comp<0) {
		BitSet bit = new BitSet();
		bit.set(interpretation[i].nextSetBit(0));
		r.interpretation[size] = bit;
		r.variable[size++] = variable[i];
		i++;
	    } else {
		BitSet bit = new BitSet();
		bit.set(0);
		r.interpretation[size] = bit;
		r.variable[size++] = jnext;
		jnext = j.hasNext()?j.next():null;
	    }
	}
	r.truncate(size);
	return r;
    }

    @Override
    public boolean isFalse() {
	if (this==False) return true;
	return false;
    }

    @Override
    public boolean isTrue() {
	// The null check excludes False, whose arrays are never created.
	if (interpretation!=null && interpretation.length==0) return true;
	return false;
    }

    @Override
    public Term retainVariables(SortedSet<Variable> retain) {
	if (this==False || isTrue())
	    return this;
	// Variables not in retain are dropped, and each kept variable is narrowed to its lowest
	// allowed value. retain must use the same ordering as variable for the merge to match.
	Term ret = new Term();
	ret.init(interpretation.length);
	int size = 0;
	int i=0;
	int imax = interpretation.length;
	Iterator<Variable> j = retain.iterator();
	Variable jnext = j!=null && j.hasNext()?j.next():null;
	while (i<imax || jnext!=null){
	    int comp;
	    if (i>=imax){
		comp = +1;
	    } else if (jnext==null){
		comp = -1;
	    } else {
		comp = variable[i].compareTo(jnext);
	    }
	    if (comp==0) {
		BitSet bit = new BitSet();
		bit.set(interpretation[i].nextSetBit(0));
		ret.interpretation[size] = bit;
		ret.variable[size++] = jnext;
		i++;
		jnext = j.hasNext()?j.next():null;
	    } else if (comp<0) {
		i++;
	    } else {
		jnext = j.hasNext()?j.next():null;
	    }
	}
	ret.truncate(size);
	return ret;
    }

    public Set<Term> disjunctTerms() {
	if (this==False)
	    return Collections.emptySet();
	else
	    return Collections.singleton(this);
    }

    public Term substitute(VariableSubstitutor vs) {
	if (this==False) return this;
	if (isTrue()) return this;
	Term r = new Term();
	r.init(variable.length);
	int size=0;
	// Sorted by the new variables, since a renamed variable may change its place in the order.
	SortedMap<Variable,BitSet> mapped = new TreeMap<Variable,BitSet>();
	for (int e=0; e<interpretation.length; e++){
	    BitSet interp = interpretation[e];
	    Variable var = variable[e];
	    // A renamed variable may also have its value indices permuted: value i moves to perm[i].
	    if (vs.nameSubst.containsKey(var.name)){
		int[] perm = vs.permutations.get(var.name);
		if (perm != null){
		    BitSet ni = new BitSet();
		    for (int i=0; i<var.getValueCount(); i++){
			if (interp.get(i))
			    ni.set(perm[i]);
		    }
		    interp = ni;
		}
		var = vs.newVars.get(var.name);
	    }
	    // Two source variables mapped onto the same variable would make one term restrict it
	    // twice, so this is rejected.
	    if (mapped.containsKey(var))
		throw new IllegalArgumentException("Invalid substitution: double mapping for Variable "+var.name);
	    mapped.put(var, interp);
	}
	for (Map.Entry<Variable,BitSet> m : mapped.entrySet()){
	    r.interpretation[size] = m.getValue();
	    r.variable[size++] = m.getKey();
	}
	r.truncate(size);
	return r;
    }
    


    public AbstractTerm and(AbstractTerm t) {
	return and(toTerm(t));
    }


    public int compareFirstMinterm(AbstractTerm t) {
	return compareFirstMinterm(toTerm(t));
    }

    public int compareTo(AbstractTerm t) {
	return compareTo(toTerm(t));
    }

    public boolean decide(AbstractTerm t) {
	return decide(toTerm(t));
    }

    public boolean implies(AbstractTerm t) {
	return implies(toTerm(t));
    }

    public Proposition or(AbstractTerm t) {
	return or(toTerm(t));
    }

    public AbstractTerm termOr(AbstractTerm t) {
	return termOr(toTerm(t));
    }
    
    public static Term toTerm(AbstractTerm t){
	if (t instanceof Term) return (Term)t;
	// The variables come from a SortedSet, so the ascending order of variable is kept. Each
	// variable gets the values t allows for it.
	Term r = new Term();
	SortedSet<Variable> vars = t.variables();
	r.init(vars.size());
	int size = 0;
	for (Variable v:vars){
	    r.interpretation[size] = t.canBeTrue(v);
	    r.variable[size++] = v;
        }
	r.truncate(size);
	return r;
    }
}
