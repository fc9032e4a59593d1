/*
 * Carries an error code from the constants below plus a list of extra info objects. toString picks
 * the text for the code from a table ordered like the constants, so a new code needs its text at
 * the same position. When the info starts with two Integers and has at least three entries it is
 * shown as a position; otherwise every entry is listed.
 */
package spirit;

import java.util.Vector;

public class KBE extends Exception {

	// Fields:
	private static final long serialVersionUID = 1L;
	private int code;
	/**
	 * Starts empty, so the one-argument constructor yields just the code text.
	 */
	private Vector info = new Vector();
	
	// ErrorCodes:
	public static final int FATAL = 0;
	public static final int AMBIGUOUS = 1;
	public static final int ARGUMENT = 2;
	public static final int CONTRADICTION = 3;
	public static final int DATABASE = 4;
	public static final int EMPTY_RULE = 5;
	public static final int EMPTY_SET = 6;
	public static final int ENUM = 7;
	public static final int EVIDENCE = 8;
	public static final int EXPECTING = 9;
	public static final int EXPECTING_PROB = 10;
	public static final int FILE = 11;
	public static final int ITERATING = 12;
	public static final int LEGSIZE = 13;
	public static final int LEG_ZERO = 14; 
	public static final int NOT_ENOUGH_VALUES = 15;
	public static final int NOT_INTERVAL = 16;
	public static final int OPIMPNOW = 17;
	public static final int RULEINDEX = 18;
	public static final int RULE_FACT = 19;
	public static final int RULE_PASSIVE = 20;
	public static final int UNDEF_VALUE = 21;
	public static final int UNDEF_VARIABLE = 22;
	public static final int VALINDEX = 23;
	public static final int VALUE_EXISTS = 24;
	public static final int VAR_EXISTS = 25;
	public static final int VARINDEX = 26;
	public static final int VARTYPE = 27;
	public static final int WRONG_TYPE = 28;
	public static final int ILLEGAL_NAME = 29;
	public static final int ILLEGAL_CONDITIONAL = 30;
	
	KBE(int code) {
		this.code = code;
	}
	
	public KBE(int code,Object msg) {
		this.code = code;
		info.addElement(msg);
	}
	
	void addInfo(Object obj) {
		info.addElement(obj);
	}
	
	public int getCode() {
		return code;
	}
	
	/**
	 * Returns the stored vector itself, so changes made through it appear in toString.
	 */
	public Vector getInfo() {
		return info;
	}
	
	public String toString() {
		// Index 0 serves FATAL; a code outside 0 to 30 makes the lookup below throw
		// ArrayIndexOutOfBoundsException.
		String[] msg = new String[] {"Contradiction ",
		/* AMBIGUOUS: */																							"Ambiguous operators need parantheses",
		/* ARGUMENT: */																								"Invalid argument",
		/* CONTRADICTION: */																					"Contradiction in learn process",
		/* DATABASE: */																								"Database error",
		/* EMPTY_RULE: */																							"Rule describes the empty set",
		/* EMPTY_SET: */																							"Literal describes the empty set",
		/* ENUM: */																										"Illegal variable enumeration for rebuild",
		/* EVIDENCE: */																								"Evidence assigned to KBase",
		/* EXPECTING: */																							"Expecting",
		/* EXPECTING_PROB: */																					"Expecting a probability",
		/* FILE: */ 																									"File error:",
		/* ITERATING: */																							"The KBase is actually iterating",
		/* LEGSIZE: */																								"LEG maximal size overflow",
		/* LEG_ZERO: */																								"Contradiction: LEG completely zero",
		/* NOT_ENOUGH_VALUES: */																			"Not enough values for a variable",
		/* NOT_INTERVAL: */																						"Not an interval",
		/* OPIMPNOW: */																								"Operation impossible in the KBase's current state",
		/* RULEINDEX: */																							"RuleIndex out of range",
		/* RULE_FACT: */																							"The specified rule is a fact",
		/* RULE_PASSIVE: */																						"The specified rule is passive",
		/* UNDEF_VALUE: */																						"Undefined value for the specified variable",
		/* UNDEF_VARIABLE: */																					"Undefined variable",
		/* VALINDEX: */																								"Value index out of range",
		/* VALUE_EXISTS: */																						"Value already exists",
		/* VAR_EXISTS: */																							"Variable with this name already exists",
		/* VARINDEX: */																								"Variable index out of range",
		/* VARTYPE: */																								"Operation illegal with variables of this type",
		/* WRONG_TYPE: */																							"Wrong type - expecting", 
		/* ILLEGAL_NAME  */																						"Illegal name",
		/* ILLEGAL_CONDITIONAL */																			"Illegal nested conditional expression"};				

		String str = "Error #"+code+": "+msg[code];
		if (info.size() > 0) {
			// Example: info 3, 7, "foo" with code 9 gives "Error #9: Expecting foo (Position:
			// 3,7)"; the third entry is printed only if it is a String.
			if (info.size() > 2 && info.elementAt(0) instanceof Integer &&
					info.elementAt(1) instanceof Integer) {
				if (info.elementAt(2) instanceof String)
					str += " "+info.elementAt(2);
				str += " (Position: "+info.elementAt(0)+","+info.elementAt(1)+")";
			} else if (info.size() > 0) {
				str += " (Info: ";
				for (int i = 0;i < info.size();i++) {
					str += info.elementAt(i);
					if (i < info.size()-1)
						str += ", ";
				}
				str += ")";
			}
		}
		return str;
	}

}
