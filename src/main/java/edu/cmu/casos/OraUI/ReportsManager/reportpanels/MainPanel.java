/*
 * First panel of the report dialog: the user picks a report and one or more dynamic meta-networks,
 * and may open a transform section. populate loads the networks and any preselected elements, then
 * refreshes the report list, the description, the Next button and the transform state, in that
 * order. Changes in the report selector, the meta-network selector or a transform button are
 * passed on to the owning GenerateReportsDialog. Next is enabled only when a report is chosen and
 * enough networks are selected for it, and the transform getters report a choice only while its
 * button is enabled.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.ReportSelectorComponent;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ToggleablePanel;
import edu.cmu.casos.Utils.controls.itemselectors.DynamicMetaMatrixItemSelector;
import edu.cmu.casos.Utils.controls.itemselectors.ItemSelector;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The main report panel, where the report and the input meta-networks are selected.
 * Changes to the transformation options update the sequence of sub-panels.
 *
 */
public class MainPanel extends AbstractReportPanel {
    /**
     * Shown in both the collapsed and the expanded view of TransformControl.
     */
    static final String TRANSFORM_LABEL = "<html><b>Transform:</b> select how to transform the meta-networks prior to running the report.";
    private ReportSelectorComponent reportSelectorComponent;
    public DynamicMetaMatrixItemSelector metaMatrixSelector;
    private ReportDescriptionControl reportDescriptionControl;
    private TransformControl transformControl;
    private final OraController controller;

    public MainPanel(final OldWizardMainPanel aMainPanel,  final GenerateReportsDialog reportsDialog) {
        super(aMainPanel, reportsDialog);
        // getReportsDialog casts the inherited parentWindow, so super must have stored a
        // GenerateReportsDialog. The controller must also be set before initializeControls, which
        // passes it to the report selector.
        controller = getReportsDialog().getOraFrame().getController();
        getPreviousButton().setEnabled(false);
        setIsLastPanel(true);
        initializeControls();
    }

    public GenerateReportsDialog getReportsDialog() {
        return (GenerateReportsDialog)parentWindow;
    }


