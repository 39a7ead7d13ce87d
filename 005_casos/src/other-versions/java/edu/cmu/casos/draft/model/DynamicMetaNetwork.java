package edu.cmu.casos.draft.model;

import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces.IDeltaMetaNetwork;
import edu.cmu.casos.draft.model.interfaces.IDynamicMetaNetwork;
import edu.cmu.casos.draft.model.iterators.DynamicMetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixElement;
import edu.cmu.casos.metamatrix.PropertyIdentityContainer;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventListener;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stores a list of meta networks as keyframes and delta meta networks. Delta represent the
 * changes to the preceding keyframe. The date is an attribute of each time-step.
 */
public class DynamicMetaNetwork extends MetaMatrixElement implements IDynamicMetaNetwork, Comparable<DynamicMetaNetwork> {
    private PropertyIdentityContainer propertyIdentityContainer = new PropertyIdentityContainer();
    private final KeyframeFactory keyframeFactory = new KeyframeFactory();

    private String id = "";

    //<Date (timestamp), MetaNetwork>: Map of time-steps to meta networks
    private final TreeMap<Date, MetaMatrix> keyframeSortedMap;
    private final TreeMap<Date, DeltaInterfaces.IDeltaMetaNetwork> deltaSortedMap;
    /**
     * Markers are kept apart from the keyframe and delta maps. clear() empties them, but the copy
     * constructor does not carry them over.
     */
    private final HashSet<Date> markers = new HashSet<Date>();
    private boolean dirtyBit = true;
    private String filename = "";
    private final List<String> imageFilenameList = new ArrayList<String>();
    private boolean metaMatrixEmulation;

    private MetaDate.Mode dateMode = MetaDate.Mode.DATE;
    private final List<IDynamicMetaNetworkEventListener> eventListenerList = new ArrayList<IDynamicMetaNetworkEventListener>();
    private boolean enableEvents = true;

    /**
     * Construct an empty dynamic meta network
     */
    public DynamicMetaNetwork() {
        // Both maps order their keys with METADATE_COMPARATOR. Every range query and the
        // comparator in createMetaMatrix have to use the same ordering.
        this.keyframeSortedMap = new TreeMap<Date, MetaMatrix>(DynamicMetaMatrixFactory.METADATE_COMPARATOR);
        this.deltaSortedMap = new TreeMap<Date, IDeltaMetaNetwork>(DynamicMetaMatrixFactory.METADATE_COMPARATOR);
        this.metaMatrixEmulation = true;
    }

    /**
     * Construct an empty dynamic meta network
     *
     * @param id dynamic meta network id
     */
    public DynamicMetaNetwork(String id) {
        this();
        this.id = id;
    }

    /**
     * Copy constructor
     *
     * @param that copied dynamic meta network
     */
    public DynamicMetaNetwork(DynamicMetaNetwork that) {
        this();
        id = that.getId();
        // Emulation is set from the source first, but adding any copied delta turns it off again.
        metaMatrixEmulation = that.isMetaMatrixEmulation();
        propertyIdentityContainer = new PropertyIdentityContainer(that.getPropertyIdentityContainer());
        copyProperties(propertyIdentityContainer, that);


        //Copy over all the keyframes
        final List<MetaMatrix> keyframeList = that.getKeyframeList();
        for (MetaMatrix metaMatrix : keyframeList) {
            addKeyframe(new MetaMatrix(metaMatrix));
        }

        //Copy over all the deltas
        final List<? extends DeltaInterfaces.IDeltaMetaNetwork> deltaList = that.getDeltaList();
        for (DeltaInterfaces.IDeltaMetaNetwork deltaMetaNetwork : deltaList) {
            addDelta(new DeltaMetaNetworkFactory.DeltaMetaNetwork(deltaMetaNetwork));
        }
    }

    /**
     * Convert the given meta matrix into a dynamic meta network
     *
     * @param metaMatrix source meta matrix
     */
    public DynamicMetaNetwork(MetaMatrix metaMatrix) {
        this();
        id = metaMatrix.getId();
        addKeyframe(metaMatrix);
    }

    @Override
    public PropertyIdentityContainer getPropertyIdentityContainer() {
        return propertyIdentityContainer;
    }

    public boolean isMetaMatrixEmulation() {
        return metaMatrixEmulation;
    }

