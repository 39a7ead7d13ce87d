package edu.cmu.casos.ora.gui.mainview.datasets;

import edu.cmu.casos.dataimport.parsers.AbstractImporter;
import edu.cmu.casos.dataimport.parsers.GraphImporterFactory;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A model for containing a list of DynamicMetaNetworks. Maintains a list of
 * selected elements of these networks.
 *
 */
public class DatasetModel
{
    private final List<EventListener> listeners = new ArrayList<EventListener>();
    private final List<DynamicMetaNetwork> dynamicMetaMatrixList = new ArrayList<DynamicMetaNetwork>();
    private List<IDynamicMetaNetworkElement> selectionList = new ArrayList<IDynamicMetaNetworkElement>();

    /**
     * Add an event listener for model events
     *
     * @param listener the instance to add
     */
    public void addEventListener(EventListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Remove an event listener from notification
     *
     * @param listener the listener for removal
     */
    public void removeEventListener(EventListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Clears all elements of all series and selection contained within the model.
     */
    public void clear()
    {
        // Iterates over a copy because remove changes the underlying list.
        for (DynamicMetaNetwork mmd : new ArrayList<DynamicMetaNetwork>(getDynamicMetaMatrixList())) {
            remove(mmd);
        }
        assert (dynamicMetaMatrixList.isEmpty());
        assert (selectionList.isEmpty());
    }

    public int getSize()
    {
        return dynamicMetaMatrixList.size();
    }

    /**
     * Add an existing MetaMatrix, wrapped in a DynamicMetaNetwork.
     *
     * @param element the element to be added
     */
    public void add(MetaMatrix element)
    {
        if (element != null)
            add(new DynamicMetaNetwork(element));
    }

    /**
     * Add a DynamicMetaNetwork. Fires AddedDynamicMetaMatrixEvent
     *
     * @param element the element to be added
     */
    public void add(DynamicMetaNetwork element)
    {
        if (element != null) {
            // An emulated network with no meta-matrix is rejected with a console message, and no
            // event is fired.
            if (element.isMetaMatrixEmulation() && element.getMetaMatrix() == null) {
                System.err.println("Attempting to add an emulated dynamic meta-network with null meta-matrix.");
            } else {
                dynamicMetaMatrixList.add(element);
                fireAddedDynamicMetaMatrixEvent(element);
            }
        }
    }

    /**
     * Replace the DynamicMetaNetwork at the given index. Fires ReplacedDynamicMetaMatrixEvent.
     * A null replacement removes the element instead.
     *
     * @param index the index of the element to replace
     * @param replacement the replacing element
     */
    public void replace(int index, DynamicMetaNetwork replacement)
    {
        // A null replacement removes the element, which fires a remove event instead of a replace
        // event.
        if (replacement == null)  {
            remove(index);
            return;
        }
        DynamicMetaNetwork old = dynamicMetaMatrixList.get(index);
        dynamicMetaMatrixList.set(index, replacement);

        // The replacement inherits selection only if the old network, or any element it contained,
        // was selected. All of those selections collapse into one selection of the replacement.
        if (removeFromSelectionList(old)) getSelectionList().add(replacement);
        fireReplacedDynamicMetaMatrixEvent(old, replacement);
    }

    public void remove(DynamicMetaNetwork element)
    {
        // The selection is pruned even when the element is not in the list, but no
        // selection-change event is fired.
        removeFromSelectionList(element);
        // Fires the event only if the element was in the list.
        if (dynamicMetaMatrixList.remove(element)) {
            fireRemovedDynamicMetaMatrixEvent(element);
        }
    }

    public void remove(int index)
    {
        remove(dynamicMetaMatrixList.get(index));
    }

    private boolean removeFromSelectionList(DynamicMetaNetwork element)
    {
        List<IDynamicMetaNetworkElement> delete = new ArrayList<IDynamicMetaNetworkElement>();
        for (IDynamicMetaNetworkElement sel : getSelectionList()) {
            // Elements with no container are matched by identity with the network itself;
            // contained elements are matched by their container.
            IDynamicMetaNetworkElement container = sel.getContainer();
            if (container == null) {
                if (sel.equals(element)) delete.add(sel);
            } else {
                if (container.equals(element)) delete.add(sel);
            }
        }
        getSelectionList().removeAll(delete);
        return !delete.isEmpty();
    }

    public List<IDynamicMetaNetworkElement> getSelectionList()
    {
        return selectionList;
    }

    public List<IDynamicMetaNetworkElement> getSelectionList(IDynamicMetaNetwork network)
    {
        List<IDynamicMetaNetworkElement> list = new ArrayList<IDynamicMetaNetworkElement>();
        for (IDynamicMetaNetworkElement sel : getSelectionList()) {
            // This assumes every selected element has a non-null network; a null one throws here.
            if (sel.getDynamicMetaNetwork().equals(network))  list.add(sel);
        }
        return list;
    }

    public void setSelectionList(List<IDynamicMetaNetworkElement> selectionList)
    {
        // The model stores the caller's list directly, so later changes the caller makes to that
        // list change the selection without firing an event.
        this.selectionList = selectionList;
        fireChangedSelectedListEvent(selectionList);
    }

    public void update(DynamicMetaNetwork element)
    {
        // Replace current element with new file
        try {
            int index = -1;
            // Relies on the equals method of DynamicMetaNetwork to find the index
            for (int i=0; i < getDynamicMetaMatrixList().size(); i++) {
                if (getDynamicMetaMatrixList().get(i).equals(element)) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                String filename = element.getFilename();
                AbstractImporter<DynamicMetaNetwork> importer = GraphImporterFactory.createGraphImporter(filename);
                importer.read(filename);
                if (importer.getResults().size() == 1) {
                    replace(index, importer.getFirstResult());
                }
            }
        } catch (Throwable t) {
            // Failures leave the element unchanged
        }
    }


    /**
     * Retrieve the list of DynamicMetaNetworks tracked by the model. Returns a copy
     * of the list maintained by the model, to enforce scoped modification via model
     * methods.
     *
     * @return the current list of DynamicMetaNetwork instances tracked by this model
     */
    public List<DynamicMetaNetwork> getDynamicMetaMatrixList()
    {
        // the copy ensures we return a detached list; this enforces
        // modification using model API
        return new ArrayList<DynamicMetaNetwork>(dynamicMetaMatrixList);
    }

    /**
     * Retrieve the compound series, from all DynamicMetaNetworks, as a MetaMatrixCompoundSeries.
     *
     * @return the current set of series conveniently organized as an MetaMatrixCompoundSeries
     */
    public MetaMatrixCompoundSeries getMetaMatrixSeries()
    {
        // Both getMetaMatrixSeries() and getKeyframeSeries() pass true, so both use keyframes
        // rather than the marker timeline.
        return getMetaMatrixSeries(true);
    }

    public MetaMatrixCompoundSeries getKeyframeSeries()
    {
        return getMetaMatrixSeries(true);
    }

    /**
     * Return the complete list of MetaMatrix instances. A DynamicMetaNetwork emulating a single
     * meta-matrix contributes its MetaMatrix. Otherwise, if useKeyframes is true, its keyframe
     * list is used, else its marker timeline.
     *
     * @param useKeyframes whether to use keyframes instead of the marker timeline
     * @return the compound series of all networks
     */
    public MetaMatrixCompoundSeries getMetaMatrixSeries(boolean useKeyframes)
    {
        MetaMatrixCompoundSeries series = new MetaMatrixCompoundSeries();
        for (DynamicMetaNetwork element : dynamicMetaMatrixList) {
            if (element.isMetaMatrixEmulation()) {
                series.add(element.getMetaMatrix());
            } else {
                if (useKeyframes) {
                    series.add(element.getKeyframeList());
                } else {
                    series.add(element.getMarkerTimeline());
                }
            }
        }
        return series;
    }

   public MetaMatrix[] getMetaMatrixArray()
    {
        return getMetaMatrixSeries().asArray();
    }

    public MetaMatrix[] getKeyframeArray()
    {
        return getKeyframeSeries().asArray();
    }

    public int getMetaMatrixCount()
    {
        return getMetaMatrixSeries().size();
    }

    /**
     * Return the first selected MetaMatrix.
     *
     * @return the first selected MetaMatrix instance, or null if none is selected
     */
    public MetaMatrix getSelectedMetaMatrix()
    {
        List<MetaMatrix> list = getSelectedMetaMatrixList();
        return list.isEmpty() ? null : list.get(0);
    }
    /**
     * Retrieve all currently selected MetaMatrix instances.
     *
     * @return the selected elements that are MetaMatrix instances
     */
    public List<MetaMatrix> getSelectedMetaMatrixList()
    {
        List<MetaMatrix> list = new ArrayList<MetaMatrix>();
        for (IDynamicMetaNetworkElement element : selectionList) {
            if (element instanceof MetaMatrix)
                list.add((MetaMatrix) element);
        }
        return list;
    }

    /**
     * Retrieve all selected instances of DynamicMetaNetworks. If a MetaMatrix is selected, its
     * DynamicMetaNetwork is included when that network emulates a single meta-matrix.
     *
     * @return the list of selected instances of DynamicMetaNetwork
     */
    public List<DynamicMetaNetwork> getSelectedDynamicMetaMatrixList()
    {
        List<DynamicMetaNetwork> list = new ArrayList<DynamicMetaNetwork>();
        for (IDynamicMetaNetworkElement element : selectionList) {
            if (element instanceof DynamicMetaNetwork)
                list.add((DynamicMetaNetwork) element);
            else if (element instanceof MetaMatrix) {
                DynamicMetaNetwork dmm = ((MetaMatrix) element).getDynamicMetaMatrix();
                // A selected meta-matrix counts only when its network emulates a single
                // meta-matrix, so frames of a true dynamic network are left out.
                if (dmm.isMetaMatrixEmulation())
                    list.add(dmm);
            }
        }
        return list;
    }

    /**
     * Return the list of objects DynamicMetaNetworks for each for each selected MetaMatrix or Keyframe.
     *
     * @return the list of objects DynamicMetaNetworks for each selection
     */
    public List<DynamicMetaNetwork> getSelectedParentDynamicMetaMatrixList()
    {
        // Use a Set to prevent duplicates
        Set<DynamicMetaNetwork> set = new HashSet<DynamicMetaNetwork>();
        for (IDynamicMetaNetworkElement element : selectionList) {
            IDynamicMetaNetwork dmm = element.getDynamicMetaNetwork();
            if (dmm != null)
                set.add((DynamicMetaNetwork) dmm);
        }
        // The order follows HashSet iteration, not the selection order, and the returned list has
        // a fixed size.
        return Arrays.asList(set.toArray(new DynamicMetaNetwork[0]));
    }

    public IDynamicMetaNetworkElement getSelectedMetaMatrixElement()
    {
        return selectionList.isEmpty() ? null : selectionList.get(0);
    }

    /**
     * Notify listeners that a DynamicMetaNetwork was added.
     *
     * @param mmd the added instance of DynamicMetaNetwork
     */
    public void fireAddedDynamicMetaMatrixEvent(DynamicMetaNetwork mmd)
    {
        for (EventListener listener : listeners)
            listener.addedDynamicMetaMatrix(mmd);
    }

    /**
     * Notification that the selection list has been changed and, thus,
     * the view should also change.
     *
     * @param selectionList the list of newly selected meta-matrix instances
     */
    public void fireChangedSelectedListEvent(List<IDynamicMetaNetworkElement> selectionList)
    {
        for (EventListener listener : listeners)
            listener.changedSelectedList(selectionList);
    }

    /**
     * Notify listeners that a DynamicMetaNetwork was removed.
     *
     * @param mmd the removed instance of DynamicMetaNetwork
     */
    public void fireRemovedDynamicMetaMatrixEvent(DynamicMetaNetwork mmd)
    {
        for (EventListener listener : listeners)
            listener.removedDynamicMetaMatrix(mmd);
    }

    /**
     * Notify listeners that a DynamicMetaNetwork was replaced.
     *
     * @param mmd the instance of DynamicMetaNetwork that was replaced
     * @param repl the instance of DynamicMetaNetwork that replaced the old instance
     */
    public void fireReplacedDynamicMetaMatrixEvent(DynamicMetaNetwork mmd, DynamicMetaNetwork repl)
    {
        for (EventListener listener : listeners)
            listener.replacedDynamicMetaMatrix(mmd, repl);
    }

    /**
     * Send an event that tells listeners to re-display as DynamicMetaNetwork.
     *
     * @param dmm the instance of DynamicMetaNetwork
     */
    public void fireDisplayAsDynamicMetaNetwork(DynamicMetaNetwork dmm)
    {
        for (EventListener listener : listeners)
            listener.displayAsDynamicMetaNetwork(dmm);
    }

    /**
     * Send an event to listeners that the list of dynamic meta-matrix data have been re-ordered.
     */
    public void fireReorderEvent()
    {
        for (EventListener listener : listeners)
            listener.reorderedDynamicMetaMatrixList();
    }

    /**
     * Listener for changes to the entire model, including addition
     * of new dynamic meta-matrix or manual metatrix instances, modification
     * of selections, etc.
     */
    public static abstract class EventListener
    {
        public void addedDynamicMetaMatrix(DynamicMetaNetwork mmd)
        {}

        public void removedDynamicMetaMatrix(DynamicMetaNetwork mmd)
        {}

        public void replacedDynamicMetaMatrix(DynamicMetaNetwork mmd, DynamicMetaNetwork repl)
        {}

        public void changedSelectedList(List<IDynamicMetaNetworkElement> selectionList)
        {}

        public void displayAsDynamicMetaNetwork(DynamicMetaNetwork dmm)
        {}

        public void reorderedDynamicMetaMatrixList()
        {}
    }

}
