package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IDeltaMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkPropertyElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventListener;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Specialized Keyframe/Delta container specifically for MetaMatrix. This class is loosely coupled to MetaMatrix which
 * makes it possible to store all types of MetaNetworks. The dynamic meta matrix can be set to "emulation" mode that
 * emulates a single meta matrix. This is useful for storing dynamic meta matrix objects that do not have deltas and
 * behave like a regular MetaMatrix object.
 * 
 */
public class DynamicMetaNetwork extends MetaMatrixPropertyElement implements IDynamicMetaNetwork, IDynamicMetaNetworkPropertyElement,
		Comparable<DynamicMetaNetwork> {
	/** Orders by date; at one date a delta comes before the keyframe. */
	private static final Comparator<IMetaNetwork> KEYFRAME_DELTA_COMPARATOR = new Comparator<IMetaNetwork>() {
		public int compare(IMetaNetwork metaNetwork1, IMetaNetwork metaNetwork2) {
			int dateComparison = MetaDateUtils.NULL_DATE_COMPARATOR.compare(metaNetwork1.getDate(), metaNetwork2.getDate());
			if (dateComparison == 0) {
				// Only keyframe and delta pairs are reordered; two entries of the same kind at one
				// date compare equal, and a stable sort keeps their list order.
				if (metaNetwork1 instanceof MetaMatrix && metaNetwork2 instanceof IDeltaMetaNetwork) return 1;
				if (metaNetwork2 instanceof MetaMatrix && metaNetwork1 instanceof IDeltaMetaNetwork) return -1;
			}
			return dateComparison;
		}
	};

	/** Identity container for property keys. */
	private final PropertyIdentityContainer propertyIdentityContainer = new PropertyIdentityContainer();

	/** Keyframe factory that we use to create snapshot MetaMatrix */
	private final KeyframeFactory keyframeFactory = new KeyframeFactory();

	/** Meta Matrix identifier. */
	private String id = "";
	/** Sorted map of utility Keyframe MetaMatrix objects. */
	private final TreeMap<Date, MetaMatrix> keyframeSortedMap;

	/** Sorted map of delta meta network objects. */
	private final TreeMap<Date, IDeltaMetaNetwork> deltaSortedMap;

	/** Marker timeline. Top level markers. */
	private final HashSet<Date> markers = new HashSet<Date>();

	/** Dirty bit for saving files. */
	private boolean dirtyBit = true;

	/** Filename of the meta matrix. */
	private String filename = "";

	/** List of image filenames to copy with this dynamic meta matrix. */
	private final List<String> imageFilenameList = new ArrayList<String>();

	/** Emulate a single meta matrix while there are no deltas. */
	private boolean metaMatrixEmulation;

	/** Date mode of the keyframe dates: calendar dates or time periods. */
	private MetaDate.Mode dateMode = MetaDate.Mode.DATE;

	/** Event listeners */
	private final List<IDynamicMetaNetworkEventListener> eventListenerList = new ArrayList<IDynamicMetaNetworkEventListener>();

	/** Enable firing of events for local mutator calls. */
	private boolean enableEvents = true;

	/** Constructor */
	public DynamicMetaNetwork() {
		super();
		// Both maps use NULL_DATE_COMPARATOR so that a null date can be a key; a TreeMap in
		// natural order would throw on null.
		this.keyframeSortedMap = new TreeMap<Date, MetaMatrix>(MetaDateUtils.NULL_DATE_COMPARATOR);
		this.deltaSortedMap = new TreeMap<Date, IDeltaMetaNetwork>(MetaDateUtils.NULL_DATE_COMPARATOR);
		// A new network emulates a single meta matrix until its first delta is added.
		this.metaMatrixEmulation = true;
	}

	/**
	 * Constructor
	 * 
	 * @param id
	 */
	public DynamicMetaNetwork(final String id) {
		this();
		// This id is what getId returns only while there is no keyframe or once emulation has
		// ended.
		this.id = id;
	}

	/**
	 * Copy constructor
	 * 
	 * @param dynamicMetaNetwork
	 */
	public DynamicMetaNetwork(final DynamicMetaNetwork dynamicMetaNetwork) {
		// Only the id, emulation flag, keyframes and deltas are copied; markers, filename, images,
		// date mode, aggregate flag and listeners keep their defaults.
		this();

		// copy identifier and dynamic meta matrix emulation flag
		this.id = dynamicMetaNetwork.getId();
		// Emulation is copied before adding deltas, but addDelta switches it off anyway as soon as
		// one delta is copied.
		this.metaMatrixEmulation = dynamicMetaNetwork.isMetaMatrixEmulation();

		// copy keyframe meta matrix objects
		for (final MetaMatrix metaMatrix : dynamicMetaNetwork.getKeyframeList()) {
			// Keyframes are copied so the two networks never share MetaMatrix objects; addKeyframe
			// then relinks each copy to this instance.
			this.addKeyframe(new MetaMatrix(metaMatrix));
		}

		// copy delta meta matrix objects
		for (final IDeltaMetaNetwork deltaMetaMatrix : dynamicMetaNetwork.getDeltaList()) {
			this.addDelta(new DeltaMetaNetwork(deltaMetaMatrix));
		}
	}

	/**
	 * Constructor. Uses the given meta matrix as keyframe.
	 * 
	 * @param metaMatrix
	 */
	public DynamicMetaNetwork(final MetaMatrix metaMatrix) {
		this();
		// The given keyframe is stored and linked to this network, not copied, so it is shared
		// with the caller.
		this.id = metaMatrix.getId();
		this.addKeyframe(metaMatrix);
	}

/** {@inheritDoc} */
	@Override
	public PropertyIdentityContainer getPropertyIdentityContainer() {
		return propertyIdentityContainer;
	}

	public MetaDate.Mode getDateMode() {
		return this.dateMode;
	}

	public void setDateMode(final MetaDate.Mode dateMode) {
		this.dateMode = dateMode;
	}

	/**
	 * Flag indicating the dynamic meta matrix is in emulation mode. Meaning there are no deltas and the keyframe still
	 * exists.
	 * 
	 * @return meta matrix emulation flag
	 */
	public boolean isMetaMatrixEmulation() {
		return metaMatrixEmulation;
	}

	/**
	 * Sets the meta matrix emulation flag.
	 * 
	 * @param metaMatrixEmulation
	 */

	public void setMetaMatrixEmulation(final boolean metaMatrixEmulation) {
		// Only the flag changes; switching emulation back on while deltas exist makes
		// createMetaMatrix return the first keyframe and ignore the deltas.
		this.metaMatrixEmulation = metaMatrixEmulation;
	}

	/** {@inheritDoc} */
	@Override
	public IDynamicMetaNetwork getDynamicMetaNetwork() {
		return this;
	}

/** {@inheritDoc} */
	@Override
	public void clear() {
		// fireClearEvent(this) reaches the listeners, because this network is its own owner
		// through getDynamicMetaNetwork.
		this.keyframeSortedMap.clear();
		this.deltaSortedMap.clear();
		this.markers.clear();
		// Markers are cleared too, while emulation mode, id, filename and image list are kept.
		fireClearEvent(this);
	}

	/**
	 * Add a delta meta matrix. Date is the primary identifier for deltas; deltas without a date are not added. Adding
	 * a delta ends the meta matrix emulation mode.
	 * 
	 * @param deltaMetaNetwork
	 * @return returns true if added; false if the date is null or already exists.
	 */
	@Override
	public boolean addDelta(final IDeltaMetaNetwork deltaMetaNetwork) {
		// check for existing delta
		boolean status = false;
		// Deltas are keyed by date, so a null date or one already present is rejected and the
		// existing delta is kept.
		if ((deltaMetaNetwork.getDate() != null) && !isDeltaDate(deltaMetaNetwork.getDate())) {

			// add to deltaMap
			this.deltaSortedMap.put(deltaMetaNetwork.getDate(), deltaMetaNetwork);
			// The event is fired while emulation is still on, so setDirtyBit also marks the first
			// keyframe dirty.
			fireAddEvent(deltaMetaNetwork);

			status = true;

			// set in conversion mode. ignore events
			if (isMetaMatrixEmulation()) {
				// detected a delta; we are no longer in conversion mode
				this.setMetaMatrixEmulation(false);
			}
		}

		return status;
	}

	/**
	 * Checks if delta meta matrix exists
	 * 
	 * @param date
	 * @return returns true if delta meta matrix date exists
	 */
	public boolean isDeltaDate(final Date date) {
		return this.deltaSortedMap.containsKey(date);
	}

	/** @return returns delta count of the dynamically evolving meta matrix */
	public int getDeltaCount() {
		return this.deltaSortedMap.size();
	}

	/**
	 * Removes delta meta matrix at date. Returns delta meta matrix instance.
	 * 
	 * @param deltaDate
	 * @return returns the delta if available; null otherwise.
	 */
	@Override
	public IDeltaMetaNetwork removeDelta(final Date deltaDate) {
		final IDeltaMetaNetwork deltaMetaNetwork = this.deltaSortedMap.remove(deltaDate);
		// A missing date yields null, which fireRemoveEvent ignores apart from setting the dirty
		// bit.
		fireRemoveEvent(deltaMetaNetwork);
		return deltaMetaNetwork;
	}

	/**
	 * Add a keyframe meta matrix. Associates itself with the keyframe meta matrix. Date is the primary key but null
	 * dates are allowed to float to the head of the list.
	 * 
	 * @param keyframeMetaMatrix
	 * @return returns true if added; false if date already exists
	 */
	@Override
	public boolean addKeyframe(final MetaMatrix keyframeMetaMatrix) {
		boolean status = false;
		// A null date is allowed here; it is the one undated keyframe that sorts first, and a
		// second undated keyframe is refused.
		if (!isKeyframeDate(keyframeMetaMatrix.getDate())) {
			// associate with parent
			keyframeMetaMatrix.setDynamicMetaMatrix(this);

			// add to keyframeMap
			this.keyframeSortedMap.put(keyframeMetaMatrix.getDate(), keyframeMetaMatrix);
			fireAddEvent(keyframeMetaMatrix);
			status = true;
		}

		return status;
	}

	/**
	 * Checks if keyframe meta matrix exists
	 * 
	 * @param date
	 * @return returns true if keyframe meta matrix date exists
	 */
	public boolean isKeyframeDate(final Date date) {
		// A null date finds the undated keyframe, because the comparator accepts null.
		return this.keyframeSortedMap.containsKey(date);

	}

	/** @return returns keyframe count of dynamically evolving meta matrix */
	public int getKeyframeCount() {
		return this.keyframeSortedMap.size();
	}

	/**
	 * Removes keyframe at date.
	 * 
	 * @param keyframeDate
	 * @return returns the keyframe if it is available; null otherwise.
	 */
	@Override
	public MetaMatrix removeKeyframe(final Date keyframeDate) {
		// The removed keyframe keeps its link to this network. In emulation mode, removing the
		// first keyframe makes the next one the emulated matrix.
		final MetaMatrix keyframe = this.keyframeSortedMap.remove(keyframeDate);
		fireRemoveEvent(keyframe);
		return keyframe;
	}

	/**
	 * Get a collection of meta matrix keyframe objects between the dates
	 * 
	 * @param fromDate
	 *            start date
	 * @param toDate
	 *            end date
	 * @param toInclusive
	 *            include 'to' date
	 * @return
	 */
	public Collection<MetaMatrix> getKeyframes(final Date fromDate, final Date toDate, final boolean toInclusive) {
		// Returns a live view of the map; later adds or removes show through, and a fromDate after
		// toDate throws IllegalArgumentException.
		return this.keyframeSortedMap.subMap(fromDate, true, toDate, toInclusive).values();
	}

	/**
	 * Get a collection of meta matrix delta objects between the dates
	 * 
	 * @param fromDate
	 *            start date
	 * @param toDate
	 *            end date
	 * @param toInclusive
	 *            include 'to' date
	 * @return
	 */
	public Collection<IDeltaMetaNetwork> getDeltas(final Date fromDate, final Date toDate, final boolean toInclusive) {
		// Same live view and range rules as getKeyframes.
		return this.deltaSortedMap.subMap(fromDate, true, toDate, toInclusive).values();
	}

	/**
	 * Convenience method for sorting a given list of keyframe meta matrices.
	 * 
	 * @param keyframes
	 */
	public static void sortKeyframeList(final List<MetaMatrix> keyframes) {
		// Compares dates only; keyframes of the same date keep their order, since the sort is
		// stable.
		Collections.sort(keyframes, new Comparator<MetaMatrix>() {
			@Override
			public int compare(final MetaMatrix metaMatrix1, final MetaMatrix metaMatrix2) {
				return MetaDateUtils.NULL_DATE_COMPARATOR.compare(metaMatrix1.getDate(), metaMatrix2.getDate());
			}
		});
	}

	/**
	 * Get delta meta matrix by date
	 * 
	 * @param date
	 * @return
	 */
	public IDeltaMetaNetwork getDeltaMetaNetwork(final Date date) {
		return this.deltaSortedMap.get(date);
	}

	/**
	 * Get keyframe meta matrix by date.
	 * 
	 * @param date
	 * @return
	 */
	public MetaMatrix getKeyframeMetaNetwork(final Date date) {
		return this.keyframeSortedMap.get(date);
	}

	/** Get the keyframe meta matrix of the date, or else build the meta matrix at that date from keyframes and deltas. */
	public MetaMatrix getOrCreateMetaMatrix(final Date date) {
		MetaMatrix metaMatrix = getKeyframeMetaNetwork(date);
		if (metaMatrix == null) {
			// May be null after a failed delta, or in emulation mode when there is no keyframe.
			metaMatrix = createMetaMatrix(date);
		}
		return metaMatrix;
	}

	/** Get the keyframe meta matrix of the date, adding an empty one when there is none. */
	public MetaMatrix getOrCreateKeyframeMetaNetwork(final Date date) {
		MetaMatrix keyframe = getKeyframeMetaNetwork(date);
		if (keyframe == null) {
			// addKeyframe cannot refuse this keyframe, because no keyframe has this date yet.
			keyframe = new MetaMatrix();
			keyframe.setDate(date);
			addKeyframe(keyframe);
		}
		return keyframe;
	}

	/** @return returns first date in dynamic meta matrix */
	public Date getFirstDate() {
		final SortedSet<Date> dateSortedSet = new TreeSet<Date>(MetaDateUtils.NULL_DATE_COMPARATOR);

		if (!this.keyframeSortedMap.isEmpty()) {
			dateSortedSet.add(this.keyframeSortedMap.firstKey());
		}

		if (!this.deltaSortedMap.isEmpty()) {
			dateSortedSet.add(this.deltaSortedMap.firstKey());
		}

		// Combines the first keys of both maps through the same comparator so an undated keyframe
		// counts as the earliest entry.
		return dateSortedSet.isEmpty() ? null : dateSortedSet.first();
	}

	/** @return returns last date in dynamic meta matrix */
	public Date getLastDate() {
		final SortedSet<Date> dateSortedSet = new TreeSet<Date>(MetaDateUtils.NULL_DATE_COMPARATOR);
		if (!this.keyframeSortedMap.isEmpty()) {
			dateSortedSet.add(this.keyframeSortedMap.lastKey());
		}

		if (!this.deltaSortedMap.isEmpty()) {
			dateSortedSet.add(this.deltaSortedMap.lastKey());
		}

		// Since null sorts first, an undated keyframe is the last date only when it is the sole
		// entry.
		return dateSortedSet.isEmpty() ? null : dateSortedSet.last();
	}

	/** @return returns a sorted list of all the dates of all keyframe and delta meta matrices. */
	public List<Date> getAllDatesList() {
		return getDateList(this.keyframeSortedMap, this.deltaSortedMap);
	}

	/**
	 * @param fromRange
	 * @param fromInclusive
	 * @param toRange
	 * @param toInclusive
	 * @return returns a sorted list of dates from the date range
	 */
	public List<Date> getDateList(final Date fromRange, final boolean fromInclusive, final Date toRange,
			final boolean toInclusive) {
		// A fromRange after toRange throws IllegalArgumentException from subMap.
		return getDateList(this.keyframeSortedMap.subMap(fromRange, fromInclusive, toRange, toInclusive),
				this.deltaSortedMap.subMap(fromRange, fromInclusive, toRange, toInclusive));
	}

	/**
	 * @param navigableKeyframeMap
	 * @param navigableDeltaMap
	 * @return returns a sorted list of dates determined by the navigable maps
	 */
	private List<Date> getDateList(final NavigableMap<Date, MetaMatrix> navigableKeyframeMap,
			final NavigableMap<Date, IDeltaMetaNetwork> navigableDeltaMap) {
		// A set removes a date held by both a keyframe and a delta, so it appears once in the
		// sorted list.
		final Set<Date> dateSet = new HashSet<Date>();

		dateSet.addAll(navigableKeyframeMap.keySet());
		dateSet.addAll(navigableDeltaMap.keySet());

		final List<Date> dateList = new ArrayList<Date>(dateSet);

		// HashSet order is arbitrary, so the list is sorted afterwards.
		Collections.sort(dateList, MetaDateUtils.NULL_DATE_COMPARATOR);

		return dateList;
	}

	/**
	 * @return returns keyframe/delta list of dynamic meta matrixes
	 */
	public List<IMetaNetwork> getKeyframeDeltaList() {
		// The full map already holds any undated keyframe, so passing true never adds it twice.
		return getKeyframeDeltaList(this.keyframeSortedMap, this.deltaSortedMap, true);
	}

	/**
	 * @param date
	 * @param inclusive
	 * @return returns head list of keyframe/delta list of dynamic meta matrixes
	 */
	public List<IMetaNetwork> getKeyframeDeltaHeadList(final Date date, final boolean inclusive) {
		// A null date with inclusive set means the range begins at the undated keyframe; headMap
		// with a null bound depends on NULL_DATE_COMPARATOR accepting null.
		final boolean nullDateInclusive = (date == null) && inclusive;

		return getKeyframeDeltaList(this.keyframeSortedMap.headMap(date, inclusive),
				this.deltaSortedMap.headMap(date, inclusive), nullDateInclusive);
	}

	/**
	 * @param date
	 * @param inclusive
	 * @return returns tail list of keyframe/delta list of dynamic meta matrixes
	 */
	public List<IMetaNetwork> getKeyframeTailDeltaList(final Date date, final boolean inclusive) {
		final boolean nullDateInclusive = (date == null) && inclusive;

		// With a null date, exclusive leaves out only the undated keyframe, and inclusive keeps
		// every entry.
		return getKeyframeDeltaList(this.keyframeSortedMap.tailMap(date, inclusive),
				this.deltaSortedMap.tailMap(date, inclusive), nullDateInclusive);
	}

	/**
	 * @param fromRange
	 * @param fromInclusive
	 * @param toRange
	 * @param toInclusive
	 * @return returns list of keyframe/delta objects based on the date range.
	 */
	public List<IMetaNetwork> getKeyframeDeltaList(final Date fromRange, final boolean fromInclusive, final Date toRange,
			final boolean toInclusive) {
		final boolean nullDateInclusive = (fromRange == null) && fromInclusive;

		return getKeyframeDeltaList(this.keyframeSortedMap.subMap(fromRange, fromInclusive, toRange, toInclusive),
				this.deltaSortedMap.subMap(fromRange, fromInclusive, toRange, toInclusive), nullDateInclusive);
	}

	/**
	 * Get a list of keyframe/delta objects based on navigable maps.
	 * 
	 * @param navigableKeyframeMap
	 * @param navigableDeltaMap
	 * @param nullDateInclusive
	 * @return
	 */
	private List<IMetaNetwork> getKeyframeDeltaList(final NavigableMap<Date, MetaMatrix> navigableKeyframeMap,
			final NavigableMap<Date, IDeltaMetaNetwork> navigableDeltaMap, final boolean nullDateInclusive) {
		// Result order is the undated keyframe first, then by date, with a delta ahead of the
		// keyframe of its date. For example, keyframe d2, delta d1, delta d2 gives delta d1, delta
		// d2, keyframe d2.
		final List<IMetaNetwork> metaMatrixList = new ArrayList<IMetaNetwork>();

		// get keyframe/delta list
		metaMatrixList.addAll(navigableKeyframeMap.values());
		metaMatrixList.addAll(navigableDeltaMap.values());

		// Ranged maps that start past null do not contain the null-dated keyframe, so it is added
		// back below only when the caller's range starts at null inclusively.
		final boolean nullKeyframe = (navigableKeyframeMap.size() > 0) && navigableKeyframeMap.containsKey(null);

		// add the utility keyframe to the list if necessary
		if (nullDateInclusive && !nullKeyframe) {
			final MetaMatrix utilityKeyframe = this.keyframeSortedMap.get(null);
			if (utilityKeyframe != null) {
				metaMatrixList.add(utilityKeyframe);
			}
		}

		// sort them
		Collections.sort(metaMatrixList, KEYFRAME_DELTA_COMPARATOR);

		return metaMatrixList;
	}

	/**
	 * Create an <b>evaluated</b> MetaMatrix object at the specified date using the last known keyframe at or before
	 * the date.
	 * 
	 * @param matrixDate
	 *            evaluate up to and including the date
	 * @return
	 */
	@Override
	public MetaMatrix createMetaMatrix(final Date matrixDate) {
		// Inclusive, so a delta dated matrixDate is applied and a keyframe dated matrixDate can be
		// the starting point.
		return createMetaMatrix(matrixDate, true);
	}

	/**
	 * Create an <b>evaluated</b> MetaMatrix object at the specified date using the last known keyframe before the
	 * date.
	 * 
	 * @param matrixDate
	 *            evaluate up to the date
	 * @param inclusive
	 *            flag to include the last delta at the specified date
	 * @return
	 */
	public MetaMatrix createMetaMatrix(final Date matrixDate, final boolean inclusive) {
		// With no start matrix the start is a copy of the nearest keyframe, so stored keyframes
		// stay unchanged.
		return createMetaMatrix(null, matrixDate, inclusive);
	}

	/**
	 * Create an <b>evaluated</b> MetaMatrix object at the specified date over the specified MetaMatrix. If no start
	 * matrix is specified then use the last known keyframe MetaMatrix or a new MetaMatrix object. In emulation mode the
	 * single meta matrix is returned.
	 * 
	 * @param startMatrix
	 *            meta matrix to apply the deltas to; may be null
	 * @param matrixDate
	 *            evaluate up to the date
	 * @param inclusive
	 *            flag to include the last delta at the specified date
	 * @return returns the evaluated meta matrix; null if applying a delta failed
	 */
	public MetaMatrix createMetaMatrix(final MetaMatrix startMatrix, final Date matrixDate, final boolean inclusive) {
		/**
		 * Utility keyframe
		 */

		// use the utility keyframe and applying deltas.
		if (isMetaMatrixEmulation()) {
			// In emulation mode no deltas exist, so the stored first keyframe itself is returned,
			// not a copy; changes to the result change this network.
			return getMetaMatrix();
		}

		MetaMatrix utilityKeyframe = startMatrix;

		if (startMatrix == null) {
			// find a good starting point using the utility keyframe map
			utilityKeyframe = getStartingKeyframe(matrixDate, inclusive);
		} else {
			// Example: with startMatrix dated d1, a keyframe at d3 and matrixDate d5, evaluation
			// starts from a copy of d3 and applies the deltas after d3 up to d5.
			final Date startMatrixDate = startMatrix.getDate();

			// find the previous matrix to the specified date
			final Map.Entry<Date, MetaMatrix> floorEntry = inclusive ? this.keyframeSortedMap.floorEntry(matrixDate)
					: this.keyframeSortedMap.lowerEntry(matrixDate);

			// compare keyframe dates as a possible alternative starting point
			if (floorEntry != null) {
				final Date floorDate = floorEntry.getKey();

				// use keyframe as starting point if floor date is
				// after start meta matrix date.
				if (MetaDateUtils.NULL_DATE_COMPARATOR.compare(floorDate, startMatrixDate) > 0) {
					// A copy is used so that applying deltas never mutates the stored keyframe;
					// the caller's startMatrix, by contrast, is mutated in place when it is kept.
					utilityKeyframe = new MetaMatrix(floorEntry.getValue());
				}
			}
		}

		/**
		 * Create submap and accumulate deltas
		 */

		Map<Date, ? extends IDeltaMetaNetwork> deltaNavigableMap = null;
		// Throws NullPointerException if the caller passed no start matrix and the chosen keyframe
		// is null; getStartingKeyframe never returns null, so only a non-null startMatrix path
		// reaches here with a real object.
		final Date utilityKeyframeDate = utilityKeyframe.getDate();
		if (utilityKeyframeDate == null) {
			// A keyframe without a date sorts first under NULL_DATE_COMPARATOR, so every delta up
			// to the target date must be replayed on top of it.
			deltaNavigableMap = this.deltaSortedMap.headMap(matrixDate, inclusive);
		} else {
			// The lower bound is exclusive because a delta sharing the keyframe's date is treated
			// as already contained in that keyframe.
			deltaNavigableMap = this.deltaSortedMap.subMap(utilityKeyframeDate, false, matrixDate, inclusive);
		}

		// apply deltas
		IDeltaMetaNetwork deltaMetaNetwork;
		// The map view iterates by key, so deltas are applied in date order.
		for (final Iterator<? extends IDeltaMetaNetwork> i = deltaNavigableMap.values().iterator(); i.hasNext();) {
			deltaMetaNetwork = i.next();
			try {
				this.keyframeFactory.applyDelta(utilityKeyframe, deltaMetaNetwork);
			} catch (final Exception e) {
				e.printStackTrace();
				utilityKeyframe = null;
			}
		}

		// set the date of the evaluated keyframe
		if (utilityKeyframe != null) {
			// The evaluated copy takes the requested date, so a matrix built for a date between
			// two deltas reports that date and not the last delta's date.
			utilityKeyframe.setDate(matrixDate);
		}

		return utilityKeyframe;
	}

	/**
	 * Get an instance of a utility keyframe meta matrix. Used for constructing a keyframe meta matrix instance from
	 * deltas.
	 * 
	 * @param date
	 * @param inclusive
	 * @return
	 */
	private MetaMatrix getStartingKeyframe(final Date date, final boolean inclusive) {
		// find the previous matrix to the specified date
		final Map.Entry<Date, MetaMatrix> floorEntry = inclusive ? this.keyframeSortedMap.floorEntry(date) : this.keyframeSortedMap
				.lowerEntry(date);

		// setup for iterating
		MetaMatrix utilityKeyframe = null;

		// previous value
		if (floorEntry == null) {
			// No keyframe at or before the date: deltas are replayed onto an empty matrix.
			utilityKeyframe = new MetaMatrix();
		} else {
			// Copied so that evaluation never alters the stored keyframe.
			utilityKeyframe = new MetaMatrix(floorEntry.getValue());
		}

		// detach the copy from this dynamic meta network
		utilityKeyframe.setDynamicMetaMatrix(null);

		return utilityKeyframe;
	}

/** {@inheritDoc} */
	@Override
	public List<? extends IDeltaMetaNetwork> getDeltaList() {
		// A new list in date order; changing it does not change the network.
		return new ArrayList<IDeltaMetaNetwork>(this.deltaSortedMap.values());
	}

/** {@inheritDoc} */
	@Override
	public List<MetaMatrix> getKeyframeList() {
		// A new list in date order, with the undated keyframe first.
		return new ArrayList<MetaMatrix>(this.keyframeSortedMap.values());
	}

/** {@inheritDoc} */
	@Override
	public String getId() {
		if (isMetaMatrixEmulation()) {
			// In emulation mode the id lives on the first keyframe; with no keyframes it is this
			// network's own id.
			return getMetaMatrix() == null ? this.id : getMetaMatrix().getId();
		} else {
			return this.id;
		}
	}

	/**
	 * Set the meta network id.
	 * 
	 * @param id
	 */
	public void setId(final String id) {
		final String existingId = getId();
		// Compares against the effective id, so in emulation mode the keyframe's id, not the
		// stored field, decides whether anything changes.
		if ((existingId == null) || !existingId.equals(id)) {

			if (isMetaMatrixEmulation() && (getMetaMatrix() != null)) {
				// Keeps the emulated keyframe's id in step, since getId reads it from there while
				// emulation lasts.
				getMetaMatrix().setId(id);
			}

			// The field is set even in emulation mode, so the id is kept if emulation ends or the
			// keyframe is removed.
			this.id = id;
			// With no elements, fireChangeEvent only sets the dirty bit and calls no listener.
			fireChangeEvent();
		}
	}

/** {@inheritDoc} */
	@Override
	public String toString() {
		return getId();
	}

	/**
	 * This implementation returns the <b>utility</b> keyframe MetaMatrix object.
	 * 
	 * @return the MetaMatrix object. WARNING!!! MAY RETURN NULL.
	 */
	@Override
	public MetaMatrix getMetaMatrix() {
		// The first entry is the undated keyframe when one exists, because null dates sort first.
		return this.keyframeSortedMap.isEmpty() ? null : this.keyframeSortedMap.firstEntry().getValue();
	}

/** {@inheritDoc} */
	@Override
	public void setDirtyBit() {
		// set dirty bit in static matrix
		if (isMetaMatrixEmulation() && (getMetaMatrix() != null)) {
			// The emulated keyframe carries the state that getDirtyBit reads in emulation mode, so
			// both flags are set.
			getMetaMatrix().setDirtyBit();
		}
		this.dirtyBit = true;
	}

	/**
	 * If enabled then call the getDirtyBit() on the single MetaMatrix; otherwise return the current state of dirtyBit;
	 */
	public boolean getDirtyBit() {
		// use dirty bit of static matrix
		if (isMetaMatrixEmulation() && (getMetaMatrix() != null)) {
			return getMetaMatrix().getDirtyBit();
		}
		return this.dirtyBit;
	}

	/**
	 * Clear the dirty bit on the dynamic meta matrix as well as on all the keyframes contained within.
	 */
	public void clearDirtyBit() {
		// Unlike setDirtyBit, this reaches every keyframe, not only the emulated one.
		this.dirtyBit = false;

		// clear all the keyframe meta matrix dirty bits

		for (final MetaMatrix keyframeMetaMatrix : this.getKeyframeList()) {
			keyframeMetaMatrix.clearDirtyBit();
		}
	}

	/**
	 * Gets the filename of the meta matrix object.
	 * 
	 * @return
	 */
	public String getFilename() {
		return this.filename;
	}

	/**
	 * Set file name. Set the file names of all the keyframe meta matrix instances.
	 * 
	 * @param userFilename
	 */
	public void setFilename(final String userFilename) {
		// Filenames are compared case-insensitively; a change only in letter case does not
		// propagate or fire an event.
		if ((getFilename() == null) || !getFilename().equalsIgnoreCase(userFilename)) {
			// A null userFilename passes the check above, and it is stored and handed to each
			// keyframe.
			this.filename = userFilename;

			for (final MetaMatrix metaMatrix : getKeyframeList()) {
				metaMatrix.setFileName(userFilename);
			}

			// fire change event
			fireChangeEvent();
		}
	}

	/**
	 * Get the marker timeline iterator.
	 */
	public IMetaMatrixTimeSeries getMarkerTimeline() {
		final Set<Date> dateSet = getMarkerDates();
		return new DynamicMetaMatrixTimeSeries(this, dateSet);
	}

	/** @return returns the marker date set. */
	public Set<Date> getMarkerDates() {
		// The live set is returned, so callers' edits change the markers directly.
		return this.markers;
	}

	/**
	 * Adds a marker date.
	 * 
	 * @param date
	 */
	public void addMarker(final Date date) {
		// Duplicate dates are absorbed by the set. Markers are not checked against keyframe or
		// delta dates and do not set the dirty bit.
		this.markers.add(date);

	}

	/**
	 * Removes a marker date.
	 * 
	 * @param date
	 */
	public void removeMarker(final Date date) {
		this.markers.remove(date);
	}

	/**
	 * Removes all marker dates.
	 */
	public void clearMarkers() {
		this.markers.clear();
	}

/** {@inheritDoc} */
	@Override
	public int compareTo(final DynamicMetaNetwork tDynamicMetaNetwork) {
		// Throws NullPointerException when either id is null, which happens in emulation mode with
		// no keyframes.
		return getId().compareTo(tDynamicMetaNetwork.getId());
	}

	/**
	 * Add this image filename to the copied meta matrix list.
	 * 
	 * @param imageFilename
	 */
	public void addImageToCopy(final String imageFilename) {
		// Duplicate names are kept in the list.
		this.setDirtyBit();
		this.imageFilenameList.add(imageFilename);
	}

	/**
	 * Get image list. Returned collection is modifiable.
	 * 
	 * @return collection of imagefilenames to copy with this dynamic meta matrix
	 */
	public List<String> getImageList() {
		return this.imageFilenameList;
	}

	/**
	 * @return returns the union aggregate flag
	 */
	public boolean isAggregate() {
		// The flag is held by the keyframe factory, so it changes how later createMetaMatrix calls
		// apply deltas.
		return this.keyframeFactory.isUnionAggregate();
	}

	/**
	 * Aggregate in union mode.
	 * 
	 * @param aggregate
	 */
	public void setAggregate(final boolean aggregate) {
		this.keyframeFactory.setUnionAggregate(aggregate);
	}

	/** {@inheritDoc} */
	@Override
	public IDynamicMetaNetworkPropertyElement getContainer() {
		return this;
	}

	/**
	 * Adds an event listener.
	 * 
	 * @param eventListener
	 */
	public void addListener(final IDynamicMetaNetworkEventListener eventListener) {
		// A listener added twice is called twice for each event.
		this.eventListenerList.add(eventListener);
	}

	/**
	 * Removes an event listener.
	 * 
	 * @param eventListener
	 * @return returns true if the listener was registered
	 */
	public boolean removeListener(final IDynamicMetaNetworkEventListener eventListener) {
		// Removes one registration only.
		return this.eventListenerList.remove(eventListener);
	}

/** {@inheritDoc} */
	@Override
	public boolean isEnableEvents() {
		return this.enableEvents;
	}

/** {@inheritDoc} */
	@Override
	public boolean setEnableEvents(final boolean enableEvents) {
		final boolean status = this.enableEvents;
		// The previous value is returned so callers can restore it after a batch of silent
		// mutations.
		this.enableEvents = enableEvents;
		return status;
	}

/** {@inheritDoc} */
	@Override
	public void fireAddEvent(final IDynamicMetaNetworkElement... events) {
		// The dirty bit is set even when events are disabled or the element is ignored, so saving
		// still notices the change.
		setDirtyBit();

		// Elements that belong to another network are ignored, which is why addKeyframe links the
		// keyframe before calling this.
		for (final IDynamicMetaNetworkElement event : events) {
			if (!isEnableEvents() || (event == null) || (event.getDynamicMetaNetwork() != this)) {
				continue;
			}

			// fire the added event
			for (final IDynamicMetaNetworkEventListener eventListener : this.eventListenerList) {
				// A listener that adds or removes listeners during this call makes the loop throw
				// ConcurrentModificationException.
				eventListener.addedDynamicMetaNetworkElement(event);
			}
		}

	}

/** {@inheritDoc} */
	@Override
	public void fireChangeEvent(final IDynamicMetaNetworkElement... events) {
		setDirtyBit();

		// check if events are enabled and if the event is associated with this DynamicMetaNetwork.
		// Null events
		// are ignored.
		for (final IDynamicMetaNetworkElement event : events) {
			if (!isEnableEvents() || (event == null) || (event.getDynamicMetaNetwork() != this)) {
				continue;
			}

			// fire the changed event
			for (final IDynamicMetaNetworkEventListener eventListener : this.eventListenerList) {
				eventListener.changedDynamicMetaNetworkElement(event);
			}
		}
	}

/** {@inheritDoc} */
	@Override
	public void fireRemoveEvent(final IDynamicMetaNetworkElement... events) {
		setDirtyBit();

		// check if events are enabled and if the event is associated with this DynamicMetaNetwork.
		// Null events
		// are ignored.
		for (final IDynamicMetaNetworkElement event : events) {
			// Keyframe removal events reach listeners because removeKeyframe leaves the keyframe
			// linked to this network.
			if (!isEnableEvents() || (event == null) || (event.getDynamicMetaNetwork() != this)) {
				continue;
			}

			// fire the removed event
			for (final IDynamicMetaNetworkEventListener eventListener : this.eventListenerList) {
				eventListener.removedDynamicMetaNetworkElement(event);
			}
		}
	}

/** {@inheritDoc} */
	@Override
	public void fireClearEvent(final IDynamicMetaNetworkElement... events) {
		setDirtyBit();

		// check if events are enabled and if the event is associated with this DynamicMetaNetwork.
		// Null events
		// are ignored.
		for (final IDynamicMetaNetworkElement event : events) {
			if (!isEnableEvents() || (event == null) || (event.getDynamicMetaNetwork() != this)) {
				continue;
			}

			// fire the cleared event
			for (final IDynamicMetaNetworkEventListener eventListener : this.eventListenerList) {
				eventListener.clearedDynamicMetaNetworkElement(event);
			}
		}
	}
}
