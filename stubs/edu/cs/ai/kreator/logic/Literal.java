// Stand-in for the host program's literal: an atom or its strict negation.
package edu.cs.ai.kreator.logic;

public abstract class Literal {

	public enum TruthValue {
		TRUE, FALSE
	}
}
