package berger.logic;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Disjunction of AbstractTerms. The negation, variable and ddnf caches are transient, so they are
 * rebuilt on first use after deserialization.
 */
public class TermDisjunction extends Proposition
{
  private static final long serialVersionUID = -271711110261769893L;
  
  // Defining invariants:
  // The terms are simplified and have their optimum number. (simplify)
  // False is always represented as the empty set of terms.
  // Note that this breaks for Variables v with only two values, in the
  // pathological case that terms is the set of minterms of v.
  // It's therefore not forbidden to have terms = { True }.
  
  /** 
   * Set of minterms defining the disjunction. 
   **/
  protected Set<AbstractTerm> terms;
  /** 
   * Simplified negation of this disjunction. 
   **/
  protected transient Proposition negation;
  /**
   * Set before negneg does any work, so asTerm, toString and variables trigger the double-negation
   * rewrite at most once per object.
   */
  protected transient boolean negnegdone = false;
  
  protected transient SortedSet<Variable> variables = null;
  protected transient Set<? extends AbstractTerm> ddnf = null;
  
  protected TermDisjunction() { terms = new HashSet<AbstractTerm>(); }
  
  /**
   * Construct a disjunction equivalent to the truth of the argument.
   * The representation of the resulting object is optimized, if possible.
   */
  public TermDisjunction(Proposition a)
  {
    // Terms are stored as they are; any other proposition contributes its trueTerms. simplify then
    // restores the invariants.
    this();
    if(!(a instanceof AbstractTerm))
      for(AbstractTerm t : a.trueTerms()) terms.add(t);
    else
      terms.add((AbstractTerm)a);
    simplify();
  }

  public TermDisjunction(Proposition a, Proposition b)
  {
    this();
    if(!(a instanceof AbstractTerm))
      for(AbstractTerm t : a.trueTerms()) terms.add(t);
    else
      terms.add((AbstractTerm)a);
    if(!(b instanceof AbstractTerm))
      for(AbstractTerm t : b.trueTerms()) terms.add(t);
    else
      terms.add((AbstractTerm)b);
    simplify();
  }

  public TermDisjunction(Proposition... a)
  {
    this();
    for(Proposition p : a)
      if(!(p instanceof AbstractTerm))
        for(AbstractTerm t : p.trueTerms()) terms.add(t);
      else
        terms.add((AbstractTerm)p);
    simplify();
  }

  /**
   * Basic method to construct a disjunction from a set of propositions.
   * All propositions must describe the same Variable set, otherwise
   * the behaviour is undefined.
   * The representation of the resulting object is optimized, if possible.
   * @param a the propositions.
   */
  public TermDisjunction(Set<? extends Proposition> a)
  {
    this();
    for(Proposition p : a)
      if(p instanceof AbstractTerm)
        terms.add((AbstractTerm)p);
      else
        for(AbstractTerm t : p.trueTerms()) terms.add(t);
    simplify();
  }
  
  /**
   * Merges terms pairwise until no new term appears. The forbidden set stops a merged term from
   * being produced twice, and terms implied by another checked term are dropped.
   */
  void simplify2()
  {
    Set<AbstractTerm> neu = new HashSet<AbstractTerm>(terms);
    Set<AbstractTerm> forbidden = new HashSet<AbstractTerm>(terms);
    Set<AbstractTerm> checked = new HashSet<AbstractTerm>(terms);
    Set<AbstractTerm> nextneu = new HashSet<AbstractTerm>();
    
    while(true)
    {
      for(AbstractTerm iterm : neu)
        for(AbstractTerm jterm : checked)
        {
          if(iterm == jterm) continue;
          AbstractTerm termor = iterm.termOr(jterm);
          if(termor != iterm && termor != jterm && !forbidden.contains(termor)) 
            nextneu.add(termor);
          termor = jterm.termOr(iterm);
          if(termor != iterm && termor != jterm && !forbidden.contains(termor)) 
            nextneu.add(termor);
        }
      Set<AbstractTerm> weg = new HashSet<AbstractTerm>();
      for(AbstractTerm iterm : checked)
        for(AbstractTerm jterm : checked)
        {
          if(iterm == jterm) continue;
          if(iterm.implies(jterm)) {
            weg.add(iterm);
            break;
          }
        }
      checked.removeAll(weg);
      
      if(nextneu.isEmpty()) break;
      Set<AbstractTerm> t = neu;
      neu=nextneu;
      nextneu=t;
      checked.addAll(neu);
      forbidden.addAll(neu);
      nextneu.clear();
    }
    terms = checked;
  }
  
