package edu.cmu.casos.ora.gui.reports.panels.topicgroup;

import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.view.KeySetToggleableFilterPanel;
import edu.cmu.casos.measures.GraphMeasures;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.SortedArrayList;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.largescale.LargeScaleProperty;
import edu.cmu.casos.ora.gui.keyset.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorComponent;

import gnu.trove.list.array.TIntArrayList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Grid of the agents that belong to at least one topic group, with columns for their groups, their
 * mapped attributes and their top concepts.
 */
public class TopicGroupAgentTable extends NodeSelectorComponent {
	private TopicGroups         topicGroups;
	private Nodeset             nodeset;
	private final List<String>  agentNodeIds = new ArrayList<String>();
	private final List<IPropertyIdentity> columnNames = new ArrayList<IPropertyIdentity>();

	public TopicGroupAgentTable() {
		super.setGridFilterViewControl(new KeySetToggleableFilterPanel<String>(true));
	}

	public void initialize(TopicGroups topicGroups, List<Graph> topicGraphs, Map<String, String> mappings) {
		this.topicGroups = topicGroups;

		// A new nodeset with the source id and type, holding only agents that have topic groups.
		nodeset = new Nodeset(topicGroups.agentNodeset.getId(), topicGroups.agentNodeset.getNodesetType());

		columnNames.clear();
		// The column list order must follow the order the properties are created below, because
		// autoSizeColumnWidths sizes the last entry.
		columnNames.add(KeySetNodeModel.ENTITY_ID);

		// After transposing, each row is an agent and its targets are topic groups.
		Graph               topicGroupAgentGraph = GraphMeasures.transposeGraph(topicGroups.outputTopicGroupAgentGraph);
		Nodeset             topicGroupNodeset;
		{
			// Group names are read from the topic group nodeset.
			topicGroupNodeset = topicGroupAgentGraph.getTargetNodeset();
			TIntArrayList           topicGroupAgentNodeIndices = new TIntArrayList();
			List<String>            topicGroupList = new ArrayList<String>();
			StringBuilder           sb = new StringBuilder();

			for (int row = 0; row < topicGroupAgentGraph.getRowCount(); row++) {
				int[] topicGroupIndices = topicGroupAgentGraph.getTargetIndices(row);
				// Agents without any group are skipped, so the new nodeset's position i maps to
				// source agent indices[i].
				if (topicGroupIndices != null && topicGroupIndices.length > 0) {
					topicGroupAgentNodeIndices.add(row);
					sb.setLength(0);
					for (int topicGroupIndex: topicGroupIndices) {
						if (sb.length() > 0) sb.append(", ");
						sb.append(topicGroupNodeset.getNodeId(topicGroupIndex));
					}
					topicGroupList.add(sb.toString());
				}
			}

			int[] indices = topicGroupAgentNodeIndices.toArray();
			// Nodes are added in the same order as topicGroupList so the text values line up by
			// position.
			nodeset.addNodes(sublist(topicGroups.agentNodeset.getNodeIds(), indices));

			// add topic group attribute
			try {
				PropertyIdentity identity = new PropertyIdentity("Topic groups", IPropertyIdentity.Type.CATEGORY_TEXT, true);
				columnNames.add(identity);
				LargeScaleProperty property = nodeset.getOrCreateNodeProperty(identity);
				property.setTextValues(topicGroupList.toArray(new String[0]));
			}
			catch (Exception e) {}

			// add original computed attributes from DYNET
			{
				try {
					for (Map.Entry<String, String> entry: mappings.entrySet()) {
						String attributeName = entry.getKey();
						String propertyName = entry.getValue();
						LargeScaleProperty sourceProperty = topicGroups.agentNodeset.getNodeProperty(propertyName);
						// A mapped attribute that is missing from the source nodeset is skipped
						// without adding a column.
						if (sourceProperty == null) continue;
						IPropertyIdentity identity = new PropertyIdentity(attributeName, sourceProperty.getIdentity().getType(), true);
						columnNames.add(identity);
						boolean asNumber = identity.getType().isNumerical();
						LargeScaleProperty targetProperty = nodeset.getOrCreateNodeProperty(identity);
						// Values are copied through indices so that each new row gets its source
						// agent's value.
						for (int i=0; i < targetProperty.size(); i++) {
							if (asNumber)
								targetProperty.setNumberValue(i, sourceProperty.getNumberValue(indices[i]));
							else
								targetProperty.setTextValue(i, sourceProperty.getTextValue(indices[i]));
						}
					}
				}
				catch (Exception e) {}
			}


			// add top concept attribute
			try {
				PropertyIdentity identity = new PropertyIdentity("Top Concepts", IPropertyIdentity.Type.TEXT, true);
				columnNames.add(identity);
				LargeScaleProperty property = nodeset.getOrCreateNodeProperty(identity);
				// Up to 5 concepts per agent; this must stay the last column created so
				// autoSizeColumnWidths fits it.
				property.setTextValues(computeTopConceptsPerAgent(topicGroups.agentNodeset, indices, 5, topicGraphs));	// add top 5 concepts
			}
			catch (Exception e) {}
		}

		super.setNodeset(nodeset);

		// Row-wide click toggling is only set when grid initialization succeeds.
		if (initialize()) {
			getGrid().setToggleSelectionWithMouseClickAnywhereOnRow(true);
		}

		autoSizeColumnWidths();
	}

