/*
 * A numeric value whose utility always tracks the number, both when constructed and when changed
 * through setNumber.
 */
package spirit;

class NumberValue extends Value {

    private double number;

    NumberValue(double number) {
        super(number);
        this.number = number;
    }

    NumberValue() {
    }

    int getMemory() {
        return 10;  // 8 + 2 Bytes
    }

    double getNumber() {
        return number;
    }

    void setNumber(double newNumber) {
        number = newNumber;
        // Utility is kept equal to the number.
        utility = number;
    }

    public String toString() {

        // Whole numbers print without a decimal: 3.0 gives "3" but 2.5 gives "2.5". 1e10 exceeds
        // int range, so the cast changes it, the test fails, and Double.toString is used.
        if (number == (int) number) {
            try {
                return Integer.toString((int) number);
            } catch (Exception e) {
                return Integer.toString((int) number);
            }
        } else {
            try {
                return Double.toString(number);
            } catch (Exception e) {
                return Double.toString(number);
            }
        }
    }
}
