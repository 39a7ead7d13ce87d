/*
 * Builds a dialog that unions meta-networks taken from one of three sources: every meta-network in
 * the dataset model, only the selected ones, or every file in a chosen directory. The nested
 * panels hold the user's choices. getParameters gathers them into one Algorithms.UnionParameters,
 * and run hands that to Algorithms inside a progress task. When the task ends, addUnionResults
 * reports the outcome in the status label and may add the result to the dataset model. A listener
 * on the dataset model keeps the selected-source option enabled only while more than one
 * meta-network is selected.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.datasets.DatasetModel;
import edu.cmu.casos.OraUI.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.UIelements.UI_SimpleProgressTask;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.CasosFolderChooser;
import edu.cmu.casos.Utils.VerticalFormPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ButtonLabeledComponent;
import edu.cmu.casos.Utils.controls.CasosFileChooserTextField;
import edu.cmu.casos.Utils.controls.DateControls;
import edu.cmu.casos.Utils.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.metamatrix.Measures;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.oradll.Algorithms;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Dialog that computes the union of a collection of meta-networks: all loaded,
 * the currently selected ones, or all files in a directory.
 */
public class MetaMatrixUnionTool extends OkayCancelCasosDialog {
    private OraController oraController;

    private DataSetControl datasetControl;
    private CriteriaControl criteriaControl;
    private SaveControl saveControl;
    private JLabel statusControl;

    private JComboBox linkMethodComboBox;
    private JComboBox numericAttributeMethodComboBox;
    private JComboBox textAttributeMethodComboBox;

    private JCheckBox semanticNetworkCheckbox;
    private JCheckBox parseEdgeAttributesCheckbox;

    /**
     * Registered with the dataset model in the constructor; each change of the selected list
     * re-runs the enable check for the selected-source option.
     */
    private final DatasetModel.EventListener datasetModelSelectionListener;

    public MetaMatrixUnionTool(OraFrame parent) {
        super(parent, false, parent.getController().getPreferencesModel());

        this.oraController = parent.getController();

        setTitle("Meta-Network Union");
        createControls();
        layoutControls();

        // Created after createControls, so datasetControl already exists when the first selection
        // event arrives.
        datasetModelSelectionListener = new DatasetModel.EventListener() {
            @Override
            public void changedSelectedList(List<IDynamicMetaNetworkElement> selectedList) {
                enableUnionSelectedByMetaNetworkSelectionCount();
            }
        };
        oraController.getDatasetModel().addEventListener(datasetModelSelectionListener);
    }

    protected void enableUnionSelectedByMetaNetworkSelectionCount() {
        // Enable option to union the selection if at least two meta-networks
        // are in the selection.
        boolean enableUnionSelected = oraController.getDatasetModel().getSelectedMetaMatrixList().size() > 1;
        // setUnionSelectedEnabled also calls setSelected(false), but Swing ignores deselection of
        // a button that belongs to a ButtonGroup. A selected button therefore stays selected, and
        // the check below is still needed to move the choice to all loaded meta-networks.
        datasetControl.setUnionSelectedEnabled(enableUnionSelected);
        // If the selection option is chosen but now disabled,
        // fall back to all loaded meta-networks.
        if (datasetControl.isUseSelected() && !enableUnionSelected) {
            setUnionLoaded();
        }
    }

    /**
     * Selecting one radio button in the shared group deselects the other two.
     */
    public void setUnionSelected() {
        datasetControl.selectedSourceButton.setSelected(true);
    }

    public void setUnionLoaded() {
        datasetControl.loadedSourceButton.setSelected(true);
    }

    @Override
    public void setVisible(boolean visible) {
        // Recomputed each time the dialog is shown, because the dataset model can change while it
        // is hidden; with zero loaded meta-networks the all-loaded option is disabled.
        datasetControl.setUnionLoadedEnabled(oraController.getDatasetModel().getMetaMatrixCount() > 0);
        enableUnionSelectedByMetaNetworkSelectionCount();
        super.setVisible(visible);
    }

