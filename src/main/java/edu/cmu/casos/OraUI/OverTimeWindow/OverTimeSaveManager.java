/*
 * Writes over-time measure data to UTF-8 CSV files through opencsv. saveDatasetAsCSV pivots a
 * JFreeChart series collection into a table with one row per series and one column per distinct
 * time. The three-argument saveComputedMeasures writes into a directory: one scalar-level file,
 * then one file per node-level measure key. The overload taking a node class writes a single file
 * with one row per measure and one column per node. Cells whose value equals
 * MeasureListModel.MISSING_VALUE are left null. Measure key ids, graph ids, nodeset ids and
 * parameters are joined by createDelimitedString to build file names and description columns.
 */
package edu.cmu.casos.OraUI.OverTimeWindow;

import au.com.bytecode.opencsv.CSVWriter;

import edu.cmu.casos.OraUI.OverTimeWindow.components.MeasureListModel;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.oradll.Measures;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/** Helper class for saving OverTime data and parameters.
 */
public class OverTimeSaveManager {

	/* Create a CSVWriter. */
	private static CSVWriter createCsvWriter(File f) throws UnsupportedEncodingException, FileNotFoundException {
		// Write data as UTF8.
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF8"));
		// Comma is the separator; quoting and escaping use the CSVWriter defaults.
		return new CSVWriter(bw, ',');
	}
	
	/** Save the over-time dataset as a "table" CSV. Each row is one series/measure and 
	 *  each column is one time point. */
	public void saveDatasetAsCSV(File datafile, XYSeriesCollection xySeriesCollection) throws IOException {
		// The union of all times for all series
		Set<Double> times = new TreeSet<>();
		
		// Find all unique "time values" for all measures
		for (int i=0; i < xySeriesCollection.getSeriesCount(); ++i) {
			XYSeries series = xySeriesCollection.getSeries(i);
			for (int j = 0; j < series.getItemCount(); ++j) {
				// The TreeSet sorts x values ascending and drops duplicates, so series that share
				// a time share one column.
				times.add(series.getDataItem(j).getXValue());
			}
		}
		
		// Times are listed in ascending order (and are unique)
		// Map each time to a column (starting after first header column)
		Map<Double, Integer> timeToColumnMap = new HashMap<>();
		
		int col=0;
		List<String> line = new ArrayList<>();
		line.add(""); // blank column header for measure names (1st column)
		for (Double d: times) {
			// An x value of at least 10,000,000 is formatted as a date from epoch milliseconds;
			// smaller ones such as 1.5 are written as "1.5".
			if (d >= 10000000.0) // large values are treated as dates in milliseconds
			{
				Date date = new Date(d.longValue()); 
				line.add(MetaMatrixFactory.PRETTY_DATE_FORMAT.format(date));
			}
			else
				line.add(d.toString());
			// Column indexes start at 0 but are written one to the right of the name column; for
			// times {1.0, 2.0}, 2.0 maps to 1 and lands in cell 2.
			timeToColumnMap.put(d, col++);
		}
		CSVWriter csv = createCsvWriter(datafile);
		csv.writeNext(line.toArray(new String[line.size()]));
		
		// Length is the number of distinct times plus one for the series name.
		String[] empty = new String[line.size()]; // reused for every row
				
		// get the measureId name, time point and data value
		for (int i=0; i < xySeriesCollection.getSeriesCount(); ++i) {
			XYSeries series = xySeriesCollection.getSeries(i);
			
			// Each reused cell is cleared so values from the previous series do not show up in
			// columns this series lacks.
			for (int j = 0; j < empty.length; ++j) {
				empty[j] = null;
			}
			
			empty[0] = series.getKey().toString();
			
			for (int j = 0; j < series.getItemCount(); ++j) {
				XYDataItem item = series.getDataItem(j);
				// The lookup succeeds because the keys were collected from the same getXValue
				// values; the null check skips anything not found.
				Integer idx = timeToColumnMap.get((Double) (item.getXValue()));
				if (idx != null)
					empty[idx + 1] = String.valueOf(item.getYValue());
			}
			csv.writeNext(empty);
		}
		// Closing flushes the buffered writer; without it the end of the file may never be
		// written.
		csv.close();
	}

	/**
	 * Save the computed measures to CSV.
	 * @param csvFile output directory
	 * @param measures measures and labels
	 * @param raw Scaled (default) or raw measures.
	 */
	public void saveComputedMeasures(File csvFile,OverTimeManager.ComputedMeasures measures, boolean raw) throws IOException {
		// Scalar values go to one fixed-name file and node values to one file per key, all inside
		// the directory csvFile.
		saveScalarLevelValues(csvFile, measures, raw);
		saveNodeLevelValues(csvFile, measures, raw);
	}
	