	/**
	 * Set the table so that only the given nodes are showing.
	 *
	 * @param nodeIndices
	 */
	public void setNodes(int[] nodeIndices) {
		// Indices refer to the source agent nodeset, not to the filtered one shown here.
		agentNodeIds.clear();
		for (int index: nodeIndices) {
			agentNodeIds.add(topicGroups.agentNodeset.getNodeId(index));
		}
		updateGrid();
		autoSizeColumnWidths();
	}

	/**
	 * Set table to show all nodes.
	 */
	public void setAllNodes() {
		agentNodeIds.clear();
		agentNodeIds.addAll(nodeset.getNodeIds());
		updateGrid();
		autoSizeColumnWidths();
	}

	/**
	 * Set table to show no nodes. This is used when we want to go in "concept view" since the selection in other windows
	 * do not matter.
	 */
	public void setNoNodes() {
		agentNodeIds.clear();
		updateGrid();
		autoSizeColumnWidths();
	}

	/**
	 * Each subclass of {@link edu.cmu.casos.gui.keyset.view.KeySetFilterGridPanel} needs to
	 * populate the specified {@link edu.cmu.casos.gui.keyset.model.KeySetModel} before
	 * the JTable can display itself.
	 *
	 * @param model model that this function must populate.
	 */
	public void populateKeySetModel(KeySetModel<String> model) {
		model.removeAll();
		model.addItems(agentNodeIds);
	}

	/**
	 * Sizes only the last column, which is expected to be Top Concepts.
	 */
	public void autoSizeColumnWidths() {
		// autosize top concepts
		super.autoSizeColumnWidth(columnNames.size()-1);
	}

	public List<IPropertyIdentity> getColumnNames() {
		return columnNames;
	}

	private static List<String> sublist(List<String> source, int[] indices) {
		List<String> result = new ArrayList<String>(indices.length);
		for (int i=0; i < indices.length; i++) {
			result.add(source.get(indices[i]));
		}
		return result;
	}

	/**
	 * Compute the top concepts for each agent.
	 *
	 * @param agentNodeset
	 * @param nodeIndices
	 * @param topCount
	 * @param topicGraphs
	 * @return Top concepts, separated by comma (one result per agent).
     */
	private String[] computeTopConceptsPerAgent(final Nodeset agentNodeset, final int[] nodeIndices, final int topCount, List<Graph> topicGraphs) {
		// Kept in descending weight order, so the smallest kept weight is always at index
		// topCount-1.
		SortedArrayList<QueueItem> queue = new SortedArrayList<QueueItem>(topCount, new Comparator<QueueItem>() {
			@Override
			public int compare(QueueItem o1, QueueItem o2) {
				// descending by weight
				return Float.compare(o2.value, o1.value);
			}
		});

		final String[] result = new String[nodeIndices.length];

		int resultIndex = 0;
		for (final int agentIndex: nodeIndices) {
			// The queue is shared by all agents and cleared for each one.
			queue.clear();

			// gather top N concepts
			for (final Graph graph: topicGraphs) {
				final Nodeset conceptNodeset = graph.getTargetNodeset();

				graph.forEachAlter(agentIndex, new Graph.IForEachAlter() {
					@Override
					public boolean alter(int index, float weight) {
						// determine whether or not to add to topN
						boolean add = false;
						final int size = queue.size();		// if the queue is still smaller than N
						if (size < topCount) {
							add = true;
						}
						else if (weight > queue.get(size-1).value) {
							add = true;

							// remove a smaller weight
							queue.remove(size-1);
						}

						if (add) {
							// search for the correct position in the queue
							queue.add(new QueueItem(conceptNodeset.getNodeId(index), weight));
						}

						// Returning true keeps going through every alter.
						return true;
					}
				});
			}

			// convert to string
			String temp = queue.toString();	// returns string formatted like this: "[concept#1, concept#2, concept#3]"
			// Brackets are stripped, so for example "[a, b]" becomes "a, b" and an agent with no
			// concepts gets an empty string.
			result[resultIndex++] = temp.substring(1, temp.length()-1);
		}

		return result;
	}

	/**
	 * One concept name with its weight; toString returns only the name so the joined list shows
	 * just names.
	 */
	private static class QueueItem {
		final String name;
		final float value;

		QueueItem(String name, float value) {
			this.name = name;
			this.value = value;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
