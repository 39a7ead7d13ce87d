/*
 * Holds the shared models a view needs and computes network measures whose per-node results are
 * written back onto nodes as properties and measures. The constructor takes the measures,
 * preferences, measure-manager and reports models and the file chooser from the given controller,
 * or builds standalone defaults when it is null. Subclasses supply the visible meta network, the
 * full meta network and the visible nodes. Measures are computed on the visible network, and each
 * value is copied onto the node with the same id in the full network. Network-change listeners are
 * notified later on the Swing event thread, and createPropertyColorMap turns a node property into
 * a blue-to-red color legend.
 */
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

/**
 * Provides default implementations of several view controller methods.
 * @param <N> The node type for the view data
 * @param <E> The edge type for the view data
 */
public abstract class SimpleViewController<N extends IViewableNode, E extends IViewableEdge<? extends N>> {
    /**
     * May be null; the constructor then builds the models below itself instead of asking the
     * controller for them.
     */
    final protected OraController ora;
    /**
     * Stays null when the single-argument constructor is used, until setViewData runs;
     * getViewModel returns null in that state.
     */
    protected ViewData viewData;
    /**
     * Only MetaNetworkChangeListener entries are stored here; adding, removing and firing all
     * synchronize on this controller.
     */
    EventListenerList listenerList = new EventListenerList();
    public Font font = new Font("SansSerif", Font.PLAIN, 10);
    protected final OraMeasuresModel oraMeasuresModel;
    protected final PreferencesModel preferencesModel;
    protected final MeasureManagerModel measureManagerModel;
    protected final CustomReportsModel customReportsModel;
    protected CasosFileChooser oraFileChooser;

    public SimpleViewController(OraController ora, ViewData vd) {
        this(ora);
        viewData = vd;
    }

    /**
     * Each final model field is assigned in both branches. In the null branch the order matters:
     * the measure manager is built from the measures model, and the reports model is built from
     * the measure manager.
     */
    public SimpleViewController(OraController ora) {
        this.ora = ora;
        if (ora == null) {
            oraMeasuresModel = OraMeasuresModel.getDefaultMeasuresModel();
            preferencesModel = new PreferencesModel(null);
            measureManagerModel = new MeasureManagerModel(oraMeasuresModel, false);
            customReportsModel = new CustomReportsModel(measureManagerModel);
            oraFileChooser = new CasosFileChooser(preferencesModel);
        } else {
            oraMeasuresModel = ora.getOraMeasuresModel();
            preferencesModel = ora.getPreferencesModel();
            measureManagerModel = ora.getMeasureManagerModel();
            customReportsModel = ora.getCustomReportsModel();
            oraFileChooser = ora.getFileChooser();
        }
    }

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

    protected void setViewData(ViewData vd) {
        viewData = vd;
    }

    public abstract MetaMatrix getVisibleMetaMatrix();

    public OraMeasuresModel getMeasuresModel() {
        return oraMeasuresModel;
    }

