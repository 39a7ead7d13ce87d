/*
 * A non-floatable toolbar with a search field, Next and Previous buttons, and Regex and Match Case
 * check boxes, which searches a text area through RSyntaxTextArea's SearchEngine. The text area
 * searched is the one set in the constructor or through setTextArea. When that is null, the
 * toolbar asks a registered SearchFieldEventListener for one. Pressing Enter in the field or
 * clicking Next searches forward, and Previous searches backward. When nothing matches, a "Text
 * not found" message dialog appears.
 */
package edu.cmu.casos.gui.controls;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.EventListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.SearchContext;
import org.fife.ui.rtextarea.SearchEngine;

public class TextAreaSearchField extends JToolBar implements ActionListener {
    /**
     * This may be null, in which case getTextAreaToSearch falls back to the listeners.
     */
    private JTextArea textArea;
    private JTextField searchField;
    private JCheckBox regexCB;
    private JCheckBox matchCaseCB;

    /**
     * Constructor.
     *
     * @param textArea The text area with which this toolbar is associated.
     */
    public TextAreaSearchField(RSyntaxTextArea textArea) {
        this.textArea = textArea;
        setFloatable(false);
        searchField = new JTextField(30);
        searchField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Enter calls findNext directly instead of going through actionPerformed; findNext
                // does its own null check on the text area.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    findNext(getTextAreaToSearch());
                }
            }
        });
        add(searchField);
        JButton button = new JButton("Next");
        // The action command strings "FindNext" and "FindPrev" are matched literally in
        // actionPerformed, so renaming one here means changing it there too.
        button.setActionCommand("FindNext");
        button.addActionListener(this);
        add(button);
        button = new JButton("Previous");
        button.setActionCommand("FindPrev");
        button.addActionListener(this);
        add(button);
        regexCB = new JCheckBox("Regex");
        add(regexCB);
        matchCaseCB = new JCheckBox("Match Case");
        add(matchCaseCB);
    }

    public void addSearchFieldEventListener(SearchFieldEventListener listener) {
        // listenerList is inherited from JComponent. Any number of listeners can be added, but
        // getTextAreaToSearch consults only the first element of the returned array.
        listenerList.add(SearchFieldEventListener.class, listener);
    }

    public void removeSearchFieldEventListener(SearchFieldEventListener listener) {
        listenerList.remove(SearchFieldEventListener.class, listener);
    }

    public JTextArea getTextArea() {
        return textArea;
    }

    public void setTextArea(RSyntaxTextArea textArea) {
        this.textArea = textArea;
    }

    /**
     * Listens for events from the search buttons.
     */
    public void actionPerformed(ActionEvent e) {
        JTextArea textAreaToSearch = getTextAreaToSearch();
        // With no text area to search, a button click does nothing and shows no dialog.
        if (textAreaToSearch != null) {
            String command = e.getActionCommand();
            if ("FindNext".equals(command)) {
                findNext(textAreaToSearch);
            } else if ("FindPrev".equals(command)) {
                findPrevious(textAreaToSearch);
            }
        }
    }


    /**
     * A text area set explicitly always wins. The listeners are asked only while the field is
     * null, so the answer can change from one search to the next.
     */
    private JTextArea getTextAreaToSearch() {
        JTextArea jTextArea = getTextArea();
        if (jTextArea == null) {
            SearchFieldEventListener[] listeners = listenerList.getListeners(SearchFieldEventListener.class);
            if (listeners.length > 0) {
                jTextArea = listeners[0].getTextAreaToSearch();
            }
        }
        return jTextArea;
    }

    private void findNext(JTextArea textAreaToSearch) {
        if (textAreaToSearch != null) {
            String text = searchField.getText();
            // An empty search string returns quietly, without the "not found" dialog.
            if (text.length() == 0) {
                return;
            }
            boolean forward = true;
            boolean matchCase = matchCaseCB.isSelected();
            // Whole-word matching is always off, because the toolbar has no control for it.
            boolean wholeWord = false;
            boolean regex = regexCB.isSelected();
            boolean found = find(textAreaToSearch, text, forward, matchCase, wholeWord, regex);
            if (!found) {
                JOptionPane.showMessageDialog(this, "Text not found");
            }
        }
    }


    /**
     * Searches from the caret and selects the match, as SearchEngine does with a SearchContext.
     */
    private static boolean find(JTextArea textArea, String text, boolean forward, boolean matchCase, boolean wholeWord, boolean regex) {
        // With regex set, SearchEngine treats text as a regular expression rather than a literal
        // string. The result is only whether a match was found.
        SearchContext context = new SearchContext(text, matchCase);
        context.setSearchForward(forward);
        context.setWholeWord(wholeWord);
        context.setRegularExpression(regex);
        return SearchEngine.find(textArea, context).wasFound();
    }

    private void findPrevious(JTextArea textAreaToSearch) {
        if (textAreaToSearch != null) {
            String text = searchField.getText();
            if (text.length() == 0) {
                return;
            }

            // This is the same as findNext except that the search runs backward.
            boolean forward = false;
            boolean matchCase = matchCaseCB.isSelected();
            boolean wholeWord = false;
            boolean regex = regexCB.isSelected();
            boolean found = find(textAreaToSearch, text, forward, matchCase, wholeWord, regex);
            if (!found) {
                JOptionPane.showMessageDialog(this, "Text not found");
            }
        }
    }


    /**
     * This supplies the text area at the moment a search runs, and it is consulted only while the
     * toolbar has no text area of its own.
     */
    public static interface SearchFieldEventListener extends EventListener {
        JTextArea getTextAreaToSearch();
    }
}
