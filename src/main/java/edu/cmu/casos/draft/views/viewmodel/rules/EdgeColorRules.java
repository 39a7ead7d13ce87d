/*
 * Builds rules that map an Edge to a Color, each as an anonymous LocalRule or GlobalRule that
 * keeps the factory's arguments. Each local rule has a public dirtyBit that ruleApplies sets to
 * true. Its applyRule calls ruleApplies first and returns null when the rule does not apply.
 * startElement, writeContents and endElement write an XML-like ruleclass element whose id names
 * the rule kind, with its parameters (graph ids, RGB ints, break points) inside, so a caller
 * writes them in that order. Several factories return null instead of a rule when given null or
 * empty input.
 */
package edu.cmu.casos.draft.views.viewmodel.rules;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.visualizer.components.ColorGenerator;
import edu.cmu.casos.visualizer.touchgraph.view.DrawableNode;

import java.awt.Color;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//Utility class for generating edge color rules
public class EdgeColorRules {
	//Color edges by value band. Edges in "normalGraphs" use a 0-1 range, edges in
	//"percentGraphs" a 0-100 range; the range is split into groupCount groups.
	public static LocalRule<Edge, Color> createColorByPercentageRule(final List<Graph> normalGraphs, final List<Graph> percentGraphs, final int groupCount, final List<Color> colors){
    	// Only both lists being null is rejected; one null list still builds a rule that throws on
    	// contains or in writeContents.
    	if ((normalGraphs == null)&&(percentGraphs == null)) return null;

    	// The rule keeps references to the lists as given, so later changes to them change which
    	// edges it matches and what writeContents writes.
    	return new LocalRule<Edge, Color>() {
    		// Public flag; ruleApplies sets it, and only resetDirtyBit clears it.
    		public boolean dirtyBit = false;
    		@Override
			public boolean isDirtyBitTriggered() { return this.dirtyBit; }
    		@Override
			public void resetDirtyBit() { this.dirtyBit = false; }
    		@Override
			public Color applyRule(Edge edge) {
    			if(ruleApplies(edge)){
    				float edgeValue = edge.getValue();

                                // Membership is decided by the edge's container and List.contains,
                                // so it uses the container's equals.
                                if(normalGraphs.contains(edge.getContainer()))
                                {
                                    // With groupCount 4 the upper bounds are 0.25, 0.5, 0.75 and
                                    // 1.0; a value of 0.3 gets colors[1]. Values above 1 fall
                                    // through to the last color, and values at or below 0 get the
                                    // first.
                                    float incrementor = 1.0f / groupCount;

                                    // colors needs at least groupCount entries. A groupCount of 0
                                    // makes the step Infinity, skips the loop, and then
                                    // colors.get(-1) throws.
                                    for (int i = 1; i <= groupCount; i++)
                                    {
                                        // The bound is inclusive, so a value of exactly 0.25 with
                                        // groupCount 4 takes colors[0], not colors[1].
                                        if (edgeValue <= (0 + i * incrementor))
                                        {
                                            return colors.get(i - 1);
                                        }
                                    }
                                    return colors.get(groupCount - 1);
                                }
                                else if (percentGraphs.contains(edge.getContainer()))
                                {
                                    // With groupCount 4 the bands go up to 25, 50, 75 and 100; a
                                    // value of 60 gets colors[2].
                                    float incrementor = 100.0f / groupCount;

                                    // Values above 100 pass every bound and reach the last-color
                                    // return below; a value of exactly 25 with groupCount 4 gets
                                    // colors[0].
                                    for (int i = 1; i <= groupCount; i++)
                                    {
                                        if (edgeValue <= (0 + i * incrementor))
                                        {
                                            return colors.get(i - 1);
                                        }
                                    }
                                    return colors.get(groupCount - 1);
                                    
                                }                             
                        }
    			// Reached only when neither list holds the edge's container, because a matching
    			// container always leads to a return in one of the branches.
    			return null;
    		}
    		@Override
			public void startElement(Writer writer) throws IOException { writer.write("<ruleclass id=\"EdgeColorColorByPercentGraph\">"); }
			@Override
			public void endElement(Writer writer) throws IOException { writer.write("</ruleclass>"); }
			@Override
			public void writeContents(Writer writer)throws IOException {

                                // The group count is written before the lists. Graphs are written
                                // by id and colors as packed getRGB ints, so reading the element
                                // back needs the same graph ids.
                                writer.write("<property id=\"groupcount\" value=\""+groupCount+"\"/>");

                                writer.write("<list id=\"propertyname\" value=\"normalGraphs\">");
                                for(Graph graph : normalGraphs) {
                                    writer.write("<entry value=\""+graph.getId()+"\"/>");
                                }
                                writer.write("</list>");

                                writer.write("<list id=\"propertyname\" value=\"percentGraphs\">");
                                for(Graph graph : percentGraphs) {
                                    writer.write("<entry value=\""+graph.getId()+"\"/>");
                                }
                                writer.write("</list>");

                                writer.write("<list id=\"propertyname\" value=\"colors\">");
                                for(Color color : colors) {
                                    // getRGB packs alpha into the top byte, so an opaque color
                                    // comes out negative; opaque red is written as -65536.
                                    writer.write("<entry value=\""+color.getRGB()+"\"/>");
                                }
                                writer.write("</list>");
            }
			@Override
			public boolean ruleApplies(Edge edge) {
				// Every check sets the dirty bit, including checks made from inside applyRule, so
				// any evaluation marks the rule dirty until resetDirtyBit.
				this.dirtyBit = true;
                                // Normal graphs are checked first in applyRule, so a graph in both
                                // lists uses the 0-1 bands.
                                return (normalGraphs.contains(edge.getContainer()) || percentGraphs.contains(edge.getContainer()));
			}
		};
    }


