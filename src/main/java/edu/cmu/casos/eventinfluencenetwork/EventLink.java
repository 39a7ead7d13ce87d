/*
 * Directed edge between two EventNodes with a positive and a negative influence value. The
 * two-argument constructor leaves both values at 0.0.
 */
package edu.cmu.casos.eventinfluencenetwork;

public class EventLink {
	public double positiveProb;
	public double negativeProb; 
	public EventNode from;
	public EventNode to;
	
	public EventLink(EventNode _from, EventNode _to){
		from = _from;
		to = _to;
	}
	
	public EventLink(EventNode _from, EventNode _to, double _pp, double _np){
		from = _from;
		to = _to;
		positiveProb = _pp;
		negativeProb = _np;
	}

	
	
	/**
	 * The int parameters shadow the from and to fields; the caller supplies the node ids written
	 * into Org and Dst.
	 */
	public String getSLTTagStupidWay(int from, int to){
		String text="";
		text=text+ "<Link Org=\"" + from + "\" Dst=\"" + to + "\">";
		text=text+ "<Text>" + "(" + positiveProb + "," + negativeProb + "," + 0 + ")" + "</Text>";  
		text = text + "</Link>"; 
		return text;
	}
}
