/*
 * Writes over-time results to CSV through LineFileWriter. saveDatasetAsCSV lays out a chart's
 * series as one row per series against the sorted union of all x values. The first
 * saveComputedMeasures writes one scalar file (meta-network and graph measures together) plus one
 * file per node-level measure, with a row per node and a column per time slice, optionally divided
 * by the measure's scale. The second overload writes one node class's measures as rows with a
 * column per node, taking only the first time slice.
 */
package edu.cmu.casos.ora.gui.charts.overtime;

import edu.cmu.casos.automap.conceptmap.LineFileWriter;
import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.ora.gui.charts.overtime.components.MeasureItemModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Class responsible for saving output from over time action
 */
public class OverTimeSaveManager {


	/**
	 * The TreeSet gives a sorted, duplicate-free set of x values, so series sampled at different
	 * points share one header row.
	 */
	public void saveDatasetAsCSV(File csvFile, final XYSeriesCollection dataset)  throws IOException
	{
		Set<Double> xValueSet = new TreeSet<Double>();
		
		for (int seriesIndex =0; seriesIndex <dataset.getSeriesCount(); seriesIndex++) {
			final XYSeries series = dataset.getSeries(seriesIndex);
		    for (int j = 0; j < series.getItemCount(); j++) {
		    	xValueSet.add(series.getDataItem(j).getXValue());
		    }
		}
		
		// Maps each x value to its position among the sorted values; the row cell is that position
		// plus one, since column 0 holds the series key. For x values {1.0, 2.0} the headers are
		// "", "1.0", "2.0" and a point at x 2.0 lands in row[2].
		Map<Double, Integer> xValue2LabelIndex = new HashMap<Double, Integer>();
		Integer xIndex = 0;
		List<String> xValueHeaders = new ArrayList<String>();
		xValueHeaders.add("");
		for (final Double xValue: xValueSet) {
			// Large x values are assumed to be dates (hard-coded threshold)
    		if (xValue >= 10000000) {
    			xValueHeaders.add(MetaDateUtils.createDateString(new Date(xValue.longValue())));	
    		} else {
    			xValueHeaders.add(xValue.toString());	
    		}
    		xValue2LabelIndex.put(xValue, xIndex++);
		}

    	try {
			try (LineFileWriter csvWriter = new LineFileWriter(csvFile)) {
				csvWriter.writeNext(xValueHeaders.toArray(new String[]{}));
				// One array reused for every series; it is refilled below so no value carries over
				// from the previous series.
				final String[] row = new String[xValueHeaders.size()];
				for (int seriesIndex =0; seriesIndex <dataset.getSeriesCount(); seriesIndex++) {
					final XYSeries series = dataset.getSeries(seriesIndex);
					
					// Cells for x values at which this series has no point stay -999.
					Arrays.fill(row, String.valueOf(-999)); 
					String seriesLabel = series.getKey().toString();
					
					row[0] = seriesLabel;
						  
				    for (int j = 0; j < series.getItemCount(); j++) {
				    	final XYDataItem dataItem = series.getDataItem(j);
				    	Integer labelIndex = xValue2LabelIndex.get(dataItem.getXValue());
				    	if (labelIndex != null) {
				    		row[labelIndex+1] = String.valueOf(dataItem.getYValue());
				    	}
				    }
				    csvWriter.writeNext(row);
				}
			}
		} catch (Exception ex) {
			// Failures while writing are printed here, so the caller gets no exception for them.
			ex.printStackTrace();
		}
	}