	//Color the edges contained in "graph" with "color".
	public static LocalRule<Edge, Color> createColorByGraphRule(final Graph graph, final Color color){
    	if (graph == null) return null;
    	// Unlike the percentage rule, the color is not null-checked, so a null color gives a rule
    	// that applies but returns null, and writeContents throws.
    	return new LocalRule<Edge, Color>() {
    		public boolean dirtyBit = false;
    		@Override
			public boolean isDirtyBitTriggered() { return this.dirtyBit; }
    		@Override
			public void resetDirtyBit() { this.dirtyBit = false; }
    		@Override
			public Color applyRule(Edge edge) {
    			if(ruleApplies(edge)){
    				return color;
    			}
    			return null;
    		}
    		@Override
			public boolean ruleApplies(Edge edge) {
				this.dirtyBit = true;
				// This asks the graph itself through containsEdge, not the edge's container as the
				// percentage rule does.
				return graph.containsEdge(edge);
			}
			@Override
			public void startElement(Writer writer) throws IOException { writer.write("<ruleclass id=\"EdgeColorColorByGraph\">"); }
			@Override
			public void endElement(Writer writer) throws IOException { writer.write("</ruleclass>"); }
			@Override
			public void writeContents(Writer writer)throws IOException {
				writer.write("<property id=\"graph\" value=\""+graph.getId()+"\"/>");
				writer.write("<property id=\"color\" value=\""+color.getRGB()+"\"/>");
			}
		};
    }
    //Color edges based off of the pre-set values in the edgeColorMap
    public static LocalRule<Edge, Color> createColorByIndividualEdges(final HashMap<Edge, Color> edgeColorMap){
    	// An empty map returns null rather than a rule that would never apply.
    	if ((edgeColorMap == null)||(edgeColorMap.keySet().size()==0)) return null;
			// An empty or null map was rejected above, so this rule always has at least one edge
			// it can apply to.
			return new LocalRule<Edge, Color>() {
				public boolean dirtyBit = false;
				@Override
				public boolean isDirtyBitTriggered() { return this.dirtyBit; }
				@Override
				public void resetDirtyBit() { this.dirtyBit = false; }
				@Override
				public Color applyRule(Edge edge) {
					if(ruleApplies(edge)){
						// A key mapped to a null color returns null even though the rule applies.
						return edgeColorMap.get(edge);
					}
					return null;
				}
				@Override
				public boolean ruleApplies(Edge edge) {
					this.dirtyBit = true;
					// The lookup goes through the HashMap, so it depends on Edge's equals and
					// hashCode.
					return edgeColorMap.keySet().contains(edge);
				}
				@Override
				public void startElement(Writer writer) throws IOException { writer.write("<ruleclass id=\"EdgeColorColorByIndividualEdges\">"); }
				@Override
				public void endElement(Writer writer) throws IOException { writer.write("</ruleclass>"); }
				@Override
				public void writeContents(Writer writer)throws IOException {
					writer.write("<map id=\"edgecolormap\" >");
					for(Map.Entry<Edge, Color> entry : edgeColorMap.entrySet()) {
						// Entries come out in HashMap iteration order, which need not match the
						// order in which they were put.
						writer.write("<entry edge=\""+entry.getKey().getId()+"\" color=\""+entry.getValue().getRGB()+"\"/>");
					}
					writer.write("</map>");
				}
			};
		}
    //Color negative values one color and all other values another color.
    public static LocalRule<Edge, Color> createColorByPosNegValue(){

    		// Applies to every edge; zero counts as non-negative and gets gray.
    		LocalRule r = new LocalRule<Edge, Color>()
    		{
    			public boolean dirtyBit = false;
    			@Override
    			public boolean isDirtyBitTriggered() { return this.dirtyBit; }
    			@Override
    			public void resetDirtyBit() { this.dirtyBit = false; }
    			@Override
    			public Color applyRule(Edge edge) {
    				if(ruleApplies(edge)){
    					if(edge.getValue() < 0){
    						// Color.darker scales each channel by 0.7 and truncates, so pure red
    						// becomes (178, 0, 0).
    						return Color.red.darker();
    					}
    					return Color.gray.darker();
    				}
    				return null;
    			}
    			@Override
    			public boolean ruleApplies(Edge edge) {
    				this.dirtyBit = true;
    				return true;
    			}

                            @Override
                            public void startElement(Writer writer) throws IOException {
                                writer.write("<ruleclass id=\"EdgeColorColorByPosNegValue\">");
                            }

                            @Override
                            public void endElement(Writer writer) throws IOException {
                                writer.write("</ruleclass>");
                            }

                            @Override
                            public void writeContents(Writer writer) throws IOException {
                            }
    			
    		};
			return r;
    }

