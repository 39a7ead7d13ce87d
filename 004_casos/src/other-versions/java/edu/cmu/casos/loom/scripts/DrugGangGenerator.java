package edu.cmu.casos.loom.scripts;

import edu.cmu.casos.algo.util.LikelihoodTable;
import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory.DeltaMetaNetwork;
import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory.DeltaNetwork;
import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory.DeltaNode;
import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory.DeltaNodeClass;
import edu.cmu.casos.draft.model.DynamicMetaMatrixWriter;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces.Operation;
import edu.cmu.casos.loom.CSVMapReader;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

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

/**
 * Converts several data files into a DynamicMetaNetwork of gang members and drug seizures.
 * <p/>
 * Four data sets are loaded into this model
 * (1) A list of gangs
 * (2) A list of cities of interest, with their locations
 * (3) A list of seizures, with their locations
 * (4) A list of gang members
 * <p/>
 * Gang i is associated with city i.  The further a city is from a seizure, the less likely that gang is to
 * have been involved in that seizure.  For each seizure two gangs are drawn; three members of the first and
 * one member of the second are linked to the seizure.
 * <p/>
 * A social network is generated between members, with a higher fixed probability within the same gang
 * than across gangs.
 */
public class DrugGangGenerator {
    static final long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;
    static final long MILLIS_PER_HOUR = 1000 * 60 * 60;
    static final String CITIES_FNAME = "sample data/druggang/cities_of_interest.csv";
    static final String GANGS_FNAME = "sample data/druggang/gangs.csv";
    static final String SEIZURES_FNAME = "sample data/druggang/seizures.csv";
    static final String MEMBERS_FNAME = "sample data/druggang/gang_members.csv";

    static final double INTRA_GANG_COMM = .15;
    static final double EXTRA_GANG_COMM = .001;

