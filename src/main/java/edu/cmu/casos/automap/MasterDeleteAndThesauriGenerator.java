/*
 * Merges a change thesaurus CSV into a working copy of an original thesaurus, and can separately
 * break cycles in that copy. Constructors load the original twice, as a reference copy and a
 * working copy, then parse the change file, filling shared lists of pairs to infer and ontologies
 * to drop. mergeThesaurus copies each change entry into the working copy while queuing conflicting
 * outgoing edges, applies inferred pairs (queuing more), deletes queued edges the change file
 * lacks, strips flagged ontologies and re-cleans. Parsing must therefore precede merging, and
 * inference must precede removal.
 */
package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jgrapht.alg.CycleDetector;
import org.jgrapht.graph.StringEdge;

public class MasterDeleteAndThesauriGenerator {

    /**
     * Reference load of the original file; within this class it is only read, as a fallback source
     * of casosWhy text in addChangeEntry.
     */
    private MasterThesaurus original;
    /**
     * Thesaurus built from the change CSV by createChangeThesaurus; addChangeToMerge copies from
     * it and removeEntries uses it to spare queued edges it also contains.
     */
    private MasterThesaurus change;
    private String outFile;
    /**
     * Working copy loaded from the same original file; every merge step edits it and
     * mergeThesaurus returns it.
     */
    private MasterThesaurus merge;
    private String changeLocation;
    /**
     * Pairs {ConceptFrom, ConceptTo} from change rows whose meta-ontology cell is blank after
     * trimming; consumed by inferEntries().
     */
    private ArrayList<String[]> inferEntries;
    /**
     * Pairs {source, target} of merge edges to drop; duplicates can occur and are harmless because
     * removeEntries re-checks existence before deleting.
     */
    private ArrayList<String[]> deleteEntries;
    /**
     * ConceptTo values from change rows whose meta-ontology cell is "*"; their meta-ontology is
     * removed from merge near the end of merging.
     */
    private HashSet<String> deleteOntologies;
    /**
     * When true, provenance is recorded: casosWhat falls back to the change file's base name and
     * casosWhy is carried into merge.
     */
    private boolean debugInfo = false;

    /**
     * Delegates to the three-argument constructor, so debug info is on, and opens the log only
     * after both thesauri have been loaded.
     */
    public MasterDeleteAndThesauriGenerator(String originalThesaurus, String changeThesaurus,
                                            String outFileName, String logFileName) {
        this(originalThesaurus, changeThesaurus, outFileName);
        MasterThesaurusLog.setup(logFileName);
    }


    /**
     * Same loading sequence as the three-argument constructor, but debugInfo comes from the caller
     * and is set first because createChangeThesaurus and addChangeEntry read it.
     */
    public MasterDeleteAndThesauriGenerator(String originalThesaurus, String changeThesaurus,
                                            String outFileName, String logFileName, boolean debugInfo) {
        this.debugInfo = debugInfo;

        original = new MasterThesaurus(originalThesaurus, debugInfo);
        merge = new MasterThesaurus(originalThesaurus, debugInfo);
        this.outFile = outFileName;
        deleteOntologies = new HashSet<String>();
        // Cleaning the working copy before any change is applied resolves conflicts and cycles
        // already in the original, so later outgoing-edge checks run against the cleaned graph.
        cleanThesaurus(merge);
        // delete entries uses an array of length two.  [from]['to']
        inferEntries = new ArrayList<String[]>();
        deleteEntries = new ArrayList<String[]>();
        // Parsing adds to deleteOntologies and inferEntries, so both must already exist here; a
        // null list would raise a NullPointerException that the per-row handler reports as a blank
        // entry.
        change = createChangeThesaurus(changeThesaurus);
        cleanThesaurus(change);

        // With a null name no setup happens here, and MasterThesaurusLog.writeToLog discards
        // messages while its static createLog flag is still false.
        if (logFileName != null)
            MasterThesaurusLog.setup(logFileName);

    }

