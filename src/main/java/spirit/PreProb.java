/*
 * Declares abstract probability queries and a package-private copy operation for subclasses to
 * implement.
 */
package spirit;

abstract public class PreProb {
  public abstract boolean isCertain();
  public abstract double prob();
  public abstract boolean valid(double low, double high);
  abstract PreProb _clone();
}