    /**
     * Sets the metamatrix compatibility mode
     *
     * @param emulation true if only a single meta network is to be stored
     */
    public void setMetaMatrixEmulation(boolean emulation) {
        this.metaMatrixEmulation = emulation;
    }

    public MetaDate.Mode getDateMode() {
        return dateMode;
    }

    public void setDateMode(MetaDate.Mode dateMode) {
        this.dateMode = dateMode;
    }

    @Override
    public IDynamicMetaNetwork getDynamicMetaNetwork() {
        return this;
    }

    @Override
    public void clear() {
        keyframeSortedMap.clear();
        deltaSortedMap.clear();
        markers.clear();

        fireClearEvent();
    }

    /**
     * Returns false and stores nothing if the delta has no date or its date is already taken. An
     * existing delta is never overwritten.
     */
    @Override
    public boolean addDelta(IDeltaMetaNetwork delta) {
        //cannot store non-dated (null) deltas
        if (delta.getDate() == null) {
            return false;
        }

        if (isDeltaDate(delta.getDate())) {
            return false;
        }

        deltaSortedMap.put(delta.getDate(), delta);
        fireAddEvent(delta);
        // Storing any delta turns off single-network emulation. The network is from then on
        // treated as a time series.
        setMetaMatrixEmulation(false);
        return true;
    }

    public boolean isDeltaDate(Date date) {
        return deltaSortedMap.containsKey(date);
    }

    public int getDeltaCount() {
        return deltaSortedMap.size();
    }

    @Override
    public IDeltaMetaNetwork removeDelta(Date creationDate) {
        IDeltaMetaNetwork delta = deltaSortedMap.remove(creationDate);
        fireRemoveEvent(delta);
        return delta;
    }

    /**
     * Returns false if a keyframe already exists at this date, so one keyframe per date is kept.
     */
    @Override
    public boolean addKeyframe(MetaMatrix network) {
        if (isKeyframeDate(network.getDate())) {
            return false;
        }

        // The date mode is taken from the first keyframe only. A null date gives TIME_PERIOD.
        if (getKeyframeCount() == 0) {
            MetaDate date = network.getDate();

            setDateMode(date == null ? MetaDate.Mode.TIME_PERIOD : date.getMode());
        }

        // The keyframe is linked to this network before the event fires. fireAddEvent skips
        // elements whose getDynamicMetaNetwork() is not this.
        network.setDynamicMetaMatrix(this);
        keyframeSortedMap.put(network.getDate(), network);
        fireAddEvent(network);
        return true;
    }

    public boolean isKeyframeDate(Date date) {
        return keyframeSortedMap.containsKey(date);
    }

    public int getKeyframeCount() {
        return keyframeSortedMap.size();
    }

    @Override
    public MetaMatrix removeKeyframe(Date creationDate) {
        MetaMatrix metaNetwork = keyframeSortedMap.remove(creationDate);
        fireRemoveEvent(metaNetwork);
        return metaNetwork;
    }

    /**
     * Gets the keyframes between the two specified dates
     *
     * @param fromDate    The from date
     * @param toDate      The to date
     * @param isToDateInc True if to the specified to date should be included
     * @return the collection of matching keyframes
     */
    public Collection<MetaMatrix> getKeyframes(Date fromDate, Date toDate, boolean isToDateInc) {
        return keyframeSortedMap.subMap(fromDate, true, toDate, isToDateInc).values();
    }

    /**
     * Gets the delta meta networks between the two specified dates.
     *
     * @param fromDate    The from date
     * @param toDate      The to date
     * @param isToDateInc True if to the specified to date should be included
     * @return the collection of matching delta meta networks
     */
    public Collection<IDeltaMetaNetwork> getDeltas(Date fromDate, Date toDate, boolean isToDateInc) {
        return deltaSortedMap.subMap(fromDate, true, toDate, isToDateInc).values();
    }

    /**
     * Sorts the keyframe list based on date
     */
    public static void sortKeyframeList(List<MetaMatrix> keyframeList) {
        Collections.sort(keyframeList, new Comparator<MetaMatrix>() {
            @Override
            public int compare(MetaMatrix networkA, MetaMatrix networkB) {
                final MetaDate dateA = networkA.getDate();
                final MetaDate dateB = networkB.getDate();
                return DynamicMetaMatrixFactory.METADATE_COMPARATOR.compare(dateA, dateB);
            }
        });
    }

