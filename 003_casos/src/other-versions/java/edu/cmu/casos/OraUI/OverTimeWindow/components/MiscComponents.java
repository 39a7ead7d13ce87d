/*
 * Swing parts for an over-time analysis window. They include enums whose toString returns display
 * text, a chart panel with a fixed-width options column, and option panels for Fourier plots,
 * distribution fitting and change detection. Each option panel builds its controls from its
 * constructor, keeps them in fields, and offers getters that read the current choice.
 * ChangeDetectionOptions empties and refills one shared sub-panel, reusing the same spinner
 * instances, whenever its combo box changes. It also turns whichever sensitivity radio button is
 * selected into a decision interval. Callers hook in through getComputeButton and
 * addRadioActionListener.
 */
package edu.cmu.casos.OraUI.OverTimeWindow.components;

import edu.cmu.casos.Utils.controls.ButtonLabeledComponent;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;

import org.jfree.chart.ChartPanel;

public class MiscComponents {

    public static enum FourierType {

        /**
         * The declaration order fixes the order of values(), which FourierOptions uses to build
         * and stack its radio buttons, so reordering constants reorders the buttons on screen.
         */
        FAST_FOURIER("Power Spectral Density"), DOMINANT("Dominant Frequencies"), PERIOD("Period Plot"), FILTERED(
                "Filtered Plot"), ORIGINAL("Original Plot"), ORIGINAL_AND_FILTERED("Original and Filtered");
        /**
         * Display text returned by toString; it is set once by the constructor and never changed
         * afterwards.
         */
        String label;

