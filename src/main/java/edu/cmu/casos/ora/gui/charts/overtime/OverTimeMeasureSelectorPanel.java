/*
 * Builds a tabbed chooser of over-time measures: initialize sorts the network-level measures and
 * each node class's measures by title and puts each non-empty group on its own tab, all sharing
 * one change listener. When any tab reports a change, measureSelectionChanged rebuilds the
 * selected list from every tab in tab order and passes this panel to the window, which reads the
 * list back through getMeasureList. A checkbox below the tabs toggles scaled values on the
 * window's manager and notifies the window the same way.
 */
package edu.cmu.casos.ora.gui.charts.overtime;

import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.gui.charts.overtime.components.GraphLevelMeasureSelector;
import edu.cmu.casos.ora.gui.charts.overtime.components.MeasureItem;
import edu.cmu.casos.ora.gui.charts.overtime.components.MeasureItemModel;
import edu.cmu.casos.ora.gui.charts.overtime.components.NodeLevelMeasureSelector;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeMeasure;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeMeasureSelector;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeSelectedMeasures;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel for selecting which measures to display.
 */
public class OverTimeMeasureSelectorPanel extends JPanel implements IOverTimeSelectedMeasures {
	private final OraMeasuresModel oraMeasuresModel;
	private final OverTimeWindow overTimeWindow;
	private final GraphLevelMeasureSelector graphLevelPane;
	private final JTabbedPane tabbedPane;
	private final MeasureItemModel measureListModel;
	/**
	 * Rebuilt from scratch on each selection change; getMeasureList hands out this same list
	 * object, so holders of it see later rebuilds.
	 */
	private final List<IOverTimeMeasure> selectedMeasures = new ArrayList<IOverTimeMeasure>();
	/**
	 * Starts checked; the manager is only told its state when the user toggles it.
	 */
	private JCheckBox scaledMeasuresSelector = new JCheckBox("Show scaled measure values", true);

	public OverTimeMeasureSelectorPanel(final OverTimeWindow overTimeWindow) {
		super(new BorderLayout());
		this.overTimeWindow = overTimeWindow;
		
		oraMeasuresModel = overTimeWindow.getOraController().getOraMeasuresModel();
		
		tabbedPane = new JTabbedPane();
		measureListModel = new MeasureItemModel(oraMeasuresModel);
		// Created once and reused by every initialize call; clear empties its selectors rather
		// than replacing it.
		graphLevelPane = new GraphLevelMeasureSelector(oraMeasuresModel);
		
		scaledMeasuresSelector.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent event) {
				// Only the scaling flag changes here; the selected list is reported again as it
				// stands, without re-reading the tabs.
				overTimeWindow.getManager().setScaledMeasures(scaledMeasuresSelector.isSelected());
				fireChange();
			}
		});
		
		add(tabbedPane, BorderLayout.CENTER);
		add(scaledMeasuresSelector, BorderLayout.SOUTH);
	}

	/**
	 * Removes every tab and resets the reused network-level selector, so the next initialize
	 * starts from an empty panel.
	 */
	public void clear() {
		tabbedPane.removeAll();
		graphLevelPane.clearMeasureSelectors();
	}

	/**
	 * Clearing first keeps tabs from an earlier call from piling up; a null argument leaves the
	 * panel empty. Node-class tabs follow the order of getNodeClasses and are titled like "agent
	 * Level"; a class with no node-level measures gets no tab.
	 */
	public void initialize(OverTimeComputedMeasures measures) {
		clear();
		if (measures == null) {
			return;
		}
		// One listener shared by all tabs, so a change on any tab rebuilds the whole selection.
		ChangeListener changeListener = new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent e) {
				measureSelectionChanged();
			}
		};
		


		// Add "Network Level" tab
		if (!getScalarLevelMeasures(measures).isEmpty()) {
			graphLevelPane.initializeMeasures(getScalarLevelMeasures(measures));
			graphLevelPane.addChangeListener(changeListener);
			tabbedPane.addTab("Network Level", graphLevelPane);
		}
		// Add one tab per node class
		for (Measures.ComputeMeasuresResult.NodeClass nodeclass: measures.getData().getNodeClasses()) {

			Measures.ComputeMeasuresResult.NodeClass myNodeClass = nodeclass;

			String nodeClassId = nodeclass.id;
			Collection nodeItemCollection = getNodeLevelMeasures(nodeClassId, measures);
			if (!nodeItemCollection.isEmpty()) {

				NodeLevelMeasureSelector nodeSelector = new NodeLevelMeasureSelector(oraMeasuresModel);
				nodeSelector.addChangeListener(changeListener);
				nodeSelector.initialize(nodeItemCollection, myNodeClass);
				tabbedPane.addTab(nodeClassId + " Level", nodeSelector);
			}
		}
	}

	private Collection<MeasureItem> getScalarLevelMeasures(OverTimeComputedMeasures measures) {
		return createSortedList(measureListModel.getScalarLevelMeasures(measures.getData()));
	}

	private Collection<MeasureItem> getNodeLevelMeasures(String nodeClassId, OverTimeComputedMeasures measures) {
		return createSortedList(measureListModel.getNodeLevelMeasures(nodeClassId, measures.getData()));
	}

	private List<MeasureItem> createSortedList(Collection<MeasureItem> measureItemsIn) {
		ArrayList<MeasureItem> measureItemsSorted = new ArrayList<MeasureItem>(measureItemsIn);
		measureListModel.sortByTitle(measureItemsSorted);
		return measureItemsSorted;
	}

	public void measureSelectionChanged() {
		// Iterate through tabs and grab selected items
		selectedMeasures.clear();
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			// Every tab is cast to IOverTimeMeasureSelector, so any tab added in initialize must
			// implement it or this throws ClassCastException.
			final IOverTimeMeasureSelector measureSelector = (IOverTimeMeasureSelector) tabbedPane.getComponentAt(i);
			selectedMeasures.addAll(measureSelector.getSelectedMeasures());
		}
		fireChange();
	}
	
	private void fireChange() {
		overTimeWindow.updateMeasureSelection(this);
	}

	@Override
	public List<IOverTimeMeasure> getMeasureList() {
		return selectedMeasures;
	}
}