    private void initializeControls() {
        reportSelectorComponent = new ReportSelectorComponent(controller);
        // Every change of the chosen report flows through updateReportSelection.
        reportSelectorComponent.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                updateReportSelection();
            }
        });
        reportDescriptionControl = new ReportDescriptionControl();
        final JLabel metaMatrixLabel = new JLabel("<html><b>Meta-Networks</b>: select one or more to analyze in the report.");

        metaMatrixSelector = new DynamicMetaMatrixItemSelector("South");
        metaMatrixSelector.setPreferredSize(new Dimension(300, 400));
        // Each selection change notifies the dialog, rechecks Next and toggles the transform
        // control.
        metaMatrixSelector.addSelectionListener(new ItemSelector.SelectionListener<DynamicMetaNetwork>() {

            @Override
            public void selectionChanged(DynamicMetaNetwork event) {
                onLocalMetaMatrixSelection();
            }
        });

        // transform
        transformControl = new TransformControl();

        // main
        final JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());

        reportDescriptionControl.setPreferredSize(new Dimension(20, 125));
        // top panel
        final Box topBox = Box.createVerticalBox();
        topBox.add(WindowUtils.alignLeft("<html><b>Reports:</b> select a report from the list or by category."));
        topBox.add(Box.createVerticalStrut(3));

        final JPanel reportSelectorPanel = new JPanel();
        reportSelectorPanel.setLayout(new BoxLayout(reportSelectorPanel, BoxLayout.Y_AXIS));
        reportSelectorPanel.setBorder(new TitledBorder(""));
        reportSelectorPanel.add(WindowUtils.alignLeft(reportSelectorComponent));
        reportSelectorPanel.add(Box.createVerticalStrut(5));
        reportSelectorPanel.add(WindowUtils.alignLeft(reportDescriptionControl));

        topBox.add(WindowUtils.alignLeft(reportSelectorPanel));

        mainPanel.add(topBox, BorderLayout.NORTH);

        // center panel

        final Box centerBox = Box.createVerticalBox();
        centerBox.add(Box.createVerticalStrut(5));
        centerBox.add(WindowUtils.alignLeft(metaMatrixLabel));
        centerBox.add(Box.createVerticalStrut(5));
        centerBox.add(WindowUtils.alignLeft(metaMatrixSelector));
        centerBox.add(Box.createVerticalStrut(5));
        centerBox.add(WindowUtils.alignLeft(transformControl));
        // Glue takes up the spare vertical space, so the controls above it stay packed together.
        centerBox.add(Box.createGlue());

        mainPanel.add(centerBox, BorderLayout.CENTER);

        getContentPanel().setLayout(new BorderLayout());
        getContentPanel().add(mainPanel, BorderLayout.CENTER);
    }

    public void populate(List<DynamicMetaNetwork> metaNetworks, final List<IDynamicMetaNetworkElement> selected) {
        ItemSelector.Parameters parameters = new ItemSelector.Parameters();
        // Items start selected only when there is exactly one meta-network: a list of one is
        // preselected, while a list of two starts with only what the loop below marks.
        parameters.defaultSelectionValue = (metaNetworks.size() == 1);
        // Keeps the items in the caller's order.
        parameters.sortItems = false;
        metaMatrixSelector.initialize(parameters, metaNetworks);
        // Each preselected element is mapped to its owning dynamic meta-network. A whole
        // DynamicMetaNetwork is simply selected. A single IMetaNetwork selects its owner and,
        // unless the owner is a meta-matrix emulation, also selects that network's date within it.
        // Elements of neither kind are skipped.
        for (IDynamicMetaNetworkElement iDynamicMetaNetworkElement: selected) {
            DynamicMetaNetwork dynamicMetaNetwork = (DynamicMetaNetwork) iDynamicMetaNetworkElement.getDynamicMetaNetwork();
            if (iDynamicMetaNetworkElement instanceof DynamicMetaNetwork) {
                metaMatrixSelector.setSelected(dynamicMetaNetwork, true);
            } else if (iDynamicMetaNetworkElement instanceof IMetaNetwork) {
                metaMatrixSelector.setSelected(dynamicMetaNetwork, true);
                if (dynamicMetaNetwork.isMetaMatrixEmulation()) {
                    metaMatrixSelector.setSelected(dynamicMetaNetwork, true);
                } else {
                    metaMatrixSelector.selectDate(dynamicMetaNetwork, ((IMetaNetwork)iDynamicMetaNetworkElement).getDate());
                }
            }

        }
        // Runs after the selector is filled: the report list first, then the selection update,
        // which rechecks Next against the new network count, then the transform state.
        updateReportChoices();
        updateReportSelection();
        updateTransformControl();
    }

    public void updateReportChoices() {
        reportSelectorComponent.populate();
    }

    public ReportSelectorComponent getReportSelectorComponent() {
        return reportSelectorComponent;
    }

    /**
     * A local update to record the selection of new inputs.
     */
    protected void onLocalMetaMatrixSelection() {
        // The dialog is told first; then Next and the transform control are recomputed from the
        // new selection.
        getReportsDialog().updatePanelMetaMatrixSelection();
        updateNextButton();
        updateTransformControl();
    }

    protected void updateTransformControl() {
        // With no network selected, every transform button is disabled, and the transform getters
        // then return false even for ticked buttons.
        transformControl.setEnabled(!metaMatrixSelector.getSelectedItems().isEmpty());
    }

    protected void updateNextButton() {
        // Example: a report whose minimumInputNetworks is 2, with one network selected, leaves
        // Next disabled, and selecting a second network enables it. With no report selected, Next
        // is disabled whatever the count.
        final int selSize = this.metaMatrixSelector.getSelectedCount();
        final OraReport report = getSelectedReport();
        if (report == null) {
            getNextButton().setEnabled(false);
        } else {
            getNextButton().setEnabled(selSize >= report.getProperties().minimumInputNetworks);
        }
    }

    protected void updateReportSelection() {
        // first update the selection in the panel sequence
        getGenerateReportsDialog().updateReportSelection();
        // update the report description
        final OraReport report = getSelectedReport();
        // populate ignores null, so the previous description stays on screen when no report is
        // selected.
        reportDescriptionControl.populate(report);
        // update the ability to proceed
        updateNextButton();
        // return focus to the report selector
        reportSelectorComponent.requestFocus();
    }

    // Selected items.

    /**
     * Get the currently selected report.
     * @return the selected report, or null if none is selected.
     */
    public OraReport getSelectedReport() {
        return reportSelectorComponent.getSelectedReport();
    }

    public boolean isTransformRemoveSelected() {
        return transformControl.isRemoveEntitiesSelected();
    }

    public boolean isTransformPartitionSelected() {
        return transformControl.isPartitionEntitiesSelected();
    }

    public boolean isTransformGeneralSelected() {
        return transformControl.isGeneralTransformationSelected();
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // Nested classes

    private class TransformControl extends ToggleablePanel implements ActionListener {
        Box collapsedComponent, expandedComponent;
        JCheckBox generalTransformationCheckbox;
        JRadioButton removeEntitiesCheckbox, partitionEntitiesCheckbox;

        public TransformControl() {
            super(25);
            collapsedComponent = Box.createVerticalBox();
            expandedComponent = Box.createVerticalBox();
            generalTransformationCheckbox = new JCheckBox("General mathematical transformations");
            removeEntitiesCheckbox = new JRadioButton("Remove nodes");
            partitionEntitiesCheckbox = new JRadioButton("Partition meta-networks by attribute value");
            removeEntitiesCheckbox.addActionListener(this);
            partitionEntitiesCheckbox.addActionListener(this);
            generalTransformationCheckbox.addActionListener(this);
            // Only the two radio buttons are grouped, so the general checkbox can be combined with
            // either. Neither radio starts selected, and once one is picked the group always keeps
            // one picked.
            final ButtonGroup group = new ButtonGroup();
            group.add(removeEntitiesCheckbox);
            group.add(partitionEntitiesCheckbox);
            collapsedComponent.add(WindowUtils.alignLeft(TRANSFORM_LABEL));
            expandedComponent.add(WindowUtils.alignLeft(TRANSFORM_LABEL));
            expandedComponent.add(Box.createVerticalStrut(3));
            final Box transBox = Box.createVerticalBox();
            transBox.add(WindowUtils.alignLeft(generalTransformationCheckbox));
            transBox.add(WindowUtils.alignLeft(removeEntitiesCheckbox));
            transBox.add(WindowUtils.alignLeft(partitionEntitiesCheckbox));
            transBox.setBorder(new EmptyBorder(0,10,0,0));
            expandedComponent.add(transBox);
            super.setCollapsedComponent(collapsedComponent);
            super.setExpandedComponent(expandedComponent);
            super.collapse();
        }

        @Override
        public void setEnabled(final boolean enabled) {
            removeEntitiesCheckbox.setEnabled(enabled);
            partitionEntitiesCheckbox.setEnabled(enabled);
            generalTransformationCheckbox.setEnabled(enabled);
        }

        public boolean isRemoveEntitiesSelected() {
            return isSelected(removeEntitiesCheckbox);
        }

        public boolean isPartitionEntitiesSelected() {
            return isSelected(partitionEntitiesCheckbox);
        }

        public boolean isGeneralTransformationSelected() {
            return isSelected(generalTransformationCheckbox);
        }

        /**
         * A ticked but disabled button counts as unselected, so clearing the meta-network
         * selection withdraws a transform choice without unticking it.
         */
        private boolean isSelected(final AbstractButton checkbox) {
            return checkbox.isEnabled() && checkbox.isSelected();
        }

        // ActionListener interface
        /**
         * One of the transformation buttons was pressed; update the panel sequence.
         * @param e the event.
         */
        @Override
        public void actionPerformed(final ActionEvent e) {
            getGenerateReportsDialog().updatePanelSequence();
        }
    }

    /**
     * Two stacked labels: the report's description, and its output formats with any input
     * requirement.
     */
    class ReportDescriptionControl extends Box {
        private JLabel reportDescriptionLabel, reportInfoLabel;

        public ReportDescriptionControl() {
            super(BoxLayout.Y_AXIS);
            createControls();
            layoutControls();
        }

        private void createControls() {
            reportDescriptionLabel = new JLabel();
            reportInfoLabel = new JLabel();
        }

        private void layoutControls() {
            add(reportDescriptionLabel);
            add(Box.createVerticalStrut(4));
            add(reportInfoLabel);
        }

        /**
         * Display Information for a Report.
         * @param report the report
         */
        public void populate(final OraReport report) {
            // Nothing changes for a null report. Example: a report with the comparison format, no
            // multi format and minimumInputNetworks 3 shows "single meta-network, side-by-side
            // comparison" and a second line asking for at least 3 networks; a minimum of 1 adds no
            // requirements line.
            String text = "";
            if (report != null) {
                text = "<html><b>Description: </b>" + report.getDescription();
                reportDescriptionLabel.setText(text);
                text = "<html><b>Output formats: </b>single meta-network";
                if (report.getProperties().hasComparisonFormat) {
                    text += ", side-by-side comparison";
                }
                if (report.getProperties().hasMultiFormat) {
                    text += ", multiple meta-network comparison";
                }
                if (report.getProperties().minimumInputNetworks > 1) {
                    // The br tag puts the requirement on its own line inside the HTML label.
                    text += "<br><b>Input requirements: </b> at least " + Integer.toString(report.getProperties().minimumInputNetworks) + " networks";
                }
                reportInfoLabel.setText(text);
            }
        }
    }

}
