/*
 * Shows one tab per nodeset, titled with its id, each holding a checkbox list of that nodeset's
 * property identities whose type is allowed, and returns the checked items per nodeset.
 * setValidIdentityTypes sets a filter that initialize reads, so it must be called before
 * initialize to affect the tabs. The tabbed pane is built lazily once, and its tabs are rebuilt on
 * every initialize.
 */
package edu.cmu.casos.ora.gui.reports.panels.components;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.PropertyIdentityContainer;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A control for selecting node properties across multiple nodesets. This shows each nodeset in a tab.
 * 
 * @see CheckboxItemSelector
 * 
 */
public class NodesetPropertyTabbedSelector extends JPanel {
	private JTabbedPane nodesetTabbedPane;
	/**
	 * Sorted by Nodeset; null until initialize runs.
	 */
	private Map<Nodeset, CheckboxItemSelector<IPropertyIdentity>> nodesetItemSelectorMap;
	/**
	 * Guards initializeControls so the pane and layout are created only once.
	 */
	private boolean isInitialized = false;
	/**
	 * Read only in initialize; changing it afterwards leaves existing tabs unchanged.
	 */
	private final Set<IPropertyIdentity.Type> validIdentityTypes = new HashSet<IPropertyIdentity.Type>();

	public NodesetPropertyTabbedSelector() {
		validIdentityTypes.addAll(Arrays.asList(IPropertyIdentity.Type.values())); // default all identity types allowed
	}

	protected void initializeControls() {
		if (!isInitialized) {
			this.nodesetTabbedPane = new JTabbedPane();
			this.setLayout(new BorderLayout());
			this.add(nodesetTabbedPane, BorderLayout.CENTER);
			isInitialized = true;
		}
	}

	/**
	 * Discards earlier tabs and selectors, then for each nodeset keeps the identities whose type
	 * is allowed, in container order, and adds a tab. A nodeset whose identities are all filtered
	 * out still gets an empty tab.
	 */
	public void initialize(UnionMetaMatrix.PropertyIdentityContainerMap<Nodeset> nodesetPropertyIdentitySelectionMap) {
		initializeControls();
		nodesetTabbedPane.removeAll(); // remove all previous tabs
		// A TreeMap needs mutually comparable Nodeset keys; getSelectedProperties returns its
		// entries in the same order.
		nodesetItemSelectorMap = new TreeMap<Nodeset, CheckboxItemSelector<IPropertyIdentity>>();
		for (Map.Entry<Nodeset, PropertyIdentityContainer> entry : nodesetPropertyIdentitySelectionMap.entrySet()) {
			Nodeset nodeset = entry.getKey();
			CheckboxItemSelector itemSelector = new CheckboxItemSelector();
			PropertyIdentityContainer propertyIdentityContainer = entry.getValue();
			List<IPropertyIdentity> propertyIdentities = new ArrayList<IPropertyIdentity>();
			for (IPropertyIdentity propertyIdentity : propertyIdentityContainer.getCollection()) {
				if (validIdentityTypes.contains(propertyIdentity.getType())) {
					propertyIdentities.add(propertyIdentity);
				}
			}
			itemSelector.initialize(propertyIdentities);
			nodesetItemSelectorMap.put(nodeset, itemSelector);
			nodesetTabbedPane.addTab(nodeset.getId(), itemSelector);
		}

	}
	
	/**
	 * Replaces the allowed set rather than extending it; null or no arguments allow no types, so
	 * tabs built afterwards are empty.
	 */
	public void setValidIdentityTypes(IPropertyIdentity.Type...types) {
		validIdentityTypes.clear();
		if (types!=null) {
			validIdentityTypes.addAll(Arrays.asList(types));
		}
	}

	/**
	 * Returns an empty map before initialize; otherwise it holds one entry per tab, with whatever
	 * that tab's selector reports as selected.
	 */
	public Map<Nodeset, List<IPropertyIdentity>> getSelectedProperties() {
		Map<Nodeset, List<IPropertyIdentity>> selectedPropsPerNodeset = new TreeMap<Nodeset, List<IPropertyIdentity>>();
		if (nodesetItemSelectorMap != null) {
			for (Map.Entry<Nodeset, CheckboxItemSelector<IPropertyIdentity>> entry : nodesetItemSelectorMap.entrySet()) {
				selectedPropsPerNodeset.put(entry.getKey(), entry.getValue().getSelectedItems());
			}
		}
		return selectedPropsPerNodeset;
	}

	/**
	 * Standalone demo: loads one DyNetML file into a union, builds the selector from its nodeset
	 * property map and shows it in a modal 1200 by 800 dialog. If reading fails, the stack trace
	 * is printed and the selector is built from the union without that file.
	 */
	public static void main(String[] args) throws Exception {

		// Swing components are created on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				WindowUtils.setNativeLookAndFeel();
				NodesetPropertyTabbedSelector nodesetPropertyTabbedSelector = new NodesetPropertyTabbedSelector();
				UnionMetaMatrix.MetaMatrixUnionTypes metamatrices = new UnionMetaMatrix.MetaMatrixUnionTypes();
				UnionMetaMatrix.PropertyIdentityContainerMap<Nodeset> nodesetsPropMap;
				try{
					metamatrices.add(DynetmlImporter.readFile("d:/airport/US_AirportTraffic_2010.xml").getMetaMatrix());
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
				nodesetsPropMap = metamatrices.getNodesetPropertyIdentityMap();
				nodesetPropertyTabbedSelector.initialize(nodesetsPropMap);

				JDialog dialog = new JDialog((JFrame) null, true);
				dialog.setBounds(0, 0, 1200, 800);
				dialog.setLocationRelativeTo(null);
				dialog.getContentPane().add(nodesetPropertyTabbedSelector);
				dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				dialog.setVisible(true);

			}
		});
	}

}
