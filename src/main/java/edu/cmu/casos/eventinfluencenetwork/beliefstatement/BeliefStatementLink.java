/*
 * A weighted edge between two belief statement nodes that holds facilitate and degrade
 * probabilities and writes itself as an SLT link tag.
 */
package edu.cmu.casos.eventinfluencenetwork.beliefstatement;

public class BeliefStatementLink {
	public BeliefStatementNode src;
	public BeliefStatementNode tar;
	public double facilitateProb; // increase prob
	public double degradeProb;

	public BeliefStatementLink(BeliefStatementNode src, BeliefStatementNode tar, double facilitateProb, double degradeProb) {
		this.src = src;
		this.tar = tar;
		this.facilitateProb = facilitateProb;
		this.degradeProb = degradeProb;
	}

	/**
	 * The two ints are node-list positions, written as Org and Dst; the text is the triple
	 * (facilitate,degrade,0), for example "(0.5,-0.5,0)".
	 */
	public String getSLTTagStupidWay( int src, int tar) {
		String rtn = "";
		rtn += "<Link Org=\"" + src + "\" Dst=\"" + tar + "\">";

		int defaultValue = 0;
		
		rtn += "<Text>" + "(" + facilitateProb + "," + degradeProb + "," + defaultValue + ")" + "</Text>";
		rtn += "</Link>";
		return rtn;
	}

}
