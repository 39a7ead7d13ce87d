/*
 * Base for the belief statement node kinds: it holds a label and a baseline probability, and
 * writes itself as an SLT node tag at a given position and size.
 */
package edu.cmu.casos.eventinfluencenetwork.beliefstatement;

import java.util.List;

public class BeliefStatementNode {
	public double baselineProb = 0.5;
	public String text;
	public List<BeliefStatementLink> links;
	
	public String getSLTTagStupidWay(int x, int y, int sizeX, int sizeY) {
		String rtn = "";
		rtn += "<Node Left=\"" + x + "\" Top=\"" + y + "\" Width=\"" + sizeX + "\" Height=\"" + sizeY + "\">";
		rtn += "<FillColor>-1</FillColor>";
		rtn += "<TextColor>-16777216</TextColor>";
		// With the default baseline, the text is the label followed by " (0.5)|0.5$0#".
		rtn += "<Text>" + this.text + " (" + baselineProb + ")|" + baselineProb + "$0#</Text>";
		rtn += "<Font ";
		rtn += " Name = \"Verdana\"";
		rtn += " Size = \"8\"";
		rtn += " Bold = \"False\"";
		rtn += " Italic = \"False\"";
		rtn += " Strikeout = \"False\"";
		rtn += " Underline = \"False\"/>";
		rtn += "</Node>";
		
		return rtn;
	}
	

}