    /**
     * Generates the network and writes the result to "drug_gang.xml"
     *
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        ArrayList<String> gangNames = new ArrayList<String>();
        ArrayList<Double> latitudes = new ArrayList<Double>();
        ArrayList<Double> longitudes = new ArrayList<Double>();

        // Gangs
        try {
            // The true flag makes the first row supply the column names used in m.get.
            CSVMapReader reader = new CSVMapReader(new FileReader(GANGS_FNAME), ',', true);
            Map<String, String> m = null;
            while ((m = reader.readMap()) != null) {
                gangNames.add(m.get("Gang"));
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            System.exit(1);
        }
        System.out.println(gangNames);
        int numGangs = gangNames.size();

        // Cities
        try {
            CSVMapReader reader = new CSVMapReader(new FileReader(CITIES_FNAME), ',', true);
            Map<String, String> m = null;
            while ((m = reader.readMap()) != null) {
                latitudes.add(Double.parseDouble(m.get("Latitude")));
                longitudes.add(Double.parseDouble(m.get("Longitude")));
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            System.exit(1);
        }
        System.out.println(latitudes);
        System.out.println(longitudes);
        ArrayList<Double> seizureLats = new ArrayList<Double>();
        ArrayList<Double> seizureLngs = new ArrayList<Double>();
        try {
            CSVMapReader reader = new CSVMapReader(new FileReader(SEIZURES_FNAME), ',', true);
            Map<String, String> m = null;
            while ((m = reader.readMap()) != null) {
                seizureLats.add(Double.parseDouble(m.get("Latitude")));
                seizureLngs.add(Double.parseDouble(m.get("Longitude")));
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            System.exit(1);
        }

        System.out.println(seizureLats);
        System.out.println(seizureLngs);
        int numSeizures = seizureLats.size();

        // Members
        ArrayList<String> memberNames = new ArrayList<String>();
        try {
            CSVMapReader reader = new CSVMapReader(new FileReader(MEMBERS_FNAME), ',', true);
            Map<String, String> m = null;
            while ((m = reader.readMap()) != null) {
                String first = m.get("FirstName");
                String last = m.get("LastName");
                // A missing column gives "null" in the name, since string concatenation turns null
                // into that text.
                memberNames.add(first + " " + last);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            System.exit(1);
        }
        System.out.println(memberNames);
        int numMembers = memberNames.size();

        ArrayList<Integer> gangAssignments = new ArrayList<Integer>();
        ArrayList<ArrayList<Integer>> gangEnrollments = new ArrayList<ArrayList<Integer>>();  // Gang i => List<members>

        //////////
        // Go through all of the members and randomly assign each one to a gang, all gangs equally likely.
        LikelihoodTable<Integer> allGangs = new LikelihoodTable<Integer>();
        for (int i = 0; i < numGangs; i++) {
            gangEnrollments.add(new ArrayList<Integer>());
            // Equal weights make every gang equally likely; the value is the gang's index into
            // gangNames and the city lists.
            allGangs.addLikelihood(i, 1.0);
        }
        for (int i = 0; i < numMembers; i++) {
            int next = allGangs.draw();
            gangAssignments.add(next);
            gangEnrollments.get(next).add(i);
        }
        System.out.println(gangAssignments);
        System.out.println(gangEnrollments);

        ArrayList<LikelihoodTable<Integer>> drawTables = new ArrayList<LikelihoodTable<Integer>>();
        for (int i = 0; i < numGangs; i++) {
            LikelihoodTable<Integer> gangTable = new LikelihoodTable<Integer>();
            for (Integer member : gangEnrollments.get(i)) {
                gangTable.addLikelihood(member, 1.0);
            }
            drawTables.add(gangTable);
        }
        ArrayList<Date> timestamps = new ArrayList<Date>();
        ArrayList<Set<Integer>> statuses = new ArrayList<Set<Integer>>();

        Date startTime = null;
        try {
            // A fixed, well-formed literal, so the empty catch is never reached and startTime is
            // never null below.
            startTime = new SimpleDateFormat("yyyy-MM-dd").parse("2002-01-01");
        } catch (ParseException pe) {
        }
        Date currentTime = startTime;
        for (int i = 0; i < numSeizures; i++) {
            // Seizures are spaced exactly one day apart, in file order, starting the day after
            // startTime.
            long offset = MILLIS_PER_DAY;
            currentTime = new Date(currentTime.getTime() + offset);
            timestamps.add(currentTime);

            // Weight each gang by the distance of its city from the seizure
            LikelihoodTable<Integer> cityTable = new LikelihoodTable<Integer>();
            double[] s = new double[]{seizureLats.get(i), seizureLngs.get(i)};
            for (int j = 0; j < numGangs; j++) {
                // Gang j uses row j of the cities file, so that file needs at least as many rows
                // as the gangs file or this get fails.
                double[] c = new double[]{latitudes.get(j), longitudes.get(j)};
                double dist = DefaultGeographicCRS.WGS84.distance(c, s).doubleValue() / 1000.0;
                // Weight falls off exponentially with distance: 1.01^(-0.25*d), so d=0 gives 1.0
                // and d=400 gives 1.01^-100, about 0.37. Larger distances never reach zero, so
                // every gang keeps some chance.
                dist = Math.pow(1.01, -.25 * dist);
                cityTable.addLikelihood(j, dist);
            }

            // Two gangs are involved in this particular seizure
            int gang1 = cityTable.draw();
            // Both draws use the same table, so gang2 can equal gang1; the seizure then has
            // members of one gang only.
            int gang2 = cityTable.draw();

            // A set, so repeated draws of the same member collapse: a seizure links between one
            // and four members, not always four.
            HashSet<Integer> involved = new HashSet<Integer>();
            // If a gang was assigned no members its table is empty; drawing from it here depends
            // on how LikelihoodTable handles an empty table.
            involved.add(drawTables.get(gang1).draw());
            involved.add(drawTables.get(gang1).draw());
            involved.add(drawTables.get(gang1).draw());
            involved.add(drawTables.get(gang2).draw());
            statuses.add(involved);
        }


        //////////
        // Create a DynamicMetaNetwork with members as nodes and social/communication edges between
        // members of the same gang and different gangs.
        DynamicMetaNetwork dmn = new DynamicMetaNetwork();
        MetaMatrix matrix = new MetaMatrix();
        matrix.setId("DrugGangActivity");
        matrix.setDate(startTime);

        // Members as a nodeclass of agents
        Nodeset memberNs = matrix.getOrCreateNodeClass("members", "agent");
        for (int i = 0; i < numMembers; i++) {
            // Node ids are the member's index as a string; the edges and deltas below use the same
            // form to refer to members.
            OrgNode n = new OrgNode(i + "", memberNames.get(i), memberNs);
            memberNs.addNode(n);
        }

        // Member by member comm network
        Graph mm = matrix.getOrCreateNetwork("members--members", memberNs, memberNs);
        for (int i = 0; i < numMembers; i++) {

            for (int j = 0; j < numMembers; j++) {
                if (i == j) {
                    continue;
                }
                double prob = EXTRA_GANG_COMM;
                if (gangAssignments.get(i).equals(gangAssignments.get(j))) {
                    prob = INTRA_GANG_COMM;
                }

                double d = Math.random();
                // Each ordered pair is tried on its own, so i->j and j->i are independent edges
                // and the network is directed.
                if (d <= prob) {
                    mm.createEdge(i + "", j + "", "1.0");
                }
            }
        }

        // Seizure nodeclass
        Nodeset seizureNs = new Nodeset("seizures", "location", matrix);
        try {
            matrix.addNodeset(seizureNs);
        } catch (DuplicateNodesetException dne) {
        }

        Graph memberOutposts = new Graph("seizureAttendance", memberNs, seizureNs, matrix);
        try {
            matrix.addGraph(memberOutposts);
        } catch (DuplicateGraphException dge) {
        }
        // The keyframe holds the members, their comm network and an empty seizure class and
        // attendance network; the deltas fill in seizures.
        dmn.addKeyframe(matrix);

        //////////
        // For each seizure, link the involved individuals to it
        HashMap<String, String> lastOutpostOfMember = new HashMap<String, String>();
        for (int i = 0; i < numSeizures; i++) {
            DeltaMetaNetwork delta = new DeltaMetaNetwork(i + "-in", dmn);
            delta.setDate(timestamps.get(i));

            DeltaNodeClass seizures = delta.getOrCreateNodeClass("seizures", "location", Operation.MODIFY);
            DeltaNodeClass members = delta.getOrCreateNodeClass("members", "agent", Operation.MODIFY);
            // Seizure node ids are the seizure index as a string, matching the ids stored in
            // lastOutpostOfMember.
            DeltaNode ds = delta.getOrCreateNode(seizures, i + "", DeltaInterfaces.Operation.ADD);
            delta.createProperty(ds, "latitude", "double", seizureLats.get(i) + "", DeltaInterfaces.Operation.ADD);
            delta.createProperty(ds, "longitude", "double", seizureLngs.get(i) + "", DeltaInterfaces.Operation.ADD);

            DeltaNetwork dn = delta.getOrCreateNetwork("seizureAttendance", members, seizures, Operation.MODIFY);

            // For every member involved in the current seizure, cut the link to the last seizure, and link to the new one.
            for (Integer student : statuses.get(i)) {
                // Each member keeps at most one attendance link: the one to their latest seizure.
                // The old one is removed before the new one is added.
                if (lastOutpostOfMember.containsKey(student + "")) {
                    delta.createLink(dn, student + "", lastOutpostOfMember.get(student + ""), "1.0", DeltaInterfaces.Operation.REMOVE);
                }
                delta.createLink(dn, student + "", i + "", "1.0", DeltaInterfaces.Operation.ADD);
                // Updated after the links so the removal above always targets the previous
                // seizure, never the current one.
                lastOutpostOfMember.put(student + "", i + "");
            }
            dmn.addDelta(delta);
        }

        File f = new File("drug_gang.xml");

        try {
            DynamicMetaMatrixWriter.toDynetML(dmn, f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
