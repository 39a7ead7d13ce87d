/*
 * Contract for preference pages: component, load, save and apply.
 */
package edu.cmu.casos.OraUI.preferences;

import javax.swing.JComponent;

public interface IPreferencesPanel
{
    public JComponent getComponent();

    public void load();

    public void save();

    public void apply();
}
