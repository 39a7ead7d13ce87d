// Stand-in for the Construct UI's text filter src.utils.d_listener (sibling program, not served):
// a document filter that lets through only the white-listed characters.
package src.utils;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class d_listener extends DocumentFilter {
    private String whitelist;

    public void set_whitelist_chars(String chars) {
        whitelist = chars;
    }

    private String filter(String text) {
        if (whitelist == null || text == null) {
            return text;
        }
        StringBuilder kept = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (whitelist.indexOf(c) >= 0) {
                kept.append(c);
            }
        }
        return kept.toString();
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
        super.insertString(fb, offset, filter(text), attr);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        super.replace(fb, offset, length, filter(text), attrs);
    }
}
