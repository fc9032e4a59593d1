package berger.logic;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Encapsulates given Strings (Variable names and its possible values) and 
 * maps them to their first occurrence, so that comparing an equality of
 * Variables can be done by simple comparing of references.
 */
public class Variable
  implements Comparable, Serializable
{
  private static final long serialVersionUID = -7743696812206960799L;

  public static final SortedSet<Variable> EMPTY_VARS = 
    Collections.unmodifiableSortedSet(new TreeSet<Variable>());
  
  public final String name;
  String[] values;
  
  int hash;
  
  public Variable(String name_, String... values_)
  {
    if(values_.length < 2) 
      throw new IllegalArgumentException("At least two values reqired.");
    // Interning lets names and values be compared by reference in compareTo.
    name = name_.intern();
    values = new String[values_.length];
    // The name hash is squared, then the value hashes are added with int overflow wrapping. The
    // sum does not depend on value order, so computing it before sorting is consistent with
    // equals.
    hash = name.hashCode();
    hash = hash*hash;
    for(int i = 0; i<values.length; i++)
    {
      values[i] = values_[i].intern();
      hash+=values[i].hashCode();
    }
    // After sorting, the value index follows lexicographic order, and getValueIndex can use
    // binarySearch. An unknown name gives a negative index.
    Arrays.sort(values);
    // after sorting, equal values are neighbours
    for(int i = 1; i<values.length; i++)
      if(values[i]==values[i-1]) 
        throw new IllegalArgumentException("Values are not all distinct.");
  }
  
  /**
   * Read strings are not interned, so a read variable is built anew by the constructor, which
   * interns them.
   */
  private Object readResolve() { return new Variable(name, values); }
  
  /**
   * @return number of possible values 
   **/
  public int getValueCount() { return values.length; }
  
  /**
   * Don't access an index >= getValueCount()!
   * @param index index of the value
   * @return the Name of the value representing the variable with the given index
   **/
  public String getValueName(int index) { return values[index]; }
  
  /**
   * @param name name of the value
   * @return the index of the value representing the variable with the given name
   **/
  public int getValueIndex(String name) { return Arrays.binarySearch(values, name); }
  
  /**
   * @return a {@link List} of the value names. 
   **/
  public List<String> getValues() { return Collections.unmodifiableList(Arrays.asList(values)); }
  
  /**
   * Is consistent with {@link #equals(Object)}
   */
  @Override
  public int hashCode() { return hash; }
  
  /**
   * Compares the references from name, and all values. Same-named variable should
   * be declared exactly the same. Otherwise comparing such Variables will be done
   * resulting in an IllegalArgumentException thrown.
   */
  @Override
  public boolean equals(Object o)
  {
    if(!(o instanceof Variable)) return false;
    try
    {
      // equals turns the IllegalArgumentException for mismatched ranges into false. compareTo lets
      // it propagate.
      if(compareTo(o) == 0) return true; 
    }
    catch(IllegalArgumentException x) { return false; }
    return false;
  }
  
  /**
   * Compares names at first, then all values. Same-named variable should
   * exactly declared the same. Otherwise an IllegalArgumentException is thrown.
   */
  public int compareTo(Object o)
  {
    if(!(o instanceof Variable)) 
      throw new IllegalArgumentException("Comparision with non-Variable");
    Variable v = (Variable)o;
    int c = name.compareTo(v.name);
    if(c != 0) return c;
    // Fast path when the value arrays are already shared.
    if(values == v.values) return 0;
    if(values.length != v.values.length)
      throw new IllegalArgumentException("Comparision of same-name Variables with different value range");
    for(int i = 0; i<values.length; i++)
      if(values[i]!=v.values[i]) 
        throw new IllegalArgumentException("Comparision of same-name Variables with different value range");
    // After proving the contents equal, this object adopts the other array, so later comparisons
    // take the reference fast path. compareTo therefore mutates this object.
    values = v.values;
    return 0;
  }
  
  @Override
  public String toString()
  {
    return new StringBuilder("Variable ").append(name).append(getValues()).toString();
  }
  
  /**
   * Makes a substitutor for this variable using given name and its values.
   * A Variable will given values replaced by the variable name and its values.
   * @param name the name for the variable substitute.
   * @param values 
   *        the values for the variable substitute. 
   *        These must have the same size as the values of this Variable.
   *        They are sorted along the idx of the values of this Variable.
   */
  public VariableSubstitutor makeSubstitutor(String name, String... values)
  {
    // With no new values, only the name changes and the variable keeps its old values.
    if(values == null || values.length == 0) return new VariableSubstitutor(this,name,null);
    if(values.length != getValueCount()) 
      throw new IllegalArgumentException(
          new StringBuilder("Wrong value count for variable substitution ").
            append( this ).append( " -> " ).append( name ).toString());
    return new VariableSubstitutor(this, name, values);
  }
}
