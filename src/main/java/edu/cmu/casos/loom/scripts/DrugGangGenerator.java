/*
 * Builds a synthetic dynamic network of drug gang members and seizure events from four CSV files
 * and writes it as DynetML to drug_gang.xml. The single main method reads gang names, city
 * coordinates, seizure coordinates and member names in that order. It then assigns each member to
 * a gang at random, and for each seizure draws attendees with weights that depend on the distance
 * between the seizure and each city. A keyframe holds the members, a random member-to-member
 * communication network and empty seizure structures, and one delta per seizure adds the seizure
 * node and moves each attendee's attendance link to it. Any read failure prints the trace and ends
 * the process with status 1.
 */
package edu.cmu.casos.loom.scripts;

import edu.cmu.casos.loom.CSVMapReader;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DeltaNetwork;
import edu.cmu.casos.metamatrix.DeltaNode;
import edu.cmu.casos.metamatrix.DeltaNodeset;
import edu.cmu.casos.metamatrix.DynamicMetaMatrixWriter;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.util.LikelihoodTable;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.geotools.referencing.crs.DefaultGeographicCRS;

public class DrugGangGenerator {
  /**
   * Length of a day in milliseconds; each seizure date is the previous one plus this amount.
   */
  static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;
  static final long MILLIS_PER_HOUR = 60 * 60 * 1000;

  /**
   * These paths are relative to the working directory, so the program has to be started from the
   * directory that contains the sample data folder.
   */
  static final String CITIES_FNAME = "sample data/druggang/cities_of_interest.csv";
  static final String GANGS_FNAME = "sample data/druggang/gangs.csv";
  static final String SEIZURES_FNAME = "sample data/druggang/seizures.csv";
  static final String MEMBERS_FNAME = "sample data/druggang/gang_members.csv";

  /**
   * Chance of a directed communication edge for each ordered pair of distinct members: 0.15 when
   * both are in the same gang, 0.001 otherwise.
   */
  static final double INTRA_GANG_COMM = 0.15;
  static final double EXTRA_GANG_COMM = 0.001;