    /**
     * Drops any node color and size rules, so values fall back to each property's default rule. It
     * calls getViewModel without a null check, so view data must already be set.
     */
    public void resetEntityColorsAndSizes() {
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
     * Replaces the stored chooser with a fresh one built from the preferences, so later calls to
     * getOraFileChooser also return the new instance.
     */
    public CasosFileChooser getOraFileChooserWithReset() {
        oraFileChooser = new CasosFileChooser(preferencesModel);
        return oraFileChooser;
    }

    public synchronized void addNetworkChangeListener(MetaNetworkChangeListener tcl) {
        listenerList.add(MetaNetworkChangeListener.class, tcl);
    }

    public synchronized void removeNetworkChangeListener(MetaNetworkChangeListener tcl) {
        listenerList.remove(MetaNetworkChangeListener.class, tcl);
    }

    /**
     * Notify registered observers of a change in the matrix.
     * @param evt the change event
     */
    protected synchronized void fireMetaNetworkChange(final MetaNetworkChangeEvent evt) {
        // The listener array is copied while the lock is held, and the runnable runs later on the
        // event dispatch thread. Listeners added or removed after this call do not change this
        // delivery.
        final EventListener[] listeners = listenerList.getListeners(MetaNetworkChangeListener.class);
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                for (int i = 0; i < listeners.length; i++) {
                    ((MetaNetworkChangeListener) listeners[i]).metaNetworkChanged(evt);
                }

            }
        });
    }

    /**
     * Computes the measure by name for all input networks selected by user and
     * saves the values in ORA-numeric fields where the field names are the
     * lowercase versions of the measure names.
     *
     * @param name Name of measure
     * @param inputNetworks Input networks selected by the user
     * @param showDialogMessage whether an error is shown in a dialog instead of on the console
     * @return False if the measure could not be computed
     */
    public boolean computeMeasure(String name, String[] inputNetworks, boolean showDialogMessage) {
        // measureName is only the display name used in the error text. The raw name passed in
        // becomes the property name inside saveMeasureAsProperty.
        Algorithms.MeasureValue mv = Measures.computeMeasure(getVisibleMetaMatrix(), name, inputNetworks);
        String measureName = getOraMeasuresModel().getMeasureName(name);
        // True when no result came back or the result carries an error message.
        boolean errCondition = !(mv != null && mv.errorMessage == null);
        // On failure nothing is saved and false is returned, whether the error goes to a dialog
        // or to the console.
        if (errCondition) {
            if (!showDialogMessage) {
                System.err.println("Could not compute " + measureName + ". This can occur if a required input network is missing.");
                return false;
            } else {
                JOptionPane.showMessageDialog(null, "Could not compute " + measureName + ". This can occur if a required input network is missing.");
                return false;
            }
        }
        // Saved unscaled, since scaleByMax is false, so each node gets the value exactly as
        // computed.
        saveMeasureAsProperty(name, IPropertyIdentity.Type.NUMBER, mv, false);
        return true;
    }

    public Algorithms.MeasureValue computeNewmanGrouping() {
        //get value for grouping and color
        Algorithms.MeasureValue measureValue;
        // Newman grouping is run over the "union" network and saved as a category number under
        // "newman", whether or not it succeeded.
        measureValue = Algorithms.computeNewman(getVisibleMetaMatrix(), "union");
        saveMeasureAsProperty("newman", IPropertyIdentity.Type.CATEGORY_NUMBER, measureValue, false);
        return measureValue;
    }

    public Algorithms.MeasureValue computeCONCORGrouping(int threshold) {
        //get value for grouping and color
        Algorithms.MeasureValue measureValue = Algorithms.computeConcor(getVisibleMetaMatrix(), threshold);
        saveMeasureAsProperty("concor", IPropertyIdentity.Type.CATEGORY_NUMBER, measureValue, false);
        return measureValue;
    }

    public Algorithms.MeasureValue computeComponentsGrouping() {
        // Unlike the other groupings, this saves only on success. It uses the two-argument
        // overload, which reads the "component" NewMeasure entries already on the full network's
        // nodes rather than the values in measureValue.
        Algorithms.MeasureValue measureValue = Algorithms.computeComponents(getVisibleMetaMatrix(), "union");
        if (measureValue.success) {
            saveMeasureAsProperty("component", IPropertyIdentity.Type.CATEGORY_NUMBER);
        }
        return measureValue;
    }

    /** helper method for saving measure values in new properties */
    protected void saveMeasureAsProperty(String name, IPropertyIdentity.Type type, Algorithms.MeasureValue mv, boolean scaleByMax) {
        // set new field names to lowercase versions of measure names
        String propertyName = name.toLowerCase();
        // save measure values in ORA-numeric fields; they are computed on the visible meta
        // network and written to the nodes of getMetaNetwork with the same ids
        MetaMatrix m = getVisibleMetaMatrix();
        // The first pass finds the largest node-level value across all nodesets, starting from 0.
        // That value is used only when scaleByMax is set. For example, values 2, 5 and 10 with
        // scaling are stored as 0.2, 0.5 and 1.0; without scaling, max becomes 1 and they are
        // stored unchanged.
        double max = 0;
        // With no node-level results, nothing is written.
        if (mv.nodeLevel == null) {
            return;
        }
        for (int r = 0; r < mv.nodeLevel.length; r++) {
            if (mv.nodeLevel[r] != null) {
                for (int j = 0; j < mv.nodeLevel[r].values.length; j++) {
                    float Ne = mv.nodeLevel[r].values[j];
                    if (Ne > max) {
                        max = Ne;
                    }
                }
            }
        }
        if (!scaleByMax) {
            max = 1;
        }
        System.out.println("Maximum node-level measure value is: " + max);
        for (int r = 0; r < mv.nodeLevel.length; r++) {
            if (mv.nodeLevel[r] != null) {
                // The nodeset is found by name in the visible matrix, and j is the node's position
                // within it. Each node is then mapped to the full network with getMatchingNode.
                // Missing nodesets or nodes are logged and skipped.
                Nodeset ns = m.getNodeset(mv.nodeLevel[r].name);
                if (ns == null) {
                    System.err.println("Can't find Nodeset " + mv.nodeLevel[r].name);
                } else {
                    for (int j = 0; j < mv.nodeLevel[r].values.length; j++) {
                        float Ne = mv.nodeLevel[r].values[j];
                        OrgNode node = ns.getNode(j);
                        if (node != null) node = getMetaNetwork().getMatchingNode(node);
                        if (node != null) {
                            Property prop = node.getProperty(propertyName);
                            // The property is created on the first save and overwritten
                            // afterwards; the NewMeasure is added in both cases.
                            if (prop == null) {
                                node.addProperty(propertyName, type.getTagName(), String.valueOf(Ne / max));
                            } else {
                                prop.setValue(String.valueOf(Ne / max));
                            }
                            node.addNewMeasure(new NewMeasure(propertyName, String.valueOf(Ne / max)));

                        } else {
                            System.err.println("Can't find node #" + j + " in Nodeset " + mv.nodeLevel[r].name);
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies each node's NewMeasure entry with this name from the full network into a property,
     * replacing any earlier one. NUMBER values are divided by the largest value, so 4 and 8 become
     * 0.5 and 1.0. Every other type is stored raw.
     */
    protected void saveMeasureAsProperty(String name, IPropertyIdentity.Type type) {
        //Save measure results as properties, scaling Type.NUMBER measures
        List nodes = getMetaNetwork().getAllNodesList();
        //normalize the results for Type.NUMBER measures
        if (type == IPropertyIdentity.Type.NUMBER) {
            //find max value
            double max = 0;
            for (int n = 0; n < nodes.size(); n++) {
                OrgNode an = (OrgNode) nodes.get(n);
                NewMeasure measure = an.getNewMeasure(name);
                if (measure != null) {
                    double d = measure.getValue();
                    if (d > max) {
                        max = d;
                    }
                }
            }
            //add to / override existing
            for (int n = 0; n < nodes.size(); n++) {
                OrgNode an = (OrgNode) nodes.get(n);
                NewMeasure nm = an.getNewMeasure(name);
                if (nm != null) {
                    // The property is removed and added again rather than updated with setValue,
                    // so its type tag is also reset to the given type.
                    Property prop = an.getProperty(name);
                    if (prop != null) {
                        an.removeProperty(name);
                    }
                    an.addProperty(name, type.getTagName(), String.valueOf(nm.getValue() / max));
                }
            }
        } else {
            for (int n = 0; n < nodes.size(); n++) {
                OrgNode an = (OrgNode) nodes.get(n);
                NewMeasure nm = an.getNewMeasure(name);
                if (nm != null) {
                    Property prop = an.getProperty(name);
                    if (!(prop == null)) {
                        an.removeProperty(name);
                    }
                    an.addProperty(name, type.getTagName(), String.valueOf(nm.getValue()));
                }
            }
        }
    }

    /**
     * Collects the distinct values of the property on visible nodes. If every value parses as a
     * float, colors follow numeric order, and the map is returned in ascending numeric order. For
     * example, "10", "2" and "9.5" are ordered 2, 9.5, 10 instead of the string order "10", "2",
     * "9.5".
     */
    public Map<String, Color> createPropertyColorMap(String property) {
        final TreeSet<String> valueSet = new TreeSet<String>();
        final TreeSet<Float> sortedValues = new TreeSet<Float>();
        boolean numbers = true;
        // Keeps one original string per float. "2" and "2.0" share a key, so only the last one
        // seen survives into the numeric list.
        final Map<Float, String> valueMap = new HashMap<Float, String>();
        for (Iterator<OrgNode> itr = getVisibleNodesIterator(); itr.hasNext();) {
            OrgNode node = (OrgNode) itr.next();
            String val = node.getPropertyValue(property);
            if (val != null) {
                valueSet.add(val);
                // After the first value that is not a number, parsing stops for the remaining
                // nodes, but valueSet keeps collecting every value.
                if (numbers) {
                    try {
                        float i = Float.parseFloat(val);
                        sortedValues.add(i);
                        valueMap.put(i, val);
                    } catch (NumberFormatException nfe) {
                        // Not a number.
                        numbers = false;
                    }
                }
            }
        }
        if (numbers) {
            List<String> strValues = new ArrayList<String>();
            for (Float i : sortedValues) {
                strValues.add(valueMap.get(i));
            }
            TreeMap<String, Color> colors;
            // The spectrum runs from darker blue to darker red across strValues. Its results are
            // copied into a LinkedHashMap so iteration follows numeric order rather than the
            // returned map's string ordering.
            colors = ColorDistribution.distributedColorSpectrum(Color.BLUE.darker(), Color.RED.darker(), strValues);
            LinkedHashMap<String, Color> newColorMap = new LinkedHashMap<String, Color>();
            for (String s : strValues) {
                newColorMap.put(s, colors.get(s));
            }
            return newColorMap;
        } else {
            // Non-numeric case: the spectrum's map is returned directly, keyed over the
            // string-sorted value set.
            return ColorDistribution.distributedColorSpectrum(Color.BLUE.darker(), Color.RED.darker(), valueSet);
        }
    }

    protected abstract Iterator<OrgNode> getVisibleNodesIterator();

    public abstract MetaMatrix getMetaNetwork();

    protected abstract List<OrgNode> getVisibleNodes();

    protected abstract List<Edge> getVisibleEdges();
}
