/*
 * Multi-line, read-only status display: a word-wrapping text area inside a scroll pane preferring
 * 400 by 50 pixels, where setStatus replaces the whole text.
 */
package edu.cmu.casos.OraUI.mainview.DatabaseTool.view;

import edu.cmu.casos.Utils.WindowUtils;

import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class StatusComponent extends JComponent {
  private JTextArea textArea;

  /**
   * Instantiates a new status component.
   */
  public StatusComponent() {
    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    init();
  }

  /**
   * Inits the controls.
   */
  private void init() {
    this.textArea = new JTextArea();
    this.textArea.setEditable(false);
    this.textArea.setFont(this.getFont());
    JScrollPane areaScrollPane = new JScrollPane(textArea);
    areaScrollPane.setPreferredSize(new Dimension(400, 50));
    // Wrapping at word boundaries keeps long messages inside the width, and the scroll pane
    // handles any overflow vertically.
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    this.add(WindowUtils.alignLeft(areaScrollPane));
  }

  /**
   * Sets the status message.
   *
   * @param status the new status
   */
  public void setStatus(String status) {
    this.textArea.setText(status);
  }
}
