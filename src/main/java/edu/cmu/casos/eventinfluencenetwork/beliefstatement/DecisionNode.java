/*
 * The root statement that the decision maker decides the actor does the task; the network places
 * it first and links it to every other node.
 */
package edu.cmu.casos.eventinfluencenetwork.beliefstatement;

import edu.cmu.casos.metamatrix.OrgNode;

public class DecisionNode extends BeliefStatementNode{
	public OrgNode targetDecisionMaker;
	public OrgNode actor;
	public OrgNode task;
	
	public DecisionNode(OrgNode targetDecisionMaker, OrgNode actor, OrgNode task) {
		this.targetDecisionMaker = targetDecisionMaker;
		this.actor = actor;
		this.task = task;
		this.text = targetDecisionMaker.getId() + " decides " + actor.getId() + " does " + task.getId();
	}
	
}
