/*
 * Selectable table of topic-group nodes, built on NodeSelectorComponent with an id column and four
 * group metric columns. setTopicGroups must come first, because setNodes and setAllNodes read its
 * topic-group nodeset. Each setter changes topicNodeIds and then calls initialize to refresh the
 * grid, and populateKeySetModel fills the model from that list. setTopicGroups leaves the list
 * unchanged, so the rows shown stay as last set and start empty.
 */
package edu.cmu.casos.ora.gui.reports.panels.topicgroup;

import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.view.KeySetToggleableFilterPanel;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.keyset.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorComponent;

import java.util.ArrayList;
import java.util.List;

public class TopicGroupTable extends NodeSelectorComponent {
	private TopicGroups topicGroups;
	private List<String> topicNodeIds = new ArrayList<String>();
	
	public TopicGroupTable() {
		// Show the toggleable filter
		super.setGridFilterViewControl(new KeySetToggleableFilterPanel(true));
	}
	
	@Override
	public void populateKeySetModel(KeySetModel<String> model) {
		// The model is cleared first, so rows always equal topicNodeIds with nothing left from an
		// earlier fill.
		model.removeAll();
		model.addItems(topicNodeIds);
	}

	@Override
	public boolean initialize() {
		boolean result = super.initialize();
		if (result) {
			// Make single-click (or anywhere on row) toggle selection
			getGrid().setToggleSelectionWithMouseClickAnywhereOnRow(true);
		}
		
		// Runs even when initialize fails, so column sizing happens either way.
		autoSizeColumnWidths();
		
		return result;
	}

	public void setTopicGroups(TopicGroups values) {
		this.topicGroups = values;
		
		super.setNodeset(topicGroups.outputTopicGroupNodeset);
		
		initialize();
	}

	/**
	 * Each entry is a row index into the topic-group nodeset; for example, [0, 2] selects the ids
	 * of its first and third nodes.
	 */
	public void setNodes(int[] rows) {
		topicNodeIds.clear();
		for (int rowIndex : rows) {
			topicNodeIds.add(topicGroups.outputTopicGroupNodeset.getNodeId(rowIndex));
		}
		initialize();
	}

	public void setAllNodes() {
		topicNodeIds.clear();
		topicNodeIds.addAll(topicGroups.outputTopicGroupNodeset.getNodeIds());
		initialize();
	}

	public void setNoNodes() {
		topicNodeIds.clear();
		initialize();
	}
	
	public void autoSizeColumnWidths() {
		autoSizeColumnWidth(2);
	}
	
	@Override
	public List<IPropertyIdentity> getColumnNames() {
		List<IPropertyIdentity> columns = new ArrayList<IPropertyIdentity>();
		columns.add(KeySetNodeModel.ENTITY_ID);
		columns.add(new PropertyIdentity("Echo Chamberness", IPropertyIdentity.Type.NUMBER));
		columns.add(new PropertyIdentity("E/I Index", IPropertyIdentity.Type.NUMBER));
		columns.add(new PropertyIdentity("Total Size", IPropertyIdentity.Type.NUMBER));
		columns.add(new PropertyIdentity("Specialty Concepts"));
		return columns;
	}
	
	/**
	 * Returns the ids of the rows selected in the grid.
	 */
	public List<String> getSelectedTopicGroups() {
		return super.getSelectedItems();
	}
}
