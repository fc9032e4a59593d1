package spirit;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

public abstract class Variable extends InfoObject
{

    /**
     * Constructor of a Variable with given name.
     *
     * @param name must be a legal Spirit variable name
     * @throws KBE if name is illegal
     */
    Variable(String name) throws KBE
    {
        // Rejects an empty name and any of space, tab, carriage return, double quote, &, |, ! and
        // =, each with KBE 29. A null name throws NullPointerException.
        testName(name);
        this.name = name;
    }

    /* 
     *    N A M E
     */
    /** name must not be "" or contain one of the characters  " &|!= */
    String name;
    /** argument 'name' must be a legal Spirit variable name: non-empty and without special characters */
    void rename(String name) throws KBE
    {
        testName(name);
        this.name = name;
    }

    /*
    * TEST
    *
    */
    /** argument 'name' must be a legal Spirit variable name: non-empty and without special characters */
    private void testName(String name) throws KBE
    {
        if (name.length() == 0)
            throw new KBE(KBE.ILLEGAL_NAME);
        String illegalChars = " \t\r\"&|!=";
        for (int i = 0; i < illegalChars.length(); i++)
        {
            if (name.indexOf(illegalChars.charAt(i)) >= 0)
                throw new KBE(KBE.ILLEGAL_NAME);
        }
    }
    
    

    /**
     * Returns expected utility of this variable.
     * Beliefs of this variable must be set, utilities of values must make sense.   
     * @return expected utility
     * @throws KBE 
     */
    public double expectedValue() throws KBE
    {
        // Calls valueProb for every value, so it fills the probability buffer and needs a LEG.
        double exp = 0.0;
        for (int i = 0; i < valueList.size(); i++)
            exp += valueProb(i) * getValue(i).getUtility();

        return exp;
    }

    /**
     *
     * @param file PrintWriter
     */
    void exportFile(PrintWriter file) throws KBE
    {
        file.println("node " + name + " {");

        exportStates(file);
        Enumeration keys = getUserInfoKeys();
        while (keys.hasMoreElements())
        {
            String key = (String) keys.nextElement();
            Object info = getUserInfo(key);
            // Each user info value is written through its toString inside double quotes.
            file.println("    " + key + " = \"" + info + "\";");
        }
        // enume stays -1 unless it is set, and -1 means no enum line is written.
        if (enume >= 0)
            file.println("    " + enumKey + " = " + enume + ";");
        file.println("}");
    }

    /**
     *
     * @param file PrintWriter
     */
    abstract void exportStates(PrintWriter file);

    /**
     *
     * @return int
     */
    public int getArity()
    {
        return valueList.size();
    }

    /*
     *       E N U M
     */
    static String enumKey = "enum";

    int enume = -1;

    public int getEnum()
    {
        return enume;
    }

    public void setEnum(int enume)
    {
        this.enume = enume;
    }

    /*
    * INDEX
    *
     */
    int index = -1;

    public int getIndex()
    {
        return index;
    }

    void setIndex(int index)
    {
        this.index = index;
    }

    /*
    *   I N   L   E   G
     */
    /** the LEG this variable is part of, may be null. */
    private LEG inLEG;

    /** 
     * 
     * @return the LEG this variable belongs to or
     * <code>null</code> if it is does not belong to a
     * <code>LEG</code>.
     */
    public LEG getLEG()
    {
        return inLEG;
    }

    void setLEG(LEG leg)
    {
        inLEG = leg;
    }

    int getMemory()
    {
        int sum = 0;
        for (int i = 0; i < valueList.size(); i++)
            sum += valueList.elementAt(i).getMemory();
        return sum;
    }

    /*
    * IN RULES
    *
    * a collection of those rules where this variable is a var
     */
    private Vector<Rule> inRules = new Vector<Rule>();

    void addRule(Rule rule)
    {
        inRules.addElement(rule);
    }

    abstract Variable _clone() throws KBE;

    void deleteRule(Rule rule)
    {
        inRules.removeElement(rule);
    }

    /**
     * Returns the rules this variable is part of.
     * With concOnly, conditionals are only included if this variable is among their conditioned variables.
     */
    public Vector<Rule> getRules(boolean concOnly) throws KBE {
        // With concOnly a new vector is built. A Conditional is kept only if this variable is in
        // cond.getVars(1), while every other rule kind is always kept.
        if (concOnly) {
            Vector<Rule> rs = new Vector<Rule>();
            for (int i = 0; i < inRules.size(); i++) {
                Rule rule = inRules.elementAt(i);
                if (rule instanceof Conditional) {
                	Conditional cond = (Conditional) rule;
                	VarVector vs = cond.getVars(1);
                	if (vs.contains(this)) {
                		rs.addElement(rule);
                	}
                } else {
                    // Probabilities, Expressions, Utilities
                    rs.addElement(rule);
                }
            }
            return rs;
        } else {
            // This is the live internal list, so changes to it alter this variable's rules.
            return inRules;
        }
    }

    /* 
    *       V A L U E
     */
    /**
     *
     * @param valIndex int
     * @return double
     * @throws KBE KBE
     */
    public double getUtility(int valIndex) throws KBE {
        Value value = getValue(valIndex);
        return value.getUtility();
    }

    /**
     *
     * @return Value
     * @param valIndex int
     * @throws KBE KBE
     */
    public Value getValue(int valIndex) throws KBE
    {
        if (valIndex < 0 || valIndex >= getArity())
            throw new KBE(KBE.VALINDEX, new Integer(valIndex));
        return valueList.elementAt(valIndex);
    }

