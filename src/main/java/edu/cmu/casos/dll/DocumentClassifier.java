/*
 * Scores documents against thesaurus concept lists. For each document row of one or more
 * document-by-concept graphs, it counts how many linked concepts appear in the chosen thesaurus. A
 * thesaurus ID is the name of a ThesaurusFileRegistry constant, and createThesaurus builds the
 * matching concept map and loads its file. classifyTweets stores one result per thesaurus in an
 * instance map, choosing each tweet's concept set by its language; getTweetClassification reads
 * those stored results afterwards, so it must follow that call. getClassification instead returns
 * its counts at once, using the union of all the thesaurus's concept sets.
 */
package edu.cmu.casos.dll;

import edu.cmu.casos.automap.ConceptSet;
import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dataimport.text.AbstractThesaurusLanguageMap;
import edu.cmu.casos.dataimport.text.TextParserLanguage;
import edu.cmu.casos.dataimport.text.ThesaurusFileRegistry;
import edu.cmu.casos.dataimport.twitter.TwitterAttribute;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.metamatrix.largescale.LargeScaleProperty;

import gnu.trove.list.array.TFloatArrayList;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;

public class DocumentClassifier
{
    /**
     * Results of the latest classifyTweets call, one count list per thesaurus; it is cleared at
     * the start of each call.
     */
    private final EnumMap<ThesaurusFileRegistry, TFloatArrayList> tweetClassificationMap =
            new EnumMap<ThesaurusFileRegistry, TFloatArrayList>(ThesaurusFileRegistry.class);
    
    public DocumentClassifier()
    {
    }
    
    /**
     * Tweet languages come from the first graph's source nodeset. If no graphs are found, each ID
     * still runs but stores nothing, since the classification comes back null. IDs that name no
     * registry are skipped.
     */
    public void classifyTweets(MetaMatrix metaMatrix, String[] documentGraphNames, String[] theIds)
    {
        Graph[] graphs = getGraphs(metaMatrix, documentGraphNames);
        if (graphs == null) graphs = new Graph[0];
        TextParserLanguage[] languages = (graphs.length == 0) ? null : collectTweetLanguages(graphs[0].getSourceNodeset());

        tweetClassificationMap.clear();
        for (String theId : theIds)
        {
            ThesaurusFileRegistry fileRegistry = lookupRegistry(theId);
            if (fileRegistry != null)
            {
                TFloatArrayList classification = classifyTweets(graphs, languages, createThesaurus(fileRegistry, languages));
                if (classification != null) tweetClassificationMap.put(fileRegistry, classification);
            }
        }
    }

    /**
     * Get the results from the 'classifyTweets' method above
     * @param theId    the thesaurus ID
     * @return    the tweet level classification values
     */
    public float[] getTweetClassification(String theId)
    {
        // Null when the ID names no registry or the last classifyTweets call stored no result for
        // it.
        ThesaurusFileRegistry fileRegistry = lookupRegistry(theId);
        if (fileRegistry == null) return null;
        TFloatArrayList classification = tweetClassificationMap.get(fileRegistry);
        return (classification == null) ? null : classification.toArray();
    }
    