  /**
   * Runs to a fixed point. Each round adds new pairwise merges and drops subsumed terms. It stops
   * when a round leaves the set unchanged. False is removed first so that an all-False input ends
   * up as the empty set.
   */
  protected void simplify()
  {
    terms.remove(Term.False);
    boolean change = true;

    Set<AbstractTerm> neu = new HashSet<AbstractTerm>();
    boolean first = false;
    
    while(change)
    {
      if(!first)
      {
        change = false;
        for(AbstractTerm iterm : terms)
        {
          for(AbstractTerm jterm : terms)
          {
            if(iterm == jterm) continue;
            AbstractTerm termor = iterm.termOr(jterm);
            // If any two terms merge to True, the whole disjunction is True, so the set collapses
            // to { True } at once.
            if(termor.isTrue()) 
            {
              terms.clear(); terms.add(Term.True);
              return;
            }
            // A merge result is kept only if it is a new object. Returning one of the inputs means
            // nothing was gained, and the input is re-added below anyway.
            if(termor != iterm && termor != jterm) neu.add(termor);
            change = true;
          }
          neu.add(iterm);
        }
      }
      else
      {
        first  = false;
        neu.addAll(terms);
      }

      // Unterbedingungen entfernen
      for(AbstractTerm iterm : terms) 
        for(AbstractTerm jterm : terms)
        {
          if(iterm == jterm) continue;
          // A term that implies another term adds nothing to the disjunction. One such partner is
          // enough to drop it.
          if(iterm.implies(jterm))
          {
            neu.remove(iterm);
            change = true;
            break;
          }
        }
    
      // Fixed point reached: this round produced exactly the current set.
      if(terms.equals(neu)) return;
      terms.clear(); terms.addAll(neu); // copy
      neu.clear();
      
    }
    
  }
  
  /**
   * Calculates the average volume of a term in this disjunction. 
   * Larger volumes are better, means the term is simpler.
   */
  public double avgVol() { return score(terms, -1); }
  /**
   * Calculates the score of this disjunction. 
   * Larger scores are better, means the terms are simpler.
   */
  public double score() { return score(terms, -1.5); }
  /**
   * Calculates the score of a set of terms. 
   * Larger scores are better, means the terms are simpler.
   */
  public static double score(Set<AbstractTerm> terms,double exp)
  {
    // An empty set, which is False, scores 0. For example, volumes 4 and 2 give avgVol 6*2^-1 = 3
    // and score 6*2^-1.5 ≈ 2.12, so more terms are penalised harder.
    if(terms.isEmpty()) return 0;
    double vol = 0;
    for(AbstractTerm t : terms) vol += t.vol();
    return vol * Math.pow(terms.size(), exp);
  }
  
  /**
   * Calculates the double negation of this disjunction and keeps
   * the representation of the terms with the better score.
   */
  public TermDisjunction negneg()
  { 
    // Set first, because calcNegation and the calls below may reach methods that would otherwise
    // call negneg again.
    negnegdone = true;
    // With two terms or fewer, no rewrite is attempted.
    if(terms.size() <=2) return this;
    calcNegation();
    
    // Kept so the two representations can be compared by score at the end.
    Set<AbstractTerm> oldTerms = terms;
    
    terms = new HashSet<AbstractTerm>();
    // When the negation is a single term, the terms become that term's falseTerms. If the negation
    // is True, the set stays empty, which represents False.
    if(negation instanceof AbstractTerm)
    {
      if(negation.isFalse()) terms.add(Term.True);
      if(negation.isTrue()) return this;
      terms.addAll(((AbstractTerm)negation).falseTerms());
      return this;
    }
    TermDisjunction tdneg = (TermDisjunction)negation;
    tdneg.calcNegation();
    tdneg.negnegdone = true;
    if( tdneg.negation instanceof AbstractTerm )
    {
      if(!(tdneg.negation.isTrue()))
        terms.add((AbstractTerm)(tdneg.negation)); 
      return this;
    }
    
    terms = ((TermDisjunction)tdneg.negation).terms;
    // Links the pair both ways, so negating the negation returns this object instead of
    // recomputing it.
    tdneg.negation = this;
    // Keeps the double negation unless the old terms score strictly higher. Ties go to the double
    // negation.
    if(score(terms,-1.5) < score(oldTerms,-1.5)) terms = oldTerms;
    
    return this;
  }
  
