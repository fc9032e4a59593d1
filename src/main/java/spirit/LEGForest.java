/*
 * Keeps a forest of LEG trees and builds it from a variable list alone, from the variables and
 * their rules, or as a copy of another forest. Building from rules eliminates variables in enum
 * order, keeps only the maximal cliques, and joins them by largest shared-variable count.
 * buildForest is also used to rebuild parts of the forest when variables are deleted. Most other
 * methods pass one operation to each root, so the roots field is the only state shared among them;
 * linkVarsAndRules points rules and variables back at the LEGs that contain them.
 */
package spirit;

import java.io.Serializable;
import java.util.Vector;

public class LEGForest implements Serializable {

    private static final long serialVersionUID = 1L;

	/**
	 * Top LEG of each tree; child LEGs are reached through the separators each LEG holds, not
	 * through this vector.
	 */
	private Vector roots = new Vector();

	/**
	 * Not final: learnDatabase runs reinitLearn after learning only when this equals 2 or when the
	 * cal flag is set.
	 */
	public static int UNCOMPLETE = 1;

    LEGForest() {

    }

    /**
     * Rules in nrl are unlinked before relinking, because linkVarsAndRules calls deleteRule on any
     * LEG a rule still points to, which could be a LEG of the base forest.
     */
    LEGForest(LEGForest base, VarList nvl, RuleList nrl, boolean withoutEvidence) throws KBE {

        LEG nl;

        for (int i = 0; i < base.roots.size(); i++) {
            LEG root = (LEG) base.roots.elementAt(i);
            nl = root.clone(nvl, nrl, withoutEvidence);
            addTree(nl);
        }
        for (int i = 0; i < nrl.getCount(); ++i) {
            nrl.getRule(i).setLEG(null);
        }
        linkVarsAndRules(nvl, nrl);
    }

    /**
     * Each variable gets its own one-variable LEG as a separate root, with no links between them.
     */
    LEGForest(VarList varList) throws KBE {

        LEG leg;
        Variable[] vars;

        for (int i = 0; i < varList.getVarCount(); i++) {
            vars = new Variable[1];
            vars[0] = varList.getVar(i);
            leg = new LEG(vars);
            roots.addElement(leg);
        }
    }

    /**
     * ev maps each enum to its position in varList; e.g. enums 2,0,1 give ev = [1,2,0], so the
     * variable at position 1 is eliminated first. An enum outside 0..varCount-1, or one used
     * twice, throws KBE.ENUM.
     */
    LEGForest(VarList varList, RuleList ruleList) throws KBE {

        LEG nl;
        int e, i, j;
        int f;
        int varCount = varList.getVarCount();
        int[] ev = new int[varCount];
        LEG other;
        Vector legs;
        Variable actVar;
        VarVector adj;
        Variable[] clique;

        for (i = 0; i < varCount; i++) {
            ev[i] = -1;
        }

        for (i = 0; i < varCount; i++) {
            e = (varList.getVar(i)).getEnum();
            if ((e < 0) || (e >= varCount) || (ev[e] >= 0))
                throw new KBE(KBE.ENUM);
            ev[e] = i;
        }

        VarGraph vg = new VarGraph(varList, ruleList);
        legs = new Vector();
        // Each step builds a clique of the variable and its current graph neighbours. It then
        // joins those neighbours pairwise and removes the variable, so later cliques see the added
        // edges.
        for (e = 0; e < varCount; e++) {
            actVar = varList.getVar(ev[e]);
            adj = vg.neighbors(ev[e]);
            clique = new Variable[adj.getVarCount() + 1];
            for (i = 0; i < adj.getVarCount(); i++) {
                clique[i + 1] = adj.getVar(i);
            }
            clique[0] = actVar;
            nl = new LEG(clique);
            // Scanning backwards, a subset of the new clique is dropped, and a superset stops the
            // scan, which leaves f >= 0 so the new clique is not added.
            for (f = legs.size() - 1; f >= 0; f--) {
                other = (LEG) legs.elementAt(f);
                if (nl.subSetOf(other)) {
                    break;
                }
                if (other.subSetOf(nl)) {
                    legs.removeElementAt(f);
                }
            }
            if (f < 0) {
                legs.addElement(nl);
            }
            for (i = 0; i < adj.getVarCount(); i++) {
                for (j = 0; j < adj.getVarCount(); j++) {
                    if (i != j) {
                        vg.connect(adj.getVar(i), adj.getVar(j));
                    }
                }
            }
            vg.delete(actVar);
        }
        buildForest(legs);
        // reset runs only after buildForest has set up the roots.
        reset();
    }

