/*
 * Builds a Swing panel that fits an ordinary least-squares regression of one measure on one or
 * more others and shows the results as tables. RegressandSelector supplies the dependent column
 * and RegressorSelector the independent columns, each after an optional element-wise Transform.
 * compute() validates both, asks for a confidence level and loads the data into the one shared
 * regression object, the algorithm field. ResultsControl then rebuilds tabs for fit statistics,
 * residuals, coefficient tables with classic and heteroskedasticity-robust errors, and a
 * correlation matrix. One TableFormatter renders every table and DecimalFormatControl changes its
 * number format; saving writes the tables from the last successful compute.
 */
package edu.cmu.casos.ora.gui.charts.view;

import edu.cmu.casos.automap.conceptmap.LineFileWriter;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.controls.DeleteButtonPanel;
import edu.cmu.casos.gui.controls.EnumTable;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.gui.charts.overtime.components.MeasureItem;
import edu.cmu.casos.ora.gui.charts.overtime.components.MeasureSelector;
import edu.cmu.casos.ora.gui.controller.OraController;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.math3.distribution.TDistribution;
import org.apache.commons.math3.exception.OutOfRangeException;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.DiagonalMatrix;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.linear.SingularMatrixException;
import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;
import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;

/**
 * Top half holds the variable selectors and the Compute button; bottom half holds the output tabs
 * and formatting controls.
 */
public class RegressionPanel extends JPanel {

    /**
     * Each transform is applied by transformData to column 0 of a measure's data; the label is
     * what the combo boxes display through toString.
     */
    public enum Transform {
        NONE("No transform"), SQUARED("Squared"), LOG_NATURAL("Natural log"), LOG_10("Log base 10"), SQRT("Sqrt"), INVERSE(
                "Inverse"), PRODUCT("Product");
        String label;

        Transform(String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }
    }

    private final OraController oraController;
    final OraMeasuresModel measuresModel;

    final JPanel inputPanel = new JPanel();
    final ResultsPanel resultsPanel = new ResultsPanel();
    private RegressandSelector regressandSelector;
    private RegressorSelector regressorSelector;
    private CasosFileChooser fileChooser;

    /**
     * Starts empty, so a regressor added before initialize gets an empty choice list; initialize
     * replaces it with the caller's collection.
     */
    private Collection<MeasureItem> measures = new ArrayList<>();

    private JButton computeButton = new JButton("Compute");

    /**
     * One regression object serves every compute: newSampleData replaces its data each time, and
     * the result tables read from it. Its subclass type is needed by the robust standard errors
     * and by save, which read the stored X and Y.
     */
    private final MyOLSMultipleLinearRegression algorithm = new MyOLSMultipleLinearRegression();

