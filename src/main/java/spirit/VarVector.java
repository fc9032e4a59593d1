package spirit;

import java.util.Vector;

/*
 *
 * A variable vector contains references 
 * to variables in correct order (important for probabilities).
 *
 */

public class VarVector
{

    // elements are of type Variable
    protected Vector vars = new Vector();

    VarVector()
    {
    }

    /**
     * Variables go through addVar, so the result is sorted by index whatever the array order is.
     */
    VarVector(Variable[] vs) throws KBE
    {
        for (int i = 0; i < vs.length; i++)
            addVar(vs[i]);
    }

    /**
     * Sorted union of a and b by index. A variable whose index is already present is skipped.
     */
    public VarVector(VarVector a, VarVector b) throws KBE
    {
        for (int i = 0; i < a.getVarCount(); i++)
            addVar(a.getVar(i));
        for (int i = 0; i < b.getVarCount(); i++)
            addVar(b.getVar(i));
    }

    /**
     * Shallow copy that shares the same Variable objects and keeps their order.
     */
    protected VarVector(VarVector base)
    {
        for (int i = 0; i < base.vars.size(); i++)
            vars.addElement(base.vars.elementAt(i));
    }

    /**
     * Replaces each variable of base with the one at position getIndex() in nvl. This relies on
     * nvl's positions equalling indices, as VarList keeps them.
     */
    protected VarVector(VarVector base, VarList nvl)
    {
        for (int i = 0; i < base.vars.size(); i++)
        {
            int index = base.getVarSafe(i).getIndex();
            vars.addElement(nvl.getVarSafe(index));
        }
    }

    /**
     * Keeps vars sorted ascending by getIndex(). A variable whose index is already present is
     * ignored, even if it is a different object.
     */
    void addVar(Variable var) throws KBE
    {
        int varIndex = var.getIndex();
        int i;
        // find position
        for (i = 0; i < vars.size(); i++)
        {
            Variable v = (Variable) vars.elementAt(i);
            if (v.getIndex() > varIndex)
                break;
            if (v.getIndex() == varIndex)
                return; // existiert schon
        }
        vars.insertElementAt(var, i);
    }

    /**
     * No ordering is kept: direction true appends and false prepends. Duplicates by index are
     * skipped.
     */
    void addVarUnsort(Variable var, boolean direction) throws KBE
    {
        int varIndex = var.getIndex();
        // find existing
        for (int i = 0; i < vars.size(); i++)
        {
            Variable v = (Variable) vars.elementAt(i);
            if (v.getIndex() == varIndex)
                return; // existiert schon
        }
        if (direction)
            vars.add(var);
        else
            vars.insertElementAt(var, 0);
    }

    void addVarsUnsort(VarVector other, boolean direction) throws KBE
    {
        for (int i = 0; i < other.getVarCount(); i++)
            addVarUnsort(other.getVar(i), direction);
    }

    void addVars(VarVector other) throws KBE
    {
        for (int i = 0; i < other.getVarCount(); i++)
            addVar(other.getVar(i));
    }

    /**
     * Mixed-radix offset of a value configuration. With arities {2,3,4}, getFactors gives {1,2,6},
     * and v = {1,2,3} yields 1 + 4 + 18 = 23 of 24 configurations.
     */
    protected static final int configIndex(int[] v, int[] f)
    {
        int index = 0;
        for (int i = f.length - 1; i >= 0; i--)
            index += v[i] * f[i];
        return index;
    }

    /**
     * Vector.contains uses Variable.equals, so matching is by name and class, not identity.
     */
    boolean contains(Variable var)
    {
        return vars.contains(var);
    }

    /**
     * Walks the smaller vector, or this one when sizes are equal. The result is sorted by index
     * because it is built with addVar.
     */
    VarVector cut(VarVector other) throws KBE
    {
        if (other.getVarCount() < getVarCount())
            return other.cut(this);
        VarVector c = new VarVector();
        for (int i = 0; i < vars.size(); i++)
        {
            if (other.contains(getVar(i)))
                c.addVar(getVar(i));
        }
        return c;
    }

