/*
 * Wraps a trail Segment as a JGraph edge drawn as a 2.5-wide line with a filled classic arrowhead.
 * Editing, moving, bending, resizing and disconnecting are all turned off, so the graph user
 * cannot change the layout of an edge.
 */
package edu.cmu.casos.loom.gui.view;

import edu.cmu.casos.loom.model.Segment;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.GraphConstants;

public class SegmentCell extends DefaultEdge {
    Segment segment;

    public Segment getSegment() {
        return segment;
    }
    
    public SegmentCell(Segment segment) {
        this.segment = segment;
        AttributeMap att = getAttributes();

        GraphConstants.setLineEnd(att, GraphConstants.ARROW_CLASSIC);
        GraphConstants.setEndFill(att, true);
        GraphConstants.setEditable(att, false);
        GraphConstants.setMoveable(att, false);
        GraphConstants.setBendable(att, false);
        GraphConstants.setSizeable(att, false);
        GraphConstants.setLineWidth(att, 2.5f);
        GraphConstants.setDisconnectable(att, false);

        // inferred segments are drawn dashed
        if (segment.isInferred()) {
            // The dash pattern draws 10 units of line followed by 5 units of gap.
            GraphConstants.setDashPattern(att, new float[]{10f, 5f});
        }
    }
}
