/*
 * Matches two rows when the text in column index is the same in both, ignoring case; swapping the
 * rows gives the same answer, so it reports itself symmetric.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.matchquery;

public class EqualsPredicate extends Predicate<String[]> {

    private int index;

    public EqualsPredicate(int index) {
        this.index = index;
    }

    @Override
    public boolean isSymmetric() {
        return true;
    }

    public boolean evaluate(String[] row1, String[] row2) {
        // A row too short to have the column never matches and does not throw.
        if (index >= row1.length || index >= row2.length) {
            return false;
        }

        return row1[index].equalsIgnoreCase(row2[index]);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
