/*
 * Base for concept map editor panels laid out with a BorderLayout, each reading the map through
 * the shared dialog so every panel sees the same map; subclasses fill themselves in populate and
 * update in refresh.
 */
package edu.cmu.casos.automap.conceptmap.gui;

import edu.cmu.casos.automap.conceptmap.ConceptMap;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Common class for all concept map editor panels
 *
 * @see ConceptMapDialog
 */
public abstract class AbstractConceptMapPanel extends JPanel {
    protected final ConceptMapDialog dialog;

    public AbstractConceptMapPanel(ConceptMapDialog mapDialog) {
        super(new BorderLayout());
        this.dialog = mapDialog;
    }

    public ConceptMap getConceptMap() {
        return dialog.getConceptMap();
    }

    abstract void populate();
    abstract void refresh();

}