    /**
     * Gets the delta meta network that corresponds to the specified creation date.
     * Returns null if no delta can be found with the specified creation date.
     *
     * @param creationDate the specified creation date
     * @return the delta meta network that corresponds to the specified creation date (if exists)
     */
    public IDeltaMetaNetwork getDeltaMetaNetwork(Date creationDate) {
        return deltaSortedMap.get(creationDate);
    }

    /**
     * Gets the meta network that corresponds to the specified creation date.
     * Returns null if no meta network can be found with the specified creation date.
     *
     * @param creationDate the specified creation date
     * @return the meta network that corresponds to the specified creation date (if exists)
     */
    public MetaMatrix getKeyframeMetaNetwork(Date creationDate) {
        return keyframeSortedMap.get(creationDate);
    }

    /**
     * Gets the earliest date amongst the deltas and keyframes. If both lists
     * are empty, then return null.
     *
     * @return the earliest date amongst the deltas and keyframes (if exists).
     */
    public Date getFirstDate() {
        // Both map heads go into a set that uses the same comparator, so the earlier of the two is
        // picked the same way the maps order their keys.
        final SortedSet<Date> firstDates = new TreeSet<Date>(DynamicMetaMatrixFactory.METADATE_COMPARATOR);
        if (!keyframeSortedMap.isEmpty()) {
            firstDates.add(keyframeSortedMap.firstKey());
        }

        if (!deltaSortedMap.isEmpty()) {
            firstDates.add(deltaSortedMap.firstKey());
        }

        return firstDates.isEmpty() ? null : firstDates.first();
    }

    public Date getLastDate() {
        final SortedSet<Date> lastDates = new TreeSet<Date>(DynamicMetaMatrixFactory.METADATE_COMPARATOR);
        if (!keyframeSortedMap.isEmpty()) {
            lastDates.add(keyframeSortedMap.lastKey());
        }

        if (!deltaSortedMap.isEmpty()) {
            lastDates.add(deltaSortedMap.lastKey());
        }

        return lastDates.isEmpty() ? null : lastDates.last();
    }

    /**
     * Returns the date list of all the deltas and keyframes.
     * The date list is sorted in order.
     *
     * @return the date list of all the deltas and keyframes. The date list is sorted.
     */
    public List<Date> getAllDatesList() {
        return getDateList(keyframeSortedMap, deltaSortedMap);
    }

    /**
     * Returns the sorted date list of all the deltas and keyframes in the specified range of dates.
     *
     * @param fromDate    The starting date
     * @param isFromDateInc True if the specified from date should be inclusive
     * @param toDate      The ending date
     * @param isToDateInc   True if the specified to date should be inclusive
     * @return the sorted date list of all the deltas and keyframes in the specified range of dates.
     */
    public List<Date> getDateList(Date fromDate, boolean isFromDateInc, Date toDate, boolean isToDateInc) {
        final NavigableMap<Date, MetaMatrix> keyframeDeltas = keyframeSortedMap.subMap(fromDate, isFromDateInc, toDate, isToDateInc);
        final NavigableMap<Date, IDeltaMetaNetwork> deltaDeltas = deltaSortedMap.subMap(fromDate, isFromDateInc, toDate, isToDateInc);
        return getDateList(keyframeDeltas, deltaDeltas);
    }

    /**
     * Generates the sorted date list of the two specified maps
     *
     * @param keyframeMap   The keyframe map
     * @param deltaMap The delta map
     * @return the sorted date list of the dates in both maps
     */
    @SuppressWarnings("unchecked")
    private List<Date> getDateList(NavigableMap<Date, MetaMatrix> keyframeMap, NavigableMap<Date, IDeltaMetaNetwork> deltaMap) {
        // A date that has both a keyframe and a delta shows up only once in the list.
        final Set<Date> uniqueDates = new HashSet<Date>();
        uniqueDates.addAll(keyframeMap.keySet());
        uniqueDates.addAll(deltaMap.keySet());

        final ArrayList<Date> dateList = new ArrayList<Date>(uniqueDates);
        Collections.sort(dateList, DynamicMetaMatrixFactory.METADATE_COMPARATOR);
        return dateList;
    }

