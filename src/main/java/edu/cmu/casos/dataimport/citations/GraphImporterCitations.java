/*
 * Turns parsed citation records into nodes and edges of a dynamic meta-network, leaving the
 * reading of files to subclasses. A subclass fills a Citation and calls createNodesAndNetworks,
 * which picks a keyframe from the record's date, then creates the article node with its
 * attributes, the venue with its type, and author and topic nodes, each linked to the article.
 * After import, createDerivedNetworks runs the schema's derived-network rules on each keyframe
 * separately. The import options, read by subclasses through getImportOptions, decide which record
 * fields become node properties.
 */
package edu.cmu.casos.dataimport.citations;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dataimport.parsers.AbstractGraphImporterReadInto;
import edu.cmu.casos.dataimport.schema.DatasetSchemaController;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base importer for bibliography and citation files.
 */
public abstract class GraphImporterCitations extends AbstractGraphImporterReadInto {

	/**
	 * Schema whose derived networks are recomputed in createDerivedNetworks.
	 */
	private CitationSchema dataSchema = new CitationSchema();
	private CitationImportOptions importOptions = new CitationImportOptions();

	public GraphImporterCitations() {
		super("Bibliography & Citations");
	}

	public CitationImportOptions getImportOptions() {
		return this.importOptions;
	}

	/**
	 * Replaces the whole options object, which drops any defaults a subclass constructor put into
	 * the old maps, so it must be called before import starts.
	 */
	public void setImportOptions(CitationImportOptions options) {
		this.importOptions = options;
	}

	/**
	 * Only dynamic imports use dates: the record's date string is parsed with the importer's date
	 * settings and rounded to the aggregation period, so records in the same period share a
	 * keyframe. Static imports, and records with an empty or unparseable date, pass a null date.
	 */
	private MetaMatrix getOrCreateKeyframe(Citation citation, DynamicMetaNetwork metaNetwork) {
		Date keyframeDate = null;
		if (this.isDynamic()) {
			try {
				final String dateString = citation.getDate();
				if (StringUtils.isNotEmpty(dateString)) {
					final Date parsedDate = this.dateInfo.getDate(dateString);
					keyframeDate = MetaDateUtils.createAggregateDate(parsedDate, this.getDateInfo().getAggregationOption(), this.getDateInfo().getAggregationAmount());
				}
			} catch (Exception ex) {
				// unparseable date: use the undated keyframe
				keyframeDate = null;
			}
		}
		final MetaMatrix keyframe = metaNetwork.getOrCreateKeyframeMetaNetwork(keyframeDate);
		return keyframe;
	}