	/* Save all node-level measure data. */
	private void saveNodeLevelValues(File csvFile, OverTimeManager.ComputedMeasures measures, boolean raw) throws IOException {
		// The same header row is written to every node-level file.
		String[] columnNames = createColumnHeaders(measures);
		for (Measures.ComputeMeasuresResult.NodeMeasureValue value : measures.getData().getNodeMeasureValues()) {
			// Each node-level measure key gets its own file and writer, which is closed before the
			// next key is handled.
			File outputFile = createOutputFile(csvFile, value.key);
			CSVWriter csv = createCsvWriter(outputFile);
			csv.writeNext(columnNames);
			String[] nextLine = new String[columnNames.length];
			Measures.ComputeMeasuresResult.NodeClass nodeclass = value.nodeclass;
			// One row per node of the node class; the first cell is the node id and the rest come
			// from getMeasureValues for that node.
			for (int i = 0; i < nodeclass.getSize(); ++i) {
				float[] measureValues = MeasureListModel.getMeasureValues(value, i, raw);
				nextLine[0] = nodeclass.nodeIds[i];
				// Values are shifted one column right past the node id, and missing values stay
				// null.
				for(int j = 0; j < measureValues.length; ++j)
					nextLine[j + 1] = measureValues[j] == MeasureListModel.MISSING_VALUE ? null : String.valueOf(measureValues[j]);
				csv.writeNext(nextLine);
			}
			csv.close();
		}
	}
	
	/* Create headers for the CSV file. */
	private String[] createColumnHeaders(OverTimeManager.ComputedMeasures measures) {
		// Index 0 is the node id column and is left without a title (null); each slice label
		// follows.
		String[] columnNames = new String[measures.size() + 1]; // NodeId + measure label names
		for (int i=0; i < measures.size(); ++i) {
			columnNames[i + 1] = measures.getSlice(i).getLabel();
		}
		return columnNames;
	}

	/* Create the output CSV file named after the measure key, its input networks, nodesets and parameters. */
	private File createOutputFile(File dir, Measures.ComputeMeasuresResult.MeasureKey key) {
		String fileName = dir.getAbsolutePath();
		String measureFileName = key.id;
		// Starting with the delimiter puts ", " after the id; for example, id "degree", graph ids
		// ["g1"], nodeset ids ["agent"] and no parameters give "degree, g1, agent.csv".
		measureFileName += createDelimitedString(key.graphIds,", ",true);
		measureFileName +=createDelimitedString(key.nodesetIds,", ",true);
		measureFileName +=createDelimitedString(key.parameters.entrySet(),", ",true);
		measureFileName += ".csv";
		fileName = fileName + File.separatorChar + measureFileName; 
		return new File(fileName);
	}
	
	private String createDelimitedString(String[] values, String delim) {
		return createDelimitedString(values, delim, false);
	}
	
	/**
	 * Without startWithDelim the delimiter goes only between values: ["a", "b"] gives "a, b", and
	 * an empty array gives "".
	 */
	private String createDelimitedString(String[] values, String delim, boolean startWithDelim) {
		String str = "";
		for(String value : values) {
			if(startWithDelim || !str.isEmpty())
				str += delim;
			str += value;
		}
		return str;
	}
	
	private String createDelimitedString(Set<Map.Entry<String, Object>> entries, String delim) {
		return createDelimitedString(entries, delim, false);
	}
	
	private String createDelimitedString(Set<Map.Entry<String, Object>> entries, String delim, boolean startWithDelim) {
		String str = "";
		for(Map.Entry<String, Object> entry : entries) {
			if(startWithDelim || !str.isEmpty())
				str += delim;
			// Each parameter is written as key=value using the value's toString.
			str += entry.getKey() + "=" + entry.getValue().toString();
		}
		return str;
	}

	/* Save all scalar-level measure data */
	private void saveScalarLevelValues(File csvFile, OverTimeManager.ComputedMeasures measures, boolean raw) throws IOException {
		// A fixed file name inside the chosen directory, so each save overwrites the previous
		// scalar file.
		String filename = csvFile.getAbsolutePath() + File.separatorChar + "Scalar-level-measures.csv";
		List<Measures.ComputeMeasuresResult.ScalarMeasureValue> scalarMeasureValues = new ArrayList<>();
		// Meta-network values come first, then graph values, and rows are written in that order.
		scalarMeasureValues.addAll(measures.getData().getMetaNetworkMeasureValues());
		scalarMeasureValues.addAll(measures.getData().getGraphMeasureValues());

		saveScalarValues(filename, measures, scalarMeasureValues, raw);
	}

