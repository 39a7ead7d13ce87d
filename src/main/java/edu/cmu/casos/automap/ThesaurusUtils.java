package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jgrapht.alg.CycleDetector;
import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.StringEdge;
import org.jgrapht.traverse.DepthFirstIterator;

public class ThesaurusUtils {
		

	
	private final String[] HEADER = {"ConceptFrom","ConceptTo","MetaOntology","MetaName"};
	
	/***
	 * This method creates an ArrayList of Strings from a file with one entry per line
	 * @param filePath
	 * @return ArrayList<String>
	 */
	public ArrayList<String> createList(String filePath){
		ArrayList<String> lst = new ArrayList<String>();
		try{			
			FileInputStream fin = new FileInputStream(filePath);
			// Lines are decoded as UTF-8 and compared exactly, so entries that differ only in case
			// or surrounding whitespace are kept as separate entries.
			BufferedReader reader = new BufferedReader(new InputStreamReader(fin,"utf-8"));
			String line = "";
			while ((line = reader.readLine()) != null) {
				/**
				 * If the string is empty or if lst already contains the string 
				 * do not add it again
				 **/
				if(line.equals("")|| lst.indexOf(line)!=-1) continue;
					lst.add(line);
			}
			return lst;
		}catch(Exception e){
			e.printStackTrace();
		}
		// Null is returned only when opening or reading fails, so callers must tell that apart
		// from an empty list for an empty file. The reader is never closed on either path.
		return null;
	}
	
