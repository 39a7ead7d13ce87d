package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.dataimport.JsonUtils;
import edu.cmu.casos.dataimport.json.JsonField;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import org.json.JSONObject;

/**
 * Imports the NexaIntelligence Twitter JSON format, recording the search id of each tweet.
 */
public class GraphImporterTwitterNexaIntelligence extends GraphImporterTwitterJSON {

	private String currentSearchId;
	/**
	 * Registered as a custom attribute so the "nexalogy.search" path is copied into the tweet
	 * node.
	 */
	private static IPropertyIdentity NEXA_SEARCH_ID = new PropertyIdentity("NexaIntelligence Search Id", IPropertyIdentity.Type.CATEGORY_TEXT, true);

	public GraphImporterTwitterNexaIntelligence() {
		TwitterCustomAttributeJson customAttributeJson = new TwitterCustomAttributeJson(TwitterNodeset.TWEET, NEXA_SEARCH_ID);
		customAttributeJson.jsonField = new JsonField("nexalogy.search", String.class);
		this.addCustomAttribute(customAttributeJson);
	}

	@Override
	protected void parseTweetInfo(Diagnostics diagnostics, DynamicMetaNetwork metaNetwork, ITweetInfo tweetInfo) throws Exception {
		// currentSearchId is set from this tweet's "nexalogy" block, or cleared when it is absent,
		// before super creates the tweet node. So getOrCreateTweetNode tags the node with this
		// tweet's own search id.
		JSONObject nexaIntelligence = JsonUtils.getSafeObject(((ITweetInfoJson) tweetInfo).getJsonObject(), "nexalogy");
		this.currentSearchId = null;
		if (nexaIntelligence != null) {
			this.currentSearchId = JsonUtils.getSafeString(nexaIntelligence, "search");
		}
		super.parseTweetInfo(diagnostics, metaNetwork, tweetInfo);
	}

	@Override
	protected OrgNode getOrCreateTweetNode(Nodeset tweetNodeset, String tweetId) {
		OrgNode tweetNode = super.getOrCreateTweetNode(tweetNodeset, tweetId);
		tweetNode.addProperty(NEXA_SEARCH_ID, this.currentSearchId);
		return tweetNode;
	}
}
