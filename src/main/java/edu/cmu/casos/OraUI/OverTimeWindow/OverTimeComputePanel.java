/*
 * Builds a Swing panel that collects the settings for an over-time compute run: which measures to
 * compute, whether and how to aggregate the time series, and whether to conform its meta-networks.
 * The panel implements the parameter interface itself, so each getter reads the current state of
 * one of its three tabs instead of a stored copy. The constructor fixes the date-or-index choice
 * from the series, hands it to the aggregation tab, then lays out the intro text and the tabs. The
 * nested dialog shows the panel in an okay/cancel window and returns the panel itself as the
 * parameters.
 */
package edu.cmu.casos.OraUI.OverTimeWindow;

import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerFrame;
import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerModel;
import edu.cmu.casos.OraUI.OverTimeWindow.components.AggregationComponent;
import edu.cmu.casos.OraUI.OverTimeWindow.interfaces.IOverTimeComputeParameters;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ButtonLabeledComponent;
import edu.cmu.casos.Utils.dialogs.OkayCancelDialog;
import edu.cmu.casos.draft.algorithms.AggregationAlgorithm;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * UI to define the parameters for the Compute action.
 */
public class OverTimeComputePanel extends JPanel implements IOverTimeComputeParameters {

    /**
     * useDates mirrors series.hasUniqueDates() and decides whether meta-networks are identified by
     * date or by index.
     */
    private final OraController oraController;
    /**
     * Replaced by setSeries, but only initialize reads it to set up the aggregation component and
     * choose the wording.
     */
    private IMetaMatrixTimeSeries series;
    /**
     * Package-private and false until initialize calls computeUseDates, so any read before
     * construction finishes sees index mode.
     */
    boolean useDates = false;
    private final AggregationComponent aggregationComponent = new AggregationComponent();
    private final ConformComponent conformComponent = new ConformComponent();
    private SelectMeasuresComponent selectMeasuresComponent;

    /**
     * The panel itself is the parameter object; its getters read the live state of the controls.
     */
    public OverTimeComputePanel(OverTimeWindow window, OraController oraController, IMetaMatrixTimeSeries series) {
        this.oraController = oraController;
        this.series = series;
        // Created here rather than in a field initializer because this inner class's constructor
        // reads oraController from the outer instance. Field initializers run before this
        // constructor body, when oraController would still be null.
        this.selectMeasuresComponent = new SelectMeasuresComponent(window);

        initialize();
    }

    private void initialize() {
        // Must run before the aggregation component is set up, which is told whether to use dates.
        computeUseDates();
        // The series goes to the aggregation component before the date flag, and both come from
        // the same series, so the tab and the panel agree on date or index mode.
        aggregationComponent.setSeries(series);
        aggregationComponent.setUseDates(isUseDates());

        this.setLayout(new BorderLayout());
        Box box = Box.createVerticalBox();

        // The wording here is chosen once from useDates at construction.
        box.add(WindowUtils.alignLeft("<html>Choose which measures to compute, and whether to combine and transform datasets using the controls below."));
        box.add(Box.createVerticalStrut(5));
        if (isUseDates()) {
            box.add(WindowUtils.alignLeft("<html>The meta-networks will be identified by date."));
        } else {
            box.add(WindowUtils.alignLeft("<html>The meta-networks will be referenced by index since your input data do not have unique dates."));
        }
        box.add(Box.createVerticalStrut(10));

        // Intro text sits in NORTH so it stays fixed above the tabs, which take the remaining
        // CENTER space.
        add(box, BorderLayout.NORTH);

        //Tabbed dialog
        JTabbedPane dataTabbedPane = new JTabbedPane();

        // Tabs appear in this order; each goes through addTab, so all three get the same padding
        // and transparency.
        addTab(dataTabbedPane, "Measures", selectMeasuresComponent);
        addTab(dataTabbedPane, "Aggregate", aggregationComponent);
        addTab(dataTabbedPane, "Transform", conformComponent);

        add(dataTabbedPane, BorderLayout.CENTER);

    }