    /**
     * Returns null when no graph names are given, when the ID names no registry, when the registry
     * has no thesaurus case, when loading its file fails, or when none of the named graphs exist.
     */
    public float[] getClassification(MetaMatrix metaMatrix, String[] documentGraphNames, String theId) {

        float[] c;
        Graph[] graphs = getGraphs(metaMatrix, documentGraphNames);
        if (graphs == null) return null;

        ThesaurusFileRegistry fileRegistry = lookupRegistry(theId);
        if (fileRegistry != null)
        {
            TFloatArrayList classification = classifyDocuments(graphs, createThesaurus(fileRegistry, null));
            c =  (classification == null) ? null : classification.toArray();
        }
        else
        {
            System.err.println("DocumentClassifier: Could not find thesaurus file for category: " + theId);
            c = null;
        }

        return c;
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for an unknown name and NullPointerException
     * for null; both are caught, so callers just see null.
     */
    private static ThesaurusFileRegistry lookupRegistry(String theId)
    {
        try
        {
            return ThesaurusFileRegistry.valueOf(theId);
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }
    
    /**
     * Skips names with no matching graph, so the result may be shorter than the input or empty;
     * null input gives null.
     */
    private Graph[] getGraphs(MetaMatrix metaMatrix, String[] documentGraphNames)
    {
        if (documentGraphNames == null) return null;

        List<Graph> graphs = new ArrayList<Graph>();
        for (int i = 0;  i < documentGraphNames.length;  i++)
        {
               Graph graph = metaMatrix.getGraph(documentGraphNames[i]);
               if(graph!=null){
                   graphs.add(graph);
               }
        }

        return graphs.toArray(new Graph[0]);
    }

    /**
     * One language per tweet index, parsed from the language property's text; null when the
     * nodeset has no such property.
     */
    private TextParserLanguage[] collectTweetLanguages(Nodeset tweets)
    {
        LargeScaleProperty langProp = tweets.getNodeProperty(TwitterAttribute.LANGUAGE.getPropertyId());
        if (langProp == null) return null;

        TextParserLanguage[] languages = new TextParserLanguage[tweets.size()];
        for (int i = 0;  i < tweets.size();  i++) languages[i] = TextParserLanguage.parse(langProp.getTextValue(i));
        return languages;
    }

    /**
     * A registry not listed in the switch leaves the map null, as does a failure loading the file,
     * and a null thesaurus makes both classifiers return null.
     */
    private AbstractThesaurusLanguageMap<ConceptSet> createThesaurus(ThesaurusFileRegistry fileRegistry, TextParserLanguage[] languages)
    {
        AbstractThesaurusLanguageMap<ConceptSet> thesaurusLanguageMap = null;

        switch (fileRegistry)
        {
            case ABSOLUTIST:
            case ABUSIVE:
            case EXCLUSIVE:
            case NEGATION:
            case NUMBERS:
            case ORDINAL_NUMBERS:
                // Multi-language map limited to the languages seen in the tweets.
                thesaurusLanguageMap = new ThesaurusLanguageMap(languages);
                break;
                
            case PRONOUNS:
                thesaurusLanguageMap = new ThesaurusLanguageMap(languages) {
                    @Override 
                    protected String[] applyLineFilter(String[] lineTokens) {
                        return ((lineTokens.length > 117) && lineTokens[117].equalsIgnoreCase("first")) ? lineTokens : null;
                    }
                };
                break;
                
            case NEWS_MEDIA:                
                // Collects every accepted line's concept into one set, regardless of language.
                thesaurusLanguageMap = new SingleLanguageAgentThesaurus();                
                break;
            
            case GOVERNMENT_ACTORS:                
                thesaurusLanguageMap = new SingleLanguageAgentThesaurus() {
                    @Override 
                    protected String[] applyLineFilter(String[] lineTokens) {
                        return ((lineTokens.length >= 5) && lineTokens[4].startsWith("government")) ? lineTokens : null;
                    }
                };
                break;          
        }
        
        if (thesaurusLanguageMap != null)
        {
            try
            {
                thesaurusLanguageMap.appendEncryptedLanguageFile(fileRegistry);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                thesaurusLanguageMap = null;
            }
        }
            
        return thesaurusLanguageMap;
    }
    
    /**
     * Counts are sized by the first graph's row count, and every graph is walked over those same
     * row indices, so each graph's rows are expected to be the same tweets; counts from several
     * graphs add up. Example: a tweet marked English with links to three concepts, two of them in
     * the English concept set, scores 2.
     */
    private TFloatArrayList classifyTweets(final Graph[] graphs, final TextParserLanguage[] languages, final AbstractThesaurusLanguageMap<ConceptSet> thesaurusLanguageMap)
    {
        if (graphs.length == 0) return null;
        if (thesaurusLanguageMap == null) return null;
        
        final int numTweets = graphs[0].getRowCount();
        final float[] counts = new float[numTweets];

        for (final Graph graph : graphs)
        {
            final Nodeset concepts = graph.getTargetNodeset();
            
            for (int i = 0;  i < numTweets;  i++)
            {
                final int tweetIndex = i;
                
                // With no language data every tweet gets a null concept set and stays at zero; a
                // language with no concept set also scores zero.
                final ConceptSet conceptSet = (languages == null) ? null : thesaurusLanguageMap.get(languages[i]);
                if (conceptSet != null)
                    graph.forEachAlter(i, new Graph.IForEachAlter() {
                        public boolean alter(int col, float src2tgtVal) {
                            if (conceptSet.contains(concepts.getNodeId(col))) counts[tweetIndex] += 1.0f;
                            return true;
                        }
                    });
            }
        }

        return new TFloatArrayList(counts);
    }
    
    /**
     * Ignores languages: every edge whose target concept is in the union set adds 1 to its row,
     * whatever the edge value. A row linked to 5 concepts, 3 of them listed, scores 3.
     */
    private TFloatArrayList classifyDocuments(final Graph[] documentGraphs, final AbstractThesaurusLanguageMap<ConceptSet> thesaurusLanguageMap)
    {
        if (documentGraphs.length == 0) return null;
        if (thesaurusLanguageMap == null) return null;

        final ConceptSet conceptSet = thesaurusLanguageMap.getUnionConceptSet();
        final float[] counts = new float[documentGraphs[0].getRowCount()];
        
        for (final Graph graph : documentGraphs)
        {
            final Nodeset concepts = graph.getTargetNodeset();
            
            graph.forEachEdge(new Graph.IForEachEdge() {
                public boolean edge(int row, int col, float value) {
                    if (conceptSet.contains(concepts.getNodeId(col))) counts[row] += 1.0f;
                    return true;
                }
            });
        }
        
        return new TFloatArrayList(counts);
    }

    /**
     * Per-language thesaurus. The constructor limits it to the distinct non-null languages given,
     * and sets no mask when languages is null.
     */
    class ThesaurusLanguageMap extends AbstractThesaurusLanguageMap<ConceptSet>
    {
        ThesaurusLanguageMap(TextParserLanguage[] languages)
        {
            if (languages != null)
            {
                EnumSet<TextParserLanguage> mask = EnumSet.noneOf(TextParserLanguage.class);
                for (TextParserLanguage language : languages) if (language != null) mask.add(language); 
                setLanguageMask(mask);
            }
        }
        
        @Override
        protected ConceptSet allocateConceptSet() { return new ConceptSet(); }
    }    

    /**
     * Single-set thesaurus: allocateConceptSet returns null, and addThesaurusLine puts each
     * accepted line's cleaned first token into one shared set, which getUnionConceptSet returns.
     */
    class SingleLanguageAgentThesaurus extends AbstractThesaurusLanguageMap<ConceptSet>
    {
        final ConceptSet conceptSet = new ConceptSet();
        public ConceptSet getUnionConceptSet() { return conceptSet; }

        @Override
        protected ConceptSet allocateConceptSet() { return null; }

        @Override
        protected void addThesaurusLine(String[] lineTokens) throws Exception {
            String[] filteredTokens = applyLineFilter(lineTokens);
            if ((filteredTokens != null) && (filteredTokens.length > 0)) {
                // The concept is taken from the first entry of the unfiltered tokens; an empty
                // cleaned ID is skipped.
                String conceptId = ThesaurusFileRegistry.cleanConceptFrom(lineTokens[0]);
                if (StringUtils.isNotEmpty(conceptId)) conceptSet.add(conceptId); 
            }
        }        
    }

    /**
     * Runs getClassification for every registry on a sample DyNetML file and prints the sum of
     * each result, or null.
     */
    public static void main(String[] v) throws Exception
    {
        DocumentClassifier dc = new DocumentClassifier();
        
        String xmlFile = "d:/bend/Sample Bend Data.xml";
        MetaMatrix metaMatrix = DynetmlImporter.readFileAsMetaMatrix(xmlFile);
    
        String[] documentGraphNames = {"Message x Concept"};

        for (ThesaurusFileRegistry fileRegistry : ThesaurusFileRegistry.values())
        {
            float[] classification = dc.getClassification(metaMatrix, documentGraphNames, fileRegistry.name());
            if (classification == null)
                System.out.println(fileRegistry + " = null");
            else
            {
                TFloatArrayList ta = new TFloatArrayList(classification);
                System.out.println(fileRegistry + " = " + ta.sum());
            }
        }
    }
}