    /**
     * Generates a within range top to end range list that is sorted with the keyframes first followed by the deltas
     */
    public List<IMetaNetwork> getKeyframeDeltaList() {
        @SuppressWarnings("unchecked")
        final NavigableMap<Date, MetaMatrix> keyframeMap = keyframeSortedMap;
        @SuppressWarnings("unchecked")
        final NavigableMap<Date, IDeltaMetaNetwork> deltaMap = deltaSortedMap;

        return getKeyframeDeltaList(keyframeMap, deltaMap, true);
    }

    /**
     * Generates the top of the dynamic list to the specified toDate that is sorted with the keyframes first followed by the deltas
     * sorted with the exception of the keyframe with the null key is sorted to the top of the meta list.
     *
     * @param toDate        The specified to Date
     * @param isToDateInc True if specified to date is to be inclusive
     * @return a within range top to end range list that is sorted with the keyframes first followed by the deltas
     */
    public List<IMetaNetwork> getKeyframeDeltaHeadList(Date toDate, boolean isToDateInc) {
        // The null-dated keyframe is only asked for when the head range is bounded by an inclusive
        // null date.
        final boolean shouldAddNullKeyframe = toDate == null && isToDateInc;
        final NavigableMap<Date, MetaMatrix> keyframeMap = this.keyframeSortedMap.headMap(toDate, isToDateInc);
        final NavigableMap<Date, IDeltaMetaNetwork> deltaMap = this.deltaSortedMap.headMap(toDate, isToDateInc);

        return getKeyframeDeltaList(keyframeMap, deltaMap, shouldAddNullKeyframe);
    }

    /**
     * Generates the specified from date to the end of the dynamic list that is sorted with the keyframes first followed by the deltas
     * sorted with the exception of the keyframe with the null key is sorted to the top of the meta list.
     *
     * @param fromDate        The specified from date
     * @param isFromDateInc True if the specified from date is to be inclusive
     * @return a within range top to end range list that is sorted with the keyframes first followed by the deltas
     */
    public List<IMetaNetwork> getKeyframeTailDeltaList(Date fromDate, boolean isFromDateInc) {
        // The null-dated keyframe is only asked for when the tail starts at an inclusive null
        // date.
        final boolean shouldAddNullKeyframe = fromDate == null && isFromDateInc;
        final NavigableMap<Date, MetaMatrix> keyframeMap = this.keyframeSortedMap.tailMap(fromDate, isFromDateInc);
        final NavigableMap<Date, IDeltaMetaNetwork> deltaMap = this.deltaSortedMap.tailMap(fromDate, isFromDateInc);

        return getKeyframeDeltaList(keyframeMap, deltaMap, shouldAddNullKeyframe);
    }

    public List<IMetaNetwork> getKeyframeDeltaList(Date fromDate, boolean isFromDateInc, Date toDate, boolean isToDateInc) {
        // The upper bound plays no part here: only an inclusive null lower bound asks for the
        // null-dated keyframe.
        final boolean shouldAddNullKeyframe = fromDate == null && isFromDateInc;
        final NavigableMap<Date, MetaMatrix> keyframeMap = this.keyframeSortedMap.subMap(fromDate, isFromDateInc, toDate, isToDateInc);
        final NavigableMap<Date, IDeltaMetaNetwork> deltaMap = this.deltaSortedMap.subMap(fromDate, isFromDateInc, toDate, isToDateInc);
        return getKeyframeDeltaList(keyframeMap, deltaMap, shouldAddNullKeyframe);
    }

