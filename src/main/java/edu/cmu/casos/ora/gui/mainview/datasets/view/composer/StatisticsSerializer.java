/*
 * Stores IncrementalStatistics and ComponentStatistics as float measures in an IMeasureContainer
 * and rebuilds them from those measures. Each number is its own measure, keyed
 * "autoCalc-<structName>-<name>". Every public read or write first sets the instance field
 * structName, and getKey then builds keys from it with a shared StringBuilder, so calls on one
 * instance must not interleave. Component statistics write three counts and then nest an
 * incremental record under the struct name "largeComponentStats". clearAllStatistics removes every
 * such measure from a matrix and its graphs.
 */
package edu.cmu.casos.ora.gui.mainview.datasets.view.composer;

import edu.cmu.casos.measures.ComponentStatistics;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IMeasure;
import edu.cmu.casos.metamatrix.interfaces.IMeasureContainer;
import edu.cmu.casos.metamatrix.interfaces.IMeasureIdentity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class is used to encode incremental and component statistics into MetaMatrix measures and reconstruct the
 * measure back into the appropriate java classes.
 */
public class StatisticsSerializer {
    /**
     * Prefix of every key; clearStatistics removes any measure whose id starts with it.
     */
    private static final String SERIALIZER_TAG = "autoCalc";
    /**
     * Reused by getKey and reset on every call; together with structName, this is per-instance
     * state shared by all reads and writes.
     */
    private StringBuilder stringBuilder = new StringBuilder();
    private String structName = "";

    public static void clearAllStatistics(MetaMatrix metaMatrix) {
        // clear the serialized measures of the matrix and of each graph
        StatisticsSerializer.clearStatistics(metaMatrix);
        // Each graph's measures are cleared as well as the matrix's own.
        for (Graph g : (List<Graph>) (List) metaMatrix.getGraphs()) {
            StatisticsSerializer.clearStatistics(g);
        }
    }

    private static void clearStatistics(IMeasureContainer measureContainer) {
        // expect a measure of the format "autoCalc-<structName>-<statName>"
        List<IMeasure> measures = new ArrayList<>();
        List<IMeasureIdentity> measureIdentities = new ArrayList<>();
        // Matching identities are collected first and removed in a second loop, so the measure
        // collection is not changed while it is being iterated.
        for (IMeasure measure : (Collection<IMeasure>) (Collection) measureContainer.getMeasures()) {
            if (measure.getIdentity().getId().startsWith(SERIALIZER_TAG)) {
                measures.add(measure);
                measureIdentities.add(measure.getIdentity());
            }
        }
        for (IMeasureIdentity id : measureIdentities) {
            measureContainer.removeMeasure(id);
            // The identity is dropped from the identity container too, so the id is no longer
            // defined there.
            measureContainer.getMeasureIdentityContainer().removeMeasureIdentity(id);
        }
    }

    public IncrementalStatistics readIncrementalStatistics(IMeasureContainer measureContainer, String structName) {
        setStructName(structName);

        // If any one of the six measures is missing or has no value, the whole result is null.
        Double count = read(measureContainer, "len");
        Double binaryAsDouble = read(measureContainer, "binary");
        Double min = read(measureContainer, "min");
        Double max = read(measureContainer, "max");
        Double sum = read(measureContainer, "sum");
        Double sumOfSquares = read(measureContainer, "sumOfSquares");

        if (count == null || binaryAsDouble == null || min == null || max == null
                || sum == null || sumOfSquares == null) {
            return null;
        } else {
            // The count comes back through float; binary is true only when the stored value is
            // exactly 1.
            return new IncrementalStatistics(count.longValue(),
                    min.doubleValue(), max.doubleValue(), sum.doubleValue(), sumOfSquares.doubleValue(),
                    binaryAsDouble.doubleValue() == 1);
        }
    }

