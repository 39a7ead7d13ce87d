/*
 * Base class for measure wrappers. Each subclass names its measure through getMeasureId, and
 * doService, unless overridden, throws SORASCSException wrapping NoSuchMethodException. Private
 * helpers build bar-chart value pairs from a node-set result and make a unique output file name.
 */
package edu.cmu.casos.ora.wrappers.measures;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.ora.gui.charts.view.OraBarChartPanel;
import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.util.GUID;

import java.util.ArrayList;
import java.util.Properties;

public abstract class AbstractORAMeasureWrapper {

    public String doService(String metanetworkLocation, Properties props) throws SORASCSException {
        throw new SORASCSException("Method is not implemented", new NoSuchMethodException("Method is not implemented"));
    }


    private ArrayList getAgentValuePairs(Algorithms.NodeSetValue nsv, String measureId) {
        ArrayList results = new ArrayList();

        // Walks ids and values by the same index, so values must be at least as long as ids.
        for (int i = 0; i < nsv.ids.length; i++) {
            OraBarChartPanel.ValuePair ap = new OraBarChartPanel.ValuePair(nsv.ids[i]);
            ap.setTitle(nsv.ids[i]);
            ap.setMeasureName(measureId);
            ap.setValue((double) nsv.values[i]);
            results.add(ap);
        }


        return results;
    }


    private String generateOutputFilename() {
        return "measure-" + GUID.newGUID();
    }

    public abstract String getMeasureId();
}
