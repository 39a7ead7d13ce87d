/*
 * Ranks a set of simulation cases against the first case, the baseline, and writes the rankings as
 * a plain-text file or returns them as an HTML fragment. A constructor computes, for each case,
 * its change from the baseline in several final-step metrics and in two network measures loaded
 * from each case's data file, then folds these into one overall score. Each of these arrays is
 * index-aligned with the cases array. Every report section pairs getTopCases or getBottomCases,
 * which sort copies and keep at most ten, with getMatchingMeasure, which finds each picked case's
 * value by reference and truncates it. Output option 10 in the first case's settings decides, at
 * every use, whether task completion is computed and reported, and a separate method builds an XML
 * measure script.
 */
package edu.cmu.casos.neartermanalysis.core.reportgenerator;

import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.neartermanalysis.core.OraConstructBasic;
import edu.cmu.casos.neartermanalysis.core.SimulationCase;
import edu.cmu.casos.neartermanalysis.core.datastructure.result.SimulationResult;
import edu.cmu.casos.neartermanalysis.util.MetaMatrixUtility;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Instances are filled by a constructor, and the public arrays can be reassigned from outside. Any
 * replacement must stay index-aligned with cases and be at least as long, because the ranking and
 * lookup methods index them by case position.
 */
public class SimulationTextReport {

    /**
     * A copy of the constructor's array in the same order. Its indices define the layout of every
     * measure array, and getMatchingMeasure compares against these exact references.
     */
    public SimulationCase[] cases;
    /**
     * The same object as cases[0]. Each metric difference and each scaling divisor in
     * getOverAllMeasure is taken from its final-step values.
     */
    public SimulationCase baseline;
    /**
     * From taskAccuracy through numberOfComponent, each array holds one value per case, with
     * position i belonging to cases[i], computed as the case's value minus the baseline's.
     */
    public double[] taskAccuracy;
    public double[] knowledgeDiffusion;
    public double[] energyTask;
    /**
     * Stays null unless output option 10 is on, so any new reader of this field has to check the
     * same flag first.
     */
    public double[] taskCompletion;
    public double[] fragmentationIndex;
    public double[] numberOfComponent;
    /**
     * The averaged, baseline-scaled score from getOverAllMeasure. The reports rank it in both
     * directions.
     */
    public double[] overall;
    public OraConstructBasic mainProcess;

    /**
     * Assignment order matters: getOverAllMeasure reads the six metric fields, so overall has to
     * be assigned last. Moving that line earlier would make it read null arrays.
     */
    public SimulationTextReport(SimulationCase[] cases, OraConstructBasic mainProcess) {
        this.mainProcess = mainProcess;
        // The baseline is the first element and is also kept in this.cases. Every measure is a
        // difference from it, so the baseline itself scores 0 and can appear in the rankings. An
        // empty array throws here.
        this.baseline = cases[0];
        // The copy is shallow, so the array's order is fixed here, but the case objects are shared
        // with the caller.
        this.cases = new SimulationCase[cases.length];
        for (int j = 0; j < cases.length; j++) {
            this.cases[j] = cases[j];
        }
        this.taskAccuracy = getTaskAccuracyMeasure();
        this.knowledgeDiffusion = getKnowledgeDiffusionMeasure();
        this.energyTask = getEnergyTaskMeasure();
        // Output option 10 gates task completion. When it is off, taskCompletion stays null, and
        // every later use checks the same flag before touching it.
        if (cases[0].setting.outputOption.get(10).booleanValue()) {
            this.taskCompletion = getTaskCompletionMeasure();
        }
        // The fragmentation and component measures load each case's data file through
        // MetaMatrixUtility.readDataFile, once per metric, so these two calls repeat that loading
        // for the whole set.
        this.fragmentationIndex = getFragmentationIndexMeasure();
        this.numberOfComponent = getNumComponentMeasure();
        this.overall = getOverAllMeasure();
    }

