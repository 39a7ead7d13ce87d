/*
 * Adds a "Parameters" page to the ranked-entities report panel where the user chooses whether to
 * transform the input meta-network into an inference network and whether to add it to the
 * meta-network panel. The two checkbox fields are created only in the page's lazyInitialize, so
 * the getters dereference null if called before that runs. Clicking the transform box enables or
 * disables the add box, and the add getter combines that enabled state with the selection.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class InfluenceNetReportPanel extends RankedEntitiesReportPanel {
    private static final String INSTRUCTIONS1 = "<html>The created Influence Net will use the above number of top ranked nodes from the Key Entities Ranking report measures.";
    private static final String INSTRUCTIONS2 = "<html>An Influence Network consists of a single entity class and a single directed, acyclic network. "
            + "If the selected meta-network is not in this format, then you should select to transform the meta-network into an Influence Net.";

    private JCheckBox createInferenceNetCheckbox;
    private JCheckBox addInferenceNetToPanelCheckbox;

    public InfluenceNetReportPanel(OldWizardMainPanel container,  Window parent) {
        super(container, parent);

        // ParametersPage is an inner class so its lazyInitialize can assign the outer panel's
        // checkbox fields that the getters read.
        initializePages(new ParametersPage());
    }

    public boolean getCreateInferenceNet() {
        return createInferenceNetCheckbox.isSelected();
    }

    public boolean getAddInfluenceNetToMetaMatrixPanel() {
        // Both conditions are required, so a checked add box counts only while the transform box
        // leaves it enabled.
        return addInferenceNetToPanelCheckbox.isEnabled() && addInferenceNetToPanelCheckbox.isSelected();
    }

    class ParametersPage extends PageListPanel.Page {
        ParametersPage() {
            super("Parameters");
        }

        @Override
        public void lazyInitialize() {
            super.lazyInitialize();

            WindowUtils.VerticalBoxPanel content = new WindowUtils.VerticalBoxPanel();
            content.strut(5);
            content.alignLeft(INSTRUCTIONS1);
            content.strut(10);
            content.alignLeft(INSTRUCTIONS2);
            content.strut(10);

            createInferenceNetCheckbox = new JCheckBox("Transform the input network into an inference network");
            content.alignLeft(createInferenceNetCheckbox);
            createInferenceNetCheckbox.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // This listener refers to the add box that is assigned a few lines below; that
                    // works because it runs only on a later user click.
                    addInferenceNetToPanelCheckbox.setEnabled(createInferenceNetCheckbox.isSelected());
                }
            });
            addInferenceNetToPanelCheckbox = new JCheckBox("Add inference network to the meta-network panel");
            content.alignLeft(addInferenceNetToPanelCheckbox);

            this.setLayout(new BorderLayout());
            this.add(content, BorderLayout.NORTH);
        }

        @Override
        public boolean validateUserInput() {
            // Every combination of the two checkboxes is accepted, so there is nothing to reject.
            return true;
        }

        @Override
        public void updatePanel() {
        }

        @Override
        public void release() {
        }

    }

}