        private FourierType(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public static enum DistributionMethod {

        MAXIMUM_LIKELIHOOD("Maximum Likelihood Estimation"), METHOD_OF_MOMENTS("Method of Moments"), LEAST_SQUARES(
                "Least Squared Solution");
        String label;

        private DistributionMethod(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public static enum MeasureToUse {

        /**
         * With no label and no toString override, these constants print as their own names.
         */
        DENSITY, CENTRALITY_BETWEENNESS, CENTRALITY_CLOSENESS;
    }

    public static enum ChangeDetectionMethod {

        /**
         * These labels are not what the change-detection combo box shows; that box lists its own
         * string array and maps the selected index to a constant in its listener.
         */
        CUSUM("CUSUM"), EMWA("EMWA"), SHEWHART("Shewhart X-Bar");
        String label;

        /**
         * Gives an empty label; none of the declared constants uses this constructor.
         */
        private ChangeDetectionMethod() {
            this("");
        }

        private ChangeDetectionMethod(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Lays an options panel and a chart side by side in a two-column TableLayout, with the options
     * on the left.
     */
    public static class OptionedChartPanel extends JPanel {

        private final ChartPanel chartPane;
        private final JPanel optionsPane;
        /**
         * Read only once, by layoutPane during construction, so changing it afterwards does not
         * resize the column.
         */
        private int optionsWidth = 200;

        public OptionedChartPanel(ChartPanel chartPane) {
            this(chartPane, new JPanel());
        }

        public OptionedChartPanel(ChartPanel chartPane, JPanel optionsPane) {
            this.chartPane = chartPane;
            this.optionsPane = optionsPane;
            layoutPane();
        }

        private void layoutPane() {
            // TableLayout reads a size above 1 as pixels and -1 as FILL. So the options column is
            // 200 px wide, the chart column takes the rest, and the single row fills the height.
            double[][] size = {{optionsWidth, -1}, /* Columns */
            {TableLayout.FILL}/*
                     * Rows
                     */};

            setLayout(new TableLayout(size));

            // The constraint strings are "column,row", so the options go in the left cell and the
            // chart in the right one.
            add(optionsPane, "0,0");
            add(chartPane, "1,0");
        }
    }

    public static class FourierOptions extends JPanel {

        /**
         * EnumMap iterates in enum declaration order, which makes both the layout and the scan in
         * getFourierType follow the order of FourierType.
         */
        private final EnumMap<FourierType, JRadioButton> radioButtonMap = new EnumMap<FourierType, JRadioButton>(
                FourierType.class);

        public FourierOptions() {
            init();
        }

        private void init() {
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            // The group makes the buttons mutually exclusive, so at most one reports isSelected at
            // a time.
            ButtonGroup radioGroup = new ButtonGroup();

            for (FourierType fType : FourierType.values()) {
                JRadioButton rButton = new JRadioButton(fType.toString());
                radioGroup.add(rButton);
                radioButtonMap.put(fType, rButton);
            }
            FourierType defaultType = FourierType.FAST_FOURIER;
            // Preselecting a button means getFourierType returns FAST_FOURIER before the user
            // clicks anything.
            radioButtonMap.get(defaultType).setSelected(true);
            layoutPanel();
        }

        /**
         * Attaches the same listener to every button, so one handler serves all plot types and
         * calls getFourierType to learn which was picked. Each call adds the listener again, so
         * calling twice with the same listener delivers two events per click.
         */
        public void addRadioActionListener(ActionListener aL) {
            for (Map.Entry<FourierType, JRadioButton> entry : radioButtonMap.entrySet()) {
                entry.getValue().addActionListener(aL);
            }
        }

        /**
         * Returns the key of the first selected button in enum order. ORIGINAL_AND_FILTERED is
         * returned only when no button reports selected.
         */
        public FourierType getFourierType() {
            for (Map.Entry<FourierType, JRadioButton> entry : radioButtonMap.entrySet()) {
                if (entry.getValue().isSelected()) {
                    return entry.getKey();
                }
            }
            return FourierType.ORIGINAL_AND_FILTERED;
        }

        private void layoutPanel() {
            // Stacks the buttons vertically with a 3 px strut after each one, including the last.
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            for (Map.Entry<FourierType, JRadioButton> entry : radioButtonMap.entrySet()) {
                add(entry.getValue());
                add(Box.createVerticalStrut(3));
            }

        }
    }

    /**
     * Shows a combo box of fitting-method names and, below it, a sub-panel whose single label
     * changes with the selection. It stores plain strings, not DistributionMethod values.
     */
    public static class StatOptions extends JPanel {

        private JComboBox changeDetectors = new JComboBox();
        private String[] changers = {"Maximum Likelihood Estimation", "Method of Moments", "Least Squared Solution"};
        private JPanel deltaPanel = new JPanel();
        /**
         * Null when built with the no-argument constructor; the enable methods then skip the frame
         * repaint.
         */
        private JFrame superior;

        public StatOptions() {
            init();
        }

        public StatOptions(JFrame superior) {
            this.superior = superior;
            init();
        }

        public void init() {
            // The box is filled before the listener is attached, so adding the items fires no
            // callback. The explicit enableMaximum call below then sets the state that matches
            // item 0.
            populateComboBox(changeDetectors, changers);
            changeDetectors.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    JComboBox cbox = (JComboBox) e.getSource();

                    // The case numbers are positions in the changers array, so reordering that
                    // array changes which handler each entry triggers.
                    switch (cbox.getSelectedIndex()) {

                        case 0:
                            enableMaximum();
                            break;
                        case 1:
                            enableMethod();
                            break;
                        case 2:
                            enableLeast();
                            break;
                    }

                }
            });
            enableMaximum();
            layoutPane();
        }

        private void layoutPane() {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            add(changeDetectors);
            add(deltaPanel);
        }

        /**
         * Each enable method clears the sub-panel before adding its label, so switching leaves
         * exactly one label in it.
         */
        private void enableMaximum() {
            deltaPanel.removeAll();
            deltaPanel.add(new JLabel("Maximum"));
            if (superior != null) {
                superior.repaint();
            }
        }

        private void enableMethod() {
            deltaPanel.removeAll();
            deltaPanel.add(new JLabel("Method"));
            if (superior != null) {
                superior.repaint();
            }
        }

        private void enableLeast() {
            deltaPanel.removeAll();
            deltaPanel.add(new JLabel("least"));
            if (superior != null) {
                superior.repaint();
            }
        }

        /**
         * Clearing first means repeated calls replace the items instead of appending duplicates.
         */
        private void populateComboBox(JComboBox cbox, String[] values) {
            cbox.removeAllItems();
            for (int i = 0; i < values.length; i++) {
                cbox.addItem(values[i]);
            }
        }
    }

    /**
     * Collects the settings for one change-detection method chosen from a combo box. It keeps one
     * set of spinners and buttons for its whole lifetime and moves them in and out of the
     * sub-panel as the method changes. Entered values therefore survive switching between methods.
     */
    public static class ChangeDetectionOptions extends JPanel {

        private JComboBox changeDetectors = new JComboBox();
        private String[] changers = {"CUSUM", "EWMA", "Shewhart X-Bar"};
        private JPanel deltaPanel = new JPanel();
        private JFrame superior;

        /**
         * Shown only for the EWMA entry; getWeight reads it whether or not it is on screen.
         */
        private JSpinner weightParam;
        private JLabel weightLabel = new JLabel("Weight:");

        private JSpinner risk;
        private JLabel riskLabel = new JLabel("Risk:");

        private JSpinner inControl;
        private JLabel inControlLabel = new JLabel("Networks in control:");
        /**
         * Package-private controls created in createComponents. The three radio buttons decide
         * which formula getDecisionInterval uses.
         */
        JSpinner decisionIntervalSpinner;
        JRadioButton decisionIntervalButton;
        JRadioButton probabilityOfFalseAlarmButton;
        JSpinner expectedObservationsSpinner;
        JRadioButton expectedObservationsButton;
        JSpinner standardizedChangeSpinner;
        JLabel standChangeLabel = new JLabel("Standardized Change:");
        private JButton compute = new JButton("Compute");

        public JButton getComputeButton() {
            return compute;
        }

        /**
         * The cast holds because a SpinnerNumberModel built from doubles yields Double values. In
         * the same way getInControl can cast to Integer because its model was built from ints.
         */
        public double getRisk() {
            return (Double) risk.getValue();
        }

        public double getWeight() {
            return (Double) weightParam.getValue();
        }

        public int getInControl() {
            return (Integer) inControl.getValue();
        }

        /**
         * Holds the method whose controls were laid out last. The enable methods set it, and init
         * calls enableCusum, so it is never null after construction.
         */
        public ChangeDetectionMethod getMethod() {
            return method;
        }
        private ChangeDetectionMethod method;

        public ChangeDetectionOptions(JFrame superior) {
            this.superior = superior;
            init();
        }

        private void createComponents() {
            // Integer model: starts at 2, range 1 to 100, step 1.
            SpinnerNumberModel paramModel = new SpinnerNumberModel(2, 1, 100, 1);
            // Starts at 0.01 in the closed range 0 to 1 and moves in steps of 0.0005.
            SpinnerNumberModel alphaModel = new SpinnerNumberModel(0.01, 0.0, 1.0, 0.0005);
            SpinnerNumberModel weightParamModel = new SpinnerNumberModel(0.2, 0.0, 100.0, 0.05);
            weightParam = new JSpinner(weightParamModel);
            risk = new JSpinner(alphaModel);
            // The pattern shows up to six decimals, enough to display a 0.0005 step such as
            // 0.0105.
            risk.setEditor(new JSpinner.NumberEditor(risk, "#.######"));
            inControl = new JSpinner(paramModel);

            standardizedChangeSpinner = new JSpinner();
            // The int arguments widen to double to match the 0.05 step, so the double constructor
            // is chosen. The value is therefore a Double, as getStandardizedChange and the
            // formulas expect.
            standardizedChangeSpinner.setModel(new SpinnerNumberModel(1, 0, 4, 0.05));
            standardizedChangeSpinner.setToolTipText("Enter a standardized change to optimize for");
            standChangeLabel.setToolTipText("Enter a standardized change to optimize for");

            inControlLabel.setToolTipText("Number of networks to extablish in-control behavior");
            inControl.setToolTipText("Number of networks to extablish in-control behavior");

            // As with the standardized-change model, the .05 step turns this into a double model
            // running from 1 to 6 and starting at 4.
            decisionIntervalSpinner = new JSpinner(new SpinnerNumberModel(4, 1, 6, .05));
            decisionIntervalButton = new JRadioButton("Decision interval:");

            probabilityOfFalseAlarmButton = new JRadioButton("Risk:");
            probabilityOfFalseAlarmButton.setToolTipText("probability of a false alarm");

            expectedObservationsSpinner = new JSpinner(new SpinnerNumberModel(4.0, 1.0, 1000.0, 1.0));
            expectedObservationsButton = new JRadioButton("Observations:");
            expectedObservationsButton.setToolTipText("Avg number of observations before false alarm");

            // Makes the three sensitivity choices exclusive; getDecisionInterval checks them in a
            // fixed order.
            ButtonGroup radioGroup = new ButtonGroup();
            radioGroup.add(probabilityOfFalseAlarmButton);
            radioGroup.add(expectedObservationsButton);
            radioGroup.add(decisionIntervalButton);

        }

        /**
         * createComponents must run first, because enableCusum places the spinners it creates and
         * would otherwise add null components.
         */
        public void init() {
            createComponents();
            populateComboBox(changeDetectors, changers);
            changeDetectors.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    JComboBox cbox = (JComboBox) e.getSource();

                    // Index 0, 1 and 2 follow the changers array: CUSUM, EWMA and Shewhart.
                    switch (cbox.getSelectedIndex()) {

                        case 0:
                            enableCusum();
                            break;
                        case 1:
                            enableEmwa();
                            break;
                        case 2:
                            enableShewhart();
                            break;
                    }

                }
            });
            enableCusum();
            layoutPane();
        }

