/*
 * Matches two CSV rows when the cell at one column index holds the same text, ignoring case, so
 * "Red" and "red" match; it reports itself symmetric.
 */
package edu.cmu.casos.OraUI.importdatawizard.matchQuery;

public class EqualsPredicate extends Predicate<String []> {

    private int index;

    public EqualsPredicate(int i) {
        index = i;
    }

    @Override
    public boolean isSymmetric() {
        return true;
    }

    @Override
    public boolean evaluate(String[] row1, String[] row2) {
        // A row too short to hold the column never matches, whichever row it is.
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