  public static void main(String args[]) {
    ArrayList<String> gangNames = new ArrayList<String>();
    ArrayList<Double> cityLatitudes = new ArrayList<Double>();
    ArrayList<Double> cityLongitudes = new ArrayList<Double>();

    try {
      // READ GANGS
      CSVMapReader reader = new CSVMapReader(new FileReader(GANGS_FNAME), ',',
          true);
      Map<String, String> row = null;
      // Columns are looked up by name, so the file needs a Gang column; readMap returns null at
      // end of input, which ends the loop.
      while ((row = reader.readMap()) != null) {
        gangNames.add(row.get("Gang"));
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
      System.exit(1);
    }
    System.out.println(gangNames);
    int gangCount = gangNames.size();

    try {
      // READ CITIES
      CSVMapReader reader = new CSVMapReader(new FileReader(CITIES_FNAME), ',', true);
      Map<String, String> row = null;
      while ((row = reader.readMap()) != null) {
        // A missing column gives null and parseDouble then throws, which is not caught here
        // because only IOException is handled.
        cityLatitudes.add(Double.parseDouble(row.get("Latitude")));
        cityLongitudes.add(Double.parseDouble(row.get("Longitude")));
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
      System.exit(1);
    }
    System.out.println(cityLatitudes);
    System.out.println(cityLongitudes);

    ArrayList<Double> seizureLatitudes = new ArrayList<Double>();
    ArrayList<Double> seizureLongitudes = new ArrayList<Double>();

    try {
      // READ SEIZURE POINTS
      CSVMapReader reader = new CSVMapReader(new FileReader(SEIZURES_FNAME), ',',
          true);
      Map<String, String> row = null;
      while ((row = reader.readMap()) != null) {
        seizureLatitudes.add(Double.parseDouble(row.get("Latitude")));
        seizureLongitudes.add(Double.parseDouble(row.get("Longitude")));
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
      System.exit(1);
    }
    System.out.println(seizureLatitudes);
    System.out.println(seizureLongitudes);
    int seizureCount = seizureLatitudes.size();

    // READ MEMBERS
    ArrayList<String> memberNames = new ArrayList<String>();
    try {
      CSVMapReader reader = new CSVMapReader(
          new FileReader(MEMBERS_FNAME), ',', true);
      Map<String, String> row = null;

      String firstName;
      String lastName;

      while ((row = reader.readMap()) != null) {
        firstName = row.get("FirstName");
        lastName = row.get("LastName");
        // First and last name are joined with one space; a missing column becomes the text null
        // inside the name.
        memberNames.add(firstName + " " + lastName);
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
      System.exit(1);
    }

    System.out.println(memberNames);
    int memberCount = memberNames.size();

    // ASSIGN MEMBERS TO GANGS
    ArrayList<Integer> memberGangs = new ArrayList<Integer>();

    ArrayList<ArrayList<Integer>> gangMembers = new ArrayList<ArrayList<Integer>>();
    LikelihoodTable<Integer> gangTable = new LikelihoodTable<Integer>();
    for (int g = 0; g < gangCount; g++) {
      gangMembers.add(new ArrayList<Integer>());
      // Every gang gets the same weight 1.0, so no gang is favoured over another when members are
      // assigned.
      gangTable.addLikelihood(g, 1.0);
    }

    for (int m = 0; m < memberCount; m++) {
      // A member's index m is its position in memberNames and later its node id; memberGangs and
      // gangMembers record the same assignment, member to gang and gang to members.
      int g = gangTable.draw();
      memberGangs.add(g);
      gangMembers.get(g).add(m);
    }
    System.out.println(memberGangs);
    System.out.println(gangMembers);

    // LET MEMBERS GO TO SEIZURES
    ArrayList<LikelihoodTable<Integer>> gangMemberTables = new ArrayList<LikelihoodTable<Integer>>();
    for (int g = 0; g < gangCount; g++) {
      LikelihoodTable<Integer> memberTable = new LikelihoodTable<Integer>();
      // One table per gang, with equal weights over that gang's members, used to pick attendees at
      // each seizure.
      for (int member : gangMembers.get(g))
        memberTable.addLikelihood(member, 1.0);
      gangMemberTables.add(memberTable);
    }

    ArrayList<Date> seizureDates = new ArrayList<Date>();
    ArrayList<Set<Integer>> seizureAttendees = new ArrayList<Set<Integer>>();

    Date date = null;
    try {
      date = new SimpleDateFormat("yyyy-MM-hh").parse("2002-01-01");
    } catch (ParseException pe) {
    }
    // The date is advanced before it is stored, so the first seizure falls one day after this
    // start date; the keyframe keeps the start date itself.
    Date seizureDate = date;
    for (int s = 0; s < seizureCount; s++) {
      seizureDate = new Date(seizureDate.getTime() + MILLIS_PER_DAY);
      seizureDates.add(seizureDate);

      LikelihoodTable<Integer> cityTable = new LikelihoodTable<Integer>();
      double[] point1 = new double[] { seizureLatitudes.get(s),
          seizureLongitudes.get(s) };
      // Runs over the first gangCount cities, and the index drawn from this table is used directly
      // as a gang index, so the cities file must have at least as many rows as the gangs file.
      for (int c = 0; c < gangCount; c++) {
        double[] point2 = new double[] { cityLatitudes.get(c),
            cityLongitudes.get(c) };
        // Distance between the city and the seizure point on the WGS84 ellipsoid, divided by 1000
        // to turn metres into kilometres.
        double d = DefaultGeographicCRS.WGS84.distance(point2, point1)
            .doubleValue() / 1000.0;
        // The weight decays with distance as 1.01^(-0.25·d): 100 km gives about 0.78 and 400 km
        // about 0.37, so nearer cities are likelier to be drawn.
        double pd = Math.pow(1.01, -0.25 * d);
        cityTable.addLikelihood(c, pd);
      }
      // The two draws are independent, so g1 and g2 can be the same gang.
      int g1 = cityTable.draw();
      int g2 = cityTable.draw();
      // The HashSet drops repeated draws, so a seizure ends up with between one and four
      // attendees: up to three from g1 and one from g2.
      Set<Integer> members = new HashSet<Integer>();
      members.add(gangMemberTables.get(g1).draw());
      members.add(gangMemberTables.get(g1).draw());
      members.add(gangMemberTables.get(g1).draw());
      members.add(gangMemberTables.get(g2).draw());
      seizureAttendees.add(members);

    }

    // WRITE ALL
    DynamicMetaNetwork dynamicMetaMatrixNetwork = new DynamicMetaNetwork();
    // The keyframe is the initial state at the start date; each seizure is later expressed as a
    // delta against it.
    MetaMatrix keyframe = new MetaMatrix();
    keyframe.setId("DrugGangActivity");
    keyframe.setDate(date);

    Nodeset memberNodeset = keyframe.getOrCreateNodeset("members", "agent");
    
    for (int m = 0; m < memberCount; m++) {
      // The node id is the member index as a string, the same id used for communication and
      // attendance links below.
      OrgNode member = new OrgNode("" + m, memberNames.get(m), memberNodeset);
      memberNodeset.addNode(member);
    }

    Graph connections = keyframe.getOrCreateNetwork("members--members",
        memberNodeset, memberNodeset);

    // Pairs are ordered, so m1→m2 and m2→m1 are drawn independently. A member of a ten-person gang
    // gets on average 9 × 0.15 = 1.35 outgoing in-gang edges.
    for (int m1 = 0; m1 < memberCount; m1++) {
      for (int m2 = 0; m2 < memberCount; m2++) {
        if (m1 != m2) {
          double p = EXTRA_GANG_COMM;
          if (memberGangs.get(m1).equals(memberGangs.get(m2)))
            p = INTRA_GANG_COMM;
          if (Math.random() <= p) {
            connections.createEdge("" + m1, "" + m2, 1.0f);
          }
        }
      }
    }

    // The seizures nodeset and the attendance network start empty in the keyframe, so each delta
    // can modify them instead of creating them.
    Nodeset seizureNodeset = keyframe.getOrCreateNodeset("seizures", "location");
    keyframe.getOrCreateNetwork(
        "seizureAttendance", memberNodeset, seizureNodeset);
    dynamicMetaMatrixNetwork.addKeyframe(keyframe);

    DeltaMetaNetwork deltaMetaMatrixNetwork = null;
    // Maps a member id to the id of the last seizure that member attended.
    HashMap<String, String> lastSeizureAttendance = new HashMap<String, String>();
    Set<Integer> attendees;
    DeltaNetwork seizureAttendance2;
    DeltaNodeset seizureNodeset2, memberNodeset2;
    DeltaNode seizure2;
    for (int s = 0; s < seizureCount; s++) {
      // Each seizure gets one delta with id "<s>-in", dated with that seizure's date.
      deltaMetaMatrixNetwork = new DeltaMetaNetwork(s + "-in",
          dynamicMetaMatrixNetwork);
      deltaMetaMatrixNetwork.setDate(seizureDates.get(s));
      seizureNodeset2 = deltaMetaMatrixNetwork.getOrCreateNodeClass("seizures",
          "location", DynamicOperation.MODIFY);
      memberNodeset2 = deltaMetaMatrixNetwork.getOrCreateNodeClass("members",
          "agent", DynamicOperation.MODIFY);

      // The seizure node id is its index s, and its coordinates are attached as NUMBER properties.
      seizure2 = deltaMetaMatrixNetwork.getOrCreateNode(seizureNodeset2, "" + s,
          DynamicOperation.ADD);
      deltaMetaMatrixNetwork.createProperty(seizure2, "latitude",
          IPropertyIdentity.Type.NUMBER, "" + seizureLatitudes.get(s), 
          DynamicOperation.ADD);
      deltaMetaMatrixNetwork.createProperty(seizure2, "longitude",
          IPropertyIdentity.Type.NUMBER, "" + seizureLongitudes.get(s), 
          DynamicOperation.ADD);

      seizureAttendance2 = deltaMetaMatrixNetwork.getOrCreateNetwork(
          "seizureAttendance", memberNodeset2, seizureNodeset2, 
          DynamicOperation.MODIFY);

      attendees = seizureAttendees.get(s);
      for (int a : attendees) {
        // The earlier link is removed before the new one is added, so each member stays linked
        // only to the most recent seizure they attended. Example: a member at seizures 2 and 5
        // gets link 2 added in delta 2; delta 5 then removes link 2 and adds link 5.
        if (lastSeizureAttendance.containsKey("" + a)) {
          deltaMetaMatrixNetwork.createLink(seizureAttendance2, ""
              + a, "" + lastSeizureAttendance.get("" + a), "1.0", 
                DynamicOperation.REMOVE);
        }
        deltaMetaMatrixNetwork.createLink(seizureAttendance2, "" + a, ""
            + s, "1.0", DynamicOperation.ADD);
        lastSeizureAttendance.put("" + a, "" + s);
      }

      dynamicMetaMatrixNetwork.addDelta(deltaMetaMatrixNetwork);
    }

    // Output goes to the working directory; a write failure is printed, and main then returns
    // normally.
    File file = new File("drug_gang.xml");

    try {
      DynamicMetaMatrixWriter.toDynetML(dynamicMetaMatrixNetwork, file);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
