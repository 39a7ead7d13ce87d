/*
 * Builds and runs near-term analysis simulations. Static methods turn intelligence-report
 * rankings, a table selection, or every id of a type into Event arrays, where each event lists
 * nodes to isolate together with their time points; each array is passed through removeDuplicate
 * before being returned. executeNearTermAnalysis saves the caller, setting, input and output
 * directory, wraps each event in a SimulationCase and calls start on a LaunchNearTermAnalysis.
 * endNearTermAnalysis relies on those saved fields: it writes an XML summary into the output
 * directory and then hands the cases back to the caller.
 */
package edu.cmu.casos.neartermanalysis.core;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.Event;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.IntelligenceReport;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.IsolationNodeSelection;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.ReadDynetML;
import edu.cmu.casos.neartermanalysis.core.execution.LaunchNearTermAnalysis;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NearTermAnalysis {
    /**
     * The shown code only stores this value; the getter and setter are its sole uses in this
     * class.
     */
    public int stopAnalysis = 0;

    public void setStopAnalysis(int state) {
        stopAnalysis = state;
    }

    public int getStopAnalysis() {
        return stopAnalysis;
    }

    public static final int ONE_BY_ONE = 0;

    /**
     * Default isolation time point, used by the short getSimulationCasesOneByOne overload, by
     * timings 2 and 3 of getSimulationCasesMeasureByOne, and by getSimulationEveryNode.
     */
    public static final int DEFAULT_ISOLATION_TIMING = 2;
    /**
     * Saved by executeNearTermAnalysis and read later by endNearTermAnalysis and showProgress.
     */
    public ReceiveSimulation caller;

    public SimulationSetting setting;
    public ReadDynetML metaMat;
    public File outputDir;

    /**
     * headless, nativeExecutable and metaNativeExecutable are passed through to the cases and the
     * launcher. The method returns right after calling start and does not itself wait for the
     * launcher.
     */
    public void executeNearTermAnalysis(
            ReceiveSimulation ncm,
            Event[] ev,
            SimulationSetting setting,
            ReadDynetML meta,
            File fl,
            boolean headless,
            OraConstructBasic nativeExecutable,
            MetaMatrix metaNativeExecutable) throws IOException, Exception {
        /*
         * set the properties of the input information
         */
        this.caller = ncm;
        this.setting = setting;
        this.metaMat = meta;
        this.outputDir = fl;
        /*
         * build the simulation cases and start the execution thread
         */

        SimulationCase[] scs = makeSimulationCases(nativeExecutable, ev, meta,
                fl, setting,
                metaNativeExecutable);

        // If any case fails to build, makeSimulationCases has already thrown
        // IllegalStateException, and no launcher is created.
        LaunchNearTermAnalysis ees = new LaunchNearTermAnalysis(this, scs,
                setting, headless, nativeExecutable);
        ees.start();

    }

    /**
     * The summary is written before the caller receives the cases. This method uses setting,
     * metaMat, outputDir and caller, so it needs executeNearTermAnalysis to have run first;
     * otherwise those fields are null.
     */
    public void endNearTermAnalysis(SimulationCase[] sc) throws IOException,
            Exception {

        makeNearTermAnalysisOutputSummaryFile(sc, setting, metaMat, outputDir);

        caller.retrieveNearTermAnalysisResult(sc);

    }

    /**
     * Writes <outputDir>/<inputFileName>_summary.xml. The root NearTermAnalysis element carries
     * the time-period and replication counts, and it holds one simulationCase per case, each with
     * an outputFilePrefix and an isolationInfo listing node and timing pairs. For example,
     * inputFileName "net" and suffix "IsolationCase_0" give the prefix "net_IsolationCase_0".
     * Every exception is caught and printed, so a failed write never reaches the caller.
     */
    public static void makeNearTermAnalysisOutputSummaryFile(
            SimulationCase[] sc, SimulationSetting setting, ReadDynetML meta,
            File fl) {

        DocumentBuilderFactory docFactory = DocumentBuilderFactory
                .newInstance();

        try {
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("NearTermAnalysis");

            rootElement.setAttribute("simulation_time_period",
                    setting.timeperiod_count + "");

            rootElement.setAttribute("simulation_replication",
                    setting.replication_count + "");

            for (int k = 0; k < sc.length; k++) {
                Element simulationCase = doc.createElement("simulationCase");
                simulationCase.setAttribute("id", sc[k].caseFilenameSuffix);

                Element prefix = doc.createElement("outputFilePrefix");

                prefix.setAttribute("prefix", meta.inputFileName + "_"
                        + sc[k].caseFilenameSuffix);

                Element Isolationinfo = doc.createElement("isolationInfo");

                // A case with no event, or no node names, gets an empty isolationInfo; timing is
                // read at the same index as nodeName.
                if (sc[k].event != null && sc[k].event.nodeName != null)
                    for (int j = 0; j < sc[k].event.nodeName.length; j++) {
                        Element isolation = doc.createElement("isolation");

                        isolation.setAttribute("node",
                                sc[k].event.nodeName[j]);
                        isolation.setAttribute("timing", sc[k].event.timing[j]
                                + "");

                        Isolationinfo.appendChild(isolation);

                    }

                simulationCase.appendChild(prefix);
                simulationCase.appendChild(Isolationinfo);

                rootElement.appendChild(simulationCase);

            }

            doc.appendChild(rootElement);

            TransformerFactory transformerFactory = TransformerFactory
                    .newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);

            // The path is the canonical output directory joined with "/" and the input file name.
            StreamResult result = new StreamResult(new FileOutputStream(
                    fl.getCanonicalPath() + "/" + meta.inputFileName
                            + "_summary.xml"));

            transformer.transform(source, result);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates one case per event, in event order, with the suffix IsolationCase_i taken from the
     * index. An IOException is rethrown as IllegalStateException naming that case, which stops the
     * loop and leaves the later cases unbuilt. The event's background is copied onto the case
     * after construction.
     */
    public static SimulationCase[] makeSimulationCases(
            OraConstructBasic nativeExecutable, Event[] ev, ReadDynetML meta,
            File fl, SimulationSetting setting,
            MetaMatrix metaNativeExecutable) {
        SimulationCase[] sc = new SimulationCase[ev.length];

        for (int i = 0; i < ev.length; i++) {

            try {
                sc[i] = new SimulationCase(nativeExecutable, ev[i], meta, fl,
                        "IsolationCase_" + i, setting, metaNativeExecutable);
            } catch (IOException e) {
                throw new IllegalStateException("IsolationCase_" + i
                        + " could not be created", e);
            }
            sc[i].addBackground(ev[i].background);
        }

        return sc;

    }

    /**
     * Creates one event per active measure column of each active intel node, isolating that
     * measure's topN nodes at staggered time points spaced gap apart. A first pass counts the
     * matching measures to size the array, and a second pass fills it.
     */
    public static Event[] getSimulationCasesMeasureByOne(ReadDynetML meta,
                                                         File fl, SimulationSetting setting, int topN, int gap, int timing,
                                                         int startTiming) {

        IntelligenceReport input = meta.intel;

        // This counting pass must test exactly the same conditions as the filling loop, so that
        // every counted slot is filled.
        int nevent = 0;
        for (int i = 0; i < input.intelNodes.size(); i++)
            if (input.intelNodes.get(i).active)
                for (int j = 0; j < input.intelNodes.get(i).inputCSVFile.headers.length; j++) {
                    if (meta.intel.isMeasureActive(input.intelNodes.get(i).inputCSVFile.headers[j]))
                        nevent++;
                }

        Event[] events = new Event[nevent];

        int id = 0;

        for (int i = 0; i < input.intelNodes.size(); i++) {
            if (input.intelNodes.get(i).active)
                for (int j = 0; j < input.intelNodes.get(i).inputCSVFile.headers.length; j++) {

                    if (meta.intel.isMeasureActive(input.intelNodes.get(i).inputCSVFile.headers[j])) {

                        events[id] = new Event();

                        String[] nodeID = input.intelNodes
                                .get(i)
                                .getTopNNodes(
                                        input.intelNodes.get(i).inputCSVFile.headers[j],
                                        topN);

                        // timing 1: top ranked node first, starting at startTiming
                        if (timing == 1) {
                            // Example: startTiming 2, gap 3 and three nodes give times 2, 5 and 8.
                            // Background is overwritten on each iteration, so it ends up naming
                            // the last rank, such as "ranked at 3 in" plus the measure.
                            for (int k = 0; k < nodeID.length; k++) {
                                events[id]
                                        .addIsolateAgent(
                                                input.intelNodes.get(i).nodeType,
                                                nodeID[k],
                                                meta.getTitlefromID(nodeID[k]),
                                                startTiming + k * gap);

                                events[id].background = "ranked at " + (k + 1)
                                        + " in "
                                        + input.intelNodes.get(i).inputCSVFile.headers[j];

                            }
                            id++;
                        }

                        // timing 2: lowest ranked node first
                        if (timing == 2) {
                            // Here times start at DEFAULT_ISOLATION_TIMING and startTiming is not
                            // used. With three nodes and gap 3, k=2 gets 2, k=1 gets 5 and k=0
                            // gets 8; background ends as "ranked at 1".
                            for (int k = nodeID.length - 1; k >= 0; k--) {

                                events[id]
                                        .addIsolateAgent(
                                                input.intelNodes.get(i).nodeType,
                                                nodeID[k],
                                                meta.getTitlefromID(nodeID[k]),
                                                DEFAULT_ISOLATION_TIMING
                                                        + (nodeID.length - k - 1)
                                                        * gap);

                                events[id].background = "ranked at " + (k + 1)
                                        + " in "
                                        + input.intelNodes.get(i).inputCSVFile.headers[j];

                            }
                            id++;
                        }

                        // timing 3: random order, each node picked once
                        if (timing == 3) {
                            // The loop keeps drawing until it hits a non-null slot, then nulls
                            // that slot so each node is picked exactly once. Times are
                            // DEFAULT_ISOLATION_TIMING + k*gap in draw order, and the "ranked at"
                            // text counts draws, not the node's real rank.
                            Random random = new Random();
                            for (int k = 0; k < nodeID.length; k++) {
                                int index = 0;
                                do {
                                    index = random.nextInt(nodeID.length);
                                }

                                while (nodeID[index] == null);
                                events[id]
                                        .addIsolateAgent(
                                                input.intelNodes.get(i).nodeType,
                                                nodeID[index],
                                                meta.getTitlefromID(nodeID[index]),
                                                DEFAULT_ISOLATION_TIMING + k * gap);

                                nodeID[index] = null;

                                events[id].background = "ranked at " + (k + 1)
                                        + " in "
                                        + input.intelNodes.get(i).inputCSVFile.headers[j];
                            }
                            id++;

                        }

                    }
                }
        }

        // Events that Event.equals finds identical collapse to the first one, so the result may be
        // shorter than nevent.
        return removeDuplicate(events);

    }

    public static Event[] getSimulationCasesOneByOne(ReadDynetML meta, File fl,
                                                     SimulationSetting setting, int topN) {

        return getSimulationCasesOneByOne(meta, fl, setting, topN,
                DEFAULT_ISOLATION_TIMING);
    }

    /**
     * Every top-ranked node of every active measure becomes its own single-isolation event at the
     * given timing. For example, two active measures with topN 3 give 6 events before duplicates
     * are removed. Whether one node ranked under two measures collapses into one event depends on
     * Event.equals. Returns null when there is no intel report.
     */
    public static Event[] getSimulationCasesOneByOne(ReadDynetML meta, File fl,
                                                     SimulationSetting setting, int topN, int timing) {

        // one event per top ranked node of every active measure

        IntelligenceReport input = meta.intel;
        if (meta.intel == null)
            return null;

        // The count calls getTopNNodes with the same arguments as the filling loop, and the two
        // results must have the same lengths.
        int nevent = 0;
        for (int i = 0; i < input.intelNodes.size(); i++)
            if (input.intelNodes.get(i).active)
                for (int j = 0; j < input.intelNodes.get(i).inputCSVFile.headers.length; j++) {
                    if (meta.intel
                            .isMeasureActive(input.intelNodes
                                    .get(i).inputCSVFile.headers[j]))
                        nevent += input.intelNodes.get(i)
                                .getTopNNodes(
                                        input.intelNodes.get(i).inputCSVFile.headers[j],
                                        topN).length;
                }

        Event[] events = new Event[nevent];

        int id = 0;

        for (int i = 0; i < input.intelNodes.size(); i++) {

            if (input.intelNodes.get(i).active)
                for (int j = 0; j < input.intelNodes.get(i).inputCSVFile.headers.length; j++) {

                    if (meta.intel
                            .isMeasureActive(input.intelNodes
                                    .get(i).inputCSVFile.headers[j])) {

                        String[] nodeID = input.intelNodes
                                .get(i)
                                .getTopNNodes(
                                        input.intelNodes.get(i).inputCSVFile.headers[j],
                                        topN);

                        for (int k = 0; k < nodeID.length; k++) {

                            events[id] = new Event();

                            events[id].addIsolateAgent(
                                    input.intelNodes.get(i).nodeType, nodeID[k],
                                    meta.getTitlefromID(nodeID[k]), timing);

                            events[id].background = "ranked at " + (k + 1)
                                    + " in "
                                    + input.intelNodes.get(i).inputCSVFile.headers[j];

                            id++;
                        }

                    }
                }
        }

        return removeDuplicate(events);

    }

    /**
     * Works in two passes that apply the same test: the first counts events not equal to any
     * earlier event, and the second copies those events in their original order, so the first
     * occurrence is kept. For example, [A, B, A, C] gives a count of 3 and returns [A, B, C].
     */
    public static Event[] removeDuplicate(Event[] events) {

        int rm = 0;

        for (int i = 0; i < events.length; i++) {

            boolean overlap = false;
            for (int j = 0; j < i; j++)
                if (events[i].equals(events[j])) {

                    overlap = true;
                    break;

                }

            if (overlap == false)
                rm++;

        }

        Event[] events2 = new Event[rm];

        rm = 0;
        for (int i = 0; i < events.length; i++) {

            boolean overlap = false;
            for (int j = 0; j < i; j++)
                if (events[i].equals(events[j])) {

                    overlap = true;
                    break;

                }

            if (overlap == false) {
                events2[rm] = events[i];
                rm++;
            }

        }

        return events2;
    }

    /**
     * Combines every checked row of every selection table into a single event. The index i selects
     * both the table and the intel node, so isl must line up with intelNodes, and null tables are
     * skipped. If no row is checked, the one event is returned with no isolations and without the
     * "custom setting" label.
     */
    public static Event[] getSimulationCasesBySelection(ReadDynetML meta,
                                                        File fl, SimulationSetting setting,
                                                        IsolationNodeSelection[] isl) {

        IntelligenceReport input = meta.intel;

        Event[] event = new Event[1];

        event[0] = new Event();

        for (int i = 0; i < isl.length; i++) {

            if (isl[i] == null)
                continue;

            // columns: selected flag, timing, node title
            for (int j = 0; j < isl[i].getRowCount(); j++) {

                if ((Boolean) isl[i].getValueAt(j, 0) == true) {

                    // Column 1 must hold an Integer and column 2 a node title; the title is
                    // converted back to an id for the isolation.
                    int timing = (Integer) isl[i].getValueAt(j, 1);
                    String nodeID = (String) isl[i].getValueAt(j, 2);

                    event[0].addIsolateAgent(input.intelNodes.get(i).nodeType,
                            meta.getIDfromTitle(nodeID), nodeID, timing);
                    event[0].background = "custom setting";

                }

            }

        }

        return removeDuplicate(event);

    }

    /**
     * Creates one event per id in the first entry of specifiedType_ID. Each event isolates that id
     * as type "agent" at the default timing, and the id is also used as its title.
     */
    public static Event[] getSimulationEveryNode(ReadDynetML meta, File fl,
                                                 SimulationSetting setting) {

        Event[] event = new Event[meta.specifiedType_ID[0].size()];

        for (int i = 0; i < meta.specifiedType_ID[0].size(); i++) {
            event[i] = new Event();

            event[i].addIsolateAgent("agent",
                    (String) meta.specifiedType_ID[0].get(i),
                    (String) meta.specifiedType_ID[0].get(i),
                    NearTermAnalysis.DEFAULT_ISOLATION_TIMING);
            event[i].background = "every node";

        }

        return removeDuplicate(event);

    }

    /**
     * Delegates to the caller saved by executeNearTermAnalysis, so it must run after that method.
     */
    public ProgessSimulation showProgress(NearTermAnalysis ana, int total,
                                          boolean timing) {
        return caller.showProgress(ana, total, timing);

    }

}
