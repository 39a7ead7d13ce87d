/*
 * Shows log text in a read-only syntax text area inside a scroll pane, where the owner can
 * replace, clear or append lines.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.MultiplePageCasosDialog;

import javax.swing.JPanel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * A dialog page for viewing log text.
 */
class LogPage extends MultiplePageCasosDialog.Page {
    private RSyntaxTextArea textArea = new RSyntaxTextArea();
    
    public LogPage() {
        setTitle("View Log");
        textArea.setEditable(false);
    }
    
    public void clear() {
        textArea.setText("");
    }

    public void setText(String text) {
        textArea.setText(text);
    }
    
    /**
     * Each line is followed by a carriage return and line feed, so callers pass the line without
     * its own break.
     */
    public void addLine(String line) {
        textArea.append(line);
        textArea.append("\r\n");
    }

    @Override
    protected JPanel createContentPanel() {
        return WindowUtils.createCenterPanel(new RTextScrollPane(textArea));
    }
}
