/*
 * Runs an ordinary least squares regression of one chosen measure on one or more other measures
 * and shows the fitted statistics. The top half holds the regressand selector, a growing list of
 * regressor rows and the Save and Compute buttons; the bottom half holds the output. initialize
 * passes the measure list to both selectors and keeps it for regressor rows added later. Compute
 * checks that every selector has a choice, builds a y vector and an x matrix from the first column
 * of each measure's data, loads them into the shared OLS object, then replaces the output with
 * variance, standard error and residuals.
 */
package edu.cmu.casos.OraUI.Charts.view;

import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.OraUI.OverTimeWindow.components.MeasureListModel;
import edu.cmu.casos.OraUI.OverTimeWindow.components.MeasureSelector;
import edu.cmu.casos.OraUI.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.DeleteButtonPanel;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.math.linear.SingularMatrixException;
import org.apache.commons.math.stat.regression.AbstractMultipleLinearRegression;
import org.apache.commons.math.stat.regression.OLSMultipleLinearRegression;

public class RegressionPanel extends JPanel {
	final OraMeasuresModel measuresModel;
	final JPanel inputPanel = new JPanel();
	final ResultsPanel resultsPanel = new ResultsPanel();
	
	private RegressandSelector regressandSelector;
	private RegressorSelector regressorSelector;
	private Collection<MeasureListModel.ListItem> measures = new ArrayList<MeasureListModel.ListItem>();
	
	private JButton computeButton = new JButton("Compute");
	private JButton saveButton = new JButton("Save");
	
	/**
	 * One regression object is reused; each compute replaces its sample data through
	 * newSampleData, and the results panel reads its estimates from it.
	 */
	private final OLSMultipleLinearRegression algorithm = new OLSMultipleLinearRegression();
	
