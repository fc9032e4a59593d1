/*
 * An Expression over a single variable; expression code collects that variable through getVars,
 * and a copy rebinds it into another variable list by index.
 */
package spirit;

import java.util.Vector;

abstract class Literal extends Expression {

    protected Variable var;

    Literal(Variable var) {
        super(false);
        this.var = var;
    }

    Literal() {
    }

    /**
     * With a new variable list, the variable is looked up by its index there; without one, the
     * copy shares the base variable.
     */
    protected Literal(Literal base, VarList nvl) throws KBE {
        super(base, nvl);
        if (nvl == null) {
            var = base.var;
        } else {
            var = nvl.getVarSafe(base.var.getIndex());
        }
    }

    /**
     * Always throws KBE.FATAL; a literal gives no conjunction through this path.
     */
    protected void getConjunction(Vector<int[]> conj, VarVector vars) throws KBE {
        throw new KBE(KBE.FATAL, "Literal.getConj");
    }

    protected void getVars(VarVector vars) throws KBE {
        vars.addVar(var);
        super.getVars(vars);
    }

    boolean isBayesian() {
        return false;
    }
}
