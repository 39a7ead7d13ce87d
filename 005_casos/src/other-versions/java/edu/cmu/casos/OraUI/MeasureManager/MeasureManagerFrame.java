/*
 * Builds the measure-management window: a frame and a dialog that both host MeasureSelectorPanel.
 * That panel shows a key-set grid of measures and, optionally, a tabbed properties panel below it.
 * The model is not created here; callers pass a MeasureManagerModel in through
 * setMeasureManagerModel, and the panel forwards it to the grid and the description tab. Selecting
 * a grid row enables the properties panel and loads that row's measure into it. The frame
 * refreshes the parameter tab with the dataset's keyframe series each time its visibility changes.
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
 * Extends CasosFrame for our purposes. 
 */
public class MeasureManagerFrame extends CasosFrame 
{
	/**
	 * Built with the properties panel shown; it holds the model, so the frame's getter and setter
	 * only delegate to it.
	 */
	private final MeasureSelectorPanel measureSelectorPanel;
	private JButton closeButton;
	private final OraController oraController;

	public MeasureManagerFrame(OraController oraController) 
	{
		super(oraController.getPreferencesModel());
		this.oraController = oraController;
		// Must exist before initializeControls, which places it in the content pane.
		this.measureSelectorPanel = new MeasureSelectorPanel();
		
		initializeControls();
	}
	
	public MeasureManagerModel getMeasureManagerModel() {
		return this.measureSelectorPanel.getMeasureManagerModel();
	}
	
	public void setMeasureManagerModel(MeasureManagerModel model) {
		this.measureSelectorPanel.setMeasureManagerModel(model);
	}
	
