/*
 * A dialog that collects options for merging several meta-networks into one, then runs the merge
 * as a progress task. The meta-networks come from one of three sources chosen in DataSetControl:
 * all meta-networks in the dataset model, only the currently selected ones, or the files of a
 * directory. Pressing Compute first validates the save options, then run() builds UnionParameters
 * from the combo boxes, checkboxes, date filter and save choice and calls Algorithms. done()
 * reports a cancellation or a caught exception; otherwise addUnionResults sets the status and may
 * add the result to the dataset model. The dialog stays open after each run, and a listener on the
 * dataset model keeps the "selected" source option in step with the manager's selection.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.datasets.DatasetModel;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.gui.worker.UI_SimpleProgressTask;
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
 * Creates a union of {@link MetaMatrix}, using the parameters and choosen
 * collection from the dialog.
 */
public class MetaMatrixUnionTool extends OkayCancelCasosDialog {
    /**
     * Assigned in the constructor before createControls, because SaveControl reads this field from
     * its own constructor.
     */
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
     * Assigned once in the constructor and registered on the dataset model, so every selection
     * change re-runs the selection-count rule.
     */
    private final DatasetModel.EventListener datasetModelSelectionListener;
    
    public MetaMatrixUnionTool(OraFrame frame) {
        super(frame, false, frame.getController().getPreferencesModel());
        
        oraController = frame.getController();

        setTitle("Meta-Network Union");
        // The controls must exist before the listener below is registered, since a selection event
        // calls into datasetControl.
        createControls();
        layoutControls();

        datasetModelSelectionListener = new DatasetModel.EventListener() {
          @Override
          public void changedSelectedList(List<IDynamicMetaNetworkElement> newSelection) {
            enableUnionSelectedByMetaNetworkSelectionCount();
          }
        };

        oraController.getDatasetModel().addEventListener(datasetModelSelectionListener);

    }

  protected void enableUnionSelectedByMetaNetworkSelectionCount() {
    // Needs at least two selected meta-networks: with one selected the size is 1, showSelected is
    // false and the option is disabled.
    boolean showSelected = oraController.getDatasetModel().getSelectedMetaMatrixList().size() > 1;
    datasetControl.setUnionSelectedEnabled(showSelected);
    // If the now-disabled option was the chosen source, the choice falls back to all loaded
    // meta-networks, so the dialog never runs with an unusable source.
    if (datasetControl.isUnionSelected() && !showSelected) {
      setUnionLoaded();
    }
  }

  public void setUnionSelected() {
    datasetControl.selectedSourceButton.setSelected(true);
  }
  
  public void setUnionLoaded() {
    datasetControl.loadedSourceButton.setSelected(true);
  }

  /**
   * Refreshes both source options each time visibility changes: "All meta-networks" is enabled
   * only when at least one is loaded, then the selection rule is applied.
   */
  public void setVisible(boolean flag) {
    // Make sure these are up-to-date
    datasetControl.setUnionLoadedEnabled(oraController.getDatasetModel().getMetaMatrixCount() > 0);
    enableUnionSelectedByMetaNetworkSelectionCount();
    super.setVisible(flag);
  }

  /**
     * Creates the controls for this dialog.
     */
    private void createControls() {
        datasetControl = new DataSetControl(this, oraController);
        criteriaControl = new CriteriaControl();
        saveControl = new SaveControl();
        statusControl = new JLabel();

        // Offers every CombineEdgeMethod; layoutControls preselects Sum and getLinkUnionMethod
        // sends the chosen item's toString.
        linkMethodComboBox = new JComboBox<Measures.CombineEdgeMethod>(Measures.CombineEdgeMethod.values());

      // Numeric attributes can use all six policies, while text attributes get only NONE and
      // REPLACE, as listed by the enum's helpers.
      numericAttributeMethodComboBox = new JComboBox<AttributeCombineMethod>(AttributeCombineMethod.numericValues());
      textAttributeMethodComboBox = new JComboBox<AttributeCombineMethod>(AttributeCombineMethod.textValues());

        semanticNetworkCheckbox = new JCheckBox("Treat the meta-networks as semantic networks");
        semanticNetworkCheckbox.setToolTipText("<html>Check if the meta-networks are output from AutoMap.");

        parseEdgeAttributesCheckbox = new JCheckBox("Union sources and properties for links");
        parseEdgeAttributesCheckbox.setToolTipText("<html>Check to parse link sources and properties<br>and include them in the union.");

        setOkayButtonText("Compute");
        
        // Can return a union only if the save control is valid.
        setValidateListener(new ValidateListener() {
			public boolean validate() {
				return saveControl.validateControls();
			}
        });

        addOkayButtonListener(new ActionListener() {
			public void actionPerformed(ActionEvent unused) {
				// Each Compute press starts a new union task through run().
				run();
			}
        });
        
        // Keep the dialog open after computing the union.
        setCloseAfterOkay(false);
    }

