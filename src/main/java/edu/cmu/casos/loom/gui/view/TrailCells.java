/*
 * Builds the graph edge cells for one trail, one per segment that is not a waypoint, each joining
 * ports on the start and end location cells. The cells are built on the first getCells call and
 * cached, so later calls return the same cells in a new array. The trail's color is read only
 * while the cells are built.
 */
package edu.cmu.casos.loom.gui.view;

import edu.cmu.casos.loom.gui.model.LocationVisModel;
import edu.cmu.casos.loom.gui.model.TrailVisModel;
import edu.cmu.casos.loom.gui.model.VisModel;
import edu.cmu.casos.loom.model.Segment;

import java.util.ArrayList;

import org.jgraph.graph.GraphConstants;

/*
 * This class holds the graph cells for the segments of a trail
 *
 */
public class TrailCells
{

    protected VisModel graphModel;

    protected TrailVisModel trailModel;

    protected ArrayList<SegmentCell> segmentCells = null;

    public TrailCells(TrailVisModel trailModel, VisModel graphModel)
    {
        this.graphModel = graphModel;
        this.trailModel = trailModel;
    }

    /**
     * Finds each endpoint's location model, then its LocationCell, and picks a port on that cell
     * from the endpoint time's getTime value.
     */
    protected SegmentCell createSegmentCell(Segment segment)
    {
        SegmentCell segmentCell = new SegmentCell(segment);
        LocationVisModel sourceModel = graphModel.getLocationListModel().getModel(segment.getStart().getLocation());
        LocationVisModel targetModel = graphModel.getLocationListModel().getModel(segment.getEnd().getLocation());
        LocationCell sourceCell = graphModel.getLocationCell(sourceModel);
        LocationCell targetCell = graphModel.getLocationCell(targetModel);

        segmentCell.setSource(sourceCell.getOrCreatePort(segment.getStart().getTime().getTime()));
        segmentCell.setTarget(targetCell.getOrCreatePort(segment.getEnd().getTime().getTime()));
        GraphConstants.setLineColor(segmentCell.getAttributes(), trailModel.getColor());
        return segmentCell;
    }

    public Object[] getCells()
    {
        // null means not yet built.
        if (segmentCells == null) {
            segmentCells = new ArrayList<SegmentCell>();
            for (Segment segment : trailModel.getTrail().getSegments(true)) {
                if (!segment.isWaypoint()) {
                    segmentCells.add(createSegmentCell(segment));
                }
            }

        }

        return segmentCells.toArray();
    }

}