	protected void createNodesAndNetworks(Citation entry, DynamicMetaNetwork metaNetwork) throws Exception {
		final MetaMatrix keyframe = getOrCreateKeyframe(entry, metaNetwork);

		final Nodeset articleNodeset = EnumUtility.getOrCreate(CitationSchema.Nodeset.ARTICLE, keyframe);
		String articleId = entry.getArticleId();
		if (StringUtils.isEmpty(articleId)) {
			// Records without an id get one generated from the current node count, for example
			// "A5" when the keyframe already holds four articles.
			articleId = "A" + String.valueOf(articleNodeset.size() + 1);
		}
		final OrgNode articleNode = articleNodeset.getOrCreateNode(articleId);
		EnumUtility.setValue(CitationSchema.Attribute.TITLE, articleNode, entry.getTitle());
		EnumUtility.setValue(CitationSchema.Attribute.DATE, articleNode, entry.getDate());
		for (Map.Entry<IPropertyIdentity, String> e : entry.articleAttributeValues.entrySet()) {
			// Values are trimmed before storing; keys are the properties chosen by the import
			// options.
			articleNode.addProperty(e.getKey(), e.getValue().trim());
		}

		/*
		 * venue and the article to which it belongs
		 */
		OrgNode venueNode = null;
		final String venueId = entry.getVenueId();
		// The venue node, its attributes, its type and the article edge are only created when the
		// record names a venue.
		if (StringUtils.isNotEmpty(venueId)) {
			venueNode = EnumUtility.getOrCreateNode(CitationSchema.Nodeset.VENUE, keyframe, venueId);
			for (Map.Entry<IPropertyIdentity, String> e : entry.venueAttributeValues.entrySet()) {
				venueNode.addProperty(e.getKey(), e.getValue().trim());
			}
			final VenueType venueType = entry.getVenueType();
			// Stored on the venue node as the type's text form.
			EnumUtility.setValue(CitationSchema.Attribute.VENUE_TYPE, venueNode, venueType.toString());
			EnumUtility.createEdge(CitationSchema.Network.ARTICLE_VENUE, keyframe, articleNode, venueNode);
		}

		/*
		 * Authors
		 */
		for (String authorId : entry.getAuthorIds()) {
			final OrgNode authorNode = EnumUtility.getOrCreateNode(CitationSchema.Nodeset.AUTHOR, keyframe, authorId);
			EnumUtility.createEdge(CitationSchema.Network.ARTICLE_AUTHOR, keyframe, articleNode, authorNode);
		}

		/*
		 * Topics
		 */
		for (String topicId : entry.getTopicIds()) {
			final OrgNode topicNode = EnumUtility.getOrCreateNode(CitationSchema.Nodeset.TOPIC, keyframe, topicId);
			EnumUtility.createEdge(CitationSchema.Network.ARTICLE_TOPIC, keyframe, articleNode, topicNode);
		}
	}

	@Override
	protected void createDerivedNetworks(DynamicMetaNetwork metaNetwork) {
		final List<MetaMatrix> keyframes = (List<MetaMatrix>) (List) metaNetwork.getKeyframeList();
		for (MetaMatrix keyframe : keyframes) {
			// Each keyframe is wrapped in its own one-element series, so derived networks such as
			// co-authorship only count links within that keyframe, not across time periods.
			DatasetSchemaController.recomputeAllDerivedData(this.dataSchema, new MetaMatrixCompoundSeries(new MetaMatrix[] { keyframe }), this.getWorkQueue());
		}
	}

	/**
	 * Mutable holder for one parsed record; subclasses fill the protected fields directly, and a
	 * parser can reuse one instance by calling clear before each record.
	 */
	static protected class Citation {

		protected String articleId;
		protected List<String> authorIds = new ArrayList<String>();
		protected String venueId;
		protected VenueType venueType = VenueType.OTHER;
		protected Map<IPropertyIdentity, String> venueAttributeValues = new TreeMap<IPropertyIdentity, String>();
		protected List<String> topicIds = new ArrayList<String>();
		protected String date;
		protected String title;
		protected Map<IPropertyIdentity, String> articleAttributeValues = new TreeMap<IPropertyIdentity, String>();

		protected boolean isError;

		public String getArticleId() {
			return this.articleId;
		}

		public List<String> getAuthorIds() {
			return this.authorIds;
		}

		public List<String> getTopicIds() {
			return this.topicIds;
		}

		public String getVenueId() {
			return this.venueId;
		}

		public VenueType getVenueType() {
			return this.venueType;
		}

		public Map<IPropertyIdentity, String> getArticleAttributeValues() {
			return this.articleAttributeValues;
		}

		public Map<IPropertyIdentity, String> getVenueAttributeValues() {
			return this.venueAttributeValues;
		}

		public String getDate() {
			return this.date;
		}

		public boolean isError() {
			return this.isError;
		}

		public String getTitle() {
			return this.title;
		}

		/**
		 * Resets every per-record field except venueType, which parsers set themselves for each
		 * record, as the BibTeX parser does.
		 */
		public void clear() {
			this.isError = false;
			this.articleId = null;
			this.authorIds.clear();
			this.topicIds.clear();
			this.venueId = null;
			this.date = null;
			this.title = null;
			this.articleAttributeValues.clear();
			this.venueAttributeValues.clear();
		}

	}

}