    private void createControls() {
        datasetControl = new DataSetControl(this, oraController);
        criteriaControl = new CriteriaControl();
        saveControl = new SaveControl();
        statusControl = new JLabel();

        // Items are the CombineEdgeMethod constants; getLinkUnionMethod passes the string form of
        // the chosen one into the union parameters.
        linkMethodComboBox = new JComboBox(Measures.CombineEdgeMethod.values());
        // The numeric box offers every AttributeCombineMethod, while the text box offers only NONE
        // and REPLACE; the defaults are set in layoutControls.
        numericAttributeMethodComboBox = new JComboBox(AttributeCombineMethod.numericValues());
        textAttributeMethodComboBox = new JComboBox(AttributeCombineMethod.textValues());

        semanticNetworkCheckbox = new JCheckBox("Treat the meta-networks as semantic networks");
        semanticNetworkCheckbox.setToolTipText("<html>Check if the meta-networks are output from AutoMap.");

        parseEdgeAttributesCheckbox = new JCheckBox("Union sources and properties for links");
        parseEdgeAttributesCheckbox.setToolTipText("<html>Check to parse link sources and properties<br>and include them in the union.");

        this.setOkayButtonText("Compute");
        // Compute is refused while saving to a file is chosen with an empty filename; see
        // SaveControl.validateControls.
        this.setValidateListener(new ValidateListener() {
            @Override
            public boolean validate() {
                return saveControl.validateControls();
            }
        });
        addOkayButtonListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                run();
            }
        });
        // Keeps the dialog open after Compute, so the status line stays visible for the outcome.
        setCloseAfterOkay(false);
    }

    private void setStatus(String message) {
        statusControl.setText(message);
    }

    private void layoutControls() {
        Box vbox = Box.createVerticalBox();

        datasetControl.setBorder(new TitledBorder("Select a collection of meta-networks"));

        JTabbedPane tabs = new JTabbedPane();
        EmptyBorder tabBorder = new EmptyBorder(5, 5, 5, 5);

        // Option panels.
        criteriaControl.setBorder(tabBorder);
        tabs.addTab("Filters", criteriaControl);

        // Defaults are Sum for link weights and numeric attributes, and NONE (shown as Set of
        // values) for text attributes.
        AbstractFormPanel methodField = new AbstractFormPanel();
        methodField.setBorder(tabBorder);
        linkMethodComboBox.setSelectedItem(Measures.CombineEdgeMethod.Sum);
        methodField.addLabeledComponent(methodField, "Link weights:", linkMethodComboBox);
        numericAttributeMethodComboBox.setSelectedItem(AttributeCombineMethod.SUM);
        methodField.addLabeledComponent(methodField, "Numeric valued attributes:", numericAttributeMethodComboBox);
        textAttributeMethodComboBox.setSelectedItem(AttributeCombineMethod.NONE);
        methodField.addLabeledComponent(methodField, "Text valued attributes:", textAttributeMethodComboBox);
        tabs.addTab("Combining Values", methodField);

        Box miscBox = Box.createVerticalBox();
        miscBox.setBorder(tabBorder);
        semanticNetworkCheckbox.setOpaque(false);
        parseEdgeAttributesCheckbox.setOpaque(false);
        miscBox.add(WindowUtils.alignLeft(semanticNetworkCheckbox));
        miscBox.add(Box.createVerticalStrut(3));
        miscBox.add(WindowUtils.alignLeft(parseEdgeAttributesCheckbox));
        tabs.addTab("Miscellaneous", miscBox);

        // Arrange the main controls.
        vbox.add(WindowUtils.alignLeft(datasetControl));
        vbox.add(Box.createVerticalStrut(10));
        vbox.add(WindowUtils.alignLeft(tabs));

        vbox.add(Box.createVerticalStrut(10));
        vbox.add(WindowUtils.alignLeft(saveControl));

        setNorthComponent(vbox);
        setSouthStatusComponent(statusControl);
    }

    /**
     * Builds the union request from the current state of the controls. The attribute methods
     * become empty strings when NONE is chosen. The date bounds and the save filename are set only
     * when their options are on; otherwise they keep whatever UnionParameters starts with.
     */
    Algorithms.UnionParameters getParameters() {
        Algorithms.UnionParameters parameters = new Algorithms.UnionParameters(getLinkUnionMethod());
        parameters.numericAttributeMethod = getNumericAttributeUnionMethod();
        parameters.textAttributeMethod = getTextAttributeUnionMethod();

        if (criteriaControl.hasDateCriteria()) {
            // Both bounds are formatted with the DyNetML date format, because the criteria are
            // stored as strings.
            parameters.criteriaDateBegin = MetaMatrixFactory.DYNETML_DATE_FORMAT.format(criteriaControl.getBeginDate());
            parameters.criteriaDateEnd = MetaMatrixFactory.DYNETML_DATE_FORMAT.format(criteriaControl.getEndDate());
        }

        parameters.linkPropertiesAndSources = parseEdgeAttributesCheckbox.isSelected();
        parameters.semanticNetworks = semanticNetworkCheckbox.isSelected();

        // Add save to disk parameter.
        if (saveControl.isSaveUnion()) {
            parameters.unionSaveFilename = saveControl.getSaveFilename();
        }

        return parameters;
    }

    /**
     * Runs the union inside a UI_SimpleProgressTask: doInBackground computes it, and done()
     * reports it.
     */
    private void run() {
        new UI_SimpleProgressTask<Void, Void>(this, "Union Meta-Networks", "working...") {
            // Written by doInBackground and read by done; it stays null if the union throws.
            private Algorithms.UnionResult unionResult;

            @Override
            protected Void doInBackground() throws Exception {
            	try {
                Algorithms.UnionParameters parameters = getParameters();

                // For the directory source, Algorithms is given the path from getDirectory.
                // Otherwise a MetaMatrixCompoundSeries is used: either the dataset model's whole
                // series or a new series built from the selected list only.
                if (datasetControl.isUseDirectory()) {
                    unionResult = Algorithms.computeUnionDirectory(datasetControl.getDirectory(), parameters, workQueue);
                } else {
                    MetaMatrixCompoundSeries metaMatrixSeries = null;
                    if (datasetControl.isUseLoaded()) {
                        metaMatrixSeries = oraController.getDatasetModel().getMetaMatrixSeries();
                    } else {
                        metaMatrixSeries = new MetaMatrixCompoundSeries(oraController.getDatasetModel().getSelectedMetaMatrixList());
                    }
                    unionResult = Algorithms.computeUnion(metaMatrixSeries, parameters, workQueue);
                }
            	} catch( Exception x) {
            		// The exception is printed and swallowed. unionResult then stays null, so done
            		// passes null to addUnionResults and the status becomes Error.
            		x.printStackTrace();
            	}
                return null;
            }

            @Override
            protected void done() {
                // A canceled task shows a message and never calls addUnionResults, even if a
                // result was already produced.
                if (this.isCanceled()) {
                    JOptionPane.showMessageDialog(MetaMatrixUnionTool.this, "<html>The union was canceled.", "Canceled", JOptionPane.INFORMATION_MESSAGE);
                    setStatus("Canceled.");
                } else {
                    addUnionResults(unionResult);
                }
            }
        }.execute();
    }

    /**
     * Handles four outcomes in order: null result, error, empty union, success. For example, an
     * error with a partial result of 3 networks, answered with anything but No, falls through and
     * shows Meta-networks in the union: 3.
     */
    private void addUnionResults(Algorithms.UnionResult unionResult) {
        if (unionResult == null) {
            setStatus("Error.");
            return;
        }

        // Handle any errors.
        if (unionResult.isError()) {
            // Only an explicit No discards the result; closing the confirm dialog returns
            // CLOSED_OPTION and keeps the partial result.
            if (JOptionPane.showConfirmDialog(null,
                    "<html>There was a union error:<br><br>" + unionResult.errorMessage + "<html><br><br>Do you want to keep the partial result?",
                    "Union Error", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                setStatus("Error.");
                return;
            }
        }

        if (unionResult.count == 0) {
            setStatus("There were no networks in the union.");

            return;
        }

        setStatus("Meta-networks in the union: " + unionResult.count);
        // When saving to a file is chosen instead, nothing is added here; the filename already
        // went to Algorithms inside the parameters.
        if (saveControl.isAddToManager()) {
            // getParameters is rebuilt here only for its semanticNetworks flag, which names the
            // new meta-network Consolidated instead of Union.
            unionResult.metaMatrix.setId(getParameters().semanticNetworks ? "Consolidated" : "Union");
            oraController.getDatasetModel().add(unionResult.metaMatrix);
        }
    }

    public String getLinkUnionMethod() {
        return linkMethodComboBox.getSelectedItem().toString();
    }

    public String getNumericAttributeUnionMethod() {
        AttributeCombineMethod method = (AttributeCombineMethod) numericAttributeMethodComboBox.getSelectedItem();
        // NONE is sent as an empty string rather than its label; any other choice is sent as its
        // label, so AVERAGE is sent as Average.
        return (method == AttributeCombineMethod.NONE) ? "" :  method.toString();
    }

    public String getTextAttributeUnionMethod() {
        AttributeCombineMethod method = (AttributeCombineMethod) textAttributeMethodComboBox.getSelectedItem();
        return (method == AttributeCombineMethod.NONE) ? "" :  method.toString();
    }

    /**
     * Chooses between adding the union to the dataset model and saving it to a file. The two radio
     * buttons share a group, and add-to-manager starts selected.
     */
    private class SaveControl extends JPanel {
        private final JRadioButton returnUnion = new JRadioButton("Add the union to the meta-network manager", true);
        private final JRadioButton saveUnion = new JRadioButton("Save to file:", false);
        private final CasosFileChooserTextField saveField;

        public SaveControl() {
            super(new BorderLayout());
            setBorder(BorderFactory.createTitledBorder("Specify how to return the union result"));

            saveField = new CasosFileChooserTextField(oraController);
            saveField.setFileChooserType(1);
            saveField.setLabel("");

            ButtonGroup selectGroup = new ButtonGroup();
            selectGroup.add(returnUnion);
            selectGroup.add(saveUnion);

            JPanel gridPanel = new JPanel();
            gridPanel.setLayout(new BoxLayout(gridPanel, BoxLayout.Y_AXIS));

            gridPanel.add(WindowUtils.alignLeft(returnUnion));
            gridPanel.add(Box.createVerticalStrut(3));
            gridPanel.add(WindowUtils.alignLeft(new ButtonLabeledComponent(saveUnion, saveField)));
            add(gridPanel, BorderLayout.NORTH);
        }

        public boolean isAddToManager() {
            return returnUnion.isSelected();
        }

        public boolean isSaveUnion() {
            return saveUnion.isSelected();
        }

        public String getSaveFilename() {
            return saveField.getFilename();
        }

        /**
         * Fails only when saving to a file is chosen and the filename is empty; it then shows an
         * error, focuses the filename field and returns false.
         */
        public boolean validateControls() {
            if (isSaveUnion() && getSaveFilename().isEmpty()) {
                JOptionPane.showMessageDialog(MetaMatrixUnionTool.this, "Please specify an output filename.", "No Save Filename", JOptionPane.ERROR_MESSAGE);
                saveField.requestFocus();
                return false;
            }

            return true;
        }

    }

    /**
     * Optional date-range filter. The two date fields are linked to the checkbox through
     * ButtonTriggerEnable and start disabled.
     */
    private class CriteriaControl extends JPanel {
        private JCheckBox criteriaDateRange;
        private DateControls.BasicDateControl beginDateField;
        private DateControls.BasicDateControl endDateField;

        public CriteriaControl() {
            createControls();
            layoutControls();

            ButtonTriggerEnable dateEnabler = new ButtonTriggerEnable(criteriaDateRange);
            dateEnabler.addReceiver(beginDateField);
            dateEnabler.addReceiver(endDateField);
            dateEnabler.enableReceivers(false);
        }

        private void createControls() {
            criteriaDateRange = new JCheckBox("Use only meta-networks in the date range:");
            beginDateField = new DateControls.BasicDateControl();
            endDateField = new DateControls.BasicDateControl();
        }

        private void layoutControls() {
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            this.add(WindowUtils.alignLeft(criteriaDateRange));

            VerticalFormPanel dateCriteriaField = new VerticalFormPanel(3);
            dateCriteriaField.setBorder(new EmptyBorder(0, 25, 0, 0));
            dateCriteriaField.add("Begin", beginDateField);
            dateCriteriaField.add("End", endDateField);
            this.add(WindowUtils.wrapLeft(dateCriteriaField));
        }

        public boolean hasDateCriteria() {
            return criteriaDateRange.isSelected();
        }

        /**
         * Returns null whenever the date range is off, so callers check hasDateCriteria first, as
         * getParameters does.
         */
        public Date getBeginDate() {
            return (hasDateCriteria()) ? this.beginDateField.getDate() : null;
        }

        public Date getEndDate() {
            return (hasDateCriteria()) ? this.endDateField.getDate() : null;
        }
    }

    /**
     * Static, so it receives its parent window and controller as arguments instead of reading the
     * dialog's fields; the parent positions the folder chooser.
     */
    public static class DataSetControl extends JPanel {
        private final Component parent;
        private final OraController oraController;
        private JRadioButton loadedSourceButton;
        private JRadioButton selectedSourceButton;
        private JRadioButton directorySourceButton;
        private JButton directoryBrowserButton;
        private JTextField directoryBrowserField;

        public DataSetControl(Component window, OraController controller) {
            super(new BorderLayout());

            parent = window;
            oraController = controller;

            createControls();
            layoutControls();

            ButtonGroup group = new ButtonGroup();
            group.add(directorySourceButton);
            group.add(loadedSourceButton);
            group.add(selectedSourceButton);

            ButtonTriggerEnable directoryEnabler = new ButtonTriggerEnable(directorySourceButton);
            directoryEnabler.addReceiver(directoryBrowserField);
            directoryEnabler.addReceiver(directoryBrowserButton);
            directoryEnabler.enableReceivers(false);

            // All meta-networks is the default source.
            loadedSourceButton.setSelected(true);
        }

        /**
         * The setSelected(false) below does not clear a button that is selected within its group;
         * enableUnionSelectedByMetaNetworkSelectionCount handles the fallback.
         */
        public void setUnionSelectedEnabled(boolean enabled) {
            selectedSourceButton.setEnabled(enabled);
            selectedSourceButton.setSelected(false);
        }

        public void setUnionLoadedEnabled(boolean enabled) {
            loadedSourceButton.setEnabled(enabled);
            loadedSourceButton.setSelected(false);
        }

        private void createControls() {
            loadedSourceButton = new JRadioButton("All meta-networks");
            selectedSourceButton = new JRadioButton("Only meta-networks currently selected");
            directorySourceButton = new JRadioButton("All files in the directory: ");
            directoryBrowserButton = new JButton("Browse...");
            directoryBrowserButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Restricted to directories; the chosen absolute path replaces the field text
                    // only when the user approves.
                    final CasosFolderChooser fileChooser = new CasosFolderChooser(oraController.getPreferencesModel());
                    fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    if (fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
                        directoryBrowserField.setText(fileChooser.getSelectedFile().getAbsolutePath());
                    }
                }
            });
            directoryBrowserField = new JTextField();
        }

        private void layoutControls() {
            Box dataSourceBox = Box.createVerticalBox();
            dataSourceBox.add(WindowUtils.alignLeft(loadedSourceButton));
            dataSourceBox.add(WindowUtils.alignLeft(selectedSourceButton));
            dataSourceBox.add(WindowUtils.alignLeft(directorySourceButton));

            Box directoryBox = Box.createHorizontalBox();
            directoryBox.add(directoryBrowserField);
            directoryBox.add(directoryBrowserButton);
            dataSourceBox.add(WindowUtils.indentLeft(directoryBox, 25));

            this.add(WindowUtils.alignLeft(dataSourceBox), BorderLayout.NORTH);
        }

        public boolean isUseSelected() {
            return selectedSourceButton.isSelected();
        }

        public boolean isUseLoaded() {
            return loadedSourceButton.isSelected();
        }

        public boolean isUseDirectory() {
            return directorySourceButton.isSelected();
        }

        /**
         * Appends the file separator: a field holding /data/nets yields /data/nets followed by the
         * separator, and an empty field yields just the separator.
         */
        public String getDirectory() {
            return directoryBrowserField.getText() + OraConstants.FILE_SEPARATOR;
        }
    }

    @Override
    protected void setDefaultBounds() {
        // Default placement is at the screen origin, 450 by 500 pixels.
        this.setBounds(0, 0, 450, 500);
    }

    /**
     * Each constant's label is the text shown in the combo boxes and, through toString, the method
     * string sent to Algorithms. NONE is the exception: it is sent as an empty string.
     */
    private enum AttributeCombineMethod {
        NONE("Set of values"),
        SUM("Sum"),
        MIN("Minimum"),
        MAX("Maximum"),
        AVERAGE("Average"),
        REPLACE("Replace");

        private String label;

        private AttributeCombineMethod(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }

        /**
         * Text attributes can only be kept as a set of values or replaced; numeric attributes also
         * allow Sum, Minimum, Maximum and Average.
         */
        public static AttributeCombineMethod[] textValues() {
            return new AttributeCombineMethod[]{NONE, REPLACE};
        }

        public static AttributeCombineMethod[] numericValues() {
            return new AttributeCombineMethod[]{NONE, SUM, MIN, MAX, AVERAGE, REPLACE};
        }
    }
}
