/*
 * Reads a JSON file of blog posts and builds a dynamic meta-network of bloggers, blog sites, posts
 * and words, with one matrix per post date. readInto hands each JSON object to parseJsonObject,
 * which reuses or creates nodes, sets attributes, links blogger to post and post to blogsite, and
 * can link the post to words from its title and body. createDerivedNetworks then multiplies
 * blogger-to-post with the other two networks to get blogger-level networks, trims rare words and
 * folds them into blogger-to-blogger networks. createDerivedAttributes reads
 * DERIVED_BLOGGER_TO_BLOGSITE, so createDerivedNetworks must run on the same network first.
 */
package edu.cmu.casos.dataimport.blogtrackers;

import edu.cmu.casos.dataimport.DateInfo;
import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.json.JsonSaxReader;
import edu.cmu.casos.dataimport.parsers.AbstractGraphImporterTitleBody;
import edu.cmu.casos.dataimport.text.TextParserLanguage;
import edu.cmu.casos.dataimport.text.TextParsingUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.mainview.algebra.MatrixAlgebraController;
import edu.cmu.casos.ora.gui.mainview.algebra.MatrixOperation;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class BlogtrackersImporter  extends AbstractGraphImporterTitleBody {
    /**
     * HH is the 24-hour field, so an hour such as 13 is read as written.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public BlogtrackersImporter() {
        super("Blogtrackers");
    }

    @Override
    public void setDateInfo(DateInfo info) {
        super.setDateInfo(info);
        // With null info there is no date handling, and parseJsonObject passes a null date to
        // getOrCreateMetaMatrix.
        if (info != null) {
            // The parent stores the info first. This call then replaces any format set earlier, so
            // a date such as 2015-03-04 13:05:00 is parsed with this fixed pattern.
            this.dateInfo.setDateFormatString(DATE_PATTERN);
        }
    }

    protected void readInto(String fileName, final DynamicMetaNetwork network) throws Exception {
        final JsonSaxReader reader = new JsonSaxReader() {
            @Override
            public void parse(JSONObject jsonObject) {
                // Exceptions for one object are printed and swallowed, so one bad post, for
                // example one missing a required field, does not stop the rest of the file.
                try {
                    parseJsonObject(jsonObject,network);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        reader.read(fileName);
    }

    private void parseJsonObject(JSONObject jsonObject, DynamicMetaNetwork network) throws Exception {
        // First check if we've been canceled
        if (isCanceled()) {
            // Returns without touching the network, so after a cancel each later object is skipped
            // at this point.
            return;
        }

        // Date
        String dateString = getString(jsonObject, BlogtrackersJsonField.POSTING_DATE);
        // getOrCreateMetaMatrix picks or creates the keyframe for this date, which groups posts by
        // date; getSecond takes the matrix part of its result.
        MetaDate date = this.dateInfo == null ? null : this.dateInfo.getDate(dateString);
        MetaMatrix matrix = getOrCreateMetaMatrix(getDateInfo(),network,date).getSecond();

        // Blogger
        String bloggerName = getString(jsonObject, BlogtrackersJsonField.BLOGGER);
        // Bloggers and blog sites are keyed by name, so a repeated name reuses its node within
        // this matrix.
        OrgNode blogger = EnumUtility.getOrCreateNode(BlogtrackersNodeset.BLOGGER, matrix, bloggerName);

        // Blogsite
        String blogsiteName = getString(jsonObject, BlogtrackersJsonField.BLOGSITE_NAME);
        OrgNode blogsite = EnumUtility.getOrCreateNode(BlogtrackersNodeset.BLOGSITE, matrix, blogsiteName);

        // Post
        Nodeset post = EnumUtility.getOrCreate(BlogtrackersNodeset.POST, matrix);
        // Ids come from the current post count: with 3 posts present, the new id is "4". Each JSON
        // object therefore makes a new post, even if its content repeats.
        OrgNode postNode = post.getOrCreateNode(Integer.toString(post.getSize()+1));

        // Parse JSON
        String title = getString(jsonObject, BlogtrackersJsonField.TITLE);
        // Post and Permalink are optional, so body and permalink can be null. The other fields
        // throw from get when absent, which ends this object before any node is changed further.
        String body = getString(jsonObject, BlogtrackersJsonField.POST);
        String language = getString(jsonObject, BlogtrackersJsonField.LANGUAGE);
        Integer neg = getInteger(jsonObject, BlogtrackersJsonField.NEGATIVE_EMOTION);
        Integer pos = getInteger(jsonObject, BlogtrackersJsonField.POSITIVE_EMOTION);
        String permalink = getString(jsonObject, BlogtrackersJsonField.PERMALINK);
        String location = getString(jsonObject, BlogtrackersJsonField.LOCATION);

        // Set attribute values
        try {
            // A failure here is printed and does not stop edge creation below, so a post can end
            // up linked but missing some attribute values.
            postNode.setTitle(title);

            EnumUtility.setValue(BlogtrackersAttribute.DATE,postNode,dateString);
            EnumUtility.setValue(BlogtrackersAttribute.LANGUAGE,postNode,language);
            EnumUtility.setValue(BlogtrackersAttribute.NEGATIVE_EMOTION,postNode,neg.toString());
            EnumUtility.setValue(BlogtrackersAttribute.POSITIVE_EMOTION,postNode,pos.toString());
            EnumUtility.setValue(BlogtrackersAttribute.URL,postNode,permalink);
            // Location is stored on the blogsite node, not on the post.
            EnumUtility.setValue(BlogtrackersAttribute.LOCATION,blogsite,location);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Create edges
        try {
            EnumUtility.createEdge(BlogtrackersNetwork.POST_TO_BLOGSITE, matrix, postNode, blogsite);
            EnumUtility.createEdge(BlogtrackersNetwork.BLOGGER_TO_POST, matrix, blogger, postNode);

            // Word parsing reads the LANGUAGE value set above, so this call has to stay after the
            // attribute block.
            populatePostToWord(matrix,postNode,title,body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void createDerivedNetworks(DynamicMetaNetwork network) {
        // Each keyframe is handled on its own, so derived networks only reflect the posts in that
        // time slice.
        for (MetaMatrix matrix : (List<MetaMatrix>) (List) network.getKeyframeList()) {
            createBloggerToWordDerivedNetwork(matrix);
            createBloggerToBlogsiteDerivedNetwork(matrix);

            if (getMinimumWordCount() != null) {
                // Trimming runs after blogger-to-word is built and before the folds, so the
                // shared-words network only counts words that reached the minimum.
                trimWords(matrix, getMinimumWordCount());
            }

            // Derived networks per time slice
            EnumUtility.SparseFoldOptions sparseFoldOptions = new EnumUtility.SparseFoldOptions(true);
            // Each fold turns a blogger-to-X network into a blogger-to-blogger network for what
            // the bloggers share.
            EnumUtility.sparseFold(matrix,sparseFoldOptions,BlogtrackersNetwork.DERIVED_BLOGGER_TO_WORD, BlogtrackersNetwork.DERIVED_BLOGGER_SHARED_WORDS);
            EnumUtility.sparseFold(matrix,sparseFoldOptions,BlogtrackersNetwork.DERIVED_BLOGGER_TO_BLOGSITE, BlogtrackersNetwork.DERIVED_BLOGGER_SHARED_BLOGSITE);
        }
    }

    @Override
    protected void createDerivedAttributes(DynamicMetaNetwork network) {
        for (MetaMatrix matrix : (List<MetaMatrix>) (List) network.getKeyframeList()) {
            // Takes the column degree of the derived blogger-to-blogsite network, which gives each
            // blogsite its links from bloggers as DERIVED_DISTINCT_BLOGGER_COUNT.
            EnumUtility.createColumnDegreeIntegerAttribute(matrix,BlogtrackersNetwork.DERIVED_BLOGGER_TO_BLOGSITE,false,
                                                                       BlogtrackersAttribute.DERIVED_DISTINCT_BLOGGER_COUNT);

            EnumUtility.createColumnDegreeIntegerAttribute(matrix,BlogtrackersNetwork.POST_TO_BLOGSITE,false,
                                                                       BlogtrackersAttribute.DERIVED_POST_COUNT);

            // The row degree of blogger-to-post gives each blogger's post count within this time
            // slice.
            EnumUtility.createRowDegreeIntegerAttribute(matrix,BlogtrackersNetwork.BLOGGER_TO_POST,false,
                                                                     BlogtrackersAttribute.DERIVED_BLOGGER_POST_COUNT);
        }
    }

    private void populatePostToWord(MetaMatrix matrix, OrgNode postNode, String title, String body) {
        // Skips the language lookup and graph creation when neither title words nor body words are
        // wanted.
        if (!this.isParseTitleWords() && !isParseBodyWords()) {
            return;
        }

        try {
            String language = EnumUtility.getValue(BlogtrackersAttribute.LANGUAGE,postNode);
            TextParserLanguage textParserLanguage = null;
            // A language of "unknown" falls back to the English delete list. Any other value goes
            // through TextParserLanguage.parse.
            if ("unknown".equalsIgnoreCase(language)) {
                textParserLanguage = TextParserLanguage.ENGLISH;
            } else {
                textParserLanguage = TextParserLanguage.parse(language);
            }
            // The delete list is chosen for each post, because posts in one file can carry
            // different languages.
            this.wordParser.setDeleteList(this.deleteListMap.get(textParserLanguage));

            // Get or create our nodesets and network
            Nodeset postNodeset = EnumUtility.getOrCreate(BlogtrackersNodeset.POST,matrix);
            Nodeset wordNodeset = EnumUtility.getOrCreate(BlogtrackersNodeset.WORD,matrix);
            Graph postToWordGraph = EnumUtility.getOrCreate(BlogtrackersNetwork.POST_TO_WORD,matrix,postNodeset,wordNodeset);

            if (postToWordGraph != null) {
                // Clear out last results and get new ones
                this.wordParser.clearWords();
                if (this.isParseTitleWords()) {
                    this.wordParser.apply(title);
                }
                if (this.isParseBodyWords()) {
                    this.wordParser.apply(body);
                }

                // Add all the terms we found to the graph
                for (String word : this.wordParser.getWords()) {
                    OrgNode postWordNode = EnumUtility.getOrCreateNode(BlogtrackersNodeset.WORD, matrix, word);
                    // The weight is always 1, however often the word appears, so post-to-word
                    // records only presence.
                    postToWordGraph.setLinkValue(postNode,postWordNode,1.0f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean createBloggerToWordDerivedNetwork(MetaMatrix matrix) {
        // Blogger-to-post (bloggers by posts) times post-to-word (posts by words) gives bloggers
        // by words, where each cell counts the blogger's posts that contain the word. For example,
        // two posts by one blogger that both contain a word give 2.
        MatrixAlgebraController.RunParameters parameters = new MatrixAlgebraController.RunParameters(MatrixOperation.MULTIPLY);
        parameters.graphIdList = Arrays.asList(
                BlogtrackersNetwork.BLOGGER_TO_POST.getId(),
                BlogtrackersNetwork.POST_TO_WORD.getId());
        parameters.transposeList = Arrays.asList(false,false);
        parameters.weightList = Arrays.asList(1.0f,1.0f);

        try {
            return MatrixAlgebraController.run(matrix,parameters,BlogtrackersNetwork.DERIVED_BLOGGER_TO_WORD.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false after printing the exception; the callers shown do not check the result.
        return false;
    }

    private boolean createBloggerToBlogsiteDerivedNetwork(MetaMatrix matrix) {
        // The same product with post-to-blogsite, so each cell counts how many of a blogger's
        // posts are on that blogsite.
        MatrixAlgebraController.RunParameters parameters = new MatrixAlgebraController.RunParameters(MatrixOperation.MULTIPLY);
        parameters.graphIdList = Arrays.asList(
                BlogtrackersNetwork.BLOGGER_TO_POST.getId(),
                BlogtrackersNetwork.POST_TO_BLOGSITE.getId());
        parameters.transposeList = Arrays.asList(false,false);
        parameters.weightList = Arrays.asList(1.0f,1.0f);

        try {
            return MatrixAlgebraController.run(matrix,parameters,BlogtrackersNetwork.DERIVED_BLOGGER_TO_BLOGSITE.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void trimWords(MetaMatrix matrix, int minimumWordCount) {
        Graph bloggerToWordGraph = EnumUtility.get(BlogtrackersNetwork.DERIVED_BLOGGER_TO_WORD,matrix);
        // Nothing is trimmed if the derived network is absent, such as when the multiplication
        // failed.
        if (bloggerToWordGraph != null) {
            TextParsingUtils.trimWordNodesLessThanInDegree(bloggerToWordGraph,false,minimumWordCount);
        }
    }

    /**
     * Utility method to get object at field and check the type.
     */
    private Object get(JSONObject jsonObject, BlogtrackersJsonField field) throws Exception {
        String key = field.id;
        // A missing required field throws, which aborts parseJsonObject for that object; a missing
        // optional field gives null.
        if (!jsonObject.has(key)) {
            if (field.mustExist) {
                throw new Exception("JSONObject is missing field: " + key);
            } else {
                return null;
            }
        }
        if (field.clazz == String.class) {
            return  jsonObject.getString(key);
        } else if (field.clazz == Integer.class) {
            return jsonObject.getInt(key);
        }

        // Only String and Integer fields are read; a field of any other type gives null.
        return null;
    }

    private String getString(JSONObject jsonObject, BlogtrackersJsonField field) throws Exception {
        // The field's declared type is checked before reading, so asking for the wrong kind fails
        // even when the key is present.
        if (field.clazz != String.class) {
            throw new Exception("Requested String from JSONField of type " + field.clazz);
        }
        return (String) get(jsonObject,field);
    }

    private Integer getInteger(JSONObject jsonObject, BlogtrackersJsonField field) throws Exception {
        if (field.clazz != Integer.class) {
            throw new Exception("Requested Integer from JSONField of type " + field.clazz);
        }
        return (Integer) get(jsonObject,field);
    }
}