    /**
     * Always enables debugInfo; no log file is set up by this constructor.
     */
    public MasterDeleteAndThesauriGenerator(String originalThesaurus, String changeThesaurus, String outFileName) {
        debugInfo = true;
        original = new MasterThesaurus(originalThesaurus, debugInfo);
        merge = new MasterThesaurus(originalThesaurus, debugInfo);
        this.outFile = outFileName;
        deleteOntologies = new HashSet<String>();
        cleanThesaurus(merge);
        // delete entries uses an array of length two.  [from]['to']
        inferEntries = new ArrayList<String[]>();
        deleteEntries = new ArrayList<String[]>();
        change = createChangeThesaurus(changeThesaurus);
        cleanThesaurus(change);
    }

    /**
     * Main program used from the command line
     */
    public static void main(String[] args) {
        // Expects original, change and output paths plus an optional log path; any other argument
        // count exits with status 1 and no message. Debug info is on in both forms.
        String changeFileName;
        String originalFileName;
        String outFileName;
        MasterDeleteAndThesauriGenerator thesaurusGenerator;

        if (args.length != 3 && args.length != 4) {
            System.exit(1);
        }
        originalFileName = args[0];
        changeFileName = args[1];
        outFileName = args[2];
        if (args.length == 4)
            thesaurusGenerator = new MasterDeleteAndThesauriGenerator(originalFileName, changeFileName,
                                                                      outFileName, args[3], true);
        else
            thesaurusGenerator = new MasterDeleteAndThesauriGenerator(originalFileName, changeFileName,
                                                                      outFileName, null, true);
        MasterThesaurus newThesaurus = thesaurusGenerator.mergeThesaurus();
        File outFile = new File(outFileName);
        // A bare file name has no parent, so output goes to the working directory with no folder
        // creation; a missing parent is created with mkdirs, and failure exits with status 1.
        if (outFile.getParentFile() != null && !outFile.getParentFile().exists()) {
            File parentDir = outFile.getParentFile();
            if (parentDir.mkdirs() == false) {
                System.out.println("Error: Unable to create directory \"" + parentDir.getPath() + ".\"");
                System.exit(1);
            }
        }
        newThesaurus.writeToFile(outFileName);

    }

    /**
     * Merges the changeThesaurus with the original thesaurus
     *
     * @return returns the merged thesaurus
     */
    public MasterThesaurus mergeThesaurus() {
        // Order matters: addChangeToMerge and inferEntries both append to deleteEntries, so
        // removeEntries must run after them, and the final clean resolves conflicts or cycles that
        // the added entries introduced.
        addChangeToMerge();
        inferEntries();
        removeEntries();
        deleteOntologies();
        cleanThesaurus(merge);

        merge.writeOntConflictsToLog();

        return merge;
    }

    /**
     * Adds the change thesaurus to the merged thesaurus
     */
    private void addChangeToMerge() {
        // Each change edge is replayed through addChangeEntry so its conflicting outgoing merge
        // edges are queued and its metadata copied.
        ThesaurusGraph<String, StringEdge> graph = change.getGraph();
        //Adds all the entries in the thesaurus to the merge file
        for (StringEdge from : graph.edgeSet()) {
            addChangeEntry(graph.getEdgeSource(from), graph.getEdgeTarget(from));
        }

        //Some entries have no outgoing or incoming entries, so we have to add
        //the vertex to the merge thesaurus
        for (String vertex : graph.vertexSet()) {
            if (graph.outDegreeOf(vertex) == 0 && graph.inDegreeOf(vertex) == 0) {
                // The isolated vertex becomes a self-entry, so every existing outgoing merge edge
                // of that concept other than a self-loop is queued; for example merge a→b plus an
                // isolated a in change queues a→b.
                addChangeEntry(vertex, vertex);
            }
        }
    }

    /**
     * Runs conflict removal, cycle detection and the depth-first pass in that order; applied to
     * merge at construction and after merging, and to change after parsing.
     */
    private void cleanThesaurus(MasterThesaurus thes) {
        thes.removeConflicts();
        thes.detectCycles();
        thes.depthFirst();
    }

