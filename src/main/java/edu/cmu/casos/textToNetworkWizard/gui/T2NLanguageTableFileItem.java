package edu.cmu.casos.textToNetworkWizard.gui;

import edu.cmu.casos.textToNetworkWizard.T2NInputFile;

/**
 * This wrapper class lets an input file be used as a table cell value.
 * Its toString method returns the file name for display.
 */
public class T2NLanguageTableFileItem {

    private T2NInputFile file;

    public T2NLanguageTableFileItem(T2NInputFile file) {
        this.file = file;
    }

    public T2NInputFile getT2NInputFile() {
        return file;
    }

    @Override
    public String toString() {
        // This name is what the file name column shows.
        return file.getFile().getName();
    }

    /**
     * Equal when the wrapped files are equal, so fileRemoved can find a row using a new wrapper.
     * hashCode is not overridden.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (!(obj instanceof T2NLanguageTableFileItem))
            return false;

        // Throws if this item wraps a null file.
        return getT2NInputFile().equals(((T2NLanguageTableFileItem) obj).getT2NInputFile());
    }
}