    /**
     * Generates the range list that is sorted with the keyframes first followed by the deltas
     * sorted with the exception of the keyframe with the null key is sorted to the top of the meta list.
     * If the null keyframe is required and it needs to be added, then add it in
     *
     * @return a within range top to end range list that is sorted with the keyframes first followed by the deltas
     */
    private List<IMetaNetwork> getKeyframeDeltaList(NavigableMap<Date, MetaMatrix> keyframeMap, NavigableMap<Date, IDeltaMetaNetwork> deltaMap, boolean shouldAddNullKeyframe) {
        final List<IMetaNetwork> metaList = new ArrayList<IMetaNetwork>();
        metaList.addAll(keyframeMap.values());
        // The keyframes are added before the deltas, but this order is not kept: the sort below
        // reorders the whole list with KEYFRAME_DELTA_COMPARATOR.
        metaList.addAll(deltaMap.values());

        // A null key only counts if the range map itself holds it. Ranges with a non-null bound
        // can leave out the null-dated keyframe even though the full map has one.
        final boolean hasNullKeyframe = keyframeMap.size() > 0 && keyframeMap.containsKey(null);

        // This is only reached when the lower bound is null and inclusive. The null-dated keyframe
        // is then pulled from the full map so it heads the list. If the range already holds it, it
        // is not added a second time.
        if (shouldAddNullKeyframe && !hasNullKeyframe) {
            MetaMatrix emptyKeyframe = keyframeSortedMap.get(null);
            if (emptyKeyframe != null) {
                metaList.add(emptyKeyframe);
            }
        }
        Collections.sort(metaList, DynamicMetaMatrixFactory.KEYFRAME_DELTA_COMPARATOR);
        return metaList;
    }

    /**
     * Returns the meta network at the specified date by creating it through a combination of keyframe
     * and deltas if it cannot be found. If no network can be found, then it returns null.
     *
     * @param date the specified date
     * @return the meta network at the specified date by creating it through a combination of keyframe
     * and deltas if it cannot be found. If no network can be found, then it returns null.
     */
    @Override
    public MetaMatrix createMetaMatrix(Date date) {
        return createMetaMatrix(date, true);
    }

    public MetaMatrix createMetaMatrix(Date date, boolean isToDateInc) {
        return createMetaMatrix(null, date, isToDateInc);
    }

    public MetaMatrix getOrCreateMetaMatrix(Date date) {
        MetaMatrix metaMatrix = getKeyframeMetaNetwork(date);
        if (metaMatrix == null) {
            metaMatrix = createMetaMatrix(date);
        }

        return metaMatrix;
    }

    /**
     * Creates a meta matrix up to date and including the specified date or if the tail start is null
     * or is out of range of the date.
     *
     * @param tailStart     The optional start meta matrix to
     * @param date          The specified date
     * @param isToDateInc The flag that determines if the specified date will be inclusive
     * @return a meta matrix up to date and including the specified date or if the tail start is null
     * or is out of range of the date.
     */
    public MetaMatrix createMetaMatrix(MetaMatrix tailStart, Date date, boolean isToDateInc) {
        // In emulation mode only one network is kept. The first keyframe is returned as is, not as
        // a copy, and the date argument is ignored.
        if (isMetaMatrixEmulation()) {
            return getMetaMatrix();
        }

        // A caller-supplied tailStart is changed in place by the deltas below. The method only
        // copies when it starts from a stored keyframe.
        MetaMatrix metaNetwork = tailStart;
        if (tailStart == null) {
            metaNetwork = getStartingKeyframe(date, isToDateInc);
        } else {
            final MetaDate tailStartDate = tailStart.getDate();
            // Start again from a stored keyframe if one lies after tailStart and not after the
            // target date. The deltas between them would then be applied to an outdated base.
            Map.Entry<Date, MetaMatrix> keyEntry = isToDateInc ? keyframeSortedMap.floorEntry(date) : keyframeSortedMap.lowerEntry(date);
            // METADATE_COMPARATOR is used here instead of Date.compareTo, so the order matches the
            // keyframe map, including null dates.
            if (keyEntry != null && DynamicMetaMatrixFactory.METADATE_COMPARATOR.compare(keyEntry.getKey(), tailStartDate) > 0) {
                MetaMatrix lastKeyframe = keyEntry.getValue();
                metaNetwork = new MetaMatrix(lastKeyframe); //create a copy
            }
        }

        NavigableMap<Date, IDeltaMetaNetwork> subMap = null;
        MetaDate metaNetworkDate = metaNetwork.getDate();
        // A null-dated start network has no lower bound, so every delta up to the target date is
        // applied.
        if (metaNetworkDate == null) {
            subMap = deltaSortedMap.headMap(date, isToDateInc);
        } else {
            // The lower bound is exclusive. A delta sharing the keyframe's date is treated as
            // already included in that keyframe. For example, a keyframe at t=5 with deltas at
            // t=5, t=6 and t=7 and a target of t=7 inclusive applies only t=6 and t=7.
            subMap = deltaSortedMap.subMap(metaNetworkDate, false, date, isToDateInc); //subMap isn't inclusive of lower bound
        }

        //Loop over all the deltas up to the specified date
        Collection<IDeltaMetaNetwork> deltaCollection = subMap.values();
        int m = deltaCollection.size();
        // Deltas come out of the sorted map in ascending date order. Each one builds on the result
        // of the one before.
        for (IDeltaMetaNetwork delta : deltaCollection) {
            try {
                keyframeFactory.applyDelta(metaNetwork, delta);
            } catch(Exception e) {
                e.printStackTrace();
                // If one delta fails, the result becomes null. Any later deltas are then handed a
                // null network.
                metaNetwork = null;
            }
        }

        // On success, the rebuilt network carries the requested date rather than the date of the
        // keyframe it started from.
        if (metaNetwork != null) {
            metaNetwork.setDate(date);
        }

        return metaNetwork;
    }