    public RegressionPanel(OraController controller) {
        this.oraController = controller;
        this.measuresModel = controller.getOraMeasuresModel();

        // Two rows of equal height: inputs on top, results below.
        double[][] size = {{TableLayout.FILL}, {0.5, 0.5}};
        TableLayout layout = new TableLayout(size);
        layout.setVGap(10);
        this.setLayout(layout);
        this.add(inputPanel, "0,0");
        this.add(resultsPanel, "0,1");

        // The dependent-variable row takes its preferred height; the regressor list fills the
        // rest.
        double[][] size1 = {{TableLayout.FILL}, {TableLayout.PREFERRED, TableLayout.FILL}};
        TableLayout layout1 = new TableLayout(size1);
        layout1.setVGap(10);
        inputPanel.setLayout(layout1);

        // setup dependent variable
        regressandSelector = new RegressandSelector(measuresModel);
        inputPanel.add(regressandSelector, "0,0");

        // setup independent variables
        regressorSelector = new RegressorSelector();

        // Added after the Add Regressor button that the selector's constructor registers, so both
        // sit in the same button area.
        regressorSelector.addButton(computeButton);
        inputPanel.add(regressorSelector.getPanel(), "0,1");

        computeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                compute();
            }
        });

        // resultsPanel was built during field initialization, before this constructor body, so
        // this call replaces the layout its own constructor installed.
        resultsPanel.setLayout(new BoxLayout(resultsPanel, BoxLayout.Y_AXIS));
    }

    /**
     * Asks for a file and saves all result tables to it.
     */
    protected void save() {

        // The chooser is created on the first save and reused afterwards, so its title is set
        // once.
        if (this.fileChooser == null) {
            this.fileChooser = new CasosFileChooser(oraController.getPreferencesModel());
            this.fileChooser.setDialogTitle("Save Regression Tables");
        }

        if (JFileChooser.APPROVE_OPTION == fileChooser.showSaveDialog(this)) {
            // The success dialog appears only when ResultsControl.save returns true; that method
            // reports its own failures.
            if (this.resultsPanel.resultsControl.save(fileChooser.getSelectedFile().getAbsolutePath())) {
                JOptionPane.showMessageDialog(this, "Save was successful.", "Success", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /**
     * Keeping the collection lets regressors added later through Add Regressor offer the same
     * choices; regressors already present are re-initialized.
     */
    public void initialize(Collection<MeasureItem> measures) {
        this.measures = measures;
        regressandSelector.initialize(measures);
        regressorSelector.initialize(measures);
    }

    /**
     * Prompts the user to input a confidence interval.
     *
     * @return Returns {@code null} if user canceled operation.
     */
    private Integer promptForConfidenceInterval() {
        // The choices are Integer objects, so the cast holds; a cancelled dialog returns null,
        // which compute treats as abort.
        return (Integer) JOptionPane.showInputDialog(this, "Select a confidence level (%):", "Confidence Interval",
                JOptionPane.INFORMATION_MESSAGE, null, new Integer[]{ 90, 95, 99 }, new Integer(95));
    }

    /**
     * Computes the regression results.
     */
    protected void compute() {
        // Steps run in a fixed order: check selections, ask for the level, load the data, build
        // the tables. A failed check returns without a message.
        if (!isValidState()) {
            return;
        }

        Integer ci = promptForConfidenceInterval();
        if (ci == null) {
            return;
        }

        // Library validation in newSampleData rejects, for example, mismatched row counts or too
        // few observations for the number of regressors; the message is shown and the previous
        // results stay on screen.
        try {
            setRegressionData();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The tables are built from the same algorithm object that was just loaded.
        resultsPanel.setResults(ci, regressandSelector, regressorSelector.getRegressors(), algorithm);
    }

    private boolean isValidState() {
        // The regressor check also fails when no regressor has been added.
        if (!regressandSelector.isValidState()) {
            return false;
        }

        if (!regressorSelector.isValidState()) {
            return false;
        }

        return true;
    }

    /**
     * y has n entries and x is n rows by d columns; the library's default model adds an intercept,
     * so its stored design matrix becomes n by d+1.
     */
    private void setRegressionData() {
        double[] y = regressandSelector.getValues();
        double[][] x = regressorSelector.getValues();
        algorithm.newSampleData(y, x);
    }

    public void addInputComponent(JComponent c) {
        inputPanel.add(c);
    }

    public void addResultsComponent(JComponent c) {
        resultsPanel.add(c);
    }

    /**
     * @param source    The data to transform.
     * @param target    The second factor, used only by {@link Transform#PRODUCT}.
     * @param transform The transform to apply.
     * @return The transformed data, or {@code source} itself for {@link Transform#NONE}.
     */
    public float[][] transformData(float[][] source, float[][] target, Transform transform) throws Exception {

        // NONE returns the caller's own array rather than a new one.
        if (transform == Transform.NONE) {
            return source;
        }

        // Only column 0 of the source is read and the result always has one column. Example:
        // SQUARED on {{2},{3}} gives {{4},{9}}.
        float[][] out = new float[source.length][1];
        int i;

        switch (transform) {
            case SQUARED:
                for (i = 0; i < out.length; i++) {
                    out[i][0] = source[i][0] * source[i][0];
                }
                break;
            case LOG_NATURAL:
                for (i = 0; i < out.length; i++) {
                    // Math.log yields negative infinity for 0 and NaN for negative values; those
                    // pass straight into the regression.
                    out[i][0] = (float) Math.log(source[i][0]);
                }
                break;
            case LOG_10:
                for (i = 0; i < out.length; i++) {
                    // Same edge cases as the natural log: 0 gives negative infinity, negatives
                    // give NaN.
                    out[i][0] = (float) Math.log10(source[i][0]);
                }
                break;
            case SQRT:
                for (i = 0; i < out.length; i++) {
                    // Negative inputs give NaN.
                    out[i][0] = (float) Math.sqrt(source[i][0]);
                }
                break;
            case INVERSE:
                for (i = 0; i < out.length; i++) {
                    // Float division, so a zero entry gives infinity instead of throwing.
                    out[i][0] = 1f / source[i][0];
                }
                break;
            case PRODUCT:
                for (i = 0; i < out.length; i++) {
                    // The target needs at least as many rows as the source. Example: {{2},{3}}
                    // times {{5},{4}} gives {{10},{12}}.
                    out[i][0] = source[i][0] * target[i][0];
                }
                break;
            // Every constant besides NONE has its own case, so only a newly added constant would
            // reach here, leaving a column of zeros.
            default:
                break;
        }

        return out;
    }

    /**
     * @return the measuresModel
     */
    protected OraMeasuresModel getMeasuresModel() {
        return measuresModel;
    }

    /**
     * Enumerator to define the names of the ANOVA table header.
     *
     */
    enum AnovaColumn {
        /**
         * The table override below finds the confidence columns by comparing column indexes to
         * ordinals, so declaration order must match column order; the fixed 95% labels are then
         * replaced by the chosen level.
         */
        ROW_HEADER(""), COEFFICIENTS("Coefficients"), STANDARD_ERROR("Standard Error"), T_STAT("t Stat"), P_VALUE(
                "P-value"), LOWER("Lower 95%"), UPPER("Upper 95%");

        String label;

        AnovaColumn(String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }
    }

    /**
     * Enumerator to define the names of the residuals table header.
     */
    enum ResidualOutputColumn {
        /**
         * Columns of the per-observation residual table, in display order.
         */
        OBS_NUM("Observation"), PREDICTED("Predicted Y"), RESIDUAL("Residuals"), STD_RESIDUAL("Standard Residuals");

        String label;

        ResidualOutputColumn(String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }
    }

    /**
     * @param y      The regressand data observations.
     * @param yName  The regressand name.
     * @param x      The regressor data observations.
     * @param xNames The regressor names.
     * @return A table of the Pearson correlations between all variables.
     */
    public static JTable createCorrelationMatrixTable(double[] y, String yName, double[][] x, String[] xNames) {

        /*
         * Create headers
         */
        int numRegressors = xNames.length;
        // Header order matches the data columns: the regressand first, then each regressor in list
        // order.
        String[] headers = new String[xNames.length + 1];
        int i = 0;
        headers[i++] = yName;
        for (String xName : xNames) {
            headers[i++] = xName;
        }

        /*
         * Create correlation matrix
         */
        RealMatrix data = new Array2DRowRealMatrix(y.length, numRegressors + 1);

        data.setColumn(0, y);
        data.setSubMatrix(x, 0, 1);

        PearsonsCorrelation dist = new PearsonsCorrelation();
        // Gives the symmetric (d+1)-square matrix of pairwise Pearson coefficients, with ones on
        // the diagonal.
        RealMatrix correlation_matrix = dist.computeCorrelationMatrix(data);

        /*
         * Build table from correlation matrix
         */
        int dim = correlation_matrix.getRowDimension();
        // One extra leading column carries the row labels. Example: with two regressors the values
        // are 3 by 4 and the headers read "", y, x1, x2.
        Object[][] values = new Object[dim][dim + 1];

        for (int row = 0; row < dim; row++) {
            values[row][0] = headers[row];

            for (int col = 0; col < dim; col++) {
                values[row][col + 1] = correlation_matrix.getEntry(row, col);
            }
        }

        String[] header_labels = new String[headers.length + 1];
        header_labels[0] = "";
        for (int j = 0; j < headers.length; j++) {
            header_labels[j + 1] = headers[j];
        }

        return new JTable(values, header_labels);
    }

    /**
     * @param y   The regressand data observations.
     * @param ols The multiple linear regression algorithm object.
     * @return
     */
    public static EnumTable<ResidualOutputColumn> createResidualOutputTable(double[] y, OLSMultipleLinearRegression ols) {

        EnumTable<ResidualOutputColumn> table = new EnumTable<>(ResidualOutputColumn.class);

        // One table row per observation.
        int n = y.length;

        double[] residuals = ols.estimateResiduals();
        // The standard error is the square root of the residual variance; a zero variance (an
        // exact fit) leaves it at 0, which selects the fallback below.
        double std_error = ols.estimateErrorVariance() > 0 ? Math.sqrt(ols.estimateErrorVariance())
                : 0;

        double[] yhat = new double[n];
        for (int i = 0; i < n; i++) {
            // A fitted value is the observed value minus its residual. Example: y = 10 with
            // residual 1.5 gives 8.5.
            yhat[i] = y[i] - residuals[i];
        }

        for (int i = 0; i < n; i++) {
            // Rows are numbered from 1. A residual of 2 with standard error 4 gives a standardized
            // value of 0.5; with a zero standard error the raw residual is shown instead of
            // dividing by zero.
            table.addRow(i + 1, yhat[i], residuals[i], std_error > 0 ? residuals[i] / std_error : residuals[i]);
        }

        return table;
    }

    /**
     * Creates a regressor names array suitable for use in the Regression Library classes.
     *
     * @param regressors The list of independent variables.
     * @param hasConstant Whether to include the constant.
     * @return
     */
    public static String[] createRegressorNames(List<Regressor> regressors, boolean hasConstant) {

        // Example: regressors A and B with a constant give {"Constant", "A", "B"}, matching the
        // design matrix columns when an intercept is present.
        int n = regressors.size();
        if (hasConstant) {
            n += 1;
        }

        String[] names = new String[n];

        int i = 0;
        if (hasConstant) {
            names[i++] = "Constant";
        }

        for (Regressor regressor : regressors) {
            names[i++] = regressor.getName();
        }

        return names;
    }

    /**
     * Creates a regressor names array suitable for use in the Regression Library classes.
     *
     * @param regressors The list of independent variables.
     *
     * @return
     */
    public static String[] createRegressorNames(List<Regressor> regressors) {
        // Without the constant entry, used where the intercept is labelled separately, as in the
        // coefficient and correlation tables.
        return createRegressorNames(regressors, false);
    }

    /**
     * @param confidenceLevel The confidence level interval from 1-100 (e.g 95% = 95).
     * @param y               The input regressand.
     * @param regressorNames  The names of the regressors.
     * @param algorithm       The linear model algorithm.
     * @param robust          Whether to use robust standard errors.
     * @return A new table.
     */
    public static EnumTable<AnovaColumn> createAnovaOutputTable(final int confidenceLevel, double[] y,
                                                                String[] regressorNames, OLSMultipleLinearRegression algorithm, boolean robust) {
        // Anonymous subclasses retitle the two confidence columns with the chosen level. Example:
        // 99 gives "Lower 99%" and "Upper 99%".
        EnumTable<AnovaColumn> table = new EnumTable<AnovaColumn>(AnovaColumn.class) {
            @Override
            protected Model<AnovaColumn> createModel(Class<AnovaColumn> cls) {
                return new Model<AnovaColumn>(cls) {
                    @Override
                    public String getColumnName(int col) {

                        if (col == AnovaColumn.LOWER.ordinal()) {
                            return "Lower " + Integer.toString(confidenceLevel) + "%";
                        }

                        if (col == AnovaColumn.UPPER.ordinal()) {
                            return "Upper " + Integer.toString(confidenceLevel) + "%";
                        }

                        return super.getColumnName(col);
                    }
                };
            }
        };

        // With an intercept the first coefficient is the intercept, followed by one per regressor:
        // p = d+1 in total.
        double[] beta_hat = algorithm.estimateRegressionParameters();
        double[] betaHATStdErrors = null;

        // The robust path casts, so the algorithm must be a MyOLSMultipleLinearRegression; any
        // other subclass throws ClassCastException.
        if (robust) {
            betaHATStdErrors = estimateRegressionParametersRobustStandardErrors((MyOLSMultipleLinearRegression) algorithm);
        } else {
            betaHATStdErrors = algorithm.estimateRegressionParametersStandardErrors();
        }
        // Example: 7 observations and 4 coefficients leave 3 degrees of freedom. The t
        // distribution requires this to be positive.
        int degreesOfFreedom = y.length - beta_hat.length;
        TDistribution tdist = new TDistribution(degreesOfFreedom);
        double tcval = 0;
        try {
            // The lower-tail quantile at half of one minus the level, made positive. Example:
            // level 95 gives probability 0.025, and with 3 degrees of freedom the critical value
            // is about 3.182.
            tcval = Math.abs(tdist.inverseCumulativeProbability((1 - (confidenceLevel / 100d)) / 2.0d));
        } catch (OutOfRangeException e1) {
            e1.printStackTrace();
        }

        for (int i = 0; i < beta_hat.length; i++) {
            String label = null;
            Object tStat = "N/A", pValue = "N/A";
            double lowerConfidenceInterval = 0, upperConfidenceInterval = 0;

            try {
                // Only the first standard error is tested; when it is zero every row keeps "N/A"
                // statistics and zero bounds. Any exception leaves whichever of these values were
                // set before it.
                if (betaHATStdErrors[0] != 0) {
                    /*
                     * P-Value is based on the t-distribution.
                     */
                    tStat = beta_hat[i] / betaHATStdErrors[i];
                    // Two-sided p-value, 2(1 - CDF(|t|)). Example: t = 3.182 with 3 degrees of
                    // freedom gives about 0.05.
                    pValue = 2 * (1 - tdist.cumulativeProbability(Math.abs((Double) tStat)));

                    // Interval is estimate plus or minus critical value times standard error.
                    // Example: estimate 5, error 1, critical 3.182 gives 1.818 to 8.182.
                    lowerConfidenceInterval = beta_hat[i] - tcval * betaHATStdErrors[i];
                    upperConfidenceInterval = beta_hat[i] + tcval * betaHATStdErrors[i];
                }
            } catch (Exception e) {
            }

            // Row 0 is the intercept, so regressor names are shifted by one and must come without
            // a "Constant" entry.
            if (i == 0) {
                label = "Intercept";
            } else {
                label = regressorNames[i - 1];
            }

            table.addRow(label, beta_hat[i], betaHATStdErrors[i], tStat, pValue, lowerConfidenceInterval,
                    upperConfidenceInterval);
        }

        return table;
    }

    /**
     * @param model The linear model algorithm.
     *
     * @return The heteroskedasticity-robust standard errors.
     */
    public static double[] estimateRegressionParametersRobustStandardErrors(MyOLSMultipleLinearRegression model) {
        // Starts from the stored design matrix, which includes the intercept column of ones when
        // the model has one.
        double[] Y = model.getY().toArray();
        double[][] data = model.getX().getData();
        // When the model is marked as having no intercept, every column except the first is copied
        // into a narrower matrix.
        if (model.isNoIntercept()) {
            double[][] X = new double[data.length][data[0].length - 1];
            for (int i = 0; i < data.length; i++) {
                for (int j = 1; j < data[0].length; j++) {
                    X[i][j - 1] = data[i][j];
                }
            }
            data = X;
        }

        // An empty design yields null instead of standard errors.
        if (data.length == 0) {
            return null;
        }

        int n = data.length;
        int p = data[0].length;

        RealMatrix X = new Array2DRowRealMatrix(data);
        // The inverse of X'X comes from an LU solve; a singular X'X throws
        // SingularMatrixException, which the results builder reports as singular data.
        RealMatrix X_t_X_inv = new LUDecomposition(X.transpose().multiply(X)).getSolver().getInverse();

        double[] residuals_hat = model.estimateResiduals();

        // Squares the residuals in place to form the diagonal of the middle matrix.
        for (int i = 0; i < residuals_hat.length; i++) {
            residuals_hat[i] = residuals_hat[i] * residuals_hat[i];
        }

        DiagonalMatrix residual_hat_matrix = new DiagonalMatrix(residuals_hat);
        // Together with the products below this forms the sandwich (X'X)^-1 X' diag(e^2) X
        // (X'X)^-1, the HC0 covariance of the coefficients.
        RealMatrix new_middle_matrix = X.transpose().multiply(residual_hat_matrix).multiply(X);
        // Scaling standard errors by sqrt(n/(n-p)) turns HC0 into HC1. Example: n = 7 and p = 4
        // give about 1.528.
        double c = Math.sqrt(n) / Math.sqrt(n - p);

        RealMatrix VarBeta_hat_n = X_t_X_inv.multiply(new_middle_matrix).multiply(X_t_X_inv);

        double[] std_vars_out = new double[p];
        for (int i = 0; i < VarBeta_hat_n.getColumnDimension(); i++) {
            double tmp_val = VarBeta_hat_n.getEntry(i, i);
            // Diagonal entries at or below 1e-10 leave a standard error of 0; a zero in position 0
            // makes the coefficient table skip t statistics and intervals.
            if (tmp_val > 0.0000000001) {
                std_vars_out[i] = c * Math.sqrt(tmp_val);
            }
        }

        return std_vars_out;
    }

    /**
     * Prints a matrix with a description.
     *
     * @param description
     * @param matrix
     */
    public static void print(String description, RealMatrix matrix) {
        // Writes the description, then one line per row with entries separated by spaces, to
        // standard output.
        System.out.println(description);
        for (int i = 0; i < matrix.getRowDimension(); i++) {
            print(matrix.getRow(i));
        }
    }

    /**
     * Prints a double array.
     *
     * @param data
     */
    public static void print(double[] data) {
        // Prints the entries on one line, each followed by a space, then ends the line.
        for (int i = 0; i < data.length; i++) {
            System.out.print(data[i] + " ");
        }
        System.out.println();
    }

    /**
     *
     * @param model The linear model algorithm.
     *
     * @return
     */
    public static double[] estimateRegressionParametersStandardErrorsCheck(MyOLSMultipleLinearRegression model) {

        // Rebuilds the design matrix from the model and reports sqrt(n/(n-p)) times the square
        // root of each diagonal entry of (X'X)^-1, without a residual variance factor.
        double[] Y = model.getY().toArray();
        RealMatrix Ymat = new Array2DRowRealMatrix(Y.length, 1);
        Ymat.setColumn(0, Y);

        double[][] data = model.getX().getData();
        // An empty design yields null.
        if (data.length == 0) {
            return null;
        }

        /*
         * Create the X-designed Matrix & X_t_X_inv
         */
        int n = data.length;
        int p = data[0].length;

        RealMatrix X = new Array2DRowRealMatrix(data);
        RealMatrix X_t_X_inv = new LUDecomposition(X.transpose().multiply(X)).getSolver().getInverse();

        double c = Math.sqrt(n) / Math.sqrt(n - p);
        double[] std_vars_out = new double[p];

        for (int i = 0; i < X_t_X_inv.getColumnDimension(); i++) {
            double tmp_val = X_t_X_inv.getEntry(i, i);
            // Entries at or below 1e-10 leave 0, the same cutoff as the robust method.
            if (tmp_val > 0.0000000001) {
                std_vars_out[i] = c * Math.sqrt(tmp_val);
            }
        }

        return std_vars_out;
    }

    /**
     * @param y            The regressand data observations.
     * @param algorithm    The multiple linear regression algorithm object.
     * @return
     */
    public static JTable createRegressionStatisticsTable(double[] y, OLSMultipleLinearRegression algorithm) {

        // Standard Error is the square root of the residual variance. The observation count is an
        // Integer, so the renderer, which formats only Double and Float, shows it unchanged.
        Object[][] data = {
                { "R Square", algorithm.calculateRSquared() },
                { "Adjusted R Square", algorithm.calculateAdjustedRSquared() },
                { "Standard Error", Math.sqrt(algorithm.estimateErrorVariance()) },
                { "Num Observations", y.length }
        };

        String[] headers = { "Statistic", "Value" };

        return new JTable(data, headers);
    }

    /**
     * @param writer
     * @param regressandName
     * @param regressandData
     * @throws Exception if there was an error writing the data.
     */
    public static void saveRegressandData(LineFileWriter writer, String regressandName, double[] regressandData)
            throws Exception {

        // The name goes on its own line, then one value per line.
        writer.writeNext(regressandName);
        String[] row = new String[1];
        for (int i = 0; i < regressandData.length; i++) {
            row[0] = String.valueOf(regressandData[i]);
            writer.writeNext(row);
        }
    }

    /**
     * @param writer
     * @param regressorNames
     * @param regressorData
     * @throws Exception if the number of labels does not match the data, or there was an error writing the data.
     */
    public static void saveRegressorsData(LineFileWriter writer, String[] regressorNames, RealMatrix regressorData)
            throws Exception {

        int numRows = regressorData.getRowDimension(), numCols = regressorData.getColumnDimension();
        // The name count must equal the matrix width; with an intercept the stored design matrix
        // has an extra column of ones, which is why callers pass names that include "Constant".
        if (regressorNames.length != numCols) {
            throw new Exception("The number of labels does not equal the number of columns.");
        }

        String[] row = new String[numCols];
        // Header line first, then one line per observation with each column's value.
        writer.writeNext(regressorNames);
        for (int i = 0; i < numRows; i++) {
            for (int j = 0; j < numCols; j++) {
                row[j] = String.valueOf(regressorData.getEntry(i, j));
            }

            writer.writeNext(row);
        }
    }

    /**
     * For tests.
     *
     * @param args
     */
    public static void main(String[] args) {

        /*
         * Regressand observations.
         */
        double[] Y = { 20.6947, 28.5623, 157.0020, 334.6340, 406.5697, 696.0331, 945.1385 };

        /*
         * Regressor observations.
         */
        double[] A = { 2.5, 6.25, 15.63 };
        // Each row holds a value, its square and its cube rounded, so the three regressors are
        // strongly collinear.
        double[] B = { 3.1, 9.61, 29.79 };
        double[] C = { 8.1, 65.61, 531.44 };
        double[] D = { 12.2, 148.84, 1815.85 };
        double[] E = { 13.5, 182.25, 2460.38 };
        double[] F = { 17.9, 320.41, 5735.34 };
        double[] G = { 21, 441, 9261 };
        double[][] X = { A, B, C, D, E, F, G };

        /*
         * Regressor labels.
         */
        String regressorNames[] = { "X1", "X2", "X3" };

        /*
         * Create algorithm object.
         */
        final OLSMultipleLinearRegression algorithm = new MyOLSMultipleLinearRegression();
        // Loads the sample with the default intercept, so four coefficients are printed.
        algorithm.newSampleData(Y, X);
        double[] betas = algorithm.estimateRegressionParameters();

        for (int i = 0; i < betas.length; i++) {
            System.out.println("Beta " + i + " = " + betas[i]);
        }

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                JFrame frame = new JFrame("Issues");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setSize(750, 380);
                frame.setVisible(true);

                JTabbedPane tabbedPane = new JTabbedPane();

                // The same table construction as the panel's results, shown in a standalone frame
                // with 4 fraction digits.
                TableFormatter formatter = new TableFormatter();
                formatter.setDecimalFormat(false, 4);

                JTable regressionStatsTable = createRegressionStatisticsTable(Y, algorithm);
                formatter.format(regressionStatsTable);
                tabbedPane.addTab("Regression Statistics", new JScrollPane(regressionStatsTable));

                EnumTable residualOutputTable = createResidualOutputTable(Y, algorithm);
                formatter.format(residualOutputTable);
                tabbedPane.addTab("Residual Output", new JScrollPane(residualOutputTable));

                // Names are passed without "Constant" because the coefficient table labels the
                // intercept row itself.
                EnumTable anovaOutputTable = createAnovaOutputTable(95, Y, regressorNames, algorithm, false);
                formatter.format(anovaOutputTable);
                tabbedPane.addTab("ANOVA", new JScrollPane(anovaOutputTable));

                EnumTable anovaOutputTableRobust = createAnovaOutputTable(95, Y, regressorNames, algorithm, true);
                formatter.format(anovaOutputTableRobust);
                tabbedPane.addTab("ANOVA Robust SE", new JScrollPane(anovaOutputTableRobust));

                JTable correlataionMatrixTable = createCorrelationMatrixTable(Y, "Y", X, regressorNames);
                formatter.formatAsMatrix(correlataionMatrixTable);
                tabbedPane.addTab("Correlation Matrix", new JScrollPane(correlataionMatrixTable));

                // The frame is the refresh target, so format changes repaint every tab.
                DecimalFormatControl decimalFormatButtons = new DecimalFormatControl(frame, formatter);
                decimalFormatButtons.initialize();

                frame.getContentPane().setLayout(new BorderLayout());
                frame.getContentPane().add(tabbedPane, BorderLayout.CENTER);
                frame.getContentPane().add(decimalFormatButtons, BorderLayout.SOUTH);
                frame.setVisible(true);
            }
        });
    }

    /**
     * Output area: the results tabs above, the number-format controls and save button below.
     */
    class ResultsPanel extends JPanel {

        private final TableFormatter tableFormatter;
        private final ResultsControl resultsControl;
        private final DecimalFormatControl decimalFormatControl;
        private final JButton saveButton = new JButton("Save All Tables");

        ResultsPanel() {
            double size[][] = { { TableLayout.FILL }, { TableLayout.FILL, TableLayout.PREFERRED } };
            TableLayout layout = new TableLayout(size);
            layout.setVGap(5);
            setLayout(layout);

            /*
             * Formatting components
             */
            tableFormatter = new TableFormatter();
            // This panel is the refresh target, and the formatter is the one shared with
            // ResultsControl, so a format change re-renders every table.
            decimalFormatControl = new DecimalFormatControl(this, tableFormatter);
            // Must run before the control is laid out: it creates the checkbox and spinner and
            // applies the initial format.
            decimalFormatControl.initialize();

            /*
             * Results components
             */
            resultsControl = new ResultsControl(tableFormatter);

            saveButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent arg0) {
                    // Calls the enclosing panel's save, which asks for the file.
                    save();
                }
            });

            setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Output"),
                    BorderFactory.createEmptyBorder(5, 5, 5, 5)));

            WindowUtils.VerticalBoxPanel vBox = new WindowUtils.VerticalBoxPanel();
            vBox.alignCenter(decimalFormatControl, 10, saveButton);
            add(resultsControl, "0,0");
            add(vBox, "0,1");
        }

        /**
         * @param confidenceLevel     The confidence level in percent.
         * @param regressand          The regressand.
         * @param regressors          The list of regressors.
         * @param regressionAlgorithm The regression algorithm holding the sample data.
         */
        void setResults(int confidenceLevel, RegressandSelector regressand, List<Regressor> regressors,
                        MyOLSMultipleLinearRegression regressionAlgorithm) {
            // Tabs have just been replaced, so the panel is laid out and painted again.
            resultsControl.setResults(confidenceLevel, regressand, regressors, regressionAlgorithm);
            this.revalidate();
            this.repaint();
        }
    }

    /**
     * Holds the last built tables and the inputs behind them so save can write everything from the
     * same compute.
     */
    class ResultsControl extends JTabbedPane {
        final TableFormatter tableFormatter;
        private RegressandSelector regressand;
        private List<Regressor> regressors;
        private MyOLSMultipleLinearRegression results;

        private JTable regressionStatsTable;
        private JTable residualOutputTable;
        private JTable anovaOutputTable;
        private JTable anovaOutputTableRobust;
        private JTable correlationMatrixTable;

        ResultsControl(TableFormatter tableFormatter) {
            this.tableFormatter = tableFormatter;
        }

        /**
         * Writes all tables and the input data to the given file.
         *
         * @return true if the save succeeded.
         */
        public boolean save(String path) {
            boolean success = true;
            // Try-with-resources closes the writer on both the success and the failure path.
            try (LineFileWriter writer = new LineFileWriter(path)) {

                // An empty row separates consecutive sections in the output file.
                String[] emptyRow = new String[0];

                writer.writeNext("Regression Statistics");
                TableUtils.saveTable(writer, this.regressionStatsTable);
                writer.writeNext(emptyRow);

                writer.writeNext("Residual Output");
                TableUtils.saveTable(writer, this.residualOutputTable);
                writer.writeNext(emptyRow);

                writer.writeNext("ANOVA Output");
                TableUtils.saveTable(writer, this.anovaOutputTable);
                writer.writeNext(emptyRow);

                writer.writeNext("ANOVA Robust SE Output");
                TableUtils.saveTable(writer, this.anovaOutputTableRobust);
                writer.writeNext(emptyRow);

                writer.writeNext("Correlation Matrix");
                TableUtils.saveTable(writer, this.correlationMatrixTable);
                writer.writeNext(emptyRow);

                writer.writeNext("Regressand Data (Y)");
                saveRegressandData(writer, regressand.getName(), regressand.getValues());
                writer.writeNext(emptyRow);

                writer.writeNext("Regressor Data (X)");
                // Includes "Constant" whenever the model has an intercept, so the name count
                // matches the design matrix width checked in saveRegressorsData.
                String[] regressorNames = createRegressorNames(regressors, !results.isNoIntercept());
                saveRegressorsData(writer, regressorNames, results.getX());
                writer.writeNext(emptyRow);

            } catch (Exception e) {
                // Any failure, including a name/column mismatch, is shown in a dialog and turns
                // the result false.
                JOptionPane.showMessageDialog(this, "<html>Could not save the output:<br><br>" + e.getMessage(),
                        "Save Error", JOptionPane.ERROR_MESSAGE);
                success = false;
            }

            return success;
        }

        /**
         * @param confidenceLevel The confidence level in percent.
         * @param regressand      Regressand.
         * @param regressors      List of regressors.
         * @param results         The regression algorithm holding the sample data.
         */
        void setResults(int confidenceLevel, RegressandSelector regressand, List<Regressor> regressors,
                        MyOLSMultipleLinearRegression results) {
            // Old tabs are removed first; tabs are then added one by one, so a failure partway
            // leaves only the tabs built before it.
            super.removeAll();
            this.regressand = regressand;
            this.regressors = regressors;
            this.results = results;

            try {
                /*
                 * Regression Statistics Table
                 */
                double[] regressandData = this.regressand.getValues();
                this.regressionStatsTable = createRegressionStatisticsTable(regressandData, algorithm);
                tableFormatter.format(this.regressionStatsTable);
                this.addTab("Regression Statistics", new JScrollPane(regressionStatsTable));

                /*
                 * Residual Output Table
                 */
                this.residualOutputTable = createResidualOutputTable(regressandData, algorithm);
                tableFormatter.format(this.residualOutputTable);
                this.addTab("Residual Output", new JScrollPane(this.residualOutputTable));

                /*
                 * ANOVA Tables
                 */
                this.anovaOutputTable = createAnovaOutputTable(confidenceLevel, regressandData,
                        createRegressorNames(regressors), algorithm, false);
                tableFormatter.format(this.anovaOutputTable);
                this.addTab("ANOVA", new JScrollPane(this.anovaOutputTable));

                this.anovaOutputTableRobust = createAnovaOutputTable(confidenceLevel, regressandData,
                        createRegressorNames(regressors), algorithm, true);
                tableFormatter.format(this.anovaOutputTableRobust);
                this.addTab("ANOVA Robust SE", new JScrollPane(this.anovaOutputTableRobust));

                /*
                 * Correlation Matrix Table
                 */

                this.correlationMatrixTable = createCorrelationMatrixTable(regressandData, regressand.getName(),
                        regressorSelector.getValues(), createRegressorNames(regressors));
                tableFormatter.formatAsMatrix(this.correlationMatrixTable);
                this.addTab("Correlation Matrix", new JScrollPane(this.correlationMatrixTable));

            } catch (SingularMatrixException e) {
                // Collinear inputs, such as the same measure added twice, make X'X singular; the
                // tabs built before the failure remain.
                JOptionPane.showMessageDialog(this,
                        "The input data are singular, and the regression could not be fully computed.",
                        "Singular Matrix Error", JOptionPane.ERROR_MESSAGE);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Formats Double and Float cells with the shared DecimalFormat; strings and integers, such as
     * "N/A" or observation numbers, pass through unchanged.
     */
    static class CellRenderer extends DefaultTableCellRenderer {
        private final DecimalFormat formatter;

        CellRenderer(DecimalFormat formatter) {
            this.formatter = formatter;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            if (value instanceof Double || value instanceof Float) {
                value = formatter.format(((Number) value));
            }
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

    static class TableFormatter {
        /**
         * Changed in place rather than reassigned, because the renderer keeps this same instance;
         * a new object would leave the renderer on the old format.
         */
        private DecimalFormat decimalFormat = new DecimalFormat();
        private final CellRenderer renderer = new CellRenderer(decimalFormat);

        public TableFormatter() {
            // Right alignment lines up numbers on their last digit.
            renderer.setHorizontalAlignment(JLabel.RIGHT);
        }

        /**
         * @param table
         */
        public void format(JTable table) {
            // Installed for Object so it covers columns whose class resolves to Object, which
            // includes the mixed-content tables built here.
            table.setDefaultRenderer(Object.class, renderer);
            TableUtils.setDefaultSettings(table);
        }

        /**
         * @param isScientific
         * @param significantDigits
         */
        public void setDecimalFormat(boolean isScientific, int significantDigits) {

            if (isScientific) {
                // In scientific mode the fraction-digit setting below overrides the six zeros in
                // the pattern. Example: 4 digits turn 3.14159 into "3.1416E0".
                decimalFormat.applyPattern("0.000000E0");
            } else {
                decimalFormat.applyPattern("#.######");
            }

            setSignificantDigits(significantDigits);
        }

        /**
         * @param significantDigits
         */
        public void setSignificantDigits(int significantDigits) {
            // Equal minimum and maximum fix the number of fraction digits. Example: 4 digits in
            // plain mode show 3.14159 as "3.1416".
            decimalFormat.setMinimumFractionDigits(significantDigits);
            decimalFormat.setMaximumFractionDigits(significantDigits);
        }

        /**
         * Typically for covariance matrices and correlation matrices.
         *
         * @param table
         */
        public void formatAsMatrix(JTable table) {
            format(table);
            // Clearing the row sorter keeps row order aligned with column order, so each diagonal
            // entry stays on the diagonal.
            table.setRowSorter(null);
        }
    }

    /**
     * Checkbox and spinner that push scientific/plain mode and digit count into a TableFormatter,
     * then refresh the given parent.
     */
    public static class DecimalFormatControl extends JPanel {

        private final Component parent;
        private final TableFormatter tableFormatter;

        private JCheckBox scientificCheckbox;
        private JSpinner significantDigitsSpinner;

        /**
         * @param parent_        The component to refresh when the format changes.
         * @param tableFormatter The formatter to update.
         */
        DecimalFormatControl(Component parent_, TableFormatter tableFormatter) {
            this.parent = parent_;
            this.tableFormatter = tableFormatter;
        }

        public void initialize() {
            scientificCheckbox = new JCheckBox("Scientific notation", false);
            scientificCheckbox.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    update();
                }
            });

            // Digits start at 4 and range from 0 to 10 in steps of 1.
            significantDigitsSpinner = new JSpinner(new SpinnerNumberModel(4, 0, 10, 1));
            significantDigitsSpinner.addChangeListener(new ChangeListener() {

                @Override
                public void stateChanged(ChangeEvent e) {
                    update();
                }
            });

            // Applies the default plain 4-digit format before any table appears; both getters read
            // controls that exist only once this method has run.
            update();

            add(WindowUtils.alignLeft(this, scientificCheckbox, 10, "Significant digits: ", significantDigitsSpinner));
        }

        public int getSignificantDigits() {
            return (Integer) significantDigitsSpinner.getValue();
        }

        public boolean isScientificNotation() {
            return scientificCheckbox.isSelected();
        }

        private void update() {
            tableFormatter.setDecimalFormat(isScientificNotation(), getSignificantDigits());
            // The renderer reads the format when cells are painted, so repainting the parent is
            // enough to show the change.
            parent.validate();
            parent.repaint();
        }
    }

    /**
     * Editable list of regressors; its order sets the column order of the design matrix and of the
     * regressor names.
     */
    class RegressorSelector extends DeleteButtonPanel<Regressor> {
        RegressorSelector() {
            super(true);
            this.getPanel().setBorder(BorderFactory.createTitledBorder("Independent Variables"));
            JButton addButton = new JButton("Add Regressor");
            addButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Each new regressor gets the measures collection the panel holds at that
                    // moment.
                    Regressor selector = new Regressor(getMeasuresModel());
                    selector.initialize(measures);
                    addUserComponent(selector);
                }
            });
            this.addButton(addButton);
        }

        public void initialize(Collection<MeasureItem> measures) {
            for (Regressor measureSelector : getRegressors()) {
                measureSelector.initialize(measures);
            }

        }

        /**
         * @return true if the selector is 'valid'. Does not check measure dimensions.
         */
        public boolean isValidState() {
            for (Regressor regressor : getRegressors()) {
                if (!regressor.isValidState()) {
                    return false;
                }
            }

            // At least one regressor must exist, and every one of them must be valid.
            return !getRegressors().isEmpty();
        }

        /**
         * @return The n x d regressor data matrix, i.e. X = [ x_1 | x_2 | ... | x_d ], where each x_i is a vector of length
         * n each.
         */
        public double[][] getValues() {
            List<Regressor> regressors = getRegressors();
            // The row count is taken from the first regressor. Example: three regressors over 5
            // observations give a 5 by 3 matrix; a longer regressor overflows it and throws, while
            // a shorter one leaves trailing zeros.
            double[][] xdata = new double[regressors.get(0).getMeasureData().length][regressors.size()];

            int j = 0;
            for (Regressor regressor : regressors) {
                float[][] tmpData = regressor.getMeasureData();
                for (int i = 0; i < tmpData.length; i++) {
                    // Only column 0 of each transformed measure is used.
                    xdata[i][j] = tmpData[i][0];
                }
                j++;
            }

            return xdata;
        }

        /**
         * @return List of regressors.
         */
        public List<Regressor> getRegressors() {
            return super.getUserComponentList();
        }
    }

    /**
     * One independent variable: a transform choice plus a measure selector, and a second selector
     * that appears only for PRODUCT.
     */
    class Regressor extends JComponent {

        private final JComboBox<Transform> transformSelector = new JComboBox<Transform>(Transform.values());
        private final BasicMeasureSelector measureSelectorX;
        private final BasicMeasureSelector measureSelectorY;
        private final Box measureSelectorBox = Box.createVerticalBox();

        public Regressor(OraMeasuresModel measuresModel) {
            this.measureSelectorX = new BasicMeasureSelector(measuresModel);
            this.measureSelectorY = new BasicMeasureSelector(measuresModel);

            this.measureSelectorBox.add(measureSelectorX);

            double[][] size = { { TableLayout.PREFERRED, TableLayout.FILL }, { TableLayout.PREFERRED } };
            TableLayout layout = new TableLayout(size);
            layout.setHGap(3);
            this.setLayout(layout);
            add(transformSelector, "0,0,l,t");
            add(measureSelectorBox, "1,0");

            transformSelector.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {
                    initializeControlsFromTransform();
                }
            });

            // NONE is first, so the box starts with only the first selector, matching the layout
            // built above.
            transformSelector.setSelectedIndex(0);
        }

        /**
         * Shows the second measure selector only for the product transform.
         */
        private void initializeControlsFromTransform() {
            // Removing first keeps repeated transform changes from adding the second selector
            // twice.
            measureSelectorBox.remove(measureSelectorY);

            if (getTransform() == Transform.PRODUCT) {
                measureSelectorBox.add(this.measureSelectorY);
            }

            revalidate();
            repaint();
        }

        public Transform getTransform() {
            return (Transform) transformSelector.getSelectedItem();
        }

        public void initialize(Collection<MeasureItem> measures) {
            measureSelectorX.initialize(measures);
            measureSelectorY.initialize(measures);
        }

        public boolean isValidState() {
            // The second selector is checked only for PRODUCT, the one transform that reads it.
            return measureSelectorX.isValidState()
                    && (getTransform() != Transform.PRODUCT || measureSelectorY.isValidState());
        }

        /**
         * The second selector's data is always passed, but only PRODUCT reads it. Any failure is
         * printed and null is returned.
         */
        public float[][] getMeasureData() {
            try {
                return transformData(this.measureSelectorX.getMeasureData(), this.measureSelectorY.getMeasureData(),
                        getTransform());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public String getName() {
            // The name is the first measure's label, whatever the transform; compute's validity
            // check runs before any name is read.
            MeasureItem selectedItem = measureSelectorX.getSelectedItem();
            return selectedItem.toString();
        }
    }

    class RegressandSelector extends JPanel {

        /**
         * Offers only NONE and the two logarithms, so the shared-argument call below never reaches
         * PRODUCT.
         */
        private final JComboBox<Transform> transformSelector = new JComboBox<Transform>();
        private final BasicMeasureSelector measureSelector;

        public RegressandSelector(OraMeasuresModel measuresModel) {

            this.measureSelector = new BasicMeasureSelector(measuresModel);

            this.setBorder(BorderFactory.createTitledBorder("Dependent Variable"));

            transformSelector.addItem(Transform.NONE);
            transformSelector.addItem(Transform.LOG_NATURAL);
            transformSelector.addItem(Transform.LOG_10);

            double[][] size = { { TableLayout.PREFERRED, TableLayout.FILL }, { TableLayout.PREFERRED } };
            TableLayout layout = new TableLayout(size);
            layout.setHGap(3);
            this.setLayout(layout);
            add(transformSelector, "0,0,l,t");
            add(measureSelector, "1,0");
        }

        public void initialize(Collection<MeasureItem> measures) {
            measureSelector.initialize(measures);
        }

        public boolean isValidState() {
            return measureSelector.isValidState();
        }

        /**
         * @return A vector of regressand values/observation.
         *
         */
        public double[] getValues() {
            float[][] tmpData = getMeasureData();
            double[] values = new double[tmpData.length];
            // Converts column 0 of the transformed float data to doubles, one entry per
            // observation.
            for (int i = 0; i < tmpData.length; i++) {
                values[i] = tmpData[i][0];
            }

            return values;
        }

        private float[][] getMeasureData() {
            try {
                // The same array is passed as both source and target, since only PRODUCT reads the
                // target and it is not offered here.
                return transformData(measureSelector.getMeasureData(), measureSelector.getMeasureData(), getTransform());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        private Transform getTransform() {
            return (Transform) transformSelector.getSelectedItem();
        }

        public String getName() {
            MeasureItem selectedItem = measureSelector.getSelectedItem();
            return selectedItem.toString();
        }
    }

    class BasicMeasureSelector extends MeasureSelector {

        public BasicMeasureSelector(OraMeasuresModel measuresModel) {
            super(Layout.HORIZONTAL);
            super.setIdLabel("");
            super.setInputLabel("");
        }

        /**
         * Returns the selected measure's own data array, or null when nothing is selected.
         */
        public float[][] getMeasureData() {
            MeasureItem selectedItem = getSelectedItem();
            if (selectedItem == null) {
                return null;
            }
            return selectedItem.getMeasureValue().data;
        }

        public boolean isValidState() {
            return this.getSelectedItem() != null;
        }
    }

    /**
     * The Apache OLS class, with its protected X and Y accessors made public.
     *
     */
    public static class MyOLSMultipleLinearRegression extends OLSMultipleLinearRegression {

        /**
         * getY and getX are protected in the library class; this public override lets the robust
         * errors and save read the stored regressand and design matrix.
         */
        public RealVector getY() {
            return super.getY();
        }

        public RealMatrix getX() {
            return super.getX();
        }
    }
}
