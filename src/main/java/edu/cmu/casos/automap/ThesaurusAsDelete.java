/*
 * Merges two loaded thesauri into a third. Each vertex of the entity graph has its outgoing edges
 * copied, gets a self-entry, or is left out, depending on how the vertex appears in the delete
 * graph. A copied edge carries its target's meta-ontology, taken from the delete thesaurus when
 * that thesaurus has one, plus the edge's casosWhy and casosWhat values. Construct with both
 * files, call generateRevisedThesaurus, then write the returned thesaurus.
 */
package edu.cmu.casos.automap;

import java.util.Set;

import org.jgrapht.graph.StringEdge;

/**
 * Builds a revised thesaurus from a narrowed entity thesaurus and a delete thesaurus.
 * Nodes of the delete thesaurus that only appear as "to" terms keep their entity thesaurus
 * entries; meta-ontology assignments of the delete thesaurus take precedence over those
 * of the entity thesaurus.
 */
public class ThesaurusAsDelete
{
	/**
	 * the delete thesaurus
	 */
	private MasterThesaurus deleteThesaurus;
	/**
	 * the narrowed entity thesaurus
	 */
	private MasterThesaurus neThesaurus;
	/**
	 * the final narrowed entity thesaurus
	 */
	private MasterThesaurus finalThesaurus;

	/**
	 * Constructor
	 * 
	 * @param input
	 * @param out
	 */
	public ThesaurusAsDelete(String input, String out)
	{
		// The first file becomes the entity thesaurus and the second the delete thesaurus; the
		// result starts empty.
		neThesaurus = new MasterThesaurus(input, true);
		deleteThesaurus = new MasterThesaurus(out, true);
		finalThesaurus = new MasterThesaurus(true);
	}
	
	/**
	 * Main method
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		if(args.length!=3) {
			System.out.println("usage: input_Thesaurus delete_Thesaurus out_File");
			System.exit(1);
		}
		String input=args[0];
		String out=args[1];
		String fin=args[2];			
		// args[1] is the delete thesaurus and args[2] is the file the merged result goes to.
		new ThesaurusAsDelete(input, out).generateRevisedThesaurus().writeToFile(fin);
	}

	/**
	 * Generate a new thesaurus
	 * 
	 * @return
	 */
	public MasterThesaurus generateRevisedThesaurus()
	{
		ThesaurusGraph neGraph = neThesaurus.getGraph();
		ThesaurusGraph dGraph = deleteThesaurus.getGraph();
		Set neVertex = neGraph.vertexSet(); 
		Set dVertex = dGraph.vertexSet();
		for (String v : (Set<String>)neVertex)
		{			
			if (dVertex.contains(v))
			{
				// A vertex known to the delete thesaurus is kept only when it appears there purely
				// as a target, with incoming edges and no outgoing ones. Any other such vertex,
				// including one isolated there, adds no entries.
				if (dGraph.outDegreeOf(v) == 0 && dGraph.inDegreeOf(v) > 0)
				{				
					Set<StringEdge> outEdges = neGraph.outgoingEdgesOf(v);
					for (StringEdge outEdge : outEdges)
					{
						String tmpV = (String)neGraph.getEdgeTarget(outEdge);
						String mOnt = neThesaurus.getMetaOnt(tmpV);
						if (dGraph.containsVertex(tmpV))
						{
							if (deleteThesaurus.hasMetaOnt(tmpV))
							{
								// The delete thesaurus overrides the entity meta-ontology only for
								// targets it contains and has a value for.
								mOnt = deleteThesaurus.getMetaOnt(tmpV);
							}
						}
						finalThesaurus.addEntry(v, tmpV);
						if (mOnt != null)
						{
							finalThesaurus.addMetaOnt(tmpV, mOnt);
						}
						String casosWhy = neThesaurus.getCasosWhy(outEdge);
						if (casosWhy != null)
						{
							finalThesaurus.addCasosWhy(outEdge, casosWhy);
						}
						String casosWhat = neThesaurus.getCasosWhat(outEdge);
						if (casosWhat != null)
						{
							finalThesaurus.addCasosWhat(outEdge, casosWhat);
						}
					}				
				}			
			}
			else 
			{
				// A vertex with no edges in the entity graph maps to itself, and its meta-ontology
				// and casos values are looked up by vertex rather than by edge.
				if (neGraph.inDegreeOf(v) == 0 && neGraph.outDegreeOf(v) == 0)
				{
					finalThesaurus.addEntry(v, v);
					if (neThesaurus.hasMetaOnt(v))
					{
						finalThesaurus.addMetaOnt(v, neThesaurus.getMetaOnt(v));
					}
					String casosWhy = neThesaurus.getCasosWhy(v);
					if (casosWhy != null)
					{
						finalThesaurus.addCasosWhy(v, casosWhy);
					}
					String casosWhat = neThesaurus.getCasosWhat(v);
					if (casosWhat != null)
					{
						finalThesaurus.addCasosWhat(v, casosWhat);
					}
					continue;
				}
				// A vertex with only incoming edges adds nothing as a source here; it appears only
				// as the target of other entries.
				Set<StringEdge> outEdges = neGraph.outgoingEdgesOf(v);
				for (StringEdge outEdge : outEdges)
				{
					String tmpV = (String)neGraph.getEdgeTarget(outEdge);
					String mOnt = neThesaurus.getMetaOnt(tmpV);
					
					if (dGraph.containsVertex(tmpV))
					{
						if (deleteThesaurus.hasMetaOnt(tmpV))
						{
							mOnt = deleteThesaurus.getMetaOnt(tmpV);
						}
					}					
					finalThesaurus.addEntry(v, tmpV);
					if (mOnt != null)
					{
						finalThesaurus.addMetaOnt(tmpV, mOnt);
						// Unlike the branch above, casosWhy is copied only when the target has a
						// meta-ontology, while casosWhat is copied regardless.
						String casosWhy = neThesaurus.getCasosWhy(outEdge);
						if (casosWhy != null)
						{
							finalThesaurus.addCasosWhy(outEdge, casosWhy);
						}
					}
					String casosWhat = neThesaurus.getCasosWhat(outEdge);
					if (casosWhat != null)
					{
						finalThesaurus.addCasosWhat(outEdge, casosWhat);
					}
				}
			}
		}
		
		return finalThesaurus;
	}
}
