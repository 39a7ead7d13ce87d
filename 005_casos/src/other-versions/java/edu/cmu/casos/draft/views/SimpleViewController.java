package edu.cmu.casos.draft.views;

import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerModel;
import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.OraUI.ReportsManager.CustomReportsModel;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.ColorDistribution.ColorDistribution;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.draft.model.MetaNetworkChangeEvent;
import edu.cmu.casos.draft.model.MetaNetworkChangeListener;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.NewMeasure;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.Property;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.oradll.Measures;

import java.awt.Color;
import java.awt.Font;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * This class is responsible for the meat and potatoes of the should-be model
 *    for any model that shows networks. All of the things that controller must
 *    do. This includes computing measures, encapsulating DynamicMetaNetwork,
 *    view data, etc.
 *
 */
public abstract class SimpleViewController<N extends IViewableNode, E extends IViewableEdge<? extends N>> {

	/**
	 * Null when constructed without a controller; the models below are then the local defaults
	 * made in that constructor.
	 */
	protected final OraController ora;
	protected ViewData viewData;

	EventListenerList listenerList = new EventListenerList();

    public Font font = new Font("SansSerif", Font.PLAIN, 10);

	protected final OraMeasuresModel oraMeasuresModel;
	protected final PreferencesModel preferencesModel;
	protected final MeasureManagerModel measureManagerModel;
	protected final CustomReportsModel customReportsModel;
	protected CasosFileChooser oraFileChooser;

	/**
	 * Sets the view data after the model fields, so both constructors share one path for choosing
	 * models.
	 */
	public SimpleViewController(OraController ora, ViewData viewData) {
		this(ora);
		this.viewData = viewData;
	}

	/**
	 * With this constructor alone the view data stays null until setViewData is called, and
	 * getViewModel returns null.
	 */
	public SimpleViewController(OraController ora) {
		this.ora = ora;

		// Without a controller, default models are created locally.
		if (ora == null) {
			this.oraMeasuresModel = OraMeasuresModel.getDefaultMeasuresModel();
			this.preferencesModel = new PreferencesModel(null);
			this.measureManagerModel = new MeasureManagerModel(this.oraMeasuresModel, false /*not using preferences*/);
			this.customReportsModel = new CustomReportsModel(this.measureManagerModel);
			this.oraFileChooser = new CasosFileChooser(this.preferencesModel);
		} else {
			this.oraMeasuresModel = ora.getOraMeasuresModel();
			this.preferencesModel = ora.getPreferencesModel();
			this.measureManagerModel = ora.getMeasureManagerModel();
			this.customReportsModel = ora.getCustomReportsModel();
			this.oraFileChooser = ora.getFileChooser();
		}

	}

	/**
	 * Returns the view model held by the view data, or null if no view data
	 *    has been set yet.
	 */
	public IViewModel getViewModel() {
		if (getViewData() == null) {
			return null;
		} else {
			return getViewData().viewModel;
		}
	}

	protected ViewData getViewData() {
		return viewData;
	}

	protected void setViewData(ViewData viewData) {
		this.viewData = viewData;
	}

	/**
	 * Returns the meta network that is currently visible in the view.
	 */
	public abstract MetaMatrix getVisibleMetaMatrix();

	//Measures related methods

	public OraMeasuresModel getMeasuresModel() {
		return oraMeasuresModel;
	}

	/*
	 * Reset node colors/sizes
	 */
	public void resetEntityColorsAndSizes() {
		this.getViewModel().restoreDefaults(ViewProperty.NODE_COLOR);
		this.getViewModel().restoreDefaults(ViewProperty.NODE_SIZE);
	}

	public OraController getOraController() {
		return ora;
	}
	
	public OraMeasuresModel getOraMeasuresModel() {
		return oraMeasuresModel;
	}

	public PreferencesModel getPreferencesModel() {
		return preferencesModel;
	}

	public MeasureManagerModel getMeasureManagerModel() {
		return measureManagerModel;
	}
	
	public CustomReportsModel getCustomReportsModel() {
		return customReportsModel;
	}

	public CasosFileChooser getOraFileChooser() {
		return oraFileChooser;
	}

	/**
	 * Replaces the held chooser, so later calls to getOraFileChooser return this new instance
	 * rather than the one from the controller.
	 */
	public CasosFileChooser getOraFileChooserWithReset() {
		oraFileChooser = new CasosFileChooser(preferencesModel);
		return oraFileChooser;
	}

