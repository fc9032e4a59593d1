/*
 * Flattens a tree of LEGs and separators into a visiting order that a cursor walks forward. Two
 * parallel vectors hold each table and its calibration direction: null for a LEG, 1 for a
 * separator entered from its LEG's slots 1 and up, 0 for the separator in slot 0. getProbTable
 * returns null once the cursor passes the end.
 */
package spirit;

import java.util.Vector;

class IterationManagerPath {
	
	// Construction:
	static final int RECURSIVE = 0;
	static final int ITERATIVE = 1;
	static final int ITERATIVE_FULL = 2;
	
	// Fields:
	private Vector probTables;
	private Vector directions;
	private int actIndex = 0;
	
	private void addLEG(LEG leg) {
		probTables.addElement(leg);
		directions.addElement(null);
	}
	
	private void addSeparator(Separator sep,int direction) {
		probTables.addElement(sep);
		directions.addElement(new Integer(direction));
	}
	
	// Constructions (Tree traversal), recursive start:
	IterationManagerPath(LEG root,int method) {
		
		// Init.
		probTables = new Vector();
		directions = new Vector();
		
		// Construction: 
		switch (method) {
			// An unknown method leaves the path empty, so getProbTable returns null at once.
			case RECURSIVE: constructRecursive(root); break;
			case ITERATIVE: constructIterative(root); break;
			case ITERATIVE_FULL: constructIterativeFull(root); break;
		}
	}
	
	/**
	 * Visits the LEG, then for each separator in slots 1 and up goes down through it to its
	 * neighbor 1 and recurses, and last adds slot 0 when present.
	 */
	private void constructRecursive(LEG leg) {
		
		addLEG(leg);
		Vector n = leg.getNeighbors();
		for (int i = 1;i < n.size();i++) {
			Separator sep = (Separator)n.elementAt(i);
			addSeparator(sep,1);
			LEG son = (LEG)sep.getNeighbors().elementAt(1);
			constructRecursive(son);
		}
		if (n.elementAt(0) != null) {
			Separator sep = (Separator)n.elementAt(0);
			addSeparator(sep,0);
		}
	}
	
	private void constructIterative(LEG leg) {
		
		addLEG(leg);
		Vector n = leg.getNeighbors();
		for (int i = 1;i < n.size();i++) {
			Separator sep = (Separator)n.elementAt(i);
			addSeparator(sep,1);
			LEG son = (LEG)sep.getNeighbors().elementAt(1);
			constructIterative(son);
		}
		// Adds the LEG a second time after all its children.
		addLEG(leg);
		if (n.elementAt(0) != null) {
			Separator sep = (Separator)n.elementAt(0);
			addSeparator(sep,0);
		}
	}
	
	private void constructIterativeFull(LEG leg) {
		
		addLEG(leg);
		Vector n = leg.getNeighbors();
		for (int i = 1;i < n.size();i++) {
			Separator sep = (Separator)n.elementAt(i);
			addSeparator(sep,1);
			LEG son = (LEG)sep.getNeighbors().elementAt(1);
			constructIterativeFull(son);
			// Adds the LEG again after each child.
			addLEG(leg);
		}
		if (n.elementAt(0) != null) {
			Separator sep = (Separator)n.elementAt(0);
			addSeparator(sep,0);
		}
	}
	
	// Movement:
	void forward() {
		actIndex++;
	}
	
	/**
	 * Only valid at a separator entry, since LEG entries store null.
	 */
	int getDirectionOfCalibration() {
		return ((Integer)directions.elementAt(actIndex)).intValue();
	}
	
	ProbTable getProbTable() {
		if (actIndex == probTables.size())
			return null;
		else
			return (ProbTable)probTables.elementAt(actIndex);
	}
	
	void reset() {
		actIndex = 0;
	}
}
