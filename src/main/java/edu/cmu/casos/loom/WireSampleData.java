package edu.cmu.casos.loom;

import edu.cmu.casos.loom.model.Segment;
import edu.cmu.casos.loom.model.Trail;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;

import java.sql.Date;

/**
 * A fixed example trail set built once when the class loads. The static fields are public and can
 * be changed.
 */
public class WireSampleData
{
	public static Nodeset locations;
	public static Nodeset subjects;
	public static TrailSet trailSet;
	static
	{
		subjects = new Nodeset("Gangstas", NodesetType.Agent);
		locations = new Nodeset("Locations", NodesetType.Location);

		// createNode is used rather than getOrCreateNode, so each name is expected to be new in
		// its node set.
		OrgNode avon = subjects.createNode("Avon");
		OrgNode stringer = subjects.createNode("Stringer");
		OrgNode marlow	 = subjects.createNode("Marlow");
		OrgNode omar	 = subjects.createNode("Omar");

		OrgNode corner	 = locations.createNode("Corner");
		OrgNode towers	 = locations.createNode("Towers");
		OrgNode slammer	 = locations.createNode("Slammer");
		OrgNode eastSide = locations.createNode("East Side");

		// The trails are built against the locations set, which TrailSet below also uses.
		Trail avonTrail		= new Trail(avon, locations);
		Trail stringerTrail = new Trail(stringer, locations);
		Trail marlowTrail	= new Trail(marlow, locations);
		Trail omarTrail		= new Trail(omar, locations);

		//Avon	
		avonTrail.addSegment(new Segment(avon, towers, new Date(100000), towers, new Date(100000))); //stayed at the towers.
		// Gaps between segments, such as 160000 to 180000, mean the subject's position between
		// them is not recorded.
		avonTrail.addSegment(new Segment(avon, towers, new Date(150000), corner, new Date(160000))); //went to towers; went to corner
		avonTrail.addSegment(new Segment(avon, corner, new Date(180000), towers, new Date(190000))); //went to corner; went to towers.
		// A ten-millisecond segment, from 200000 to 200010, moves between places almost instantly.
		avonTrail.addSegment(new Segment(avon, towers, new Date(200000), slammer, new Date(200010))); //went to towers; went to slammer.
		avonTrail.addSegment(new Segment(avon, slammer, new Date(300000), towers, new Date(300010))); //went to slammer; went to towers.
		avonTrail.addSegment(new Segment(avon, towers, new Date(340000), eastSide, new Date(345000))); //went to towers; went to east side.
		avonTrail.addSegment(new Segment(avon, eastSide, new Date(350000), towers, new Date(355000))); //went to east side; went to towers.
		avonTrail.addSegment(new Segment(avon, towers, new Date(390000), slammer, new Date(395000))); //went to towers; went to slammer.

		//omar
		omarTrail.addSegment(new Segment(omar, eastSide, new Date(120000), eastSide, new Date(150000))); //stayed on the east side.
		omarTrail.addSegment(new Segment(omar, towers, new Date(160000), towers, new Date(170000))); //stayed at the towers.
		omarTrail.addSegment(new Segment(omar, eastSide, new Date(180000), eastSide, new Date(220000))); //stayed on the east side.
		omarTrail.addSegment(new Segment(omar, corner, new Date(250000), corner, new Date(270000))); //stayed at the corner.
		omarTrail.addSegment(new Segment(omar, corner, new Date(310000), corner, new Date(330000))); //stayed at the corner.
		omarTrail.addSegment(new Segment(omar, eastSide, new Date(350000), slammer, new Date(370000))); //went to east side; went to slammer.
		omarTrail.addSegment(new Segment(omar, slammer, new Date(380000), eastSide, new Date(390000))); //went to slammer; went to east side.


		// Only Avon's and Omar's trails are added. Stringer and Marlow exist as nodes but have no
		// trails in the set.
		trailSet = new TrailSet("The Wire", subjects, locations);
		trailSet.putTrail(omarTrail);
		trailSet.putTrail(avonTrail);
	}
}
