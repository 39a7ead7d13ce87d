/*
 * Panel of removable Most Likely Trail rows with a button that adds a new row. setTargetNodeIds
 * stores the node IDs that each new row offers as start nodes, and getMostLikelyTrailParameters
 * collects the parameters from every row currently in the panel.
 */
package edu.cmu.casos.ora.gui.reports.panels.trails;

import edu.cmu.casos.dataimport.trails.MostLikelyTrailParameters;
import edu.cmu.casos.gui.controls.DeleteButtonPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;

/**
 * Allow the user to add and remove most likely trail analyses
 */
public class MostLikelyTrailDeleteButtonPanel extends DeleteButtonPanel<MostLikelyTrailComponent> {
    /**
     * Owned list; setTargetNodeIds copies into it, so the caller's list can change later without
     * affecting it.
     */
    private final List<String> targetNodeIds = new ArrayList<String>();

    public MostLikelyTrailDeleteButtonPanel() {
        super(true);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JButton button = new JButton("Add Most Likely Trail");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addNewUserComponent();
            }
        });

        addButton(button);
    }

    /**
     * Clears and refills the list rather than keeping the caller's reference; rows already added
     * keep the IDs they were built with.
     */
    public void setTargetNodeIds(List<String> targetNodeIds) {
        this.targetNodeIds.clear();
        this.targetNodeIds.addAll(targetNodeIds);
    }

    /**
     * Only the new row gets the current IDs, so call setTargetNodeIds before rows are added.
     */
    protected void addNewUserComponent() {
        if (targetNodeIds != null) {
            final MostLikelyTrailComponent component = new MostLikelyTrailComponent();
            component.initialize(targetNodeIds);
            super.addUserComponent(component);
        }
    }

    /**
     * Builds one parameters object per row, in the order the base panel lists its rows; an empty
     * list means no trails were added.
     */
    public List<MostLikelyTrailParameters> getMostLikelyTrailParameters() {
        final List<MostLikelyTrailParameters> trailParameters = new ArrayList<MostLikelyTrailParameters>();
        for (MostLikelyTrailComponent trailComponent : super.getUserComponentList()) {
            trailParameters.add(trailComponent.getMostLikelyTrailParameters());
        }
        return trailParameters;
    }
}
