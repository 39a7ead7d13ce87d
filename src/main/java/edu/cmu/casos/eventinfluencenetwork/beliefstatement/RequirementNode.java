/*
 * A statement that the decision maker believes the actor does the task with a given entity; the
 * network makes one for each resource or knowledge item adjacent to the task.
 */
package edu.cmu.casos.eventinfluencenetwork.beliefstatement;

import edu.cmu.casos.metamatrix.OrgNode;

public class RequirementNode extends BeliefStatementNode{
	public OrgNode targetDecisionMaker;
	public OrgNode actor;
	public OrgNode task;
	public OrgNode requiredEntity;
	
	public RequirementNode(OrgNode targetDecisionMaker, OrgNode actor, OrgNode task, OrgNode requiredEntity) {
		this.targetDecisionMaker = targetDecisionMaker;
		this.actor = actor;
		this.task = task;
		this.requiredEntity = requiredEntity;
		
		this.text = targetDecisionMaker.getId() + " believes " + actor.getId() + " does " + task.getId() + " with " + requiredEntity.getId() ;
	}
	
}
