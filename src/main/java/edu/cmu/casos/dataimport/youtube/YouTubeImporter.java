/*
 * Imports YouTube JSON into a DynamicMetaNetwork shaped by YouTubeSchema. readInto builds a
 * JsonScript that declares every schema nodeset, four graph bindings pairing a source-id path with
 * a target-id path, and attribute bindings that put JSON values on the nodes found by an id path.
 * It then runs JsonImporter with that script, either into the dynamic network with published_date
 * as the date binding or into its single MetaMatrix. parseWords then turns each comment's
 * displayed text into comment x word edges in every keyframe. createDerivedNetworks recomputes
 * every DerivedNetwork of the schema across all keyframes.
 */
package edu.cmu.casos.dataimport.youtube;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.json.JsonField;
import edu.cmu.casos.dataimport.json.JsonImporter;
import edu.cmu.casos.dataimport.json.JsonScript;
import edu.cmu.casos.dataimport.parsers.AbstractGraphImporterTitleBody;
import edu.cmu.casos.dataimport.schema.DatasetSchemaController;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.largescale.LargeScaleProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Importer for YouTube data.
 */
public class YouTubeImporter extends AbstractGraphImporterTitleBody {
    /**
     * Schema passed to DatasetSchemaController when derived graphs are recomputed; it registers
     * every nodeset, attribute, network and derived network.
     */
    private final YouTubeSchema schema = new YouTubeSchema();
    /**
     * JSON field used as the date binding, only when the import is dynamic.
     */
    private final JsonField publishedDate = new JsonField("published_date", String.class);

    public YouTubeImporter() {
        super("YouTube");
    }