    /**
     * Sets the status.
     */
    private void setStatus(String text) {
        statusControl.setText(text);
    }

    /**
     * Creates a vertical layout for all the controls.
     */
    private void layoutControls() {
        // The controls are vertically stacked.
        Box controlArea = Box.createVerticalBox();
    datasetControl.setBorder(new TitledBorder("Select a collection of meta-networks"));

        // The criteria controls are placed in a tab.
        JTabbedPane tabArea = new JTabbedPane();
        // One padding border instance is shared by the three tab contents.
        EmptyBorder padBorder = new EmptyBorder(5, 5, 5, 5);
        criteriaControl.setBorder(padBorder);
        tabArea.addTab("Filters", criteriaControl);
        
        // The weight and attribute options are placed in a form.
        AbstractFormPanel union = new AbstractFormPanel();
        union.setBorder(padBorder);

      // Defaults: link weights are summed, numeric attributes are summed, and text attributes are
      // kept as a set of values (NONE).
      linkMethodComboBox.setSelectedItem(Measures.CombineEdgeMethod.Sum);
      union.addLabeledComponent(union, "Link weights:", linkMethodComboBox);

      numericAttributeMethodComboBox.setSelectedItem(AttributeCombineMethod.SUM);
      union.addLabeledComponent(union, "Numeric valued attributes:", numericAttributeMethodComboBox);

      textAttributeMethodComboBox.setSelectedItem(AttributeCombineMethod.NONE);
      union.addLabeledComponent(union, "Text valued attributes:", textAttributeMethodComboBox);

        tabArea.addTab("Combining Values", union);
        
        // Add a few checkboxes and other options in their own tab.
        Box extra = Box.createVerticalBox();
        extra.setBorder(padBorder);
        semanticNetworkCheckbox.setOpaque(false);
        parseEdgeAttributesCheckbox.setOpaque(false);
        extra.add(WindowUtils.alignLeft(semanticNetworkCheckbox));
        extra.add(Box.createVerticalStrut(3));
        extra.add(WindowUtils.alignLeft(parseEdgeAttributesCheckbox));
        tabArea.addTab("Miscellaneous", extra);

        controlArea.add(WindowUtils.alignLeft(datasetControl));
        controlArea.add(Box.createVerticalStrut(10));
        controlArea.add(WindowUtils.alignLeft(tabArea));
        controlArea.add(Box.createVerticalStrut(10));
        controlArea.add(WindowUtils.alignLeft(saveControl));

        setNorthComponent(controlArea);
        // This status label is what setStatus updates after each run.
        setSouthStatusComponent(statusControl);
    }
    