    /**
     * Wraps a component in a vertical box with a 10-pixel empty border on each side, aligned left,
     * before adding it as a tab titled by the given text.
     */
    private void addTab(JTabbedPane tabbedPane, String tab, JComponent component) {
        // Controls are made transparent so the tab background shows through.
        WindowUtils.setOpaqueRecursive(component, false);
        Box box = Box.createVerticalBox();
        box.setBorder(new EmptyBorder(10, 10, 10, 10));
        box.add(WindowUtils.alignLeft(component));
        tabbedPane.addTab(tab, WindowUtils.wrapTop(box));
    }

    private void computeUseDates() {
        useDates = series.hasUniqueDates();
    }

    /**
     * Recomputes useDates but does not rebuild the text or pass the new series to the aggregation
     * component.
     */
    public void setSeries(IMetaMatrixTimeSeries series) {
        this.series = series;
        computeUseDates();
    }

    /**
     * Returns this panel, so callers get a live view: values read later reflect any control
     * changes made after this call.
     */
    IOverTimeComputeParameters getComputeParameters() {
        return this;
    }

    @Override
    public boolean isUseDates() {
        return this.useDates;
    }

    @Override
    public boolean isUseOrdinal() {
        // Ordinal indexing is used exactly when dates are not unique.
        return !isUseDates();
    }

    @Override
    public boolean isAggregate() {
        // Delegates to the aggregation tab; this panel keeps no aggregation state of its own.
        return aggregationComponent.isAggregate();
    }

    @Override
    public AggregationAlgorithm.Parameters getAggregationParameters() {
        return aggregationComponent.getAggregationParameters();
    }

    @Override
    public MeasureManagerModel getMeasureManagerModel() {
        // Returns the same model instance the radio buttons and the custom dialog edit, not a
        // snapshot.
        return selectMeasuresComponent.getMeasureManagerModel();
    }

    /**
     * Returns fresh parameters on each call; conform stays off unless the checkbox is ticked.
     */
    @Override
    public TransformParameters getTransformParameters() {
        // A new object on each call, so a caller changing it does not affect later calls or the
        // panel.
        TransformParameters parameters = new TransformParameters();

        if (conformComponent.isSelected()) {
            parameters.conform = true;
            parameters.conformMethod = conformComponent.getMethod();
        }

        return parameters;
    }

    /**
     * Provides the ComputeParameters UI in a dialog.
     */
    public static class ParametersDialog extends OkayCancelDialog {

        /**
         * Created once per dialog; getComputeParameters hands out this same instance.
         */
        private final OverTimeComputePanel panel;

        /**
         * Modal dialog; read getComputeParameters after it closes to get the chosen values.
         */
        public ParametersDialog(OverTimeWindow window, OraController oraController, IMetaMatrixTimeSeries series) {
            super(window, true);

            panel = new OverTimeComputePanel(window, oraController, series);

            // Size is set before setLocationRelativeTo so the position is worked out from the
            // final 400 by 500 pixel size.
            setSize(400, 500);
            setLocationRelativeTo(window);
            setTitle("Computation Parameters");
            setOkayButtonText("Compute");
            // The okay button is relabelled Compute; the panel fills the dialog's center.
            setCenterComponent(panel);
        }

        /**
         * Same object that panel.getComputeParameters would return.
         */
        public IOverTimeComputeParameters getComputeParameters() {
            return panel;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //
    // Select Measures UI
    //
    ///////////////////////////////////////////////////////////////////////////////////////
    private class SelectMeasuresComponent extends Box {

        private final MeasureManagerModel measureManagerModel;
        private final MeasureManagerFrame.MeasureSelectorDialog measureSelectorDialog;
        /**
         * All starts checked, but its listener runs only on a click, so the model's first
         * selection comes from how it is built, not from this button.
         */
        private final JRadioButton allButton = new JRadioButton("All measures", true);
        private final JRadioButton centralityButton = new JRadioButton("Centrality measures");
        private final JRadioButton fastButton = new JRadioButton("Fast measures");
        private final ButtonLabeledComponent<JRadioButton, JButton> custom
                = new ButtonLabeledComponent<JRadioButton, JButton>(
                        new JRadioButton("Custom"), new JButton("Click to select..."));

        public SelectMeasuresComponent(Window window) {
            super(BoxLayout.Y_AXIS);

            allButton.setOpaque(false);
            centralityButton.setOpaque(false);
            fastButton.setOpaque(false);
            custom.setOpaque(false);

            // One model is shared with the selector dialog below, so the radio buttons and the
            // custom dialog edit the same selection.
            measureManagerModel = new MeasureManagerModel(oraController.getOraMeasuresModel(), false);
            // Built once here and reused on every click of the custom button, so earlier choices
            // made in it stay in the shared model.
            measureSelectorDialog = new MeasureManagerFrame.MeasureSelectorDialog(window, oraController, true);
            measureSelectorDialog.setMeasureManagerModel(measureManagerModel);
            measureSelectorDialog.setTitle("Select Measures");
            measureSelectorDialog.setLocationRelativeTo(window);
            // Sets the instructions shown in the dialog's selector panel.
            measureSelectorDialog.getMeasureSelectorPanel().setInstructions("<html>Select the measures to compute:");

            //Set options
            allButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent ae) {
                    // Selecting All marks every measure, overwriting any custom selection.
                    measureManagerModel.getKeySetModel().setAllItemsSelected(true);
                }
            });

            centralityButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent ae) {
                    // Clears all then keeps measures whose LAST_NAME property contains "central",
                    // ignoring case; a null property would throw.
                    measureManagerModel.getKeySetModel().setAllItemsSelected(false);
                    measureManagerModel.selectCentralityMeasures();
                }
            });

            fastButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent ae) {
                    // Clears all then keeps measures whose COMPUTATION_TIME property is "fast",
                    // ignoring case.
                    measureManagerModel.getKeySetModel().setAllItemsSelected(false);
                    measureManagerModel.selectFastMeasures();
                }
            });

            // The listener sits on the "Click to select..." button, not the Custom radio; choosing
            // the radio alone leaves the model as it is.
            custom.getComponent().addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent ae) {
                    measureSelectorDialog.setVisible(true);
                }
            });

            layoutControls();

        }

        private void layoutControls() {
            // Only one choice can be active, but switching to Custom leaves the previous selection
            // in the model until changed in the dialog.
            ButtonGroup group = new ButtonGroup();
            // Grouping makes the four radios mutually exclusive; the group is reached only through
            // the buttons, so a local variable is enough.
            group.add(allButton);
            group.add(fastButton);
            group.add(centralityButton);
            group.add(custom.getButton());

            // Display order is All, Fast, Centrality, Custom, which differs from the field order.
            add(WindowUtils.alignLeft(allButton));
            add(WindowUtils.alignLeft(fastButton));
            add(WindowUtils.alignLeft(centralityButton));
            add(WindowUtils.alignLeft(custom));
        }

        public MeasureManagerModel getMeasureManagerModel() {
            return measureManagerModel;
        }

    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //
    // Transform UI
    //
    ///////////////////////////////////////////////////////////////////////////////////////
    private class ConformComponent extends Box {

        /**
         * Shown only as the checkbox tooltip; the component has no other visible instruction text.
         */
        private final String INSTRUCTIONS = "<html>Makes the node classes identical across meta-networks.<br><br>"
                + "The <b>union</b> method adds isolate nodes, and the <b>intersect</b><br>method removes nodes."
                + "<br><br>Measure values computed on conformed meta-networks<br>may differ from those computed on non-conformed data.";
        /**
         * The combo box lists every ConformMethod in declaration order and starts on the first
         * one, so a method is chosen even if the user never opens it.
         */
        private final ButtonLabeledComponent<JCheckBox, JComboBox> conformCheckbox
                = new ButtonLabeledComponent<JCheckBox, JComboBox>(
                        new JCheckBox("Conform using method"), new JComboBox(TransformParameters.ConformMethod.values()));

        public ConformComponent() {
            super(BoxLayout.Y_AXIS);

            // The tooltip goes on the checkbox only, not on the method combo box.
            conformCheckbox.getButton().setToolTipText(INSTRUCTIONS);

            add(WindowUtils.alignLeft(conformCheckbox));
        }

        public boolean isSelected() {
            // getTransformParameters uses this to decide whether to set conform and read the
            // method.
            return conformCheckbox.isSelected();
        }

        /**
         * Called only when the checkbox is ticked, so a method picked while it is unticked is
         * ignored.
         */
        public TransformParameters.ConformMethod getMethod() {
            // Cast is valid since the combo box holds only ConformMethod values.
            return (TransformParameters.ConformMethod) conformCheckbox.getComponent().getSelectedItem();
        }
    }
}
