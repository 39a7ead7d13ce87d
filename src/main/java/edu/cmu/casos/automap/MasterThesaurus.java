package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;

import org.jgrapht.graph.StringEdge;

/**
 * This class represents an actual thesaurus. An instance can be generated in
 * one of two ways: 1) Specify Thesaurus file path. 2) Load Thesaurus from file.
 * The thesaurus depends on ThesaurusGraph which is a Directed Acyclic Graph.
 * The thesaurus also stores the required meta information associated with each
 * entry
 *
 */
public class MasterThesaurus
{

    /**
     * The path to this Thesaurus file
     */
    public String thesFile;

    /**
     * Stores the meta ontology of concept entries
     */
    private HashMap<String, String> metaOnt;

    /**
     * Stores the meta name of concept entries
     */
    private HashMap<String, String> metaName;

    /**
     * Stores the casosWhat of concept entries. Negative entries
     */
    private HashMap<StringEdge, String> casosWhat;

    /**
     * Stores the casosWhy's of concept entries. Negative entries
     */
    private HashMap<StringEdge, String> casosWhy;

    /**
     * Stores the casosWhy's of concept entries. Positive entries
     */
    private HashMap<String, String> positiveCasosWhy;

    /**
     * Stores the casosWhat's of concept entries. Positive entries
     */
    private HashMap<String, String> positiveCasosWhat;

    /**
     * Stores, per concept, the meta ontologies that were overwritten by a
     * conflicting one
     */
    private HashMap<String, HashSet<String>> ontLog;

    /**
     * Contains all the concepts which have isIgnore flag on
     */
    public HashSet<StringEdge> isIgnore;

    /**
     * Stores all the other meta information present in the thesaurus apart from
     * the usual columns. Stored in a hashmap this is a combination of the
     * attribute name and a list of the entries for that attribute for a given
     * concept. Each concept with an attribute can have multiple entries.
     */
    private HashMap<String, HashMap<String, HashSet<String>>> attMap;

    /**
     * DAG:Thesaurus Graph. A string edge is used to represent an entry in the
     * thesaurus
     */
    private ThesaurusGraph<String, StringEdge> graph;

    /**
     * Specifies if the Thesaurus has 2 columns or 4
     */
    public Format FORMAT;

    /**
     * Stores the column header written when debug information is off
     */
    private String HEADER[] =
    { "conceptFrom", "conceptTo", "metaOntology", "metaName" };

    /**
     * Stores the column header written when debug information is on, with
     * casosWhat and casosWhy columns
     */
    private String DEBUGHEADER[] =
    { "conceptFrom", "conceptTo", "metaOntology", "metaName", "casosWhat",
        "casosWhy" };

    /**
     * Miscellaneous utility functions
     */
    private ThesaurusUtils tu;

    /**
     * If true debug information is written out in the output
     */
    private boolean debugInfo;

    /**
     * Constructor for a Thesaurus given file name
     * 
     * @param file
     *            thesaurus file
     */
    public MasterThesaurus(String file)
    {
        // this() creates all the maps and the graph before createGraph starts filling them.
        this();
        this.thesFile = file;
        tu = new ThesaurusUtils();
        createGraph(file);
    }

    /**
     * Constructor for a Thesaurus given file name with debug flag
     * 
     * @param file
     *            thesaurus file
     * @param debug
     *            flag
     */
    public MasterThesaurus(String file, boolean debug)
    {
        this();
        this.thesFile = file;
        tu = new ThesaurusUtils();
        this.debugInfo = debug;
        createGraph(file);

    }

    /**
     * Constructor for an empty Thesaurus with debug flag
     * 
     * @param debug
     *            flag
     */
    public MasterThesaurus(boolean debug)
    {
        this();
        this.debugInfo = debug;

    }

    /**
     * The default format is Col4 and debug output is off. The graph and all maps start empty.
     */
    public MasterThesaurus()
    {
        this.FORMAT = Format.Col4;
        this.graph = new ThesaurusGraph<String, StringEdge>(StringEdge.class);
        this.metaOnt = new HashMap<String, String>();
        this.metaName = new HashMap<String, String>();
        this.casosWhat = new HashMap<StringEdge, String>();
        this.casosWhy = new HashMap<StringEdge, String>();
        this.positiveCasosWhy = new HashMap<String, String>();
        this.positiveCasosWhat = new HashMap<String, String>();
        this.isIgnore = new HashSet<StringEdge>();
        this.debugInfo = false;
        this.ontLog = new HashMap<String, HashSet<String>>();
        this.tu = new ThesaurusUtils();
        this.attMap = new HashMap<String, HashMap<String, HashSet<String>>>();
    }

    // get ThesaurusGraph
    public ThesaurusGraph<String, StringEdge> getGraph()
    {
        return this.graph;
    }

    // set ThesaurusGraph
    public void setGraph(ThesaurusGraph<String, StringEdge> graph)
    {
        this.graph = graph;
    }

    /**
     * Adds an entry to the Thesaurus
     * 
     * @param conceptFrom
     *            the from concept name to be added
     * @param conceptTo
     *            the to concept name to be added
     */
    public void addEntry(String conceptFrom, String conceptTo)
    {
        // Both names are trimmed and added as vertices before the self-loop check. So addEntry(x,
        // x) still leaves x as an isolated vertex.
        String from = addConcept(conceptFrom);
        String to = addConcept(conceptTo);

        // Check for self-loops
        if (from.equals(to))
            return;

        // The edge is added only if it is absent, so repeated rows do not create parallel edges.
        if (!graph.containsEdge(from, to))
            graph.addEdge(from, to);
    }

