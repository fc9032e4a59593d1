// Stand-in for the host program's learner type; the plug-in offers none.
package edu.cs.ai.kreator.models;

public abstract class Learner {
}