    /**
     * Creates a {@link Algorithms.UnionParameters} object from the input in the dialog.
     */
    Algorithms.UnionParameters getParameters() {
      // Reads the Swing controls directly; run() calls it inside the task, and addUnionResults
      // calls it again only for the semanticNetworks flag.
      Algorithms.UnionParameters parameters =
        new Algorithms.UnionParameters(getLinkUnionMethod());

      parameters.numericAttributeMethod = getNumericAttributeUnionMethod();
      parameters.textAttributeMethod = getTextAttributeUnionMethod();

        // Date bounds are filled only when the date filter is checked, formatted with the DynetML
        // date format; otherwise the parameters keep their own defaults for them.
        if (criteriaControl.hasDateCriteria()) {
          parameters.criteriaDateBegin = MetaMatrixFactory.DYNETML_DATE_FORMAT.format(criteriaControl.getBeginDate());
          parameters.criteriaDateEnd = MetaMatrixFactory.DYNETML_DATE_FORMAT.format(criteriaControl.getEndDate());
        }
        
        parameters.linkPropertiesAndSources = parseEdgeAttributesCheckbox.isSelected();
        parameters.semanticNetworks = semanticNetworkCheckbox.isSelected();
        
        // A filename is passed only for the save option; when adding to the manager,
        // unionSaveFilename is left unset.
        if (saveControl.isSaveUnion()) {
          parameters.unionSaveFilename = saveControl.getSaveFilename();
        }
        
        return parameters;
    }
    
    /**
     * Runs the union and displays the results.
     */
    private void run() {
      // A new task is created and executed per Compute press; doInBackground computes the union
      // and done() reports it afterwards.
      new UI_SimpleProgressTask<Void, Void>(this, "Union Meta-Networks", "working...") {
          // Written by doInBackground and read by done().
          private Algorithms.UnionResult unionResult;
          private Exception unionError;
          @Override
          protected Void doInBackground() throws Exception {
            // Exceptions are printed and kept here, so unionResult can stay null. In that case done()
            // reports the error instead of calling addUnionResults.
            try {
              Algorithms.UnionParameters parameters = getParameters();
              // The sources share one ButtonGroup; the directory option is checked first, then all
              // loaded, and anything else means the current selection is wrapped into a new
              // compound series.
              if (datasetControl.isUnionDirectory()) {
                unionResult = Algorithms.computeUnionDirectory(datasetControl.getUnionDirectory(), parameters, workQueue);
              } else {
                MetaMatrixCompoundSeries mSeries = null;
                if (datasetControl.isUnionLoaded()) {
                  mSeries = oraController.getDatasetModel().getMetaMatrixSeries();
                } else {
                  mSeries = new MetaMatrixCompoundSeries(oraController.getDatasetModel().getSelectedMetaMatrixList());
                }
                unionResult = Algorithms.computeUnion(mSeries, parameters, workQueue);
              }
            } catch (Exception e) {
              e.printStackTrace();
              unionError = e;
            }
            return null;
          }
      
          @Override
          protected void done() {
            // Cancellation is checked first, so a canceled run reports only the cancel message,
            // whatever unionResult holds.
            if (isCanceled()) {
              JOptionPane.showMessageDialog(MetaMatrixUnionTool.this, "<html>The union was canceled.", "Canceled", JOptionPane.INFORMATION_MESSAGE);
              MetaMatrixUnionTool.this.setStatus("Canceled.");
            } else if (unionResult == null) {
              JOptionPane.showMessageDialog(MetaMatrixUnionTool.this, "<html>There was a union error:<br><br>" + unionError, "Union Error", JOptionPane.ERROR_MESSAGE);
              MetaMatrixUnionTool.this.setStatus("Error.");
            } else {
              MetaMatrixUnionTool.this.addUnionResults(unionResult);
            }
          }
      }.execute();
            }

