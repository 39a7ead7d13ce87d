/*
 * Builds global rules that give edge drawing widths: either a constant width for every edge, or a
 * width scaled from the edge's value against a supplied maximum. Each rule writes itself as a
 * ruleclass element. The scaled rule also records its maximum as a property.
 */
package edu.cmu.casos.draft.views.viewmodel.rules;

import edu.cmu.casos.metamatrix.Edge;

import java.io.IOException;
import java.io.Writer;

//Class for generating basic edge-size rules.
public class EdgeSizeRules {
        public static GlobalRule<Edge, Double> createDefaultSizeRule(){
		GlobalRule g = new GlobalRule<Edge, Double>() {
			@Override
			public Double applyRule(Edge object) {
				// Never reads the edge, so every edge, even a null one, gets width 1.
				return 1d;
			}
			@Override
			public void startElement(Writer writer) throws IOException { writer.write("<ruleclass id=\"EdgeSizeDefault\">"); }
			@Override
			public void endElement(Writer writer) throws IOException { writer.write("</ruleclass>"); }
			@Override
			public void writeContents(Writer writer)throws IOException {
			}
                };
        return g;
	}

	//max edge value for normalizing edge values
	public static GlobalRule<Edge, Double> createSizeByEdgeValueRule(final double maxValue){
		return new GlobalRule<Edge, Double>() {
	    	@Override
			public Double applyRule(Edge object) {
	    		// Maps values to a 0–5 range: value 2 with maxValue 4 gives 2.5, and an edge at
	    		// the maximum gets 5. Larger values exceed 5, and a maxValue of 0 gives infinity
	    		// or NaN by double division.
	    		return new Double(object.getValue()/maxValue * 5);
	    	}
			@Override
			public void startElement(Writer writer) throws IOException { writer.write("<ruleclass id=\"EdgeSizeByEdgeValue\">"); }
			@Override
			public void endElement(Writer writer) throws IOException { writer.write("</ruleclass>"); }
			@Override
			public void writeContents(Writer writer)throws IOException {
				// The maximum is written using Java's double formatting, so 4 appears as "4.0".
				writer.write("<property id=\"maxvalue\" value=\""+maxValue+"\"/>");
			}
		};
	}
}
