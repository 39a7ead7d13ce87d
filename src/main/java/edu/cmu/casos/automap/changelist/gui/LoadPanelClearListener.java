/*
 * Forwards any action event to LoadPanel.clear, which clears the dialog and the panel's file list.
 */
package edu.cmu.casos.automap.changelist.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoadPanelClearListener implements ActionListener {
    final LoadPanel loadPanel;

    LoadPanelClearListener(LoadPanel loadPanel) {
        this.loadPanel = loadPanel;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        loadPanel.clear();
    }
}