    /**
     * Builds every measure and writes the text report at once. I/O failures are only printed, so
     * the object is still created without a report.
     */
    public SimulationTextReport(SimulationCase[] cases, File out, OraConstructBasic mainProcess) {
        this.mainProcess = mainProcess;
        this.baseline = cases[0];
        this.cases = new SimulationCase[cases.length];
        for (int j = 0; j < cases.length; j++) {
            this.cases[j] = cases[j];
        }
        this.taskAccuracy = getTaskAccuracyMeasure();
        this.knowledgeDiffusion = getKnowledgeDiffusionMeasure();
        this.energyTask = getEnergyTaskMeasure();
        // This relies on auto-unboxing, so a null entry for option 10 throws NullPointerException,
        // as the explicit booleanValue call in the other constructor does.
        if (cases[0].setting.outputOption.get(10)) {
            this.taskCompletion = getTaskCompletionMeasure();
        }
        this.fragmentationIndex = getFragmentationIndexMeasure();
        this.numberOfComponent = getNumComponentMeasure();
        this.overall = getOverAllMeasure();
        // The report is written only after every array exists, because printOutReport reads all of
        // them, including overall.
        try {
            printOutReport(out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when the first case's meta-matrix reports no beliefs. Otherwise it
     * lists, for each case, the last-step average of every belief next to its name, with the two
     * separated by a tab.
     */
    public String getBeliefTextOutput() {
        if (!cases[0].metaMat.isThereBelief()) {
            return "";
        }
        // The text is built by repeated string concatenation, so each step copies the text built
        // so far, and the cost grows quickly as cases and beliefs are added.
        String sentPrint = "";
        String sent = "Belief level\n";
        sentPrint = sentPrint + sent;
        String space = "   ";
        // The baseline is prepended to the list, and since cases[0] is also the baseline it is
        // listed twice.
        SimulationCase[] cases = new SimulationCase[this.cases.length + 1];
        cases[0] = this.baseline;
        // Here cases.length - 1 equals this.cases.length, so every original case is shifted one
        // slot to the right, behind the prepended baseline.
        for (int i = 0; i < cases.length - 1; i++) {
            cases[i + 1] = this.cases[i];
        }
        for (int i = 0; i < cases.length; i++) {
            String orgName = cases[i].caseDetail;
            sent = space + orgName + "\n";
            sentPrint = sentPrint + sent;
            sent = space + "Value" + "\t" + "Belief name" + "\n";
            sentPrint = sentPrint + sent;
            sent = space + "=====" + "\t" + "===========" + "\n";
            sentPrint = sentPrint + sent;
            // Rows follow the order of result.belief.knowledge, so avgKnowledge must have at least
            // as many rows as there are knowledge entries.
            for (int j = 0; j < cases[i].result.belief.knowledge.length; j++) {
                // The last column of avgKnowledge is the final time step, so a zero length would
                // throw.
                int length = cases[i].result.belief.length;
                String name = "";
                // Falls back to the id when a belief has no title.
                if (cases[i].result.belief.knowledge[j].getTitle() == null)
                    name = cases[i].result.belief.knowledge[j].getId();
                else
                    name = cases[i].result.belief.knowledge[j].getTitle();
                // The value is printed with Java's default double formatting and is not truncated
                // to four decimals like the ranking values.
                sent = space + cases[i].result.belief.avgKnowledge[j][length - 1] + "\t" + name + "\n";
                sentPrint = sentPrint + sent;
            }
            // A blank line ends each case block, so blocks stay apart in the text report.
            sentPrint += "\n";
        }

        return sentPrint;
    }

    /**
     * Gives the same content as getBeliefTextOutput as an HTML block with one bordered table per
     * case. makeTagsForReport appends it to the end of its fragment.
     */
    public String getBeliefHtmlOutput() {
        // Guards the cases[0] access below. The text version has no such check.
        if (cases.length == 0)
            return "";
        if (!cases[0].metaMat.isThereBelief()) {
            return "";
        }
        String sentPrint = "";
        String sent = "<h3>Belief level</h3>";
        sentPrint = sentPrint + sent;
        sent = sentPrint + "<hr/> <blockquote>";
        sentPrint = sent;
        // The same baseline-first list as in the text version, so the baseline's table also
        // appears twice.
        SimulationCase[] cases = new SimulationCase[this.cases.length + 1];
        cases[0] = this.baseline;
        for (int i = 0; i < cases.length - 1; i++) {
            cases[i + 1] = this.cases[i];
        }
        for (int i = 0; i < cases.length; i++) {
            sent = sentPrint + "<p>" + cases[i].caseDetail + "</p>";
            sentPrint = sent;
            sent = sentPrint + "<p><table STYLE=\"table-layout:fixed\" border=\"1\">";
            sentPrint = sent;
            sent = sentPrint + "</th><th width=\"150\"></th><th width=\"450\"></th>";
            sentPrint = sent;
            sent = sentPrint + "<tr><td><b>" + "Value" + "</b></td> <td><b>" + "Belief name" + "</b></td></tr>";
            sentPrint = sent;
            // One table row per belief. The value cell is read from the same last time step as in
            // the text report.
            for (int j = 0; j < cases[i].result.belief.knowledge.length; j++) {
                int length = cases[i].result.belief.length;
                String name = "";
                if (cases[i].result.belief.knowledge[j].getTitle() == null)
                    name = cases[i].result.belief.knowledge[j].getId();
                else
                    name = cases[i].result.belief.knowledge[j].getTitle();
                sent = sentPrint + "<tr><td>" + cases[i].result.belief.avgKnowledge[j][length - 1] + "</td><td>" + name + "</td>" + "</tr>";
                sentPrint = sent;
            }
            sent = sentPrint + "</table></p>";
            sentPrint = sent;
        }
        // Closes the blockquote opened right after the heading, which wraps all the case tables.
        sent = sentPrint + "</blockquote>";
        sentPrint = sent;

        return sentPrint;
    }

    /**
     * @param out file the text report is written to
     * @throws IOException
     */
    public void printOutReport(File out) throws IOException {
        // Only opening the file can throw IOException here. PrintWriter swallows later write
        // errors, so a failed write goes unnoticed unless checkError() is called before close().
        PrintWriter report = new PrintWriter(new FileWriter(out));
        // FileWriter is opened without the append flag, so an existing file at this path is
        // overwritten.
        report.println("Near Term Analysis text report");
        report.println();
        report.println("Negative Impact");
        report.println("\nTop 10 isolation strategies for decreasing performance");
        SimulationCase[] selectedCases;
        double[] measure;
        // Negative-impact lists use ascending order, so the largest decreases come first, while
        // component count and fragmentation use descending order.
        selectedCases = getBottomCases(taskAccuracy);
        // measure[i] lines up with selectedCases[i], not with this.cases[i], so the rank loop
        // below indexes both arrays with the same i.
        measure = getMatchingMeasure(selectedCases, taskAccuracy);
        // Each section prints at most ten lines, since the selection is capped at ten. Each line
        // has the rank starting at 1, a tab-colon-tab separator, the truncated value, a tab and
        // the case detail.
        for (int i = 0; i < selectedCases.length; i++) {
            report.println("Rank " + (i + 1) + "\t:\t" + measure[i] + "\t" + selectedCases[i].caseDetail);
        }

        report.println("\nTop 10 isolation strategies that lead to the largest decrease(or smallest increase) in the speed " +
                "with which information diffuses in the system");
        selectedCases = getBottomCases(knowledgeDiffusion);
        measure = getMatchingMeasure(selectedCases, knowledgeDiffusion);
        for (int i = 0; i < selectedCases.length; i++) {
            report.println("Rank " + (i + 1) + "\t:\t" + measure[i] + "\t" + selectedCases[i].caseDetail);
        }

        report.println("\nTop 10 isolation strategies that lead to the largest decrease(or smallest increase) in the energy task accuracy");
        selectedCases = getBottomCases(energyTask);
        measure = getMatchingMeasure(selectedCases, energyTask);
        for (int i = 0; i < selectedCases.length; i++) {
            report.println("Rank " + (i + 1) + "\t:\t" + measure[i] + "\t" + selectedCases[i].caseDetail);
        }

        // Skipped when option 10 is off, because taskCompletion is null then.
        if (cases[0].setting.outputOption.get(10)) {
            report.println("\nTop 10 isolation strategies that lead to the largest decrease(or smallest increase) in the task completion rate");
            selectedCases = getBottomCases(taskCompletion);
            measure = getMatchingMeasure(selectedCases, taskCompletion);
            for (int i = 0; i < selectedCases.length; i++) {
                report.println("Rank " + (i + 1) + "\t:\t" + measure[i] + "\t" + selectedCases[i].caseDetail);
            }
        }

        // A rise in the component count is listed as negative impact, so the largest increases are
        // picked with getTopCases.
        report.println("\nTop 10 isolation strategies for increasing the number of components");
        selectedCases = getTopCases(numberOfComponent);
        measure = getMatchingMeasure(selectedCases, numberOfComponent);
        for (int i = 0; i < selectedCases.length; i++) {
            report.println("Rank " + (i + 1) + "\t:\t" + measure[i] + "\t" + selectedCases[i].caseDetail);
        }

        report.println("\nTop 10 isolation strategies for increasing the fragmentation index");
        selectedCases = getTopCases(fragmentationIndex);
        measure = getMatchingMeasure(selectedCases, fragmentationIndex);
        for (int i = 0; i < selectedCases.length; i++) {
            report.println("Rank " + (i + 1) + "\t:\t" + measure[i] + "\t" + selectedCases[i].caseDetail);
        }

        report.println("\nOverall top 10 isolation strategies");
        // The bottom of the overall score is listed under the negative heading, and the top of it
        // under the positive heading below.
        selectedCases = getBottomCases(overall);
        measure = getMatchingMeasure(selectedCases, overall);
        for (int i = 0; i < selectedCases.length; i++) {
            report.println("Rank " + (i + 1) + "\t:\t" + measure[i] + "\t" + selectedCases[i].caseDetail);
        }

        report.println();

        report.println("Positive Impact");
        // The positive section repeats the same metrics in the same order, with the sort direction
        // reversed for each one.
        report.println("\nTop 10 isolation strategies for increasing performance");
        selectedCases = getTopCases(taskAccuracy);
        measure = getMatchingMeasure(selectedCases, taskAccuracy);
        for (int i = 0; i < selectedCases.length; i++) {
            report.println("Rank " + (i + 1) + "\t:\t" + measure[i] + "\t" + selectedCases[i].caseDetail);
        }

        report.println("\nTop 10 isolation strategies that lead to the largest increase(or smallest decrease) in the speed " +
                "with which information diffuses in the system");
        selectedCases = getTopCases(knowledgeDiffusion);
        measure = getMatchingMeasure(selectedCases, knowledgeDiffusion);
        for (int i = 0; i < selectedCases.length; i++) {
            report.println("Rank " + (i + 1) + "\t:\t" + measure[i] + "\t" + selectedCases[i].caseDetail);
        }

        report.println("\nTop 10 isolation strategies that lead to the largest increase(or smallest decrease) in the energy task accuracy");
        selectedCases = getTopCases(energyTask);
        measure = getMatchingMeasure(selectedCases, energyTask);
        for (int i = 0; i < selectedCases.length; i++) {
            report.println("Rank " + (i + 1) + "\t:\t" + measure[i] + "\t" + selectedCases[i].caseDetail);
        }

        if (cases[0].setting.outputOption.get(10)) {
            report.println("\nTop 10 isolation strategies that lead to the largest increase(or smallest decrease) in the task completion rate");
            selectedCases = getTopCases(taskCompletion);
            measure = getMatchingMeasure(selectedCases, taskCompletion);
            for (int i = 0; i < selectedCases.length; i++) {
                report.println("Rank " + (i + 1) + "\t:\t" + measure[i] + "\t" + selectedCases[i].caseDetail);
            }
        }

        // A drop in the component count is listed as positive impact, so the lowest values come
        // first.
        report.println("\nTop 10 isolation strategies for decreasing the number of components");
        selectedCases = getBottomCases(numberOfComponent);
        measure = getMatchingMeasure(selectedCases, numberOfComponent);
        for (int i = 0; i < selectedCases.length; i++) {
            report.println("Rank " + (i + 1) + "\t:\t" + measure[i] + "\t" + selectedCases[i].caseDetail);
        }

        report.println("\nTop 10 isolation strategies for decreasing the fragmentation index");
        selectedCases = getBottomCases(fragmentationIndex);
        measure = getMatchingMeasure(selectedCases, fragmentationIndex);
        for (int i = 0; i < selectedCases.length; i++) {
            report.println("Rank " + (i + 1) + "\t:\t" + measure[i] + "\t" + selectedCases[i].caseDetail);
        }


        report.println("\nOverall top 10 isolation strategies");
        selectedCases = getTopCases(overall);
        measure = getMatchingMeasure(selectedCases, overall);
        for (int i = 0; i < selectedCases.length; i++) {
            report.println("Rank " + (i + 1) + "\t:\t" + measure[i] + "\t" + selectedCases[i].caseDetail);
        }

        report.println();


        // When there are no beliefs this prints only the line break that println adds, because the
        // belief text is empty.
        report.println(getBeliefTextOutput());

        // close flushes any pending output and releases the file handle. The report is complete on
        // disk only after this call.
        report.close();
    }

    /**
     * Builds the same rankings as printOutReport as an HTML fragment, followed by the belief
     * tables.
     */
    public String makeTagsForReport() throws IOException {
        // Builds the whole fragment as one string. Each section has a paragraph title, a
        // fixed-layout bordered table with three sized header cells, a bold header row and one row
        // per ranked case.
        String sentPrint = "";
        String sent = "<h3>Negative Impact</h3>";
        sentPrint = sentPrint + sent;
        sent = sentPrint + "<hr/> <blockquote>";
        sentPrint = sent;
        sent = sentPrint + "<p> Top 10 isolation strategies for decreasing performance </p>";
        sentPrint = sent;
        sent = sentPrint + "<p><table STYLE=\"table-layout:fixed\" border=\"1\">";
        sentPrint = sent;
        sent = sentPrint + "<th width=\"100\"></th><th width=\"150\"></th><th width=\"450\"></th>";
        sentPrint = sent;
        sent = sentPrint + "<tr><td><b>" + "Rank" + "</b></td> <td><b>" + "Improvement" + "</b></td> <td><b>" + "Case detail" + "</b></td></tr>";
        sentPrint = sent;
        SimulationCase[] selectedCases;
        double[] measure;
        // The negative section uses the same directions as printOutReport: bottom cases for
        // accuracy, diffusion, energy and completion, top cases for components and fragmentation,
        // and bottom cases for the overall score.
        selectedCases = getBottomCases(taskAccuracy);
        measure = getMatchingMeasure(selectedCases, taskAccuracy);
        for (int i = 0; i < selectedCases.length; i++) {
            sent = sentPrint + "<tr><td>Rank " + (i + 1) + "</td><td>" + measure[i] + "</td>" + "<td>" + selectedCases[i].caseDetail + "</td><tr>";
            sentPrint = sent;
        }

        sent = sentPrint + "</table></p>";
        sentPrint = sent;
        sent = sentPrint + "<p> Top 10 isolation strategies that lead to the largest decrease(or smallest increase) in the speed " +
                "with which information diffuses in the system </p>";
        sentPrint = sent;
        sent = sentPrint + "<table  STYLE=\"table-layout:fixed\" border=\"1\">";
        sentPrint = sent;
        sent = sentPrint + "<th width=\"100\"></th><th width=\"150\"></th><th width=\"450\"></th>";
        sentPrint = sent;
        sent = sentPrint + "<tr><td><b>" + "Rank" + "</b></td> <td><b>" + "Improvement" + "</b></td> <td><b>" + "Case detail" + "</b></td></tr>";
        sentPrint = sent;


        selectedCases = getBottomCases(knowledgeDiffusion);
        measure = getMatchingMeasure(selectedCases, knowledgeDiffusion);
        for (int i = 0; i < selectedCases.length; i++) {
            sent = sentPrint + "<tr><td>Rank " + (i + 1) + "</td><td>" + measure[i] + "</td>" + "<td>" + selectedCases[i].caseDetail + "</td><tr>";
            sentPrint = sent;
        }

        sent = sentPrint + "</table></p>";
        sentPrint = sent;

        sent = sentPrint + "<p> Top 10 isolation strategies that lead to the largest decrease(or smallest increase) in the energy task accuracy </p>";
        sentPrint = sent;
        sent = sentPrint + "<table  STYLE=\"table-layout:fixed\" border=\"1\">";
        sentPrint = sent;
        sent = sentPrint + "<th width=\"100\"></th><th width=\"150\"></th><th width=\"450\"></th>";
        sentPrint = sent;
        sent = sentPrint + "<tr><td><b>" + "Rank" + "</b></td> <td><b>" + "Improvement" + "</b></td> <td><b>" + "Case detail" + "</b></td></tr>";
        sentPrint = sent;


        selectedCases = getBottomCases(energyTask);
        measure = getMatchingMeasure(selectedCases, energyTask);

        for (int i = 0; i < selectedCases.length; i++) {
            sent = sentPrint + "<tr><td>Rank " + (i + 1) + "</td><td>" + measure[i] + "</td>" + "<td>" + selectedCases[i].caseDetail + "</td><tr>";
            sentPrint = sent;
        }

        sent = sentPrint + "</table></p>";
        sentPrint = sent;


        // Skipped when option 10 is off, because taskCompletion is null then.
        if (cases[0].setting.outputOption.get(10)) {
            sent = sentPrint + "<p> Top 10 isolation strategies that lead to the largest decrease(or smallest increase) in task completion rate </p>";
            sentPrint = sent;
            sent = sentPrint + "<table  STYLE=\"table-layout:fixed\" border=\"1\">";
            sentPrint = sent;
            sent = sentPrint + "<th width=\"100\"></th><th width=\"150\"></th><th width=\"450\"></th>";
            sentPrint = sent;
            sent = sentPrint + "<tr><td><b>" + "Rank" + "</b></td> <td><b>" + "Improvement" + "</b></td> <td><b>" + "Case detail" + "</b></td></tr>";
            sentPrint = sent;

            selectedCases = getBottomCases(taskCompletion);
            measure = getMatchingMeasure(selectedCases, taskCompletion);
            for (int i = 0; i < selectedCases.length; i++) {
                sent = sentPrint + "<tr><td>Rank " + (i + 1) + "</td><td>" + measure[i] + "</td>" + "<td>" + selectedCases[i].caseDetail + "</td><tr>";
                sentPrint = sent;
            }

            sent = sentPrint + "</table></p>";
            sentPrint = sent;
        }

        sent = sentPrint + "<p> Top 10 isolation strategies for increasing the number of components </p>";
        sentPrint = sent;
        sent = sentPrint + "<table STYLE=\"table-layout:fixed\" border=\"1\">";
        sentPrint = sent;
        sent = sentPrint + "<th width=\"100\"></th><th width=\"150\"></th><th width=\"450\"></th>";
        sentPrint = sent;
        sent = sentPrint + "<tr><td><b>" + "Rank" + "</b></td> <td><b>" + "Improvement" + "</b></td> <td><b>" + "Case detail" + "</b></td></tr>";
        sentPrint = sent;


        selectedCases = getTopCases(numberOfComponent);
        measure = getMatchingMeasure(selectedCases, numberOfComponent);
        for (int i = 0; i < selectedCases.length; i++) {
            sent = sentPrint + "<tr><td>Rank " + (i + 1) + "</td><td>" + measure[i] + "</td>" + "<td>" + selectedCases[i].caseDetail + "</td><tr>";
            sentPrint = sent;
        }

        sent = sentPrint + "</table></p>";
        sentPrint = sent;


        sent = sentPrint + "<p> Top 10 isolation strategies for increasing the fragmentation index </p>";
        sentPrint = sent;
        sent = sentPrint + "<table STYLE=\"table-layout:fixed\" border=\"1\">";
        sentPrint = sent;
        sent = sentPrint + "<th width=\"100\"></th><th width=\"150\"></th><th width=\"450\"></th>";
        sentPrint = sent;
        sent = sentPrint + "<tr><td><b>" + "Rank" + "</b></td> <td><b>" + "Improvement" + "</b></td> <td><b>" + "Case detail" + "</b></td></tr>";
        sentPrint = sent;


        selectedCases = getTopCases(fragmentationIndex);
        measure = getMatchingMeasure(selectedCases, fragmentationIndex);
        for (int i = 0; i < selectedCases.length; i++) {
            sent = sentPrint + "<tr><td>Rank " + (i + 1) + "</td><td>" + measure[i] + "</td>" + "<td>" + selectedCases[i].caseDetail + "</td><tr>";
            sentPrint = sent;
        }

        sent = sentPrint + "<p> Overall top 10 isolation strategies </p>";
        sentPrint = sent;

        sent = sentPrint + "<table STYLE=\"table-layout:fixed\" border=\"1\">";
        sentPrint = sent;
        sent = sentPrint + "<th width=\"100\"></th><th width=\"150\"></th><th width=\"450\"></th>";
        sentPrint = sent;
        sent = sentPrint + "<tr><td><b>" + "Rank" + "</b></td> <td><b>" + "Improvement" + "</b></td> <td><b>" + "Case detail" + "</b></td></tr>";
        sentPrint = sent;

        selectedCases = getBottomCases(overall);
        measure = getMatchingMeasure(selectedCases, overall);
        for (int i = 0; i < selectedCases.length; i++) {
            sent = sentPrint + "<tr><td>Rank " + (i + 1) + "</td><td>" + measure[i] + "</td>" + "<td>" + selectedCases[i].caseDetail + "</td><tr>";
            sentPrint = sent;
        }

        sent = sentPrint + "</table></p>";
        sentPrint = sent;

        // Ends the negative block before the positive heading opens its own blockquote.
        sent = sentPrint + "</blockquote>";
        sentPrint = sent;

        sent = sentPrint + "<h3>Positive Impact</h3>";
        sentPrint = sent;
        sent = sentPrint + "<hr/> <blockquote>";
        sentPrint = sent;

        sent = sentPrint + "<p> Top 10 isolation strategies for increasing performance </p>";
        sentPrint = sent;
        sent = sentPrint + "<table STYLE=\"table-layout:fixed\" border=\"1\">";
        sentPrint = sent;
        sent = sentPrint + "<th width=\"100\"></th><th width=\"150\"></th><th width=\"450\"></th>";
        sentPrint = sent;
        sent = sentPrint + "<tr><td><b>" + "Rank" + "</b></td> <td><b>" + "Improvement" + "</b></td> <td><b>" + "Case detail" + "</b></td></tr>";
        sentPrint = sent;


        // The positive section flips each direction and ends with the highest overall scores.
        selectedCases = getTopCases(taskAccuracy);
        measure = getMatchingMeasure(selectedCases, taskAccuracy);
        for (int i = 0; i < selectedCases.length; i++) {
            sent = sentPrint + "<tr><td>Rank " + (i + 1) + "</td><td>" + measure[i] + "</td>" + "<td>" + selectedCases[i].caseDetail + "</td><tr>";
            sentPrint = sent;
        }

        sent = sentPrint + "</table></p>";
        sentPrint = sent;

        sent = sentPrint + "<p> Top 10 isolation strategies that lead to the largest increase(or smallest decrease) in the speed " +
                "with which information diffuses in the system </p>";
        sentPrint = sent;
        sent = sentPrint + "<table STYLE=\"table-layout:fixed\" border=\"1\">";
        sentPrint = sent;
        sent = sentPrint + "<th width=\"100\"></th><th width=\"150\"></th><th width=\"450\"></th>";
        sentPrint = sent;
        sent = sentPrint + "<tr><td><b>" + "Rank" + "</b></td> <td><b>" + "Improvement" + "</b></td> <td><b>" + "Case detail" + "</b></td></tr>";
        sentPrint = sent;


        selectedCases = getTopCases(knowledgeDiffusion);
        measure = getMatchingMeasure(selectedCases, knowledgeDiffusion);
        for (int i = 0; i < selectedCases.length; i++) {
            sent = sentPrint + "<tr><td>Rank " + (i + 1) + "</td><td>" + measure[i] + "</td>" + "<td>" + selectedCases[i].caseDetail + "</td><tr>";
            sentPrint = sent;
        }

        sent = sentPrint + "</table></p>";
        sentPrint = sent;

        sent = sentPrint + "<p> Top 10 isolation strategies that lead to the largest increase(or smallest decrease) in the energy task accuracy</p>";
        sentPrint = sent;
        sent = sentPrint + "<table STYLE=\"table-layout:fixed\" border=\"1\">";
        sentPrint = sent;
        sent = sentPrint + "<th width=\"100\"></th><th width=\"150\"></th><th width=\"450\"></th>";
        sentPrint = sent;
        sent = sentPrint + "<tr><td><b>" + "Rank" + "</b></td> <td><b>" + "Improvement" + "</b></td> <td><b>" + "Case detail" + "</b></td></tr>";
        sentPrint = sent;


        selectedCases = getTopCases(energyTask);
        measure = getMatchingMeasure(selectedCases, energyTask);
        for (int i = 0; i < selectedCases.length; i++) {
            sent = sentPrint + "<tr><td>Rank " + (i + 1) + "</td><td>" + measure[i] + "</td>" + "<td>" + selectedCases[i].caseDetail + "</td><tr>";
            sentPrint = sent;
        }

        sent = sentPrint + "</table></p>";
        sentPrint = sent;


        if (cases[0].setting.outputOption.get(10)) {
            sent = sentPrint + "<p> Top 10 isolation strategies that lead to the largest increase(or smallest decrease) in the task completion rate</p>";
            sentPrint = sent;
            sent = sentPrint + "<table STYLE=\"table-layout:fixed\" border=\"1\">";
            sentPrint = sent;
            sent = sentPrint + "<th width=\"100\"></th><th width=\"150\"></th><th width=\"450\"></th>";
            sentPrint = sent;
            sent = sentPrint + "<tr><td><b>" + "Rank" + "</b></td> <td><b>" + "Improvement" + "</b></td> <td><b>" + "Case detail" + "</b></td></tr>";
            sentPrint = sent;

            selectedCases = getTopCases(taskCompletion);
            measure = getMatchingMeasure(selectedCases, taskCompletion);
            for (int i = 0; i < selectedCases.length; i++) {
                sent = sentPrint + "<tr><td>Rank " + (i + 1) + "</td><td>" + measure[i] + "</td>" + "<td>" + selectedCases[i].caseDetail + "</td><tr>";
                sentPrint = sent;
            }

            sent = sentPrint + "</table></p>";
            sentPrint = sent;
        }

        sent = sentPrint + "<p> Top 10 isolation strategies for decreasing the number of components </p>";
        sentPrint = sent;
        sent = sentPrint + "<table STYLE=\"table-layout:fixed\" border=\"1\">";
        sentPrint = sent;
        sent = sentPrint + "<th width=\"100\"></th><th width=\"150\"></th><th width=\"450\"></th>";
        sentPrint = sent;
        sent = sentPrint + "<tr><td><b>" + "Rank" + "</b></td> <td><b>" + "Improvement" + "</b></td> <td><b>" + "Case detail" + "</b></td></tr>";
        sentPrint = sent;


        selectedCases = getBottomCases(numberOfComponent);
        measure = getMatchingMeasure(selectedCases, numberOfComponent);
        for (int i = 0; i < selectedCases.length; i++) {
            sent = sentPrint + "<tr><td>Rank " + (i + 1) + "</td><td>" + measure[i] + "</td>" + "<td>" + selectedCases[i].caseDetail + "</td><tr>";
            sentPrint = sent;
        }

        sent = sentPrint + "</table></p>";
        sentPrint = sent;


        sent = sentPrint + "<p> Top 10 isolation strategies for decreasing the fragmentation index </p>";
        sentPrint = sent;
        sent = sentPrint + "<table STYLE=\"table-layout:fixed\" border=\"1\">";
        sentPrint = sent;
        sent = sentPrint + "<th width=\"100\"></th><th width=\"150\"></th><th width=\"450\"></th>";
        sentPrint = sent;
        sent = sentPrint + "<tr><td><b>" + "Rank" + "</b></td> <td><b>" + "Improvement" + "</b></td> <td><b>" + "Case detail" + "</b></td></tr>";
        sentPrint = sent;


        selectedCases = getBottomCases(fragmentationIndex);
        measure = getMatchingMeasure(selectedCases, fragmentationIndex);
        for (int i = 0; i < selectedCases.length; i++) {
            sent = sentPrint + "<tr><td>Rank " + (i + 1) + "</td><td>" + measure[i] + "</td>" + "<td>" + selectedCases[i].caseDetail + "</td><tr>";
            sentPrint = sent;
        }

        sent = sentPrint + "</table></p>";
        sentPrint = sent;

        sent = sentPrint + "<p> Overall top 10 isolation strategies </p>";
        sentPrint = sent;


        sent = sentPrint + "<table STYLE=\"table-layout:fixed\" border=\"1\">";
        sentPrint = sent;
        sent = sentPrint + "<th width=\"100\"></th><th width=\"150\"></th><th width=\"450\"></th>";
        sentPrint = sent;
        sent = sentPrint + "<tr><td><b>" + "Rank" + "</b></td> <td><b>" + "Improvement" + "</b></td> <td><b>" + "Case detail" + "</b></td></tr>";
        sentPrint = sent;

        selectedCases = getTopCases(overall);
        measure = getMatchingMeasure(selectedCases, overall);
        for (int i = 0; i < selectedCases.length; i++) {
            sent = sentPrint + "<tr><td>Rank " + (i + 1) + "</td><td>" + measure[i] + "</td>" + "<td>" + selectedCases[i].caseDetail + "</td><tr>";
            sentPrint = sent;
        }

        sent = sentPrint + "</table></p>";
        sentPrint = sent;

        sent = sentPrint + "</blockquote>";
        sentPrint = sent;

        // The belief tables come last, or nothing is added when the first case has no beliefs.
        sentPrint += getBeliefHtmlOutput();
        return sentPrint;
    }


    // Looks up each selected case's measure value, truncated to four decimals.
    private double[] getMatchingMeasure(SimulationCase[] cases, double[] m) {
        // Entries start at 0.0, so a selected case that matches no entry of this.cases reports 0.
        double[] measure = new double[cases.length];
        for (int i = 0; i < cases.length; i++) {
            // A linear scan for each selected case, so the cost is the number selected times the
            // number of cases. With the cap, that is at most ten times n.
            for (int j = 0; j < this.cases.length; j++) {
                // Cases are matched by reference, not by equals(), so the selected cases must be
                // the very objects held in this.cases, as getTopCases and getBottomCases return. A
                // case held twice takes the value at its last index.
                if (cases[i] == this.cases[j]) {
                    measure[i] = m[j];
                    // Truncates toward zero to four decimals rather than rounding: 0.123456
                    // becomes 0.1234 and -0.123456 becomes -0.1234. The int cast saturates, so
                    // values beyond about 214748 in magnitude are clamped.
                    measure[i] = ((int) (measure[i] * 10000)) / (10000.0);
                }
            }
        }
        return measure;
    }

    /**
     * Combines all metrics into one score per case, scaled by the baseline values.
     */
    public double[] getOverAllMeasure() {
        // Indexed like this.cases. The loop below fills position i from the metric arrays at the
        // same position.
        double[] overall = new double[cases.length];

        // Every metric is read at result.lastPoint, the final recorded time step of each run.
        double predenon = baseline.result.knowledgeDiffusion.avgOrganization[baseline.result.lastPoint];
        double predena = baseline.result.taskAccuracy.avgOrganization[baseline.result.lastPoint];
        double edenon = baseline.result.energyTask.avgOrganization[baseline.result.lastPoint];

        double edena = 0;
        // edena stays 0 when task completion is off, and the zero check below then skips
        // taskCompletion, so the null array is never read.
        if (cases[0].setting.outputOption.get(10)) {
            edena = baseline.result.taskCompletion.avgOrganization[baseline.result.lastPoint];
        }
        // Both calls load the baseline's data file again, apart from the loads already made in the
        // two metric methods.
        double baseFrag = getFragmentation(baseline.result);
        double baseNumComp = getComponentCount(baseline.result);
        // Worked example: if only the diffusion and accuracy baselines are nonzero and their
        // scaled terms are 0.2 and -0.1, the score is (0.2 - 0.1) / 4 = 0.025. The baseline's own
        // score is 0, because all its differences are 0.
        for (int i = 0; i < cases.length; i++) {
            overall[i] = 0;
            // Each term is the case's difference from the baseline divided by the baseline value,
            // and a zero baseline drops that term. For example, a baseline diffusion of 0.5 and a
            // case difference of 0.1 add 0.2.
            if (predenon != 0) {
                overall[i] += knowledgeDiffusion[i] / predenon;
            }
            if (predena != 0) {
                overall[i] += taskAccuracy[i] / predena;
            }
            if (edenon != 0) {
                overall[i] += energyTask[i] / edenon;
            }

            if (edena != 0) {
                overall[i] += taskCompletion[i] / edena;
            }

            // The network terms are scaled the same way. A baseline fragmentation of 0.4 and a
            // case difference of 0.1 add 0.25 before the division by 4.
            if (baseFrag != 0) {
                overall[i] += fragmentationIndex[i] / baseFrag;
            }
            if (baseNumComp != 0) {
                overall[i] += numberOfComponent[i] / baseNumComp;
            }
            // The sum is divided by 4 whatever number of terms was added above.
            overall[i] = overall[i] / 4;
        }
        return overall;
    }

    /**
     * Each metric method returns the final-step value minus the baseline's, index-aligned with
     * this.cases.
     */
    public double[] getKnowledgeDiffusionMeasure() {
        double[] measure = new double[cases.length];
        for (int i = 0; i < cases.length; i++) {
            // Each case is read at its own lastPoint, which may differ from the baseline's. For
            // example, a final value of 0.7 against a baseline of 0.6 gives about 0.1, with the
            // usual floating-point rounding.
            measure[i] = cases[i].result.knowledgeDiffusion.avgOrganization[cases[i].result.lastPoint] -
                    baseline.result.knowledgeDiffusion.avgOrganization[baseline.result.lastPoint];
        }
        return measure;
    }

    public double[] getTaskAccuracyMeasure() {
        double[] measure = new double[cases.length];
        for (int i = 0; i < cases.length; i++) {
            measure[i] = cases[i].result.taskAccuracy.avgOrganization[cases[i].result.lastPoint] -
                    baseline.result.taskAccuracy.avgOrganization[baseline.result.lastPoint];
        }
        return measure;
    }

    public double[] getEnergyTaskMeasure() {
        double[] measure = new double[cases.length];
        for (int i = 0; i < cases.length; i++) {
            measure[i] = cases[i].result.energyTask.avgOrganization[cases[i].result.lastPoint] -
                    baseline.result.energyTask.avgOrganization[baseline.result.lastPoint];
        }
        return measure;
    }

    /**
     * Call only when option 10 is set. Otherwise the taskCompletion results may be absent.
     */
    public double[] getTaskCompletionMeasure() {
        double[] measure = new double[cases.length];
        for (int i = 0; i < cases.length; i++) {
            // Both the case and the baseline results are read here, so each must carry
            // taskCompletion data with an entry at its lastPoint.
            measure[i] = cases[i].result.taskCompletion.avgOrganization[cases[i].result.lastPoint] -
                    baseline.result.taskCompletion.avgOrganization[baseline.result.lastPoint];
        }
        return measure;
    }

    public double[] getFragmentationIndexMeasure() {
        double[] measure = new double[cases.length];
        // The baseline's value is computed once, before the loop, instead of once per case.
        double baseFrag = getFragmentation(baseline.result);
        for (int i = 0; i < cases.length; i++) {
            // The loop includes cases[0], the baseline, so its file is loaded a second time here
            // and the entry is 0.
            measure[i] = getFragmentation(cases[i].result) - baseFrag;
        }
        return measure;
    }

    public double[] getNumComponentMeasure() {
        double[] measure = new double[cases.length];
        double baseNumComp = getComponentCount(baseline.result);
        for (int i = 0; i < cases.length; i++) {
            // The count is held as a double. A case with 3 weak components against a baseline with
            // 2 gives 1.0.
            measure[i] = getComponentCount(cases[i].result) - baseNumComp;
        }
        return measure;
    }

    /**
     * Reads the case's data file from disk and computes the measure on every call. The baseline
     * file is read again by each metric that needs it.
     */
    public double getFragmentation(SimulationResult result) {
        // computeMeasure receives the loaded data and a measure id, and only the graph-level field
        // of its result is used.
        return Measures.computeMeasure(MetaMatrixUtility.readDataFile(result.automaticFileName), "fragmentation").graphLevel;
    }

    /**
     * Works like getFragmentation but requests the weak component count. It returns that
     * graph-level value as a double.
     */
    public double getComponentCount(SimulationResult result) {
        return Measures.computeMeasure(MetaMatrixUtility.readDataFile(result.automaticFileName), "weakComponentCount").graphLevel;
    }

    /**
     * Returns at most ten cases, sorted by measure from highest to lowest. measure must be
     * index-aligned with this.cases and at least as long.
     */
    public SimulationCase[] getTopCases(
            double[] measure) {
        SimulationCase[] bestTopCases;
        // The result size is the smaller of the case count and ten. An empty case array gives an
        // empty result.
        if (cases.length <= 10) {
            bestTopCases = new SimulationCase[cases.length];

        } else {
            bestTopCases = new SimulationCase[10];

        }
        // Cases and measures are copied side by side, so each swap keeps a case paired with its
        // value.
        SimulationCase[] copyCases = new SimulationCase[cases.length];
        double[] measureCopy = new double[cases.length];
        for (int j = 0; j < cases.length; j++) {
            copyCases[j] = cases[j];
            measureCopy[j] = measure[j];
        }
        double temp;
        // An exchange sort over copies, so this.cases and the caller's array keep their order. It
        // runs in O(n squared), and the order of cases with equal measures is not guaranteed.
        for (int i = 0; i < copyCases.length; i++) {
            for (int k = i + 1; k < copyCases.length; k++) {
                // Strict less-than leaves equal values where they are. When the values at i and k
                // are equal, no swap happens.
                if (measureCopy[i] < measureCopy[k]) {
                    temp = measureCopy[k];
                    SimulationCase tt = copyCases[k];
                    measureCopy[k] = measureCopy[i];
                    copyCases[k] = copyCases[i];
                    measureCopy[i] = temp;
                    copyCases[i] = tt;
                }
            }
        }

        // Takes the leading entries. For measures 0.0, 0.3 and -0.2 the sorted order is case 1,
        // case 0, case 2, and with three cases all three are returned in that order.
        for (int i = 0; i < bestTopCases.length; i++) {
            bestTopCases[i] = copyCases[i];
        }
        return bestTopCases;
    }

    /**
     * Mirror of getTopCases with ascending order: the lowest, most negative changes come first,
     * capped at ten.
     */
    public SimulationCase[] getBottomCases(
            double[] measure) {
        SimulationCase[] worstTopCases;
        // The result is capped at ten, as in getTopCases.
        if (cases.length <= 10) {
            worstTopCases = new SimulationCase[cases.length];

        } else {
            worstTopCases = new SimulationCase[10];
        }
        SimulationCase[] copyCases = new SimulationCase[cases.length];
        double[] measureCopy = new double[cases.length];
        for (int j = 0; j < cases.length; j++) {
            copyCases[j] = cases[j];
            measureCopy[j] = measure[j];
        }
        double temp;
        for (int i = 0; i < copyCases.length; i++) {
            for (int k = i + 1; k < copyCases.length; k++) {
                // Swaps when the earlier value is larger, so each position i ends with the
                // smallest remaining value. Measures 0.0, 0.3 and -0.2 sort to case 2, case 0,
                // case 1.
                if (measureCopy[i] > measureCopy[k]) {
                    temp = measureCopy[k];
                    SimulationCase tt = copyCases[k];
                    measureCopy[k] = measureCopy[i];
                    copyCases[k] = copyCases[i];
                    measureCopy[i] = temp;
                    copyCases[i] = tt;
                }
            }
        }
        // After sorting, the leading entries are the lowest values, and they are returned most
        // negative first.
        for (int i = 0; i < worstTopCases.length; i++) {
            worstTopCases[i] = copyCases[i];
        }
        return worstTopCases;
    }


    /**
     * Builds an ORA script document that reads orgFileLocation as a meta-matrix and asks for weak
     * component count and fragmentation on the agent x agent matrix, reporting to
     * measureFileLocation. It returns null if the parser cannot be configured.
     */
    public Document makeMeasureScript(String orgFileLocation, String measureFileLocation, int numOfEntity) {
        Document doc = null;
        // A new factory with its default configuration is created on every call.
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        try {
            // newDocumentBuilder throws ParserConfigurationException when no builder can be
            // configured. The broad catch turns that, and any DOM error, into a printed stack
            // trace and a null result.
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.newDocument();
            //report
            Element filename = doc.createElement("filename");
            filename.appendChild(doc.createTextNode(measureFileLocation));
            Element format = doc.createElement("format");
            format.appendChild(doc.createTextNode("DynetML"));
            Element formats = doc.createElement("formats");
            formats.appendChild(format);
            Element report = doc.createElement("report");
            report.appendChild(filename);
            report.appendChild(formats);
            report.setAttribute("id", "allMeasures");
            Element reports = doc.createElement("reports");
            reports.appendChild(report);
            //metamatrix
            Element filename2 = doc.createElement("filename");
            filename2.appendChild(doc.createTextNode(orgFileLocation));
            Element format2 = doc.createElement("format");
            format2.appendChild(doc.createTextNode("dynetml"));
            Element metaMatrix = doc.createElement("metaMatrix");
            metaMatrix.appendChild(filename2);
            metaMatrix.appendChild(format2);

            // The id given to the meta-matrix element is "Organization".
            metaMatrix.setAttribute("id", "Organization");

            //measures
            Element measures = doc.createElement("measures");

            // Each measure element names its id and one agent-to-agent input matrix. The two ids
            // are the same strings that getComponentCount and getFragmentation pass to
            // computeMeasure.
            Element measureFA = doc.createElement("measure");
            measureFA.setAttribute("id", "weakComponentCount");
            Element inputFA = doc.createElement("input");
            Element matrixFA = doc.createElement("matrix");
            matrixFA.setAttribute("sourceType", "agent");
            matrixFA.setAttribute("targetType", "agent");
            matrixFA.setAttribute("name", "agent x agent");
            inputFA.appendChild(matrixFA);
            measureFA.appendChild(inputFA);

            Element measureAFI = doc.createElement("measure");
            measureAFI.setAttribute("id", "fragmentation");
            Element inputAFI = doc.createElement("input");
            Element matrixAFI = doc.createElement("matrix");
            matrixAFI.setAttribute("sourceType", "agent");
            matrixAFI.setAttribute("targetType", "agent");
            matrixAFI.setAttribute("name", "agent x agent");
            inputAFI.appendChild(matrixAFI);
            measureAFI.appendChild(inputAFI);

            measures.appendChild(measureFA);
            measures.appendChild(measureAFI);

            // The final layout is an ora root holding input, which contains the meta-matrix,
            // followed by output, which contains the measures and then the reports.
            Element input = doc.createElement("input");
            input.appendChild(metaMatrix);

            Element output = doc.createElement("output");
            output.appendChild(measures);
            output.appendChild(reports);

            Element ora = doc.createElement("ora");
            ora.appendChild(input);
            ora.appendChild(output);

            // The document is only built in memory. Nothing in this method writes it to a file.
            doc.appendChild(ora);
            return doc;
        } catch (Exception e3) {
            e3.printStackTrace();
            return null;
        }

    }


}
