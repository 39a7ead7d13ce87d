/*
 * Builds transition networks from a list of time-stamped matrices, each holding a graph that links
 * entities to the locations they are at. Each public method reads the matrices in list order and
 * hands pairs of location-id lists to one shared TransitionEdgeFactory, which decides which
 * location-to-location edges to make. It then writes those edges into the output count graph, the
 * duration graph, or both, fetched by getOrCreate for the output matrix. Direct transitions link
 * an entity's consecutive appearances, windowed transitions link each matrix to the later matrices
 * within a date range, and entry/exit transitions link a special node to an entity's first or last
 * locations.
 */
package edu.cmu.casos.loom.algorithms;

import edu.cmu.casos.dataimport.trails.Duration;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaDateUtils.DateIncrementOption;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TransitionCalculations
{
	/**
	 * Fixed unit lengths used to turn a millisecond gap into a count of units; a month counts as
	 * 30 days and a year as 360, so real calendar lengths are not followed.
	 */
	private static final long MILLISECONDS_PER_SECOND = 1000L;
	private static final long MILLISECONDS_PER_MINUTE = 60 * MILLISECONDS_PER_SECOND;
	private static final long MILLISECONDS_PER_HOUR = 60 * MILLISECONDS_PER_MINUTE;
	private static final long MILLISECONDS_PER_DAY = 24 * MILLISECONDS_PER_HOUR;
	private static final long MILLISECONDS_PER_WEEK = 7 * MILLISECONDS_PER_DAY;
	private static final long MILLISECONDS_PER_MONTH = 30 * MILLISECONDS_PER_DAY;
	private static final long MILLISECONDS_PER_YEAR = 360 * MILLISECONDS_PER_DAY;

	/**
	 * Unit for duration-graph values; with the default of one second, a two-minute gap is stored
	 * as 120.
	 */
	private Duration duration = new Duration(DateIncrementOption.SECOND, 1);
	/**
	 * When an output GraphInfo is null, its graph is never created, and every method skips that
	 * kind of output.
	 */
	private GraphInfo outputTransitionCountGraphInfo;
	private GraphInfo outputTransitionDurationGraphInfo;
	/**
	 * Holds the edges staged by the latest populateEdges call, so each populateEdges must be
	 * followed by its createEdges calls before the next populate replaces them.
	 */
	private final TransitionEdgeFactory edgeFactory = new TransitionEdgeFactory();

	public MultipleLocationOption getMultipleLocationOption()
	{
		return edgeFactory.getMultipleLocationOption();
	}

	public void setMultipleLocationOption(MultipleLocationOption option)
	{
		edgeFactory.setMultipleLocationOption(option);
	}

	public Duration getDuration()
	{
		return duration;
	}

	public void setDuration(Duration duration)
	{
		this.duration = duration;
	}

	/**
	 * The amount is always reset to one unit of the chosen increment.
	 */
	public void setDurationIncrementOption(DateIncrementOption option)
	{
		duration = new Duration(option, 1);
	}

	public GraphInfo getOutputTransitionCountGraphInfo()
	{
		return outputTransitionCountGraphInfo;
	}

	public void setOutputTransitionCountGraphInfo(GraphInfo outputTransitionCountGraphInfo)
	{
		this.outputTransitionCountGraphInfo = outputTransitionCountGraphInfo;
	}

	public GraphInfo getOutputTransitionDurationGraphInfo()
	{
		return outputTransitionDurationGraphInfo;
	}

	public void setOutputTransitionDurationGraphInfo(GraphInfo outputTransitionDurationGraphInfo)
	{
		this.outputTransitionDurationGraphInfo = outputTransitionDurationGraphInfo;
	}

	/*
	 * consider each pair of adjacent matrices
	 * for each entity in the first matrix, connect it
	 * to each of its targets in the 2nd matrix
	 */
	public void createDirectTransitionGraph(List<MetaMatrix> matrices, GraphInfo graphInfo, MetaMatrix outputMatrixInfo)
	{
		// A transition needs at least two matrices.
		if (matrices.size() < 2)
		{
			return;
		}
		Graph countGraph = (getOutputTransitionCountGraphInfo() != null) ? getOutputTransitionCountGraphInfo().getOrCreate(outputMatrixInfo) : null;
		Graph durationGraph = (getOutputTransitionDurationGraphInfo() != null) ? getOutputTransitionDurationGraphInfo().getOrCreate(outputMatrixInfo) : null;
		LastKnownLocations lastKnownLocations = new LastKnownLocations();
		List<String> orgNodeIds = new ArrayList<String>();
		// Matrices are walked in list order, so the caller's order is taken as time order; a
		// matrix without a graph is skipped and leaves each entity's recorded locations unchanged.
		for (MetaMatrix matrixInfo : matrices)
		{
			Graph graph = graphInfo.get(matrixInfo);
			if (graph == null)
			{
				continue;
			}

			MetaDate date = matrixInfo.getDate();
			for (OrgNode node : graph.getSourceNodeset().getNodes())
			{
				List<String> lastKnownNodeIds = lastKnownLocations.getLocations(node);
				boolean isForward = true;
				getTargetIds(graph.getOutgoingEdges(node), orgNodeIds);
				// If the node's recorded location list is empty, the factory makes no edges and
				// only records the current targets, so an entity's first appearance adds nothing
				// to either output.
				edgeFactory.populateEdges(lastKnownLocations.getLocations(node), orgNodeIds, isForward);
				if (countGraph != null)
				{
					edgeFactory.createEdges(countGraph, 1.0);
				}
				if (durationGraph != null)
				{
					MetaDate lastDate = lastKnownLocations.getDate(node);
					// A duration edge needs an earlier date for this node; the value is the gap in
					// Duration units, e.g. a 3-hour gap with a one-hour Duration gives 3.
					if (lastDate != null)
					{
						double value = computeDuration(lastDate, date, getDuration());
						edgeFactory.createEdges(durationGraph, value);
					}
				}
				// Records what the factory chose to carry forward: all current targets, or a
				// single one under the random options.
				lastKnownLocations.set(node, edgeFactory.getLastKnownLocations());
			}
		}
	}

	public void createEntryExitTransitions(EntryExitInfo entryExitInfo, List<MetaMatrix> matrices, GraphInfo graphInfo, MetaMatrix outputMatrixInfo)
	{
		Set<String> visitedNodes = new HashSet<String>();
		List<String> orgNodeIds = new ArrayList<String>();
		List<String> entryExitNodeIds = new ArrayList<String>();
		Graph countGraph = (getOutputTransitionCountGraphInfo() != null) ? getOutputTransitionCountGraphInfo().getOrCreate(outputMatrixInfo) : null;
		if (countGraph == null)
		{
			return;
		}

		// The copy keeps the caller's list in order; for exits the reversed copy puts each
		// entity's latest appearance first.
		List<MetaMatrix> entryExitMatrices = new ArrayList<MetaMatrix>(matrices);
		if (!entryExitInfo.isEntry)
		{
			Collections.reverse(entryExitMatrices);
		}

		for (MetaMatrix matrixInfo : entryExitMatrices)
		{
			Graph graph = graphInfo.get(matrixInfo);
			if (graph == null)
			{
				continue;
			}
			orgNodeIds.clear();
			for (OrgNode node : graph.getSourceNodeset().getNodes())
			{
				// Only the first appearance of each node id in scan order is used, which is the
				// earliest for entry and the latest for exit.
				if (!visitedNodes.contains(node.getId()))
				{
					visitedNodes.add(node.getId());
					getTargetIds(graph.getOutgoingEdges(node), orgNodeIds);
					entryExitNodeIds.clear();
					entryExitNodeIds.add(entryExitInfo.getEntryExitNodeId(node));
					// With isEntry true, edges run from the entry node to the targets; false flips
					// them so the targets point to the exit node.
					edgeFactory.populateEdges(entryExitNodeIds, orgNodeIds, entryExitInfo.isEntry);
					edgeFactory.createEdges(countGraph, 1.0);
				}
			}
		}
	}

	/*
	 *  for each time step in a period of the time selected for the calculation, 
	 *  connect it to each of following time steps
	 */
	public void createWindowTransitionGraph(List<MetaMatrix> matrices, DateIncrementOption dateIncrementOption, int amount, GraphInfo graphInfo, MetaMatrix outputMatrixInfo)
	{
		if (matrices.size() < 2)
		{
			return;
		}
		List<MetaMatrix> clippedMatrices = new ArrayList<MetaMatrix>();
		for (int i = 0; i < matrices.size(); i++)
		{
			MetaMatrix startMatrixInfo = matrices.get(i);
			clippedMatrices.clear();
			// Window end for this start matrix; e.g. a start on day 1 with DAY and amount 2 gives
			// day 3, so matrices dated day 2 and day 3 are included.
			Date maxDate = MetaDateUtils.incrementDate(startMatrixInfo.getDate(), dateIncrementOption, amount);
			int j = i + 1;
			// The loop stops at the first matrix dated after the window end, so matrices are
			// expected in ascending date order; a matrix dated exactly at the end is kept.
			while (j < matrices.size() && !matrices.get(j).getDate().after(maxDate))
			{
				clippedMatrices.add(matrices.get(j));
				j++;
			}
			// The last matrix always gets an empty window, and createTransitionGraph returns
			// without adding edges.
			createTransitionGraph(startMatrixInfo, clippedMatrices, graphInfo, outputMatrixInfo);
		}
	}

	private void createTransitionGraph(MetaMatrix startMatrixInfo, List<MetaMatrix> endMatrices, GraphInfo graphInfo, MetaMatrix outputMatrixInfo)
	{
		Graph countGraph = (getOutputTransitionCountGraphInfo() != null) ? getOutputTransitionCountGraphInfo().getOrCreate(outputMatrixInfo) : null;
		Graph durationGraph = (getOutputTransitionDurationGraphInfo() != null) ? getOutputTransitionDurationGraphInfo().getOrCreate(outputMatrixInfo) : null;
		if (endMatrices.isEmpty())
		{
			return;
		}
		List<String> startIds = new ArrayList<String>();
		List<String> endIds = new ArrayList<String>();
		boolean isForward = true;
		for (MetaMatrix endMatrixInfo : endMatrices)
		{
			// One duration per start/end pair, shared by every entity's edges for that pair.
			double value = computeDuration(startMatrixInfo.getDate(), endMatrixInfo.getDate(), getDuration());
			Graph startGraph = graphInfo.get(startMatrixInfo);
			Graph endGraph = graphInfo.get(endMatrixInfo);
			if (startGraph == null || endGraph == null)
			{
				continue;
			}
			for (OrgNode startNode : startGraph.getSourceNodeset().getNodes())
			{
				// The same entity is looked up in the later matrix by id, and its start locations
				// are linked to its end locations.
				OrgNode endNode = endGraph.getSourceNodeset().getNode(startNode.getId());
				getTargetIds(startGraph.getOutgoingEdges(startNode), startIds);
				getTargetIds(endGraph.getOutgoingEdges(endNode), endIds);
				edgeFactory.populateEdges(startIds, endIds, isForward);
				if (countGraph != null)
				{
					edgeFactory.createEdges(countGraph, 1.0);
				}
				if (durationGraph != null)
				{
					edgeFactory.createEdges(durationGraph, value);
				}
			}
		}
	}

	public static long computeDuration(Date d1, Date d2, Duration duration)
	{
		// The check is on object identity; equal dates held in separate objects still give 0,
		// through the zero difference. A null Duration also gives 0.
		if (d1 == d2 || duration == null)
		{
			return 0;
		}
		// Truncates toward zero; e.g. a 90-minute gap with a one-hour Duration is 1.5 and becomes
		// 1. The result is negative when d2 is earlier than d1.
		return (long) (computeDuration(d2.getTime() - d1.getTime(), duration));
	}

	public static double computeDuration(long d1, Duration duration)
	{
		if (duration == null)
		{
			// Only direct callers reach this, because the Date overload already returns 0 for a
			// null Duration.
			return 1;
		}
		long unitMilliseconds = toMilliseconds(duration);
		// A null or unlisted increment maps to 0, and returning 0 here avoids dividing by zero.
		if (unitMilliseconds == 0)
		{
			return 0;
		}
		return (double) d1 / unitMilliseconds;
	}

	public static long toMilliseconds(DateIncrementOption increment)
	{
		if (increment == null)
		{
			return 0;
		}
		switch (increment)
		{
		case MILLISECOND:
			return 1L;
		case SECOND:
			return MILLISECONDS_PER_SECOND;
		case MINUTE:
			return MILLISECONDS_PER_MINUTE;
		case HOUR:
			return MILLISECONDS_PER_HOUR;
		case DAY:
			return MILLISECONDS_PER_DAY;
		case WEEK_MONDAY_START:
		case WEEK_SUNDAY_START:
			return MILLISECONDS_PER_WEEK;
		case MONTH:
			return MILLISECONDS_PER_MONTH;
		case YEAR:
			return MILLISECONDS_PER_YEAR;
		default:
			return 0;
		}
	}

	public static long toMilliseconds(Duration duration)
	{
		// E.g. DAY with amount 2 gives 2 × 86,400,000 = 172,800,000. The Duration must be
		// non-null; both computeDuration methods check this before calling here.
		return toMilliseconds(duration.increment) * duration.amount;
	}

	/**
	 * Clears results and then fills them with target ids in edge order, keeping duplicates, so one
	 * list can be reused for every node.
	 */
	private void getTargetIds(Collection<Edge> edges, List<String> results)
	{
		results.clear();
		for (Edge edge : edges)
		{
			results.add(edge.getTargetId());
		}
	}
}
