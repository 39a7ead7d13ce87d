/*
 * A conditional belief that the decision maker believes if actor1 does task1 then actor2 does
 * task2. The network builds one for each preceding task and agent pair, with the target actor and
 * task in the second position.
 */
package edu.cmu.casos.eventinfluencenetwork.beliefstatement;

import edu.cmu.casos.metamatrix.OrgNode;

public class ComplexNode extends BeliefStatementNode {
	public OrgNode targetDecisionMaker;
	public OrgNode actor1;
	public OrgNode task1;
	public OrgNode actor2;
	public OrgNode task2;

	public ComplexNode(OrgNode targetDecisionMaker, OrgNode actor1, OrgNode task1, OrgNode actor2, OrgNode task2) {
		this.targetDecisionMaker = targetDecisionMaker;
		this.actor1 = actor1;
		this.task1 = task1;
		this.actor2 = actor2;
		this.task2 = task2;
		this.text = targetDecisionMaker.getId() + " believes that if " + actor1.getId() + " does " + task1.getId() + " then " + actor2.getId() + " does " + task2.getId();
	}

}