    @Override
    protected void readInto(String inputFilename, DynamicMetaNetwork dmn) throws Exception {
        final JsonScript jsonScript = new JsonScript();

        for (YouTubeSchema.Nodeset nodeset : YouTubeSchema.Nodeset.values()) {
            jsonScript.addNodesetToCreate(nodeset.info);
        }

        // The first field gives the source node id and the second the target, matching each
        // network's source and target nodesets; COMMENT_VIDEO, for example, pairs
        // comment[].comment_id with video_id because comments are its source.
        jsonScript.addGraphBinding(YouTubeSchema.Network.VIDEO_CATEGORY.info, new JsonField("video_id"), new JsonField("category_id"));
        jsonScript.addGraphBinding(YouTubeSchema.Network.VIDEO_CHANNEL.info, new JsonField("video_id"), new JsonField("channel.channel_id"));
        jsonScript.addGraphBinding(YouTubeSchema.Network.COMMENT_VIDEO.info, new JsonField("comment[].comment_id"), new JsonField("video_id"));
        jsonScript.addGraphBinding(YouTubeSchema.Network.COMMENT_COMMENTER.info, new JsonField("comment[].comment_id"), new JsonField("comment[].commenter_id"));


        // Each attribute uses the same id path that the graph bindings use for its nodeset, e.g.
        // video_id for video properties, so the values land on the nodes those graphs connect.
        addAttributeBinding(jsonScript, YouTubeSchema.Attribute.VIDEO_TITLE, new JsonField("video_id"), new JsonField("title"));
        addAttributeBinding(jsonScript, YouTubeSchema.Attribute.VIDEO_LIKES, new JsonField("video_id"), new JsonField("likes"));
        addAttributeBinding(jsonScript, YouTubeSchema.Attribute.VIDEO_DISLIKES, new JsonField("video_id"), new JsonField("dislikes"));
        addAttributeBinding(jsonScript, YouTubeSchema.Attribute.VIDEO_VIEWS, new JsonField("video_id"), new JsonField("views"));
        addAttributeBinding(jsonScript, YouTubeSchema.Attribute.VIDEO_URL, new JsonField("video_id"), new JsonField("video_url"));

        addAttributeBinding(jsonScript, YouTubeSchema.Attribute.CHANNEL_TITLE, new JsonField("channel.channel_id"), new JsonField("channel.channel_name"));
        addAttributeBinding(jsonScript, YouTubeSchema.Attribute.CHANNEL_SUBSCRIBERS, new JsonField("channel.channel_id"), new JsonField("channel.subscribers"));

        addAttributeBinding(jsonScript, YouTubeSchema.Attribute.COMMENT_DISPLAYED, new JsonField("comment[].comment_id"), new JsonField("comment[].comment_displayed"));

        addAttributeBinding(jsonScript, YouTubeSchema.Attribute.COMMENTER_TITLE, new JsonField("comment[].commenter_id"), new JsonField("comment[].commenter_name"));

        final JsonImporter jsonImporter = new JsonImporter();
        jsonImporter.setWorkQueue(getWorkQueue());
        // In dynamic mode the date binding is set before reading into the whole network; otherwise
        // the script is read into dmn.getMetaMatrix() with no date binding.
        if (isDynamic()) {
            jsonScript.setDateBinding(dateInfo, publishedDate);
            jsonImporter.read(inputFilename, jsonScript, dmn);
        } else {
            jsonImporter.read(inputFilename, jsonScript, dmn.getMetaMatrix());
        }


        // ---- WORD PROCESSING   ----------------
        parseWords(dmn);
    }
    /**
     * Sets the progress message even when title-word parsing is turned off, then returns early in
     * that case. For each keyframe it skips any that lack a comment nodeset or the Displayed
     * property, stops when the import is canceled, and links each comment with text to every word
     * the parser finds, at weight 1.
     */
    private void parseWords(DynamicMetaNetwork dmn) throws Exception {
        // Create comment x word networks
        if (getWorkQueue() != null) getWorkQueue().setIndeterminate("Creating comment x word networks...", true);
        if (!isParseTitleWords()) return;

        for (MetaMatrix metaMatrix : dmn.getKeyframeList()) {
            if (isCanceled()) break;
            final Nodeset commentNodeset = EnumUtility.get(YouTubeSchema.Nodeset.COMMENT, metaMatrix);
            if (commentNodeset == null) continue;
            final LargeScaleProperty displayProperty = commentNodeset.getNodeProperty(YouTubeSchema.Attribute.COMMENT_DISPLAYED.getPropertyId());
            if (displayProperty == null) continue;


            // getOrCreate reuses an existing word nodeset and comment x word graph, so words from
            // every comment in a keyframe collect in one nodeset.
            final Nodeset wordNodeset = EnumUtility.getOrCreate(YouTubeSchema.Nodeset.WORD, metaMatrix);
            final Graph commentWordGraph = EnumUtility.getOrCreate(YouTubeSchema.Network.COMMENT_WORD, metaMatrix, commentNodeset, wordNodeset);

            for (int nodeIndex = 0; nodeIndex < commentNodeset.size(); nodeIndex++) {
                final String messageText = displayProperty.getTextValue(nodeIndex);
                if (messageText == null) continue;

                // Clearing first keeps the previous comment's words out of this comment's word
                // nodes and edges.
                wordParser.clearWords();
                wordParser.apply(messageText);
                wordNodeset.addNodes(wordParser.getWords());


                // Node ids come from the same index as the text, so each comment's edges start at
                // the comment whose text was parsed.
                final String commentId = commentNodeset.getNodeId(nodeIndex);
                for (String wordNodeId : wordParser.getWords()) {
                    commentWordGraph.createEdge(commentId, wordNodeId, 1f);
                }
            }

        }
    }


    /**
     * Builds a PropertyIdentity from the attribute's property id and type with true as the third
     * argument, and binds it on the attribute's own nodeset, keyed by idField and filled from
     * valueField.
     */
    private void addAttributeBinding(JsonScript jsonScript, YouTubeSchema.Attribute attributeInfo, JsonField idField, JsonField valueField) {
        final PropertyIdentity propertyIdentity = new PropertyIdentity(attributeInfo.getPropertyId(), attributeInfo.getType(), true);
        jsonScript.addAttributeBinding(attributeInfo.getNodeset().info, idField, propertyIdentity, valueField);
    }

    /**
     * Collects the ids of every DerivedNetwork constant and recomputes those graphs over all
     * keyframes as one compound series. Any exception is printed and not rethrown, so the import
     * finishes without the derived graphs.
     */
    @Override
    protected void createDerivedNetworks(DynamicMetaNetwork dmn) {
        if (getWorkQueue() != null)
            getWorkQueue().setIndeterminate("Creating derived networks...", true);

        final List<String> derivedIdList = new ArrayList<String>();
        for (YouTubeSchema.DerivedNetwork network : YouTubeSchema.DerivedNetwork.values()) {
            derivedIdList.add(network.getId());
        }
        final String[] derivedIds = derivedIdList.toArray(new String[0]);

        try {
            final MetaMatrixCompoundSeries compoundSeries = new MetaMatrixCompoundSeries(dmn.getKeyframeList());
            DatasetSchemaController.recomputeDerivedGraphs(schema, derivedIds, true, compoundSeries, getWorkQueue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