        //Color by weight - relative color scheme
    	public static LocalRule<Edge, Color> createColorByWeightRelativeColorGen(final ColorGenerator genesis, final double[] breakPoints){
		// breakPoints is not checked here; a null array throws on the first applyRule, and
		// writeContents then writes the text null.
		return new LocalRule<Edge, Color>() {
			public boolean dirtyBit = false;
			@Override
			public boolean isDirtyBitTriggered() { return this.dirtyBit; }
			@Override
			public void resetDirtyBit() { this.dirtyBit = false; }
			@Override
			public Color applyRule(Edge edge) {
    			if(ruleApplies(edge)){
                                
    				float edgeValue = edge.getValue();

                                // index of the last break point the value reaches
                                double index = 0;
                                // The index is one past the last break point the value reaches.
                                // With break points [1, 5, 10], a value of 7 gives 2, 0.5 gives 0
                                // and 10 gives 3. Because every entry is checked, an unsorted
                                // array still yields the last index met, not a count.
                                for(int i = 0; i < breakPoints.length; i++)
                                {
                                    if(edgeValue >= breakPoints[i])
                                    {
                                        index = i + 1;
                                    }
                                }
                                // The index is passed as a double, so the generator, not this
                                // rule, decides how bands become colors.
                                return genesis.generateColor(index);
    			}
    			return null;
			}
			@Override
			public boolean ruleApplies(Edge edge) {
				this.dirtyBit = true;
                                return true;

			}

                        @Override
                            public void startElement(Writer writer) throws IOException {
                                writer.write("<ruleclass id=\"EdgeColorColorByWeightRelativeColorGen\">");
                            }

                        @Override
                            public void endElement(Writer writer) throws IOException {
                                writer.write("</ruleclass>");
                            }

                            @Override
                            public void writeContents(Writer writer) throws IOException {
                                // Arrays.toString gives text such as [1.0, 5.0, 10.0]. The
                                // generator itself is not written, so it must be supplied again
                                // when the rule is rebuilt.
                                writer.write("<property id=\"breakpoints\" value=\""+Arrays.toString(breakPoints)+"\"/>");
                            }

		};
        }