	private void saveScalarValues(String filename, OverTimeManager.ComputedMeasures measures, List<? extends Measures.ComputeMeasuresResult.ScalarMeasureValue> scalarMeasureValues, boolean raw) throws IOException {
		String[] columnNames;
		CSVWriter csv;
		String[] nextLine;

		// When there are no scalar values, no file is created.
		if(scalarMeasureValues.isEmpty())
			return;

		// Columns 0 to 3 describe the measure key; columns from 4 onward hold one value per time
		// slice label.
		columnNames = new String[measures.size() + 4]; // Measure + time points + input networks + input nodesets + input parameters
		columnNames[0] = "Measure";
		columnNames[1] = "Input networks";
		columnNames[2] = "Input nodesets";
		columnNames[3] = "Input parameters";
		for (int i = 0; i < measures.size(); ++i) {
			columnNames[i + 4] = measures.getSlice(i).getLabel();
		}

		csv = createCsvWriter(new File(filename));
		csv.writeNext(columnNames);

		nextLine = new String[columnNames.length];
		for (Measures.ComputeMeasuresResult.ScalarMeasureValue value : scalarMeasureValues) {
			nextLine[0] = value.key.getId();
			nextLine[1] = createDelimitedString(value.key.graphIds, ", ");
			nextLine[2] = createDelimitedString(value.key.nodesetIds, ", ");
			nextLine[3] = createDelimitedString(value.key.parameters.entrySet(), ", ");
			// getMeasureValues is called with index 0, and the values it returns fill columns 4
			// onward in order.
			float[] measureValues = MeasureListModel.getMeasureValues(value, 0, raw);
			for (int i = 0; i < measureValues.length; ++i) {
				nextLine[i + 4] = measureValues[i] == MeasureListModel.MISSING_VALUE ? null : String.valueOf(measureValues[i]);
			}
			csv.writeNext(nextLine);
		}
		csv.close();
	}
	
	/* Multi-timeslice nodeclass. */
	public void saveComputedMeasures(File csvFile,Measures.ComputeMeasuresResult.NodeClass nodeclass,Measures.ComputeMeasuresResult measureResult, boolean raw) throws IOException {
		String[] columnNames;
		CSVWriter csv;
		String[] nextLine;

		List<Measures.ComputeMeasuresResult.NodeMeasureValue> nodeValues = measureResult.getNodeMeasureValues(nodeclass);

		columnNames = new String[nodeclass.getSize() + 4];
		
		columnNames[0] = "Measure";
		columnNames[1] = "Input networks";
		columnNames[2] = "Input nodesets";
		columnNames[3] = "Input parameters";
		
		for (int i = 0; i < nodeclass.getSize(); ++i) {
			columnNames[i + 4] = nodeclass.nodeIds[i];
		}

		csv = createCsvWriter(csvFile);
		csv.writeNext(columnNames);

		// One row array is reused for every measure row.
		nextLine = new String[columnNames.length];
		
		for (Measures.ComputeMeasuresResult.NodeMeasureValue value : nodeValues) {
			nextLine[0] = value.key.getId();
			nextLine[1] = createDelimitedString(value.key.graphIds, ", ");
			nextLine[2] = createDelimitedString(value.key.nodesetIds, ", ");
			nextLine[3] = createDelimitedString(value.key.parameters.entrySet(), ", ");
			
			// Only the first slice is written: its scale here, and data[i][0] for each node i
			// below.
			float scale = value.scale[0];
			
			for (int i = 0; i < value.data.length; ++i) {
				float v = value.data[i][0];
				
				if (v == MeasureListModel.MISSING_VALUE) {
					nextLine[i + 4] =  null;
				}
				else
				{
					if (raw)
						nextLine[i + 4] = String.valueOf(v);
					else	
					{
						// A scale of 0 means no scaling; otherwise the scaled value is v times
						// scale, for example 2.0 with scale 0.5 gives "1.0".
						if (scale != 0.0)
							v *= scale;

						nextLine[i + 4] = String.valueOf(v);
					}
				}
			}
			csv.writeNext(nextLine);
		}
		csv.close();
	}
}