    /**
     * Adds an entry to the thesaurus, removing the entries that conflict for the
     * "from" entry
     *
     * @param from the concept the entry starts from
     * @param to the concept the entry maps to
     */
    private void addChangeEntry(String from, String to) {

        // Outgoing merge edges of from that do not match this entry (ignoring case) are only
        // queued, not removed, so removeEntries can later keep any the change file also lists.
        // Example: merge holds a→b and change adds a→c; a→b is queued, a→c is added, and a→b
        // survives only if change also has it. Metadata for each end is copied only where change
        // holds a non-null value, leaving merge values untouched otherwise.
        ThesaurusGraph<String, StringEdge> mergeGraph = merge.getGraph();
        //Iterates through all the vertexs that branch from "from," and finds the ones
        //which do not branch to the proper thesaurusVertex
        if (mergeGraph.containsVertex(from) && mergeGraph.outDegreeOf(from) >= 1) {
            for (StringEdge edge : mergeGraph.outgoingEdgesOf(from)) {
                if (from.equalsIgnoreCase(mergeGraph.getEdgeSource(edge))
                    && to.equalsIgnoreCase(mergeGraph.getEdgeTarget(edge))) {
                    continue;
                }
                String deleteEntry[] = new String[2];
                deleteEntry[0] = mergeGraph.getEdgeSource(edge);
                deleteEntry[1] = mergeGraph.getEdgeTarget(edge);
                deleteEntries.add(deleteEntry);
            }
        }
        merge.addEntry(from, to);


        if (change.getMetaOnt(from) != null) {
            merge.addMetaOnt(from, change.getMetaOnt(from));
        }

        if (change.getMetaOnt(to) != null) {
            merge.addMetaOnt(to, change.getMetaOnt(to));
        }

        if (change.getMetaName(from) != null) {
            merge.addMetaName(from, change.getMetaName(from));
        }

        if (change.getMetaName(to) != null) {
            merge.addMetaName(to, change.getMetaName(to));
        }

        // The ignore mark is carried across by the change thesaurus's edge object for this pair.
        if (change.isIgnore.contains(change.getEntry(from, to))) {
            merge.isIgnore.add(change.getEntry(from, to));
        }

        if (debugInfo == true) {
            // In debug mode casosWhat records the change file's base name; casosWhy comes from the
            // change entry if it has one, else from the original's casosWhy stored under the
            // target concept.
            String name = change.thesFile;
            File thesFile = new File(name);
            if (change.getEntry(from, to) != null) {
                merge.addCasosWhat(merge.getEntry(from, to), thesFile.getName());
                if (change.hasCasosWhy(change.getEntry(from, to))) {
                    merge.addCasosWhy(merge.getEntry(from, to), change.getCasosWhy(change.getEntry(from, to)));
                } else if (original.hasCasosWhy(to)) {
                    merge.addCasosWhy(from, original.getCasosWhy(to));
                }
            }
        }
    }

    /**
     * Removes the entries which are stored in the deleteEntries arrayList from the
     * merged thesaurus
     */
    private void removeEntries() {
        //removes the deleted entries, unless they exist in the change thesaurus
        for (String[] deleteEntry : deleteEntries) {
            // A pair already deleted by an earlier duplicate fails entryExist and is skipped.
            String from = deleteEntry[0];
            String to = deleteEntry[1];

            if (merge.entryExist(from, to)) {
                if (!change.entryExist(from, to)) {
                    merge.deleteEntry(from, to);
                }
            }
        }
    }

    /**
     * Deletes ontologies which are stored in the deleteOntologies hashSet
     */
    private void deleteOntologies() {
        // Runs after inference, so meta-ontologies already copied from a flagged concept to other
        // concepts stay on those concepts.
        String ont;
        for (Iterator<String> iter = deleteOntologies.iterator(); iter.hasNext(); ) {
            ont = iter.next();
            merge.removeMetaOnt(ont);
        }
    }

