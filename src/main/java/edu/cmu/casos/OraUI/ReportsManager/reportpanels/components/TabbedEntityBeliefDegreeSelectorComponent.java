/*
 * Builds one tab per nodeset of a MetaMatrix, each holding an ItemDegreeSelectorComponent over
 * that nodeset's nodes with a five-step be-influenced scale and a five-step influentialness scale.
 * initialize can be called again to rebuild everything, and getSetting hands back the selectors in
 * tab order.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.beliefpropagation.ItemDegreeSelectorComponent;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTabbedPane;

@SuppressWarnings("serial")
/**
 * Create an entity selector for each nodeset, with be-influenced and influentialness degree selectors
 *
 */
public class TabbedEntityBeliefDegreeSelectorComponent extends JTabbedPane {
	/**
	 * Parallel to the tabs: entry i is the selector shown in tab i, since both are cleared and
	 * filled together.
	 */
	List<ItemDegreeSelectorComponent> entitySelectorList = new ArrayList<ItemDegreeSelectorComponent>();

	public TabbedEntityBeliefDegreeSelectorComponent() {
		setAlignmentX(Component.LEFT_ALIGNMENT);
	}

	public void initialize(MetaMatrix metaMatrix) {
		// A null matrix leaves the current tabs and list as they are.
		if (metaMatrix != null) {
			removeAll();
			entitySelectorList.clear();

			final String[] beInfluencedLabels = {"Not be-influenced",
					"Less be-influenced",
					"Avg be-influenced",
					"More be-influenced",
					"Easily be-influenced"};

			final String[] influentialnessLabels = {"Not influentialness",
					"Less influentialness",
					"Avg influentialness",
					"More influentialness",
					"Highly influentialness"};

			for (Iterator iterator = metaMatrix.getNodesets().iterator(); iterator.hasNext(); ) {
				Nodeset nodeset = (Nodeset) iterator.next();
				String nodesetId = nodeset.getId();
				ItemDegreeSelectorComponent itemSelector = new ItemDegreeSelectorComponent();
				entitySelectorList.add(itemSelector);
				// Every nodeset gets the same two label arrays and the same argument 2 after each.
				itemSelector.initialize(nodeset.getNodeList(),
						beInfluencedLabels, 2,
						influentialnessLabels, 2);
				addTab(nodesetId, itemSelector);
			}

		}
	}

	public List<ItemDegreeSelectorComponent> getSetting() {
		// Returns the field itself, so a later initialize changes the list the caller holds.
		return entitySelectorList;
	}

}
