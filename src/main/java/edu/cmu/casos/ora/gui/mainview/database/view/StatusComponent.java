/*
 * Shows one status message in a read-only, word-wrapped text area. The text area sits in a scroll
 * pane with a preferred size of 400 × 50, and each setStatus() call replaces the whole text.
 */
package edu.cmu.casos.ora.gui.mainview.database.view;

import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Read-only, word-wrapped text area that shows a status message.
  */
 public class StatusComponent extends JComponent {

  private JTextArea textArea;

  public StatusComponent() {
   setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
   init();
  }

  private void init() {
   textArea = new JTextArea();
   textArea.setEditable(false);
   // Gives the text area this component's font instead of the text area's own default.
   textArea.setFont(getFont());
   JScrollPane scrollPane = new JScrollPane(textArea);
   scrollPane.setPreferredSize(new Dimension(400, 50));
   textArea.setLineWrap(true);
   textArea.setWrapStyleWord(true);
   add(WindowUtils.alignLeft(scrollPane));
  }

  public void setStatus(String status) {
   textArea.setText(status);
  }

}
