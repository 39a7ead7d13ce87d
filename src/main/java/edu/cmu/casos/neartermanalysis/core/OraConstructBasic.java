/*
 * Gathers what a simulation run needs: nodeset IDs grouped by role, name substitutions, the
 * executable path and the MetaMatrix; use_beliefs is true once any belief nodeset is listed.
 */
package edu.cmu.casos.neartermanalysis.core;

import edu.cmu.casos.metamatrix.MetaMatrix;

import java.util.ArrayList;
import java.util.List;

public class OraConstructBasic {

	public ArrayList<String> agent_nodesets = new ArrayList<String>();
	public ArrayList<String> knowledge_nodesets = new ArrayList<String>();
	public ArrayList<String> belief_nodesets = new ArrayList<String>();
	public ArrayList<String> task_nodesets = new ArrayList<String>();
	public List<NodesetNameSubstitution> substitution;
	public String constructExecutable;
	public MetaMatrix mat;
	
	public OraConstructBasic(){

	}
	
	
	public Boolean use_beliefs(){
		if(belief_nodesets.size() > 0)
			return true;
		return false;
	}
}