        public double getStandardizedChange() {
            return (Double) standardizedChangeSpinner.getValue();
        }

        /**
         * Returns 0.0f when no radio button is selected. Every enable method selects the risk
         * button, so after any method switch the alpha formula applies until the user picks
         * another button.
         */
        public Float getDecisionInterval() {

            float decisionInterval = 0.0f;

            if (decisionIntervalButton.isSelected()) {
                decisionInterval = ((Double) decisionIntervalSpinner.getValue()).floatValue();
            } else if (probabilityOfFalseAlarmButton.isSelected()) {
                decisionInterval = (float) computeDecisionIntervalFromAlpha();
            } else if (expectedObservationsButton.isSelected()) {
                decisionInterval = (float) computeDecisionIntervalFromLambda();
            }

            return decisionInterval;
        }

        /**
         * Takes delta as half the standardized change. With the defaults, change 1 gives delta 0.5
         * and alpha 0.01: the first term is 0.6339 * -0.6931 = -0.4394 and the second is -2.1266 *
         * 1.8532 = -3.9410, so the result is about 3.50. A change or risk of 0 takes a log or a
         * power of zero and the result is not finite.
         */
        double computeDecisionIntervalFromAlpha() {
            double delta = (Double) standardizedChangeSpinner.getValue() / 2.0;
            double alpha = (Double) risk.getValue();

            return (1.0 / ((5.0 * delta * Math.pow(alpha, 0.1))) * Math.log(delta)
                    - (0.53 * Math.log(alpha) + 0.3141592653589793) * Math.pow(delta, -0.89));
        }