    public void writeIncrementalStatistics(IncrementalStatistics incrementalStats, String structName,
                                           IMeasureContainer measureContainer) {
        setStructName(structName);   // set the structName accordingly.
        write(measureContainer, "len", incrementalStats.getCount());
        write(measureContainer, "binary", incrementalStats.isBinary());
        write(measureContainer, "min", incrementalStats.getMin());
        write(measureContainer, "max", incrementalStats.getMax());
        write(measureContainer, "sum", incrementalStats.getSum());
        write(measureContainer, "sumOfSquares", incrementalStats.getSumOfSquares());
    }

    public ComponentStatistics readComponentStatistics(IMeasureContainer measureContainer, String structName) {
        setStructName(structName);

        Double isolateCount = read(measureContainer, "isolateCount");
        Double dyadCount = read(measureContainer, "dyadCount");
        Double triadCount = read(measureContainer, "triadCount");
        // Overwrites structName with "largeComponentStats"; this does no harm here because the
        // three counts are already read.
        IncrementalStatistics largeComponentStats = readIncrementalStatistics(measureContainer,
                "largeComponentStats");

        ComponentStatistics componentStats = null;
        if (isolateCount == null || dyadCount == null || triadCount == null || largeComponentStats == null) {
            return null;
        } else {
            componentStats = new ComponentStatistics();
            componentStats.setIsolateCount(isolateCount.intValue());
            componentStats.setDyadCount(dyadCount.intValue());
            componentStats.setTriadCount(triadCount.intValue());
            componentStats.setLargeComponentStats(largeComponentStats);
            return componentStats;
        }
    }

    public void writeComponentStatistics(ComponentStatistics componentStats, String structName,
                                         IMeasureContainer measureContainer) {
        setStructName(structName);   // set the structName accordingly.
        write(measureContainer, "isolateCount", componentStats.getIsolateCount());
        write(measureContainer, "dyadCount", componentStats.getDyadCount());
        write(measureContainer, "triadCount", componentStats.getTriadCount());
        // The large component keys do not depend on the structName argument; they are always
        // "autoCalc-largeComponentStats-len", "...-min" and so on, which are the same keys
        // readComponentStatistics looks up.
        writeIncrementalStatistics(componentStats.getLargeComponentStats(), "largeComponentStats", measureContainer);
    }

    /**
     * An empty struct name gives the key "autoCalc-<measureName>".
     */
    public Double readValue(IMeasureContainer measureContainer, String measureName) {
        setStructName("");
        return read(measureContainer, measureName);
    }

    public void writeValue(Double value, String measureName, IMeasureContainer measureContainer) {
        setStructName("");
        write(measureContainer, measureName, value);
    }


    // private helper methods
    private Double read(IMeasureContainer measureContainer, String measureName) {
        IMeasure measure = measureContainer.getMeasure(getKey(measureName));
        if (measure == null) {
            return null;
        } else {
            // Stored values are Float, and a measure with no value reads as null.
            Float f = measure.getValue();
            if (f == null) {
                return null;
            }

            // convert to double
            Double d;
            try {
                d = new Double(f.doubleValue());
            } catch (Exception e) {
                d = null;
            }

            // return whatever conversion has yielded us
            return d;
        }
    }

    private void write(IMeasureContainer measureContainer, String measureName, Number number) {
        measureContainer.addMeasure(getKey(measureName), number.floatValue());
    }

    private void write(IMeasureContainer measureContainer, String measureName, boolean value) {
        // Booleans are stored as 1f or 0f, matching the test for exactly 1 on the read side.
        write(measureContainer, measureName, value ? 1f: 0f);
    }

    private void setStructName(String structName) {
        this.structName = structName;
    }

    /**
     * For example, struct "deg" with name "min" gives "autoCalc-deg-min", an empty struct gives
     * "autoCalc-min", and both empty give "autoCalc".
     */
    private String getKey(String measureName) {
        stringBuilder.setLength(0);
        stringBuilder.append(SERIALIZER_TAG);
        if (!structName.isEmpty()) {
            stringBuilder.append('-');
            stringBuilder.append(structName);
        }
        if (!measureName.isEmpty()) {
            stringBuilder.append('-');
            stringBuilder.append(measureName);
        }
        return stringBuilder.toString();
    }
}
