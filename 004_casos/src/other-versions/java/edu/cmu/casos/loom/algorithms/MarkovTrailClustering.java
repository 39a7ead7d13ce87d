/*
 * Groups tracked subjects by how alike their movement trails are. Each subject's trail becomes a
 * frequency table of fixed-length location sequences (MarkovStateFrequency keyed by MarkovState),
 * and the tables are rebuilt whenever the depth changes. Pairs of tables are scored by similarity,
 * either for one subject or for all pairs across worker threads. Accepted scores become weighted
 * edges of a new similarity graph, which Newman or weak-component routines split into groups read
 * back from node measures. JniAdaptor repackages the same tables into plain arrays for native code
 * and maps native cluster ids back to subjects.
 */
package edu.cmu.casos.loom.algorithms;

import edu.cmu.casos.draft.model.DynamicMetaMatrixFactory;
import edu.cmu.casos.loom.model.Trail;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.loom.model.Waypoint;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixWriter;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.oradll.Algorithms;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MarkovTrailClustering {
	/**
	 * Starts at 0, which setDepth treats as a change, so each constructor builds the model once.
	 */
	private int		depth;
	private final TrailSet	trailSet;
	/**
	 * One table per tracked subject, in the subject set's iteration order; positions in this list
	 * are the indices that SimilarityThread and JniAdaptor work with.
	 */
	private final List<MarkovStateFrequency> markovStateFrequencyList	= new ArrayList<MarkovStateFrequency>();

	public MarkovTrailClustering( Graph locationGraph, int depth ) throws Exception {
		this( new TrailSet( locationGraph), depth );
	}

	public MarkovTrailClustering( TrailSet trailSet, int depth ) throws Exception {
		this.trailSet = trailSet;
		setDepth( depth );
	}

	public JniAdaptor createJniAdaptor() {
		return new JniAdaptor( this );
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth( int depth ) throws Exception {
		if ( depth <= 0 )
			throw new Exception( "Depth must be positive." );
		// The tables are rebuilt only when the depth changes, and the depth is assigned only after
		// the rebuild, so a rebuild that throws leaves the old value.
		if ( getDepth() != depth ){
			computeMarkovModel( depth );
			this.depth = depth;
		}
	}
	
	private Set<OrgNode> getTrackedSubjects(){
		return trailSet.getTrackedSubjects();
	}
	
	private Nodeset getSubjectsNodeset(){
		return trailSet.getSubjects();
	}
		
	/** For each subject creates a MarkovStateFrequency object */
	private void computeMarkovModel( int depth ) throws Exception {
		// Cleared first so that a depth change replaces the tables instead of appending to them.
		markovStateFrequencyList.clear();
		for ( OrgNode subject : getTrackedSubjects() ) {
			final Trail trail = trailSet.getOrCreateTrail( subject );
			markovStateFrequencyList.add( new MarkovStateFrequency( subject, trail, depth ) );
		}
	}

	private MarkovStateFrequency getMarkovStateFrequency( OrgNode subject ) {
		// Matches by object identity and returns null for a subject that is not tracked, so the
		// source passed to computeSimilarityList must be a tracked subject.
		for ( MarkovStateFrequency msf : markovStateFrequencyList )
			if ( msf.getSubject() == subject ) return msf;
		return null;
	}

	public List<Similarity> computeSimilarityList( OrgNode source ) throws Exception {
		final List<Similarity> list = new ArrayList<Similarity>();
		final MarkovStateFrequency source_msf = getMarkovStateFrequency( source );
		for ( MarkovStateFrequency target_msf : markovStateFrequencyList ) {
			if ( target_msf.getSubject() == source ) continue;
			// similarity returns null unless hits exceed misses, so only positive scores enter the
			// list.
			final Similarity simScore = similarity( source_msf, target_msf );
			if ( simScore != null )
				list.add( simScore );
		}
		// Sorts by descending value; signum keeps a small difference such as 0.2 - 0.3 = -0.1 from
		// truncating to 0 when cast to int.
		Collections.sort( list, new Comparator<Similarity>() {
			public int compare( Similarity o1, Similarity o2 ) {
				return (int) Math.signum( o2.getValue() - o1.getValue() );
			}
		} );
		return list;
	}

	public List<Similarity> createSimilarityList() throws Exception {
		// Uses one thread per available processor.
		return createSimilarityListMultiThreaded( Runtime.getRuntime().availableProcessors() );
	}

	public List<Similarity> createSimilarityListMultiThreaded( int threadCount ) {

		// Round-robin split: thread k gets indices k, k+threadCount, and so on. Index n is
		// compared with n lower indices, so this spreads the growing work. For example, 5 subjects
		// on 2 threads give {0,2,4}, which does 6 comparisons, and {1,3}, which does 4.
		final List<List<Integer>> partition = createPartition( markovStateFrequencyList.size(), threadCount );
		final List<SimilarityThread> threadList = new ArrayList<SimilarityThread>();
		for ( int i = 0; i < threadCount; ++i ) {
			final SimilarityThread thread = new SimilarityThread( markovStateFrequencyList, partition.get( i ) );
			threadList.add( thread );
			thread.start();
		}
		// Every thread must finish before its list is read; an interrupted join is only printed,
		// and the loop moves on.
		for ( SimilarityThread thread : threadList ) {
			try {
				thread.join();
			} catch ( InterruptedException e ) {
				e.printStackTrace();
			}
		}
		// The result is grouped by thread, not sorted. Each unordered pair appears at most once,
		// with the higher index as source.
		final List<Similarity> simList = new ArrayList<Similarity>();
		for ( SimilarityThread thread : threadList )
			simList.addAll( thread.getSimilarityList() );
		return simList;
	}

	public List<List<Integer>> createPartition( int n, int partitionCount ) {
		final List<List<Integer>> ret = new ArrayList<List<Integer>>( partitionCount );
		for ( int i = 0; i < partitionCount; ++i )
			ret.add( new ArrayList<Integer>() );
		// partitionCount must be positive whenever n > 0, or the modulo throws; partitions stay
		// empty when partitionCount exceeds n.
		for ( int i = 0; i < n; ++i )
			ret.get( i % partitionCount ).add( i );
		return ret;
	}

	/** Computes similarity list and then creates a filtered similarity graph */
	public Graph createSimilarityGraph( FilterParameters parameters ) throws Exception {
		return createSimilarityGraph( createSimilarityList(), parameters );
	}

	public Graph createSimilarityGraph( List<Similarity> simList, FilterParameters parameters ) throws Exception {
		final MetaMatrix metaMatrix = new MetaMatrix( "Trail Similarity" );
		// The new nodeset copies the id and type of the subjects nodeset and holds every tracked
		// subject, so subjects with no accepted edge remain as isolates.
		final Nodeset nodeset = metaMatrix.createNodeset( getSubjectsNodeset().getId(), getSubjectsNodeset().getType() );
		for ( OrgNode ON: getTrackedSubjects())
			nodeset.addNode( ON );
		final Graph graph = metaMatrix.createGraph( "similarity", nodeset, nodeset );
		for ( Similarity sim : simList ) {
			// The edge weight is hits minus misses, and its direction follows the Similarity's
			// source and target.
			if ( parameters.accept( sim ) )
				graph.createEdge( sim.getSource(), sim.getTarget(), sim.getValue() );
		}
		return graph;
	}

	/** Returns a map from String group_id to the list of nodes in the group
	 throws an exception if there is an error while computing the Newman algorithm
	 groups in the map contain all groups that have minimumSize or larger elements
	 */
	public Map<String, List<OrgNode>> computeNewmanClusters( Graph graph, int minimumSize ) throws Exception {
		// The routine runs on the whole meta matrix holding the graph; createGroupMap then reads
		// each node's "newman" measure, so it must come after this call.
		final Algorithms.Result res = Algorithms.computeNewman( graph.getMetaMatrix(), "maximum" );
		if ( res == null || !res.success )
			throw new Exception( "Could not compute Newman's algorithm." );
		// explicit isolate nodes are excluded from clusters
		final Map<String, List<OrgNode>> newmanMap = createGroupMap( graph, "newman" );
		removeToMinimumSize( newmanMap, minimumSize );
		return newmanMap;
	}

	/** Returns a map from String group_id to the list of nodes in the group
	 throws an exception if there is an error while computing the algorithm
	 groups in the map contain all groups that have minimumSize or larger elements
	 */
	public Map<String, List<OrgNode>> computeWeakComponentClusters( Graph graph, int minimumSize ) throws Exception {
		// As with Newman, the group numbers are read afterwards from each node's "component"
		// measure.
		final Algorithms.Result res = Algorithms.computeComponents( graph.getMetaMatrix(), "maximum" );
		if ( res == null || !res.success )
			throw new Exception( "Could not compute weak-component algorithm." );
		// explicit isolate nodes are excluded from clusters
		final Map<String, List<OrgNode>> compMap = createGroupMap( graph, "component" );
		removeToMinimumSize( compMap, minimumSize );
		return compMap;
	}

	private Map<String, List<OrgNode>> createGroupMap( Graph graph, String measureId ) {
		final Map<String, List<OrgNode>> groups = new HashMap<String, List<OrgNode>>();
		// A group is created for every node's number, even for an isolate, so a group can end up
		// empty; the measure value is truncated, so 3.0 becomes key "3".
		for ( OrgNode node : (List<OrgNode>)graph.getSourceNodeClass().getNodeList() ) {
			final String group_id = Integer.toString( (int)node.getNewMeasure( measureId ).getValue() );
			List<OrgNode> list = groups.get( group_id );
			if ( list == null ) {
				list = new ArrayList<OrgNode>();
				groups.put( group_id, list );
			}
			if ( !isIsolateNode( graph, node ) ) // exclude isolate nodes
				list.add( node );
		}
		return groups;
	}

	private void removeToMinimumSize( Map<String, List<OrgNode>> map, int minimumSize ) {
		final List<String> keysToRemove = new ArrayList<String>();
		// Keys are gathered first and removed afterwards, because removing from a HashMap while
		// iterating its key set would throw ConcurrentModificationException. With minimumSize 1 or
		// more, this also drops groups left empty by excluded isolates.
		for ( String group_id : map.keySet() )
			if ( map.get( group_id ).size() < minimumSize )
				keysToRemove.add( group_id );
		for ( String group_id : keysToRemove )
			map.remove( group_id );
	}

	private boolean isIsolateNode( Graph graph, OrgNode node ) {
		// A node is an isolate only if it has no edge in either direction.
		return graph.getOutgoingEdges( node ).isEmpty() && graph.getIncomingEdges( node ).isEmpty();
	}

	public static Similarity similarity( MarkovStateFrequency msf1, MarkovStateFrequency msf2 ) throws Exception {
		float hits = 0, misses = 0;
		boolean identicalStates = true;
		final List msf1_list = msf1.getList();
		final List msf2_list = msf2.getList();
		int i = 0;
		int j = 0;
		// Merge walk: both lists are sorted in the same case-insensitive order by their TreeMaps,
		// so advancing the side with the smaller state finds every shared state in one pass.
		while ( i < msf1_list.size() && j < msf2_list.size() ) {
			final MarkovState ms1 = (MarkovState)( (Map.Entry)msf1_list.get( i ) ).getKey();
			final MarkovState ms2 = (MarkovState)( (Map.Entry)msf2_list.get( j ) ).getKey();
			final Float f1 = (Float)( (Map.Entry)msf1_list.get( i ) ).getValue();
			final Float f2 = (Float)( (Map.Entry)msf2_list.get( j ) ).getValue();
			final int comp = ms1.compareTo( ms2 );
			// A positive comparison means ms2 is absent from msf1, so its weight counts as a miss.
			if ( comp > 0 ) {
				identicalStates = false;
				misses += f2;
				j++;
			} else if ( comp < 0 ) {
				identicalStates = false;
				misses += f1;
				i++;
			} else {
				// A shared state counts only the overlap; the excess of the larger frequency is
				// neither hit nor miss. For example, {A->B:0.5, B->C:0.5} against {A->B:0.25,
				// B->C:0.75} gives hits 0.75, misses 0 and identicalStates true.
				hits += Math.min( f1, f2 );
				i++;
				j++;
			}
		}
		// States left over on either side mean the two state sets differ.
		if ( i < msf1_list.size() || j < msf2_list.size() )
			identicalStates = false;
		while ( i < msf1_list.size() )
			misses += (Float)( (Map.Entry)msf1_list.get( i++ ) ).getValue();
		while ( j < msf2_list.size() )
			misses += (Float)( (Map.Entry)msf2_list.get( j++ ) ).getValue();
		// For example, {X:1} against {Y:1} gives hits 0 and misses 2, so the result is null.
		// Returning null here also keeps the Similarity constructor's check from throwing.
		return hits > misses ? new Similarity( msf1.getSubject(), msf2.getSubject(), identicalStates, hits, misses ) : null;
	}

	public static void main( String[] args ) {
		try {
			final Graph locationGraph = ( (MetaMatrix)DynamicMetaMatrixFactory.readFile( "d:/tavi2/output2.xml" ).getKeyframeList().get( 0 ) ).getGraph( 0 );

			// The timing covers model building, scoring, graph building and clustering, not file
			// reading; the printed seconds come from integer division.
			final long start = System.currentTimeMillis();
			// With depth 1, each state is a single location, so similarity compares how visits
			// spread over places.
			final MarkovTrailClustering cluster = new MarkovTrailClustering( locationGraph, 1 );
			final Graph simGraph = cluster.createSimilarityGraph( cluster.createSimilarityList(), new FilterParameters() );
			final Map<String, List<OrgNode>> clusters = cluster.computeWeakComponentClusters( simGraph, 2 );
			final long end = System.currentTimeMillis();
			System.out.println( ( end - start ) / 1000 + "seconds" );
			// Writes the location graph's meta matrix, not the similarity graph.
			MetaMatrixWriter.writeMetaMatrixToDynetML( locationGraph.getMetaMatrix(), new File( "d:/tavi2/output2-clusters.xml" ) );
		} catch ( Exception ex ) {
			ex.printStackTrace();
			System.out.println( ex );
		}
	}

	public static class Similarity {
		private final OrgNode	source;
		private final OrgNode	target;
		private final boolean	identicalStates;
		private final float		hits;
		private final float		misses;

		/** hits must be larger than misses */
		public Similarity( OrgNode source, OrgNode target, boolean identicalStates, float hits, float misses ) throws Exception {
			// This check guarantees that getValue is positive for every instance.
			if ( hits <= misses )
				throw new Exception( "Hits must be larger than misses." );
			this.identicalStates = identicalStates;
			this.source = source;
			this.target = target;
			this.hits = hits;
			this.misses = misses;
		}

		public OrgNode getSource() {
			return source;
		}

		public OrgNode getTarget() {
			return target;
		}

		public boolean isIdenticalStates() {
			return identicalStates;
		}

		public float getHits() {
			return hits;
		}

		public float getMisses() {
			return misses;
		}

		public float getValue() {
			return hits - misses;
		}

	}

	private class MarkovStateFrequency {
		private final OrgNode	subject;
		/**
		 * A TreeMap keeps the states in MarkovState order, which the merge walk in similarity
		 * relies on.
		 */
		private final Map<MarkovState, Float> map	= new TreeMap<MarkovState, Float>();

		public MarkovStateFrequency( OrgNode subject, Trail trail, int depth ) {
			this.subject = subject;
			final List<OrgNode> locationList = new ArrayList<OrgNode>();
			// Location order follows the iteration order of the trail's point map values.
			for ( Waypoint Wp: trail.getPointMap().values())
				locationList.add(Wp.getLocation());
			// The weight is one over the number of windows, so the frequencies sum to 1. For
			// example, A,B,C,A at depth 2 gives A -> B, B -> C and C -> A at 1/3 each. With fewer
			// locations than depth, no window fits, the weight goes unused and the map stays
			// empty.
			final float weight = (float)( 1.0 / ( locationList.size() - depth + 1 ) );
			for ( int index = 0; index + depth <= locationList.size(); index++ )
				createOrIncrement( new MarkovState( locationList, index, depth ), weight );
		}

		public boolean isEmpty() {
			return map.isEmpty();
		}

		/**
		 * Counts the distinct states in the table.
		 */
		public int getNumberOfVisitLocations() {
			return map.size();
		}

		private void createOrIncrement( MarkovState markovState, Float weight ) {
			final Float found = map.get( markovState );
			if ( found == null )
				map.put( markovState, weight );
			else
				map.put( markovState, found + weight );
		}

		public OrgNode getSubject() {
			return subject;
		}

		public List<Map.Entry<MarkovState, Float>> getList() {
			// Returns a copy of the entries in sorted order, which the callers walk by index.
			return new ArrayList<Map.Entry<MarkovState, Float>>( map.entrySet() );
		}
	}

	private class MarkovState implements Comparable<MarkovState> {
		// TODO avoid using strings, which are inefficient for sorting
		private final String	id;

		public MarkovState( List<OrgNode> locations, int startIndex, int size ) {
			// Builds an id such as "A -> B" at depth 2 from the location ids of the window.
			final StringBuilder sb = new StringBuilder();
			for ( int i = startIndex; i < startIndex + size; ++i ) {
				if ( sb.length() > 0 )
					sb.append( " -> " ); // Markov State separator
				sb.append( locations.get( i ).getId() );
			}
			id = sb.toString();
		}

		@Override
		public String toString() {
			return id;
		}

		public int compareTo( MarkovState o ) {
			// The comparison ignores case, so ids that differ only in case are the same key in the
			// TreeMap.
			return id.compareToIgnoreCase( o.id );
		}

		@Override
		public boolean equals( Object obj ) {
			// Equality follows compareTo.
			if ( obj instanceof MarkovState )
				return 0 == compareTo( (MarkovState)obj );
			return false;
		}

		@Override
		public int hashCode() {
			return id.hashCode();
		}
	}

	private static class SimilarityThread extends Thread {
		private final List<MarkovStateFrequency>	markovStateFrequencyList;
		private final List<Integer>				indices;
		private final List<Similarity>				similarityList	= new ArrayList<Similarity>();

		public SimilarityThread( List<MarkovStateFrequency> markovStateFrequencyList, List<Integer> indices ) {
			this.markovStateFrequencyList = markovStateFrequencyList;
			this.indices = indices;
		}

		public void run() {
			for ( Integer n : indices ) {
				// Each index n is compared only with lower indices, so across all threads every
				// unordered pair is scored once and no subject is scored against itself.
				for ( int i = 0; i < n; i++ ) {
					try {
						final Similarity sim = similarity( markovStateFrequencyList.get( n ), markovStateFrequencyList.get( i ) );
						if ( sim != null )
							similarityList.add( sim );
					} catch ( Exception ex ) {
						// A failing pair is printed and skipped, and the thread carries on with
						// the rest.
						ex.printStackTrace();
					}
				}
			}
		}

		public List<Similarity> getSimilarityList() {
			return similarityList;
		}
	}

	/** Takes the MarkovTrailCluster object and converts into a simpler object, JniMarkovData
	 *   that can be passed to JNI
	 */
	public static class JniAdaptor {
		/**
		 * Maps each distinct state to a dense index shared by all subjects, assigned in first-seen
		 * order.
		 */
		private Map<MarkovState, Integer> markovStateIndexMap	= new HashMap<MarkovState, Integer>();
		/**
		 * Maps a dense subject index back to its subject; only subjects with non-empty tables get
		 * an entry.
		 */
		private Map<Integer, OrgNode> indexSubjectMap	= new HashMap<Integer, OrgNode>();
		private JniMarkovData markovData;

		private JniAdaptor( MarkovTrailClustering mtc ) {
			// Reads the depth and tables at construction, so a later setDepth is not reflected in
			// this adaptor.
			markovData = createJniMarkovData( mtc.depth, mtc.markovStateFrequencyList );
		}

		public JniMarkovData getJniMarkovData() {
			return markovData;
		}

		private JniMarkovData createJniMarkovData( int depth, List<MarkovStateFrequency> markovStateFrequencyList ) {
			final JniMarkovData jmd = new JniMarkovData();
			jmd.depth = depth;
			jmd.locations = new int[ markovStateFrequencyList.size() ][];
			jmd.frequencies = new float[ markovStateFrequencyList.size() ][];
			int index = 0; // this index should be used because it might be smaller than msf.getSubject().getIndex()
			for ( MarkovStateFrequency msf : markovStateFrequencyList ) {
				final int size = msf.getNumberOfVisitLocations();
				// Subjects with empty tables get no row. For example, if S0 is empty, S1 and S2
				// take rows 0 and 1.
				if ( size > 0 ) {
					indexSubjectMap.put( index, msf.subject );
					final int ind = index++;
					jmd.locations[ind] = new int[size];
					jmd.frequencies[ind] = new float[size];
					int locind = 0;
					for ( Map.Entry<MarkovState, Float> entry : msf.getList() ) {
						// Uses shared state indices so that rows of different subjects refer to
						// the same states by the same number.
						jmd.locations[ind][locind] = getOrCreateMarkovStateIndex( entry.getKey() );
						jmd.frequencies[ind][locind] = entry.getValue();
						locind++;
					}
				}
			}
			jmd.totalLocations = markovStateIndexMap.size();
			// Trims the trailing null rows left by skipped subjects, so that the row count equals
			// the number of indexed subjects.
			jmd.locations = Arrays.copyOf( jmd.locations, index );
			jmd.frequencies = Arrays.copyOf( jmd.frequencies, index );
			return jmd;
		}

		public Map<String, List<OrgNode>> computeClusterMembership( int[] clusterIds ) {
			final Map<String, List<OrgNode>> groups = new HashMap<String, List<OrgNode>>();
			// clusterIds[k] is read as the cluster of row k of the locations array, so the ids
			// must come back in that row order.
			for ( Integer index = 0; index < clusterIds.length; ++index ) {
				final String group_id = String.valueOf( clusterIds[index] );
				List<OrgNode> list = groups.get( group_id );
				if ( list == null ) {
					list = new ArrayList<OrgNode>();
					groups.put( group_id, list );
				}
				list.add( indexSubjectMap.get( index ) );
			}
			return groups;
		}

		private Integer getOrCreateMarkovStateIndex( MarkovState markovState ) {
			Integer value = markovStateIndexMap.get( markovState );
			if ( value == null ) {
				value = markovStateIndexMap.size();
				markovStateIndexMap.put( markovState, value );
			}
			return value;
		}
	}

	/** Wrapper class for passing Markov Data to JNI as a single object */
	public static class JniMarkovData {
		public int		depth;
		public int		totalLocations;
		public int[][]	locations;
		public float[][] frequencies;
	}

	public static class FilterParameters {
		public boolean identicalStates	= false;
		public int		minimumHits		= 1;
		public int		maximumMisses	= 100;
		public int		minimumValue	= 1;

		public void validate() throws Exception {
			if ( minimumHits <= 0 )
				throw new Exception( "Minimum hits must be positive" );
			if ( minimumValue <= 0 )
				throw new Exception( "Minimum value (similarity) must be postiive" );
		}

		/** object sim is optional (can be null) */
		public boolean accept( Similarity sim ) {
			// hits, misses and value are multiplied by 100 to compare against the integer
			// thresholds, so the defaults accept hits of at least 0.01, misses of at most 1.0 and
			// a value of at least 0.01. Setting identicalStates to true admits only pairs with the
			// same state sets. This method does not call validate.
			return sim != null
					&& ( sim.identicalStates || !this.identicalStates )
					&& 100 * sim.hits >= minimumHits
					&& 100 * sim.misses <= maximumMisses
					&& 100 * sim.getValue() >= minimumValue;
		}
	}
}