    protected int cutSize(VarVector other) throws KBE
    {
        if (other.getVarCount() < getVarCount())
            return other.cutSize(this);
        int cut = 0;
        for (int i = 0; i < vars.size(); i++)
        {
            if (other.contains(getVar(i)))
                cut++;
        }
        return cut;
    }

    /**
     * Removes the variable <code>var</code> (if it is part of this vector).
     * This implements the <code>Vector</code> method
     * <code>removeElement</code>.
     *
     * @param var Variable
     * @throws KBE KBE
     */
    void deleteVar(Variable var) throws KBE
    {
        vars.removeElement(var);
    }

    /**
     * Position-by-position identity check, so order matters. This overloads Object.equals rather
     * than overriding it.
     */
    boolean equals(VarVector other)
    {
        if (getVarCount() != other.getVarCount())
            return false;
        for (int i = 0; i < getVarCount(); i++)
        {
            if (getVarSafe(i) != other.getVarSafe(i))
                return false;
        }
        return true;
    }

    public Variable find(String name)
    {
        for (int i = 0; i < vars.size(); i++)
        {
            Variable var = (Variable) vars.elementAt(i);
            if (var.toString().equals(name))
                return var;
        }
        return null;
    }

    /**
     *
     * @return int[]
     */
    protected int[] getFactors()
    {
        // The first factor is 1, and each later factor is the product of the previous arities. The
        // product is an int and can overflow for many large variables.
        int[] f = new int[vars.size()];
        int x = 1;
        for (int i = 0; i < vars.size(); i++)
        {
            f[i] = x;
            x *= getVarSafe(i).getArity();
        }
        return f;
    }

    int getMemory()
    {
        int sum = 0;
        for (int i = 0; i < vars.size(); i++)
            sum += getVarSafe(i).getMemory();
        return sum;
    }

    /**
     * An out-of-range index throws IllegalArgumentException. getVarSafe skips this check.
     */
    public Variable getVar(int varIndex) throws IllegalArgumentException
    {
        if (varIndex < 0 || varIndex >= vars.size())
            throw new IllegalArgumentException("varIndex");
        return (Variable) vars.elementAt(varIndex);
    }

    /**
     * Returns the number of variables in this
     * <code>VarVector</code>.
     * This implements the <code>Vector</code> method
     * <code>size</code>.
     *
     * @return int
     */
    public int getVarCount()
    {
        return vars.size();
    }

    /**
     * 
     * @param index int
     * @return int
     * @throws KBE KBE
     */
    public int getVarIndex(int index) throws KBE
    {
        // Returns the variable's own index, not its position in this vector.
        return getVar(index).getIndex();
    }

    Variable getVarSafe(int index)
    {
        return (Variable) vars.elementAt(index);
    }

    /**
     *
     * @param var
     * @return int Returns the index of the first occurrence of the
     * <code>Variable</code>, or returns -1 if the
     * <code>Variable</code> is not part of this
     * <code>VarVector</code>.
     */
    public int indexOf(Variable var)
    {
        return vars.indexOf(var);
    }

    /**
     * An empty vector is a subset of every vector.
     */
    boolean subSetOf(VarVector other) throws KBE
    {
        for (int i = 0; i < vars.size(); i++)
        {
            if (!other.contains(getVar(i)))
                return false;
        }
        return true;
    }

    /**
     * Returns the variables of this
     * <code>VarVector</code> as array of
     * <code>Variable</code> s.
     *
     * @return Variable[]
     */
    Variable[] toArray()
    {
        Variable[] v = new Variable[getVarCount()];
        vars.copyInto(v);
        return v;
    }

    /**
     * Returns the indices of the variables in this VarVector.
     *
     * @return int[]
     */
    public int[] toIntArray()
    {
        int indices[] = new int[getVarCount()];
        for (int i = 0; i < getVarCount(); i++)
            indices[i] = getVarSafe(i).getIndex();
        return indices;
    }

    /**
     *
     * @return int[]
     */
    protected int[] getArities()
    {
        int[] a = new int[vars.size()];
        for (int i = 0; i < vars.size(); i++)
            a[i] = getVarSafe(i).getArity();
        return a;
    }
}