    private void addUnionResults(Algorithms.UnionResult unionResult) {
      String errorMessage = unionResult.errorMessage;
      // On an error the user decides: only an explicit No discards the result; Yes, or closing the
      // confirm box, keeps the partial result and falls through.
      if (unionResult.isError()) {
        if (JOptionPane.showConfirmDialog(null, "<html>There was a union error:<br><br>" + errorMessage + "<html><br><br>Do you want to keep the partial result?", "Union Error", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
            setStatus("Error.");
          return;
        }
      }

      // Example: a count of 3 with add-to-manager chosen sets the status "Meta-networks in the
      // union: 3" and adds the result with id "Union", or "Consolidated" when the semantic-network
      // box is checked.
      if (unionResult.count == 0) {
        setStatus("There were no networks in the union.");
      } else {
        setStatus("Meta-networks in the union: " + unionResult.count);
        // When Save to file was chosen, nothing is added here; the filename reached Algorithms
        // through the parameters.
        if (saveControl.isAddToManager()) {
          unionResult.metaMatrix.setId(getParameters().semanticNetworks ? "Consolidated" : "Union");
          oraController.getDatasetModel().add(unionResult.metaMatrix);
        }
        }
    }

    /**
     * Returns which edge union method was chosen.
     */
    public String getLinkUnionMethod() {
      // Returns the chosen CombineEdgeMethod's toString, the string form that UnionParameters is
      // constructed with.
      return linkMethodComboBox.getSelectedItem().toString();
    }

    public String getNumericAttributeUnionMethod() {
      AttributeCombineMethod method = (AttributeCombineMethod)numericAttributeMethodComboBox.getSelectedItem();
      // NONE maps to an empty string rather than its label: AVERAGE gives "Average", but "Set of
      // values" gives "".
      return method == AttributeCombineMethod.NONE ? "" : method.toString();
    }

    public String getTextAttributeUnionMethod() {
      AttributeCombineMethod method = (AttributeCombineMethod)textAttributeMethodComboBox.getSelectedItem();
      // Same mapping for text attributes, where only "" or "Replace" can come back.
      return method == AttributeCombineMethod.NONE ? "" : method.toString();
    }

  @Override
  protected void setDefaultBounds() {
    // The default window is 450 by 500 pixels at the screen origin.
    setBounds(0, 0, 450, 500);
  }

    /**
     * Controls for selecting the networks in a union.
     */
    public static class DataSetControl extends JPanel {
        /**
         * Parent window for the folder chooser opened by the Browse button.
         */
        private final Component parent;
        private final OraController oraController;

        /**
         * The meta-matrices in the selected directory.
         */
       private JRadioButton directorySourceButton;
       
       /**
        * Opens a chooser for the directory.
        */
       private JButton directoryBrowserButton;
       
       /**
        * The directory.
        */
       private JTextField directoryBrowserField;
       
       /**
        * The meta-matrices loaded in the meta-network manager.
        */
       private JRadioButton loadedSourceButton;
       
       /**
        * The selected meta-matrices in the meta-network manager.
        */
       private JRadioButton selectedSourceButton;

        /**
         * Static, so the owning window and controller are passed in. createControls must run
         * before layoutControls and the group setup, which use the buttons it creates.
         */
        public DataSetControl(Component window, OraController controller) {
            super(new BorderLayout());
            parent = window;
            oraController = controller;
            
            createControls();
            layoutControls();

            // Grouping makes the three sources exclude each other.
            ButtonGroup sourceButtonGroup = new ButtonGroup();
            sourceButtonGroup.add(directorySourceButton);
            sourceButtonGroup.add(loadedSourceButton);
            sourceButtonGroup.add(selectedSourceButton);

            // The directory field and Browse button follow the directory radio button and start
            // disabled, since the default source is the loaded meta-networks.
            ButtonTriggerEnable enablesGroup1 = new ButtonTriggerEnable(directorySourceButton);
            enablesGroup1.addReceiver(directoryBrowserField);
            enablesGroup1.addReceiver(directoryBrowserButton);
            enablesGroup1.enableReceivers(false);
            
            // The default option is to make the union of loaded meta-networks.
            loadedSourceButton.setSelected(true);
        }

      /**
       * Called by the dialog on every selection change and each time the dialog is shown, with
       * flag true only for two or more selected meta-networks.
       */
      public void setUnionSelectedEnabled(boolean flag) {
        selectedSourceButton.setEnabled(flag);
        selectedSourceButton.setSelected(false);
      }

        public void setUnionLoadedEnabled(boolean flag) {
          loadedSourceButton.setEnabled(flag);
          loadedSourceButton.setSelected(false);
        }

        private void createControls() {
          loadedSourceButton = new JRadioButton("All meta-networks");
          selectedSourceButton = new JRadioButton("Only meta-networks currently selected");
          directorySourceButton = new JRadioButton("All files in the directory: ");
          directoryBrowserButton = new JButton("Browse...");
          directoryBrowserButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              CasosFolderChooser chooser = new CasosFolderChooser(oraController.getPreferencesModel());

              // Only directories can be picked; on cancel the field keeps its previous text.
              chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
              if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
                directoryBrowserField.setText(chooser.getSelectedFile().getAbsolutePath());
              }
            }
          });
          directoryBrowserField = new JTextField();
        }
        
        private void layoutControls() {
          Box groupSource = Box.createVerticalBox();
          groupSource.add(WindowUtils.alignLeft(loadedSourceButton));
        groupSource.add(WindowUtils.alignLeft(selectedSourceButton));
          groupSource.add(WindowUtils.alignLeft(directorySourceButton));

            Box groupBrowser = Box.createHorizontalBox();
            groupBrowser.add(directoryBrowserField);
            groupBrowser.add(directoryBrowserButton);
            // The browser row is indented 25 pixels so it sits under the directory radio button.
            groupSource.add(WindowUtils.indentLeft(groupBrowser, 25));

            add(WindowUtils.alignLeft(groupSource), BorderLayout.NORTH);
        }

      public boolean isUnionSelected() {
        return selectedSourceButton.isSelected();
      }

      public boolean isUnionLoaded() {
          return loadedSourceButton.isSelected();
        }
        
        public boolean isUnionDirectory() {
            return directorySourceButton.isSelected();
        }
        
        public String getUnionDirectory() {
          // Appends FILE_SEPARATOR to the field's text, so a field holding "nets" yields "nets"
          // plus the separator, and an empty field yields the separator alone.
          return directoryBrowserField.getText() + OraConstants.FILE_SEPARATOR;
        }

        /** Same as {@link #isUnionLoaded()}, for the dialogs that share this control. */
        public boolean isUseLoaded() {
            // Kept as an alias so callers using either name get the same answer.
            return isUnionLoaded();
        }

        /** Same as {@link #isUnionDirectory()}. */
        public boolean isUseDirectory() {
            return isUnionDirectory();
        }

        /** Same as {@link #getUnionDirectory()}. */
        public String getDirectory() {
            return getUnionDirectory();
        }
    }

    /**
     * Controls for handling the time-stamp options.
     */
    private class CriteriaControl extends JPanel {
        /**
         * Whether or not to use dates to seelct meta-networks.
         */
        private JCheckBox criteriaDateRange;
        
        /**
         * Beginning and ending dates to use for filtering.
         */
        private DateControls.BasicDateControl beginDateField;
        private DateControls.BasicDateControl endDateField;
        
        public CriteriaControl() {
            createControls();
            layoutControls();

            // The begin and end date fields follow the checkbox and start disabled, matching its
            // unchecked state.
            ButtonTriggerEnable triggerTime = new ButtonTriggerEnable(criteriaDateRange);
            triggerTime.addReceiver(beginDateField);
            triggerTime.addReceiver(endDateField);
            triggerTime.enableReceivers(false);
        }

        private void createControls() {
          criteriaDateRange = new JCheckBox("Use only meta-networks in the date range:");
            beginDateField = new DateControls.BasicDateControl();
            endDateField = new DateControls.BasicDateControl();
        }

        private void layoutControls() {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            
            add(WindowUtils.alignLeft(criteriaDateRange));
            VerticalFormPanel criteriaDateFields = new VerticalFormPanel(3);
            // The left inset of 25 indents the date fields under the checkbox.
            criteriaDateFields.setBorder(new EmptyBorder(0, 25, 0, 0));

            criteriaDateFields.add("Begin", beginDateField);
            criteriaDateFields.add("End", endDateField);
            add(WindowUtils.wrapLeft(criteriaDateFields));

        }

        /**
         * Returns true if the meta-networks should be selected by date.
         */
        public boolean hasDateCriteria() {
            return criteriaDateRange.isSelected();
        }
        
        /**
         * Returns the begin date for the file selction criteria.
         */
        public Date getBeginDate() {
          // Null when the filter is off; getParameters asks for dates only after checking
          // hasDateCriteria.
          return hasDateCriteria() ? beginDateField.getDate() : null;
        }
        
        /**
         * Returns the ending date for the file selection criteria.
         */
        public Date getEndDate() {
          return hasDateCriteria() ? endDateField.getDate() : null;
        }
    }

    /**
     * Controls for where the result will go.
     */
    private class SaveControl extends JPanel {
        /**
         * Put the result in the meta-network manager.  This is the default
         * selection.
         */
        private final JRadioButton returnUnion = new JRadioButton("Add the union to the meta-network manager", true);
        
        /**
         * Save the result to a file.
         */
        private final JRadioButton saveUnion = new JRadioButton("Save to file:", false);
        
        /**
         * An optional field for specififying a filename.  This is valid if
         * {@link JRadioButton#isSelected()} of {@link saveUnion} is true.
         */
        private final CasosFileChooserTextField saveField;

        public SaveControl() {
            super(new BorderLayout());

        setBorder(BorderFactory.createTitledBorder("Specify how to return the union result"));
        
            // Uses the enclosing dialog's oraController, so SaveControl must be created after that
            // field is set.
            saveField = new CasosFileChooserTextField(oraController);
            saveField.setFileChooserType(1);
            saveField.setLabel("");
            
            // The two radio buttons exclude each other; returnUnion starts selected, so by default
            // the result goes to the manager.
            ButtonGroup group = new ButtonGroup();
            group.add(returnUnion);
            group.add(saveUnion);

            JPanel controls = new JPanel();
            controls.setLayout(new BoxLayout(controls, BoxLayout.Y_AXIS));
            controls.add(WindowUtils.alignLeft(returnUnion));
            controls.add(Box.createVerticalStrut(3));
            controls.add(WindowUtils.alignLeft(new ButtonLabeledComponent(saveUnion, saveField)));
            
            add(controls, BorderLayout.NORTH);
        }
        
        /**
         * Returns true if the result should be returned/added to the
         * meta-network manager.
         */
        public boolean isAddToManager() {
            return returnUnion.isSelected();
        }
        
        /**
         * Returns true if the result should be saved to a file.
         */
        public boolean isSaveUnion() {
            return saveUnion.isSelected();
        }
        
        /**
         * Returns the filename to save the file.
         */
        public String getSaveFilename() {
            return saveField.getFilename();
        }
        
        /**
         * Validates the controls.  Returns true if there is a filename given
         * if the save option is selected.  Otherwise, an error dialog is shown.
         */
        public boolean validateControls() {
            // The check runs only when Save to file is chosen, and only an empty string fails; a
            // filename made of spaces passes.
            if (isSaveUnion() && getSaveFilename().isEmpty()) {
                JOptionPane.showMessageDialog(MetaMatrixUnionTool.this,
                        "Please specify an output filename.",
                        "No Save Filename",
                        JOptionPane.ERROR_MESSAGE);
                // Focus moves to the filename field, and returning false keeps the union from
                // running.
                saveField.requestFocus();
                return false;
            }
            
            return true;
        }
    }
    
    /**
     * Policies for combining attribute values, among them:
     * <ul>
     * <li>NONE: combines all values to a set of values.
     * <li>REPLACE: choses the value associated with the last meta-network.
     * <li>AVERAGE: uses the average for numbers
     * </ul>
     */
    private enum AttributeCombineMethod {
        /**
         * Each label is what the combo boxes show and what the attribute getters send, except
         * NONE, which they map to "".
         */
        NONE("Set of values"),
        SUM("Sum"),
        MIN("Minimum"),
        MAX("Maximum"),
        AVERAGE("Average"),
        REPLACE("Replace");
        
        private String label;
        AttributeCombineMethod(String label) {
            this.label = label;
        }
        
        @Override
        public String toString() {
            return label;
        }
        
        /**
         * Text attributes are offered only the two policies that need no arithmetic: NONE and
         * REPLACE.
         */
        public static AttributeCombineMethod[] textValues() {
            return new AttributeCombineMethod[]{NONE, REPLACE};
        }
        
        /**
         * Builds a fresh array on each call, listing all six constants in declaration order.
         */
        public static AttributeCombineMethod[] numericValues() {
            return new AttributeCombineMethod[]{NONE, SUM, MIN, MAX, AVERAGE,  REPLACE};
        }
    }
}