        /**
         * Same shape as the alpha formula, with the expected number of observations in place of
         * alpha and the signs inside changed. With the defaults, delta 0.5 and lambda 4: -0.3185 +
         * 0.4206 * 1.8532 gives about 0.46. A change of 0 again gives a non-finite result.
         */
        double computeDecisionIntervalFromLambda() {
            double delta = (Double) standardizedChangeSpinner.getValue() / 2.0;
            double lambda = (Double) expectedObservationsSpinner.getValue();
            return ((Math.pow(lambda, .1) / (5.0 * delta)) * Math.log(delta) + (0.53 * Math.log(lambda) - 0.3141592653589793)
                    * Math.pow(delta, -0.89));
        }

        /**
         * Pins the combo box 5 px inside the top, left and right edges. The sub-panel sits 5 px
         * below the box and stretches to 5 px from the other three edges.
         */
        private void layoutPane() {
            SpringLayout layout = new SpringLayout();
            setLayout(layout);

            add(changeDetectors);
            add(deltaPanel);

            layout.putConstraint(SpringLayout.WEST, changeDetectors, 5, SpringLayout.WEST, this);
            layout.putConstraint(SpringLayout.NORTH, changeDetectors, 5, SpringLayout.NORTH, this);
            layout.putConstraint(SpringLayout.EAST, changeDetectors, -5, SpringLayout.EAST, this);

            layout.putConstraint(SpringLayout.WEST, deltaPanel, 5, SpringLayout.WEST, this);
            layout.putConstraint(SpringLayout.NORTH, deltaPanel, 5, SpringLayout.SOUTH, changeDetectors);
            layout.putConstraint(SpringLayout.EAST, deltaPanel, -5, SpringLayout.EAST, this);
            layout.putConstraint(SpringLayout.SOUTH, deltaPanel, -5, SpringLayout.SOUTH, this);
        }

