/*
 * Checkbox list of the derived networks the Twitter import can build, with its controls laid out
 * below. initialize loads the given networks and then unchecks the common hashtags and common
 * words networks, so those two start off.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.twitter;

import edu.cmu.casos.dataimport.twitter.TwitterNetworkDerived;
import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.controls.itemselector.ItemSelector;

import java.awt.BorderLayout;
import java.util.Collection;

/**
 * Panel for selecting which derived networks to create during twitter import.
 */
public class TwitterCreateDerivedNetworksPanel extends CheckboxItemSelector<TwitterNetworkDerived> {
    public TwitterCreateDerivedNetworksPanel() {
        super(BorderLayout.SOUTH);
        setBorder(null);
    }

    @Override
    public void initialize(Collection<? extends TwitterNetworkDerived> itemList) {
        ItemSelector.Parameters parameters = new ItemSelector.Parameters();
        parameters.useScrollPane = false;
        parameters.sortItems = false;

        super.initialize(itemList);

        // These calls come after super.initialize, which adds the items being unchecked.
        super.setSelected(TwitterNetworkDerived.AA_COMMON_HASHTAGS, false);
        super.setSelected(TwitterNetworkDerived.AA_COMMON_WORDS, false);
    }
}