    /**
     * The result is always a new MetaMatrix. It is never the stored keyframe, so applying deltas
     * cannot change the stored keyframes.
     */
    private MetaMatrix getStartingKeyframe(Date date, boolean isToDateInc) {
        Map.Entry<Date, MetaMatrix> keyEntry = isToDateInc ? keyframeSortedMap.floorEntry(date) : keyframeSortedMap.lowerEntry(date);
        MetaMatrix tailEnd = null;

        // floorEntry includes a keyframe on the date itself. lowerEntry takes only keyframes
        // strictly before it.
        if (keyEntry == null) { //if there's no keyframe that's before this date, then return an empty network
            tailEnd = new MetaMatrix();
        } else {
            tailEnd = (MetaMatrix) keyEntry.getValue();
            tailEnd = new MetaMatrix(tailEnd); //create a copy
        }

        //The copy is detached from this dynamic meta network
        tailEnd.setDynamicMetaMatrix(null);
        return tailEnd;
    }

    @Override
    public List<? extends IDeltaMetaNetwork> getDeltaList() {
        return new ArrayList<IDeltaMetaNetwork>(deltaSortedMap.values());
    }

    @Override
    public List<MetaMatrix> getKeyframeList() {
        return new ArrayList<MetaMatrix>(keyframeSortedMap.values());
    }

    @Override
    public String getId() {
        // In emulation mode the id comes from the first keyframe. The result is null when there
        // are no keyframes.
        if (isMetaMatrixEmulation()) {
            return getMetaMatrix() != null ? getMetaMatrix().getId() : null;
        } else {
            return id;
        }
    }

    public void setId(String newId) {
        // The stored id is set and a change is fired only when the effective id differs.
        String oldId = getId();
        if (oldId == null || oldId.equals(newId) == false) {
            if (isMetaMatrixEmulation() && getMetaMatrix() != null) {
                getMetaMatrix().setId(newId);
            }
            id = newId;
            fireChangeEvent();
        }
    }

    @Override
    public String toString() {
        return getId();
    }

    @Override
    public MetaMatrix getMetaMatrix() {
        // The first keyframe in comparator order is treated as the network in emulation mode.
        return keyframeSortedMap.isEmpty() ? null : keyframeSortedMap.firstEntry().getValue();
    }

    @Override
    public void setDirtyBit() {
        if (isMetaMatrixEmulation() && getMetaMatrix() != null) {
            getMetaMatrix().setDirtyBit();
        }
        dirtyBit = true;
    }

    public boolean getDirtyBit() {
        //MetaMatrix backward compatible mode
        if (isMetaMatrixEmulation() && getMetaMatrix() != null) {
            return getMetaMatrix().getDirtyBit();
        }

        return dirtyBit;
    }

    /**
     * Clear the dirty flag
     */
    public void clearDirtyBit() {
        dirtyBit = false;

        //Apply this action to all the keyframe meta networks
        List<MetaMatrix> keyframeList = getKeyframeList();
        for (MetaMatrix keyframe : keyframeList) {
            keyframe.clearDirtyBit();
        }
    }

    public String getFilename() {
        return this.filename;
    }

    public void setFilename(String filename) {
        // File names are compared ignoring case. A change is pushed down to every keyframe.
        if (getFilename() == null || getFilename().equalsIgnoreCase(filename) == false) {
            this.filename = filename;

            //Update all the keyframes
            List<MetaMatrix> keyframeList = getKeyframeList();
            for (MetaMatrix metaMatrix : keyframeList) {
                metaMatrix.setFileName(filename);
            }
            fireChangeEvent();
        }
    }