  /**
   * Calculates the conjunction of this disjunction with a disjunction
   * out of its argument. If the result contains only a single term, 
   * it is returned as a term, else a new disjunction holding the
   * resulting terms is returned.
   * @param t 
   *          the collection of terms to conjunct with this disjunction.
   */
  public Proposition and(Set<? extends AbstractTerm> t)
  {
    // Distributes: every term of t is ANDed with every term of this, and False products are
    // dropped. Simplifying after each row keeps the intermediate set small.
    TermDisjunction r = new TermDisjunction();
    
    for(AbstractTerm iterm : t)
    {
      Set<AbstractTerm> nterms = new HashSet<AbstractTerm>();
      for(AbstractTerm jterm : terms)
      {
        AbstractTerm andterm = iterm.and(jterm);
        if(andterm != Term.False) nterms.add(andterm);
      }
      r.terms.addAll(nterms);
      r.simplify();
    }
    
    r.terms.remove(Term.False);
      
    // asTermInternal avoids running negneg on a result that was just simplified.
    AbstractTerm rasterm = r.asTermInternal();
    if(rasterm != null) return rasterm;
    return r;
  }
  
  public Proposition or(Set<? extends AbstractTerm> a) 
  {
    TermDisjunction r = new TermDisjunction();
    for(AbstractTerm t : a)
      r.terms.add(t);
    r.terms.addAll(terms);
    r.terms.remove(Term.False);
    r.simplify();
    AbstractTerm rasterm = r.asTermInternal();
    if(rasterm != null) return rasterm;
    return r;
  }
  
  /**
   * Returns the instance type of this object, if the represented term 
   * and/or this data structure is simple enough.
   * @return
   *      The AbstractTerm instance describing this object, 
   *      if it can be represented as a single AbstractTerm.
   *      Else null. 
   **/
  @Override
  public AbstractTerm asTerm()
  {
    if(!negnegdone) negneg();
    if(terms.isEmpty()) return Term.False;
    if(terms.size() == 1) return terms.iterator().next();
    return null;
  }
  
  /**
   * For internal use. Like asTerm, but without calling negneg.
   */
  protected AbstractTerm asTermInternal()
  {
    if(terms.isEmpty()) return Term.False;
    if(terms.size() == 1) return terms.iterator().next();
    return null;
  }
  
  @Override
  public boolean decide(AbstractTerm t)
  {
    boolean error = false;
    // Returns true as soon as any term decides true, even if earlier terms could not decide. It
    // throws only when no term is true and at least one was undecidable.
    for(Iterator<AbstractTerm> i = terms.iterator(); i.hasNext(); ) try
    {
      if(i.next().decide(t)) return true;
    }
    catch(IllegalArgumentException x)
    {
      error = true;
    }
    if(error) 
      throw new IllegalArgumentException("Nicht eindeutig entscheidbar");
    return false;
  }
  
  @Override
  public Set<AbstractTerm> trueTerms() { return Collections.unmodifiableSet(terms); }
  
  @Override
  public Set<? extends AbstractTerm> falseTerms() { return null; }
  
  public String toString_no_negneg()
  {
    if(terms.size() == 0) return "False";
    StringBuffer sb = new StringBuffer();
    for(Iterator<AbstractTerm> i = terms.iterator(); i.hasNext(); )
    {
      sb.append(i.next()); if(i.hasNext()) sb.append(" or ");
    }
    return sb.toString();
  }
  
  @Override
  public String toString()
  {
    if(!negnegdone) negneg();
    return toString_no_negneg();
  }
  
  @Override
  public Proposition and(Proposition o) { return and(o.trueTerms()); }

  @Override
  public Proposition neg()
  { 
    if(negation == null) calcNegation();
    return negation; 
  }
  
