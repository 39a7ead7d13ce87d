/*
 * Holds the settings and listener, but builds nothing until initialize() runs; that call creates
 * the Twitter fields panel, builds and lays out its controls, registers the listener on it and
 * adds it here. Until initialize() has run, getJsonTable() returns null.
 */
package edu.cmu.casos.textToNetworkWizard.gui;

import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperSettings;

import javax.swing.JPanel;

public class T2NTwitterProfilePanel extends JPanel {

    private NetMapperSettings ttnwSettings;
    private T2NTwitterFieldsPanel jsonTable = null;
    T2NTwitterFieldsPanelListener listener;

    public T2NTwitterProfilePanel(NetMapperSettings ttnwSettings, T2NTwitterFieldsPanelListener listener) {
        this.ttnwSettings = ttnwSettings;
        this.listener = listener;
    }

    public void initialize() {
        jsonTable = new T2NTwitterFieldsPanel(ttnwSettings);
        jsonTable.createControls();
        jsonTable.layoutControls();
        jsonTable.addListener(this.listener);
        add(jsonTable);
    }

    public T2NTwitterFieldsPanel getJsonTable() {
        return jsonTable;
    }

}
