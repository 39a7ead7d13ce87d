/*
 * Holds the ordered list of loaded dynamic meta-networks and the current selection of their
 * elements, and tells registered listeners about each change. Adding, removing and replacing
 * networks change the list and then fire the matching event. Removing or replacing also drops any
 * selected element that is that network or whose container is that network. When a replace drops
 * anything, the new network itself is selected. The update method re-reads a network's file and
 * swaps the result in at the same position. The series methods flatten the list into a
 * MetaMatrixCompoundSeries, and the selection getters filter the selection by element type or by
 * parent network.
 */
package edu.cmu.casos.OraUI.mainview.datasets;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.parsers.GraphImporter;
import edu.cmu.casos.metamatrix.parsers.GraphImporterFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DatasetModel {
    /**
     * Listeners are notified in the order they were registered; duplicates are not checked, so a
     * listener added twice gets each event twice and one removal drops only one copy.
     */
    private final List<EventListener> listeners = new ArrayList<EventListener>();
    /**
     * getDynamicMetaMatrixList hands out this same list, so a caller that changes it directly
     * fires no event.
     */
    private final List<DynamicMetaNetwork> dynamicMetaMatrixList = new ArrayList<DynamicMetaNetwork>();
    /**
     * Not final because setSelectionList swaps in the caller's list. replace and
     * removeFromSelectionList edit whichever list is current in place.
     */
    private List<IDynamicMetaNetworkElement> selectionList = new ArrayList<IDynamicMetaNetworkElement>();

    public void addEventListener(final EventListener listener) {
        listeners.add(listener);
    }

    public void removeEventListener(final EventListener listener) {
        listeners.remove(listener);
    }

    public void clear() {
        // A copy is iterated because remove() deletes from dynamicMetaMatrixList; looping over the
        // live list would throw ConcurrentModificationException. Each removal fires its own
        // removed event.
        final List<DynamicMetaNetwork> dmms = new ArrayList<DynamicMetaNetwork>(
                getDynamicMetaMatrixList());
        for (final DynamicMetaNetwork dmm : dmms) {
            remove(dmm);
        }
        // These checks run only with assertions enabled. The second one expects every selected
        // element to be, or sit directly in, one of the removed networks.
        assert dynamicMetaMatrixList.isEmpty();
        assert selectionList.isEmpty();
    }

    public int getSize() {
        return dynamicMetaMatrixList.size();
    }

    public void add(final MetaMatrix addMetaMatrix) {
        // Wraps the single meta-matrix in a new DynamicMetaNetwork so it takes the same path, and
        // fires the same added event, as any other network.
        add(new DynamicMetaNetwork(addMetaMatrix));
    }

    public void add(final DynamicMetaNetwork dmm) {
        // Appended at the end with no duplicate check; the event fires after the list already
        // holds the network.
        dynamicMetaMatrixList.add(dmm);
        fireAddedDynamicMetaMatrixEvent(dmm);
    }

    public void replace(final int index, final DynamicMetaNetwork dmm) {
        // An out-of-range index makes get throw before anything is changed.
        final DynamicMetaNetwork oldDmm = dynamicMetaMatrixList.get(index);
        dynamicMetaMatrixList.set(index, dmm);
        // If the old network or any of its direct elements was selected, they are dropped and the
        // new network itself is selected instead. No selection-changed event is fired, only the
        // replaced event.
        if (removeFromSelectionList(oldDmm)) {
            getSelectionList().add(dmm);
        }
        fireReplacedDynamicMetaMatrixEvent(oldDmm, dmm);
    }

    public void remove(final DynamicMetaNetwork dmm) {
        // The selection is cleaned even when dmm is not in the list, but the removed event fires
        // only if the list actually held it.
        removeFromSelectionList(dmm);
        if (dynamicMetaMatrixList.remove(dmm)) {
            fireRemovedDynamicMetaMatrixEvent(dmm);
        }
    }

    public void remove(final int index) {
        remove(dynamicMetaMatrixList.get(index));
    }

    /**
     * Matches an element whose direct container equals dmm, or a top-level element with no
     * container that is dmm itself. Matches are gathered first and removed afterwards so the
     * selection is not changed while it is being iterated. Returns true when at least one element
     * was dropped.
     */
    private boolean removeFromSelectionList(final DynamicMetaNetwork dmm) {
        final List<IDynamicMetaNetworkElement> removeElementList = new ArrayList<IDynamicMetaNetworkElement>();
        for (final IDynamicMetaNetworkElement object : getSelectionList()) {
            final IDynamicMetaNetworkElement container = object.getContainer();
            if (container == null) {
                if (object.equals(dmm)) {
                    removeElementList.add(object);
                }
            } else if (container.equals(dmm)) {
                removeElementList.add(object);
            }
        }
        getSelectionList().removeAll(removeElementList);
        return !removeElementList.isEmpty();
    }

    public List<IDynamicMetaNetworkElement> getSelectionList() {
        return selectionList;
    }

    public List<IDynamicMetaNetworkElement> getSelectionList(final IDynamicMetaNetwork dmm) {
        // A new list in selection order, matched by each element's parent network rather than its
        // direct container.
        final List<IDynamicMetaNetworkElement> sl = new ArrayList<IDynamicMetaNetworkElement>();
        for (final IDynamicMetaNetworkElement object : getSelectionList()) {
            if (object.getDynamicMetaNetwork().equals(dmm)) {
                sl.add(object);
            }
        }
        return sl;
    }

    public void setSelectionList(final List<IDynamicMetaNetworkElement> newSelectionList) {
        // The given list is stored as is and passed on to listeners. Later edits through
        // getSelectionList change it.
        selectionList = newSelectionList;
        fireChangedSelectedListEvent(selectionList);
    }

    /**
     * Finds dmm's position by equals and returns quietly if it is not loaded. It then re-reads
     * dmm's file with an importer chosen for that filename and replaces the entry only when the
     * file yields exactly one network. Any Throwable, including a read failure, is swallowed, so a
     * failed reload leaves the old network and fires nothing.
     */
    public void update(final DynamicMetaNetwork dmm) {
        try {
            int index = -1;
            for (int i = 0; i < getDynamicMetaMatrixList().size(); i++) {
                if (getDynamicMetaMatrixList().get(i).equals(dmm)) {
                    index = i;
                    break;
                }
            }
            if (index < 0) {
                return;
            }
            final String filename = dmm.getFilename();
            final GraphImporter importer = GraphImporterFactory.createGraphImporter(filename);
            importer.read(filename);
            // For example, a file that yields zero or two networks leaves the model unchanged.
            if (importer.getResults().size() != 1) {
                return;
            }
            replace(index, importer.getFirstResult());
        } catch (final Throwable e) {
            // ignore
        }
    }

    public List<DynamicMetaNetwork> getDynamicMetaMatrixList() {
        return dynamicMetaMatrixList;
    }

    public MetaMatrixCompoundSeries getMetaMatrixSeries() {
        return getMetaMatrixSeries(false);
    }

    public MetaMatrixCompoundSeries getKeyframeSeries() {
        return getMetaMatrixSeries(true);
    }

    /**
     * Builds a new series on each call, in list order. A network that only emulates one
     * meta-matrix adds that meta-matrix. Any other network adds its keyframe list when keyframe is
     * true, and its marker timeline otherwise.
     */
    public MetaMatrixCompoundSeries getMetaMatrixSeries(final boolean keyframe) {
        final MetaMatrixCompoundSeries series = new MetaMatrixCompoundSeries();
        for (final DynamicMetaNetwork dmm : dynamicMetaMatrixList) {
            if (dmm.isMetaMatrixEmulation()) {
                series.add(dmm.getMetaMatrix());
            } else if (keyframe) {
                series.add(dmm.getKeyframeList());
            } else {
                series.add(dmm.getMarkerTimeline());
            }
        }
        return series;
    }

    public MetaMatrix[] getMetaMatrixArray() {
        // Rebuilds the whole non-keyframe series on each call before converting it.
        return getMetaMatrixSeries().asArray();
    }

    public MetaMatrix[] getKeyframeArray() {
        return getKeyframeSeries().asArray();
    }

    public int getMetaMatrixCount() {
        // Counts the entries of a freshly built non-keyframe series, not the networks in the list
        // that getSize counts.
        return getMetaMatrixSeries().size();
    }

    /**
     * Returns the first selected MetaMatrix element
     *
     * @return the first selected MetaMatrix element
     */
    public MetaMatrix getSelectedMetaMatrix() {
        // Returns null when no selected element is a MetaMatrix.
        final List<MetaMatrix> mmList = getSelectedMetaMatrixList();
        return mmList.isEmpty() ? null : mmList.get(0);
    }

    public List<MetaMatrix> getSelectedMetaMatrixList() {
        final List<MetaMatrix> result = new ArrayList<MetaMatrix>();
        for (final IDynamicMetaNetworkElement elt : selectionList) {
            if (elt instanceof MetaMatrix) {
                result.add((MetaMatrix) elt);
            }
        }
        return result;
    }

    /**
     * Adds selected networks directly. For a selected MetaMatrix it adds the owning network only
     * when that network merely emulates one meta-matrix, so keyframes of real dynamic networks are
     * skipped. A network can appear twice if it is selected together with its emulated
     * meta-matrix.
     */
    public List<DynamicMetaNetwork> getSelectedDynamicMetaMatrixList() {
        final List<DynamicMetaNetwork> result = new ArrayList<DynamicMetaNetwork>();
        for (final IDynamicMetaNetworkElement elt : selectionList) {
            if (elt instanceof DynamicMetaNetwork) {
                result.add((DynamicMetaNetwork) elt);
            } else if (elt instanceof MetaMatrix) {
                final DynamicMetaNetwork dmm = ((MetaMatrix) elt).getDynamicMetaMatrix();
                if (dmm.isMetaMatrixEmulation()) {
                    result.add(dmm);
                }
            }
        }
        return result;
    }

    public List<DynamicMetaNetwork> getSelectedParentDynamicMetaMatrixList() {
        // The set removes duplicates, so the result follows HashSet order rather than selection
        // order. Elements with no parent network are skipped.
        final Set<DynamicMetaNetwork> dynamicMetaMatrixSet = new HashSet<DynamicMetaNetwork>();
        for (final IDynamicMetaNetworkElement elt : selectionList) {
            final IDynamicMetaNetwork parentNetwork = elt.getDynamicMetaNetwork();
            if (parentNetwork != null) {
                dynamicMetaMatrixSet.add((DynamicMetaNetwork) parentNetwork);
            }
        }
        // Arrays.asList gives a fixed-size list, so callers cannot add to or remove from it.
        return Arrays.asList(dynamicMetaMatrixSet.toArray(new DynamicMetaNetwork[dynamicMetaMatrixSet.size()]));
    }


    public IDynamicMetaNetworkElement getSelectedMetaMatrixElement() {
        // Returns the first selected element of any type, or null when nothing is selected.
        return selectionList.isEmpty() ? null : selectionList.get(0);
    }

    public void fireAddedDynamicMetaMatrixEvent(final DynamicMetaNetwork dmm) {
        for (final EventListener listener : listeners) {
            listener.addedDynamicMetaMatrix(dmm);
        }
    }

    public void fireRemovedDynamicMetaMatrixEvent(final DynamicMetaNetwork dmm) {
        for (final EventListener listener : listeners) {
            listener.removedDynamicMetaMatrix(dmm);
        }
    }

    public void fireReplacedDynamicMetaMatrixEvent(final DynamicMetaNetwork oldDMM,
            final DynamicMetaNetwork newDMM) {
        for (final EventListener listener : listeners) {
            listener.replacedDynamicMetaMatrix(oldDMM, newDMM);
        }
    }

    private void fireChangedSelectedListEvent(final List<IDynamicMetaNetworkElement> newSelectionList) {
        for (final EventListener listener : listeners) {
            listener.changedSelectedList(newSelectionList);
        }
    }

    public void fireDisplayAsDynamicMetaNetwork(DynamicMetaNetwork network) {
        for (final EventListener listener : listeners) {
            listener.displayAsDynamicMetaNetwork(network);
        }
    }

    /**
     * No method of this class calls this; it only forwards the notice to every listener.
     */
    public void fireReorderEvent() {
        for (final EventListener listener : listeners) {
            listener.reorderedDynamicMetaMatrixList();
        }
    }

    /**
     * Every callback has an empty default body, so a subclass overrides only the events it cares
     * about.
     */
    public abstract static class EventListener {

        public void addedDynamicMetaMatrix(final DynamicMetaNetwork dmm) {
        }

        public void removedDynamicMetaMatrix(final DynamicMetaNetwork dmm) {
        }

        public void replacedDynamicMetaMatrix(final DynamicMetaNetwork oldDMM,
                final DynamicMetaNetwork newDMM) {
        }

        public void changedSelectedList(final List<IDynamicMetaNetworkElement> newSelectionList) {
        }

        public void displayAsDynamicMetaNetwork(DynamicMetaNetwork newDMM) {
        }

        public void reorderedDynamicMetaMatrixList() {
        }
    }
}
