package spirit;

import java.io.PrintWriter;
import java.io.Serializable;

/**
  * Number variable class definition.
  */
  
public class NumberVariable extends Variable implements Serializable {
  
  private static final long serialVersionUID = 1L;
  
  /**
   * Written as the type tag by exportStates, so changing it changes the file format.
   */
  static String fileKey = "number";
  
  NumberVariable(String name, double[] initValues) throws KBE {
    super(name);

    if (initValues.length < 2) {
      throw new KBE(KBE.NOT_ENOUGH_VALUES); // Variable can not have less than two values.
    }
      
    // A duplicate in initValues is skipped by addValue, not reported, unless fewer than two
    // values remain.
    for (int i = 0; i < initValues.length; ++i) {
      addValue(initValues[i]);
    }
    if (getArity() < 2) {
      throw new KBE(KBE.NOT_ENOUGH_VALUES); // Variable can not have less than two values.
    }
  }
  
  /**
  * Add value. A number variable require that their values are sorted in
  * ascendent order. The new value is inserted in the position found
  * in the ordered list.
  * @param info Value.
  * @return Value index if success and -1 otherwise.
  * @exception KBE 
  */
  
  int addValue(double info) throws KBE {
    NumberValue value;
    int v;

    // The list stays in ascending order. For 1, 3, 5 adding 4 stops at index 2, giving 1, 3, 4, 5;
    // adding 6 runs off the end and appends.
    for (v = 0; v < valueList.size(); v++) {
      value = (NumberValue) valueList.elementAt(v);
      if (value.getNumber() == info) {
        // An equal value leaves the list unchanged.
        return -1;
      }
      else if (value.getNumber() > info) {
        break;
      }
    }

    value = new NumberValue(info);
    valueList.insertElementAt(value, v);
    return v;
  }
  
  Variable _clone() throws KBE {
    double[] values = new double[getArity()];

    for (int i = 0; i < getArity(); i++) {
      values[i] = ((NumberValue) valueList.elementAt(i)).getNumber();
    }

    // Rebuilding through the constructor keeps the order and the two-value minimum. The enume
    // reference is shared, and only the ssPosX and ssPosY user info is copied.
    NumberVariable nv = new NumberVariable(name, values);
    nv.index = index;
    nv.enume = enume;
    
    nv.setUserInfo("ssPosX", getUserInfo("ssPosX"));
    nv.setUserInfo("ssPosY", getUserInfo("ssPosY"));
    
    return nv;
  }
  
  /**
    * Delete value.
    * @param valIndex Value index. 
    * @exception KBE
  */

  public void deleteValue(int valIndex) throws KBE {
    // The index is checked first, so a bad index reports 23 even when only two values remain.
    if (valIndex < 0 || valIndex >= getArity()) {
      throw new KBE(KBE.VALINDEX); // Illegal value index.
    } else if (getArity() <= 2) {
      throw new KBE(KBE.NOT_ENOUGH_VALUES); // Variable can not have less than two values.
    }

    valueList.removeElementAt(valIndex);
  }
  
  Value findValue(double number) {
    NumberValue value;

    for (int v = 0; v < valueList.size(); v++) {
      value = (NumberValue) valueList.elementAt(v);
      // Only an exact match is found; otherwise null is returned.
      if (value.getNumber() == number) {
        return (value);
      }
    }

    return (null);
  }
  
  /**
    * Set value.
    * @param valIndex Value index.
    * @param newValue New value.
    * @exception KBE
  */
  
  void setValue(int valIndex, Object newValue) throws KBE {

    if (newValue == null || 
        !(newValue instanceof Double)) {
      throw new KBE(KBE.ARGUMENT, "newValue");  // Illegal argument.
    }

    double number = ((Double) newValue).doubleValue();
    double value;
    // Find the position of the new value in the ordered list.
    int i = 0;
    // The loop leaves i at the first value greater than the new one, or at the arity.
    for (i = 0; i < getArity(); i++) {
      value = ((NumberValue) getValue(i)).getNumber();
      if (value == number) {
        throw new KBE(KBE.VALUE_EXISTS); // Repeated value.
      } else if (value > number) {
        break;
      }
    }

    // Avoid a new sort
    if (valIndex == i || valIndex == i - 1) {
      NumberValue value1 = (NumberValue) getValue(valIndex);
      value1.setNumber(number);
    } else {
      NumberValue value1 = (NumberValue) getValue(valIndex);
      value1.setNumber(number);
      if (valIndex < i) {
        valueList.removeElementAt(valIndex);
        // Removing shifts later entries left, hence i - 1. For 1, 3, 5, 7 setting index 0 to 6
        // gives i = 3 and yields 3, 5, 6, 7.
        valueList.insertElementAt(value1, i - 1);
      } else {
        valueList.removeElementAt(valIndex);
        valueList.insertElementAt(value1, i);
      }
    }
  }
  
  /**
   * Export states. Write the list of states.
   * @param w File writer.
   */
  
  void exportStates(PrintWriter w) {
    String str;
    
    w.println("    type = " + fileKey + ";"); 
    str = "    states = (";
    int arity = getArity();
    // Values are written in list order with separators only between entries.
    for (int i = 0; i < arity; i++) {
      str += valueList.elementAt(i);      
      if (i < arity - 1) {      
        str += ", ";
      }
    }
    w.println(str + ");");
  }
}