    /**
     * Infers entries which have an empty metaOntology value.
     */
    private void inferEntries() {
        // Only pairs whose ConceptFrom is already a merge vertex are applied. If it has outgoing
        // edges, each is queued for deletion and its target remembered, from→to is added, and to
        // inherits from's meta-ontology when its own is null or empty. If to then has no outgoing
        // edges, the old targets are re-attached under it and inherit to's meta-ontology where
        // theirs is blank. Example: merge a→b with a blank-ontology row (a, c) queues a→b and adds
        // a→c and c→b, so b stays reachable from a through c.
        ThesaurusGraph<String, StringEdge> graph = merge.getGraph();
        for (String[] inferEntry : inferEntries) {
            String from = inferEntry[0];
            String to = inferEntry[1];
            if (graph.containsVertex(from)) {
                int size = graph.outDegreeOf(from);

                HashSet<String> vertices = new HashSet<String>();
                if (size >= 1) {
                    for (StringEdge edge : graph.outgoingEdgesOf(from)) {
                        vertices.add(graph.getEdgeTarget(edge));
                        String modifedEntry[] = new String[2];
                        modifedEntry[0] = graph.getEdgeSource(edge);
                        modifedEntry[1] = graph.getEdgeTarget(edge);
                        deleteEntries.add(modifedEntry);
                    }
                    merge.addEntry(from, to);
                    if (merge.getMetaOnt(to) == null || merge.getMetaOnt(to).equals("")) {
                        if (merge.getMetaOnt(from) != null && !merge.getMetaOnt(from).equals(""))
                            merge.addMetaOnt(to, merge.getMetaOnt(from));
                    }

                    // Checked after from→to was added, so a pair with from equal to to has
                    // out-degree of at least one and skips this; only a target with no mapping of
                    // its own receives the old targets.
                    if (graph.outDegreeOf(to) <= 0) {

                        for (String vertex : vertices) {
                            if (!vertex.equalsIgnoreCase(to))
                                graph.addEdge(to, vertex);
                            if ((merge.getMetaOnt(vertex) == null || merge.getMetaOnt(vertex).equals(""))
                                && (merge.getMetaOnt(to) != null && !merge.getMetaOnt(to).equals(""))) {
                                merge.addMetaOnt(vertex, merge.getMetaOnt(to));
                            }
                        }
                    }
                } else {
                    // from exists but maps nowhere yet, so the entry is simply added and the
                    // ontology passed on when to lacks one.
                    merge.addEntry(from, to);
                    if ((merge.getMetaOnt(to) == null || merge.getMetaOnt(to).equals(""))
                        && (merge.getMetaOnt(from) != null && !merge.getMetaOnt(from).equals(""))) {
                        merge.addMetaOnt(to, merge.getMetaOnt(from));
                    }
                }
            }

        }
    }