        /**
         * Replaces the sub-panel contents with the CUSUM controls. A fresh SpringLayout is
         * installed on every switch so that constraints set for the previous method's components
         * do not carry over.
         */
        private void enableCusum() {
            probabilityOfFalseAlarmButton.setSelected(true);
            method = ChangeDetectionMethod.CUSUM;

            deltaPanel.removeAll();

            SpringLayout layout = new SpringLayout();
            deltaPanel.setLayout(layout);
            // Passed unchanged to each of the three ButtonLabeledComponent rows.
            int deltaY = 2;

            JLabel spec = new JLabel("Set sensitivity to false alarm:");
            ButtonLabeledComponent decisionIntervalPanel = new ButtonLabeledComponent<>(
                    decisionIntervalButton, decisionIntervalSpinner, deltaY);
            ButtonLabeledComponent alphaPanel = new ButtonLabeledComponent<>(
                    probabilityOfFalseAlarmButton, risk, deltaY);
            ButtonLabeledComponent expectedObservationsPanel = new ButtonLabeledComponent<>(
                    expectedObservationsButton, expectedObservationsSpinner, deltaY);

            deltaPanel.add(inControl);
            deltaPanel.add(inControlLabel);
            deltaPanel.add(standardizedChangeSpinner);
            deltaPanel.add(standChangeLabel);
            deltaPanel.add(spec);
            deltaPanel.add(decisionIntervalPanel);
            deltaPanel.add(alphaPanel);
            deltaPanel.add(expectedObservationsPanel);
            deltaPanel.add(compute);

            layout.putConstraint(SpringLayout.EAST, inControl, -5, SpringLayout.EAST, deltaPanel);
            layout.putConstraint(SpringLayout.NORTH, inControl, 5, SpringLayout.NORTH, deltaPanel);
            // Tying WEST to this component's own EAST minus 50 fixes the spinner at 50 px wide,
            // right-aligned 5 px from the panel edge. The same trick sizes the other spinners.
            layout.putConstraint(SpringLayout.WEST, inControl, -50, SpringLayout.EAST, inControl);

            layout.putConstraint(SpringLayout.EAST, standardizedChangeSpinner, -5, SpringLayout.EAST, deltaPanel);
            layout.putConstraint(SpringLayout.WEST, standardizedChangeSpinner, -50, SpringLayout.EAST,
                    standardizedChangeSpinner);
            layout.putConstraint(SpringLayout.NORTH, standardizedChangeSpinner, 15, SpringLayout.SOUTH, inControl);

            // Each label shares its spinner's top edge and sits 5 px from the left edge, so label
            // and value read as one row.
            layout.putConstraint(SpringLayout.NORTH, inControlLabel, 0, SpringLayout.NORTH, inControl);
            layout.putConstraint(SpringLayout.WEST, inControlLabel, 5, SpringLayout.WEST, deltaPanel);

            layout.putConstraint(SpringLayout.NORTH, standChangeLabel, 0, SpringLayout.NORTH,
                    standardizedChangeSpinner);
            layout.putConstraint(SpringLayout.WEST, standChangeLabel, 5, SpringLayout.WEST, deltaPanel);

            layout.putConstraint(SpringLayout.WEST, spec, 5, SpringLayout.WEST, deltaPanel);
            layout.putConstraint(SpringLayout.NORTH, spec, 15, SpringLayout.SOUTH, standardizedChangeSpinner);

            layout.putConstraint(SpringLayout.WEST, decisionIntervalPanel, 5, SpringLayout.WEST, deltaPanel);
            layout.putConstraint(SpringLayout.EAST, decisionIntervalPanel, -5, SpringLayout.EAST, deltaPanel);
            // The three sensitivity rows stack 3 px apart under the heading, each stretched
            // between 5 px margins.
            layout.putConstraint(SpringLayout.NORTH, decisionIntervalPanel, 3, SpringLayout.SOUTH, spec);
            layout.putConstraint(SpringLayout.WEST, alphaPanel, 5, SpringLayout.WEST, deltaPanel);
            layout.putConstraint(SpringLayout.NORTH, alphaPanel, 3, SpringLayout.SOUTH, decisionIntervalPanel);
            layout.putConstraint(SpringLayout.EAST, alphaPanel, -5, SpringLayout.EAST, deltaPanel);

            layout.putConstraint(SpringLayout.WEST, expectedObservationsPanel, 5, SpringLayout.WEST, deltaPanel);
            layout.putConstraint(SpringLayout.NORTH, expectedObservationsPanel, 3, SpringLayout.SOUTH, alphaPanel);
            layout.putConstraint(SpringLayout.EAST, expectedObservationsPanel, -5, SpringLayout.EAST, deltaPanel);

            layout.putConstraint(SpringLayout.EAST, compute, -5, SpringLayout.EAST, deltaPanel);
            layout.putConstraint(SpringLayout.SOUTH, compute, -5, SpringLayout.SOUTH, deltaPanel);
            layout.putConstraint(SpringLayout.WEST, compute, 5, SpringLayout.WEST, deltaPanel);
            // Anchoring NORTH 30 px above its own SOUTH gives the button a fixed 30 px height,
            // pinned to the bottom and spanning the width.
            layout.putConstraint(SpringLayout.NORTH, compute, -30, SpringLayout.SOUTH, compute);

            // The children changed after the panel was last laid out, so revalidate is needed for
            // the new constraints to take effect.
            deltaPanel.revalidate();
            if (superior != null) {
                superior.repaint();
            }

        }