	public RegressionPanel(final OraMeasuresModel measuresModel) {
		this.measuresModel = measuresModel;
		
		// The top component is the input panel
		// The bottom component is the output panel
		double[][] regressionPanelSize = {{-1},{0.5, 0.5}};
		setLayout(new TableLayout(regressionPanelSize));
		add(inputPanel, "0,0");
		add(resultsPanel, "0,1");
		
		// The regressand selector
		// the regressor selector
		// the savebutton
		// the compute button
		double[][] inputSize = {{-1},{-2,-1,-3}};
		inputPanel.setLayout(new TableLayout(inputSize));
		
		regressandSelector = new RegressandSelector(measuresModel);
		inputPanel.add(regressandSelector, "0,0");
		
		regressorSelector = new RegressorSelector();
		inputPanel.add(regressorSelector.getPanel(), "0,1");
		
		
		// Save button
		this.saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				RegressionPanel.this.save();
			}
		});
		
		// Compute button
		this.computeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae){
				RegressionPanel.this.compute();
			}
		});

		
		inputPanel.add(WindowUtils.wrapRight(this.saveButton, computeButton), "0,2");
		
		// setup results panel
		resultsPanel.setLayout(new BoxLayout(resultsPanel, BoxLayout.Y_AXIS));
	}
	
	
	
	protected void save() {
		
	}



	public void initialize(Collection<MeasureListModel.ListItem> measures) {
		this.measures = measures;
		regressandSelector.initialize(measures);
		regressorSelector.initialize(measures);
		
	}
	
	/*
	 * Compute
	 */
	protected void compute() {
		// Invalid input returns silently, with no dialog; this also keeps getValues from running
		// on an empty regressor list.
		if (isValidState()) {
			try {
				// Any exception from building or loading the data, such as a y length that
				// disagrees with the x row count, is shown in an error dialog; the early return
				// keeps the previous results on screen.
				setRegressionData();
			} catch (Exception e) {
				javax.swing.JOptionPane.showMessageDialog(this, e.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
				return;
			}
			this.resultsPanel.setResults(regressorSelector.getRegressors(), algorithm);
		}
		
	}



	/**
	 * True only when the regressand has a selected measure, every regressor row has one, and at
	 * least one regressor row exists.
	 */
	private boolean isValidState() {
		if (!regressandSelector.isValidState())
			return false;
		
		// Check all of the regressors
		if(!regressorSelector.isValidState())
			return false;
			
		return true;
	}



	/**
	 * Update the algorithm with control data items
	 */
	private void setRegressionData() {
		double[] y = regressandSelector.getValues();
		double[][] x = regressorSelector.getValues();
		algorithm.newSampleData(y, x);
	}
	
	
	
	public void addInputComponent(JComponent comp){
		this.inputPanel.add(comp);
	}
	
	public void addResultsComponent(JComponent comp) {
		this.resultsPanel.add(comp);
		
	}
	
	protected OraMeasuresModel getMeasuresModel() {
		return this.measuresModel;
	}
	
	class RegressorSelector extends DeleteButtonPanel<Regressor>{
		RegressorSelector(){
			super(new JButton("Add Regressor"));
			getPanel().setBorder(BorderFactory.createTitledBorder("Regressors (X)"));
			addNewButtonActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Regressor regressor = new Regressor(getMeasuresModel());
	
					// Populate the newly added component
					regressor.initialize(measures);
					addComponent(regressor);
				}
			});
		}
		
		/**
		 * Only refreshes rows that already exist; rows added later pick up the measures through
		 * the add-button listener.
		 */
		public void initialize(Collection<MeasureListModel.ListItem> measures) {
			// Initialize all of the components
			for (Regressor regressor : getRegressors()) {
				regressor.initialize(measures);
			}
		}

		@Override
		public void updatedComponentPosition(Regressor newItem, int position) {
			// Positions are zero-based, so the first row is labelled X1 and the third X3.
			newItem.setLabel("X"+ Integer.valueOf(position+1));
		}
		
		public boolean isValidState(){
			// check all of the components
			for (Regressor regressor : getRegressors()) {
				if (!regressor.isValidState())
					return false;
			}
			
			// Reached only when every row is valid; an empty list still fails here, so compute
			// needs at least one regressor.
			return !getRegressors().isEmpty();
		}
		

		public double[][] getValues() {
			// Find out the number of observations
			List<Regressor> allRegressors = getRegressors();
			// The observation count comes from the first regressor, so it is used to size every
			// column; the caller has already made sure this list is not empty.
			Regressor firstRegressor = allRegressors.get(0);
			float[][] firstColumn = firstRegressor.getMeasureData();
			int numberObservations = firstColumn.length;
			
			// Each column is a regressor
			double[][] x = new double[numberObservations][allRegressors.size()];
			int index = 0;
			for (Regressor regressor : allRegressors) {
				float[][] columnValues = regressor.getMeasureData();
				
				// Only the first column of each regressor is used
				for (int row = 0; row < columnValues.length; row++) {
					x[row][index] = columnValues[row][0];
				}
				index++;
			}
			
			return x;
		}

		
		public List<MeasureListModel.ListItem> getListItems() {
			List<MeasureListModel.ListItem> items = new ArrayList<MeasureListModel.ListItem>();
			for (Regressor regressor : getRegressors()) {
				items.add(regressor.getMeasureSelector().getSelectedItem());
			}
			
			return items;
		}
		
		public List<Regressor> getRegressors() {
			return super.getComponentList();
		}
		
		
	}
	
	
	
	
	class Regressor extends Box {
		private final JLabel label = new JLabel();
		private final BasicMeasureSelector measureSelector;
		
		/**
		 * Lays out left to right: the X-number label, a 3-pixel gap, then the measure chooser.
		 */
		public Regressor(OraMeasuresModel measuresModel) {
			super(BoxLayout.X_AXIS);
			measureSelector = new BasicMeasureSelector(measuresModel);
			this.add(this.label);
			this.add(Box.createHorizontalStrut(3));
			this.add(this.measureSelector);
		}
		
		public void setLabel(String value) {
			this.label.setText(value);
		}
		
		public BasicMeasureSelector getMeasureSelector() {
			return measureSelector;
		}


		public void initialize(Collection<MeasureListModel.ListItem> measures) {
			measureSelector.initialize(measures);
			
		}



		public boolean isValidState() {
			return measureSelector.isValidState();
		}
		
		public float[][] getMeasureData() {

			return measureSelector.getMeasureData();
		}
		
		
		

		@Override
		public String getName() {
			
			return label.getText();
		}
	}
	
	/*
	 * Selects the measure used as the dependent variable
	 */
	class RegressandSelector extends BasicMeasureSelector {

		public RegressandSelector(OraMeasuresModel measuresModel) {
			super(measuresModel);
			this.setBorder(BorderFactory.createTitledBorder("Regressand (Y)"));
		}
		
		
		/**
		 * Takes column 0 of each row of the measure data, so a 10 by 1 measure yields a 10-element
		 * y; it is called only after isValidState has confirmed a selection, because
		 * getMeasureData returns null without one.
		 */
		public double[] getValues() {
			// TODO make sure that there is only a single column 
			float[][] ret = getMeasureData();
			double[] y = new double[ret.length];
			
			for (int i = 0; i < ret.length; i++) {
				y[i] = ret[i][0];
			}
			
			
			return y;
		}
	}	
	
	class BasicMeasureSelector extends MeasureSelector {
		
		
		
		public BasicMeasureSelector(OraMeasuresModel measuresModel) {
			// The id and input labels are blanked so only the measure chooser itself takes space
			// in each row.
			super(measuresModel, Layout.HORIZONTAL);
			// Simplify the layout
			super.setIdLabel("");
			super.setInputLabel("");
			
		}
		
		
		public float[][] getMeasureData() {
			MeasureListModel.ListItem selectedItem = getSelectedItem();
			if (selectedItem == null) {
				return null;
			}
			
			// Returns the selected measure's data array directly, indexed by observation row, then
			// by column.
			return selectedItem.getMeasureValue().data;
		}
		
		
		public boolean isValidState() {
			MeasureListModel.ListItem selectedItem = getSelectedItem();
			if (selectedItem == null) {
				return false;
			}
			
			return true;
		}
		
		
	}
	
	/*
	 * Shows the regressand variance, the regression standard error
	 * and the residuals of the regression
     */
	class ResultsControl extends JPanel { 
		
		private final TableLayout layout;
		

		ResultsControl(List<Regressor> regressorExpressions, AbstractMultipleLinearRegression regression) {
			// Two preferred-width columns for label and value and no rows yet; every add method
			// appends a row.
			double[][] doubleArray = {{-2, -2},{}};
			layout = new TableLayout(doubleArray);
			layout.setHGap(5);
			setLayout(layout);
			
			// The regressor list reaches setResults, but only the regression's estimates are
			// shown.
			setResults(regressorExpressions, regression);
			this.repaint();
		}
		
		void setResults(List<Regressor> regressorExpressions, AbstractMultipleLinearRegression regression) {
			// Rows added before a failure stay visible, followed by the error title row.
			try {
				addRow("Regressand Variance:", regression.estimateRegressandVariance());
				addRow("Regression Standard Error:", regression.estimateRegressionStandardError());
				addEmptyRow(10);
				addTitleRow("<html><b>Residuals");
				final double[] residuals = regression.estimateResiduals();
				for (int i = 0; i < residuals.length; i++) {
					// Residuals are numbered from 1, one row per observation.
					addRow(String.valueOf(i + 1), residuals[i]);
				}
			} catch (SingularMatrixException e) {
				addTitleRow("There was an error: " + e.getMessage());
			}
		}


		private void addTitleRow(String title) {
			// The row count is read before inserting, so it is the index of the new last row: with
			// 2 rows present, the new row is row 2.
			String row  = String.valueOf(layout.getNumRow());
			layout.insertRow(layout.getNumRow(), -2);
			// Constraint 0,r,1,r,c,t spans both columns of row r, centered horizontally and
			// aligned to the top.
			add(new JLabel(title), "0," + row + ",1," + row + ",c,t");
			
		}	

		private void addEmptyRow(int pixels) {
			String row  = String.valueOf(layout.getNumRow());
			layout.insertRow(layout.getNumRow(), -2);
			add(Box.createVerticalStrut(pixels), "0," + row + ",1," + row);
			
		}
		
		private void addRow(String labelName, double value) {
			String row  = String.valueOf(layout.getNumRow());
			layout.insertRow(layout.getNumRow(), -2);
			final JLabel label = new JLabel(labelName);
			add(label, "0," + row);
			// The value goes in column 1, aligned right and top, written with Double.toString.
			add(new ValueLabel(value), "1," + row + ",r,t");
		}
		
		class ValueLabel extends JLabel {
			ValueLabel(double value) {
				super.setText(Double.toString(value));
			}
			
		}
		
	}

	class ResultsPanel extends AbstractFormPanel {
		ResultsPanel() {
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Output"), BorderFactory.createEmptyBorder(5,5,5,5)));
		}
		
		void setResults(List<Regressor> regressorExpressions, AbstractMultipleLinearRegression regression){
			// Clears the previous output first so repeated computes never stack; revalidate and
			// repaint are needed because the panel's children change while it is showing.
			removeAll();
			add(new ResultsControl(regressorExpressions, regression));
			revalidate();
			repaint();
		}
	}
	
	public enum Transform {
		SQUARED("X*X"),
		LOG("Log(X)"),
		SQRT("Sqrt(X)"),
		INVERSE("1/X");
		
		String label;
		Transform(String label) {
			this.label = label;
		}
		
		public String toString() {
			return label;
		}
	}
}
