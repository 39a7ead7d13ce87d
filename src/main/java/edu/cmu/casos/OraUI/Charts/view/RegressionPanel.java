/*
 * Builds a Swing panel that runs an ordinary least squares regression on measures the user picks,
 * then shows and exports the results. The user chooses one dependent measure with an optional log
 * transform, and one or more independent measures, each with its own transform. Pressing Compute
 * checks that every selector has a choice and asks for a confidence level. It then loads the
 * transformed values into one shared OLS instance and rebuilds three result tables from it:
 * statistics, residuals and coefficients. The tables are only created by a compute, so Save, which
 * writes all three into one CSV file, depends on a compute having run first.
 */
package edu.cmu.casos.OraUI.Charts.view;

import au.com.bytecode.opencsv.CSVWriter;

import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.OraUI.OverTimeWindow.components.MeasureListModel;
import edu.cmu.casos.OraUI.OverTimeWindow.components.MeasureSelector;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.DeleteButtonPanel;
import edu.cmu.casos.gui.controls.EnumTable;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.TDistribution;
import org.apache.commons.math.distribution.TDistributionImpl;
import org.apache.commons.math.linear.SingularMatrixException;
import org.apache.commons.math.stat.regression.AbstractMultipleLinearRegression;
import org.apache.commons.math.stat.regression.OLSMultipleLinearRegression;

import softhema.system.toolkits.ToolkitString;

/**
 * The panel is split into two rows of equal height: the input selectors on top and the results
 * below.
 */
public class RegressionPanel extends JPanel {

	private final OraController oraController;

	/**
	 * Taken from the controller and handed to every measure selector created here, so all
	 * selectors draw on the same measures.
	 */
	final OraMeasuresModel measuresModel;

	final JPanel inputPanel = new JPanel();
	final ResultsPanel resultsPanel = new ResultsPanel();

	private RegressandSelector regressandSelector;
	private RegressorSelector regressorSelector;

	private CasosFileChooser fileChooser;
	/**
	 * Starts empty until initialize is called. Regressors added later through the add button are
	 * filled from this collection, so they offer the same measures as the existing ones.
	 */
	private Collection<MeasureListModel.ListItem> measures = new ArrayList<>();


	private JButton computeButton = new JButton("Compute");

	/**
	 * A single instance shared by compute and the table builders. Each compute replaces its sample
	 * data with newSampleData, and every table reads its estimates back from it.
	 */
	private final OLSMultipleLinearRegression algorithm = new OLSMultipleLinearRegression();

