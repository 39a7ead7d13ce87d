/*
 * Clusters a set of movement trails with K-means in two ways. Trails are grouped by the binary
 * vector of places they visit, and nodes are grouped by a second binary vector map built from the
 * whole trail set. Each clustering is projected back from vectors to the original objects. The
 * results feed a stub text report, an HTML table of cluster sizes, and a meta-network. In that
 * meta-network each clustering becomes a "group" nodeset plus a membership graph. compute must run
 * before any output method; the full constructor does this for you.
 */
package edu.cmu.casos.loom;

import edu.cmu.casos.algo.KMeans;
import edu.cmu.casos.loom.convert.VisitVector;
import edu.cmu.casos.loom.model.Trail;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.oradll.Reports;
import edu.cmu.casos.props.Clustering;
import edu.cmu.casos.props.SpaceTime.MeanSpace;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The no-argument constructor leaves everything unset. The caller must set the trail set and both
 * k values, then call compute.
 */
public class TrailSetReport {
    TrailSet trailSet;
    /**
     * Number of K-means clusters for the trail clustering.
     */
    int sharedDestinationK;
    /**
     * Number of K-means clusters for the second clustering, stored in sharedVisitorClustering.
     */
    int sharedVisitorK;

    Clustering<Trail> sharedDestinationClustering;
    Clustering<OrgNode> sharedVisitorClustering;


    public TrailSetReport() {
    }

    public TrailSetReport(TrailSet trailSet, int k1, int k2) {
        this.trailSet = trailSet;
        this.sharedDestinationK = k1;
        this.sharedVisitorK = k2;

        compute();
    }

    /**
     * Both clusterings are rebuilt from the current trail set and k values, replacing any earlier
     * results.
     */
    public void compute(){
        //Compute map of trail vectors to their trails
        Map trails = new HashMap();
        for(Trail trail : trailSet.getTrails()){
            // Trails with equal visit vectors map to the same key, so only the last such trail
            // survives into the clustering.
            trails.put(VisitVector.VisitBinaryVector(trail), trail);
        }

        //Cluster the trails that have been converted to vectors
        Clustering trailVectorClustering = KMeans.cluster( trails.keySet() ,
                getSharedDestinationK(),
                new MapVectorSpace<>());

        //Project back onto original trails set
        sharedDestinationClustering = trailVectorClustering.project(trails);

        //do the same thing with subjects.

        Map subjectVectors = VisitVector.VisitorBinaryVectorMap(trailSet);

        // The keys of the returned map are the vectors to cluster; projecting through the same map
        // turns each cluster of vectors into a cluster of nodes.
        Clustering subjectClustering = KMeans.cluster( subjectVectors.keySet() ,
                getSharedVisitorK(),
                new MapVectorSpace<>());

        sharedVisitorClustering = subjectClustering.project(subjectVectors);
    }

    public TrailSet getTrailSet() {
        return trailSet;
    }

    public int getSharedDestinationK() {
        return sharedDestinationK;
    }

    public void setSharedDestinationK(int sharedDestinationK) {
        this.sharedDestinationK = sharedDestinationK;
    }

    public int getSharedVisitorK() {
        return sharedVisitorK;
    }

    public void setSharedVisitorK(int sharedVisitorK) {
        this.sharedVisitorK = sharedVisitorK;
    }

    public void setTrailSet(TrailSet trailSet) {
        this.trailSet = trailSet;
    }

    /**
     * Produces a single text entry that only points to the HTML output.
     */
    public void getTextResults(MetaMatrix metaMatrix, Reports.Results results) {
        results.txtResults = new String[1];
        StringWriter out = new StringWriter();

        out.write("Unique Trails Report");
        out.write("\n");
        out.write("\tSee the HTML output for the results.");
        results.txtResults[0] = out.toString();

    }


    public String getHtmlResults(MetaMatrix metaMatrix) {
        return new ReportHtml(metaMatrix).toString();
    }

