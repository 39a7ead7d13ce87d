/*
 * Builds a fixed demo data set once, in a static initializer, and exposes it through public static
 * fields: four ship agents, four port locations, and one trail per ship. Segments are added only
 * to the Tanker 1 and Cruiser trails, and only those two trails are put into the trail set.
 */
package edu.cmu.casos.loom;

import edu.cmu.casos.loom.model.Segment;
import edu.cmu.casos.loom.model.Trail;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;

import java.sql.Date;

public class SampleData {

    public static Nodeset locations;
    public static Nodeset subjects;
    public static TrailSet trailSet;
    
    static {

        subjects = new Nodeset("Ships", NodesetType.Agent);
        locations= new Nodeset("Ports", NodesetType.Location);
        OrgNode n1 = subjects.createNode("Tanker 1");
        // The double quotes are part of the node name itself.
        OrgNode n2 = subjects.createNode("\"Far Star\"");
        OrgNode n3 = subjects.createNode("Yacht");
        OrgNode n4 = subjects.createNode("Cruiser");

        OrgNode loc1l = locations.createNode("LA");
        OrgNode loc2l = locations.createNode("SF Bay");
        OrgNode loc3l = locations.createNode("Baltimore");
        OrgNode loc4l = locations.createNode("Boston");

        Trail t1l = new Trail(n1, locations);
        Trail t2l = new Trail(n2, locations);
        Trail t3l = new Trail(n3, locations);
        Trail t4l = new Trail(n4, locations);

        // Each segment takes the ship, a location and a java.sql.Date, then a second location and
        // Date; Date(long) counts milliseconds since the epoch, so 100000 is 100 seconds, and all
        // times here fall between 100000 and 395000 ms.
        t1l.addSegment(new Segment(n1, loc2l,  new Date(100000), loc2l,new Date(100000)));
        t1l.addSegment(new Segment(n1, loc2l,  new Date(150000), loc1l,new Date(160000)));
        t1l.addSegment(new Segment(n1, loc1l,  new Date(180000), loc2l,new Date(190000)));
        t1l.addSegment(new Segment(n1, loc2l,  new Date(200000), loc3l,new Date(200010)));
        t1l.addSegment(new Segment(n1, loc3l,  new Date(300000), loc2l,new Date(300010)));
        t1l.addSegment(new Segment(n1, loc2l,  new Date(340000), loc4l,new Date(345000)));
        t1l.addSegment(new Segment(n1, loc4l,  new Date(350000), loc2l,new Date(355000)));
        t1l.addSegment(new Segment(n1, loc2l,  new Date(390000), loc3l,new Date(395000)));

        // Most Cruiser segments use the same port in both location positions, e.g. Boston from
        // 120000 to 150000 ms, while most tanker segments name two different ports.
        t4l.addSegment(new Segment(n4, loc4l,  new Date(120000), loc4l,new Date(150000)));
        t4l.addSegment(new Segment(n4, loc2l,  new Date(160000), loc2l,new Date(170000)));
        t4l.addSegment(new Segment(n4, loc4l,  new Date(180000), loc4l,new Date(220000)));
        t4l.addSegment(new Segment(n4, loc1l,  new Date(250000), loc1l,new Date(270000)));
        t4l.addSegment(new Segment(n4, loc1l,  new Date(310000), loc1l,new Date(330000)));
        t4l.addSegment(new Segment(n4, loc4l,  new Date(350000), loc3l,new Date(370000)));
        t4l.addSegment(new Segment(n4, loc3l,  new Date(380000), loc4l,new Date(390000)));

        // The set is built over the same subject and location nodesets the trails and segments
        // refer to.
        trailSet = new TrailSet("Port Tracker", subjects,locations);
        trailSet.putTrail(t4l);
        trailSet.putTrail(t1l);
    }
}
