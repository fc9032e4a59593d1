/*
 * Keeps a list of variables in which each variable's index equals its position, so that
 * index-based lookups, such as building a VarVector from another list, find the right variable.
 * Names must be unique, and every add or delete renumbers the variables so the index and the
 * position stay matched.
 */
package spirit;

import java.io.Serializable;

public class VarList extends VarVector implements Serializable
{

    private static final long serialVersionUID = 1L;

    void addVar(Variable var) throws KBE
    {
        // throws exception if var is already in var list
        if (find(var.getName()) != null)
            throw new KBE(KBE.VAR_EXISTS, var.getName());
        // Appending keeps the match cheaply: with two variables present, the new one gets index 2.
        int index = vars.size();
        var.setIndex(index);
        vars.addElement(var);
    }

    void addVar(Variable var, int index) throws KBE
    {
        // throws exception if var is already in var list
        if (find(var.getName()) != null)
            throw new KBE(KBE.VAR_EXISTS, var.getName());
        // Inserting shifts every later variable by one, so the whole list is renumbered.
        vars.add(index, var);
        // (re)-calculate index of all variables
        for (int i = 0; i < vars.size(); i++)
            ((Variable) vars.get(i)).setIndex(i);
    }

    public VarList _clone() throws KBE
    {
        VarList nvl = new VarList();
        for (int i = 0; i < vars.size(); i++)
        {
            Variable v = getVar(i);
            Variable nv = v._clone();
            nvl.vars.addElement(nv);
        }
        return nvl;
    }

    void deleteVar(int varIndex) throws KBE
    {
        if (varIndex < 0 || varIndex >= getVarCount())
            throw new KBE(KBE.VARINDEX);
        vars.removeElementAt(varIndex);

        // (re) set indices from varIndex
        for (int i = varIndex; i < vars.size(); i++)
            getVarSafe(i).setIndex(i);
    }

    void invalidateBufferedProbs()
    {
        // Dropping each cached distribution makes the next valueProb call recompute it from the
        // LEG.
        for (int i = 0; i < vars.size(); i++)
            getVarSafe(i).invalidateBufferedProbs();
    }
}