	/**
	 * Overridden so each show or hide also repopulates the parameter tab from the controller's
	 * current keyframe series; the Close button goes through here too, so closing repopulates as
	 * well.
	 */
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		measureSelectorPanel.populate(oraController.getDatasetModel().getKeyframeSeries());
	}

	private void initializeControls()
	{		
		closeButton = new JButton("Close");
		closeButton.setToolTipText("Close window and keep changes.");
		closeButton.setFocusable(false);
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
                // Only hides the frame; nothing here resets the model, which matches the tooltip's
                // statement that changes are kept.
                setVisible(false);
            }
		});
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		panel.add(WindowUtils.alignLeft(this.measureSelectorPanel), BorderLayout.CENTER);
		panel.add(WindowUtils.wrapRight(closeButton), BorderLayout.SOUTH);
		getContentPane().add(panel);

		// Default size is 600 by 800, centred on screen; restorePreferredLocation runs after these
		// defaults are applied.
		setSize(600, 800);
		setLocationRelativeTo(null);
		setTitle("Measures Manager");
		setName("Measures Manager");
		restorePreferredLocation();
	}
	
	/**
	 * Dialog wrapping a measure selector panel without the properties panel.
	 * @see MeasureSelectorPanel
	 */
	public static class MeasureSelectorDialog extends CasosDialog 
	{
		/**
		 * Built with false, so this dialog shows only the grid and a selection never reaches a
		 * properties panel.
		 */
		private final MeasureSelectorPanel measureSelectorPanel = new MeasureSelectorPanel(false);

		public MeasureSelectorDialog(Window window, OraController controller, boolean modal) 
		{
			super(window, modal, controller.getPreferencesModel());
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(measureSelectorPanel, BorderLayout.CENTER);

			
			JButton button = new JButton("Close");
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) 
				{
					setVisible(false);
				}
			});
			getContentPane().add(WindowUtils.wrapRight(button), BorderLayout.SOUTH);
		}

		public MeasureSelectorPanel getMeasureSelectorPanel() {
			return measureSelectorPanel;
		}

		public MeasureManagerModel getMeasureManagerModel() {
			return this.measureSelectorPanel.getMeasureManagerModel();
		}
		
		public void setMeasureManagerModel(MeasureManagerModel model) {
			this.measureSelectorPanel.setMeasureManagerModel(model);
		}
		
		/**
		 * Default bounds are 500 by 200 pixels at the origin.
		 */
		protected void setDefaultBounds()
		{
			setBounds(0, 0, 500, 200);
		}

	}

	/**
	 * Shared by the frame and the dialog; setMeasureManagerModel must be given a non-null model,
	 * because it reads the model's key-set controller and key-set model to fill the grid.
	 */
	public static class MeasureSelectorPanel extends JPanel 
	{
		private MeasureManagerModel measureManagerModel;
		private final KeySetMeasureView keySetView;
		private final PropertiesPanel propertiesPanel;
		private JLabel instructions;
		/**
		 * Defaults to true, but the constructor overwrites it before initializeControls reads it
		 * to choose the layout.
		 */
		private boolean showPropertiesPanel = true;

		public MeasureSelectorPanel() {
			this(true);
		}
		
		public MeasureSelectorPanel(boolean showPropertiesPanel) 
		{
			this.showPropertiesPanel  = showPropertiesPanel;

			// The properties panel is built even when it is hidden, so setMeasureManagerModel can
			// address it without a null check.
			this.keySetView = new KeySetMeasureView(true);
			this.propertiesPanel = new PropertiesPanel();
			initializeControls();

		}
		
		public boolean isShowPropertiesPanel() {
			return showPropertiesPanel;
		}

		/**
		 * Does nothing when the properties panel is hidden; otherwise the series reaches only the
		 * parameter table.
		 */
		public void populate(Iterable<MetaMatrix> series)
		{
			if (this.isShowPropertiesPanel())
			propertiesPanel.populate(series);
		}
		
		public MeasureManagerModel getMeasureManagerModel() {
			return measureManagerModel;
		}

		/**
		 * Rewires the grid to the new model and redraws it. Each call registers one more selection
		 * listener, so after two calls every selection change runs onMeasureSelected twice.
		 */
		public void setMeasureManagerModel(MeasureManagerModel measureManagerModel) {
			this.measureManagerModel = measureManagerModel;
			this.propertiesPanel.setMeasureManagerModel(measureManagerModel);
			this.propertiesPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
			if (isShowPropertiesPanel())
				this.keySetView.setBorder(new EmptyBorder(10, 10, 10, 10));
			this.keySetView.setController(measureManagerModel.getKeySetController());
			this.keySetView.setKeySetModel(measureManagerModel.getKeySetModel());
			this.keySetView.resetGrid();
			this.keySetView.addSelectionModelListener(new SelectionModelListener() {
				
				@Override
				public void selectionChanged(SelectionModelEvent event) {
					onMeasureSelected();
				}
			});
			
		}

		/**
		 * Sets up GUI layout of measures pane panel.
		 */
		private void initializeControls() {
			setLayout(new BorderLayout());
			setBorder(new EmptyBorder(10, 10, 10, 10));

			
			// Stays disabled until the first row is selected in onMeasureSelected, and nothing in
			// this panel disables it again.
			propertiesPanel.setEnabled(false);
			instructions = new JLabel("<html>Use this window to select which measures to use in reports and charts. The top panel defines the universe of measures to use. Use the bottom panel to give input parameters for the selected measure.<br><br>");
			add(WindowUtils.alignLeft(instructions), BorderLayout.NORTH);
			if (isShowPropertiesPanel()) {
				JPanel propertiesContainer = new JPanel();
				propertiesContainer.setLayout(new BorderLayout());
				propertiesContainer.add(propertiesPanel, BorderLayout.CENTER);
				JPanel buttonPanel = new JPanel();
				buttonPanel.setLayout(new BorderLayout());
				buttonPanel.add(keySetView, BorderLayout.CENTER);
				// Grid on top, properties below; the divider starts 350 pixels down, is 7 pixels
				// thick, and can be collapsed with one click.
				JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, buttonPanel, propertiesContainer);
				splitPane.setOneTouchExpandable(true);
				splitPane.setDividerSize(7);
				splitPane.setDividerLocation(350);
				add(splitPane, BorderLayout.CENTER);
			} else {
				add(keySetView, BorderLayout.CENTER);
			}
		}

		/**
		 * The grid's selected item is cast to KeySetMeasureItem; its object is the measure's input
		 * values, which fill the title, the description tab and the parameter tab.
		 */
		private void onMeasureSelected() 
		{
			if (this.isShowPropertiesPanel()) {
				KeySetMeasureItem item = (KeySetMeasureItem)keySetView.getSelectedItem();
				propertiesPanel.setEnabled(true);
				propertiesPanel.setMeasure(item.getObject());
			}
		}
		
		/**
		 * Replaces the whole instruction label; the text may be HTML, like the default.
		 */
		public void setInstructions(String instructions) {
			this.instructions.setText(instructions);
		}
		
		/**
		 * Lower contents of measures pane.
		 */
		public static class PropertiesPanel extends  JPanel 
		{
			private final JLabel titleField;
			private final MeasureDescriptionPanel descriptionPanel = new MeasureDescriptionPanel();
			private final ParameterTablePanel parameterPanel;
			private final JTabbedPane tabbedPane;

			/**
			 * Lays out a title label above two tabs, Description and Parameters; the title starts
			 * as a prompt and is replaced by setMeasure.
			 */
			public PropertiesPanel()
			{
				this.descriptionPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
				this.parameterPanel = new ParameterTablePanel();
				this.parameterPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
				this.titleField = new JLabel("<html><b>Select a measure <i>row</i> above to view its properties.");
				this.titleField.setBorder(new EmptyBorder(5, 5, 5, 5));
				this.tabbedPane = new JTabbedPane();
				this.tabbedPane.addTab("Description", this.descriptionPanel);	
				this.tabbedPane.addTab("Parameters", this.parameterPanel);	

				setLayout(new BorderLayout());
				add(titleField, BorderLayout.NORTH);
				add(tabbedPane, BorderLayout.CENTER);
			}
			
			/**
			 * Overridden so the enabled state also reaches the child panels and the tabs, not only
			 * this container.
			 */
			public void setEnabled(boolean isEnabled) {
				super.setEnabled(isEnabled);
				this.descriptionPanel.setEnabled(isEnabled);
				this.parameterPanel.setEnabled(isEnabled);
				this.tabbedPane.setEnabled(isEnabled);
			}
			
			/**
			 * Only the description tab receives the model; the parameter tab gets its data through
			 * populate and setMeasure.
			 */
			public void setMeasureManagerModel(MeasureManagerModel model)
			{
				this.descriptionPanel.setMeasureManagerModel(model);
			}
			
			public void populate(Iterable<MetaMatrix> series)
			{
				this.parameterPanel.populate(series);
			}

			/**
			 * The description tab receives just the OraMeasure, while the parameter table receives
			 * the full input-values object.
			 */
			public void setMeasure(MeasureManagerModel.OraMeasureInputValues measureValues)
			{
				OraMeasure measure = measureValues.getMeasure();
				this.titleField.setText("<html><b>Selected measure: " + measure.getFormattedName());
				this.descriptionPanel.setMeasure(measure);
				this.parameterPanel.setMeasure(measureValues);
			}
		}	
	}
	
	
}
