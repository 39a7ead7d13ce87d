package edu.cmu.casos.neartermanalysis.core.datastructure.strategy;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.io.File;

/**
 * One row per node of the nodeset and one column per measure that has data for the nodeset's type.
 * Columns for measures without such data are dropped at the end of the constructor.
 */
public class IntelCSVFile {
    public File csvFile;
    public String type;
    public String[] headers;    	// headers of the CSV file
    public int length;			//length of the fields (tasks, agents, etc.)
    public String[] nodeName;   	//names (titles) of the nodes in the nodeset
    public String[] nodeID;		//String array of the unmodified IDs of the nodeset
    public double [][] values;          //values array

    public IntelCSVFile(MetaMatrix mat, Nodeset nodeset, String[] measures) {
        type = nodeset.getType();
        length = nodeset.size();

        //set ID list and Title (name) list
        nodeName = new String[nodeset.getSize()];
        nodeID = new String[nodeset.getSize()];

        for (int i = 0; i < nodeset.getSize(); i++){
            String title;
            // A null or empty title falls back to the node ID, so every row has a display name.
            if (nodeset.getNode(i).getTitle() == null || nodeset.getNode(i).getTitle().equals(""))
                title = nodeset.getNode(i).getId();
            else
                title = nodeset.getNode(i).getTitle();
            nodeName[i] = title;
            nodeID[i] = nodeset.getNode(i).getId();
        }

        //construct values and headers data structures
        values = new double[nodeID.length][measures.length];
        headers = new String[measures.length];
        Algorithms.MeasureValue[] mv = new Algorithms.MeasureValue[measures.length];

        for (int i = 0; i < measures.length; i++) {

            //get measure values from MetaMatrix
            mv[i] = Measures.computeMeasure(mat, measures[i]);
            mv[i].scale();

            //get index of this node type
            int nodeIndex = -1;
            // The first measure level whose type matches case-insensitively is used.
            for (int j = 0; j < mv[i].nodeLevel.length; j++){
                if (mv[i].nodeLevel[j].type.equalsIgnoreCase(type)){
                    nodeIndex = j;
                    break;
                }
            }

            //check if the measure has data for this node type
            if (nodeIndex == -1){
                //no value found for nodeType
                headers[i] = null;	//set no header
            } else {
                //found index
                headers[i] = measures[i];	//set header to the measure name
                //print in values.
                for (int j = 0;  j < mv[i].nodeLevel[nodeIndex].ids.length; j++){
                    String fromID = mv[i].nodeLevel[nodeIndex].ids[j];
                    double value = mv[i].nodeLevel[nodeIndex].values[j];
                    // Measure IDs not found in the nodeset are ignored. Nodes the measure does not
                    // list keep the default 0.0.
                    for (int ii = 0; ii < nodeID.length; ii++)
                        if (fromID.equals(nodeID[ii])){
                            values[ii][i] = value;
                            break;
                        }
                }
            }//value found ?
        }//end measures


        //remove null header field, and corresponding Values data.
        int headerReducedLength = 0;
        for (int i = 0; i < headers.length; i++)
            if (headers[i] != null) headerReducedLength++;
        double [][] valuesReduced = new double[nodeID.length][headerReducedLength];
        String[] headerReduced = new String[headerReducedLength];
        //reducing...
        int counter = 0;
        for (int i = 0; i < headers.length; i++)
            if (headers[i] != null) {
                headerReduced[counter] = headers[i];
                for (int ii = 0; ii < nodeID.length; ii++){
                    valuesReduced[ii][counter] = values[ii][i];
                }
                counter++;
            }
        //copy items
        values = valuesReduced;
        headers = headerReduced;
    }//end constructor
}
