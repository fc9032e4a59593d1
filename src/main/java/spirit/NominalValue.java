/*
 * A value of a nominal variable, identified by its name, with utility starting at 0.0 through the
 * superclass.
 */
package spirit;

class NominalValue extends Value {

    private static final long serialVersionUID = 1L;

    private String name;

    NominalValue(String name) throws KBE {
        super(0.0);
        this.name = name;
    }

    NominalValue() {
    }

    int getMemory() {
        // Counts two bytes per character of the name.
        return name.length() * 2;  // CHAR: 2 Bytes
    }

    void rename(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
