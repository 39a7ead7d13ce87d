/*
 * Base controller for a view: it holds the ORA models or builds defaults, computes measures and
 * groupings on the visible MetaMatrix, and writes results as node properties on the network from
 * getMetaNetwork. Measure values are indexed by position in the visible nodesets and mapped across
 * to the matching nodes of that network. Network changes reach listeners later on the Swing event
 * thread. Subclasses supply the visible matrix, the full network and the visible node and edge
 * lists used here and for property color maps.
 */
package edu.cmu.casos.draft.views;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.draft.model.MetaNetworkChangeEvent;
import edu.cmu.casos.draft.model.MetaNetworkChangeListener;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.controls.color.ColorDistribution;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.measuremanager.MeasureManagerModel;
import edu.cmu.casos.ora.gui.reports.CustomReportsModel;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.dialogs.UniversalLegendAdaptor;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

public abstract class SimpleViewController<N extends IViewableNode, E extends IViewableEdge<? extends N>> implements UniversalLegendAdaptor {
	/**
	 * May be null; the constructor then builds default models instead of taking them from the
	 * controller.
	 */
	protected final OraController ora;

	/**
	 * Set only by the two-argument constructor; it stays null otherwise, and getViewModel then
	 * returns null.
	 */
	protected ViewData viewData;

	/**
	 * Listeners are stored under the MetaNetworkChangeListener class key and fetched by it when an
	 * event fires.
	 */
	protected EventListenerList listenerList = new EventListenerList();
	public Font font = new Font("SansSerif", Font.PLAIN, 10);

	protected final OraMeasuresModel oraMeasuresModel;
	protected final PreferencesModel preferencesModel;
	protected final MeasureManagerModel measureManagerModel;
	protected final CustomReportsModel customReportsModel;
	protected CasosFileChooser oraFileChooser;

	public SimpleViewController(final OraController inOra, final ViewData vd) {
		this(inOra);
		this.viewData = vd;
	}

	public SimpleViewController(final OraController inOra) {
		this.ora = inOra;
		// The defaults are built in dependency order: the measure manager uses the measures model,
		// the reports model uses the manager, and the file chooser uses the preferences.
		if (inOra == null) {
			this.oraMeasuresModel = OraMeasuresModel.getDefaultMeasuresModel();
			this.preferencesModel = new PreferencesModel(null);
			this.measureManagerModel = new MeasureManagerModel(this.oraMeasuresModel, false);
			this.customReportsModel = new CustomReportsModel(this.measureManagerModel);
			this.oraFileChooser = new CasosFileChooser(this.preferencesModel);
		} else {
			this.oraMeasuresModel = inOra.getOraMeasuresModel();
			this.preferencesModel = inOra.getPreferencesModel();
			this.measureManagerModel = inOra.getMeasureManagerModel();
			this.customReportsModel = inOra.getCustomReportsModel();
			this.oraFileChooser = inOra.getFileChooser();
		}
	}

	public IViewModel getViewModel() {
		if (getViewData() == null) {
			return null;
		}
		return getViewData().viewModel;
	}

	protected ViewData getViewData() {
		return this.viewData;
	}

	public abstract MetaMatrix getVisibleMetaMatrix();

	public OraMeasuresModel getMeasuresModel() {
		return this.oraMeasuresModel;
	}

	/**
	 * Needs a view model, so viewData must be set; each restoreDefaults call drops that property's
	 * rule and fires its own change event.
	 */
	public void resetEntityColorsAndSizes() {
		getViewModel().restoreDefaults(ViewProperty.NODE_COLOR);
		getViewModel().restoreDefaults(ViewProperty.NODE_SIZE);
	}

	public OraController getOraController() {
		return this.ora;
	}

	public OraMeasuresModel getOraMeasuresModel() {
		return this.oraMeasuresModel;
	}

	@Override
	public PreferencesModel getPreferencesModel() {
		return this.preferencesModel;
	}

	public MeasureManagerModel getMeasureManagerModel() {
		return this.measureManagerModel;
	}

	public CustomReportsModel getCustomReportsModel() {
		return this.customReportsModel;
	}

