/*
 * Extends the ranked-entities report page with two options that apply only when the report covers
 * a series of networks. One is a list of central-network percentage levels and the other is a
 * checkbox for Hamming distances. Each time onMetaMatrixSelection runs, it first lets the parent
 * class react and then shows and enables both options only if the series has more than two
 * meta-networks. initUI calls the parent's initUI first and then adds the options in the center of
 * the content panel.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SemanticNetworkReportPanel extends RankedEntitiesReportPanel {

    private static final String INSTRUCTIONS1 =
            "<html>Select the central networks to compute. A central network of level X only contains links " +
            "common to X% of the networks. The percentages must be integral.";
    private CentralGraphComponent centralGraphComponent;

    private JCheckBox hammingDistanceCheckbox;

    public SemanticNetworkReportPanel(OldWizardMainPanel ownerPanel, Window dialog) {
        super(ownerPanel, dialog);
        initUI();
    }

    public void onMetaMatrixSelection() {
        super.onMetaMatrixSelection();
        // Needs at least three meta-networks. With exactly two, both options stay hidden and
        // disabled.
        boolean multipleNetworksSelected = (getGenerateReportsDialog().getReportMetaMatrixSeries().size() > 2);
        centralGraphComponent.setEnabled(multipleNetworksSelected);
        centralGraphComponent.setVisible(multipleNetworksSelected);
        hammingDistanceCheckbox.setEnabled(multipleNetworksSelected);
        hammingDistanceCheckbox.setVisible(multipleNetworksSelected);
    }

    public void initUI() {
        super.initUI();

        Box contentBox = new Box(BoxLayout.Y_AXIS);
        contentBox.add(Box.createVerticalStrut(5));
        centralGraphComponent = new CentralGraphComponent();
        contentBox.add(WindowUtils.alignLeft(centralGraphComponent));
        contentBox.add(Box.createVerticalStrut(5));
        hammingDistanceCheckbox = new JCheckBox("Compute hamming distances between networks");
        hammingDistanceCheckbox.setSelected(false);
        contentBox.add(WindowUtils.alignLeft(hammingDistanceCheckbox));

        getContentPanel().add(contentBox, BorderLayout.CENTER);
    }

    public boolean getComputeHammingDistances() {
        return hammingDistanceCheckbox.isSelected();
    }

    public List<String> getCentralGraphValues() {
        return centralGraphComponent.getSelected();
    }

    /**
     * Always accepts the page, so the percentage text is never checked here. Any non-digit text
     * simply acts as a separator in getSelected.
     */
    protected boolean validateUserInput() {
        return true;
    }


    private class CentralGraphComponent extends JComponent {

        private JTextField itemSelector;

        CentralGraphComponent() {
            setLayout(new BorderLayout());
            createComponents();
            layoutComponents();
        }

        void createComponents() {
            // The default text yields ["25", "50", "75", "100"] from getSelected.
            itemSelector = new JTextField("25, 50, 75, 100");
            itemSelector.setToolTipText("<html>Enter a comma or space separated<br>list of integer percentage values.");
        }

        void layoutComponents() {
            Box contentBox = new Box(BoxLayout.Y_AXIS);
            contentBox.add(WindowUtils.alignLeft(new JLabel(INSTRUCTIONS1)));
            contentBox.add(Box.createVerticalStrut(5));

            contentBox.add(WindowUtils.alignLeft(itemSelector));
            contentBox.add(Box.createVerticalStrut(5));
            add(WindowUtils.alignLeft(contentBox), BorderLayout.NORTH);
        }

        /**
         * Also disables the inner text field, because disabling a JComponent does not disable its
         * children.
         */
        public void setEnabled(boolean b) {
            itemSelector.setEnabled(b);
            super.setEnabled(b);
        }

        public List<String> getSelected() {
            // Splits on every non-digit character and then drops the empty pieces. For example,
            // "25, 50 75" splits into "25", "", "50", "75" and returns ["25", "50", "75"].
            // Likewise "12.5" yields "12" and "5", and "-10" yields "10".
            String[] splitString = itemSelector.getText().split("[^0-9]");
            List<String> result = new ArrayList<String>();
            for (String entry : splitString) {
                if (!entry.isEmpty()) {
                    result.add(entry);
                }
            }
            return result;
        }
    }
}