	/**
	 * Writes Scalar-level-measures.csv and then one file per node-level measure into the same
	 * directory.
	 */
	public void saveComputedMeasures(File outputDirectory,
			OverTimeComputedMeasures measures, boolean normalizeData) throws Exception {
	    // Save scalar level values
	    saveScalarLevelValues(outputDirectory, measures, normalizeData);
	    
	    // Save node level values
	    saveNodeLevelValues(outputDirectory, measures, normalizeData);
	}
	
	
	/**
	 * Each node-level measure gets its own file named from its key; each row is one node of the
	 * measure's node class, its id first and then one value per slice from
	 * MeasureItemModel.getMeasureValues. An exception from opening or writing a file propagates
	 * and stops the remaining files.
	 */
	private void saveNodeLevelValues(File outputDirectory,
			OverTimeComputedMeasures measures, boolean normalizeData) throws Exception {
		// Create column labels
	    String[] columnLabels = createColumnHeaders(measures);
	    
	    // For each measure, create file
	    for (Measures.ComputeMeasuresResult.NodeMeasureValue measureValue: measures.getData().getNodeMeasureValues()) {
		    File fileOut = createOutputFile(outputDirectory, measureValue.key);
	    	try (LineFileWriter csvWriter = new LineFileWriter(fileOut)) {
	    		csvWriter.writeNext(columnLabels);

			    // Reused for every row; each row overwrites cell 0 and one cell per returned
			    // value.
			    String[] rowValues = new String[columnLabels.length];
				Measures.ComputeMeasuresResult.NodeClass nodeclass = measureValue.nodeclass;
			    for (int row=0; row < nodeclass.getSize(); row++) {
			    	float[] columns = MeasureItemModel.getMeasureValues(measureValue, row, normalizeData);
			    	rowValues[0] = nodeclass.nodeIds[row];
				    for (int column=0; column < columns.length; column++) {
				    	rowValues[column+1] = String.valueOf(columns[column]);
				    }
				    csvWriter.writeNext(rowValues);
			    }
	    	}
	    }

	}
	
	/**
	 * Cell 0 is not set here, above the node-id column; cells 1 to n carry the slice labels, so 3
	 * slices give a 4-entry header.
	 */
	private String[] createColumnHeaders(OverTimeComputedMeasures measures) {
	    String[] columnLabels = new String[measures.size()+1];
	    for (int i=0; i < measures.size(); i++) {
	    	columnLabels[i+1] = measures.getSlice(i).getLabel();
	    }
		return columnLabels;
	}

	/**
	 * The name is the key id followed by each graph id, nodeset id and parameter, each preceded by
	 * ", ": id Degree with graph g1, nodeset agent and no parameters gives "Degree, g1, agent.csv"
	 * in the output directory.
	 */
	private File createOutputFile(File outputDirectory, Measures.ComputeMeasuresResult.MeasureKey key) {
		final String outputDirectoryName = outputDirectory.getAbsolutePath(); 
		String outputFilePathAndName = key.id;
		outputFilePathAndName += createDelimitedString(key.graphIds, ", ", true);
		outputFilePathAndName += createDelimitedString(key.nodesetIds, ", ", true);
		outputFilePathAndName += createDelimitedString(key.parameters.entrySet(), ", ", true);
		outputFilePathAndName += ".csv";
		
		String absolutePathName = outputDirectoryName + File.separatorChar + outputFilePathAndName;
		
		return new File(absolutePathName);
	}

	
	private String createDelimitedString(String[] id, String delimiter) {
		return createDelimitedString(id, delimiter, false);
	}
	
	/**
	 * Without prependDelimiter the delimiter goes only between items, so a, b joins to "a, b";
	 * with it the result is ", a, b". An empty array gives an empty string.
	 */
	private String createDelimitedString(String[] id, String delimiter, boolean prependDelimiter) {
		String result = "";
		for (String idItem: id) {
			if (prependDelimiter || !result.isEmpty()) {
				result += delimiter;
			}
			result += idItem;
		}
		return result;
	}

	private String createDelimitedString(Set<Map.Entry<String, Object>> entries, String delimiter) {
		return createDelimitedString(entries, delimiter, false);
	}

	/**
	 * Same joining for parameters, each written as key=value using the value's toString.
	 */
	private String createDelimitedString(Set<Map.Entry<String, Object>> entries, String delimiter, boolean prependDelimiter) {
		String result = "";
		for (Map.Entry<String, Object> idItem: entries) {
			if (prependDelimiter || !result.isEmpty()) {
				result += delimiter;
			}
			result += idItem.getKey() + "=" + idItem.getValue().toString();
		}
		return result;
	}

	private void saveScalarLevelValues(File outputDirectory,
			OverTimeComputedMeasures measures, boolean normalizeData) throws IOException {
	    
		String absolutePathName = outputDirectory.getAbsolutePath() + File.separatorChar + "Scalar-level-measures.csv";
	    
	    // Meta-network values come first, then graph values; both go into one file.
	    List<Measures.ComputeMeasuresResult.ScalarMeasureValue> measureValues = new ArrayList<Measures.ComputeMeasuresResult.ScalarMeasureValue>();
	    measureValues.addAll(measures.getData().getMetaNetworkMeasureValues());
	    measureValues.addAll(measures.getData().getGraphMeasureValues());
	    
		saveScalarValues(absolutePathName, measures, measureValues, normalizeData);
	}