  protected void calcNegation()
  {
    // De Morgan: the AND of all negated terms, starting from True. An empty set (False) therefore
    // negates to True.
    Proposition r = Term.True;
    for(AbstractTerm t : terms)
      r =r.and(t.neg());
    negation = r;
    if(negation instanceof TermDisjunction)
      ((TermDisjunction)negation).negation = this;
    else if(negation instanceof Term)
      ((Term)negation).negation = new TreeSet<AbstractTerm>(terms);
    // If the negation is False, this disjunction is True. Replacing the terms by { True } keeps a
    // later negneg consistent.
    if(negation.isFalse() && terms.size() > 1)
      // Dies kommt vor, wenn this.terms der Satz von Minterms ist.
      // Um nicht das negneg(), das dann noch kommt, zu vermurksen, 
      // wird terms auf { True } umgesetzt.
      terms = new HashSet<AbstractTerm>(
        Collections.singleton(Term.True));
  }
  
  @Override
  public Proposition or(Proposition o) { return or(o.trueTerms()); }

  @Override
  public SortedSet<Variable> variables()
  {
    if(variables != null) return variables;
    TreeSet<Variable> r = new TreeSet<Variable>();
    // negneg runs first so the variable set reflects the rewritten terms. The result is cached and
    // returned read-only.
    if(!negnegdone) negneg();
    for(AbstractTerm t : terms) r.addAll(t.variables());
    return variables = Collections.unmodifiableSortedSet(r);
  }
  
  @Override
  public Set<? extends AbstractTerm> disjunctTerms()
  {
    if(ddnf == null) ddnf = super.disjunctTerms();
    return ddnf;
  }
  
  @Override
  public AbstractTerm getFirstMinterm(SortedSet<Variable> vars_)
  {
    // The best term is the one smallest by compareFirstMinterm. With vars_ given, the minterm is
    // built over the union of vars_ and this object's own variables.
    if(isFalse()) return Term.False;
    AbstractTerm best = null;
    if(isTrue()) best = Term.True;
    else
    {
      for(AbstractTerm t : terms)
        if(best == null || (best.compareFirstMinterm(t) > 0)) best = t;
    }
    if(vars_ == null) return best;
    SortedSet<Variable> vars = new TreeSet<Variable>(vars_);
    vars.addAll(variables());
    return best.getFirstMinterm(vars); 
  }
  
  @Override
  public int compareTo(Object o)
  {
    if(o instanceof AbstractTerm || o instanceof TermDisjunction)
    {
      int comp = getFirstMinterm(null).compareFirstMinterm(((Proposition)o).getFirstMinterm(null));
      if(comp != 0) return comp;
    }
    return super.compareTo(o);
  }
  
  @Override
  public boolean isFalse()
  {
    if(terms.size() == 0 || 
        (terms.size() == 1 && terms.iterator().next() == Term.False)
      ) return true;
    return false;
  }
  
  @Override
  public boolean isTrue()
  {
    // Computes and caches the negation as a side effect.
    return neg().isFalse();
  }
  
  @Override
  public boolean equals(Object o)
  {
    if(this == o) return true; 
    if(!(o instanceof Proposition)) return false;
    if(o instanceof TermDisjunction)
    {
      TermDisjunction t = (TermDisjunction)o;
      // A cheap rejection by first minterm comes before the full xor check.
      if(!getFirstMinterm(t.variables()).equals(t.getFirstMinterm(variables())))
        return false;
      // The xor check is skipped when the term sets are equal or both objects share one negation
      // object.
      if(!terms.equals(t.terms) && negation != t.negation)
      {
        if(!xor((Proposition)o).isFalse()) return false;
      }
      // Once the two are known equal, both objects share the better-scoring term set. This equals
      // changes one of its operands.
      if(score() > t.score()) t.terms = terms;
      else terms = t.terms;
      return true;
    }
    if(o instanceof AbstractTerm)
    {
      if(!negnegdone) negneg();
      AbstractTerm a = asTermInternal(); 
      if(a != null) return a.equals(o);
    }
    return xor((Proposition)o).isFalse();
    
  }
  @Override
  public Proposition retainVariables(SortedSet<Variable> retain)
  {
    TermDisjunction ret = new TermDisjunction();
    for(AbstractTerm t : terms)
      ret.terms.add(t.retainVariables(retain));
    // Restricting terms to fewer variables can make them coincide or merge, so the result is
    // simplified again.
    ret.simplify();
    return ret;
  }
  
  @Override
  public Proposition substitute(VariableSubstitutor vs)
  {
    TermDisjunction r = new TermDisjunction();
    for(AbstractTerm t : terms)
      r.terms.add(t.substitute(vs));
    r.simplify();
    return r;
  }
}
