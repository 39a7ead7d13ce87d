/*
 * Base for change-list dialog panels: keeps the owning dialog, uses a BorderLayout, and leaves
 * populate and refresh to subclasses.
 */
package edu.cmu.casos.automap.changelist.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public abstract class AbstractChangeListPanel extends JPanel {
  protected final ChangelistDialog dialog;

  public AbstractChangeListPanel(ChangelistDialog dialog) {
    super(new BorderLayout());
    this.dialog = dialog;
  }

  abstract void populate();
  abstract void refresh();
}