    public double absEntropy() {

        double e = 0;

        for (int i = 0; i < roots.size(); ++i) {
            LEG root = (LEG) roots.elementAt(i);
            e += root.absEntropy();
        }
        return e;
    }

    /**
     * The sum over all trees is returned as its absolute value.
     */
    public double relEntropy() {

        double e = 0;

        for (int i = 0; i < roots.size(); ++i) {
            LEG root = (LEG) roots.elementAt(i);
            e += root.relEntropy();
        }
        if (e < 0) {
            e *= -1;
        }
        return e;
    }

    void addTree(LEG root) {
        roots.addElement(root);
    }

    /**
     * Each tree collects the evidence, and only a tree reporting a change then distributes it.
     */
    void assignEvidence(Variable[] vs, int[] valIndexList) throws KBE {

        LEG root;

        for (int i = 0; i < roots.size(); i++) {
            root = (LEG) roots.elementAt(i);
            root.assignAndCollectEvidence(vs, valIndexList, true);

            if (root.isChanged()) {
                root.distributeEvidence();
            }
        }
    }

    void bayesianInit() throws KBE {
        for (int i = 0; i < roots.size(); i++) {
            LEG root = (LEG) roots.elementAt(i);
            root.bayesianInit();
        }
    }

    /**
     * Links the given LEGs into a spanning forest, taking edges with the largest cut size first
     * and joining two LEGs only if they lie in different trees. The LEGs then become new roots,
     * appended to the existing ones.
     */
    private void buildForest(Vector legs) throws KBE {

        LEG[] ls = new LEG[legs.size()];
        int i, j;
        int a, b, from, to, treeTo;
        boolean changed = true;
        int[] size, edgeFrom;
        int[] edgeTo;
        int edgeCount = 0;
        int legCount;
        int[] tree;
        LEG l;
        int linkCount;

        /* init legs array set */
        legs.copyInto(ls);
        legCount = ls.length;

        /* init edge sets */
        size = new int[legCount * legCount];
        edgeFrom = new int[legCount * legCount];
        edgeTo = new int[legCount * legCount];

        for (i = 0; i < legCount; ++i) {
            for (j = i + 1; j < legCount; ++j) {
                int cutSize = ls[i].cutSize(ls[j]);
                if (cutSize > 0) {
                    size[edgeCount] = cutSize;
                    edgeFrom[edgeCount] = i;
                    edgeTo[edgeCount] = j;
                    ++edgeCount;
                }
            }
        }

        /* sorting */
        while (changed) {
            changed = false;
            for (i = 0; i < edgeCount - 1; i++) {
                if (size[i] < size[i + 1]) {
                    a = size[i];
                    size[i] = size[i + 1];
                    size[i + 1] = a;

                    b = edgeFrom[i];
                    edgeFrom[i] = edgeFrom[i + 1];
                    edgeFrom[i + 1] = b;

                    b = edgeTo[i];
                    edgeTo[i] = edgeTo[i + 1];
                    edgeTo[i + 1] = b;

                    changed = true;
                }
            }
        }

        /* build tree */
        tree = new int[legCount];
        for (i = 0; i < legCount; i++) {
            tree[i] = i;
        }
        linkCount = 0;
        for (i = 0; i < edgeCount; i++) {
            from = edgeFrom[i];
            to = edgeTo[i];
            if (tree[from] != tree[to]) {
                treeTo = tree[to];
                for (j = 0; j < legCount; j++) {
                    if (tree[j] == treeTo) {
                        tree[j] = tree[from];
                    }
                }
                ls[from].linkTo(ls[to]);
                if (++linkCount == legCount) {
                    break;
                }
            }
        }

        /* build roots */
        while (legs.size() > 0) {
            l = (LEG) legs.elementAt(0);
            roots.addElement(l);
            l.makeTree(null, legs);
        }
    }