	public RegressionPanel(OraController oraController) {
		this.oraController = oraController;
		measuresModel = oraController.getOraMeasuresModel();

		// One column that fills the width, and two rows that each take half the height.
		double[][] size = {{TableLayout.FILL}, {.5, .5}};

		TableLayout tableLayout = new TableLayout(size);
		tableLayout.setVGap(10);

		setLayout(tableLayout);
		add(inputPanel, "0,0");
		add(resultsPanel, "0,1");

		// In TableLayout, -2 means preferred size and -1 means fill. The dependent-variable
		// selector keeps its natural height and the regressor list takes the remaining space.
		double[][] size2 = {{TableLayout.FILL}, {-2, -1}};
		TableLayout tableLayout2 = new TableLayout(size2);
		tableLayout2.setVGap(10);
		inputPanel.setLayout(tableLayout2);

		regressandSelector = new RegressandSelector(measuresModel);
		inputPanel.add(regressandSelector, "0,0");

		regressorSelector = new RegressorSelector();
		// The Compute button sits at the bottom of the regressor panel, centred under its add
		// button.
		regressorSelector.addButton(computeButton);

		inputPanel.add(regressorSelector.getPanel(), "0,1");

		computeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				compute();
			}
		});

		resultsPanel.setLayout(new BoxLayout(resultsPanel, BoxLayout.Y_AXIS));
	}


	/**
	 * The chooser is created on first use and then reused, so its settings carry over between
	 * saves. Only success is reported here; ResultsControl.save shows its own error dialog and
	 * returns false.
	 */
	protected void save() {
		if (fileChooser == null) {
			fileChooser = new CasosFileChooser(oraController.getPreferencesModel());
			fileChooser.setDialogTitle("Save Regression Tables");
		}

		int result = fileChooser.showSaveDialog(this);
		// Any result other than APPROVE_OPTION means the user did not choose a file.
		if (result != JFileChooser.APPROVE_OPTION) {
			return;
		}

		boolean success = resultsPanel.resultsControl.save(fileChooser.getSelectedFile().getAbsolutePath());

		if (success) {
			JOptionPane.showMessageDialog(this, "Save was successful.",
					"Success", JOptionPane.INFORMATION_MESSAGE);
		}
	}


	/**
	 * Stores the measures for regressors added later and pushes them into the selectors that
	 * already exist.
	 */
	public void initialize(Collection<MeasureListModel.ListItem> measures) {
		this.measures = measures;
		regressandSelector.initialize(measures);
		regressorSelector.initialize(measures);
	}

	/**
	 * The choices are boxed Integers, so the cast holds. Cancelling the dialog returns null, which
	 * compute treats as an abort. The default of 95 matches one of the listed values.
	 */
	private Integer promptForConfidenceInterval() {
		Object[] possibilities = {90, 95, 99};
		return (Integer) JOptionPane.showInputDialog(
				this,
				"Select a confidence level (%):",
				"Confidence Interval",
				JOptionPane.INFORMATION_MESSAGE,
				null,
				possibilities,
				new Integer(95));
	}

	/**
	 * The order of steps matters: validation and the prompt come before any data is loaded, and
	 * tables are built only after newSampleData succeeds. An invalid state returns silently with
	 * no message.
	 */
	protected void compute() {
		if (!isValidState()) {
			return;
		}

		Integer confidenceLevel = promptForConfidenceInterval();
		if (confidenceLevel == null) {
			return;
		}

		// newSampleData throws when the inputs do not fit, for example when the regressand and
		// regressor rows differ in count. Its message is then shown and the old tables are kept.
		try {
			setRegressionData();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		resultsPanel.setResults(confidenceLevel, regressandSelector, regressorSelector.getRegressors(), algorithm);
	}


	private boolean isValidState() {
		if (!regressandSelector.isValidState()) return false;
		if (!regressorSelector.isValidState()) return false;
		return true;
	}


	/**
	 * Builds y with n values and an n-by-k matrix, one column per regressor, and replaces the
	 * previous sample in the shared algorithm.
	 */
	private void setRegressionData() {
		double[] regressand = regressandSelector.getValues();
		double[][] regressorValues = regressorSelector.getValues();

		algorithm.newSampleData(regressand, regressorValues);
	}


	public void addInputComponent(JComponent component) {
		inputPanel.add(component);
	}

	public void addResultsComponent(JComponent component) {
		resultsPanel.add(component);
	}


	/**
	 * Apply the selected transform to the first column of the data, returning a column vector.
	 *
	 * @param data
	 * @param otherData second operand, used only by the product transform
	 * @param transform
	 * @return The transformed measure values
	 * @throws Exception
	 */
	public float[][] transformData(float[][] data, float[][] otherData, Transform transform) throws Exception {
		// NONE returns the caller's array unchanged, with all of its columns. Every other
		// transform returns a new n-by-1 array that holds only column 0.
		if (transform == Transform.NONE) {
			return data;
		}

		float[][] transformedMeasureValues = new float[data.length][1];

		// Transform the measure values
		switch (transform) {
			case SQUARED:
				for (int i = 0; i < transformedMeasureValues.length; i++) {
					transformedMeasureValues[i][0] = data[i][0] * data[i][0];
				}
				break;
			// A value of zero gives negative infinity and a negative value gives NaN. Both pass
			// straight into the regression.
			case LOG_NATURAL:
				for (int i = 0; i < transformedMeasureValues.length; i++) {
					transformedMeasureValues[i][0] = (float) Math.log(data[i][0]);
				}
				break;
			case LOG_10:
				for (int i = 0; i < transformedMeasureValues.length; i++) {
					transformedMeasureValues[i][0] = (float) Math.log10(data[i][0]);
				}
				break;
			case SQRT:
				for (int i = 0; i < transformedMeasureValues.length; i++) {
					transformedMeasureValues[i][0] = (float) Math.sqrt(data[i][0]);
				}
				break;
			// This is float division, so a zero entry yields infinity rather than an exception.
			case INVERSE:
				for (int i = 0; i < transformedMeasureValues.length; i++) {
					transformedMeasureValues[i][0] = 1 / data[i][0];
				}
				break;
			// otherData must have at least as many rows as data. For example, data [[2],[3]] and
			// otherData [[5],[4]] give [[10],[12]].
			case PRODUCT:
				for (int i = 0; i < transformedMeasureValues.length; i++) {
					transformedMeasureValues[i][0] = data[i][0] * otherData[i][0];
				}
				break;
		}

		return transformedMeasureValues;
	}


	protected OraMeasuresModel getMeasuresModel() {
		return measuresModel;
	}

	/**
	 * A standalone demo: it fits seven observations against three regressors, prints the estimated
	 * parameters and shows the three tables in tabs at a 95 percent confidence level.
	 */
	public static void main(final String[] args) {

		final double[] y = new double[] { 20.6947, 28.5623, 157.002,
				334.634, 406.5697, 696.0331, 945.1385 };

		final double[] row1 = new double[] { 2.5, 6.25, 15.63 };
		final double[] row2 = new double[] { 3.1, 9.61, 29.79 };
		final double[] row3 = new double[] { 8.1, 65.61, 531.44 };
		final double[] row4 = new double[] { 12.2, 148.84, 1815.85 };
		final double[] row5 = new double[] { 13.5, 182.25, 2460.38 };
		final double[] row6 = new double[] { 17.9, 320.41, 5735.34 };
		final double[] row7 = new double[] { 21.0, 441.0, 9261.0 };

		final double[][] x = new double[][] { row1, row2, row3, row4, row5,	row6, row7 };

		final String[] regressorNames = new String[] { "X1", "X2", "X3" };

		final OLSMultipleLinearRegression algorithm = new OLSMultipleLinearRegression();
		algorithm.newSampleData(y, x);

		double[] betas = algorithm.estimateRegressionParameters();
		for (int i = 0; i < betas.length; i++) {
			System.out.println("Beta " + i + " = " + betas[i]);
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame("Issues");
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setSize(540, 380);
				frame.setVisible(true);

				JTabbedPane tabbedPane = new JTabbedPane();

				JTable statsTable = createRegressionStatisticsTable(y, algorithm);
				tabbedPane.addTab("Regression Statistics", new JScrollPane(statsTable));

				EnumTable residualTable = createResidualOutputTable(y, algorithm);
				tabbedPane.addTab("Residual Output", new JScrollPane(residualTable));

				EnumTable anovaTable = createAnovaOutputTable(95, y, regressorNames, algorithm);
				tabbedPane.addTab("ANOVA", new JScrollPane(anovaTable));

				frame.getContentPane().add(tabbedPane);
				frame.setVisible(true);
			}
		});
	}


	/**
	 * Fitted values are derived as y minus the residual, because residual = y − ŷ. Standard
	 * residuals divide each residual by the square root of the error variance. For example, y=10,
	 * residual 2 and a standard error of 4 give a predicted 8 and a standard residual 0.5. Rows
	 * are numbered from 1.
	 */
	public static EnumTable<ResidualOutputColumn> createResidualOutputTable(double[] y, OLSMultipleLinearRegression algorithm) {
		EnumTable<ResidualOutputColumn> residualOutputTable = new EnumTable<>(ResidualOutputColumn.class);
		((DefaultTableCellRenderer) residualOutputTable.getDefaultRenderer(String.class)).setHorizontalAlignment(SwingConstants.RIGHT);

		int rows = y.length;
		double[] residuals = algorithm.estimateResiduals();
		double standardError = Math.sqrt(algorithm.estimateErrorVariance());

		double[] predictedYs = new double[rows];
		for (int i = 0; i < rows; i++) {
			predictedYs[i] = y[i] - residuals[i];
		}

		for (int i = 0; i < rows; i++) {
			residualOutputTable.addRow(i+1, toString(predictedYs[i]), toString(residuals[i]), toString(residuals[i] / standardError));
		}

		return residualOutputTable;
	}


	/**
	 * Names follow list order, which is the column order produced by RegressorSelector.getValues.
	 * Name i therefore labels coefficient i+1 in the ANOVA table.
	 */
	public static String[] createRegressorNames(List<Regressor> regressors) {
		String[] regressorNames = new String[regressors.size()];
		int column = 0;
		for (Regressor regressor : regressors) {
			regressorNames[column++] = regressor.getName();
		}
		return regressorNames;
	}


	public static EnumTable<AnovaColumn> createAnovaOutputTable(final int confidenceLevelAsPercentage, double[] y, String[] regressorNames, OLSMultipleLinearRegression algorithm) {
		// The model is overridden so that the Lower and Upper headers show the chosen confidence
		// level rather than the fixed labels in AnovaColumn.
		EnumTable<AnovaColumn> anovaOutputTable = new EnumTable<AnovaColumn>(AnovaColumn.class) {
			@Override
			protected Model<AnovaColumn> createModel(Class<AnovaColumn> cls) {
				return new Model<AnovaColumn>(cls) {
					@Override
					public String getColumnName(int columnIndex) {
						if (columnIndex == AnovaColumn.LOWER.ordinal()) {
							return "Lower " + Integer.toString(confidenceLevelAsPercentage) + "%";
						} else if (columnIndex == AnovaColumn.UPPER.ordinal()) {
							return "Upper " + Integer.toString(confidenceLevelAsPercentage) + "%";
						}
						return super.getColumnName(columnIndex);
					}
				};
			}
		};
		((DefaultTableCellRenderer) anovaOutputTable.getDefaultRenderer(String.class)).setHorizontalAlignment(SwingConstants.RIGHT);

		double[] coefficients = algorithm.estimateRegressionParameters();
		double[] standardErrors = algorithm.estimateRegressionParametersStandardErrors();

		// Degrees of freedom are observations minus estimated parameters: 7 observations and 4
		// parameters give 3. A count of zero or less makes the TDistributionImpl constructor
		// throw, and ResultsControl.setResults catches that and shows it in a dialog.
		int degressOfFreedom = y.length - coefficients.length;
		TDistribution tDistribution = new TDistributionImpl(degressOfFreedom);

		double criticalValue = 0;
		try {
			// At 95 percent the probability passed in is (1 − 0.95) / 2 = 0.025. Its quantile is
			// negative, so abs makes it the positive two-sided critical value, about 3.182 for 3
			// degrees of freedom. If the inverse fails, the value stays 0 and every interval
			// collapses onto its coefficient.
			criticalValue = Math.abs(tDistribution.inverseCumulativeProbability((1 - ((double)confidenceLevelAsPercentage / 100))/ 2));
		} catch (MathException e) {
			e.printStackTrace();
		}

		// Add the rows to the table
		for (int i = 0; i < coefficients.length; i++) {
			String tstat = "N/A";
			String significanceValue = "N/A";

			double lowerLimit = 0;
			double upperLimit = 0;

			try {
				if (standardErrors[0] != 0) {
					// The t statistic is the coefficient divided by its standard error. The
					// two-sided p-value doubles the upper-tail area: a tail of 0.02 gives p =
					// 0.04.
					double ratio = coefficients[i] / standardErrors[i];

					// The 2*() necessary because of the double sided problem
					double significance = 2 * (1 - tDistribution.cumulativeProbability(Math.abs(ratio)));

					tstat = toString(ratio);
					significanceValue = toString(significance);

					// The interval is the coefficient plus or minus the critical value times its
					// standard error. A coefficient of 10, a standard error of 2 and a critical
					// value of 3.182 give 3.636 to 16.364.
					lowerLimit = coefficients[i] - (criticalValue * standardErrors[i]);
					upperLimit = coefficients[i] + (criticalValue * standardErrors[i]);
				}
			} catch (MathException e) {
			}

			// Row 0 is labelled as the intercept, so regressor names are shifted by one.
			String label = (i == 0) ? "Intercept" : regressorNames[i-1]; // Intercept row of table has a different label naming convention
			anovaOutputTable.addRow(label, toString(coefficients[i]), toString(standardErrors[i]), tstat, significanceValue, toString(lowerLimit), toString(upperLimit));
		}
		return anovaOutputTable;
	}


	/**
	 * All statistics are formatted strings except the observation count, which goes into the table
	 * as an Integer.
	 */
	public static JTable createRegressionStatisticsTable(double[] y, OLSMultipleLinearRegression algorithm) {
		Object[][] regressionStatisticsData = new Object[][] {
				{"R Square", toString(algorithm.calculateRSquared())},
				{"Adjusted R Square", toString(algorithm.calculateAdjustedRSquared())},
				{"Standard Error", toString(Math.sqrt(algorithm.estimateErrorVariance()))},
				{"Num Observations", y.length}
		};
		String[] columnHeader = {"Statistic", "Value"};
		JTable regressionStatisticsTable = new JTable(regressionStatisticsData, columnHeader);
		((DefaultTableCellRenderer)regressionStatisticsTable.getDefaultRenderer(String.class)).setHorizontalAlignment(SwingConstants.RIGHT);

		return regressionStatisticsTable;
	}


	/**
	 * The header row comes from the model's column names, so the ANOVA export carries the
	 * overridden Lower and Upper headers. One array is reused for every row because writeNext
	 * writes the row out before it is refilled. Every cell is converted with toString().
	 */
	public static void saveTable(CSVWriter csvWriter, JTable table) {
		int rows = table.getModel().getRowCount();
		int columns = table.getModel().getColumnCount();
		TableModel tableModel = table.getModel();

		String[] values = new String[columns];
		for (int i = 0; i < columns; i++) {
			values[i] = tableModel.getColumnName(i);
		}
		csvWriter.writeNext(values);

		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < values.length; column++) {
				values[column] = tableModel.getValueAt(row, column).toString();
			}
			csvWriter.writeNext(values);
		}
	}


	/**
	 * The label is what the transform combo boxes display.
	 */
	public enum Transform {
		NONE("No transform"), SQUARED("Squared"), LOG_NATURAL("Natural log"), LOG_10("Log base 10"), SQRT("Sqrt"), INVERSE("Inverse"), PRODUCT("Product");

		String label;

		Transform(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	/**
	 * Panel holding the list of independent variables.
	 *
	 */
	class RegressorSelector extends DeleteButtonPanel<Regressor> {

		RegressorSelector() {
			super(new JButton("Add Regressor"));

			// Panel formatting
			getPanel().setBorder(BorderFactory.createTitledBorder("Independent Variables"));


			// Add Component button listener
			addNewButtonActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// Each new regressor is filled from the panel's stored measures, so it matches
					// the ones already listed.
					Regressor regressor = new Regressor(getMeasuresModel());
					regressor.initialize(measures);
					addComponent(regressor);
				}
			});
		}

		/** Shows the button centred under the panel's add button. */
		public void addButton(JButton button) {
			getPanel().add(WindowUtils.wrapCenter(button), BorderLayout.SOUTH);
		}

		public void initialize(Collection<MeasureListModel.ListItem> measures) {
			for (Regressor regressor : getRegressors()) {
				regressor.initialize(measures);
			}
		}


		/**
		 * The state is valid only when at least one regressor exists and each regressor passes its
		 * own check.
		 */
		public boolean isValidState() {
			for (Regressor regressor : getRegressors()) {
				if (!regressor.isValidState()) return false;
			}
			return !getRegressors().isEmpty();
		}


		/**
		 * The row count comes from the first regressor, so this relies on the list being
		 * non-empty, which isValidState ensures before compute calls it. Column j holds regressor
		 * j, so two regressors of 5 rows give a 5-by-2 matrix. A later regressor with more rows
		 * overruns the array, and one with fewer leaves zeros in its column.
		 */
		public double[][] getValues() {
			List<Regressor> regressors = getRegressors();
			double[][] values = new double[regressors.get(0).getMeasureData().length][regressors.size()];

			int column = 0;
			for (Regressor regressor : regressors) {
				float[][] data = regressor.getMeasureData();
				for (int row = 0; row < data.length; row++) {
					values[row][column] = data[row][0];
				}
				column++;
			}

			return values;
		}


		public List<Regressor> getRegressors() {
			return super.getComponentList();
		}
	}

	/**
	 * Regressor uses two MeasureSelectors and a TransformSelector.
	 *
	 */
	class Regressor extends JComponent {

		/**
		 * This combo offers every transform, including PRODUCT, which is the only one that uses
		 * the second measure selector.
		 */
		private final JComboBox transformSelector = new JComboBox<Transform>(	Transform.values());

		private final BasicMeasureSelector measureSelectorX;
		private final BasicMeasureSelector measureSelectorY;

		private final Box measureSelectorBox = Box.createVerticalBox();

		public Regressor(OraMeasuresModel oraMeasuresModel) {
			measureSelectorX = new BasicMeasureSelector(oraMeasuresModel);
			measureSelectorY = new BasicMeasureSelector(oraMeasuresModel);

			// Only the first selector is placed at first; the second is shown only while PRODUCT
			// is selected.
			measureSelectorBox.add(measureSelectorX);

			double[][] size = { { -2, -1 }, { -2 } };

			TableLayout tableLayout = new TableLayout(size);
			tableLayout.setHGap(3);
			setLayout(tableLayout);
			add(transformSelector, "0,0,l,t");
			add(measureSelectorBox, "1,0");

			transformSelector.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					initializeControlsFromTransform();
				}
			});
			transformSelector.setSelectedIndex(0);
		}

		private void initializeControlsFromTransform() {
			// Removing first and re-adding only for PRODUCT means repeated selection changes never
			// place the second selector twice. Removing a component that is not present does
			// nothing.
			measureSelectorBox.remove(measureSelectorY);
			if (getTransform() == Transform.PRODUCT) {
				measureSelectorBox.add(measureSelectorY);
			}
			revalidate();
			repaint();
		}

		public Transform getTransform() {
			return (Transform) transformSelector.getSelectedItem();
		}

		public void initialize(Collection<MeasureListModel.ListItem> measures) {
			measureSelectorX.initialize(measures);
			measureSelectorY.initialize(measures);
		}

		public boolean isValidState() {
			// The second selector is checked only for PRODUCT, the one transform that reads it.
			return measureSelectorX.isValidState()
					&& (getTransform() != Transform.PRODUCT || measureSelectorY.isValidState());
		}

		/**
		 * The second selector's data is always passed but is read only by PRODUCT. Any exception
		 * is printed and null is returned, which makes the callers fail later.
		 */
		public float[][] getMeasureData() {
			try {
				return transformData(measureSelectorX.getMeasureData(), measureSelectorY.getMeasureData(), getTransform());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * The name comes from the first measure alone, so a PRODUCT regressor is labelled by its
		 * first operand.
		 */
		public String getName() {
			return measureSelectorX.getSelectedItem().toString();
		}
	}

	/**
	 * Regressand uses a MeasureSelector and a TransformSelector.
	 *
	 *
	 */
	class RegressandSelector extends JPanel {
		/**
		 * This selector lists only the three transforms added below.
		 */
		private final JComboBox transformSelector = new JComboBox();
		private final BasicMeasureSelector measureSelector;

		public RegressandSelector(OraMeasuresModel oraMeasuresModel) {
			this.measureSelector = new BasicMeasureSelector(oraMeasuresModel);

			setBorder(BorderFactory.createTitledBorder("Dependent Variable"));

			transformSelector.addItem(Transform.NONE);
			transformSelector.addItem(Transform.LOG_NATURAL);
			transformSelector.addItem(Transform.LOG_10);

			double[][] size = { { -2, -1 }, { -2 } };

			TableLayout tableLayout = new TableLayout(size);
			tableLayout.setHGap(3);
			setLayout(tableLayout);
			add(transformSelector, "0,0,l,t");
			add(measureSelector, "1,0");
		}

		public void initialize(Collection<MeasureListModel.ListItem> measures) {
			measureSelector.initialize(measures);
		}

		public boolean isValidState() {
			return measureSelector.isValidState();
		}


		/**
		 * Return the transformed measure values in a single array.
		 *
		 * @return the first column of the transformed measure values
		 */
		public double[] getValues() {
			// Copies column 0 of the transformed values into doubles, giving the y vector passed
			// to newSampleData.
			float[][] regressorValues = getMeasureData();
			double[] y = new double[regressorValues.length];
			for (int i = 0; i < y.length; i++) {
				y[i] = regressorValues[i][0];
			}

			return y;
		}


		private float[][] getMeasureData() {
			try {
				// The same data is passed as both operands. The second is read only by PRODUCT,
				// which this selector never offers.
				return transformData(measureSelector.getMeasureData(), measureSelector.getMeasureData(), getTransform());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		private Transform getTransform() {
			return (Transform) transformSelector.getSelectedItem();
		}
	}

	class BasicMeasureSelector extends MeasureSelector {

		/**
		 * Both labels are blanked so the selector shows only its input controls.
		 */
		public BasicMeasureSelector(OraMeasuresModel oraMeasuresModel) {
			super(oraMeasuresModel, MeasureSelector.Layout.HORIZONTAL);
			super.setIdLabel("");
			super.setInputLabel("");
		}

		/**
		 * Return the currently selected measure value.
		 * 
		 * @return the measure data, or null if nothing is selected
		 */
		public float[][] getMeasureData() {
			// The result is null when nothing is selected. isValidState checks the same condition
			// so that compute never reaches this case.
			MeasureListModel.ListItem listItem = getSelectedItem();
			if (listItem == null) return null;
			return listItem.getMeasureValue().data;
		}

		public boolean isValidState() {
			return getSelectedItem() != null;
		}
	}

	/**
	 * Simple JPanel with a JTabbedPane for the output tables and a save button.
	 */
	@SuppressWarnings("serial")
	class ResultsPanel extends AbstractFormPanel {
		// Results tables
		private final ResultsControl resultsControl = new ResultsControl();

		private final JButton saveButton = new JButton("Save All Tables");

		ResultsPanel() {
			saveButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					save();
				}
			});


			setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder("Output"),
					BorderFactory.createEmptyBorder(5,5,5,5)));

			add(resultsControl);
			add(saveButton);
		}

		/**
		 * This method does nothing; the decimal places are fixed by toString.
		 */
		public void setNumberOfDecimalPlaces(int decimalPlaces) {

		}

		void setResults(int confidenceLevel,
				RegressandSelector regressandSelector, List<Regressor> regressors,
				AbstractMultipleLinearRegression algorithm) {
			// The regressand values are recomputed from the selector at this point rather than
			// passed in from compute.
			resultsControl.setResults(confidenceLevel, regressandSelector.getValues(), regressors, algorithm);
			revalidate();
			repaint();
		}
	}

	class ResultsControl extends JTabbedPane {
		private JTable regressionStatsTable;
		private JTable residualOutputTable;
		private JTable anovaOutputTable;

		public void setNumberOfDecimalPlaces(int decimalPlaces) {

		}

		void setResults(int confidenceLevel, double[] y, List<Regressor> regressors, AbstractMultipleLinearRegression algorithm) {

			// Old tabs are cleared first so each compute replaces them. If a builder throws, only
			// the tabs added before the failure remain.
			removeAll();

			try {
				// Every builder reads the panel's shared algorithm, which compute has just loaded.
				regressionStatsTable = createRegressionStatisticsTable(y, RegressionPanel.this.algorithm);
				addTab("Regression Statistics", new JScrollPane(regressionStatsTable));

				residualOutputTable = createResidualOutputTable(y, RegressionPanel.this.algorithm);
				addTab("Residual Output", new JScrollPane(residualOutputTable));

				anovaOutputTable = createAnovaOutputTable(confidenceLevel, y, createRegressorNames(regressors), RegressionPanel.this.algorithm);
				addTab("ANOVA", new JScrollPane(anovaOutputTable));

			} catch (SingularMatrixException e) {
				JOptionPane.showMessageDialog(this, "The input data are singular, and the regression could not be fully computed.", "Singular Matrix Error", JOptionPane.ERROR_MESSAGE);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}


		/**
		 * Save all tables in a single CSV file.
		 * @param path
		 * @return True if the save was successful
		 */
		public boolean save(String path) {
			CSVWriter csvWriter = null;
			boolean success = true;

			try {
				FileOutputStream fos = new FileOutputStream(path);
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos, "UTF8"));
				csvWriter = new CSVWriter(bw, ',');
				// A zero-length row written between sections gives the blank line that separates
				// the tables.
				String[] blank = new String[0];  // blank line to separate the tables

				// Regression statistics
				csvWriter.writeNext(new String[]{"Regression Statistics"});
				saveTable(csvWriter, regressionStatsTable);
				csvWriter.writeNext(blank);

				// Residual output
				csvWriter.writeNext(new String[]{"Residual Output"});
				saveTable(csvWriter, residualOutputTable);
				csvWriter.writeNext(blank);

				// ANOVA Output
				csvWriter.writeNext(new String[]{"ANOVA Output"});
				saveTable(csvWriter, anovaOutputTable);
			} catch (Exception exc) {
				JOptionPane.showMessageDialog(this, "<html>Could not save the output:<br><br>" + exc.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
				success = false;
			} finally {
				if (csvWriter != null) {
					try { csvWriter.close(); } catch (IOException e) { e.printStackTrace(); }
				}
			}
			return success;
		}

	}


	/**
	 * Column ids used in the residual output table.
	 */
	enum ResidualOutputColumn {
		/**
		 * The constant order sets the column order, which the arguments to addRow in
		 * createResidualOutputTable follow.
		 */
		OBS_NUM("Observation"), PREDICTED("Predicted Y"), RESIDUAL("Residuals"), STD_RESIDUAL("Standard Residuals");

		String label;

		ResidualOutputColumn(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	enum AnovaColumn {
		/**
		 * The Lower and Upper labels here are replaced at display time by the level chosen in
		 * createAnovaOutputTable.
		 */
		ROW_HEADER(""), COEFFICIENTS("Coefficients"), STANDARD_ERROR("Standard Error"), T_STAT("t Stat"), P_VALUE("P-value"), LOWER("Lower 95%"), UPPER("Upper 95%");

		String label;

		AnovaColumn(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	/**
	 * Every numeric cell goes through this formatter. If the formatter throws IOException, the
	 * trace is printed and null is returned.
	 */
	public static String toString(double d) {
        try {
            return ToolkitString.format(d, 4, 4);
        } catch (IOException e) {
            e.printStackTrace();
        }
		return null;
	}
}
