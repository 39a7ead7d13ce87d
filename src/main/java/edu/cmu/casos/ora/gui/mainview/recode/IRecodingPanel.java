/*
 * Shared contract for recoding tabs: check the controls, then build the Recoding they describe.
 */
package edu.cmu.casos.ora.gui.mainview.recode;

import javax.swing.JComponent;

public interface IRecodingPanel {
  public Recoding getRecoding() throws Exception;
  public boolean validateControls(JComponent controlParent);
}
