/*
 * Window for choosing measures. A MeasureSelectorPanel shows a grid of measures and, optionally, a
 * properties area with description and parameter tabs for the selected row. The panel does nothing
 * useful until setMeasureManagerModel is called, which builds the grid and hooks its selection to
 * the properties area. The frame repopulates the parameter tab from the dataset's keyframe series
 * on every setVisible call, and MeasureSelectorDialog reuses the panel with the properties area
 * turned off.
 */
package edu.cmu.casos.OraUI.MeasureManager;

import edu.cmu.casos.OraUI.MeasureManager.view.MeasureDescriptionPanel;
import edu.cmu.casos.OraUI.MeasureManager.view.ParameterTablePanel;
import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

import net.sf.jeppers.grid.SelectionModelEvent;
import net.sf.jeppers.grid.SelectionModelListener;

/**
 * Shows window for selecting measures.
 */
public class MeasureManagerFrame extends CasosFrame
{
  private final OraController oraController;
  private final MeasureSelectorPanel measureSelectorPanel;
  private JButton closeButton;

  public MeasureManagerFrame(OraController oraController)
  {
    super(oraController.getPreferencesModel());
    this.oraController = oraController;
    // Built with its properties area shown, unlike the dialog's panel.
    measureSelectorPanel = new MeasureSelectorPanel();

    initializeControls();
  }

  public MeasureManagerModel getMeasureManagerModel()
  {
    return measureSelectorPanel.getMeasureManagerModel();
  }

  public void setMeasureManagerModel(MeasureManagerModel measureManagerModel)
  {
    measureSelectorPanel.setMeasureManagerModel(measureManagerModel);
  }

  /**
   * populate runs on both show and hide, including when the Close button hides the window, so the
   * parameter tab reflects the dataset's current keyframe series after each show.
   */
  public void setVisible(boolean val)
  {
    super.setVisible(val);
    measureSelectorPanel.populate(oraController.getDatasetModel().getKeyframeSeries());
  }