        /**
         * Shows in-control count, risk and weight as plain spinner rows without the sensitivity
         * radio buttons. The risk button is still selected, so getDecisionInterval follows the
         * alpha path if it is called.
         */
        private void enableEmwa() {
            probabilityOfFalseAlarmButton.setSelected(true);
            method = ChangeDetectionMethod.EMWA;

            deltaPanel.removeAll();

            SpringLayout layout = new SpringLayout();
            deltaPanel.setLayout(layout);

            deltaPanel.add(inControl);
            deltaPanel.add(inControlLabel);
            // A Swing component has only one parent, so adding risk here takes it out of the CUSUM
            // row that held it.
            deltaPanel.add(risk);
            deltaPanel.add(riskLabel);
            deltaPanel.add(weightParam);
            deltaPanel.add(weightLabel);
            deltaPanel.add(compute);

            layout.putConstraint(SpringLayout.EAST, inControl, -5, SpringLayout.EAST, deltaPanel);
            layout.putConstraint(SpringLayout.NORTH, inControl, 5, SpringLayout.NORTH, deltaPanel);
            layout.putConstraint(SpringLayout.WEST, inControl, -50, SpringLayout.EAST, inControl);
            layout.putConstraint(SpringLayout.NORTH, inControlLabel, 0, SpringLayout.NORTH, inControl);
            layout.putConstraint(SpringLayout.WEST, inControlLabel, 5, SpringLayout.WEST, deltaPanel);

            layout.putConstraint(SpringLayout.EAST, risk, -5, SpringLayout.EAST, deltaPanel);
            // Rows here are spaced 5 px apart, not the 15 px used in the CUSUM layout.
            layout.putConstraint(SpringLayout.NORTH, risk, 5, SpringLayout.SOUTH, inControl);
            layout.putConstraint(SpringLayout.WEST, risk, -50, SpringLayout.EAST, risk);
            layout.putConstraint(SpringLayout.NORTH, riskLabel, 0, SpringLayout.NORTH, risk);
            layout.putConstraint(SpringLayout.WEST, riskLabel, 5, SpringLayout.WEST, deltaPanel);

            layout.putConstraint(SpringLayout.EAST, weightParam, -5, SpringLayout.EAST, deltaPanel);
            layout.putConstraint(SpringLayout.NORTH, weightParam, 5, SpringLayout.SOUTH, risk);
            layout.putConstraint(SpringLayout.WEST, weightParam, -50, SpringLayout.EAST, weightParam);
            layout.putConstraint(SpringLayout.NORTH, weightLabel, 0, SpringLayout.NORTH, weightParam);
            layout.putConstraint(SpringLayout.WEST, weightLabel, 5, SpringLayout.WEST, deltaPanel);

            layout.putConstraint(SpringLayout.EAST, compute, -5, SpringLayout.EAST, deltaPanel);
            layout.putConstraint(SpringLayout.SOUTH, compute, -5, SpringLayout.SOUTH, deltaPanel);
            layout.putConstraint(SpringLayout.WEST, compute, 5, SpringLayout.WEST, deltaPanel);
            layout.putConstraint(SpringLayout.NORTH, compute, -30, SpringLayout.SOUTH, compute);

            deltaPanel.revalidate();
            if (superior != null) {
                superior.repaint();
            }

        }

