package berger.logic;

import java.util.SortedSet;

/**
 * This interface is implemented by the classes whose instances depend on 
 * explicitly declared variables.
 *
 */
public interface DependsOnVariables {
    /**
     * The set is sorted so it can be passed directly to methods that take a SortedSet, such as
     * getFirstMinterm.
     */
    public SortedSet<Variable> variables();
}