    int getValueIndex(Value value) throws KBE
    {
        int valIndex = valueList.indexOf(value);
        if (valIndex < 0){
        	throw new KBE(KBE.FATAL, "Variable.getValueIndex "+name+"-"+value);        
        }
        return valIndex;
    }

    /**
     * returns -1 for "?"
     */
    int getValueIndex(String valueName)
    {
        // "?" and an unknown name both give -1; a caller tells them apart by the name.
        if (valueName.equals("?"))
            return -1;

        for (int i = 0; i < valueList.size(); i++)
        {
            // The checks are independent, so the first value in list order that matches wins.
            Value tempValue = valueList.get(i);
            if (tempValue instanceof BooleanValue)
            {
                // A boolean value matches a three-character name that has ".0" at position 1 and
                // starts with the value's string form.
                if (valueName.indexOf(".0") == 1
                        && valueName.length() == 3
                        && valueName.startsWith(tempValue.toString()))
                    return i;
            }
            if (tempValue instanceof NominalValue)
            {
                // s muss genau so heissen wie Nominalwertname
                if (tempValue.toString().equals(valueName))
                    return i;
            }
            if (tempValue instanceof NumberValue)
            {
                if (tempValue.toString().equals(valueName))
                    return i;
            }
            if (tempValue instanceof IntervalValue && tempValue.toString().equals(valueName))
                return i;
        }
        return -1;
    }

    /**
     *
     * @return String
     * @param valIndex int
     * @throws KBE
     */
    public String getValueName(int valIndex) throws KBE
    {
        Value value = getValue(valIndex);
        return value.toString();
    }

    /**
     *  a sorted list of all possible values of this variables
     *  can be Nominal (no sorting), Number or Boolean
     */
    Vector<Value> valueList = new Vector<Value>();

    /**
     *  name
     */
    public String toString()
    {
        return name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Writes the utilities as nominal variables do: only if one of them is not 0.
     */
    void exportUtilities(PrintWriter file)
    {
        String str = "";
        boolean some = false;
        for (int i = 0; i < getArity(); i++)
        {
            double utility = valueList.elementAt(i).getUtility();
            some |= utility != 0;
            str += utility + (i < getArity() - 1 ? ", " : ");");
        }
        if (some)
            file.println("    utilities = (" + str);
    }

    abstract void setValue(int valIndex, Object value) throws KBE;


    /*************************************************************************
     *                             P R O B S                                 *
     *************************************************************************/

    private double probBuffer[] = null;

    synchronized void invalidateBufferedProbs()
    {
        probBuffer = null;
    }

    /**
     * Returns the probability of the value with index
     * <code>valIndex</code>.
     *
     * @return
     * @param valIndex int
     * @throws KBE
     */
    public synchronized double valueProb(int valIndex) throws KBE
    {
        // Computed lazily once and reused until invalidateBufferedProbs clears it. Only arity-1
        // values are asked from the LEG, and the last gets 1 minus their sum, e.g. 0.2 and 0.5
        // give 0.3, so rounding error lands there. Needs inLEG set and an arity of at least 1.
        if (probBuffer == null)
        {
            int a = getArity();
            probBuffer = new double[a];
            double sum = 0;
            for (int i = 0; i < a - 1; i++)
            {
                probBuffer[i] = inLEG.sumValueConfigs(this, i);
                sum += probBuffer[i];
            }
            probBuffer[a - 1] = 1.0 - sum;
        }
        return probBuffer[valIndex];
    }
    private double probBufferOld[] = null;

    /**
     * Dropping the snapshot makes valueProbOld fall back to the current beliefs.
     */
    public void clearProbBufferOld()
    {
        probBufferOld = null;
    }

    public void setProbBufferOld()
    {
        // probBufferOld shares its array with probBuffer. After invalidateBufferedProbs, the old
        // array survives as the snapshot while a fresh one is computed.
        if (probBuffer == null)
        {
            // Any exception is swallowed. probBuffer is dropped again, so valueProb computes
            // afresh, and probBufferOld is not updated.
            try
            {
                int a = getArity();
                probBuffer = new double[a];
                double sum = 0;
                for (int i = 0; i < a - 1; i++)
                {
                    probBuffer[i] = inLEG.sumValueConfigs(this, i);
                    sum += probBuffer[i];
                }
                probBuffer[a - 1] = 1.0 - sum;
                probBufferOld = probBuffer;
            }
            catch (Exception e)
            {
                probBuffer = null;
            }
        }
      
        else probBufferOld = probBuffer;
    }

    /**
     * alt beliefs
     * @return
     */
    public double[] getProbBufferOld()
    {
        return probBufferOld;
    }

    /**
     * returns prob or old prob value
     * @param valIndex
     * @return
     * @throws KBE
     */
    public double valueProbOld(int valIndex) throws KBE
    {
        // Without a snapshot this returns the current probability instead.
        if (probBufferOld == null)
        {
            return valueProb(valIndex);
        }
        else
        {
            return probBufferOld[valIndex];
        }
    }
    
    public Vector getInRules() {
		return inRules;
	}

	public void setInRules(Vector<Rule> inRules) {
		// Replaces the list itself, so later addRule and deleteRule calls act on the given vector.
		this.inRules = inRules;
	}

	
	/*
	 * Compare two variables by name
	 */
	@Override
	public int hashCode() {
		// The hash uses only name, matching equals. Renaming a variable held in a hash-based
		// collection leaves it in the bucket for its old name.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class must match, so variables of different subclasses with the same name are
		// unequal.
		if (getClass() != obj.getClass())
			return false;
		Variable other = (Variable) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	
	
}