        /**
         * The smallest layout: only the in-control count, the risk and the compute button.
         */
        private void enableShewhart() {
            probabilityOfFalseAlarmButton.setSelected(true);
            method = ChangeDetectionMethod.SHEWHART;

            deltaPanel.removeAll();

            SpringLayout layout = new SpringLayout();
            deltaPanel.setLayout(layout);
            deltaPanel.add(inControl);
            deltaPanel.add(inControlLabel);
            deltaPanel.add(risk);
            deltaPanel.add(riskLabel);
            deltaPanel.add(compute);

            layout.putConstraint(SpringLayout.EAST, inControl, -5, SpringLayout.EAST, deltaPanel);
            layout.putConstraint(SpringLayout.NORTH, inControl, 5, SpringLayout.NORTH, deltaPanel);
            layout.putConstraint(SpringLayout.WEST, inControl, -50, SpringLayout.EAST, inControl);
            layout.putConstraint(SpringLayout.EAST, risk, -5, SpringLayout.EAST, deltaPanel);
            layout.putConstraint(SpringLayout.NORTH, risk, 5, SpringLayout.SOUTH, inControl);
            layout.putConstraint(SpringLayout.WEST, risk, -50, SpringLayout.EAST, risk);
            layout.putConstraint(SpringLayout.NORTH, riskLabel, 0, SpringLayout.NORTH, risk);
            layout.putConstraint(SpringLayout.WEST, riskLabel, 5, SpringLayout.WEST, deltaPanel);
            layout.putConstraint(SpringLayout.NORTH, inControlLabel, 0, SpringLayout.NORTH, inControl);
            layout.putConstraint(SpringLayout.WEST, inControlLabel, 5, SpringLayout.WEST, deltaPanel);

            layout.putConstraint(SpringLayout.EAST, compute, -5, SpringLayout.EAST, deltaPanel);
            layout.putConstraint(SpringLayout.SOUTH, compute, -5, SpringLayout.SOUTH, deltaPanel);
            layout.putConstraint(SpringLayout.WEST, compute, 5, SpringLayout.WEST, deltaPanel);
            layout.putConstraint(SpringLayout.NORTH, compute, -30, SpringLayout.SOUTH, compute);

            // Same refresh step as the other enable methods, so the new contents appear at once.
            deltaPanel.revalidate();
            if (superior != null) {
                superior.repaint();
            }
        }

        /**
         * Clears the box before adding, so calling it again replaces the items instead of
         * duplicating them.
         */
        private void populateComboBox(JComboBox cbox, String[] values) {
            cbox.removeAllItems();
            for (int i = 0; i < values.length; i++) {
                cbox.addItem(values[i]);
            }
        }
    }
}