    /**
     * Returns the edge connecting two concept nodes
     * 
     * @param conceptFrom
     *            one node of the edge
     * @param conceptTo
     *            other node of the edge
     * @return the edge, or null if there is none
     */
    public StringEdge getEntry(String conceptFrom, String conceptTo)
    {
        return graph.getEdge(conceptFrom, conceptTo);
    }

    /**
     * Return all terminal concepts
     * 
     * @return Terminal concepts
     */
    public TreeSet<String> getTerminalConcepts()
    {
        // A terminal concept has no outgoing edge. The TreeSet returns these concepts in sorted
        // order.
        Set<String> entries = graph.vertexSet();
        TreeSet<String> terminal = new TreeSet<String>();

        Iterator<String> iter = entries.iterator();
        String entry;

        while (iter.hasNext())
        {
            entry = iter.next();

            if (graph.outDegreeOf(entry) == 0)
                terminal.add(entry);
        }

        return terminal;
    }

    /**
     * Returns the in-degree of a node in the underlying Thesaurus graph
     * 
     * @param conceptName
     *            name of the node in question
     * @return int in-degree
     */
    public int getInDegree(String conceptName)
    {
        // This returns -1 for an unknown concept, so callers can tell an absent concept from one
        // with degree 0.
        int inDegree;
        if (graph.containsVertex(conceptName))
        {
            inDegree = graph.inDegreeOf(conceptName);
            return inDegree;
        }
        else
        {
            return -1;
        }
    }

    /**
     * Returns the out-degree of a node in the underlying Thesaurus graph
     * 
     * @param conceptName
     *            name of the node in question
     * @return int out-degree
     */
    public int getOutDegree(String conceptName)
    {
        int outDegree;
        if (graph.containsVertex(conceptName))
        {
            outDegree = graph.outDegreeOf(conceptName);
            return outDegree;
        }
        else
        {
            return -1;
        }
    }

    /**
     * Returns the meta ontologies of an ArrayList of input concept names
     * 
     * @param conceptsRaw
     *            concepts
     * @return ArrayList meta ontologies
     */
    public ArrayList<String> getMetaOntologyOfConcepts(
        ArrayList<String> conceptsRaw)
    {
        ArrayList<String> metaOntologies = new ArrayList<String>();
        for (String concept : conceptsRaw)
        {
            if (metaOnt.containsKey(concept))
            {
                metaOntologies.add(metaOnt.get(concept));
            }
            else
            {
                // An empty string is added for concepts with no ontology, so the result keeps the
                // same positions as the input list. The lookup uses the names without trimming.
                metaOntologies.add("");
            }
        }
        return metaOntologies;
    }

    /**
     * Returns all nodes which have both in-degree and out-degree zero
     * 
     * @return HashSet<String> positive entries
     */
    public HashSet<String> getPositiveEntries()
    {
        // A concept with no edges in either direction counts as a positive entry.
        Set<String> entries = graph.vertexSet();
        HashSet<String> positives = new HashSet<String>();

        Iterator<String> iter = entries.iterator();
        String entry;
        while (iter.hasNext())
        {
            entry = iter.next();
            if (graph.inDegreeOf(entry) == 0 && graph.outDegreeOf(entry) == 0)
            {
                positives.add(entry);
            }
        }

        return positives;

    }

