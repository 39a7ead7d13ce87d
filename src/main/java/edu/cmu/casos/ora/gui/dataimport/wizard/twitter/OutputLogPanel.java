/*
 * Displays the parsing errors of the last Twitter import as plain text in a scrollable area, one
 * error per line. Each load replaces any earlier text, and a null list shows an empty log.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.twitter;

import edu.cmu.casos.dataimport.twitter.AbstractGraphImporterTwitter;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.fife.ui.rtextarea.RTextArea;

/**
 * Panel showing the output log from Twitter import.
 */
public class OutputLogPanel extends JPanel {
    private RTextArea textArea = new RTextArea();

    public OutputLogPanel() {
        super(new BorderLayout(5,5));
        add(new JScrollPane(textArea), BorderLayout.CENTER);
    }

    public void load(List<AbstractGraphImporterTwitter.ParsingError> errorList) {
        StringBuilder sb = new StringBuilder();
        if (errorList != null) {
            for (AbstractGraphImporterTwitter.ParsingError e : errorList) {
                sb.append(e);
                // A CRLF follows every entry, the last one included.
                sb.append("\r\n");
            }
        }
        textArea.setText(sb.toString());
    }
}