	public synchronized void addNetworkChangeListener(MetaNetworkChangeListener listener) {
		listenerList.add(MetaNetworkChangeListener.class, listener);
	}
	public synchronized void removeNetworkChangeListener(MetaNetworkChangeListener listener) {
		listenerList.remove(MetaNetworkChangeListener.class, listener);
	}
	/**
	 * The listener array is copied while holding the lock, but delivery runs later on the Swing
	 * event thread. A listener added after this call misses the event, and one removed after it
	 * still gets it.
	 */
	protected synchronized void fireMetaNetworkChange(final MetaNetworkChangeEvent evt) {
		final EventListener[] listeners = listenerList.getListeners(MetaNetworkChangeListener.class);

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				for (int i=0; i<listeners.length; i++) {
					((MetaNetworkChangeListener)listeners[i]).metaNetworkChanged(evt);
				}
			}
		});
	}


	/**
	 * Returns false when the result is null or carries an error message, and nothing is stored
	 * then. With showDialog false the message goes to standard error instead of a dialog.
	 */
	public boolean computeMeasure(String measureName, boolean showDialog) {
		Algorithms.MeasureValue doubleArray = Measures.computeMeasure(getVisibleMetaMatrix(), measureName);

		String measure = getOraMeasuresModel().getMeasureName(measureName);
		boolean hasErrors = (doubleArray == null) || (doubleArray.errorMessage != null);
		if (hasErrors) {
			if (!showDialog) {
				System.err.println("Could not compute " + measure + ". This can occur if a required input network is missing.");
				return false;
			}
			JOptionPane.showMessageDialog(null, "Could not compute " + measure + ". This can occur if a required input network is missing.");
			return false;
		}
		saveMeasureAsProperty(measureName, IPropertyIdentity.Type.NUMBER, doubleArray);
		return true;
	}

	public Algorithms.MeasureValue computeNewmanGrouping() {
		Algorithms.MeasureValue doubleArray = Algorithms.computeNewman(getVisibleMetaMatrix(), "union");
		saveMeasureAsProperty("newman", IPropertyIdentity.Type.CATEGORY_NUMBER, doubleArray);
		return doubleArray;
	}
	public Algorithms.MeasureValue computeCONCORGrouping(int numConcorBcnNumbers) {
		Algorithms.MeasureValue doubleArray = Algorithms.computeConcor(getVisibleMetaMatrix(), numConcorBcnNumbers);

		saveMeasureAsProperty("concor", IPropertyIdentity.Type.CATEGORY_NUMBER, doubleArray);
		return doubleArray;
	}

	/**
	 * Only this grouping checks success before storing. The stored values are read from the
	 * "component" measures already on the nodes, not from the returned result.
	 */
	public Algorithms.MeasureValue computeComponentsGrouping() {
		Algorithms.MeasureValue groupingResult = Algorithms.computeComponents(getVisibleMetaMatrix(), "union");
		if (groupingResult.success) {
			saveMeasureAsProperty("component", IPropertyIdentity.Type.CATEGORY_NUMBER);
		}
		return groupingResult;
	}

	/**
	 * Stores the node-level values of a measure result, divided by the
	 *    maximum value, as a property and a new measure on each node.
	 */
	protected void saveMeasureAsProperty(String propertyName, IPropertyIdentity.Type propertyType, Algorithms.MeasureValue measureResult) {
		// Results are computed on the visible meta network and written to the nodes of
		// getMetaNetwork with the same ids. Nodesets are matched by name.
		MetaMatrix visibleNetwork = getVisibleMetaMatrix();
		if (measureResult.nodeLevel != null) {
			// Starting at zero means negative values never raise the maximum. If no value is above
			// zero, the division below gives NaN or infinity rather than an exception. Example:
			// values 2, 4, 8 are stored as 0.25, 0.5, 1.0.
			double maxValue = 0;
			for (int i=0; i<measureResult.nodeLevel.length; i++) {
				if (measureResult.nodeLevel[i] == null) {
					continue;
				}
				for (int j=0; j<measureResult.nodeLevel[i].values.length; j++) {
					float value = measureResult.nodeLevel[i].values[j];
					if (value > maxValue) {
						maxValue = value;
					}
				}
			}
			System.out.println("Maximum node-level measure value is: " + maxValue);

			for (int i=0; i<measureResult.nodeLevel.length; i++) {
				if (measureResult.nodeLevel[i] == null) {
					continue;
				}
				Nodeset nodeset = visibleNetwork.getNodeset(measureResult.nodeLevel[i].name);
				if (nodeset == null) {
					System.err.println("Can't find Nodeset " + measureResult.nodeLevel[i].name);
					continue;
				}
				for (int j=0; j<measureResult.nodeLevel[i].values.length; j++) {
					float value = measureResult.nodeLevel[i].values[j];
					// Assumes the j-th value belongs to the node at index j of the nodeset.
					OrgNode node = nodeset.getNode(j);
					if (node != null) node = getMetaNetwork().getMatchingNode(node);
					if (node != null) {
						// The old property is removed first so the new value replaces it.
						if (node.getProperty(propertyName) != null) {
							node.removeProperty(propertyName);
						}

						node.addProperty(propertyName, propertyType.getTagName(), String.valueOf(value/maxValue));
						node.addNewMeasure(new NewMeasure(propertyName, String.valueOf(value/maxValue)));
					}
					else {
						System.err.println("Can't find node #" + j + " in Nodeset " + measureResult.nodeLevel[i].name);
					}
				}
			}
		}
	}

	/**
	 * Reads values from measures already stored on every node. NUMBER values are divided by the
	 * largest one; other types are stored unchanged. Nodes without the measure are left alone.
	 */
	protected void saveMeasureAsProperty(String propertyName, IPropertyIdentity.Type propertyType) {
		List<OrgNode> allNodes = getMetaNetwork().getAllNodesList();

		if (propertyType == IPropertyIdentity.Type.NUMBER) {
			// Get max value
			double maxValue = 0;
			for (int i=0; i<allNodes.size(); i++) {
				OrgNode node = allNodes.get(i);
				NewMeasure measure = node.getNewMeasure(propertyName);
				if (measure != null) {
					double value = measure.getValue();
					if (value > maxValue) {
						maxValue = value;
					}
				}
			}

			for (int i=0; i<allNodes.size(); i++) {
				OrgNode node = allNodes.get(i);
				NewMeasure measure = node.getNewMeasure(propertyName);
				if (measure != null) {
					Property property = node.getProperty(propertyName);
					if (property != null) {
						// General property removal
						node.removeProperty(propertyName);
					}
					node.addProperty(propertyName, propertyType.getTagName(), String.valueOf(measure.getValue()/maxValue));
				}
			}
		} else {
			for (int i=0; i<allNodes.size(); i++) {
				OrgNode node = allNodes.get(i);
				NewMeasure measure = node.getNewMeasure(propertyName);
				if (measure != null) {
					if (node.getProperty(propertyName) != null) {
						node.removeProperty(propertyName);
					}

					node.addProperty(propertyName, propertyType.getTagName(), String.valueOf(measure.getValue()));
				}
			}
		}
	}

	/**
	 * A utility method to create a color map based on all unique values of a
	 * propertyName found on nodes.
	 * @param propertyName The name of the property whose values should be mapped
	 *  onto colors.
	 * @return A map containing all the distinct values discovered as strings,
	 * and the color to use to represent them.
	 */
	public HashMap<String, Color> createPropertyColorMap(String propertyName) {
		// A TreeSet removes duplicates and orders values as strings, so "10" sorts before "2".
		// Colors along the spectrum follow that order.
		TreeSet<String> uniqueValues = new TreeSet<String>();
		Iterator<OrgNode> nodesIterator = getVisibleNodesIterator();
		// Find all unique values.
		while (nodesIterator.hasNext()) {
			OrgNode node = nodesIterator.next();
			String propertyValue = node.getPropertyValue(propertyName);
			// Nodes lacking the property get no color entry.
			if (propertyValue != null) {
				uniqueValues.add(propertyValue);
			}
		}

		// Colors for individual points within spectrum:
		return ColorDistribution.distributedColorSpectrum(Color.RED.darker(), Color.BLUE.darker(), uniqueValues);
	}


	/**
	 * Needed by createPropertyColorMap; implemented by the child classes.
	 * @return An iterator over the visible nodes.
	 */
	protected abstract Iterator<OrgNode> getVisibleNodesIterator();

	public abstract MetaMatrix getMetaNetwork();


	protected abstract List<OrgNode> getVisibleNodes();
	protected abstract List<Edge> getVisibleEdges();

}