    /**
     * Creates the change thesaurus.  It reads the metaOntology column of the thesaurus and
     * if the meta-ontology begins with a !, the entry is ignored in the change file.
     *
     * @param changeLocation path of the change thesaurus file
     * @return the change thesaurus
     */
    private MasterThesaurus createChangeThesaurus(String changeLocation) {
        // Reads the change file as UTF-8 CSV, one thesaurus entry per row. Meta-ontology and
        // meta-name are read only in Col4 files, but a meta-ontology cell starting with "!" marks
        // the entry ignored in either format. lineNum counts every row, header included, and is
        // used only in messages.
        MasterThesaurus change = new MasterThesaurus();
        change.thesFile = changeLocation;
        try {
            //Initalizes streams which read in the master thesaurus
            FileInputStream fis = new FileInputStream(changeLocation);
            String inputEncoding = "utf-8";
            CSVReader reader = new CSVReader(new InputStreamReader(fis, inputEncoding));
            String[] line;
            int lineNum = 1;
            int columnFromNum = 1;
            // Defaults for headerless files: columnInfluenceNum holds the ConceptFrom column (0)
            // and columnFromNum the ConceptTo column (1); -1 means no casos column, which the
            // later checks require to be non-negative.
            int columnInfluenceNum = 0;
            int columnMetaOnt = 2;
            int columnMetaName = 3;
            int columnCasosWhy = -1;
            int columnCasosWhat = -1;
            while ((line = reader.readNext()) != null) {
                int numberOfColumns;
                numberOfColumns = line.length;
                // Rows with fewer than two cells are reported as malformed and skipped, but
                // lineNum still advances; if this hits the first row, header detection never runs
                // and FORMAT keeps whatever value the new MasterThesaurus holds.
                if (numberOfColumns >= 2) {
                    if (lineNum == 1) {
                        boolean conceptHeader = false;
                        for (int i = 0; i < numberOfColumns; i++) {
                            // Header names match case-insensitively; only a ConceptFrom header
                            // makes the row a header, so a first row without it is parsed as data.
                            if (line[i].equalsIgnoreCase("ConceptFrom")) {
                                columnInfluenceNum = i;
                                conceptHeader = true;
                            }
                            if (line[i].equalsIgnoreCase("ConceptTo")) {
                                columnFromNum = i;
                            }
                            if (line[i].equalsIgnoreCase("metaOntology")) {
                                columnMetaOnt = i;
                            }
                            if (line[i].equalsIgnoreCase("metaName")) {
                                columnMetaName = i;
                            }
                            if (line[i].equalsIgnoreCase("casosWhy")) {
                                columnCasosWhy = i;
                            }
                            if (line[i].equalsIgnoreCase("casosWhat")) {
                                columnCasosWhat = i;
                            }
                        }
                        // A recognised header row is not data, so it is counted and skipped.
                        if (conceptHeader) {
                            change.FORMAT = Format.Col4;
                            lineNum++;
                            continue;
                        } else {
                            change.FORMAT = Format.Col2;
                        }
                    }
                    // A row whose two concept cells are both blank reaches the
                    // NullPointerException handler below and only that row is skipped; a row
                    // shorter than a concept column index throws ArrayIndexOutOfBoundsException
                    // instead, caught only by the outer handler, which ends reading of the rest of
                    // the file.
                    try {
                        String influencedValue = null;
                        String concept = null;
                        if (line[columnInfluenceNum] != null && !line[columnInfluenceNum].trim().equals("")) {
                            influencedValue = change.addConcept(line[columnInfluenceNum].trim());
                        }
                        if (line[columnFromNum] != null && !line[columnFromNum].trim().equals("")) {
                            concept = change.addConcept(line[columnFromNum].trim());
                        }
                        if (change.FORMAT == Format.Col4) {

                            // With a ConceptTo present: "*" queues it for ontology deletion, a
                            // blank cell after trimming queues the pair for inference, and any
                            // other value not starting with "!" is stored untrimmed; a "!" value
                            // sets no ontology here.
                            if (line.length > columnMetaOnt && line[columnMetaOnt] != null
                                && !line[columnMetaOnt].startsWith("!")) {
                                if (concept != null) {

                                    if (line[columnMetaOnt].trim().equals("*"))
                                        deleteOntologies.add(concept);
                                    else if (line[columnMetaOnt].trim().equals("")) {
                                        inferEntries.add(new String[]{influencedValue, concept});

                                    } else
                                        change.addMetaOnt(concept.trim(), line[columnMetaOnt]);
                                } else if (influencedValue != null) {
                                    // Without a ConceptTo the cell goes to ConceptFrom as given,
                                    // so "*" and blank values are stored literally rather than
                                    // special-cased.
                                    System.out.println("Warning: No ConceptTo entry exists at " + lineNum
                                                       + " applying MetaOntology to ConceptFrom entry  ");
                                    change.addMetaOnt(influencedValue, line[columnMetaOnt]);
                                }

                            }
                            // Any non-empty meta-name goes to ConceptTo, or to ConceptFrom when
                            // ConceptTo is blank.
                            if (line.length > columnMetaName && line[columnMetaName] != null
                                && !line[columnMetaName].equalsIgnoreCase("")) {
                                if (concept != null) {
                                    change.addMetaName(concept, line[columnMetaName]);
                                } else if (influencedValue != null) {
                                    System.out.println("Warning: No ConceptTo entry exists at " + lineNum
                                                       + " applying MetaName to ConceptFrom entry  ");

                                    change.addMetaName(influencedValue, line[columnMetaName]);
                                }
                            }
                        }
                        if (influencedValue != null && concept != null) {
                            change.addEntry(influencedValue, concept);
                            // This "!" test trims the cell and sits outside the Col4 branch, so in
                            // Col2 files the third column can still mark an entry ignored.
                            if (columnMetaOnt < line.length && line[columnMetaOnt].trim().startsWith("!")) {
                                StringEdge ignoreVertex = change.getEntry(influencedValue, concept);
                                change.isIgnore.add(ignoreVertex);
                            }
                            // A casosWhat value naming an existing file is reduced to its base
                            // name, for example a full path ending in notes.txt becomes notes.txt;
                            // other text is kept verbatim.
                            if (columnCasosWhat >= 0
                                && line.length > columnCasosWhat
                                && line[columnCasosWhat] != null
                                && !line[columnCasosWhat].equalsIgnoreCase("")) {
                                StringEdge vertex = change.getEntry(influencedValue, concept);
                                String casOSWhat;
                                File casOSWhatFile = new File(line[columnCasosWhat]);
                                if (casOSWhatFile.isFile()) {
                                    casOSWhat = casOSWhatFile.getName();
                                } else {
                                    casOSWhat = line[columnCasosWhat];
                                }
                                change.addCasosWhat(vertex, casOSWhat);

                            } else if (debugInfo == true && (change.thesFile != null || !change.thesFile.equals(""))) {
                                change.addCasosWhat(change.getEntry(influencedValue, concept), (new File(change.thesFile)).getName());
                            }
                            // casosWhy is copied verbatim when its column exists and the cell is
                            // non-empty.
                            if (columnCasosWhy >= 0
                                && line.length > columnCasosWhy
                                && line[columnCasosWhy] != null
                                && !line[columnCasosWhy].equalsIgnoreCase("")) {
                                change.addCasosWhy(change.getEntry(influencedValue, concept), line[columnCasosWhy]);
                            }


                        } else if (influencedValue != null) {
                            // Only ConceptFrom present: stored as a self-entry with the same
                            // ignore and provenance handling.
                            change.addEntry(influencedValue, influencedValue);
                            if (line.length > columnMetaOnt && line[columnMetaOnt].trim().startsWith("!")) {
                                change.isIgnore.add(change.getEntry(influencedValue, influencedValue));
                            }
                            if (columnCasosWhat >= 0
                                && line.length > columnCasosWhat
                                && line[columnCasosWhat] != null
                                && !line[columnCasosWhat].equalsIgnoreCase("")) {
                                StringEdge vertex = change.getEntry(influencedValue, influencedValue);
                                String casOSWhat;
                                File casOSWhatFile = new File(line[columnCasosWhat]);
                                if (casOSWhatFile.isFile()) {
                                    casOSWhat = casOSWhatFile.getName();
                                } else {
                                    casOSWhat = line[columnCasosWhat];
                                }
                                change.addCasosWhat(vertex, casOSWhat);
                            } else if (debugInfo == true && (change.thesFile != null || !change.thesFile.equals(""))) {
                                change.addCasosWhat(change.getEntry(influencedValue, influencedValue), (new File(change.thesFile)).getName());
                            }
                            if (columnCasosWhy >= 0
                                && line.length > columnCasosWhy
                                && line[columnCasosWhy] != null
                                && !line[columnCasosWhy].equalsIgnoreCase("")) {
                                change.addCasosWhy(change.getEntry(influencedValue, influencedValue), line[columnCasosWhy]);
                            }
                        } else if (concept != null) {
                            // Only ConceptTo present: likewise a self-entry; this branch alone
                            // also prints the casosWhat value to standard output.
                            change.addEntry(concept, concept);
                            if (line.length > columnMetaOnt && line[columnMetaOnt].trim().startsWith("!")) {
                                change.isIgnore.add(change.getEntry(concept, concept));
                            }
                            if (columnCasosWhat >= 0
                                && line.length > columnCasosWhat
                                && line[columnCasosWhat] != null
                                && !line[columnCasosWhat].equalsIgnoreCase("")) {
                                StringEdge vertex = change.getEntry(concept, concept);
                                String casOSWhat;
                                File casOSWhatFile = new File(line[columnCasosWhat]);
                                if (casOSWhatFile.isFile()) {
                                    casOSWhat = casOSWhatFile.getName();
                                } else {
                                    casOSWhat = line[columnCasosWhat];
                                }
                                System.out.println(casOSWhat);
                                change.addCasosWhat(vertex, casOSWhat);
                            } else if (debugInfo == true && (change.thesFile != null || !change.thesFile.equals(""))) {
                                change.addCasosWhat(change.getEntry(concept, concept), (new File(change.thesFile)).getName());
                            }
                            if (columnCasosWhy >= 0
                                && line.length > columnCasosWhy
                                && line[columnCasosWhy] != null
                                && !line[columnCasosWhy].equalsIgnoreCase("")) {
                                change.addCasosWhy(change.getEntry(concept, concept), line[columnCasosWhy]);
                            }
                        } else {
                            // Neither concept present: thrown on purpose so the shared handler
                            // reports the blank row.
                            throw new NullPointerException();
                        }

                    } catch (NullPointerException ex) {
                        System.out.println("Error: Blank entry in a column in " + changeLocation + " at " + lineNum + " : Line Skipped");
                    }
                } else {
                    System.out.println("Error: Malformed entry in " + changeLocation + " at " + lineNum + " : Line Skipped");
                }
                lineNum++;
            }
            reader.close();
        } catch (Exception e) {
            // A missing file, an encoding error or an uncaught row error ends reading; the trace
            // is printed and the entries parsed so far are still returned.
            e.printStackTrace();
        }
        change.writeOntConflictsToLog();
        return change;
    }

