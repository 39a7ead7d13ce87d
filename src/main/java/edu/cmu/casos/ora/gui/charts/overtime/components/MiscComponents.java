/*
 * Builds the Swing option panels used beside over-time charts: a change-detection settings panel,
 * a Fourier view chooser with a power-threshold slider, and a layout that puts an options column
 * to the left of a chart. ChangeDetectionOptions routes every edit of its combo box, check box,
 * spinners and radio buttons through one ChangeEventTransformer. Callers therefore register a
 * single ChangeListener and then read values through getters such as getMethod and
 * getDecisionInterval. FourierOptions wraps FourierDominantValueSlider, which maps an integer
 * slider position onto a floating range set from the values passed to setPowerValues. The two
 * enums supply the labels and tooltips shown in these controls.
 */
package edu.cmu.casos.ora.gui.charts.overtime.components;

import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.controls.VerticalFormPanel;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.jfree.chart.ChartPanel;

public class MiscComponents {

    /**
     * Turns item, change and action events into plain ChangeEvents whose source is the control
     * that fired, so one set of ChangeListeners hears every control it is attached to. Each
     * incoming event is forwarded at once, and nothing else is stored.
     */
    static class ChangeEventTransformer implements ItemListener, ChangeListener, ActionListener {

        private EventListenerList listeners = new EventListenerList();

        public void addListener(ChangeListener listener) {
            listeners.add(ChangeListener.class, listener);
        }

        /**
         * Attaches this transformer to each spinner given; with no arguments nothing is attached.
         */
        public void listenToChanges(JSpinner... spinners) {
            for (JSpinner spinner : spinners) {
                spinner.addChangeListener(this);
            }
        }

        public void listenToActions(AbstractButton... buttons) {
            for (AbstractButton button : buttons) {
                button.addActionListener(this);
            }
        }

        public void removeListener(ChangeListener listener) {
            listeners.remove(ChangeListener.class, listener);
        }

        public void stateChanged(ChangeEvent event) {
            fireChangeEvent(event.getSource());
        }

        public void itemStateChanged(ItemEvent event) {
            fireChangeEvent(event.getSource());
        }

        public void actionPerformed(ActionEvent event) {
            fireChangeEvent(event.getSource());
        }

        /**
         * A new ChangeEvent is built for each forward. getListeners returns a fresh array, so a
         * listener that removes itself during delivery does not disturb the loop.
         */
        private void fireChangeEvent(Object source) {
            ChangeEvent event = new ChangeEvent(source);
            for (ChangeListener listener : listeners.getListeners(ChangeListener.class)) {
                listener.stateChanged(event);
            }
        }
    }

    /**
     * Panel for choosing a change-detection method and its parameters. The north area holds the
     * method combo box and the Fourier check box. The centre area, deltaPanel, is rebuilt with a
     * different set of controls whenever the method changes.
     */
    public static class ChangeDetectionOptions extends JPanel {

        /**
         * Single relay for all control edits: addChangeListener and removeChangeListener delegate
         * to it, and createComponents attaches it to the controls.
         */
        private final ChangeEventTransformer changeEventTransformer = new ChangeEventTransformer();
        private JComboBox<ChangeDetectionMethod> changeDetectorMethodComboBox;
        private JCheckBox useFourierFilteredValues;
        /**
         * Emptied and refilled by enableCusum, enableEwma and enableShewhart. The controls placed
         * in it are created once and reused, so a value entered in a control that is hidden by a
         * method switch is still there when it reappears.
         */
        private WindowUtils.VerticalBoxPanel deltaPanel = new WindowUtils.VerticalBoxPanel();
        private JSpinner weightParam;
        private JLabel weightLabel = new JLabel("Weight:");
        private JSpinner risk;
        private JLabel riskLabel = new JLabel("Risk:");
        private JSpinner inControl;
        private JLabel inControlLabel = new JLabel("Networks in control:");
        JSpinner decisionIntervalSpinner;
        JRadioButton decisionIntervalButton;
        JRadioButton probabilityOfFalseAlarmButton;
        JSpinner expectedObservationsSpinner;
        JRadioButton expectedObservationsButton;
        JLabel standChangeLabel = new JLabel("Standardized Change:");
        JSpinner standardizedChangeSpinner;

