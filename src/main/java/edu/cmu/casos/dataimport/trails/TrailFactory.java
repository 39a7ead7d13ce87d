/*
 * Builds output networks from an EgoTrailsDataset. createOutputTransitionNetworks drives it: for
 * each trail it fills a TrailStates.Options, then builds an ego-by-state frequency graph,
 * state-to-state transition count graphs (plus average-duration graphs when a duration is given)
 * and two summary nodesets, all in one new MetaMatrix, and finally copies node titles from the
 * dataset's target nodesets. The graph builders walk the data through TrailStates.forEach and
 * TrailTransitions.forEach callbacks and create nodes as states appear. The three
 * createTrailsDynamicMetaNetwork methods turn trails into keyframes of a DynamicMetaNetwork or
 * read such a network back into a new dataset.
 */
package edu.cmu.casos.dataimport.trails;

import edu.cmu.casos.loom.algorithms.TransitionCalculations;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;

import java.text.ParseException;
import java.util.BitSet;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TrailFactory {
	public static Graph createTransitionGraph(
			final EgoNodesetTrail egoNodesetTrail, String transitionGraphName,
			MetaMatrix metaMatrix) {
		// The trail's target nodeset is re-created from its info in the output matrix, so graph
		// nodes live there and not in the dataset. Source and target are the same nodeset, which
		// makes the graph square, state to state.
		Nodeset targetNodeset = egoNodesetTrail.getTargetNodeset().getInfo()
				.getOrCreate(metaMatrix);
		return metaMatrix.getOrCreateNetwork(transitionGraphName,
				targetNodeset, targetNodeset);
	}

	public static Graph createTransitionCountGraph(
			final EgoTrailsDataset trails, final List<String> egoIds,
			final EgoNodesetTrail egoNodesetTrail, TrailStates.Options options,
			String countGraphName, MetaMatrix metaMatrix) {
		final Graph transitionCountGraph = createTransitionGraph(
				egoNodesetTrail, countGraphName, metaMatrix);
		final Nodeset transitionNodeset = transitionCountGraph
				.getSourceNodeset();
		// Each transition ensures both states exist and adds 1 to their edge, so the link value is
		// how often that transition occurred across the chosen egos; two A-to-B moves give 2.
		TrailTransitions.forEach(trails.getEgoNodeset(), egoIds,
				egoNodesetTrail, options, new TrailTransitions.IForEachEgoTransition() {

					@Override
					public void transition(String egoId,
							boolean isNullTransition,
							String normalizedEgoStateId,
							String normalizedNextEgoStateId, long timeStamp) {
						transitionNodeset.addNode(normalizedEgoStateId);
						transitionNodeset.addNode(normalizedNextEgoStateId);
						transitionCountGraph.incrementLinkValue(
								normalizedEgoStateId,
								normalizedNextEgoStateId, 1f);
					}
				});

		return transitionCountGraph;
	}

	public static Graph createTransitionDurationGraph(
			final EgoTrailsDataset trails, final List<String> egoIds,
			final EgoNodesetTrail egoNodesetTrail, TrailStates.Options options,
			String durationGraphName, final Duration duration,
			MetaMatrix metaMatrix) {
		final Graph transitionDurationGraph = createTransitionGraph(
				egoNodesetTrail, durationGraphName, metaMatrix);
		final Nodeset transitionNodeset = transitionDurationGraph
				.getSourceNodeset();
		TrailTransitions.forEach(trails.getEgoNodeset(), egoIds,
				egoNodesetTrail, options, new TrailTransitions.IForEachEgoTransition() {

					@Override
					public void transition(String egoId,
							boolean isNullTransition,
							String normalizedEgoStateId,
							String normalizedNextEgoStateId, long timeStamp) {
						transitionNodeset.addNode(normalizedEgoStateId);
						transitionNodeset.addNode(normalizedNextEgoStateId);
						// Durations are summed per edge, so this graph holds totals until
						// createTransitionGraphs divides them by the counts.
						float linkValue = (float) TransitionCalculations.computeDuration(timeStamp,
								duration);
						transitionDurationGraph.incrementLinkValue(
								normalizedEgoStateId,
								normalizedNextEgoStateId, linkValue);
					}
				});

		return transitionDurationGraph;
	}

	public static void createTransitionGraphs(final EgoTrailsDataset trails,
			final List<String> egoIds, final EgoNodesetTrail egoNodesetTrail,
			TrailStates.Options options, Duration duration,
			MetaMatrix metaMatrix)
			throws DuplicateNodesetException, DuplicateGraphException {

		// Graph names are derived from the trail id, for example "Doctor-Transition Count".
		String trailId = egoNodesetTrail.getTrailId();

		// Generate the count graphs
		final Graph transitionCountGraph = createTransitionCountGraph(trails,
				egoIds, egoNodesetTrail, options, trailId + "-Transition Count",
				metaMatrix);

		// If a duration is specified, compute the expected duration of each transition (a.k.a. latency)
		if (duration != null) {
			final Graph transitionDurationGraph = createTransitionDurationGraph(
					trails, egoIds, egoNodesetTrail, options, trailId
							+ "-Transition Avg Duration", duration, metaMatrix);
			// The summed durations become averages: a total of 6 over 3 counted transitions gives
			// 2. Indexes are read straight from the count graph, so this relies on both graphs
			// being built on the same output nodeset by the same traversal and options.
			transitionDurationGraph.transformEachEdge(new Graph.ITransformEachEdge() {

				@Override
				public float edge(int sourceIndex, int targetIndex,
						float currentValue) {
					float linkValue = 0;
					float totalCount = transitionCountGraph.getLinkValue(
							sourceIndex, targetIndex);
					// An edge with no recorded count gets 0 instead of a division by zero.
					if (totalCount != 0) {
						linkValue = currentValue / totalCount;
					}
					return linkValue;
				}

			});

		}

	}

	public static Graph createStateFrequencyGraph(final EgoTrailsDataset trails,
			final List<String> egoIds, final EgoNodesetTrail egoNodesetTrail,
			TrailStates.Options options, MetaMatrix metaMatrix) throws DuplicateNodesetException {

		// result goes from ego nodeset to target nodeset
		String frequencyGraphName = egoNodesetTrail.getTrailId()
				+ "-Frequency";
		// The ego nodeset is re-created in the output matrix; requested ids that the dataset lacks
		// are skipped instead of failing.
		Nodeset egoNodeset = trails.getEgoNodeset().getInfo()
				.getOrCreate(metaMatrix);
		// copy the egos to the source/output ego nodeset
		for (String egoId : egoIds) {
			OrgNode orgNode = trails.getEgoNodeset().getNode(egoId);
			if (orgNode != null) {
				egoNodeset.getOrCopyNode(orgNode);
			}
		}

		final Nodeset outputTargetNodeset = egoNodesetTrail.getTargetNodeset()
				.getInfo().getOrCreate(metaMatrix);
		final Graph result = metaMatrix.getOrCreateNetwork(frequencyGraphName,
				egoNodeset, outputTargetNodeset);

		TrailStates.forEach(trails.getEgoNodeset(), egoIds, egoNodesetTrail,
				options, new TrailStates.IForEachEgoState() {

					@Override
					public void state(String egoId, String normalizedEgoState,
							long timeStamp, int mostLikelyTrailParameters) {
						// The state node is created on first visit, and the ego-to-state link
						// gains 1 per visit, so its value counts how many times that ego was in
						// that state.
						outputTargetNodeset.getOrCreateNode(normalizedEgoState);
						result.incrementLinkValue(egoId, normalizedEgoState,
								1f);

					}
				});
		return result;
	}

	public static MetaMatrix createOutputTransitionNetworks(String networkName,
			EgoTrailsDataset trails, List<EgoNodesetTrail> egoNodesetTrails,
			List<String> egoIds, Map<Nodeset, BitSet> targetMasks,
			Duration duration, int dimension,
			String dimensionSeparator, boolean translateToMinimumStartState,
			boolean compressNextStateOrdinals, long restartStateCount) throws Exception {

		// The dimension is part of the matrix name, for example "Trails - dimension 2".
		MetaMatrix metaMatrix = new MetaMatrix(networkName + " - dimension "
				+ dimension);
		// Events stay off on the returned matrix, since nothing here turns them back on.
		metaMatrix.setEnableEvents(false);

		for (EgoNodesetTrail egoNodesetTrail : egoNodesetTrails) {

			// Masks are keyed by the trail's dataset target nodeset; a null map or a missing key
			// leaves the mask null.
			BitSet targetMask = targetMasks == null ? null : targetMasks.get(egoNodesetTrail.getTargetNodeset());
			TrailStates.Options options = new TrailStates.Options();
			options.targetMask = targetMask;
			options.dimension = dimension;
			options.dimensionSeparator = dimensionSeparator;
			options.translateToMinimumStart = translateToMinimumStartState;
			options.compressOrdinals = compressNextStateOrdinals;
			setRestartInterval(options, duration, restartStateCount);
			// All four builders write into the same matrix, and the two summaries need the trail's
			// ego count to match the ego nodeset size.
			createStateFrequencyGraph(trails, egoIds, egoNodesetTrail, options, metaMatrix);
			createTransitionGraphs(trails, egoIds, egoNodesetTrail, options,
					duration, metaMatrix);
			createTrailSummaryNodeset(trails, egoIds, egoNodesetTrail, options,
					duration, metaMatrix);
			createEgoSummaryNodeset(trails, egoIds, egoNodesetTrail, options,
					duration, metaMatrix);
		}

		for (Nodeset targetNodeset : trails.getTargetNodesets()) {
			// Output nodesets are found by id; a target that produced no output is null here and
			// is skipped.
			Nodeset outputTargetNodeset = metaMatrix.getNodeset(targetNodeset
					.getId());
			if (outputTargetNodeset != null) {
				// copy node titles, if necessary
				for (String nodeId : (List<String>) (List) outputTargetNodeset.getNodeIds()) {
					String title = targetNodeset.getNodeTitle(nodeId);
					if ("N/A" != title) {
						outputTargetNodeset.setNodeTitle(nodeId, title);
					}
				}
			}
		}

		return metaMatrix;
	}

	public static void setRestartInterval(TrailStates.Options options, Duration duration, long restartStateCount) {
		// Without a duration the restart interval is a state count; with one it becomes a time
		// gap, so if toMilliseconds gives 60,000 a count of 3 means 180,000 ms. Only one of the
		// two option fields is set.
		if (duration == null) {
			options.restartStateCount = restartStateCount;
		}
		else {
			options.restartStateGapMilliseconds = restartStateCount * TransitionCalculations.toMilliseconds(duration);
		}
	}

	// Returns value as a percentage of total, or 0 when total is 0
	public static float getRatioAsPercent(float value, float total) {
		// For example, 5 out of 20 gives 100 * 0.25 = 25.
		return total == 0 ? 0 : 100 * (value / total);
	}

	public static Nodeset createTrailSummaryNodeset(final EgoTrailsDataset trails,
			final List<String> egoIds, final EgoNodesetTrail egoNodesetTrail,
			TrailStates.Options options, Duration duration, MetaMatrix metaMatrix) throws Exception {
		
		Nodeset egoNodeset = trails.getEgoNodeset();
		// if there were no states visited, there is nothing to summarize
		if (egoNodesetTrail.getTargetNodeset().size() == 0) {
			return null;
		} 
		else if (egoNodeset.size() != egoNodesetTrail.getEgoCount()) {
			// There should be a one-to-one mapping between trails and the parent ego nodeset
			throw new Exception(
					"Ego nodeset and nodeset trail have different sizes.");
		}
		// The nodeset is looked up by name and then cleared, so a rerun replaces its earlier
		// contents. Unlike the per-ego summary, no ego nodes are added before writing.
		Nodeset summaryNodeset = metaMatrix.getOrCreateNodeset(
				egoNodesetTrail.getTrailId() + "-Trail Summary",
				NodesetType.Unknown.toString());
		summaryNodeset.clearNodes();
		summaryNodeset.clearPropertyIdentities();
		TrailSummaryWriter writer = new TrailSummaryWriter(summaryNodeset);
		TrailSummaryStatistics statistics = new TrailSummaryStatistics(egoNodeset, egoIds, egoNodesetTrail, options, duration);
		// One statistics object is reused: it is run for each ego, and its result is written
		// before the next run.
		for (String egoId : egoIds) {
			statistics.run(egoId);
			writer.write(egoId, statistics);
		}
		
		return summaryNodeset;
	}

	public static Nodeset createEgoSummaryNodeset(final EgoTrailsDataset trails,
			final List<String> egoIds, final EgoNodesetTrail egoNodesetTrail,
			TrailStates.Options options, Duration duration, MetaMatrix metaMatrix) throws Exception {
		
		Nodeset egoNodeset = trails.getEgoNodeset();
		// if there were no states visited, there is nothing to summarize
		if (egoNodesetTrail.getTargetNodeset().size() == 0) {
			return null;
		} 
		else if (egoNodeset.size() != egoNodesetTrail.getEgoCount()) {
			// There should be a one-to-one mapping between trails and the parent ego nodeset
			throw new Exception(
					"Ego nodeset and nodeset trail have different sizes.");
		}
		Nodeset summaryNodeset = metaMatrix.getOrCreateNodeset(
				egoNodesetTrail.getTrailId() + "-Summary",
				NodesetType.Unknown.toString());
		summaryNodeset.clearNodes();
		summaryNodeset.clearPropertyIdentities();
		// One node per requested ego id is added before any statistics are written for it.
		summaryNodeset.addNodes(egoIds);

		TrailSummaryEgoWriter writer = new TrailSummaryEgoWriter(summaryNodeset);
		TrailSummaryStatistics statistics = new TrailSummaryStatistics(egoNodeset, egoIds, egoNodesetTrail, options, duration);
		for (String egoId : egoIds) {
			statistics.run(egoId);
			writer.write(egoId, statistics);
		}

		return summaryNodeset;
	}


	/**
	 * Returns 0 for an empty array; ints are summed into a float.
	 */
	static float sum(int[] values) {
		float sum = 0;
		for (int sum2 : values) {
			sum += sum2;
		}
		return sum;
	}

	/**
	 * With no duration the result is a flat 1. Otherwise the total duration of the masked
	 * transitions is converted by computeDuration and divided by their count, so a converted total
	 * of 10 over 4 transitions gives 2.5, and zero transitions give 0.
	 */
	public static float averageTransitionDuration(EgoTrail trail, Duration duration, BitSet potentialTargets) {
		if (duration == null) {
			return 1;
		}
		 
		int transitionCount = trail.transitionCount(potentialTargets);
		
		long durationMilliseconds = trail.totalDurationInMilliseconds(potentialTargets);
		return (float)((transitionCount == 0) ? 
							 0.0 
						:	 TransitionCalculations.computeDuration(durationMilliseconds, duration) / transitionCount);
	}
	

	public static void createTrailsDynamicMetaNetwork(
			final EgoTrailsDataset trails, final List<String> egoIds,
			final EgoNodesetTrail egoNodesetTrail, 
			final Duration duration,
			TrailStates.Options options, final DynamicMetaNetwork output) {

		final Nodeset egoNodeset = trails.getEgoNodeset();
		final Nodeset targetNodeset = egoNodesetTrail.getTargetNodeset();
		final NodesetInfo sourceInfo = trails.getEgoNodeset().getInfo();
		final NodesetInfo targetInfo = egoNodesetTrail.getTargetNodeset().getInfo();
		
		// Decide which date mode to use in the output dynamic meta network
		final DateMode dateMode;
		// TIMESTAMP and the ordinal modes keep their own mode only when a duration is given and
		// fall back to ORDINAL otherwise; PERIOD always stays PERIOD.
		switch (egoNodesetTrail.getDateMode()) {
			case TIMESTAMP:
				dateMode = (duration != null) ? egoNodesetTrail.getDateMode() : DateMode.ORDINAL;
				break;
			case ORDINAL:
			case ORDINAL_LABELED:
				dateMode = (duration != null) ? egoNodesetTrail.getDateMode() : DateMode.ORDINAL;
				break;
			case PERIOD:
				dateMode = DateMode.PERIOD;
				break;
			default:
				dateMode = null;
				break;
		}

		final GraphInfo targetGraphInfo = new GraphInfo(egoNodesetTrail.getTrailId(),
				sourceInfo, targetInfo);
		TrailStates.forEach(trails.getEgoNodeset(), egoIds, egoNodesetTrail,
				options, new TrailStates.IForEachEgoState() {

					public void state(String egoId, String normalizedState,
							long timeStamp, int trailIndex) {
						MetaDate metaDate = null;
						switch (dateMode) {
							case ORDINAL:
								// Ordinal keyframes are labelled by the state's position in its
								// trail, so the i-th state of every ego lands in the same
								// keyframe.
								metaDate = new MetaDate(Long.toString(trailIndex));
								break;
							case ORDINAL_LABELED:
								metaDate = new MetaDate(Long.toString(trailIndex));
								break;
							case PERIOD:
								// In period mode the timestamp holds a period index, which is
								// mapped to that period's label.
								metaDate = new MetaDate(egoNodesetTrail.getTimePeriod((int)timeStamp));
								break;
							case TIMESTAMP:
								// duration is non-null here, because TIMESTAMP is chosen only when
								// a duration is given. The date is moved into its aggregate
								// interval, and a ParseException silently drops that one state.
								Date date = new Date(timeStamp);
								try {
									// get the date interval:
									// midnight to midnight, or monday to monday, etc
									date = MetaDateUtils.createAggregateDate(date, duration.increment, duration.amount);
									metaDate = MetaDate.createInstance(date);
								} catch (ParseException e) {
									return;
								}
								break;
						}

						// The keyframe for this date is created on demand, and the ego and state
						// nodes are copied into it, so each keyframe's link value counts that
						// ego's visits to the state within that date.
						MetaMatrix keyframe = output.getOrCreateKeyframeMetaNetwork(metaDate);
						Nodeset outputSourceNodeset = sourceInfo.getOrCreate(keyframe);
						outputSourceNodeset.copyNode(egoNodeset, egoId);
						Nodeset outputTargetNodeset = targetInfo.getOrCreate(keyframe);
						outputTargetNodeset.copyNode(targetNodeset, normalizedState);
						Graph outputGraph = targetGraphInfo.getOrCreate(keyframe);
						outputGraph.incrementLinkValue(egoId, normalizedState, 1f);


					}
				});
	}

	public static void createTrailsDynamicMetaNetwork(
			final EgoTrailsDataset trails, final List<String> egoIds,
			final EgoNodesetTrail egoNodesetTrail,
			final Duration duration, final DynamicMetaNetwork output) {
		// Uses default trail options.
		createTrailsDynamicMetaNetwork(trails, egoIds, egoNodesetTrail, duration, new TrailStates.Options(), output);
	}

	public static EgoTrailsDataset createTrailsDynamicMetaNetwork(DynamicMetaNetwork dmn,
			NodesetInfo egoNodesetInfo, List<GraphInfo> targetGraphInfos) throws Exception {
		final EgoTrailsDataset trails = new EgoTrailsDataset(egoNodesetInfo);
		// Keyframes in DATE mode become timestamped trails; any other mode gives ordinal trails.
		final DateMode dateMode = dmn.getDateMode() == MetaDate.Mode.DATE ? DateMode.TIMESTAMP : DateMode.ORDINAL;
		for (GraphInfo targetGraphInfo : targetGraphInfos) {
			// Only graphs whose source is the ego nodeset become trails, each named by its graph
			// id and aimed at that graph's target nodeset.
			if (egoNodesetInfo.equals(targetGraphInfo.sourceNodeset)) {
				// Generate an ego trail.
				final EgoNodesetTrail egoTrail = trails.getOrCreateEgoNodesetTrail(
						trails.getOrCreateTargetNodeset(targetGraphInfo.targetNodeset),
						targetGraphInfo.id, dateMode);

				
				// Keyframes are walked in list order, and every edge becomes one trail entry dated
				// with its keyframe's MetaDate; the link value itself is not used.
				for (MetaMatrix matrix : (List<MetaMatrix>) (List) dmn.getKeyframeList()) {
					final MetaDate date = matrix.getDate();
					final Graph graph = targetGraphInfo.get(matrix);
					if (graph != null) {
						final Nodeset sourceNodeset = graph.getSourceNodeset();
						final Nodeset targetNodeset = graph.getTargetNodeset();
						graph.forEachEdge(new Graph.IForEachEdge() {
							
							@Override
							public boolean edge(int sourceIndex, int targetIndex, float linkValue) {
								try {
									trails.add(egoTrail, 
											sourceNodeset.getNodeId(sourceIndex),
											targetNodeset.getNodeId(targetIndex),
											date);
								} catch (Exception e) {
									
									// An add failure is printed rather than thrown, so the dataset
									// is still returned with whatever entries were added.
									e.printStackTrace();
									return false;
								}
								return true;
							}
						});
					}
				}
			}
		}
		return trails;
	}
}
