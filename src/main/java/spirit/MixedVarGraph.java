/*
 * An undirected variable graph extended with an edge type per adjacency. Rule variables are joined
 * pairwise with type 1, and a Conditional then adds ARROW edges from its getVars(0) variables to
 * its getVars(1) variables. edgeType later reports the type of a pair.
 */
package spirit;

import java.util.Vector;

class MixedVarGraph extends VarGraph {

    static final int ARROW = 2;
    /**
     * edgeType[i] runs parallel to adj[i]: entry k is the type of the edge to adj[i]'s k-th
     * variable.
     */
    private Vector edgeType[];

    MixedVarGraph(VarList varList, RuleList ruleList) throws KBE {

        super(varList);
        VarVector vars;
        int index;
        Rule r;
        Conditional cond;
        VarVector vars0, vars1;

        int count = varList.getVarCount();
        edgeType = new Vector[count];

        for (int i = 0; i < count; i++) {
            edgeType[i] = new Vector();
        }

        for (int i = 0; i < ruleList.getCount(); i++) {
            r = ruleList.getRule(i);
            if (r instanceof Conditional) {
                // For a Conditional, only its getVars(1) variables are joined in this first pass.
                vars = ((Conditional) r).getVars(1);
            } else {
                vars = r.getVars();
            }
            for (int j = 0; j < vars.getVarCount(); j++) {
                index = vars.getVar(j).getIndex();
                for (int k = 0; k < vars.getVarCount(); k++) {
                    if (k != j) {
                        addEdge(index, vars.getVar(k), 1);
                    }
                }
            }
        }
        // Runs after all type-1 edges exist, and addEdge never overwrites, so a pair already
        // joined keeps type 1 instead of becoming ARROW.
        for (int i = 0; i < ruleList.getCount(); i++) {
            Rule rule = ruleList.getRule(i);
            if (rule instanceof Conditional) {
                cond = (Conditional) rule;
                vars0 = cond.getVars(0);
                vars1 = cond.getVars(1);
                for (int p = 0; p < vars0.getVarCount(); p++) {
                    index = vars0.getVar(p).getIndex();
                    for (int c = 0; c < vars1.getVarCount(); c++) {
                        Variable var = vars1.getVar(c);
                        if (index != var.getIndex()) {
                            addEdge(index, var, ARROW);
                        }
                    }
                }
            }
        }
    }

    /**
     * An existing edge is left unchanged. The type is inserted at whatever position addVar gave
     * the new neighbour, keeping edgeType aligned with adj even if that position is not the end.
     */
    private void addEdge(int from, Variable to, int type) throws KBE {

        VarVector neighbors = adj[from];
        int index = neighbors.indexOf(to);
        if (index < 0) {
            neighbors.addVar(to);
            index = neighbors.indexOf(to);
            edgeType[from].insertElementAt(new Integer(type), index);
        }
    }

    /**
     * Both indices must lie in 0..count-1, or KBE.VARINDEX is thrown. An unconnected pair returns
     * 0.
     */
    int edgeType(int from, int to) throws KBE {

        int index;

        if ((from < 0) || (from >= adj.length) || (to < 0) || (to >= adj.length)) {
            throw new KBE(KBE.VARINDEX);
        }
        index = adj[from].indexOf(varList.getVar(to));
        if (index < 0) {
            return 0;
        }
        return ((Integer) edgeType[from].elementAt(index)).intValue();
    }
}
