package edu.cmu.casos.textToNetworkWizard;

import javax.swing.JFormattedTextField;

/**
 * Filters the text of a field to a valid file name: characters not allowed in file names are
 * dropped.
 */
public class T2NFileNameFormatter extends JFormattedTextField.AbstractFormatter {

    private static final long serialVersionUID = 1L;

    @Override
    public Object stringToValue(String text) {
        // Drops \ / : * ? " < > | and then trims, so " a:b?.txt " becomes "ab.txt". Null stays
        // null.
        return text == null ? null : text.replaceAll("[\\\\/:*?\"<>|]", "").trim();
    }

    @Override
    public String valueToString(Object value) {
        return value == null ? "" : value.toString();
    }
}