        /**
         * init runs inside the constructor, so all controls exist and the CUSUM layout is in place
         * before any listener can be added.
         */
        public ChangeDetectionOptions() {
            super(new BorderLayout(5, 5));
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            init();
        }

        public void addChangeListener(ChangeListener listener) {
            changeEventTransformer.addListener(listener);
        }

        public void removeChangeListener(ChangeListener listener) {
            changeEventTransformer.removeListener(listener);
        }

        /**
         * The casts depend on the spinner models: risk and weight are built from double arguments
         * and return Double, while inControl uses int arguments and returns Integer.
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

        public ChangeDetectionMethod getMethod() {
            return (ChangeDetectionMethod) changeDetectorMethodComboBox.getSelectedItem();
        }

        private void createComponents() {
            // A JComboBox fires one DESELECTED and one SELECTED item event per selection change,
            // so listeners are notified twice when the method changes.
            changeDetectorMethodComboBox = new JComboBox<ChangeDetectionMethod>(ChangeDetectionMethod.values());
            changeDetectorMethodComboBox.addItemListener(changeEventTransformer);
            useFourierFilteredValues = new JCheckBox("Use filtered Fourier values", true);
            useFourierFilteredValues.addItemListener(changeEventTransformer);
            // Ranges: networks in control 1 to 100 (default 2), risk 0 to 1 in steps of 0.01
            // (default 0.01), weight 0 to 1 in steps of 0.1 (default 0.5).
            SpinnerNumberModel inControlModel = new SpinnerNumberModel(2, 1, 100, 1);
            SpinnerNumberModel riskModel = new SpinnerNumberModel(0.01, 0, 1.0, 0.01);
            SpinnerNumberModel weightModel = new SpinnerNumberModel(0.5, 0, 1.0, 0.1);
            weightParam = new JSpinner(weightModel);
            risk = new JSpinner(riskModel);
            // The pattern shows up to six decimals, so a small risk such as 0.0005 is displayed in
            // full instead of being rounded.
            risk.setEditor(new JSpinner.NumberEditor(risk, "#.######"));
            risk.setToolTipText("<html>Probability of a false alarm");
            inControl = new JSpinner(inControlModel);
            weightParam.setToolTipText("<html>Exponential attentuation going backward in time in the control " +
                "window");
            standChangeLabel.setToolTipText("Enter a standardized change to optimize for");
            standardizedChangeSpinner = new JSpinner();
            // The range runs from 0.05 to 4 with a default of 1. Its lower bound keeps k in the
            // decision-interval formulas above zero, where Math.log is finite.
            standardizedChangeSpinner.setModel(new SpinnerNumberModel(1., .05, 4., .05));
            standardizedChangeSpinner.setToolTipText("Enter a standardized change to optimize for");
            inControlLabel.setToolTipText("Number of networks to establish in-control behavior");
            inControl.setToolTipText("Number of networks to establish normal behavior");
            decisionIntervalSpinner = new JSpinner(new SpinnerNumberModel(4., 1., 6., .05));
            decisionIntervalButton = new JRadioButton("Decision interval:");
            probabilityOfFalseAlarmButton = new JRadioButton("Risk:");
            probabilityOfFalseAlarmButton.setToolTipText("Probability of a false alarm");
            expectedObservationsSpinner = new JSpinner(new SpinnerNumberModel(4., 1., 1000., 1.));
            expectedObservationsButton = new JRadioButton("Observations:");
            expectedObservationsButton.setToolTipText("Average number of observations before false alarm");
            // The group makes the three ways of setting the decision interval mutually exclusive,
            // and getDecisionInterval branches on which one is selected. The risk spinner serves
            // as the input for the probability option.
            ButtonGroup group = new ButtonGroup();
            group.add(probabilityOfFalseAlarmButton);
            group.add(expectedObservationsButton);
            group.add(decisionIntervalButton);
            ButtonTriggerEnable.Create(decisionIntervalButton, decisionIntervalSpinner);
            ButtonTriggerEnable.Create(probabilityOfFalseAlarmButton, risk);
            ButtonTriggerEnable.Create(expectedObservationsButton, expectedObservationsSpinner);
            // Listen to various value changes
            changeEventTransformer.listenToActions(probabilityOfFalseAlarmButton, expectedObservationsButton,
                decisionIntervalButton);
            // Spinner edits reach listeners as change events. The radio buttons reach them as
            // action events, which fire on user clicks but not on the setSelected calls in the
            // enable methods.
            changeEventTransformer.listenToChanges(weightParam, risk, inControl, standardizedChangeSpinner,
                decisionIntervalSpinner, expectedObservationsSpinner);
        }

        /**
         * Order matters. createComponents must run first because the combo box and check box are
         * used next, and enableCusum fills deltaPanel before layoutPane adds it. enableCusum is
         * called directly because no action event fires for CUSUM, which is already selected when
         * the listener is attached.
         */
        public void init() {
            createComponents();
            changeDetectorMethodComboBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // revalidate and repaint are needed because components were swapped inside a
                    // panel that may already be on screen.
                    switch (getMethod()) {
                        case CUSUM:
                            enableCusum();
                            break;
                        case EWMA:
                            enableEwma();
                            break;
                        case SHEWHART:
                            enableShewhart();
                            break;
                    }
                    revalidate();
                    repaint();
                }
            });
            useFourierFilteredValues.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {

                }
            });
            enableCusum();
            layoutPane();
        }

        public boolean useFourierFilteredValues() {
            return useFourierFilteredValues.isSelected();
        }

        public double getStandardizedChange() {
            return (Double) standardizedChangeSpinner.getValue();
        }

        /**
         * Uses whichever radio button is selected: it returns the spinner value directly, or
         * computes the interval from risk or from expected observations. If none were selected the
         * result would be 0. init selects the probability option, and a click cannot clear a
         * ButtonGroup selection.
         */
        public Float getDecisionInterval() {
            float ret = 0f;
            if (decisionIntervalButton.isSelected()) {
                ret = ((Double) decisionIntervalSpinner.getValue()).floatValue();
            } else if (probabilityOfFalseAlarmButton.isSelected()) {
                ret = (float) computeDecisionIntervalFromAlpha();
            } else if (expectedObservationsButton.isSelected()) {
                ret = (float) computeDecisionIntervalFromLambda();
            }
            return ret;
        }

        double computeDecisionIntervalFromAlpha() {
            // Approximate decision interval from half the standardized change and the false-alarm probability
            double k = (Double) standardizedChangeSpinner.getValue() / 2;
            double alpha = (Double) risk.getValue();
            // Worked example with the defaults, standardized change 1 and risk 0.01. Here k = 0.5
            // and the first term is 1/(2.5 × 0.631) × ln 0.5 ≈ -0.439. The second term is (0.53 ×
            // ln 0.01 + 0.314) × 0.5^-0.89 ≈ -2.127 × 1.853 ≈ -3.941, so the result is about 3.50.
            // With standardized change 2, k = 1 and the first term vanishes because ln 1 = 0.
            return 1 / (5 * k * Math.pow(alpha, 0.1)) * Math.log(k)
                - (0.53 * Math.log(alpha) + 0.3141592653589793) * Math.pow(k, -0.89);
        }

        double computeDecisionIntervalFromLambda() {
            // Approximate decision interval from half the standardized change and the expected observations
            // before a false alarm
            double k = (Double) standardizedChangeSpinner.getValue() / 2;
            double lambda = (Double) expectedObservationsSpinner.getValue();
            // Worked example with standardized change 1 and 4 expected observations. Here k = 0.5
            // and the first term is 4^0.1/2.5 × ln 0.5 ≈ 0.459 × -0.693 ≈ -0.318. The second term
            // is (0.53 × ln 4 - 0.314) × 1.853 ≈ 0.421 × 1.853 ≈ 0.779, so the result is about
            // 0.46.
            return Math.pow(lambda, 0.1) / (5 * k) * Math.log(k) + (0.53 * Math.log(lambda) - 0.3141592653589793) *
                Math.pow(k, -0.89);
        }

        private void layoutPane() {
            WindowUtils.VerticalBoxPanel controls = new WindowUtils.VerticalBoxPanel();
            controls.alignLeft(changeDetectorMethodComboBox);
            controls.strut(3);
            controls.alignLeft(useFourierFilteredValues);
            add(controls, BorderLayout.NORTH);
            add(WindowUtils.wrapTop(this.deltaPanel), BorderLayout.CENTER);
        }

        /**
         * CUSUM shows the in-control count, the standardized change and the three
         * decision-interval choices, and the choice is reset to the probability option on every
         * switch into this layout. removeAll detaches the previous rows; without it, rows would
         * pile up on each switch.
         */
        private void enableCusum() {
            probabilityOfFalseAlarmButton.setSelected(true);
            deltaPanel.removeAll();
            deltaPanel.alignLeft(inControlLabel);
            deltaPanel.strut(3);
            deltaPanel.alignLeft(inControl);
            deltaPanel.strut(5);
            deltaPanel.alignLeft(standChangeLabel);
            deltaPanel.strut(3);
            deltaPanel.alignLeft(standardizedChangeSpinner);
            deltaPanel.strut(5);
            deltaPanel.alignLeft("Set sensitivity to false alarm:");
            deltaPanel.strut(10);
            deltaPanel.alignLeft(decisionIntervalButton, decisionIntervalSpinner);
            deltaPanel.strut(3);
            deltaPanel.alignLeft(probabilityOfFalseAlarmButton, risk);
            deltaPanel.strut(3);
            deltaPanel.alignLeft(expectedObservationsButton, expectedObservationsSpinner);
        }

        /**
         * EWMA shows risk as a plain labelled spinner rather than under a radio button, plus the
         * weight spinner. The probability button is still set selected, so getDecisionInterval
         * would compute from risk.
         */
        private void enableEwma() {
            probabilityOfFalseAlarmButton.setSelected(true);
            deltaPanel.removeAll();
            deltaPanel.alignLeft(inControlLabel);
            deltaPanel.strut(3);
            deltaPanel.alignLeft(inControl);
            deltaPanel.strut(5);
            deltaPanel.alignLeft(riskLabel);
            deltaPanel.strut(3);
            deltaPanel.alignLeft(risk);
            deltaPanel.strut(5);
            deltaPanel.alignLeft(weightLabel);
            deltaPanel.strut(3);
            deltaPanel.alignLeft(weightParam);
        }

        /**
         * Shewhart uses only the in-control count and risk.
         */
        private void enableShewhart() {
            probabilityOfFalseAlarmButton.setSelected(true);
            deltaPanel.removeAll();
            deltaPanel.alignLeft(inControlLabel);
            deltaPanel.strut(3);
            deltaPanel.alignLeft(inControl);
            deltaPanel.strut(5);
            deltaPanel.alignLeft(riskLabel);
            deltaPanel.strut(3);
            deltaPanel.alignLeft(risk);
        }
    }


    /**
     * Chooser for which Fourier view to chart, with power statistics and a threshold slider. One
     * radio button exists per FourierType and is kept in an EnumMap, so every iteration follows
     * the enum's declaration order.
     */
    public static class FourierOptions extends WindowUtils.VerticalBoxPanel {
        private final EnumMap<FourierType, JRadioButton> radioButtonMap = new EnumMap<>(FourierType.class);
        private JLabel maximumPowerStatsLabel = new JLabel();
        private JLabel meanPowerStatsLabel = new JLabel();
        private JLabel stddevPowerStatsLabel = new JLabel();
        private FourierDominantValueSlider slider = new FourierDominantValueSlider();

        public FourierOptions() {
            this.init();
        }

        private void init() {
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            ButtonGroup group = new ButtonGroup();
            for (FourierType f : FourierType.values()) {
                JRadioButton radio = new JRadioButton(f.toString());
                radio.setToolTipText(f.getTooltip());
                group.add(radio);
                radioButtonMap.put(f, radio);
            }
            radioButtonMap.get(FourierType.POWER_SPECTRAL_DENSITY).setSelected(true);
            layoutPanel();
        }

        public void addRadioActionListener(ActionListener listener) {
            for (Map.Entry<FourierType, JRadioButton> entry : radioButtonMap.entrySet()) {
                entry.getValue().addActionListener(listener);
            }
        }

        public void addSliderChangeListener(ChangeListener listener) {
            this.slider.addChangeListener(listener);
        }

        /**
         * ORIGINAL_AND_FILTERED is returned only if no button is selected. init selects Power
         * Spectral Density, and a click cannot clear a ButtonGroup selection.
         */
        public FourierType getFourierType() {
            for (Map.Entry<FourierType, JRadioButton> entry : radioButtonMap.entrySet()) {
                if (entry.getValue().isSelected()) {
                    return entry.getKey();
                }
            }
            return FourierType.ORIGINAL_AND_FILTERED;
        }

        public double getDominantThreshold() {
            return slider.getValue();
        }

        /**
         * Power Spectral Density comes first, followed by its statistics indented 25 pixels and
         * then the slider. The remaining radio buttons follow in enum order, skipping the one
         * already placed. The final strut leaves empty space below.
         */
        private void layoutPanel() {
            JComponent radio = radioButtonMap.get(FourierType.POWER_SPECTRAL_DENSITY);
            alignLeft(radio);
            strut(10);
            VerticalFormPanel form = new VerticalFormPanel(3);
            form.add("Maximum:", maximumPowerStatsLabel);
            form.add("Average:", meanPowerStatsLabel);
            form.add("Std.dev:", stddevPowerStatsLabel);
            indentLeft(form, 25);
            strut(10);
            alignLeft(this.slider);
            strut(3);
            for (Map.Entry<FourierType, JRadioButton> entry : radioButtonMap.entrySet()) {
                if (entry.getKey() == FourierType.POWER_SPECTRAL_DENSITY) {
                    continue;
                }
                strut(3);
                this.alignLeft(entry.getValue());
            }
            strut(100);
        }

        public boolean isSliderValueChanging() {
            return slider.getValueIsAdjusting();
        }

        /**
         * Rescales the slider to 0 through 1.01 times the largest value, so the top position sits
         * just above the maximum; for a maximum of 200 the range is 0 to 202. The position is
         * reset to the top only when initializeLevel is true; otherwise the same position now maps
         * onto the new range. The statistics labels are refreshed in both cases.
         */
        public void setPowerValues(double[] values, boolean initializeLevel) {
            IncrementalStatistics stats = new IncrementalStatistics(values);
            slider.setRange(0, 1.01 * stats.getMax());
            if (initializeLevel) {
                slider.setDefaultValue();
            }
            updatePowerStatsLabel(stats);
        }

        private void updatePowerStatsLabel(IncrementalStatistics stats) {
            maximumPowerStatsLabel.setText(CasosNumberFormat.format(stats.getMax()));
            meanPowerStatsLabel.setText(CasosNumberFormat.format(stats.getAverage()));
            stddevPowerStatsLabel.setText(CasosNumberFormat.format(stats.getStandardDev()));
        }
    }

    /**
     * Wraps an integer JSlider running from 0 to n and maps each position linearly onto the double
     * range from a to b set by setRange, showing the mapped value in a label above it. Before
     * setRange is called, a, b and slope are zero, so every position reads 0.
     */
    static class FourierDominantValueSlider extends WindowUtils.VerticalBoxPanel {

        private JSlider slider = new JSlider();
        private JLabel sliderValueLabel = new JLabel();
        private int n;  // maximum slider value
        private double a;
        private double b;
        private double slope;

        FourierDominantValueSlider() {
            // Keeps the label in step with every slider move, whether it comes from the user or
            // from setDefaultValue.
            this.slider.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    updateSliderValueLabel();
                }
            });
            this.slider.setToolTipText("<html>Frequencies with power below this threshhold are removed.<br>This " +
                "affects the charts below.");
            setNumberOfTicks(100);
            alignLeft(sliderValueLabel);
            alignLeft(slider);
        }

        private void setNumberOfTicks(int numberOfTicks) {
            slider.setMinimum(0);
            slider.setMaximum(numberOfTicks);
            slider.setMajorTickSpacing(1);
            this.n = numberOfTicks;
        }

        public void setRange(double a, double b) {
            this.a = a;
            this.b = b;
            // The range is divided into n - 1 steps: with n = 100 and a range of 0 to 202, slope ≈
            // 2.0404. The label is refreshed at once because the current position now maps to a
            // new value.
            this.slope = (this.b - this.a) / (this.n - 1);
            updateSliderValueLabel();
        }

        /**
         * Setting 0 before n forces a change event even when the slider already sits at n, because
         * a JSlider fires only when its value actually changes. Listeners receive two events, one
         * per step, and see the new range.
         */
        public void setDefaultValue() {
            this.slider.setValue(0);
            this.slider.setValue(this.n);
        }

        public void addChangeListener(ChangeListener listener) {
            slider.addChangeListener(listener);
        }

        /**
         * The end positions return a and b exactly; positions in between give a + i × slope.
         * Example with a = 0, b = 202 and n = 100: position 50 gives 50 × 2.0404 ≈ 102.02.
         */
        public double getValue() {
            int i = slider.getValue();
            if (0 == i) {
                return this.a;
            }
            if (n == i) {
                return this.b;
            }
            return a + i * this.slope;
        }

        public boolean getValueIsAdjusting() {
            return slider.getValueIsAdjusting();
        }

        private void updateSliderValueLabel() {
            double value = getValue();
            this.sliderValueLabel.setText("Power threshold: " + CasosNumberFormat.format(Double.valueOf(value)));
        }
    }


    /**
     * Places an options panel in a fixed-width left column and the chart in a column that takes
     * the remaining width; both fill the full height.
     */
    public static class OptionedChartPanel extends JPanel {

        private final ChartPanel chartPane;
        private final JPanel optionsPane;
        /**
         * Read only when layoutPane runs in the constructor, so changing this field later does not
         * resize the column.
         */
        private int optionsWidth = 200;

        public OptionedChartPanel(ChartPanel chartPane) {
            // With no options panel given, an empty JPanel fills the left column.
            this(chartPane, new JPanel());
        }

        public OptionedChartPanel(ChartPanel chartPane, JPanel optionsPane) {
            this.chartPane = chartPane;
            this.optionsPane = optionsPane;
            layoutPane();
        }

        /**
         * Use TableLayout to create a panel with a left side that holds the optionsPane and the
         * right side that holds the chartPane.
         */
        private void layoutPane() {
            double[][] size = new double[][] {
                    // columns
                    {optionsWidth, TableLayout.FILL},
                    // rows
                    {TableLayout.FILL}
            };
            setLayout(new TableLayout(size));
            add(optionsPane, "0,0");
            add(chartPane, "1,0");
        }
    }

    /**
     * Fourier views offered by FourierOptions. toString returns the label, which becomes each
     * radio button's text.
     */
    public static enum FourierType {
        POWER_SPECTRAL_DENSITY("Power Spectral Density", "<html>This shows the patterns in the original measure " +
            "value data."),
        DOMINANT_FREQUENCIES("Dominant Frequencies", "<html>This shows the strongest patterns in the original " +
            "measure value data."),
        DOMINANT_PERIODS("Dominant Periods", "<html>This shows when the strongest patterns occur in the input " +
            "time units."),
        DOMINANT_MEASURE_VALUES("Dominant Values"),
        FILTERED("Filtered Values", "<html>This shows anomalies in the data where there are spikes."),
        ORIGINAL("Original Values", "<html>This shows the original input measure values."),
        ORIGINAL_AND_FILTERED("Original and Filtered Values", "This shows the original input values and the " +
            "anomalies.");

        String label;
        String tooltip;

        /**
         * The tooltip stays null. Swing shows no tooltip for null tooltip text, so the Dominant
         * Values button has none.
         */
        FourierType(String label) {
            this.label = label;
        }

        FourierType(String label, String tooltip) {
            this.label = label;
            this.tooltip = tooltip;
        }

        public String getTooltip() {
            return tooltip;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Methods listed in ChangeDetectionOptions. Its action listener switches on these three
     * constants to pick a layout, and toString supplies the combo box text.
     */
    public static enum ChangeDetectionMethod {
        CUSUM("CUSUM"),
        EWMA("EWMA"),
        SHEWHART("Shewhart X-Bar");

        String label;

        ChangeDetectionMethod() {
            this("");
        }

        ChangeDetectionMethod(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