    LEGForest clone(VarList nvl, RuleList nrl, boolean withoutEvidence) throws KBE {
        return new LEGForest(this, nvl, nrl, withoutEvidence);
    }

    /**
     * Each tree computes the configuration and sums it, and the per-tree sums are multiplied, so
     * an empty forest yields 1.0.
     */
    double computeConfig(LEG leg, int[] val) throws KBE {

        LEG root;
        double prod = 1.0;

        for (int i = 0; i < roots.size(); i++) {
            root = (LEG) roots.elementAt(i);
            root.computeConfig(leg, val);
            double p = root.sum();
            prod *= p;
        }

        return prod;
    }

    /**
     * A one-variable LEG is removed whole and returned. Otherwise the variable is dropped from its
     * LEG, that LEG's whole tree is taken apart and rebuilt as new roots, and null is returned.
     */
    LEG deleteVar(Variable var) throws KBE {

        LEG leg = var.getLEG();
        int rootIndex;
        int oldRootCount;

        if (leg.getVarCount() == 1) {
            rootIndex = roots.indexOf(leg);
            roots.removeElementAt(rootIndex);
            return leg; // is removed from the forest
        } else {
            leg.deleteVar(var);
        }
        while (!leg.isRoot()) {
            leg = (LEG) leg.getParent();
        }
        roots.removeElement(leg);
        Vector legs = new Vector();
        leg.isolate(legs);
        oldRootCount = roots.size();
        buildForest(legs);
        // Only the roots appended by buildForest, from oldRootCount on, get their separators
        // updated.
        for (int i = oldRootCount; i < roots.size(); i++) {
            ((LEG) roots.elementAt(i)).updateSeparators(1);
        }
        return null;
    }

    void deleteVars(VarVector vars) throws KBE {

        // all given variables are deleted from the forest,
        // the remaining variable sets are marginalised from their LEGs.

        VarVector vv;
        LEG l, superLEG, newLEG;
        Vector newLEGs, legs, vvs;

        // Each LEG's variables minus the deleted ones form a candidate set. Only maximal sets are
        // kept: a set inside an earlier one is skipped, and earlier sets inside it are removed.
        legs = new Vector();
        for (int i = 0; i < roots.size(); i++) {
            LEG root = (LEG) roots.elementAt(i);
            root.sortedList(legs);
        }
        vvs = new Vector();
        for (int i = 0; i < legs.size(); i++) {
            l = (LEG) legs.elementAt(i);
            vv = new VarVector(l); // from LEG
            // delete all variables to be deleted
            for (int j = vv.getVarCount() - 1; j >= 0; j--) {
                Variable v = vv.getVar(j);
                if (vars.contains(vv.getVar(j))) {
                    vv.deleteVar(v);
                }
            }

            if (vv.getVarCount() > 0) {
                // if vv is a subset of one of the previous varVectors,
                // just ignore it, otherwise delete all previous subsets and insert
                // vv
                int j;
                for (j = vvs.size() - 1; j >= 0; j--) {
                    VarVector other = (VarVector) vvs.elementAt(j);
                    if (vv.subSetOf(other)) {
                        break;
                    }
                }
                if (j < 0) { // no superset of vv exists
                    for (int k = vvs.size() - 1; k >= 0; k--) {
                        VarVector other = (VarVector) vvs.elementAt(k);
                        if (other.subSetOf(vv)) {
                            vvs.removeElement(other);
                        }
                    }
                    vvs.addElement(vv);
                }
            }
        }

        newLEGs = new Vector();

        int i, j;
        i = 0;
        while (i < vvs.size()) {
            vv = (VarVector) vvs.elementAt(i);

            // Find the first LEG containing all variables of vv
            superLEG = null;
            j = 0;
            // The search has no bound, but every kept set came from some LEG in legs, so a
            // containing LEG is always found.
            while (true) {
                superLEG = (LEG) legs.elementAt(j);
                if (vv.subSetOf(superLEG)) {
                    break;
                }
                ++j;
            }
            newLEG = superLEG.marginal(vv);
            newLEGs.addElement(newLEG);
            ++i;
        } // while (legs left)

        // now build new forest
        roots = new Vector();
        buildForest(newLEGs);

        // and update all roots
        LEG[] roots = getRoots();
        for (int i1 = 0; i1 < roots.length; ++i1) {
            roots[i1].updateSeparators(0);
        }
    }

