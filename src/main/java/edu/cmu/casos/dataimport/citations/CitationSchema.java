/*
 * Describes the citation dataset to the schema framework: four node sets, the article-centred
 * networks filled straight from records, the node attributes, and networks derived from those. The
 * constructor hands every constant of each nested enum to DatasetSchema, so adding a constant
 * registers it. Network ids are built from the node set ids unless one is given, which ties each
 * network's name to the labels of its endpoints.
 */
package edu.cmu.casos.dataimport.citations;

import edu.cmu.casos.dataimport.EnumUtility;
import edu.cmu.casos.dataimport.schema.DatasetSchema;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

public class CitationSchema extends DatasetSchema {
	public CitationSchema() {
		super("citation");
		setNodesets(Nodeset.values());
		setProperties(Attribute.values());
		setGraphs(Network.values());
		setDerivedGraphs(DerivedNetwork.values());
	}

	@Override
	public String toString() {
		// Display name of the schema; the type name passed to the superclass is "citation".
		return "Bibliography & Citation";
	}

	static public enum Nodeset implements EnumUtility.IEnumNodeset {
		ARTICLE("Article", NodesetType.Task),
		AUTHOR("Author", NodesetType.Agent),
		TOPIC("Topic", NodesetType.Knowledge),
		VENUE("Publication Venue", NodesetType.Location),
		;

		/**
		 * Display id, also the text that Network ids are built from.
		 */
		String id;
		private NodesetType type;

		private Nodeset(String id, NodesetType type) {
			this.id = id;
			this.type = type;
		}

		@Override
		public NodesetType getType() {
			return this.type;
		}

		@Override
		public String getId() {
			return this.id;
		}

	}

	static public enum Network implements EnumUtility.IEnumNetwork {
		ARTICLE_AUTHOR(Nodeset.ARTICLE, Nodeset.AUTHOR),
		ARTICLE_TOPIC(Nodeset.ARTICLE, Nodeset.TOPIC),
		ARTICLE_VENUE(Nodeset.ARTICLE, Nodeset.VENUE),
		ARTICLE_CITATION(Nodeset.ARTICLE, Nodeset.ARTICLE),
		;

		private Nodeset sourceNodeset;
		private Nodeset targetNodeset;
		String id;

		/**
		 * A null id falls back to "source x target" from the node set ids, for example
		 * ARTICLE_AUTHOR gets "Article x Author" and ARTICLE_CITATION gets "Article x Article".
		 */
		private Network(Nodeset sourceNodeset, Nodeset targetNodeset, String id) {
			this.sourceNodeset = sourceNodeset;
			this.targetNodeset = targetNodeset;
			this.id = id != null ? id : sourceNodeset.id + " x " + targetNodeset.id;
		}

		private Network(Nodeset source, Nodeset target) {
			this(source, target, null);
		}

		@Override
		public EnumUtility.IEnumNodeset getSource() {
			return this.sourceNodeset;
		}

		@Override
		public EnumUtility.IEnumNodeset getTarget() {
			return this.targetNodeset;
		}

		@Override
		public String getId() {
			return this.id;
		}

		/**
		 * Returns false for every constant, so no network here is declared binary.
		 */
		@Override
		public boolean isBinary() {
			return false;
		}
	}

	static public enum Attribute implements EnumUtility.IEnumAttribute{
		TITLE("ArticleTitle", Nodeset.ARTICLE, IPropertyIdentity.Type.TEXT, true),
		DATE("Date", Nodeset.ARTICLE, IPropertyIdentity.Type.CATEGORY_TEXT, true),
		VENUE_TYPE("Type", Nodeset.VENUE, IPropertyIdentity.Type.CATEGORY_TEXT, true),
		;

		private String id;
		private Nodeset nodeset;
		private IPropertyIdentity.Type type;

		/**
		 * Reported through isSingleValued; all three attributes are declared single-valued.
		 */
		private boolean singleValued;

		private Attribute(String id, Nodeset nodeset, IPropertyIdentity.Type type, boolean singleValued) {
			this.id = id;
			this.nodeset = nodeset;
			this.type = type;
			this.singleValued = singleValued;
		}

		@Override
		public EnumUtility.IEnumNodeset getNodeset() {
			return this.nodeset;
		}

		@Override
		public IPropertyIdentity.Type getType() {
			return this.type;
		}

		@Override
		public String getPropertyId() {
			return this.id;
		}

		@Override
		public boolean isSingleValued() {
			return this.singleValued;
		}

	}

	/**
	 * Networks computed from the imported ones rather than read from records;
	 * GraphImporterCitations recomputes them per keyframe through DatasetSchemaController.
	 */
	static public enum DerivedNetwork implements EnumUtility.IEnumNetwork {
		AUTHOR_TOPIC(Nodeset.AUTHOR, Nodeset.TOPIC),
		AUTHOR_VENUE(Nodeset.AUTHOR, Nodeset.VENUE),
		CO_AUTHORSHIP(Nodeset.AUTHOR, Nodeset.AUTHOR, "Co-Authorship"),
		VENUE_CO_AUTHORSHIP(Nodeset.VENUE, Nodeset.VENUE, "Publication Venue x Publication Venue - Co-Authorship"),
		TOPIC_TOPIC(Nodeset.TOPIC, Nodeset.TOPIC, "Co-Topic"),
		;

		private Nodeset sourceNodeset;
		private Nodeset targetNodeset;
		private String id;

		private DerivedNetwork(Nodeset sourceNodeset, Nodeset targetNodeset, String id) {
			this.sourceNodeset = sourceNodeset;
			this.targetNodeset = targetNodeset;
			// Unlike Network, the id is resolved by EnumUtility; the two-argument constructor
			// passes null, while constants such as CO_AUTHORSHIP supply their own name.
			this.id = EnumUtility.createDefaultNetworkIdDirect(sourceNodeset, targetNodeset, id);
		}

		private DerivedNetwork(Nodeset source, Nodeset target) {
			this(source, target, null);
		}

		@Override
		public EnumUtility.IEnumNodeset getSource() {
			return this.sourceNodeset;
		}

		@Override
		public EnumUtility.IEnumNodeset getTarget() {
			return this.targetNodeset;
		}

		@Override
		public String getId() {
			return this.id;
		}

		@Override
		public boolean isBinary() {
			return false;
		}

	}

}
