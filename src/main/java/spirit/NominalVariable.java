/*
 * A variable whose values are named states: at least two, each name unique, non-empty and without
 * spaces when renamed. Values can be added, renamed, removed down to two, cloned, and exported as
 * text lines.
 */
package spirit;

import java.io.PrintWriter;
import java.util.Vector;

public class NominalVariable extends Variable {

    private static final long serialVersionUID = 1L;

	static String fileKey = "nominal";

    NominalVariable(String name, String[] initValues) throws KBE {

        super(name);
        // Fewer than two names throw KBE.NOT_ENOUGH_VALUES; a repeated name makes addValue throw
        // KBE.VALUE_EXISTS.
        if (initValues.length < 2) {
            throw new KBE(KBE.NOT_ENOUGH_VALUES);
        }
        for (int i = 0; i < initValues.length; i++) {
            addValue(initValues[i]);
        }
    }

    /**
     * Returns the new value's index, which is always the last position.
     */
    int addValue(String info) throws KBE {

        NominalValue value;

        if (findValue(info) != null) {
            throw new KBE(KBE.VALUE_EXISTS);
        }
        value = new NominalValue(info);
        valueList.addElement(value);
        return valueList.size() - 1;
    }

    /**
     * Values are rebuilt from their names. Index, enum, a copy of the rule vector, and the
     * ssPosX/ssPosY user info are carried over.
     */
    Variable _clone() throws KBE {

        NominalValue value;
        String[] s = new String[getArity()];

        for (int i = 0; i < getArity(); i++) {
            value = (NominalValue) valueList.elementAt(i);
            s[i] = value.toString();
        }
        NominalVariable nv = new NominalVariable(name, s);
        nv.index = index;
        nv.enume = enume;
        nv.setInRules((Vector) getInRules().clone());

        //Copies GUI stuff
        nv.setUserInfo("ssPosX", getUserInfo("ssPosX"));
        nv.setUserInfo("ssPosY", getUserInfo("ssPosY"));

        return nv;
    }

    void deleteValue(int valIndex) throws KBE {

        if ((valIndex < 0) || (valIndex >= getArity())) {
            throw new KBE(KBE.VALINDEX);
        }
        // Removing a value is refused when only two remain, keeping the arity at two or more.
        if (getArity() <= 2) {
            throw new KBE(KBE.NOT_ENOUGH_VALUES);
        }
        valueList.removeElementAt(valIndex);
    }

    Value findValue(String name) {

        NominalValue value;

        for (int v = 0; v < valueList.size(); ++v) {
            value = (NominalValue) valueList.elementAt(v);
            if (value.toString().equals(name)) {
                return value;
            }
        }
        return null;
    }

    void setValue(int valIndex, Object newValue) throws KBE {

        NominalValue value;
        String newName;

        if (newValue == null) {
            throw new KBE(KBE.ARGUMENT, "newValue");
        }
        // The duplicate check skips valIndex itself, so renaming a value to its own name passes.
        // This check runs before the empty-name and space check.
        for (int i = 0; i < getArity(); i++) {
            if (i != valIndex) {
                if (getValue(i).toString().equals(newValue.toString())) {
                    throw new KBE(KBE.VALUE_EXISTS);
                }
            }
        }
        value = (NominalValue) getValue(valIndex);
        newName = newValue.toString();
        if ((newName.length() == 0) || (newName.indexOf(' ') >= 0)) {
            throw new KBE(KBE.ILLEGAL_NAME, newName);
        }
        value.rename(newName);
    }

    /**
     * Writes e.g. states = ("a", "b"); and writes a utilities line only when at least one utility
     * is non-zero. A KBE while reading utilities drops that line silently.
     */
    void exportStates(PrintWriter file) {

        int arity = getArity();
        int i;
        String str;

        file.println("    type = " + fileKey + ";");

        // states
        str = "    states = (";
        for (i = 0; i < arity; i++) {
            str += "\"" + valueList.elementAt(i) + "\"";
            if (i < arity - 1) {
                str += ", ";
            }
        }
        file.println(str + ");");

        // utilities
        try {
            // First, check if one utility != 0.
            for (i = 0; i < getArity(); i++) {
                if (getValue(i).getUtility() != 0) {
                    break;
                }
            }
            if (i < getArity()) { // Found one
                str = "    utilities = (";
                for (i = 0; i < getArity(); i++) {
                    str += getValue(i).getUtility();
                    str += (i < getArity() - 1 ? ", " : ");");
                }
                file.println(str);
            }
        } catch (KBE keb) {
        }
    }
}
