/*
 * Base wizard page whose save, moveTo and moveFrom do nothing, so subclasses override only the
 * hooks they need. createContentPanel returns null unless a subclass overrides it.
 */
package edu.cmu.casos.textToNetworkWizard.gui;

import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.textToNetworkWizard.T2NSettingsSaveInterface;

import javax.swing.JPanel;

public class T2NWizardPanel extends MultiplePageCasosDialog.Page implements T2NSettingsSaveInterface {

    public T2NWizardPanel() {
    }

    public void save() {
    }

    @Override
    protected JPanel createContentPanel() {
        return null;
    }

    public void moveTo() {
    }

    public void moveFrom() {
    }

}
