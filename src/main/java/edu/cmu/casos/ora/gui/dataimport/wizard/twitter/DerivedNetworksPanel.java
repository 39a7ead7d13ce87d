/*
 * A panel that offers every TwitterNetworkDerived value in a TwitterCreateDerivedNetworksPanel,
 * beneath an HTML label that joins the shared derived-network instructions with guidance specific
 * to Twitter import.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.twitter;

import edu.cmu.casos.dataimport.twitter.TwitterNetworkDerived;
import edu.cmu.casos.ora.gui.mainview.schema.MetaNetworkSchemaDialog;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;

class DerivedNetworksPanel extends JPanel {
    TwitterCreateDerivedNetworksPanel createPanel = new TwitterCreateDerivedNetworksPanel();
    DerivedNetworksPanel() {
        super(new BorderLayout(10,10));
        // Every derived network type is offered; which ones are checked is left to the create
        // panel.
        createPanel.initialize(Arrays.asList(TwitterNetworkDerived.values()));
        add(new JLabel("<html>" + MetaNetworkSchemaDialog.DERIVED_NETWORKS_INSTRUCTIONS + "<br>Select the derived networks to create during import; ORA automatically creates any derived networks when creating Twitter measures for reports. Un-check these to save memory during import."),
                BorderLayout.NORTH);
        add(createPanel, BorderLayout.CENTER);
    }
}
