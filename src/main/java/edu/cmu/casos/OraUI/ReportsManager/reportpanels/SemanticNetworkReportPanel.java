/*
 * Adds two report options to the ranked-entities panel: a text field of consensus percentages for
 * central networks, and a checkbox for Hamming distances between networks. initUI stacks both in a
 * vertical box at the content panel's center. updatePanel shows and enables them only when the
 * network series holds more than two networks. getCentralGraphValues turns the typed text into a
 * list of digit strings. validateUserInput accepts any input.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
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

/**
 * Option panel for determining which central networks to compute. 
 */
public class SemanticNetworkReportPanel extends RankedEntitiesReportPanel {
    /**
     * Label text shown above the percentage field inside CentralGraphComponent.
     */
    private static final String INSTRUCTIONS1 =
            "<html>Select the central networks to compute. A central" +
                    " network of level X only contains links common to X% " +
                    "of the networks. The percentages must be integral.";

    private CentralGraphComponent centralGraphComponent;
    private JCheckBox hammingDistanceCheckbox;

    /**
     * The constructor calls initUI, so both option components exist once construction finishes;
     * updatePanel and the getters rely on that.
     */
    public SemanticNetworkReportPanel(final OldWizardMainPanel wizardFrame, final Window window) {
        super(wizardFrame, window);
        initUI();
    }

    /**
     * Update panel state. 
     * 
     * Options for specifying the central networks to report on require at least three networks.
     */
    public void updatePanel() {
        super.updatePanel();
        // size() > 2 requires at least three networks. With two or fewer, both options are hidden
        // and disabled, but the getters still return whatever they hold.
        final boolean isEnabled = this.getMetaMatrixSeries().size() > 2;

        centralGraphComponent.setEnabled(isEnabled);
        centralGraphComponent.setVisible(isEnabled);

        hammingDistanceCheckbox.setEnabled(isEnabled);
        hammingDistanceCheckbox.setVisible(isEnabled);
    }

    /**
     * Initialize for display.
     */
    public void initUI() {
        super.initUI();

        final Box centerBox = new Box(BoxLayout.Y_AXIS);

        centerBox.add(Box.createVerticalStrut(5));
        centralGraphComponent = new CentralGraphComponent();
        centerBox.add(WindowUtils.alignLeft(centralGraphComponent));

        centerBox.add(Box.createVerticalStrut(5));

        hammingDistanceCheckbox = new JCheckBox("Compute hamming distances between networks");
        // Unchecked at start, so getComputeHammingDistances returns false until the user ticks it.
        hammingDistanceCheckbox.setSelected(false);

        centerBox.add(WindowUtils.alignLeft(hammingDistanceCheckbox));

        getContentPanel().add(centerBox, BorderLayout.CENTER);
    }

    /**
     * Default is false.
     * @return
     */
    public boolean getComputeHammingDistances() {
        return hammingDistanceCheckbox.isSelected();
    }

    /**
     * Get the levels of consensus selected by the UI as a list of string values.
     * @return
     */
    public List<String> getCentralGraphValues() {
        // Return the list of central graphs desired.
        return centralGraphComponent.getSelected();
    }

    /**
     * Input of Semantic Network Report UI always valid.
     */
    protected boolean validateUserInput() {
        // Always true, so this panel never blocks moving forward; the percentage text is not
        // checked here.
        return true;
    }

    /**
     * Panel for input of central graph levels.
     */
    private class CentralGraphComponent extends JComponent {
        private JTextField itemSelector;

        CentralGraphComponent() {
            setLayout(new BorderLayout());
            createComponents();
            layoutComponents();
        }

        void createComponents() {
            // With this default text, getSelected returns ["25", "50", "75", "100"].
            itemSelector = new JTextField("25, 50, 75, 100");
            itemSelector.setToolTipText("<html>Enter a comma or space separated<br>list of integer percentage values.");
        }


        void layoutComponents() {
            final Box textBox = new Box(BoxLayout.Y_AXIS);

            final JLabel textLabel = new JLabel(INSTRUCTIONS1);

            textBox.add(WindowUtils.alignLeft(textLabel));

            textBox.add(Box.createVerticalStrut(5));

            textBox.add(WindowUtils.alignLeft(itemSelector));

            textBox.add(Box.createVerticalStrut(5));

            add(WindowUtils.alignLeft(textBox), BorderLayout.NORTH);
        }


        /**
         * Passes the state to the inner text field as well, because disabling a Swing container
         * does not disable its children.
         */
        public void setEnabled(final boolean enabled) {
            itemSelector.setEnabled(enabled);
            super.setEnabled(enabled);
        }

        public List<String> getSelected() {
            // Any non-digit character acts as a separator. For "25, 50" the split gives ["25", "",
            // "50"], because the comma and the space are adjacent.
            final String tokens[] = itemSelector.getText().split("[^0-9]");
            final List<String> list = new ArrayList();
            for (final String t : tokens) {
                // Drops the empty tokens left by adjacent or leading separators. An empty field,
                // or one with no digits, yields an empty list.
                if (!t.isEmpty())
                    list.add(t);
            }
            return list;
        }

    } // CentralGraphComponent

}