    /**
     * Returns a timeline to allow the user to access all the relevant
     * time/date markings in the dynamic meta network
     *
     * @return a timeline of relevant time steps in the dynamic meta network
     */
    public IMetaMatrixTimeSeries getMarkerTimeline() {
        return new DynamicMetaMatrixTimeSeries(this, getMarkerDates());
    }

    /**
     * Gets the marker dates
     */
    public Set<Date> getMarkerDates() {
        // This is the live set, not a copy. Changes made by callers affect this network directly.
        return markers;
    }

    /**
     * Adds a marker to the dynamic meta network.
     *
     * @param creationDate the date index of the marker
     */
    public void addMarker(Date creationDate) {
        markers.add(creationDate);
    }

    /**
     * Removes a marker from the dynamic meta network.
     *
     * @param creationDate the date index of the marker
     */
    public void removeMarker(Date creationDate) {
        markers.remove(creationDate);
    }

    public void clearMarkers() {
        markers.clear();
    }

    @Override
    public int compareTo(DynamicMetaNetwork that) {
        // Throws if either id is null, which can happen in emulation mode when there are no
        // keyframes.
        return this.getId().compareTo(that.getId());
    }

    /**
     * Adds meta network image to a copy of the dynamic meta network
     *
     * @param filename The image file name on the copied dynamic meta network.
     */
    public void addImageToCopy(String filename) {
        setDirtyBit();
        imageFilenameList.add(filename);
    }

    public List<String> getImageList() {
        return imageFilenameList;
    }

    public boolean isAggregate() {
        return keyframeFactory.isUnionAggregate();
    }

    public void setAggregate(boolean unionAggregate) {
        keyframeFactory.setUnionAggregate(unionAggregate);
    }

    @Override
    public IDynamicMetaNetworkElement getContainer() {
        return this;
    }

    public void addListener(IDynamicMetaNetworkEventListener dynamicMetaNetworkEventListener) {
        eventListenerList.add(dynamicMetaNetworkEventListener);
    }

    public boolean removeListener(IDynamicMetaNetworkEventListener dynamicMetaNetworkEventListener) {
        return eventListenerList.remove(dynamicMetaNetworkEventListener);
    }

    @Override
    public boolean isEnableEvents() {
        return enableEvents;
    }

    @Override
    public boolean setEnableEvents(boolean enableEvents) {
        // Returns the previous setting so a caller can put it back after a batch of silent
        // updates.
        boolean oldEnableEvents = this.enableEvents;
        this.enableEvents = enableEvents;
        return oldEnableEvents;
    }

    @Override
    public void fireAddEvent(IDynamicMetaNetworkElement element) {
        // The dirty bit is set even when events are turned off or the element is left out.
        setDirtyBit();
        // Only elements owned by this network are reported to listeners.
        if (isEnableEvents() == false || element == null || element.getDynamicMetaNetwork() != this) {
            return;
        }

        for (IDynamicMetaNetworkEventListener eventListener : eventListenerList) {
            eventListener.addedDynamicMetaNetworkElement(element);
        }
    }

    @Override
    public void fireChangeEvent(IDynamicMetaNetworkElement element) {
        setDirtyBit();
        if (isEnableEvents() == false || element == null || element.getDynamicMetaNetwork() != this) {
            return;
        }

        for (IDynamicMetaNetworkEventListener eventListener : eventListenerList) {
            eventListener.changedDynamicMetaNetworkElement(element);
        }
    }

    @Override
    public void fireRemoveEvent(IDynamicMetaNetworkElement element) {
        setDirtyBit();
        if (isEnableEvents() == false || element == null || element.getDynamicMetaNetwork() != this) {
            return;
        }

        for (IDynamicMetaNetworkEventListener eventListener : eventListenerList) {
            eventListener.removedDynamicMetaNetworkElement(element);
        }
    }

    @Override
    public void fireClearEvent(IDynamicMetaNetworkElement element) {
        setDirtyBit();
        if (isEnableEvents() == false || element == null || element.getDynamicMetaNetwork() != this) {
            return;
        }

        for (IDynamicMetaNetworkEventListener eventListener : eventListenerList) {
            eventListener.clearedDynamicMetaNetworkElement(element);
        }
    }
}
