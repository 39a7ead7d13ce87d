/*
 * Shows degree statistics for the currently visible nodes and turns a user-chosen comparison and
 * threshold into a node filter. The public initialize method fills a per-node degree map from
 * column and row sums, feeds each value into the running statistics, and refreshes the statistics
 * panel. getFilter then looks up each node's degree in that map and compares it against the
 * operation and number currently set in the dialog. The public initialize must run before the
 * filter's accept is called, because the map stays null until then.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.components;

import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.gui.keyset.filter.FilterFactory.IFilter;
import edu.cmu.casos.gui.keyset.filter.FilterFactory.NumberOperation;
import edu.cmu.casos.gui.util.WindowUtils.VerticalBoxPanel;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;
import edu.cmu.casos.ora.gui.dataimport.wizard.largescale.StatisticsPanel;
import edu.cmu.casos.ora.gui.mainview.OraFrame;

import java.text.ParseException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class SelectNodesByDegreeDialog extends OkayCancelCasosDialog {
	/**
	 * Rebuilt from scratch on each call to the public initialize, so it only holds the nodes
	 * passed in that call.
	 */
	private Map<String /* node id */, Float /* degree */> degreeMap;
	private JComboBox<DegreeType> degreeType = new JComboBox<DegreeType>();
	private IncrementalStatistics degreeStatistics = new IncrementalStatistics();
	private JComboBox<NumberOperation> filterOperationCombobox = new JComboBox<NumberOperation>(NumberOperation.values());
	private JTextField filterValueTextField = CasosNumberFormat.createFormattedTextField(0);
	private StatisticsPanel statisticsPanel = new StatisticsPanel();

	public enum DegreeType { IN, OUT, TOTAL }

	public SelectNodesByDegreeDialog(OraFrame oraFrame) {
		super(oraFrame, true, oraFrame.getPreferencesModel());
		setTitle("Select Nodes by Degree");
		initialize();
	}
	
	@Override
	protected void setDefaultBounds() {
		setBounds(0, 0, 400, 400);
	}
	
	private void initialize() {
		VerticalBoxPanel panel = new VerticalBoxPanel();
		
		panel.alignLeft("<html>These are degree statistics for the currently visible nodes:");
		panel.strut(10);
		
		panel.alignLeft(25, statisticsPanel);
		panel.strut(15);
		
		panel.alignLeft("Select nodes with degree:");
		panel.strut(5);
		VerticalBoxPanel compare = new VerticalBoxPanel();
		compare.alignLeft(filterOperationCombobox, filterValueTextField);
		panel.alignLeft(compare);
		super.setNorthComponent(panel);
	}
	
	private void updateStatisticsLabels()
	{
		statisticsPanel.setText(degreeStatistics);
	}
	
	/**
	 * Clears the statistics first so that repeated calls don't add up across node sets. Each
	 * visible node gets one degree value, which is stored in the map and added to the statistics
	 * panel's figures.
	 */
	public void initialize(Collection<String /* node id */> visibleNodeIds, DegreeType degreeType, Map<String /* node id */, Float /* degree */> colSums, Map<String /* node id */, Float /* degree */> rowSums) {
		degreeMap = new HashMap<String, Float>();
		degreeStatistics.clear();
		for (String degreeKey : visibleNodeIds) {
			float degree = getDegree(degreeKey, degreeType, colSums, rowSums);
			degreeMap.put(degreeKey, degree);
			degreeStatistics.add(degree);
		}
		updateStatisticsLabels();
	}
	
	/**
	 * A null map or a missing key both count as degree 0, so nodes absent from the sums still get
	 * an entry.
	 */
	private float safeGetDegree(Map<String, Float> sums, String degreeKey) {
		if (sums == null) return 0;
		Float value = sums.get(degreeKey);
		return value == null ? 0 : value;
	}
	
	/**
	 * IN reads rowSums and OUT reads colSums. TOTAL adds both, so for colSums {a:2} and rowSums
	 * {a:3}, node a gets 5.
	 */
	private float getDegree(String degreeKey, DegreeType degreeType, Map<String, Float> colSums, Map<String, Float> rowSums) {
		switch (degreeType) {
		case IN:
			return safeGetDegree(rowSums, degreeKey);
		case OUT:
			return safeGetDegree(colSums, degreeKey);
		case TOTAL:
			return safeGetDegree(colSums, degreeKey) + safeGetDegree(rowSums, degreeKey);
		}
		// Reached only if none of the three cases matches.
		return 0;	
	}
	
	public NumberOperation getNumberOperation() {
		return (NumberOperation) filterOperationCombobox.getSelectedItem();
	}

	/**
	 * Returns null rather than throwing when the text can't be parsed as a number.
	 */
	public Float getNumberValue() {
		try {
			return CasosNumberFormat.floatValue(filterValueTextField.getText());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The operation and value are read again on every accept call, so changing the dialog after
	 * getFilter changes the filter's results. Node ids not in the degree map are compared as
	 * degree 0.
	 */
	public IFilter<String> getFilter() {
		return new IFilter<String>() {
			public boolean isEmpty() {
				return false;
			}

			public boolean accept(String degreeKey) {
				Float degree = degreeMap.get(degreeKey);
				if (degree == null) 
					degree = 0f;
				return NumberOperation.accept(getNumberOperation(), getNumberValue(), degree);
			}
		};
	}

}
