/*
 * A belief statement that the decision maker decides the actor does the task; its label uses the
 * same wording as DecisionNode.
 */
package edu.cmu.casos.eventinfluencenetwork.beliefstatement;

import edu.cmu.casos.metamatrix.OrgNode;

public class BeliefNode extends BeliefStatementNode{
	public OrgNode targetDecisionMaker;
	public OrgNode actor;
	public OrgNode task;
	
	public BeliefNode(OrgNode targetDecisionMaker, OrgNode actor, OrgNode task) {
		this.targetDecisionMaker = targetDecisionMaker;
		this.actor = actor;
		this.task = task;
		this.text = targetDecisionMaker.getId() + " decides " + actor.getId() + " does " + task.getId();
	}
	
}
