/*
 * Directed link between two agents, carrying one boolean flag per link type indexed by the three
 * constants, so a link can hold several types at once. Equality compares only the endpoints by
 * identity and ignores the flags.
 */
package edu.cmu.casos.caesar;

public class DecisionMakerLink {
	public AssignedAgentNode src,tar;
	public final static int InformationSharing = 0;
	public final static int ResultSharing = 1;
	public final static int CommandChain = 2;
	public boolean[] linkTypes;
	
	public DecisionMakerLink(AssignedAgentNode src,AssignedAgentNode tar){
		linkTypes = new boolean[5];
		this.src = src;
		this.tar = tar;
	}

	public DecisionMakerLink(AssignedAgentNode src,AssignedAgentNode tar,int type){
		linkTypes = new boolean[5];
		this.src = src;
		this.tar = tar;
		linkTypes[type] = true;
	}
	
	/**
	 * This form leaves tar null.
	 */
	public DecisionMakerLink(AssignedAgentNode src,int type){
		linkTypes = new boolean[5];
		this.src = src;
		linkTypes[type] = true;
	}

	public boolean equals(Object obj) {
		if(obj instanceof DecisionMakerLink){
			DecisionMakerLink anotherLink = (DecisionMakerLink)obj;
			if(anotherLink.src == this.src && anotherLink.tar == this.tar)
				return true;
		}
		return false;
	}
}
