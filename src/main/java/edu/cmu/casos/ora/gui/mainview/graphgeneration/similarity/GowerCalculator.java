package edu.cmu.casos.ora.gui.mainview.graphgeneration.similarity;

import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;

import edu.cmu.casos.measures.GraphMeasures;

import java.util.Arrays;

/**
 * Returns the similarity between the rows of the given matrix.
 */
public class GowerCalculator
{
	private DoubleMatrix2D attributeMatrix;
	private boolean distanceResult;
	private boolean scaleResult;
	private boolean matchZeros;

	// Information cached for the attribute matrix
	private GraphMeasures.Binary binary;
	private double[] columnMin;
	private double[] columnMax;
	private double[] columnRange;

	public GowerCalculator(DoubleMatrix2D sourceMatrix,
		boolean distanceResult,
		boolean scaleResult,
		boolean computeZeroSimilarity)
	{
		attributeMatrix = sourceMatrix;
		this.distanceResult = distanceResult;
		this.scaleResult = scaleResult;
		this.matchZeros = computeZeroSimilarity;
		initialize(sourceMatrix);
	}

	/**
	 * Initializes the cached information about the attribute matrix.
	 *
	 * @param source the source matrix that contains the attributes
	 */
	private void initialize(DoubleMatrix2D source)
	{
		// Detect whether the values represent a binary matrix
		binary = new GraphMeasures.Binary(true);

		// Detect the min, max, and range of the source values
		columnMin = new double[source.columns()];
		// Starting at the extremes lets the first value of each column replace them. With zero
		// rows, min stays at MAX_VALUE and max at -MAX_VALUE.
		Arrays.fill(columnMin, Double.MAX_VALUE);
		columnMax = new double[source.columns()];
		Arrays.fill(columnMax, -Double.MAX_VALUE);

		int n_rows = source.rows();
		int n_columns = source.columns();
		for (int rowIndex = 0; rowIndex < n_rows; ++rowIndex)
		{
			for (int columnIndex = 0; columnIndex < n_columns; ++columnIndex)
			{
				double value = source.getQuick(rowIndex, columnIndex);
				// Once any value is neither 0 nor 1 the flag stays false for the whole matrix.
				binary.value = binary.value & (value == 0 || value == 1);
				columnMin[columnIndex] = Math.min(columnMin[columnIndex], value);
				columnMax[columnIndex] = Math.max(columnMax[columnIndex], value);
			}
		}

		// Range is max minus min per column; for values 2, 5 and 9 the range is 7.
		columnRange = new double[n_columns];
		for (int i = 0; i < n_columns; ++i)
			columnRange[i] = columnMax[i] - columnMin[i];
	}

	/**
	 * Returns whether the attribute matrix is binary, where true/false values
	 * are represented by 1/0.
	 */
	public boolean isBinary()
	{
		return binary.value;
	}


	/**
	 * Returns the number of rows in the matrix to compare.
	 */
	public int rows()
	{
		return attributeMatrix.rows();
	}

	/**
	 * Returns the similarity between the two rows using the Gower metric.
	 *
	 * @param row1 the first row of the attribute matrix to compare
	 * @param row2 the second row of the attribute matrix to compare
	 */
	public double getSimliarity(int row1, int row2)
	{
		int numberAttributes = attributeMatrix.columns();
		double sum = 0;
		for (int i = 0; i < numberAttributes; ++i)
		{
			double range = columnRange[i];
			// This also skips NaN ranges, because the comparison is false for NaN. Skipped columns
			// still count in numberAttributes when scaling.
			if (!(range > 0)) continue; // skip constant columns

			double value1 = attributeMatrix.getQuick(row1, i);
			double value2 = attributeMatrix.getQuick(row2, i);

			// If both values are zero and zeros are not matched, then skip this value (ignore it)
			if (!(value1 == 0 && value2 == 0 && !matchZeros)) // skip zero-zero matches
			{
				// The per-column score is in [0,1]; with range 7, values 2 and 9 give 0 and equal
				// values give 1.
				double similarity = 1 - Math.abs(value1 - value2) / range;
				sum += similarity;
			}
		}

		// Scale and/or convert the result to a distance
		if (distanceResult || scaleResult)
		{
			// Scaled similarity is divided by all columns, including constant or skipped ones. The
			// distance is then the maximum possible score minus the similarity, so 1 when scaled
			// and the column count when not.
			double total = scaleResult ? 1 : numberAttributes;
			if (scaleResult) sum /= numberAttributes;

			if (distanceResult) sum = total - sum;
		}

		return sum;
	}

	/**
	 * Creates and returns the similarity matrix, which has dimensions equal to
	 * the number of rows in the attribute matrix.
	 */
	public DoubleMatrix2D getSimilarityMatrix()
	{
		DoubleMatrix2D similarityMatrix;
		if (isBinary() && !matchZeros && !distanceResult && !scaleResult && !hasConstantOnes())
		{
			// There is a faster way to compute the matrix for binary matrices.
			similarityMatrix = attributeMatrix.zMult(attributeMatrix, null, 1.0, 1.0, false, true);
		}
		else
		{
			int n_rows = rows();
			similarityMatrix = new DenseDoubleMatrix2D(n_rows, n_rows);
			for (int row1 = 0; row1 < n_rows; ++row1)
			{
				// Only the lower triangle is computed and then mirrored, so the diagonal stays 0.
				for (int row2 = 0; row2 < row1; ++row2)
				{
					double value = getSimliarity(row1, row2);
					similarityMatrix.setQuick(row1, row2, value);
					similarityMatrix.setQuick(row2, row1, value);
				}
			}
		}

		return similarityMatrix;
	}

	/**
	 * Returns whether any column of the attribute matrix holds only ones.
	 */
	private boolean hasConstantOnes()
	{
		for (int i = 0; i < columnRange.length; ++i)
			if (columnRange[i] == 0 && columnMax[i] == 1) return true;
		return false;
	}

}