	/*
	 * For every vertex with more than one outgoing edge, keeps only the outgoing edge
	 * whose target has the maximum in-degree and removes the others.
	 * */
	protected ThesaurusGraph<String,StringEdge> removeMultipleOutDegrees(MasterThesaurus mt){
		
	    ThesaurusGraph<String, StringEdge> graph = mt.getGraph();
	    ArrayList<String> verticesToRemove = new ArrayList<String>();
		try{
			for(String v : graph.vertexSet()){ 
				if(graph.outDegreeOf(v)>1){
					Set<StringEdge> edgesFromVi = graph.outgoingEdgesOf(v);
					Iterator<StringEdge> itr = edgesFromVi.iterator();
					StringEdge toRemove = new StringEdge();
					ArrayList<String> toRemoveList = new ArrayList<String>();
					String ni = "";
					String ni_1 = "";						
					// Max starts at 0, so the first target always wins the first comparison,
					// because any target of an edge has in-degree at least 1.
					int max = 0;
					int tmp = 0;
					ni = null;
					while(itr.hasNext()){
						StringEdge t = itr.next();						
						ni_1 = graph.getEdgeTarget(t);//VERTEX THAT is the outgoing edge V->Ni
						tmp = graph.inDegreeOf(ni_1);//IN DEGREE of ni_1
						
						MasterThesaurusLog.writeToLog("Conflict Entry"+","+v+","+ni_1+","+" "+","+","+mt.thesFile);
						
						
						// Ties go to the target seen first. A later target with equal in-degree
						// takes the else branch and is removed. Example: targets A(in 3), B(in 5),
						// C(in 5) keep B and remove A and C.
						if(tmp>max){
							if(ni!=null){
					    		toRemoveList.add(ni);//BUILD A LIST OF EDGES TO REMOVE
								MasterThesaurusLog.writeToLog("Removed Conflict Entry"+","+v+","+ni+","+" "+","+","+mt.thesFile);
					    	}
					    	ni=ni_1;
					    	max = tmp;
							continue;
						}
						else{
							toRemoveList.add(ni_1);
							MasterThesaurusLog.writeToLog("Removed Conflict Entry"+","+v+","+ni_1+","+" "+","+","+mt.thesFile);
						}
					}
				
					for(String s : toRemoveList){
						// Edges are removed only after the iteration over outgoingEdgesOf(v) has
						// finished, so that set is not modified while its iterator is live.
						graph.removeEdge(v,s);						
						String[] remove = new String[2];
						remove[0] = v;
						remove[1] = s;
						/**
						 * Check for all low indegree vertices after removing a edge.
						 */
						if(graph.inDegreeOf(s)==0 && graph.outDegreeOf(s)==0){
							verticesToRemove.add(s);	
						}
					}
				}
				
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		/*
		 * Remove the vertices mentioned by the '{@link verticesToRemove}'
		 * */
		for(String vertex : verticesToRemove ){
			graph.removeVertex(vertex);
		}		
		return graph;
	}
	
	protected ThesaurusGraph<String,StringEdge> removeCycles(MasterThesaurus mt){
	    
		ThesaurusGraph<String, StringEdge> graph = mt.getGraph();

	    
	    CycleDetector<String, StringEdge> cycleDetector = new CycleDetector<String, StringEdge>(graph);
	   

	    
	    // The loop runs until no cycle remains. Each pass removes at least one edge whenever a
	    // cycle exists, so the edge count strictly falls and the loop ends.
	    while(cycleDetector.detectCycles()){

		    Set<String> cyc = cycleDetector.findCycles();

		    
		    /*
		     * Break the cycles each vertex is involved in by removing one edge
		     * chosen by the in-degree of the vertices
		     * 
		     * */

			for(String v : cyc){
				Set<String> verticesInCycle = cycleDetector.findCyclesContainingVertex(v);
				
				if(verticesInCycle==null)
					continue;
				
				// The order of this list comes from iterating a set, so "last two" and "first"
				// here are not positions along the actual cycle path. RemoveEdge on a pair with no
				// edge simply removes nothing.
				java.util.List<String> vertexCycle = new ArrayList<String>(verticesInCycle);//Contains all the vertices in a cycle
				
				/**
				 * Compare the in-degrees of the last two vertices of the cycle
				 * and remove one edge accordingly
				 */
				
				if(vertexCycle.size()>=2){
					String ni1 =	vertexCycle.get(vertexCycle.size()-1);
					String ni2 =	vertexCycle.get(vertexCycle.size()-2);
					String source = null;
					String sink = null;
				
					/*
					 * Which is greater ?
					 * */
					
					if( graph.inDegreeOf(ni1) >= graph.inDegreeOf(ni2)){
						/*
						 * ni1 -> first vertex of the cycle
						 * */
						MasterThesaurusLog.writeToLog("Removed Cycle Entry"+","+ni1+","+vertexCycle.get(0)+","+" "+","+","+mt.thesFile);
						graph.removeEdge(ni1,vertexCycle.get(0));
					}else{
						/*
						 * ni2 -> ni1
						 * */
						MasterThesaurusLog.writeToLog("Removed Cycle Entry"+","+ni2+","+ni1+","+" "+","+","+mt.thesFile);
						graph.removeEdge(ni2,ni1);		
					}																
				}
			}
				
				
			/*
		 	* For a cycle find the vertex that has the maximum in-degree and remove one of its outgoing edges within the cycle
		 	* */
			if(cyc.size()>=1){					
				String vertexWithMaxInDegree = null;
				int max = 0;
				List<String> cycles = new ArrayList<String>(cyc);
				for(int i=0;i<cycles.size();i++){
					int tmp = graph.inDegreeOf(cycles.get(i));
					if(tmp>max){
						max = tmp;
						vertexWithMaxInDegree = cycles.get(i);
					}
						
				}					
				if(vertexWithMaxInDegree!=null){						
					Set<StringEdge>  edgeSet = graph.outgoingEdgesOf(vertexWithMaxInDegree);
					for(Iterator<StringEdge> iter = edgeSet.iterator();iter.hasNext();){
						StringEdge elem = iter.next();
						if(cycles.contains(graph.getEdgeTarget(elem))){																
							//Writes the details of the deleted edge to the log file								
							MasterThesaurusLog.writeToLog("Removed Cycle Entry"+","+graph.getEdgeSource(elem)+","+graph.getEdgeTarget(elem)+","+" "+","+","+mt.thesFile);
							graph.removeEdge(elem);
							// At most one edge is removed per pass here, and the loop stops right
							// after removeEdge so the iterator over the edge set is not used
							// again.
							break;
						}
					}
				}				
			}								
	    
		}
	    
	    
	    return graph;
}
	
	protected ThesaurusGraph<String,StringEdge> depthFirst(MasterThesaurus mt){
		
	    ThesaurusGraph<String, StringEdge> dag = mt.getGraph();
	    // The result is a new graph, and the thesaurus's own graph is left unchanged.
	    ThesaurusGraph<String,StringEdge> g = new ThesaurusGraph<String,StringEdge>(StringEdge.class);	    
   
		Set<String> vertices = new HashSet<String>();
		Set<String> vToRemove = new HashSet<String>();
		/*
		 * Connect every vertex to the last vertex reached by a depth first search from it
		 */
		for(String v : dag.vertexSet()){
			DepthFirstIterator<String, StringEdge> dfs = new DepthFirstIterator<String, StringEdge>(dag,v);
			String vertex= null;
			// After a full traversal from v, vertex holds the last vertex visited. That is v
			// itself when v has no outgoing edges, and then no self-loop is added.
			while(dfs.hasNext()){
				vertex = dfs.next();
			}
			if(!g.containsVertex(v))
				g.addVertex(v);
			if(!g.containsVertex(vertex))
				g.addVertex(vertex);
			if(!g.containsEdge(v, vertex) && !v.equals(vertex)){
				g.addEdge(v, vertex);
				// An edge that is new, meaning it was reached only through a path, is annotated so
				// its origin can be traced in the merged output.
				if(!dag.containsEdge(v, vertex)){
					mt.addCasosWhy(g.getEdge(v, vertex), "Entry created because of depth first search function in merge.");
				}
			}			
		}
				
		return g;
	}	

	
	/**
	 * Merges the thesauri
	 * @param mtList The thesauri to merge
	 * @return Thesaurus : The master merged thesaurus
	 */
    public MasterThesaurus mergeThesauri(ArrayList<MasterThesaurus> mtList){
    	// When several thesauri set meta data for the same concept, the first thesaurus in list
    	// order decides the value, because later values are skipped once one exists.
    	MasterThesaurus mergedThesaurus = new MasterThesaurus(true);
	    /**
	     * Get all edges with vertices from every MT  
	     */
		
		ThesaurusGraph<String, StringEdge> t = new ThesaurusGraph<String,StringEdge>(StringEdge.class);		
		for(MasterThesaurus mt : mtList){			
			ThesaurusGraph<String, StringEdge> g = mt.getGraph();
			
			/*
			 * Adding the vertices to the master thesaurus
			 * */
			Set<String> vertices = g.vertexSet();
			/*
		     * Getting the edges for all vertices
		     * */
			Set<StringEdge> edges = g.edgeSet();
			for(Iterator<StringEdge> itr = edges.iterator();itr.hasNext();){			
				StringEdge e = itr.next();
				/*
				 * Add to master graph
				 * */
				String concept1 = g.getEdgeSource(e);
				String concept2 = g.getEdgeTarget(e);
				mergedThesaurus.addEntry(concept1, concept2);				
				
				if(mt.hasMetaOnt(concept2) && (!mergedThesaurus.hasMetaOnt(concept2)))
						mergedThesaurus.addMetaOnt(concept2,mt.getMetaOnt(concept2));
				if(mt.hasMetaName(concept2) && (!mergedThesaurus.hasMetaName(concept2)))
					mergedThesaurus.addMetaName(concept2,mt.getMetaName(concept2));
								
				if(mt.hasCasosWhat(e)){					
					mergedThesaurus.addCasosWhat(e,mt.getCasosWhat(e));
				}
				if(mt.hasCasosWhy(e))
					mergedThesaurus.addCasosWhy(e,mt.getCasosWhy(e));
			}	
			
			/*
			 * Fill in any orphan vertices
			 * */
			for(Iterator<String> itr = vertices.iterator();itr.hasNext();){
				String v = itr.next();
				mergedThesaurus.addConcept(v);
				if(mt.hasMetaOnt(v) && (!mergedThesaurus.hasMetaOnt(v)))
					mergedThesaurus.addMetaOnt(v,mt.getMetaOnt(v));
				if(mt.hasMetaName(v) && (!mergedThesaurus.hasMetaName(v)))
					mergedThesaurus.addMetaName(v,mt.getMetaName(v));
			}
			
		}	
		
    	return mergedThesaurus;
		
    }
    
    public MasterThesaurus mergeThesauri(String[] thesaurusFiles){
    	MasterThesaurus mtList =new MasterThesaurus();    	
	    ArrayList<MasterThesaurus> mtArrayList = new ArrayList<MasterThesaurus>();	    
		for(String f : thesaurusFiles){
			mtArrayList.add(new MasterThesaurus(f));
		}	
		return mergeThesauri(mtArrayList);
    }
    
	public MasterThesaurus mergeThesauri(Collection<String> thesaurusFiles){
    	MasterThesaurus mtList =new MasterThesaurus();    	
	    ArrayList<MasterThesaurus> mtArrayList = new ArrayList<MasterThesaurus>();	    
		for(String f : thesaurusFiles){
			mtArrayList.add(new MasterThesaurus(f,true));
		}	
		return mergeThesauri(mtArrayList);
    }
    
    
	/**
	 * Get the converted concept(s)for a given concept
	 * @param mt The thesaurus
	 * @param concept The concept to map
	 * @return ArrayList of String
	 */
    public ArrayList<String> getConvertedConcepts(MasterThesaurus mt,String concept){
    	
	    ThesaurusGraph<String, StringEdge> graph = mt.getGraph();		
		ArrayList<String> convertedConcept = new ArrayList<String>();		
		/*
		 * Adding concept into convertedConcept since it is always mapped to itself
		 */
		convertedConcept.add(concept);		
		concept = new String(concept);
		/*
		 * Check if thesaurus contains the concept
		 */
		if(graph.containsVertex(concept)){			
			Set<StringEdge> incomingEdgesOfConcept = graph.incomingEdgesOf(concept);
			for(StringEdge e : incomingEdgesOfConcept){
				String source = graph.getEdgeSource(e);
				if(!convertedConcept.contains(source)){
					convertedConcept.add(source);
				}
			}			
		}		
        return convertedConcept;
    }
    
    
	/**
	 * Only source and target are written. The HEADER, metaOntology and metaName columns are not
	 * included in this output.
	 */
	public void saveThesaurus(DefaultDirectedGraph<String,StringEdge> t,String fileName){
		try{						
			FileOutputStream fp = new FileOutputStream(new File(fileName));
			CSVWriter  writer = new CSVWriter(new OutputStreamWriter(fp,"utf-8"));
			
			Set<StringEdge> edges = t.edgeSet();
			Iterator<StringEdge> itr = edges.iterator();
			while(itr.hasNext()){
					StringEdge e = itr.next();
					String [] entree = {t.getEdgeSource(e),t.getEdgeTarget(e)};
					writer.writeNext(entree);			
			}
			writer.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
 
}