    	/**
    	 * Colors each edge by the natural log of its value; a value of 1 gives 0 and a value of e
    	 * gives 1. The color generator does all the mapping.
    	 */
    	public static LocalRule<Edge, Color> createColorByWeightLogColorGen(final ColorGenerator genesis){
		return new LocalRule<Edge, Color>() {
			public boolean dirtyBit = false;
			@Override
			public boolean isDirtyBitTriggered() { return this.dirtyBit; }
			@Override
			public void resetDirtyBit() { this.dirtyBit = false; }
			@Override
			public Color applyRule(Edge edge) {
    			if(ruleApplies(edge)){
                                // The log of zero is negative infinity and of a negative value is
                                // NaN, and that result is passed to the generator unchanged.
                                double weight = Math.log(edge.getValue());
    				return genesis.generateColor(weight);
    			}
    			return null;
			}
			@Override
			public boolean ruleApplies(Edge edge) {
				this.dirtyBit = true;
                                return true;
			}

                        @Override
                            public void startElement(Writer writer) throws IOException {
                                writer.write("<ruleclass id=\"EdgeColorColorByWeightLogColorGen\">");
                            }

                        @Override
                            public void endElement(Writer writer) throws IOException {
                                writer.write("</ruleclass>");
                            }

                            // Neither the generator nor any other setting is written, so the
                            // element holds only its ruleclass id.
                            @Override
                            public void writeContents(Writer writer) throws IOException {
                            }

		};
        }

		//Color by value, weighted gradient
		public static LocalRule<Edge, Color> createColorByWeightGradient(final Color minColor, final Color maxColor, final double maxFloat){
			// Only the colors are checked. A maxFloat of 0 sends positive values to Infinity,
			// which the clamp turns into 1, and so into maxColor. A zero value over zero gives
			// NaN, and every channel casts to 0.
			if ((minColor==null)||(maxColor==null)) return null;
			return new LocalRule<Edge, Color>() {
				public boolean dirtyBit = false;
				@Override
				public boolean isDirtyBitTriggered() { return this.dirtyBit; }
				@Override
				public void resetDirtyBit() { this.dirtyBit = false; }
				@Override
				public Color applyRule(Edge edge) {
		    		if(ruleApplies(edge)){
		    			int startRed = minColor.getRed();
		    			int startGreen = minColor.getGreen();
		    			int startBlue = minColor.getBlue();
		    			int endRed = maxColor.getRed();
		    			int endGreen = maxColor.getGreen();
		    			int endBlue = maxColor.getBlue();

		    			// Ranges may be negative, so the gradient can run downward on any channel
		    			// when maxColor is darker than minColor.
		    			float rangeRed = endRed - startRed;
		    			float rangeGreen = endGreen - startGreen;
		    			float rangeBlue = endBlue - startBlue;
		    			// delta is clamped to 0..1, so values outside 0..maxFloat take the min or
		    			// max color.
		    			// With min 0, max 200 and maxFloat 10, a value of 5 gives a channel of
		    			// 100.
		    			double delta = Math.max(0.0, Math.min(1.0, edge.getValue()/maxFloat));

		    			// The cast truncates; with start 0, range 255 and delta 0.5, the channel
		    			// is 127. Because delta is clamped, each channel stays within 0 to 255, so
		    			// the Color constructor gets only valid values.
		    			int edgeRed =  (int)(startRed + delta * rangeRed);
		    			int edgeGreen =  (int)(startGreen + delta * rangeGreen);
		    			int edgeBlue =  (int)(startBlue + delta * rangeBlue);
		    			// The three-argument constructor makes an opaque color, so any alpha in
		    			// minColor or maxColor is dropped.
		    			return new Color(edgeRed, edgeGreen, edgeBlue);
		    		}
		    		return null;
				}
				@Override
				public boolean ruleApplies(Edge edge) {
					this.dirtyBit = true;
					return true;
				}
				@Override
				public void startElement(Writer writer) throws IOException { writer.write("<ruleclass id=\"EdgeColorColorByWeightGradient\">"); }
				@Override
				public void endElement(Writer writer) throws IOException { writer.write("</ruleclass>"); }
				@Override
				public void writeContents(Writer writer)throws IOException {
					writer.write("<property id=\"mincolor\" value=\""+minColor.getRGB()+"\"/>");
					writer.write("<property id=\"maxcolor\" value=\""+maxColor.getRGB()+"\"/>");
					writer.write("<property id=\"maxfloat\" value=\""+maxFloat+"\"/>");
				}
			};
		}

