/*
 * Builds the wizard page where the user ticks which Ego pair analyses to run and whether to return
 * the resulting Ego x Ego networks. The checkbox list is filled with every EgoTransitionPattern
 * constant. A selection listener keeps the network checkbox enabled only while at least one
 * analysis is ticked, and getAnalyses and isReturnNetworks read the choices back.
 */
package edu.cmu.casos.ora.gui.reports.panels.trails;

import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.controls.itemselector.ItemSelector;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

public class EgoTransitionPatternPanel extends PageListPanel.Page {
    private CheckboxItemSelector<EgoTransitionPattern> analysesSelector;
    private JCheckBox returnNetworksCheckbox;

    EgoTransitionPatternPanel() {
        super("Ego Pair Analysis");
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new BorderLayout(10, 10));

        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        panel.alignLeft("<html>Select how to find similar Ego nodes:");
        add(panel, BorderLayout.NORTH);

        analysesSelector = new CheckboxItemSelector<EgoTransitionPattern>();
        analysesSelector.initialize(Arrays.asList(EgoTransitionPattern.values()), false);
        add(analysesSelector, BorderLayout.CENTER);

        returnNetworksCheckbox = new JCheckBox("Return the Ego x Ego networks to the interface", false);
        // Starts disabled because the selector is initialized with nothing ticked, so there is no
        // network to return yet.
        returnNetworksCheckbox.setEnabled(false);
        add(returnNetworksCheckbox, BorderLayout.SOUTH);

        // We only allow the generation of Ego x Ego networks if at least one Ego similarity measure
        // is selected.
        analysesSelector.addSelectionListener(new ItemSelector.SelectionListener<EgoTransitionPattern>() {
            @Override
            public void selectionChanged(EgoTransitionPattern item) {
                returnNetworksCheckbox.setEnabled(analysesSelector.getSelectedCount() > 0);
            }
        });
    }

    public List<EgoTransitionPattern> getAnalyses() {
        return analysesSelector.getSelectedItems();
    }

    public boolean isReturnNetworks() {
        // Checks the enabled state as well as the tick, so a box left ticked after every analysis
        // was unticked reports false.
        return returnNetworksCheckbox.isEnabled() && returnNetworksCheckbox.isSelected();
    }

    /**
     * Nothing to free or refresh: the controls are built once in the constructor and keep their
     * state between visits.
     */
    @Override
    public void release() {
    }

    @Override
    public void updatePanel() {
    }

    /**
     * Always accepts the page, so an empty analysis list can pass on to later steps.
     */
    @Override
    public boolean validateUserInput() {
        return true;
    }
}