	private void saveScalarValues(String outputFilePathAndName, OverTimeComputedMeasures measures, List<? extends Measures.ComputeMeasuresResult.ScalarMeasureValue> measureValues, boolean normalizeData) throws IOException {
		// With no scalar values no file is created.
		if (measureValues.isEmpty()) {
			return;
		}
		// Four fixed descriptor columns, then one per time slice.
		final String columnHeaders[] = new String[measures.size() + 4];
		columnHeaders[0] = "Measure";
		columnHeaders[1] = "Input networks";
		columnHeaders[2] = "Input nodesets";
		columnHeaders[3] = "Input parameters";
	    for (int i=0; i < measures.size(); i++) {
	    	columnHeaders[i+4] = measures.getSlice(i).getLabel();
	    }
	    
	    try {
			try (LineFileWriter csvWriter = new LineFileWriter(outputFilePathAndName)) {
		    	csvWriter.writeNext(columnHeaders);

			    String[] rowValues = new String[columnHeaders.length];
			    for (Measures.ComputeMeasuresResult.ScalarMeasureValue measureValue: measureValues) {
			    	rowValues[0] = measureValue.key.getId(); // Label
			    	rowValues[1] = createDelimitedString(measureValue.key.graphIds, ", ");
			    	rowValues[2] = createDelimitedString(measureValue.key.nodesetIds, ", ");
			    	rowValues[3] = createDelimitedString(measureValue.key.parameters.entrySet(), ", ");
			    	
				    // Scalar measures have a single row, so row 0 holds all of their slice values.
				    float[] valueRow = MeasureItemModel.getMeasureValues(measureValue, /* row */ 0, normalizeData);
					
				    for (int column=0; column < valueRow.length; column++) {
				    	rowValues[column+4] = String.valueOf(valueRow[column]);
				    }
				    csvWriter.writeNext(rowValues);
			    }
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Writes one node class to a single file: a row per measure, four descriptor columns, then one
	 * column per node id. Only time slice 0 of each measure is written.
	 */
	public void saveComputedMeasures(File outputDirectory,
			Measures.ComputeMeasuresResult.NodeClass nodeclass,
			Measures.ComputeMeasuresResult computeMeasuresResult, boolean normalizeData) throws IOException {
	    List<Measures.ComputeMeasuresResult.NodeMeasureValue> measureValues = computeMeasuresResult.getNodeMeasureValues(nodeclass);

	    // Create column labels
	    String[] columnHeaders = new String[nodeclass.getSize()+4];
	    columnHeaders[0] = "Measure";
	    columnHeaders[1] = "Input networks";
	    columnHeaders[2] = "Input nodesets";
	    columnHeaders[3] = "Input parameters";
	    for (int i=0; i < nodeclass.getSize(); i++) {
	    	columnHeaders[i+4] = nodeclass.nodeIds[i];
	    }
	    
	    try {
			try (LineFileWriter csvWriter = new LineFileWriter(outputDirectory)) {

			    csvWriter.writeNext(columnHeaders);
	
			    String[] rowValues = new String[columnHeaders.length];
			    // One row per measure
			    for (Measures.ComputeMeasuresResult.NodeMeasureValue measureValue: measureValues) {
			    	rowValues[0] = measureValue.key.getId(); // Label
			    	rowValues[1] = createDelimitedString(measureValue.key.graphIds, ", ");
			    	rowValues[2] = createDelimitedString(measureValue.key.nodesetIds, ", ");
			    	rowValues[3] = createDelimitedString(measureValue.key.parameters.entrySet(), ", ");
			    	
			    	// Normalizing divides by the first scale entry; a zero scale leaves the value
			    	// unchanged, so 6 with scale 3 becomes 2.0. Missing values (-999) are written
			    	// without scaling.
			    	float slice = measureValue.scale[0];
			    	// Data row r fills column r+4, the column headed by nodeIds[r].
			    	for (int row=0; row < measureValue.data.length; row++) {
				    	float value = measureValue.data[row][0];
				    	// -999 marks a missing value
				    	if (value == -999.0f) {
				    		rowValues[row+4] = String.valueOf(-999);
				    	} else {
				    		if (normalizeData) {
				    			value = (slice == 0f ? value : value / slice);
				    		}
				    		rowValues[row+4] = String.valueOf(value); // measure value
				    	}
				    }
				    csvWriter.writeNext(rowValues);
			    }
			}

	    } catch (Exception ex) {
			ex.printStackTrace();
		}

	}



}