    /**
     * vars must be non-empty. The candidates are the LEGs holding the first variable, and the one
     * with the smallest table that holds all of vars wins. The result is null if none fits.
     */
    LEG findLEG(VarVector vars) throws KBE {

        Vector pts = new Vector();
        LEG best;

        vars.getVar(0).getLEG().getLEGsWithVar(vars.getVar(0), pts, null);
        best = null;
        for (int i = 0; i < pts.size(); i++) {
            Object obj = pts.elementAt(i);
            // pts may hold objects other than LEGs, so only LEG entries are tested.
            if (obj instanceof LEG) {
                LEG leg = (LEG) obj;
                if (vars.subSetOf(leg) && ((best == null) || (best.getTableSize() > leg.getTableSize()))) {
                    best = leg;
                }
            }
        }
        return best;
    }

    public void dump() throws KBE {

        LEG[] legs = getRoots();
        for (int i = 0; i < legs.length; ++i) {
            System.out.println("LEG Structure:");
            System.out.println("--------------");
            System.out.println();
            legs[i].debugTree("");
            System.out.println("Probabilities:");
            System.out.println("--------------");
            System.out.println();
            legs[i].dumpTree();
        }
    }

    public LEG[] getLEGs() {

        Vector legs = new Vector();
        for (int i = 0; i < roots.size(); i++) {
            LEG root = (LEG) roots.elementAt(i);
            getLEGsHelper(root, legs);
        }

        // Copy all LEGs to an array
        LEG[] result = new LEG[legs.size()];
        for (int i = 0; i < legs.size(); i++) {
            result[i] = (LEG) legs.elementAt(i);
        }
        return result;
    }

    /**
     * Depth-first, parent before children. Each child is reached as side 1 of the separator at
     * neighbour index 1 and up.
     */
    private void getLEGsHelper(LEG root, Vector legs) {
        legs.add(root);

        // Traverse neighbors
        Vector neighbors = root.getNeighbors();
        // 0 is index of parent
        for (int i = 1; i < neighbors.size(); i++) {
            ProbTable sep = (ProbTable) neighbors.elementAt(i);
            LEG leg = (LEG) sep.getAdjacentProbTable(1);
            getLEGsHelper(leg, legs);
        }
    }

    int getMemory() {

        LEG root;
        int sum = 0;

        for (int i = 0; i < roots.size(); i++) {
            root = (LEG) roots.elementAt(i);
            sum += root.getMemory();
        }
        return sum;
    }

    public LEG[] getRoots() {
        LEG[] result = new LEG[roots.size()];
        roots.copyInto(result);
        return result;
    }

    void initCopy() {
        LEG root;

        for (int i = 0; i < roots.size(); i++) {
            root = (LEG) roots.elementAt(i);
            root.initCopy();
        }
    }

