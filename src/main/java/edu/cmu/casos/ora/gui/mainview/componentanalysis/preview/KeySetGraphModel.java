/*
 * Describes networks as table rows keyed by their incremental statistics object. It exposes the
 * network id, the ids of its source and target nodesets, its link count and its density. Only
 * LINK_COUNT and DENSITY are typed as numbers; the rest are plain text columns.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis.preview;

import edu.cmu.casos.gui.keyset.model.KeySetProperty;
import edu.cmu.casos.measures.incremental.IncrementalGraphStatistics;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class KeySetGraphModel extends IncrementalKeySetModel<IncrementalGraphStatistics> {
	public static final KeySetProperty GRAPH_NAME = new KeySetProperty("Name");
	public static final KeySetProperty SOURCE_NAME = new KeySetProperty("Source Nodeset");
	public static final KeySetProperty TARGET_NAME = new KeySetProperty("Target Nodeset");	
	public static final KeySetProperty LINK_COUNT = new KeySetProperty("Link Count", IPropertyIdentity.Type.NUMBER);
	public static final KeySetProperty DENSITY = new KeySetProperty("Density", IPropertyIdentity.Type.NUMBER);
	/**
	 * Formats density in scientific notation with up to four fraction digits. For example, 0.00125
	 * becomes "1.25E-3" and 0.5 becomes "5E-1".
	 */
	private final DecimalFormat decimalFormat = new DecimalFormat("0.####E0");
	
	@Override
	public List<IPropertyIdentity> getPropertyNames() {
		List list = new ArrayList();
		list.add(GRAPH_NAME);
		list.add(SOURCE_NAME);
		list.add(TARGET_NAME);
		list.add(LINK_COUNT);
		list.add(DENSITY);
		return list;
	}

	@Override
	public String getPropertyValue(IncrementalGraphStatistics graphStats, IPropertyIdentity property) {
		// Each branch compares the property by reference to one of the constants above, so only
		// these exact instances match.
		if (property == GRAPH_NAME) return graphStats.getId();
		else if (property == SOURCE_NAME) return graphStats.getSourceNodesetStats().getId();
		else if (property == TARGET_NAME) return graphStats.getTargetNodesetStats().getId();
		else if (property == LINK_COUNT) return String.valueOf((int)graphStats.getEdgeValueStatistics().getAll().getCount());
		else if (property == DENSITY) return decimalFormat.format(graphStats.getDensity());
		else return null;
	}
}