    /**
     * Repeatedly breaks cycles in the merge graph until jgrapht's CycleDetector finds none; the
     * detector wraps the live graph, so each pass sees earlier removals. For each cycled vertex,
     * the last two vertices of its cycle set (in set iteration order, not path order) are
     * compared: the one lacking a change-graph out-edge back into the set loses its merge
     * out-edge, and when both or neither have one, the vertex with the larger merge in-degree
     * loses it. Each removal is logged with the merge file name.
     */
    public void removeCyclesFromMaster() {
        ThesaurusGraph<String, StringEdge> graph = merge.getGraph();
        ThesaurusGraph<String, StringEdge> changeGraph = change.getGraph();
        CycleDetector<String, StringEdge> detector = new CycleDetector<String, StringEdge>(graph);

        while (detector.detectCycles()) {
            Set<String> cycledNodes = detector.findCycles();

            for (String cycledNode : cycledNodes) {
                Set<String> cycleList = detector.findCyclesContainingVertex(cycledNode);
                if (cycleList == null)
                    continue;

                List<String> cycVert = new ArrayList<String>(cycleList);
                int cycVertSize = cycVert.size();
                StringEdge removeEdge;
                StringEdge removeEdge1;
                if (cycVertSize >= 2) {
                    String vertexFirst = cycVert.get(cycVertSize - 1);
                    String vertexLast = cycVert.get(cycVertSize - 2);

                    removeEdge = null;
                    removeEdge1 = null;

                    if (changeGraph.containsVertex(vertexFirst)) {
                        Set<StringEdge> outEdges = changeGraph.outgoingEdgesOf(vertexFirst);
                        if (outEdges.size() > 0) {
                            for (StringEdge outEdge : outEdges) {
                                if (cycleList.contains(changeGraph.getEdgeTarget(outEdge))) {
                                    removeEdge = outEdge;
                                    break;
                                }
                            }
                        }
                    }
                    if (changeGraph.containsVertex(vertexLast)) {
                        Set<StringEdge> outEdges = changeGraph.outgoingEdgesOf(vertexLast);
                        if (outEdges.size() > 0) {
                            for (StringEdge outEdge : outEdges) {
                                if (cycleList.contains(changeGraph.getEdgeTarget(outEdge))) {
                                    removeEdge1 = outEdge;
                                    break;
                                }
                            }
                        }
                    }
                    if (removeEdge1 == null && removeEdge == null
                        || (changeGraph.containsEdge(removeEdge1) && changeGraph.containsEdge(removeEdge))) {
                        // Example: vertexFirst with merge in-degree 3 against vertexLast with 1
                        // loses its edge to the set's first vertex; a tie also goes against
                        // vertexFirst.
                        if (graph.inDegreeOf(vertexFirst) >= graph.inDegreeOf(vertexLast)) {
                            MasterThesaurusLog.writeToLog("Removed Cycle Entry," + vertexFirst + ",," + cycVert.get(0) + "," + this.merge.thesFile);
                            graph.removeEdge(vertexFirst, cycVert.get(0));
                        } else {
                            MasterThesaurusLog.writeToLog("Removed Cycle Entry," + vertexLast + ",," + vertexFirst + "," + this.merge.thesFile);
                            graph.removeEdge(vertexLast, vertexFirst);
                        }
                    } else if (removeEdge1 == null) {
                        // Only vertexFirst has a change edge into the cycle, so
                        // vertexLast→vertexFirst is removed.
                        MasterThesaurusLog.writeToLog("Removed Cycle Entry," + vertexLast + "," + vertexFirst + ",," + this.merge.thesFile);
                        graph.removeEdge(vertexLast, vertexFirst);
                    } else {
                        // Only vertexLast has one, so vertexFirst's edge to the set's first vertex
                        // is removed.
                        MasterThesaurusLog.writeToLog("Removed Cycle Entry," + vertexFirst + "," + cycVert.get(0) + ",," + this.merge.thesFile);
                        graph.removeEdge(vertexFirst, cycVert.get(0));
                    }
                } else if (cycVertSize == 0) {
                    // For an empty cycle set each other cycled node is paired with this one, and a
                    // merge edge is dropped only in the direction opposite to an edge the change
                    // graph holds.
                    for (String cycvertex : cycledNodes) {
                        if (graph.containsEdge(cycledNode, cycvertex) || graph.containsEdge(cycvertex, cycledNode)) {
                            if (changeGraph.containsEdge(cycledNode, cycvertex)) {
                                if (graph.containsEdge(cycvertex, cycledNode)) {
                                    MasterThesaurusLog.writeToLog("Removed Cycle Entry," + cycvertex + "," + cycledNode + ",," + this.merge.thesFile);
                                    graph.removeEdge(cycvertex, cycledNode);
                                }
                            } else if (changeGraph.containsEdge(cycvertex, cycledNode) && graph.containsEdge(cycledNode, cycvertex)) {
                                graph.removeEdge(cycledNode, cycvertex);
                                MasterThesaurusLog.writeToLog("Removed Cycle Entry," + cycledNode + "," + cycvertex + ",," + this.merge.thesFile);
                            }
                        }
                    }
                } else {
                    // A one-vertex set is a self-loop, removed without a log line.
                    if (graph.containsEdge(cycledNode, cycledNode)) {
                        graph.removeEdge(cycledNode, cycledNode);
                    }
                }
            }

            // Break one remaining cycle edge at the node with the highest in-degree
            if (cycledNodes.size() >= 1) {
                List<String> olderCycList = new ArrayList<String>(cycledNodes);
                // highestInDegree starts at 0, so only a node with merge in-degree of at least one
                // can be chosen; ties keep the node met first.
                int highestInDegree = 0;
                String highestChecked = null;
                for (int i = 0; i < olderCycList.size(); ++i) {
                    int val = graph.inDegreeOf(olderCycList.get(i));
                    if (val > highestInDegree) {
                        highestInDegree = val;
                        highestChecked = olderCycList.get(i);
                    }
                }
                if (highestChecked != null) {
                    Set<StringEdge> outVertices = graph.outgoingEdgesOf(highestChecked);
                    // Only the first out-edge whose target is also cycled is removed, after which
                    // the while loop checks for cycles again.
                    for (StringEdge vertex : outVertices) {
                        if (olderCycList.contains(graph.getEdgeTarget(vertex))) {
                            MasterThesaurusLog.writeToLog("Removed Cycle Entry," + graph.getEdgeSource(vertex) + "," + graph.getEdgeTarget(vertex) + "," + this.merge.thesFile);
                            graph.removeEdge(vertex);
                            break;
                        }


                    }
                }
            }
        }
        // The edited graph is stored back on merge.
        merge.setGraph(graph);
    }
}