    /**
     * Only the first root is asked, so the answer assumes every tree agrees; an empty forest
     * reports false.
     */
    boolean isEvidenceAssigned() {

        LEG root;

        if (roots.size() == 0) {
            return false;
        }
        root = (LEG) roots.elementAt(0);
        return root.isEvidenceAssigned();
    }

    /**
     * n is the total of the observation multitudes, not the number of observations; e.g.
     * multitudes 2 and 3 give n = 5. An exception in one tree is discarded so the other trees
     * still learn.
     */
    int learnDatabase(Vector obs, double denominator, boolean learnP, boolean cal) {

        LEG root;
        Observation o;
        int i;
        int n = 0;

        // Determine count
        for (i = 0; i < obs.size(); i++) {
            o = (Observation) obs.elementAt(i);
            n += o.getMultitude();
        }
        // Learn each tree
        for (i = 0; i < roots.size(); i++) {
            root = (LEG) roots.elementAt(i);
            try {
                root.learnDatabase(obs, n, denominator, learnP);
            } catch (Exception e) {
            }
        }

        if (((learnP) && (UNCOMPLETE == 2)) || ((learnP) && (cal))) {
            for (int j = 0; j < roots.size(); j++) {
                root = (LEG) roots.elementAt(j);
                try {
                    root.reinitLearn();
                } catch (Exception e) {
                }
            }
        }
        return n;
    }

    void reinitLearn() throws KBE {

        LEG root;

        for (int i = 0; i < roots.size(); i++) {
            root = (LEG) roots.elementAt(i);
            root.reinitLearn();
        }
    }

    /**
     * Each rule moves to the first LEG, in sortedList order, that holds all its variables. A rule
     * that fits no LEG keeps its previous link.
     */
    void linkVarsAndRules(VarList vl, RuleList rl) throws KBE {

        Vector legs = new Vector();
        int i, j;
        Rule rule;
        LEG leg;
        VarVector vs;

        for (i = 0; i < roots.size(); i++) {
            LEG root = (LEG) roots.elementAt(i);
            root.sortedList(legs);
        }

        // find corresponding LEGs for all rules
        for (i = 0; i < rl.getCount(); i++) {
            rule = rl.getRule(i);
            vs = rule.getVars();

            for (j = 0; j < legs.size(); j++) {
                leg = (LEG) legs.elementAt(j);
                if (vs.subSetOf(leg)) {
                    if (rule.getLEG() != null) {
                        (rule.getLEG()).deleteRule(rule);
                    }
                    rule.setLEG(leg);
                    leg.addRule(rule);
                    break;
                }
            }
        }

        // link the variables to the LEGs
        for (i = legs.size() - 1; i >= 0; i--) {
            leg = (LEG) legs.elementAt(i);
            for (j = 0; j < leg.getVarCount(); j++) {
                leg.getVar(j).setLEG(leg);
            }
        }
    }

    void norm() throws KBE {

        LEG root;

        for (int i = 0; i < roots.size(); i++) {
            root = (LEG) roots.elementAt(i);
            root.normTree();
        }
    }

    void pack() {
        LEG root;

        for (int i = 0; i < roots.size(); i++) {
            root = (LEG) roots.elementAt(i);
            root.pack();
        }
    }

    void reinit() throws KBE {

        LEG root;

        for (int i = 0; i < roots.size(); i++) {
            root = (LEG) roots.elementAt(i);
            root.reinit();
        }
    }

    void reset() throws KBE {

        LEG root;

        for (int i = 0; i < roots.size(); i++) {
            root = (LEG) roots.elementAt(i);
            root.reset();
        }
    }

    void restoreCopy() {

        LEG root;

        for (int i = 0; i < roots.size(); i++) {
            root = (LEG) roots.elementAt(i);
            root.restoreCopy();
        }
    }
}