                //Color by attached node
    public static LocalRule<Edge, Color> createColorByAttachedNode(final HashMap<Edge, ? extends DrawableNode> edgeColorMap){
    	// The map's values are nodes, not colors; each edge takes the border color of the node it
    	// is mapped to.
    	if ((edgeColorMap == null)||(edgeColorMap.keySet().size()==0)) return null;
			return new LocalRule<Edge, Color>() {
				public boolean dirtyBit = false;
				@Override
				public boolean isDirtyBitTriggered() { return this.dirtyBit; }
				@Override
				public void resetDirtyBit() { this.dirtyBit = false; }
				@Override
				public Color applyRule(Edge edge) {
					if(ruleApplies(edge)){
						// This throws if the key is mapped to a null node.
						return edgeColorMap.get(edge).getBorderColor();
					}
					return null;
				}
				@Override
				public boolean ruleApplies(Edge edge) {
					this.dirtyBit = true;
					// applyRule relies on this check, so only keys present in the map reach the
					// get call.
					return edgeColorMap.keySet().contains(edge);
				}
				@Override
				public void startElement(Writer writer) throws IOException { writer.write("<ruleclass id=\"EdgeColorColorByAttachedNode\">"); }
				@Override
				public void endElement(Writer writer) throws IOException { writer.write("</ruleclass>"); }
				@Override
				public void writeContents(Writer writer)throws IOException {
					writer.write("<map id=\"edgecolormap\" >");
					for(Map.Entry<Edge, ? extends DrawableNode> entry : edgeColorMap.entrySet()) {
						// The node is written by id, not its color, so a reader must find the node
						// again to rebuild the rule.
						writer.write("<entry edge=\""+entry.getKey().getId()+"\" node=\""+entry.getValue().getId()+"\"/>");
					}
					writer.write("</map>");
				}
			};
		}

    //Color by default
    public static LocalRule<Edge, Color> createColorByDefault(){
        // Applies to every edge, so as a local rule it gives each edge the default color.
        LocalRule l = new LocalRule<Edge, Color>()
        {
            public boolean dirtyBit = false;
			@Override
            public boolean isDirtyBitTriggered() { return this.dirtyBit; }
			@Override
            public void resetDirtyBit() { this.dirtyBit = false; }
			@Override
            public Color applyRule(Edge edge)
            {
                if(ruleApplies(edge))
                {
                    // Same color as the global default below, so this local rule matches the base
                    // rule for every edge.
                    return Color.decode("#006090").brighter();
                }
                return null;
            }
			@Override
            public boolean ruleApplies(Edge edge)
            {
                this.dirtyBit = true;
                // Always true, so applyRule never returns null from this rule.
                return true;
            }
			@Override
			public void startElement(Writer writer) throws IOException { writer.write("<ruleclass id=\"EdgeColorLocalDefault\">"); }
			@Override
			public void endElement(Writer writer) throws IOException { writer.write("</ruleclass>"); }
			@Override
			public void writeContents(Writer writer)throws IOException {
			}
        };
        return l;
    }

	public static GlobalRule<Edge, Color> createDefaultColorRule(){
		// Has no ruleApplies override here, so it relies on whatever GlobalRule provides.
		GlobalRule g = new GlobalRule<Edge, Color>() {

                    // No dirty bit is kept here, unlike the local rules, and each call builds a
                    // new Color.
                    public Color applyRule(Edge object) {
                        // Color.decode reads the hex text as (0, 96, 144). brighter divides each
                        // nonzero channel by 0.7 and truncates, so the result is (0, 137, 205).
                        return Color.decode("#006090").brighter();
                    }


					@Override
					public void startElement(Writer writer) throws IOException { writer.write("<ruleclass id=\"EdgeColorGlobalDefault\">"); }
					@Override
					public void endElement(Writer writer) throws IOException { writer.write("</ruleclass>"); }
					@Override
					public void writeContents(Writer writer)throws IOException {
					}
                };
        // Returned raw-typed; the generic types come only from the declared return type.
        return g;
    }
}