    /**
     * Stores the caller's own matrix as the single result and modifies it in place. If an
     * exception is caught, the trace is printed and the partly updated matrix stays in the
     * results.
     */
    public void getMetaMatrixResults(MetaMatrix metaMatrix, Reports.Results results) {
        results.metaMatrices = new MetaMatrix[1];
        try {
            results.metaMatrices[0] = metaMatrix;
            addToMetaMatrix(results.metaMatrices[0]);
        } catch (DuplicateGraphException ex) {
            ex.printStackTrace();
        } catch (DuplicateNodesetException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reuses or copies the trail set's location and subject nodesets into the matrix, then writes
     * both clusterings. Any existing cluster nodeset with the same name is removed first, so
     * calling again replaces earlier results.
     */
    public void addToMetaMatrix(MetaMatrix metaMatrix) throws DuplicateGraphException, DuplicateNodesetException{
        Nodeset locationNodeset = trailSet.getLocations();
        Nodeset subjectNodeset = trailSet.getSubjects();

        //Add the nodesets if the meta-network doesn't have them yet
        locationNodeset = metaMatrix.getOrCopyNodeset(locationNodeset);
        subjectNodeset = metaMatrix.getOrCopyNodeset(subjectNodeset);


        String clusteringName = "sharedVisitor_Cluster";

        //Checking if nodeset "sharedVisitor_Cluster" already exists. If it does, remove it
        Nodeset kmeansClustering = metaMatrix.getNodeset(clusteringName);
        if(kmeansClustering != null)
            metaMatrix.removeNodeset(kmeansClustering);

        //Creating nodeset "sharedVisitor_Cluster"
        Nodeset clusterNS = metaMatrix.createNodeset(clusteringName, "group");

        //Creating the membership graph from locations to clusters
        Graph membership = metaMatrix.createGraph(clusteringName + "_membership", locationNodeset, clusterNS);

        //Indicate which nodes(location) belong to which cluster(nodeset)
        int i = 0;
        // Cluster nodes take IDs "0", "1", … in the order getClusters returns them. Nodes from
        // sharedVisitorClustering are linked from the locations nodeset.
        for(Set<OrgNode> cluster: sharedVisitorClustering.getClusters()){
            OrgNode clusterNode = clusterNS.createNode(Integer.toString(i), Integer.toString(i));
            for(OrgNode node : cluster){
                membership.createEdge(node,clusterNode);
            }
            //Increment cluster number
            i++;
        }

        clusteringName = "sharedDestination_Cluster";

        //Checking if nodeset "sharedDestination_Cluster" already exists. If it does, remove it
        kmeansClustering = metaMatrix.getNodeset(clusteringName);
        if(kmeansClustering != null)
            metaMatrix.removeNodeset(kmeansClustering);

        //Creating nodeset "sharedDestination_Cluster"
        clusterNS = metaMatrix.createNodeset(clusteringName, "group");

        //Creating the membership graph from subjects to clusters
        membership = metaMatrix.createGraph(clusteringName + "_membership", subjectNodeset, clusterNS);

        //Indicate which nodes(subject) belong to which cluster(nodeset)

        i = 0;
        // Each trail's subject is linked to its trail's cluster. A subject with several trails in
        // different clusters gets several membership edges.
        for(Set<Trail> cluster: sharedDestinationClustering.getClusters()){
            OrgNode clusterNode = clusterNS.createNode(Integer.toString(i), Integer.toString(i));
            for(Trail trail : cluster){
                membership.createEdge(trail.getSubject(),clusterNode);
            }
            //Increment cluster number
            i++;
        }
    }

    /**
     * Imports a sample trail set, clusters with k = 4 for both clusterings, and prints timestamps
     * around each step. Any exception is caught and ignored.
     */
    public static void main(String args[]) {
        try{
            System.out.println(new Date(System.currentTimeMillis()));
            TrailSet trails = SingaporeCSVImport.importMovements("C:\\project\\casos\\casos_core\\trunk\\ora_java\\sample data\\MMV\\Movements-Feb04.dat",';', new Nodeset("Vessels", NodesetType.parse("Vessels")), new Nodeset("Ports", NodesetType.parse("Ports")),null,null,null);
            System.out.println(new Date(System.currentTimeMillis()));
            TrailSetReport tsr = new TrailSetReport(trails, 4, 4);
            System.out.println(new Date(System.currentTimeMillis()));
            System.out.println(tsr.toString());
        }catch(Exception e) {
        }

    }

    public Clustering<Trail> getSharedDestinationClustering() {
        return sharedDestinationClustering;
    }

    public Clustering<OrgNode> getSharedVisitorClustering() {
        return sharedVisitorClustering;
    }


    /**
     * Built fresh by getHtmlResults for each call. toString writes header, body and footer into
     * this instance's single writer.
     */
    private class ReportHtml {
        MetaMatrix metaMatrix;
        StringWriter out;

        public ReportHtml(MetaMatrix metaMatrix) {
            this.metaMatrix = metaMatrix;
            this.out = new StringWriter();
        }

        @Override
        public String toString() {
            try {
                createHeader();
                createBody();
                createFooter();
            } catch (IOException e) {
                out.write(e.toString());

            }

            return out.toString();
        }

        private void createHeader() throws IOException {
            out.write("<h2>" + "UNIQUE TRAILS REPORT" + "</h2>");
        }

        private void createBody() {
            out.write("<blockquote>");
            out.write("<p>Input data: " + metaMatrix.getId() + "</p>");
            out.write("<p>Start time: " + getDateString() + "</p>");
            out.write("<br>");
            out.write("<p>" + getReportDescription() + "</p>");
            out.write("<br>");
            createClusteringTable("Location clusters", sharedVisitorClustering);
            out.write("<br>");
            createClusteringTable("Trail clusters", sharedDestinationClustering);
            out.write("<br>");
            out.write("</blockquote>");
        }

        /**
         * Formats the current time at report generation with the default locale and time zone.
         * "hh" is a 12-hour clock and the pattern has no AM/PM marker.
         */
        String getDateString(){
            String dateFormat = "E MMM dd hh:mm:ss yyyy";
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(dateFormat);

            return sdf.format(new Date());
        }

        String getReportDescription() {
            String description =
                    "This report clusters the input trails set using a K-Means algorithm. " +
                            "Statistics on the sizes of the clusters is reported, and a meta-network containing the clusters is created.";
            return new String(description);
        }

        String getTableDescription() {
            String description =
                    "This table displays the distribution of cluster sizes.";
            return new String(description);
        }

        /**
         * Writes one row per cluster: its number counting from 1 and its member count. Three
         * clusters of sizes 5, 2 and 1 give rows 1/5, 2/2 and 3/1.
         */
        void createClusteringTable(String title, Clustering clustering) {
            List c;
            out.write("<h2><p>" + title + "</p></h2>");
            out.write("<blockquote>");
            out.write("<table border='1'>");
            out.write("<th width='100'>" + "</th>");
            out.write("<th width='30'></th>");
            out.write("<tr>");
            out.write("<td>" + "<b>Cluster</b>" + "</td>");
            out.write("<td>" + "<b>Size</b>" + "</td>");
            c = clustering.getClusters();
            for(int i = 0; i < c.size(); i++){
                Set cluster = (Set) c.get(i);
                out.write("<tr>");
                out.write("<td>" + (i+1) + "</td>");
                out.write("<td>" + cluster.size() + "</td>");
            }
            out.write("</table>");
            out.write("</blockquote>");
        }


        void createFooter() {
            out.write("<p>" + "Produced by ORA-NetScenes developed at CASOS - Carnegie Mellon University" + "</p>");
        }
    }

    /**
     * Treats sparse vectors as maps from key to value, with any missing key counting as 0, so
     * vectors with different key sets can be compared and averaged.
     */
    public static class MapVectorSpace <KeyType> implements MeanSpace< Map<KeyType, Double> >{

        @Override
        public Map<KeyType, Double> mean(Collection<Map< KeyType, Double>> c) {
            // The divisor is the number of vectors, not the number holding a key. Example: {a:1}
            // and {a:1, b:1} average to {a:1.0, b:0.5}. An empty collection returns an empty map.
            int n = c.size();
            Map<KeyType, Double> res = new HashMap<KeyType, Double>();
            for (Map<KeyType, Double> item : c) {
                for (KeyType key : item.keySet()) {
                    Double value = res.get(key);
                    if (value == null)
                        value = 0.0;
                    res.put(key, value + item.get(key));
                }
            }
            // Only values of existing keys are replaced while iterating, so the key set is not
            // changed structurally.
            for (KeyType key : res.keySet()) {
                res.put(key, res.get(key) / n);
            }
            return res;
        }

        /**
         * Euclidean distance over the union of keys. Example: {a:1} and {b:1} give the square root
         * of 1² + 1², about 1.414.
         */
        @Override
        public double distance(Map<KeyType, Double> f, Map<KeyType, Double>g) {
            Double res = 0.0;
            for (KeyType key : f.keySet()) {
                if (g.containsKey(key)) {
                    res += Math.pow(g.get(key) - f.get(key), 2);
                } else {
                    res += Math.pow(f.get(key), 2);
                }
            }
            // The keys only in g are added here; the first loop already covered keys shared with
            // f.
            for (KeyType key : g.keySet()) {
                if (!f.containsKey(key))
                    res += Math.pow(g.get(key), 2);
            }
            return Math.sqrt(res);
        }

    };

    //Simple 1d euclidian space
    public static class NumLine implements MeanSpace<Double> {
        @Override
        public Double mean(Collection<Double> c) {
            double mean = 0;
            for (Double val : c)
                mean += val;
            // An empty collection gives 0.0 / 0, which is NaN.
            return mean / c.size();
        }
        @Override
        public double distance(Double a, Double b) {
            return Math.abs(b - a);
        }

    };

}
