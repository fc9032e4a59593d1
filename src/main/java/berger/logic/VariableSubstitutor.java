package berger.logic;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds, per variable name, the new name, the new Variable and an index permutation. An empty
 * permutation map means the value order is unchanged.
 */
public class VariableSubstitutor
{
  Map<String,String> nameSubst;
  Map<String,Variable> newVars;
  Map<String,int[]> permutations;
  
  public VariableSubstitutor(String name, String[] values, String name2, String[] values2)
  {
    nameSubst = Collections.singletonMap(name,name2);
    // without new values the variable keeps its old values
    Variable newVar = new Variable(name2, values2 != null ? values2 : values);
    newVars = Collections.singletonMap(name,newVar);
    if(values2 != null)
    {
      // values2[i] replaces values[i], so p[i] is the index of values2[i] in the new variable,
      // whose values are sorted.
      int[] p = new int[values.length];
      for(int i = 0; i < p.length; i++)
        p[i] = newVar.getValueIndex(values2[i]);
      permutations = Collections.singletonMap(name,p);
    }
    else
      permutations = Collections.emptyMap();
  }
  
  public VariableSubstitutor(Variable variable, String name, String[] values)
  {
    this(variable.name,variable.values,name, values);
  }
  
  /**
   * Merges several substitutors. For each name, the first substitutor that names it provides the
   * entry that is kept. Another substitutor naming it with another new name, new variable or
   * permutation is a conflict.
   */
  public VariableSubstitutor(VariableSubstitutor... vs)
  {
    nameSubst = new HashMap<>();
    newVars = new HashMap<>();
    permutations = new HashMap<>();
    for(VariableSubstitutor v : vs)
      for(String name : v.nameSubst.keySet())
    {
      if(!nameSubst.containsKey(name))
      {
        nameSubst.put(name,v.nameSubst.get(name));
        newVars.put(name,v.newVars.get(name));
        permutations.put(name,v.permutations.get(name));
      }
      else
      {
        int[] p1 = permutations.get(name), p2 = v.permutations.get(name);
        if(!nameSubst.get(name).equals(v.nameSubst.get(name)) ||
           !newVars.get(name).equals(v.newVars.get(name)) || !Arrays.equals(p1, p2))
        {
          throw new IllegalArgumentException(
              new StringBuilder("Conflict for Variable name ").append(name)
                .append(". Possibilities are ").append(newVars.get(name))
                .append(" vs. ").append(v.newVars.get(name)).toString());
        }
      }
    }
  }

}