  private void initializeControls()
  {
    closeButton = new JButton("Close");
    closeButton.setToolTipText("Close window and keep changes.");
    // Not focusable, so clicking it leaves keyboard focus where it was.
    closeButton.setFocusable(false);
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        setVisible(false);
      }
    });

    JPanel contents = new JPanel(new BorderLayout());
    contents.setBorder(new EmptyBorder(5, 5, 5, 5));
    contents.add(WindowUtils.alignLeft(measureSelectorPanel), BorderLayout.CENTER);
    contents.add(WindowUtils.wrapRight(closeButton), BorderLayout.SOUTH);
    getContentPane().add(contents);

    // --- window size and position ---
    setSize(600, 800);
    setLocationRelativeTo(null); // center window relative to screen
    setTitle("Measures Manager");
    setName("Measures Manager");
    // Runs after sizing and centering, so any location it applies takes precedence over these
    // defaults.
    restorePreferredLocation();
  }

  //========================================================================================
  //===  Measure Selector Dialog
  //========================================================================================

  /**
   * Dialog for selecting measures and setting up measures.
   */
  public static class MeasureSelectorDialog extends CasosDialog
  {
    private final MeasureSelectorPanel measureSelectorPanel;

    /**
     * Built without the properties area, so selecting a row only changes the grid selection and
     * populate has no effect. The caller still has to set a model before the list appears.
     */
    public MeasureSelectorDialog(Window owner, OraController oraController, boolean modal)
    {
      super(owner, modal, oraController.getPreferencesModel());
      this.measureSelectorPanel = new MeasureSelectorPanel(false);


      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(measureSelectorPanel, BorderLayout.CENTER);
      JButton closeButton = new JButton("Close");
      closeButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent actionEvent)
        {
          setVisible(false);
        }
      });
      getContentPane().add(WindowUtils.wrapRight(closeButton), BorderLayout.SOUTH);
    }

    public MeasureSelectorPanel getMeasureSelectorPanel()
    {
      return measureSelectorPanel;
    }

    public MeasureManagerModel getMeasureManagerModel()
    {
      return measureSelectorPanel.getMeasureManagerModel();
    }

    public void setMeasureManagerModel(MeasureManagerModel measureManagerModel)
    {
      measureSelectorPanel.setMeasureManagerModel(measureManagerModel);
    }

    /**
     * Replaces the default bounds with a 500 by 200 box at the top-left corner of the screen.
     */
    protected void setDefaultBounds()
    {
      setBounds(0,0,500,200);
    }
  }

  //========================================================================================
  //===  Main Panel with Split Pane
  //========================================================================================

  /**
   * Split pane for measure selection and measure table.
   */
  public static class MeasureSelectorPanel extends JPanel
  {
    /**
     * Rebuilt on every setMeasureManagerModel call, and null until the first one.
     */
    private KeySetMeasureView keySetView;
    /**
     * Holds the measure list, which is made when the model is set.
     */
    private final JPanel keySetViewContainer = new JPanel(new BorderLayout());
    /**
     * Created even when showPropertiesPanel is false, but in that case it is never added to the
     * layout, and populate and onMeasureSelected skip it.
     */
    private final PropertiesPanel propertiesPanel;
    private MeasureManagerModel measureManagerModel;
    private JLabel instructions;
    /**
     * Read by initializeControls to choose between the split-pane layout and the list alone, so it
     * must be set before that call, as the constructor does.
     */
    private boolean showPropertiesPanel = true;

    public MeasureSelectorPanel()
    {
      this(true);
    }

    public MeasureSelectorPanel(boolean showPropertiesPanel)
    {
      this.showPropertiesPanel = showPropertiesPanel;

      propertiesPanel = new PropertiesPanel();

      initializeControls();
    }

    public boolean isShowPropertiesPanel()
    {
      return showPropertiesPanel;
    }

    /**
     * Does nothing when the properties area is hidden, since the networks only feed its parameter
     * tab.
     */
    public void populate(Iterable<MetaMatrix> networks)
    {
      if (isShowPropertiesPanel()) {
        propertiesPanel.populate(networks);
      }
    }

    public MeasureManagerModel getMeasureManagerModel()
    {
      return measureManagerModel;
    }

    /**
     * Must be called before the panel is usable: the list stays empty and selection is not tracked
     * until a model is set. Each call replaces the list with a new one for the model.
     */
    public void setMeasureManagerModel(MeasureManagerModel measureManagerModel)
    {
      this.measureManagerModel = measureManagerModel;

      propertiesPanel.setMeasureManagerModel(measureManagerModel);

      propertiesPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

      // The measure list shows the model's measures.
      keySetView = new KeySetMeasureView(measureManagerModel);
      keySetView.setBorder(new EmptyBorder(10, 10, 10, 10));
      keySetView.initialize();
      // The container already sits in the layout, so swapping its child replaces the list without
      // rebuilding the split pane.
      keySetViewContainer.removeAll();
      keySetViewContainer.add(keySetView, BorderLayout.CENTER);
      // Every selection change in the new grid updates the properties area; the listener is
      // attached to the fresh grid on each call.
      keySetView.getGrid().getSelectionModel().addSelectionModelListener(new SelectionModelListener()
      {
        public void selectionChanged(SelectionModelEvent selectionModelEvent)
        {
          onMeasureSelected();
        }
      });
    }

    private void initializeControls()
    {
      setLayout(new BorderLayout());
      setBorder(new EmptyBorder(10, 10, 10, 10));

      // Disabled until the first row selection enables it.
      propertiesPanel.setEnabled(false);

      instructions = new JLabel("<html>Use this window to select which measures to use in " +
              "reports and charts. The top panel defines the universe of measures to use. Use the " +
              "bottom panel to give input parameters for the selected measure.<br><br>");
      add(WindowUtils.alignLeft(instructions), BorderLayout.NORTH);

      if (isShowPropertiesPanel()) {
        JPanel propertiesPanelContainer = new JPanel();
        propertiesPanelContainer.setLayout(new BorderLayout());
        propertiesPanelContainer.add(propertiesPanel, BorderLayout.CENTER);

        // The list goes on top and the properties below. The divider starts 350 pixels down, and
        // the one-touch arrows let the user collapse either side.
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, keySetViewContainer, propertiesPanelContainer);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerSize(7);
        splitPane.setDividerLocation(350);

        add(splitPane, BorderLayout.CENTER);
      }
      else {
        add(keySetViewContainer, BorderLayout.CENTER);
      }
    }

    /**
     * Reads the selection model's anchor row as an index among the visible items, maps it to that
     * row's item and shows its input values. The panel is enabled here, so it stays enabled once
     * any row has been chosen.
     */
    private void onMeasureSelected()
    {
      if (isShowPropertiesPanel()) {
        KeySetMeasureItem item = keySetView.getKeySetModel().getVisibleElementAt(
                keySetView.getGrid().getSelectionModel().getAnchorRow());

        propertiesPanel.setEnabled(true);
        propertiesPanel.setMeasure(item.getInputValues());
      }
    }

    public void setInstructions(String s)
    {
      instructions.setText(s);
    }

    //========================================================================================
    //===  PropertiesPanel
    //========================================================================================

    /**
     * Panel showing properties for the selected measure.
     */
    public static class PropertiesPanel extends JPanel
    {
      private final JLabel titleField;
      private final MeasureDescriptionPanel descriptionPanel;
      private final ParameterTablePanel parameterPanel;
      private final JTabbedPane tabbedPane;

      public PropertiesPanel()
      {
        descriptionPanel = new MeasureDescriptionPanel();
        descriptionPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        parameterPanel = new ParameterTablePanel();
        parameterPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        // Shown until setMeasure replaces it with the selected measure's name.
        titleField = new JLabel("<html><b>Select a measure <i>row</i> above to view its properties.");
        titleField.setBorder(new EmptyBorder(5, 5, 5, 5));

        tabbedPane = new JTabbedPane();
        tabbedPane.addTab("Description", descriptionPanel);
        tabbedPane.addTab("Parameters", parameterPanel);

        setLayout(new BorderLayout());
        add(titleField, BorderLayout.NORTH);
        add(tabbedPane, BorderLayout.CENTER);
      }

      /**
       * JComponent.setEnabled does not propagate to child components, so each child is enabled or
       * disabled explicitly.
       */
      public void setEnabled(boolean enabled)
      {
        super.setEnabled(enabled);

        descriptionPanel.setEnabled(enabled);
        parameterPanel.setEnabled(enabled);
        tabbedPane.setEnabled(enabled);
      }

      /**
       * Only the description panel takes the model; the parameter panel gets its data from
       * populate and setMeasure.
       */
      public void setMeasureManagerModel(MeasureManagerModel measureManagerModel)
      {
        descriptionPanel.setMeasureManagerModel(measureManagerModel);
      }

      public void populate(Iterable<MetaMatrix> networks)
      {
        parameterPanel.populate(networks);
      }

      /**
       * The title and the description use the bare OraMeasure, while the parameter panel gets the
       * whole input-values object.
       */
      public void setMeasure(MeasureManagerModel.OraMeasureInputValues measureInput)
      {
        OraMeasure measure = measureInput.getMeasure();
        titleField.setText("<html><b>Selected measure: " + measure.getFormattedName());
        descriptionPanel.setMeasure(measure);
        parameterPanel.setMeasure(measureInput);
      }
    }
  }
}
