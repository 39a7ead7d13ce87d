/*
 * Base class for the report's input panels. Each panel gets a BorderLayout and the report
 * controller. Each must supply setup, release, a refresh from controller state, input validation
 * and a check for empty input.
 */
package edu.cmu.casos.ora.gui.reports.panels.immediateimpact;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public abstract class ImmediateImpactPanel extends JPanel {

    protected final ImmediateImpactReportPanel controller;

    public ImmediateImpactPanel(ImmediateImpactReportPanel controller) {
        super(new BorderLayout());
        this.controller = controller;
    }

    public abstract void initialize();

    public abstract void release();

    public abstract void updatePanel();

    public abstract boolean validateUserInput();

    public abstract boolean isEmptyUserInput();
}
