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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * <p>This abstract class is a place where Controller-like, public
 * methods for interacting with views can go.  Controllers must
 * extend it, calling the constructor with adequate parameters,
 * and then implementing the getVisible* methods as they wish
 * (as well as the method of returning the Visible MetaNetwork
 * or nodes and edges.</p>
 *
 */
public abstract class SimpleViewController<N extends IViewableNode, E extends IViewableEdge<? extends N>> {

	/**
	 * <p>Creates the controller from the given OraController and
	 * stores the given view data.</p>
	 * 
	 * @param ora the OraController to take the models from, or null for defaults
	 * @param viewData the data of the view
	 */
	public SimpleViewController(OraController ora , ViewData viewData) {
		// Model fields are set by the one-argument constructor, and only then is viewData
		// assigned.
		this(ora);
		this.viewData = viewData;
	}
	
	protected final OraController ora;

	public SimpleViewController(OraController ora) {
		this.ora = ora;
		// Without an OraController, fresh default models are built, and the measure, report and
		// file-chooser models share one measures model.
		if(ora == null) {
			oraMeasuresModel = OraMeasuresModel.getDefaultMeasuresModel();
			preferencesModel = new PreferencesModel(null);
			measureManagerModel = new MeasureManagerModel(oraMeasuresModel);
			customReportsModel = new CustomReportsModel(oraMeasuresModel);
			oraFileChooser = new CasosFileChooser(preferencesModel);
		} else {
			oraMeasuresModel = ora.getOraMeasuresModel();
			preferencesModel = ora.getPreferencesModel();
			measureManagerModel = ora.getMeasureManagerModel();
			customReportsModel = ora.getCustomReportsModel();
			oraFileChooser = ora.getFileChooser();
		}
	}

	/**
	 * Returns null when no view data has been set yet.
	 */
	public IViewModel getViewModel() {
		if(getViewData() == null)
			return null;
		return this.getViewData().viewModel;
	}
	protected ViewData getViewData() {
		return this.viewData;
	}
	protected void setViewData(ViewData viewData) {
		this.viewData = viewData;
	}
	public abstract MetaMatrix getVisibleMetaMatrix();

	protected ViewData viewData;
	EventListenerList listenerList = new EventListenerList();
	
	public Font font = new Font("SansSerif", Font.PLAIN, 10);

	protected final OraMeasuresModel oraMeasuresModel;

	protected final PreferencesModel preferencesModel;

	protected final MeasureManagerModel measureManagerModel;

	protected final CustomReportsModel customReportsModel;
	
	protected CasosFileChooser oraFileChooser;
	
	public OraMeasuresModel getMeasuresModel() {
		return this.oraMeasuresModel;
	}

	/**
	 * <p>Reset colors for all entities.</p>
	 * 
	 *
	 */
	public void resetEntityColorsAndSizes() {
		// Needs non-null view data, because getViewModel returns null without it.
		getViewModel().restoreDefaults(ViewProperty.NODE_COLOR);
		getViewModel().restoreDefaults(ViewProperty.NODE_SIZE);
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
	 * Replaces the stored chooser, so later getOraFileChooser calls return the new one.
	 */
	public CasosFileChooser getOraFileChooserWithReset() {
		oraFileChooser = new CasosFileChooser(preferencesModel);
		return oraFileChooser;
	}
	
	public synchronized void addNetworkChangeListener(MetaNetworkChangeListener listener) {
		this.listenerList.add(MetaNetworkChangeListener.class, listener);
	}
	public synchronized void removeNetworkChangeListener(MetaNetworkChangeListener listener) {
		this.listenerList.remove(MetaNetworkChangeListener.class, listener);
	}
	/**
	 * The listener array is captured at once, so listeners added after this call miss the event;
	 * delivery runs later on the Swing event thread.
	 */
	protected synchronized void fireMetaNetworkChange(final MetaNetworkChangeEvent evt) {
		final EventListener listeners[] = this.listenerList.getListeners(MetaNetworkChangeListener.class);
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			for(int i=0; i<listeners.length; ++i)
				((MetaNetworkChangeListener)listeners[i]).metaNetworkChanged(evt);
		}});
	}

	
	/**
	 * <p>Computes the measure and stores it as a property of the nodes.</p>
	 */
	public boolean computeMeasure(String measureCode, boolean showDialog) {
		// The measure is computed on the visible matrix, but saveMeasureAsProperty writes the
		// results onto nodes of getMetaNetwork().
		Algorithms.MeasureValue value = Measures.computeMeasure(getVisibleMetaMatrix(), measureCode);
		
		String measure = getOraMeasuresModel().getMeasureName(measureCode);
		boolean isError = value==null || value.errorMessage != null;
		// With showDialog set, the dialog appears and then false is returned.
		if(isError)  {
			if(showDialog) 
				JOptionPane.showMessageDialog(null, "Could not compute "
						+measure +". This can occur if a required input network is missing.");
			else {
				System.err.println("Could not compute "
						+measure +". This can occur if a required input network is missing.");
				return false;
			}
			return false;
		}
		saveMeasureAsProperty(measureCode, IPropertyIdentity.Type.NUMBER, value);
		
		return true;
	}

	/**
	 * <p>Compute Newman grouping using the ORA-DLL.</p>
	 */
	public Algorithms.Result computeNewmanGrouping() {
		Algorithms.Result result = Algorithms.computeNewman(getVisibleMetaMatrix(), "union");
		
		// Newman, CONCOR and component groupings are saved as category numbers, copied raw from
		// each node's NewMeasure and not normalized.
		saveMeasureAsProperty("newman", IPropertyIdentity.Type.CATEGORY_NUMBER);
		
		return result;
	}


	/**
	 * <p>Compute CONCOR grouping using the ORA-DLL.</p>
	 * 
	 * @param order The maximum number of fractions to split by.
	 */
	public Algorithms.Result computeCONCORGrouping(int order) {
		Algorithms.Result result = Algorithms.computeConcor(getVisibleMetaMatrix(), order);
		
		saveMeasureAsProperty("concor", IPropertyIdentity.Type.CATEGORY_NUMBER);
		
		return result;
	}

	public Algorithms.Result computeComponentsGrouping() {
		Algorithms.Result result = Algorithms.computeComponents(this.getVisibleMetaMatrix(), "union");

		this.saveMeasureAsProperty("component", IPropertyIdentity.Type.CATEGORY_NUMBER);
		
		return result;
	}

	/**
	 * <p>Returns a MetaMatrix representing the union-network at the top level.</p>
	 */
	public abstract MetaMatrix getMetaNetwork();

	
	/**
	 * Divides each value by the largest node-level value found. With values 2, 5 and 10 the stored
	 * results are 0.2, 0.5 and 1.0. If every value is 0 or less, the maximum stays 0 and the
	 * division gives NaN or infinity.
	 */
	protected void saveMeasureAsProperty(String measure, IPropertyIdentity.Type propertyType, Algorithms.MeasureValue value) {
		// Values are computed on the visible meta network and written to the nodes of
		// getMetaNetwork with the same ids.
		MetaMatrix matrix = getVisibleMetaMatrix();

		if(value.nodeLevel!=null) {
			// Starts at 0, so negative values never become the maximum.
			double valuelast = 0;
			// Find the largest value so we can normalize the value to a [0, 1] scale
			for(int i=0; i<value.nodeLevel.length; ++i) {
				if(value.nodeLevel[i]==null) continue;
				for(int j=0; j<value.nodeLevel[i].values.length; ++j) {
					float val = value.nodeLevel[i].values[j];
					if (val > valuelast) {
						valuelast = val;
					}
				}
			}
			System.out.println("Maximum node-level measure value is: " + valuelast);

			for(int i=0; i<value.nodeLevel.length; ++i) {
				if(value.nodeLevel[i]==null) continue;
				Nodeset nodeset = matrix.getNodeset(value.nodeLevel[i].name);
				if (nodeset == null) {
					System.err.println("Can't find Nodeset "+value.nodeLevel[i].name);
				} else {
					for(int j=0; j<value.nodeLevel[i].values.length; ++j) {
						float val = value.nodeLevel[i].values[j];
						OrgNode node = nodeset.getNode(j);
						if(node!= null) node = getMetaNetwork().getMatchingNode(node);
						if(node!= null) {
							Property property = node.getProperty(measure);
							// Any old property is removed first so the new value replaces it
							// rather than being added beside it.
							if(property != null) node.removeProperty(measure);
							node.addProperty(measure, propertyType.getTagName(), String.valueOf(val/valuelast));
							// A NewMeasure holding the normalized value is added to the node as
							// well as the property.
							node.addNewMeasure(new NewMeasure(measure, String.valueOf(val/valuelast)));
						} else {
							System.err.println("Can't find node #"+j+" in Nodeset "+value.nodeLevel[i].name);
						}
					}
				}
			}
		}
	}

	/**
	 * Rewrites properties from the NewMeasures already stored on all nodes; only NUMBER values are
	 * scaled by the maximum.
	 */
	protected void saveMeasureAsProperty(String measure, IPropertyIdentity.Type type) {
		List<OrgNode> nodes = getMetaNetwork().getAllNodesList();
		if(type == IPropertyIdentity.Type.NUMBER) {
			// Find the largest value so we can normalize the value to a [0, 1] scale
			double valuelast = 0;
			for(int i=0; i<nodes.size(); ++i) {
				NewMeasure nodeMeasure = nodes.get(i).getNewMeasure(measure);
				if (nodeMeasure != null) {
					double val = nodeMeasure.getValue();
					if (val > valuelast) {
						valuelast = val;
					}
				}
			}
		
			for(int i=0; i<nodes.size(); ++i) {
				OrgNode node = nodes.get(i);
				NewMeasure nodeMeasure = node.getNewMeasure(measure);
				if (nodeMeasure != null) {
					Property property = node.getProperty(measure);
					if(property != null) node.removeProperty(measure);
					// Uses the same scaling as the three-argument overload, so a maximum of 0
					// again gives NaN or infinity.
					node.addProperty(measure, type.getTagName(), String.valueOf(nodeMeasure.getValue()/valuelast));
				}
			}
		} else {
			for(int i=0; i<nodes.size(); ++i) {
				OrgNode node = nodes.get(i);
				NewMeasure nodeMeasure = node.getNewMeasure(measure);
				if (nodeMeasure != null) {
					if(node.getProperty(measure) != null) node.removeProperty(measure);
					node.addProperty(measure, type.getTagName(), String.valueOf(nodeMeasure.getValue()));
				}
			}
		}
	}	
	
	/**
	 * <p>Finds all property values and distributes colors uniformly throughout them.</p>
	 */
	public HashMap<String, Color> createPropertyColorMap(String prop) { 
		HashSet<String> propertyValues = new HashSet<String>();
		// Null property values are skipped; the set keeps each distinct value once, and each one
		// gets a color.
		for(Iterator<OrgNode> iterator = getVisibleNodesIterator(); iterator.hasNext(); ) {
			OrgNode node = iterator.next();
			String value = node.getPropertyValue(prop);
			if(value != null) propertyValues.add(value);
		}
		HashMap<String, Color> propertyToColorMap = ColorDistribution.distributedColorSpectrum(Color.RED.darker(), Color.BLUE.darker(), propertyValues);
		return propertyToColorMap;
	}
	
	protected abstract Iterator<OrgNode> getVisibleNodesIterator();

	/**
	 * <p>Must return a list of all currently "visible" nodes -- nodes that are
	 * not only contained in the model, but currently represented in the view, and
	 * their view parameters (color, visibility, etc.) are thus viewable.</p>
	 * 
	 * <p>No definitional meaning is assigned to "understood."  The node is in the
	 * network, and the view represents it somehow.  It could be understood, or it 
	 * could have the width of a pixel in the upper left corner of the screen.</p>
	 * 
	 * <p>This method might not be fast enough for some views and thus shouldn't be
	 * used.  For example, certain edge views might actually display 20 edges, and
	 * the nodes connected to the 20 edges.  We don't have a good way of getting
	 * this information -- IViewableEdges have the connected nodes, but that 
	 * shouldn't be the only way to get access, because getView* methods in 
	 * subclasses should be able to return fully valid views by themselves.</p>
	 */
	protected abstract List<OrgNode> getVisibleNodes();
	
	/**
	 * <p>Must return a list of all currently "visible" edges.</p>
	 * 
	 * @see #getVisibleNodes
	 */
	protected abstract List<Edge> getVisibleEdges();	
}