	public CasosFileChooser getOraFileChooser() {
		return this.oraFileChooser;
	}

	/**
	 * Replaces the stored chooser, so later getOraFileChooser calls return this new one.
	 */
	public CasosFileChooser getOraFileChooserWithReset() {
		this.oraFileChooser = new CasosFileChooser(this.preferencesModel);
		return this.oraFileChooser;
	}

	public synchronized void addNetworkChangeListener(final MetaNetworkChangeListener inListener) {
		listenerList.add(MetaNetworkChangeListener.class, inListener);
	}

	public synchronized void removeNetworkChangeListener(final MetaNetworkChangeListener inListener) {
		listenerList.remove(MetaNetworkChangeListener.class, inListener);
	}

	/**
	 * The listener array is taken now, so listeners added or removed after this call do not change
	 * who gets this event; delivery happens later on the event thread, after this method returns.
	 */
	protected synchronized void fireMetaNetworkChange(final MetaNetworkChangeEvent evt) {
		final EventListener[] listeners = listenerList.getListeners(MetaNetworkChangeListener.class);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (int i = 0; i < listeners.length; i++) {
					((MetaNetworkChangeListener) listeners[i]).metaNetworkChanged(evt);
				}
			}
		});
	}

	public boolean computeMeasure(final String measureType, String[] parameters, final boolean interactive) {
		MetaMatrix inputMM = getVisibleMetaMatrix();
		// The region nodeset is removed from the matrix returned by getVisibleMetaMatrix before
		// the measure runs on that matrix.
		Nodeset attributesetNodeset = inputMM.getNodeset("region");
		if (attributesetNodeset != null) {
			inputMM.removeNodeset(attributesetNodeset);
		}

		final Algorithms.MeasureValue mMeasureValue = Measures.computeMeasure(inputMM, measureType, parameters);
		// The display name is fetched only for the failure messages below.
		final String measureName = getOraMeasuresModel().getMeasureName(measureType);
		// A null result or any error message gives false in both modes; only the reporting
		// differs, standard error when not interactive and a dialog otherwise.
		if (mMeasureValue == null || mMeasureValue.errorMessage != null) {
			if (!interactive) {
				System.err.println("Could not compute " + measureName + ". This can occur if a required input network is missing.");
				return false;
			} else {
				// In interactive mode the dialog is shown and nothing is saved.
				JOptionPane.showMessageDialog(null, "Could not compute " + measureName + ". This can occur if a required input network is missing.");
				return false;
			}
		}
		// Values are scaled first, then saved with asPercentage false, so each is divided by 1 and
		// stored unchanged.
		mMeasureValue.scale();

		saveMeasureAsProperty(measureType, IPropertyIdentity.Type.NUMBER, mMeasureValue, false);
		return true;
	}

	/**
	 * Runs Newman grouping on the union network and saves the groups as category numbers without
	 * checking the result before returning it.
	 */
	public Algorithms.MeasureValue computeNewmanGrouping() {
		final Algorithms.MeasureValue mMeasureValue = Algorithms.computeNewman(getVisibleMetaMatrix(),"union"); 
		saveMeasureAsProperty("newman", IPropertyIdentity.Type.CATEGORY_NUMBER, mMeasureValue, false);
		return mMeasureValue;
	}

	/**
	 * The requested group count is passed straight to CONCOR; the result is saved as category
	 * numbers and returned.
	 */
	public Algorithms.MeasureValue computeCONCORGrouping(int numGroups) {
		final Algorithms.MeasureValue mMeasureValue = Algorithms.computeConcor(getVisibleMetaMatrix(), numGroups);
		saveMeasureAsProperty("concor", IPropertyIdentity.Type.CATEGORY_NUMBER, mMeasureValue, false);
		return mMeasureValue;
	}

	/**
	 * Saved only on success, through the overload that writes by node id and resets the property
	 * identity.
	 */
	public Algorithms.MeasureValue computeComponentsGrouping() {
		final Algorithms.MeasureValue mMeasureValue = Algorithms.computeComponents(getVisibleMetaMatrix(), true);
		if (mMeasureValue.success) {
			saveMeasureAsProperty("component", IPropertyIdentity.Type.CATEGORY_NUMBER, mMeasureValue);
		}
		return mMeasureValue;
	}

	/**
	 * Saves the output of the measure as a property whose value is the value of the measure computed for the given node.
	 * 
	 * @param attributeName
	 *            name of the property, stored in lower case
	 * @param type
	 *            type of a newly added property
	 * @param mMeasureValue
	 *            the computed measure
	 * @param asPercentage
	 *            true if each value should be divided by the maximum node-level value.
	 */
	protected void saveMeasureAsProperty(String attributeName, final IPropertyIdentity.Type type, final Algorithms.MeasureValue mMeasureValue, boolean asPercentage) {
		// Lowercased, so "Newman" and "newman" update the same property.
		attributeName = attributeName.toLowerCase();
		MetaMatrix offlineMetaMatrix = getMetaNetwork();
		MetaMatrix visibleMetaMatrix = getVisibleMetaMatrix();
		// The first pass finds the largest node-level value over all nodesets; for values 2 and 4
		// with asPercentage true, maxVal is 4 and the stored values become 0.5 and 1.0.
		double maxVal = 0;
		if (mMeasureValue.nodeLevel != null) {
			for (int iNodeSet = 0; iNodeSet < mMeasureValue.nodeLevel.length; iNodeSet++) {
				if (mMeasureValue.nodeLevel[iNodeSet] != null) {
					for (int i = 0; i < mMeasureValue.nodeLevel[iNodeSet].values.length; i++) {
						float current = mMeasureValue.nodeLevel[iNodeSet].values[i];
						if (current > maxVal) {
							maxVal = current;
						}
					}
				}
			}
			// Without percentages the divisor is 1, and the printed maximum is then 1.
			if (!asPercentage) {
				maxVal = 1;
			}
			System.out.println("Maximum node-level measure value is: " + maxVal);
			for (int iNodeSet = 0; iNodeSet < mMeasureValue.nodeLevel.length; iNodeSet++) {
				if (mMeasureValue.nodeLevel[iNodeSet] != null) {
					// Looked up in the visible matrix because the value indexes are positions in
					// the visible nodesets.
					Nodeset inputNodeset = visibleMetaMatrix.getNodeset(mMeasureValue.nodeLevel[iNodeSet].name);
					if (inputNodeset == null) {
						System.err.println("Can't find Nodeset " + mMeasureValue.nodeLevel[iNodeSet].name);
					} else {
						for (int iNode = 0; iNode < mMeasureValue.nodeLevel[iNodeSet].values.length; iNode++) {
							float fCurrent = mMeasureValue.nodeLevel[iNodeSet].values[iNode];
							// The values belong to the visible nodes; each is written to the node with its id.
							OrgNode tNode = inputNodeset.getNode(iNode);
							// Maps the visible node to its counterpart in the full network; when
							// either lookup gives null, an error is printed and the value is
							// skipped.
							if (tNode != null) tNode = offlineMetaMatrix.getMatchingNode(tNode);
							if (tNode != null) {
								// An existing property keeps its identity and only gets a new
								// value, so type is used only when the property is first added.
								IProperty currentProperty = tNode.getProperty(attributeName);
								if (currentProperty == null) {
									tNode.addProperty(attributeName, type, String.valueOf(fCurrent / maxVal));
								} else {
									currentProperty.setValue(String.valueOf(fCurrent / maxVal));
								}
								// The same divided value is also recorded as a measure on the
								// node.
								tNode.addMeasure(attributeName, (float) (fCurrent / maxVal));
							} else {
								System.err.println("Can't find node #" + iNode + " in Nodeset " + mMeasureValue.nodeLevel[iNodeSet].name);
							}
						}
					}
				}
			}
		}
	}

	/** Saves the measure values as a property of each node, replacing the nodeset's property identity. */
	protected void saveMeasureAsProperty(String attributeName, final IPropertyIdentity.Type type, final Algorithms.MeasureValue mMeasureValue) {
		// Writes into the full network's nodesets by name: the property identity is removed and
		// recreated, so earlier values are cleared, and values are set by ids[i] rather than by
		// position. Unlike the four-argument version, the name is not lowercased.
		MetaMatrix offlineMetaMatrix = getMetaNetwork();
		for (Algorithms.NodeSetValue nodeSetValue : mMeasureValue.nodeLevel) {
			Nodeset inputNodeset = offlineMetaMatrix.getNodeset(nodeSetValue.name);
			try {
				inputNodeset.removePropertyIdentity(attributeName);
				inputNodeset.getOrCreatePropertyIdentity(attributeName, type, true);
				for (int i = 0; i < nodeSetValue.size(); i++) {
					inputNodeset.setNodePropertyValue(nodeSetValue.ids[i], attributeName, nodeSetValue.values[i]);
				}
			} catch (Exception e) {
				// A failure skips the remaining values of that nodeset only; the loop moves on to
				// the next nodeset.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps each value of the property on the visible nodes to a color. Numeric values are ordered numerically.
	 */
	public Map<String, Color> createPropertyColorMap(String propName) {
		// Distinct values are kept in text order and, while every value parses, also in numeric
		// order with a map back to their text.
		TreeSet<String> sortedPropVals = new TreeSet<String>();
		TreeSet<Float> sortedPropFloats = new TreeSet<Float>();
		boolean isNumericProperty = true;
		Map<Float, String> floatToStringMap = new HashMap<Float, String>();

		Iterator<OrgNode> nodeItr = getVisibleNodesIterator();
		while (nodeItr.hasNext()) {
			OrgNode node = nodeItr.next();
			String propertyValue = node.getPropertyValue(propName);
			// Nodes without the property add no value and do not affect whether the property
			// counts as numeric.
			if (propertyValue == null) {
				continue;
			}
			sortedPropVals.add(propertyValue);

			if (isNumericProperty) {
				try {
					// One value that does not parse switches the whole map to text order; floats
					// collected earlier are then ignored.
					float floatVal = Float.parseFloat(propertyValue);
					sortedPropFloats.add(floatVal);
					// Texts that parse to the same float share one entry and the last one seen
					// wins: with "1.0" then "1", only "1" gets a color in the numeric map.
					floatToStringMap.put(floatVal, propertyValue);
				} catch (NumberFormatException e) {
					isNumericProperty = false;
				}
			}
		}

		if (isNumericProperty) {
			List<String> propertyVals = new ArrayList<String>();
			for (Float propertyFloat : sortedPropFloats) {
				propertyVals.add(floatToStringMap.get(propertyFloat));
			}
			// The colors run from dark blue to dark red, in the numeric order given by
			// propertyVals.
			TreeMap<String, Color> map = ColorDistribution.distributedColorSpectrum(Color.BLUE.darker(), Color.RED.darker(), propertyVals);
			// A LinkedHashMap keeps ascending numeric order, such as "9" before "10", which the
			// returned TreeMap's text order would reverse.
			Map<String, Color> colorMapWithValsInNumericAscendingOrder = new LinkedHashMap<String, Color>();
			for (String newPropVal : propertyVals) {
				colorMapWithValsInNumericAscendingOrder.put(newPropVal, map.get(newPropVal));
			}
			return colorMapWithValsInNumericAscendingOrder;
		} else {
			// Non-numeric values get colors in text order and come back as a sorted TreeMap.
			return ColorDistribution.distributedColorSpectrum(Color.BLUE.darker(), Color.RED.darker(), sortedPropVals);
		}
	}

	/**
	 * Returns an iterator over all visible nodes. Depending on view filtering, there may be
	 * more nodes in the {@link MetaMatrix} than are visible.
	 * 
	 * @return an iterator over the visible nodes
	 */
	protected abstract Iterator<OrgNode> getVisibleNodesIterator();

	/**
	 * The full network that receives saved measure properties, as opposed to the visible matrix.
	 */
	public abstract MetaMatrix getMetaNetwork();

	/**
	 * Return a list of the visible nodes on the canvas.
	 */
	protected abstract List<OrgNode> getVisibleNodes();

	/**
	 * Return a list of the visible edges on the canvas.
	 */
	protected abstract List<Edge> getVisibleEdges();
}