    /**
     * Whether given node is positive with in-degree and out-degree both zero
     * 
     * @param conceptName
     * @return boolean
     */
    public boolean isPositive(String conceptName)
    {
        // The concept must be a vertex; JGraphT throws IllegalArgumentException for an unknown
        // vertex.
        if (graph.inDegreeOf(conceptName) == 0
            && graph.outDegreeOf(conceptName) == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns all concepts present in the Thesaurus
     * 
     * @return Concepts present in the Thesaurus
     */
    public Set<String> getAllConcepts()
    {
        return this.graph.vertexSet();
    }

    /**
     * Adds the trimmed concept to the underlying graph if it is absent
     * 
     * @param conceptName
     * @return the trimmed concept name
     */
    public String addConcept(String conceptName)
    {
        String processed = conceptName.trim();
        if (!graph.containsVertex(processed))
        {
            graph.addVertex(processed);
        }

        return processed;
    }

    /**
     * Adds all concepts in the list arrayConcepts
     * 
     * @param arrayConepts
     *            Concept in the format { concept1, concept2, concept3 }
     */
    public void addAllConcepts(Collection<? extends String> arrayConepts)
    {
        for (String conceptName : arrayConepts)
            addConcept(conceptName);
    }

    /**
     * Allows the user to tag a MetaOntology annotation to a concept
     * 
     * @param conceptName
     * @param metaOntology
     */
    public void addMetaOnt(String conceptName, String metaOntology)
    {
        // The ontology is trimmed before its check, so an all-blank ontology is rejected the same
        // way as an empty one.
        String processedOntology = metaOntology.trim();
        String processedConcept = conceptName.trim();

        if (processedOntology == null || processedOntology.equals(""))
        {
            return;
        }

        // The ontologies are compared ignoring case, so a change of letter case alone is not
        // logged as a conflict. Only a previous value that really differs is recorded in ontLog.
        // The new value always replaces the old one.
        if (metaOnt.containsKey(processedConcept)
            && !metaOnt.get(processedConcept).equalsIgnoreCase(
                processedOntology))
        {
            // Add to a log
            if (ontLog.containsKey(processedConcept))
                ontLog.get(processedConcept).add(
                    metaOnt.get(processedConcept));
            else
            {
                ontLog.put(processedConcept, new HashSet<String>());
                ontLog.get(processedConcept).add(
                    metaOnt.get(processedConcept));
            }
        }
        // overwrite or update it
        metaOnt.put(processedConcept, processedOntology);
    }

    public void removeMetaOnt(String conceptName)
    {
        String processed = conceptName.trim();
        if (this.hasMetaOnt(processed))
            this.metaOnt.remove(processed);
    }

    /**
     * Whether something already exists for the given concept name
     * 
     * @param conceptName
     * @return boolean Whether ontology exists already
     */
    public boolean hasMetaOnt(String conceptName)
    {
        return metaOnt.containsKey(conceptName.trim());
    }

    /**
     * Get metaOntology of input concept
     * 
     * @param conceptName
     * @return String metaOntology
     */
    public String getMetaOnt(String conceptName)
    {
        String processed = conceptName.trim();
        return metaOnt.get(processed);
    }

    /**
     * Allows the user to tag a MetaName annotation to a concept
     * 
     * @param conceptName
     * @param metaName
     */
    public void addMetaName(String conceptName, String metaName)
    {
        String processed = conceptName.trim();
        // The concept is trimmed but the metaName value is stored exactly as given.
        if (metaName == null || metaName.equals(""))
            return;

        this.metaName.put(processed, metaName);
    }

    /**
     * Whether something already exists for the given concept name
     * 
     * @param conceptName
     * @return boolean Whether metaName exists for the concept
     */
    public boolean hasMetaName(String conceptName)
    {
        String processed = conceptName.trim();
        return this.metaName.containsKey(processed);
    }

    /**
     * Returns the metaName for a given concept
     * 
     * @param conceptName
     * @return String metaName of the concept
     */
    public String getMetaName(String conceptName)
    {
        String processed = conceptName.trim();
        return this.metaName.get(processed);
    }

    /**
     * Allows the user to tag a casosWhat annotation to a concept
     * 
     * @param concept
     * @param casosWhat
     */
    public void addCasosWhat(String concept, String casosWhat)
    {
        // The concept key is used exactly as given, without trimming, unlike addMetaOnt and
        // addMetaName.
        if (casosWhat == null || casosWhat.equals(""))
            return;
        this.positiveCasosWhat.put(concept, casosWhat);
    }

    /**
     * Allows the user to tag a casosWhat annotation to a edge
     * 
     * @param entry
     * @param casosWhat
     */
    public void addCasosWhat(StringEdge entry, String casosWhat)
    {
        if (casosWhat == null || casosWhat.equals(""))
            return;
        this.casosWhat.put(entry, casosWhat);
    }

    /**
     * Checks whether concept has existing casosWhat information
     * 
     * @param concept
     * @return boolean has entry
     */
    public boolean hasCasosWhat(String concept)
    {
        return this.positiveCasosWhat.containsKey(concept);
    }

    /**
     * Checks whether edge has existing casosWhat information
     * 
     * @param entry
     * @return boolean has entry
     */
    public boolean hasCasosWhat(StringEdge entry)
    {
        return this.casosWhat.containsKey(entry);
    }

    /**
     * Get casosWhat of input concept
     * 
     * @param concept
     * @return String
     */
    public String getCasosWhat(String concept)
    {
        return this.positiveCasosWhat.get(concept);
    }

    /**
     * Get casosWhat of input edge
     * 
     * @param entry
     * @return String
     */
    public String getCasosWhat(StringEdge entry)
    {
        return this.casosWhat.get(entry);
    }

    /**
     * Allows the user to tag an additional column annotation to a concept
     * 
     * @param attribute
     * @param value
     * @param concept
     */
    public void addAttribute(String attribute, String value, String concept)
    {
        // The structure is attribute name, then concept, then a set of values. A repeated value
        // for the same concept is stored only once.
        if (this.attMap.containsKey(attribute))
        {
            HashMap<String, HashSet<String>> attrValMap = this.attMap
                .get(attribute);

            if (attrValMap.containsKey(concept))
            {
                attrValMap.get(concept).add(value);
            }
            else
            {
                HashSet<String> attrValSet = new HashSet<String>();
                attrValSet.add(value);
                attrValMap.put(concept, attrValSet);
            }
            this.attMap.put(attribute, attrValMap);
        }
        else
        {
            HashSet<String> attrValSet = new HashSet<String>();
            HashMap<String, HashSet<String>> attrValMap = new HashMap<String, HashSet<String>>();
            attrValSet.add(value);
            attrValMap.put(concept, attrValSet);
            this.attMap.put(attribute, attrValMap);
        }

    }

    /**
     * Add an entry against a concept positive entries
     * 
     * @param concept
     * @param why
     */
    public void addCasosWhy(String concept, String why)
    {
        // An empty concept or an empty reason is ignored, so no blank keys or values are stored.
        if (concept == null || concept.equals("") || why == null
            || why.equals(""))
            return;
        this.positiveCasosWhy.put(concept, why);
    }

    /**
     * Add an entry against a edge for negative entries
     * 
     * @param e
     * @param why
     */
    public void addCasosWhy(StringEdge e, String why)
    {
        if (why == null || why.equals("") || e == null)
            return;
        this.casosWhy.put(e, why);
    }

    /**
     * Checks for a entry against a concept for positive entries
     * 
     * @param concept
     * @return has entry
     */
    public boolean hasCasosWhy(String concept)
    {
        return this.positiveCasosWhy.containsKey(concept);
    }

    /**
     * Checks for a entry against a edge for negative entries
     * 
     * @param e
     * @return has entry
     */
    public boolean hasCasosWhy(StringEdge e)
    {
        return this.casosWhy.containsKey(e);
    }

    /**
     * Get casosWhy of input concept
     * 
     * @param concept
     * @return String
     */
    public String getCasosWhy(String concept)
    {
        return this.positiveCasosWhy.get(concept);
    }

    /**
     * Get casosWhy of input edge
     * 
     * @param concept
     * @return String
     */
    public String getCasosWhy(StringEdge concept)
    {
        return this.casosWhy.get(concept);
    }

    /**
     * Returns all the nodes in the Thesaurus
     * 
     * @return Set<String> node names
     */
    public Set<String> getConcepts()
    {
        return this.graph.vertexSet();
    }

    /**
     * Detects cycles in the Thesaurus and affects only if Thesaurus is not a DAG
     * 
     */
    public void detectCycles()
    {
        // The graph is replaced by the one returned from ThesaurusUtils.
        this.graph = tu.removeCycles(this);
    }

    /**
     * Replaces the graph with the result of the depth-first pass of
     * ThesaurusUtils
     * 
     */
    public void depthFirst()
    {
        this.graph = tu.depthFirst(this);
    }

    /**
     * Detects multiple out-degrees in the Thesaurus
     * 
     */
    public void removeConflicts()
    {
        // The graph is replaced by the one returned from ThesaurusUtils.
        this.graph = tu.removeMultipleOutDegrees(this);
    }

    /**
     * Removes a given entry pair from the Thesaurus if it exists
     * 
     * @param uniqueConceptTo
     * @param conceptFrom
     */
    public void deleteEntry(String uniqueConceptTo, String conceptFrom)
    {
        // The first argument is the edge source and the second is the target, whatever the
        // parameter names say.
        if (this.entryExist(uniqueConceptTo, conceptFrom))
        {
            graph.removeEdge(uniqueConceptTo, conceptFrom);
        }
    }

    /**
     * Checks if entry exists in the Thesaurus
     * 
     * @param uniqueConceptTo
     * @param conceptFrom
     * @return whether the edge exists
     */
    public boolean entryExist(String uniqueConceptTo, String conceptFrom)
    {
        return graph.containsEdge(uniqueConceptTo, conceptFrom);
    }

    /**
     * Creates a thesaurus from the given CSV file
     * 
     * @param file
     *            CSV file
     */
    public void createGraph(String file)
    {
        CSVReader reader;
        HashMap<Integer, String> lineheader = new HashMap<Integer, String>();

        try
        {
            FileInputStream fr = new FileInputStream(file);
            reader = new CSVReader(new InputStreamReader(fr, "utf-8"), ',',
                '"', '\\');

            // These are the default column positions: conceptFrom 0, conceptTo 1, metaOntology 2,
            // metaName 3. They hold for headerless files. casosWhy and casosWhat stay -1, meaning
            // absent, unless a header names them.
            int lncount = 1, ctIndex = 1, cfIndex = 0;
            int momtIndex = 2, mnameIndex = 3, casosWhyIndex = -1, casosWhatIndex = -1, width = 4;
            String[] nextLine, nextLine4;
            nextLine = reader.readNext();
            while (nextLine != null)
            {
                boolean format4flag = false;
                int len = nextLine.length;
                if (len < 2)
                {
                    System.out.println("Error: Malformed entry in " + file
                        + " at " + lncount + " : Line Skipped");
                    lncount++;
                    nextLine = reader.readNext();
                    continue;
                }
                // Short rows, as in a two-column thesaurus, are padded with empty cells to four
                // columns or the first row's width, so that the metaOntology, metaName and
                // extra-column lookups below stay in range.
                if (len < width)
                {
                    nextLine = Arrays.copyOf(nextLine, width);
                    Arrays.fill(nextLine, len, width, "");
                }

                // Only the first row is checked for headers. If a "ConceptFrom" cell is found, the
                // row is treated as a header, FORMAT becomes Col4, and the row is consumed.
                // Otherwise FORMAT becomes Col2 and the same row falls through and is parsed as
                // data, using the default indexes. Unlike the other header names, "ConceptFrom" is
                // matched without trimming.
                if (lncount == 1)
                {
                    width = Math.max(width, len);
                    /*
                     * The first line is searched for the order of headers
                     * (whether it is 2 columns or 4) and corresponding columns
                     * and the order of everything else.
                     */
                    for (int i = 0; i < len; i++)
                    {
                        if (nextLine[i].equalsIgnoreCase("ConceptFrom"))
                        { // conceptFrom
                            cfIndex = i;
                            format4flag = true;
                            continue;
                        }
                        else if (nextLine[i].trim()
                            .equalsIgnoreCase("ConceptTo"))
                        { // conceptTo
                            ctIndex = i;
                            continue;
                        }
                        else if (nextLine[i].trim().equalsIgnoreCase(
                            "metaOntology"))
                        { // metaOntology
                            momtIndex = i;
                            continue;
                        }
                        else if (nextLine[i].trim()
                            .equalsIgnoreCase("metaName"))
                        { // metaName
                            mnameIndex = i;
                            continue;
                        }
                        else if (nextLine[i].trim().equalsIgnoreCase("casosWhy"))
                        {
                            casosWhyIndex = i;
                            continue;
                        }
                        else if (nextLine[i].trim().equalsIgnoreCase("casosWhat"))
                        {
                            casosWhatIndex = i;
                            continue;
                        }
                        else
                        {
                            // attribute headers
                            lineheader.put(i, nextLine[i].trim());
                        }
                    }

                    if (format4flag)
                    {
                        FORMAT = Format.Col4;
                        lncount++;
                        nextLine = reader.readNext();
                        continue;
                    }
                    else
                    {
                        FORMAT = Format.Col2;
                        lineheader.clear();
                    }
                }

                try
                {

                    String conceptFrom = null, conceptTo = null;

                    if (nextLine[cfIndex] != null
                        && !nextLine[cfIndex].trim().equals(""))
                    {
                        // Use add functions
                        conceptFrom = addConcept(nextLine[cfIndex].trim());
                    }

                    if (nextLine[ctIndex] != null
                        && !nextLine[ctIndex].trim().equals(""))
                    {
                        // Use add functions
                        conceptTo = addConcept(nextLine[ctIndex].trim());
                    }

                    if (FORMAT == Format.Col4)
                    {
                        // pad lines shorter than four columns with null
                        // entries
                        if (nextLine.length < 4)
                        {
                            nextLine4 = new String[4];
                            System.arraycopy(nextLine, 0, nextLine4, 0,
                                nextLine.length);
                            nextLine = nextLine4;
                        }

                        // The metaOntology goes on conceptTo. It falls back to conceptFrom only
                        // when the row has no target, and a warning is printed in that case.
                        if (nextLine[momtIndex] != null
                            && !nextLine[momtIndex].equalsIgnoreCase("")
                            && !nextLine[momtIndex].trim().startsWith("!"))
                        {
                            if (conceptTo != null)
                                addMetaOnt(conceptTo, nextLine[momtIndex]);
                            else if (conceptFrom != null)
                            {
                                System.out
                                    .println("Warning: No ConceptTo entry exists at "
                                        + lncount
                                        + " applying MetaOntology to ConceptFrom entry  ");
                                addMetaOnt(conceptFrom, nextLine[momtIndex]);
                            }
                        }
                        if (nextLine[mnameIndex] != null
                            && !nextLine[mnameIndex].equalsIgnoreCase(""))
                        {
                            if (conceptTo != null)
                                addMetaName(conceptTo, nextLine[mnameIndex]);
                            else if (conceptFrom != null)
                            {
                                System.out
                                    .println("Warning: No ConceptTo entry exists at "
                                        + lncount
                                        + " applying MetaName to ConceptFrom entry  ");
                                addMetaName(conceptFrom, nextLine[mnameIndex]);
                            }
                        }
                    }

                    if (conceptFrom != null && conceptTo != null)
                    {
                        addEntry(conceptFrom, conceptTo);

                        // A metaOntology cell starting with "!" is never stored as an ontology,
                        // because the check above excludes it. Instead it marks the edge as
                        // ignored. On output such an edge is written with "!ignore" in place of
                        // its ontology.
                        if (nextLine[momtIndex].trim().startsWith("!"))
                        {
                            StringEdge s = getEntry(conceptFrom, conceptTo);
                            isIgnore.add(s);
                        }

                        if (casosWhatIndex >= 0 && casosWhatIndex < nextLine.length
                            && nextLine[casosWhatIndex] != null
                            && !nextLine[casosWhatIndex].equalsIgnoreCase(""))
                        {
                            StringEdge s = getEntry(conceptFrom, conceptTo);
                            String casosWhatfrmFile = null;
                            // If the casosWhat cell names an existing file, only its base name is
                            // stored. For example, "/data/run1.csv" is stored as "run1.csv". Any
                            // other text is stored as written.
                            File f = new File(nextLine[casosWhatIndex]);
                            if (f.isFile())
                            {
                                casosWhatfrmFile = f.getName();
                            }
                            else
                            {
                                casosWhatfrmFile = nextLine[casosWhatIndex];
                            }

                            if (s == null)
                                addCasosWhat(conceptTo, casosWhatfrmFile);
                            else
                                addCasosWhat(s, casosWhatfrmFile);

                        }
                        else if (debugInfo && (file != null || !file.equals("")))
                        {
                            addCasosWhat(getEntry(conceptFrom, conceptTo),
                                new File(file).getName());
                        }

                        if (casosWhyIndex >= 0 && casosWhyIndex < nextLine.length
                            && nextLine[casosWhyIndex] != null
                            && !nextLine[casosWhyIndex].equalsIgnoreCase(""))
                        {
                            StringEdge s = getEntry(conceptFrom, conceptTo);
                            if (s == null)
                                addCasosWhy(conceptTo, nextLine[casosWhyIndex]);
                            else
                                addCasosWhy(s, nextLine[casosWhyIndex]);

                        }

                        // Extra-column values are keyed by conceptTo, the target of the entry.
                        // Repeated values for the same concept collapse in the HashSet.
                        for (Integer index : lineheader.keySet())
                        {
                            String attribute = lineheader.get(index);
                            String value = nextLine[index];
                            if (attMap.containsKey(attribute))
                            {

                                HashMap<String, HashSet<String>> attrValMap = attMap
                                    .get(attribute);

                                if (attrValMap.containsKey(conceptTo))
                                {
                                    attrValMap.get(conceptTo).add(value);
                                }
                                else
                                {
                                    HashSet<String> attrValSet = new HashSet<String>();
                                    attrValSet.add(value);
                                    attrValMap.put(conceptTo, attrValSet);
                                }
                                attMap.put(attribute, attrValMap);
                            }
                            else
                            {
                                HashSet<String> attrValSet = new HashSet<String>();
                                HashMap<String, HashSet<String>> attrValMap = new HashMap<String, HashSet<String>>();
                                attrValSet.add(value);
                                attrValMap.put(conceptTo, attrValSet);
                                attMap.put(attribute, attrValMap);
                            }
                        }
                    }
                    else if (conceptFrom != null)
                    {
                        // addEntry ignores self-loops, so a row holding only conceptFrom adds just
                        // an isolated vertex. getEntry then returns null, so the casosWhat and
                        // casosWhy values below go to the concept-keyed positive maps rather than
                        // the edge-keyed ones.
                        addEntry(conceptFrom, conceptFrom);

                        if (nextLine[momtIndex].trim().startsWith("!"))
                        {
                            StringEdge s = getEntry(conceptFrom, conceptFrom);
                            isIgnore.add(s);
                        }
                        if (casosWhatIndex >= 0 && casosWhatIndex < nextLine.length
                            && nextLine[casosWhatIndex] != null
                            && !nextLine[casosWhatIndex].equalsIgnoreCase(""))
                        {
                            StringEdge s = getEntry(conceptFrom, conceptFrom);
                            String casosWhatfrmFile = null;
                            File f = new File(nextLine[casosWhatIndex]);
                            if (f.isFile())
                            {
                                casosWhatfrmFile = f.getName();
                            }
                            else
                            {
                                casosWhatfrmFile = nextLine[casosWhatIndex];
                            }

                            if (s == null)
                                addCasosWhat(conceptFrom, casosWhatfrmFile);
                            else
                                addCasosWhat(s, casosWhatfrmFile);
                        }
                        else if (debugInfo && (file != null || !file.equals("")))
                        {
                            addCasosWhat(getEntry(conceptFrom, conceptFrom),
                                new File(file).getName());
                        }

                        if (casosWhyIndex >= 0 && casosWhyIndex < nextLine.length
                            && nextLine[casosWhyIndex] != null
                            && !nextLine[casosWhyIndex].equalsIgnoreCase(""))
                        {
                            StringEdge s = getEntry(conceptFrom, conceptFrom);
                            if (s == null)
                                addCasosWhy(conceptFrom, nextLine[casosWhyIndex]);
                            else
                                addCasosWhy(s, nextLine[casosWhyIndex]);

                        }

                        for (Integer index : lineheader.keySet())
                        {
                            String attribute = lineheader.get(index);
                            String value = nextLine[index];
                            if (attMap.containsKey(attribute))
                            {

                                HashMap<String, HashSet<String>> attrValMap = attMap
                                    .get(attribute);

                                if (attrValMap.containsKey(conceptFrom))
                                {
                                    attrValMap.get(conceptFrom).add(value);
                                }
                                else
                                {
                                    HashSet<String> attrValSet = new HashSet<String>();
                                    attrValSet.add(value);
                                    attrValMap.put(conceptFrom, attrValSet);
                                }
                                attMap.put(attribute, attrValMap);
                            }
                            else
                            {
                                HashSet<String> attrValSet = new HashSet<String>();
                                HashMap<String, HashSet<String>> attrValMap = new HashMap<String, HashSet<String>>();
                                attrValSet.add(value);
                                attrValMap.put(conceptFrom, attrValSet);
                                attMap.put(attribute, attrValMap);
                            }
                        }

                    }
                    else if (conceptTo != null)
                    {
                        // This is the same single-concept handling as above, for a row that holds
                        // only conceptTo. The concept becomes an isolated vertex and its
                        // annotations are keyed by concept.
                        addEntry(conceptTo, conceptTo);

                        if (nextLine[momtIndex].trim().startsWith("!"))
                        {
                            StringEdge s = getEntry(conceptTo, conceptTo);
                            isIgnore.add(s);
                        }

                        if (casosWhatIndex >= 0 && casosWhatIndex < nextLine.length
                            && nextLine[casosWhatIndex] != null
                            && !nextLine[casosWhatIndex].equalsIgnoreCase(""))
                        {
                            StringEdge s = getEntry(conceptTo, conceptTo);
                            String casosWhatfrmFile = null;
                            File f = new File(nextLine[casosWhatIndex]);
                            if (f.isFile())
                            {
                                casosWhatfrmFile = f.getName();
                            }
                            else
                            {
                                casosWhatfrmFile = nextLine[casosWhatIndex];
                            }

                            if (s == null)
                                addCasosWhat(conceptTo, casosWhatfrmFile);
                            else
                                addCasosWhat(s, casosWhatfrmFile);

                        }
                        else if (debugInfo && (file != null || !file.equals("")))
                        {
                            addCasosWhat(getEntry(conceptTo, conceptTo),
                                new File(file).getName());
                        }

                        if (casosWhyIndex >= 0 && casosWhyIndex < nextLine.length
                            && nextLine[casosWhyIndex] != null
                            && !nextLine[casosWhyIndex].equalsIgnoreCase(""))
                        {
                            StringEdge s = getEntry(conceptTo, conceptTo);
                            if (s == null)
                                addCasosWhy(conceptTo, nextLine[casosWhyIndex]);
                            else
                                addCasosWhy(s, nextLine[casosWhyIndex]);

                        }

                        for (Integer index : lineheader.keySet())
                        {
                            String attribute = lineheader.get(index);
                            String value = nextLine[index];
                            if (attMap.containsKey(attribute))
                            {

                                HashMap<String, HashSet<String>> attrValMap = attMap
                                    .get(attribute);

                                if (attrValMap.containsKey(conceptTo))
                                {
                                    attrValMap.get(conceptTo).add(value);
                                }
                                else
                                {
                                    HashSet<String> attrValSet = new HashSet<String>();
                                    attrValSet.add(value);
                                    attrValMap.put(conceptTo, attrValSet);
                                }
                                attMap.put(attribute, attrValMap);
                            }
                            else
                            {
                                HashSet<String> attrValSet = new HashSet<String>();
                                HashMap<String, HashSet<String>> attrValMap = new HashMap<String, HashSet<String>>();
                                attrValSet.add(value);
                                attrValMap.put(conceptTo, attrValSet);
                                attMap.put(attribute, attrValMap);
                            }
                        }
                    }
                    else
                    {
                        // A row with neither concept is routed to the catch below by this throw.
                        // The row is reported as blank and skipped, and lncount still advances, so
                        // later messages keep the right row number.
                        throw new NullPointerException();
                    }
                }

                catch (NullPointerException n)
                {
                    // Only the current row is dropped; parsing continues with the next row.
                    System.out.println("Error: Blank entry in a column in "
                        + file + " at " + lncount + " : Line Skipped");
                }

                lncount++;
                nextLine = reader.readNext();
            }

            // The reader is closed only when the whole file has been read.
            reader.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Writes a thesaurus into a file with specified format
     * 
     * @param opFilePath
     */
    public File writeToFile(String opFilePath)
    {
        // thesFile is switched to the output path first. In debug mode, rows without a casosWhat
        // therefore get the output file's name, not the input file's.
        this.thesFile = opFilePath;
        File opFile = null;
        opFile = new File(opFilePath);
        FileOutputStream fos;
        try
        {
            fos = new FileOutputStream(opFile);
            CSVWriter writer = new CSVWriter(new OutputStreamWriter(fos,
                "utf-8"));

            String[] header = debugInfo ? DEBUGHEADER : HEADER;
            int col = header.length;
            for (String attr : attMap.keySet())
            {
                // The header gets one extra column per attribute, in attMap key order. The row
                // loops below iterate the same keySet, so columns line up as long as attMap is
                // not changed during the write.
                header = (String[]) arrayGrow(header);
                header[col] = attr;
                col++;
            }
            writer.writeNext(header);

            for (StringEdge edge : graph.edgeSet())
            {
                String conceptFrom = graph.getEdgeSource(edge);
                String conceptTo = graph.getEdgeTarget(edge);
                String from = conceptFrom;
                String to = conceptTo;

                // Self-loop edges are not written here. Concepts with no edges get their own rows
                // in the loop below.
                if (from.equals(to))
                    continue;

                int len = 2;
                // Every row starts with four cells: from, to, metaOntology and metaName. len
                // tracks the next cell to fill. arrayGrow adds exactly one slot before each debug
                // or attribute cell, so the row width matches the header width.
                String[] data = new String[] { from, to, "", "" };

                if (isIgnore.contains(edge))
                {
                    data[len] = "!ignore";
                }
                else if (metaOnt.containsKey(conceptTo))
                    data[len] = metaOnt.get(conceptTo);

                len++;

                if (metaName.containsKey(conceptTo))
                {
                    data[len] = metaName.get(conceptTo);
                }

                len++;

                if (debugInfo)
                {
                    data = (String[]) arrayGrow(data);
                    // The casosWhat cell is resolved in order: edge-keyed value, then the value
                    // keyed by conceptTo, then the thesaurus file name.
                    if (casosWhat.containsKey(getEntry(conceptFrom, conceptTo)))
                        data[len] = casosWhat.get(getEntry(conceptFrom, conceptTo));
                    else if (positiveCasosWhat.containsKey(conceptTo))
                        data[len] = positiveCasosWhat.get(conceptTo);
                    else if (this.thesFile != null || !this.thesFile.equals(""))
                    {
                        data[len] = new File(this.thesFile).getName();
                    }

                    len++;
                    data = (String[]) arrayGrow(data);
                    // The casosWhy cell is resolved as the edge-keyed value first, then the value
                    // keyed by conceptTo. It is left null if neither exists.
                    if (this.casosWhy.containsKey(getEntry(conceptFrom,conceptTo)))
                        data[len] = this.casosWhy.get(getEntry(conceptFrom,conceptTo));
                    else if (this.positiveCasosWhy.containsKey(conceptTo))
                        data[len] = this.positiveCasosWhy.get(conceptTo);

                    len++;
                }

                for (String attr : attMap.keySet())
                {
                    data = (String[]) arrayGrow(data);

                    HashMap<String, HashSet<String>> tmp = attMap.get(attr);

                    if (tmp.containsKey(conceptTo))
                    {
                        HashSet<String> values = tmp.get(conceptTo);
                        StringBuilder sb = new StringBuilder("");
                        for (String val : values)
                        {
                            sb.append(val + ";");
                        }
                        // The values are joined with ";" and the trailing separator is dropped.
                        // For example, {a, b} becomes "a;b". HashSet order is not fixed, so the
                        // order of the values may vary between runs.
                        data[len] = sb.substring(0, sb.lastIndexOf(";"));
                    }
                    else
                    {
                        data[len] = "";
                    }

                    len++;
                }

                writer.writeNext(data);
            }

            // Isolated vertices have no edge, so they are written here as rows whose from and to
            // are the same concept. When such a file is read back, these rows become isolated
            // vertices again through the self-loop rule in addEntry.
            for (String concept : graph.vertexSet())
            {
                // An isolated-vertex row also starts with four filled cells, so the debug and
                // attribute cells begin at index 4.
                int len = 4;
                String to = concept;

                if (graph.outDegreeOf(concept) == 0
                    && graph.inDegreeOf(concept) == 0)
                {
                    String[] data = new String[] { concept, to, "", "" };
                    if (metaOnt.containsKey(concept))
                        data[2] = metaOnt.get(concept);
                    if (metaName.containsKey(concept))
                        data[3] = metaName.get(concept);

                    if (debugInfo)
                    {
                        data = (String[]) arrayGrow(data);
                        if (this.casosWhat.containsKey(getEntry(concept,to)))
                            data[len] = this.casosWhat.get(getEntry(concept, to));
                        else if (this.positiveCasosWhat.containsKey(to))
                            data[len] = this.positiveCasosWhat.get(to);
                        else if (this.thesFile != null
                            || !this.thesFile.equals(""))
                        {
                            data[len] = new File(this.thesFile).getName();
                        }

                        len++;
                        data = (String[]) arrayGrow(data);
                        // An isolated vertex has no edge, so only the concept-keyed casosWhy is
                        // looked up.
                        if (this.positiveCasosWhy.containsKey(concept))
                            data[len] = this.positiveCasosWhy.get(concept);

                        len++;
                    }

                    for (String attr : this.attMap.keySet())
                    {
                        data = (String[]) arrayGrow(data);

                        HashMap<String, HashSet<String>> tmp = this.attMap
                            .get(attr);
                        if (tmp.containsKey(concept))
                        {
                            HashSet<String> values = tmp.get(concept);
                            StringBuilder sb = new StringBuilder("");
                            for (String val : values)
                            {
                                sb.append(val + ";");
                            }
                            data[len] = sb.substring(0, sb.lastIndexOf(";"));
                        }
                        else
                        {
                            data[len] = "";
                        }
                        len++;
                    }
                    writer.writeNext(data);
                }
            }

            writer.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return opFile;
    }

    /**
     * Writes to the log, for each concept whose meta ontology was overwritten
     * by a conflicting one, its current meta ontology and the earlier ones.
     */
    public void writeOntConflictsToLog()
    {
        // Each line has the form "Conflicting Ontology,,concept,current,old1;old2;,", with the
        // earlier ontologies joined by ";" and a trailing ";".
        for (String p : ontLog.keySet())
        {
            String eo = this.getMetaOnt(p);
            StringBuilder s = new StringBuilder();
            for (String l : this.ontLog.get(p))
            {
                s.append(l + ";");
            }
            MasterThesaurusLog.writeToLog("Conflicting Ontology,," + p + ","
                + eo + "," + s + ",");
        }
    }

    public static void main(String args[])
    {
        // The first argument is the input thesaurus and the second is the output path. The debug
        // columns are always written from here.
        String file = args[0];
        String opFilePath = args[1];
        MasterThesaurus ms = new MasterThesaurus(file, true);
        ms.writeToFile(opFilePath);
    }

    /**
     * This returns a copy of the array with one more slot at the end. For object arrays that slot
     * is null. It returns null if the argument is not an array.
     */
    static Object arrayGrow(Object array)
    {
        if (!array.getClass().isArray())
            return null;

        Class<?> cl = array.getClass().getComponentType();
        int len = Array.getLength(array);

        Object newarray = Array.newInstance(cl, len + 1);
        System.arraycopy(array, 0, newarray, 0, len);

        return newarray;
    }

    /**
     * Checks whether the file format is according to standard Thesaurus format
     */
    public static boolean isCorrectFormat(String filename, boolean check)
    {
        Scanner scanner;
        boolean isCF = false;
        boolean isCT = false;
        boolean isMO = false;
        boolean isMN = false;

        // check if the file is of CSV format
        if (!filename.substring(filename.length() - 4).contentEquals(".csv"))
        {
            return false;
        }

        try
        {

            scanner = new Scanner(new File(filename));
            String line = scanner.nextLine().trim();
            String[] column = line.split(",");

            for (String element : column)
            {
                if (element.trim().compareToIgnoreCase("conceptFrom") == 0)
                {
                    // A header that appears twice makes the file invalid.
                    if (isCF)
                    {
                        // conceptFrom was already encountered
                        scanner.close();
                        return false;
                    }

                    isCF = true;

                }
                else if (element.trim().compareToIgnoreCase("conceptTo") == 0)
                {
                    if (isCT)
                    {
                        scanner.close();
                        return false;
                    }

                    isCT = true;
                }
                else if (element.trim().compareToIgnoreCase("metaOntology") == 0)
                {
                    if (isMO)
                    {
                        scanner.close();
                        return false;
                    }

                    isMO = true;
                }
                else if (element.trim().compareToIgnoreCase("metaName") == 0)
                {
                    if (isMN)
                    {
                        scanner.close();
                        return false;
                    }

                    isMN = true;
                }
            }

            // All four standard headers must be present. Extra columns are allowed.
            if (!isCF || !isCT || !isMO || !isMN)
            {
                scanner.close();
                return false;
            }

            if (check)
            {
                while (scanner.hasNextLine())
                {
                    line = scanner.nextLine().trim();
                    int count = 0;
                    // Each data row must have as many comma-separated fields as the header,
                    // counted as commas plus one.
                    for (int i = 0, j = line.length(); i < j; i++)
                    {
                        if (line.charAt(i) == ',')
                            count++;
                    }
                    // Approximation: commas inside quoted entries are counted
                    // too
                    if (count + 1 != column.length)
                    {
                        scanner.close();
                        return false;
                    }
                }
            }
            scanner.close();
            return true;
        }
        catch (Exception fileNotFoundException)
        {
            return false;
        }
    }
}
