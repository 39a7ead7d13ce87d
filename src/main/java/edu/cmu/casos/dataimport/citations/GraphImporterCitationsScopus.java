/*
 * Reads a comma-delimited Scopus export into a DynamicMetaNetwork. The header row is read first
 * and ScopusCitation.initialize records the column of each known heading; each data row is then
 * parsed through those indices into the inherited citation fields and handed to
 * createNodesAndNetworks. A heading absent from the file leaves its index null and that field is
 * skipped for every row. "Document Type" is mapped through parseVenueType, and the EID column is
 * stored as an article attribute.
 */
package edu.cmu.casos.dataimport.citations;

import edu.cmu.casos.dataimport.table.reader.TableReaderDelimited;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.util.IndexMap;

public class GraphImporterCitationsScopus extends GraphImporterCitations
{
	@Override protected void readInto(String filename, DynamicMetaNetwork metaNetwork) throws Exception
	{
		final ScopusCitation citation = new ScopusCitation();

		try (TableReaderDelimited reader = new TableReaderDelimited(filename, ','))
		{
			// Must run before any parse, which reads the column indices set here.
			citation.initialize(reader.getHeadersAndAdvanceToFirstDataRow());
			while (reader.advance() && !isCanceled())
			{
				citation.parse(reader.getRow());
				// Unlike the RIS reader, every row is passed on without an error check.
				createNodesAndNetworks(citation, metaNetwork);
			}
		}
	}

	/**
	 * Matching is case-insensitive through toLowerCase, so value must not be null; "Article"
	 * lowercases to "article", matches no case and gives OTHER.
	 */
	public VenueType parseVenueType(String value)
	{
		VenueType venue = VenueType.OTHER;

		switch (value.toLowerCase())
		{
			case "book":
				venue = VenueType.BOOK;
				break;
			case "chap":
				venue = VenueType.BOOK_CHAPTER;
				break;
			case "conf":
			case "cpaper":
				venue = VenueType.CONFERENCE_PROCEEDING;
				break;
			case "jfull":
			case "jour":
				venue = VenueType.JOURNAL;
				break;
			case "elec":
				venue = VenueType.WEBSITE;
				break;
			case "mgzn":
				venue = VenueType.MAGAZINE;
				break;
			case "news":
				venue = VenueType.NEWSPAPER;
				break;
		}
		return venue;
	}

	class ScopusCitation extends GraphImporterCitations.Citation
	{
		/**
		 * Column positions in each row, null when the heading is absent.
		 */
		Integer typeIndex;
		Integer authorsIndex;
		Integer titleIndex;
		Integer yearIndex;
		Integer venueIndex;
		Integer keywordsIndex;
		Integer authorsKeywordIndex;
		Integer eidIndex;
		IPropertyIdentity eidProperrtyIdentity;

		public ScopusCitation()
		{
			super();
			// One identity is shared by every row's EID attribute.
			eidProperrtyIdentity = new PropertyIdentity("EID", IPropertyIdentity.Type.CATEGORY_TEXT, true);

		}

		public void initialize(String[] headers)
		{
			IndexMap<String> indices = new IndexMap<String>();

			// Each index looked up below is used directly as a position in the row array, so
			// headers are put in column order.
			for (String header: headers) indices.put(header);

			typeIndex = indices.getIndex("Document Type");
			authorsIndex = indices.getIndex("Authors");
			titleIndex = indices.getIndex("Title");
			yearIndex = indices.getIndex("Year");
			venueIndex = indices.getIndex("Source title");
			keywordsIndex = indices.getIndex("Index Keywords");
			authorsKeywordIndex = indices.getIndex("Author Keywords");
			eidIndex = indices.getIndex("EID");
		}

		public void parse(String[] values)
		{
			// Resets the inherited fields so values from the previous row do not carry over.
			clear();

			// A file without "Document Type" gets the same default as an unknown type code.
			venueType = typeIndex != null ? parseVenueType(values[typeIndex]) : VenueType.OTHER;
			if (eidIndex != null)
			{
				articleAttributeValues.put(eidProperrtyIdentity, values[eidIndex]);
			}

			// Split author ids that are combined into a single string separated by commas.
			if (authorsIndex != null)
			{
				@SuppressWarnings("UnnecessaryLocalVariable") String[] ids = values[authorsIndex].split(",");
				// With embedded commas, pieces are paired: "Smith, J., Doe, A." splits into four
				// pieces and yields "Smith,  J." and " Doe,  A.", keeping the leading spaces; an
				// odd piece count adds no authors at all.
				if (getImportOptions().authorIdsHaveEmbeddedCommas)
				{
					// Unsplit comma-separated names.
					if (ids.length % 2 == 0)
					{
						for (int i = 0; i < ids.length; i += 2) authorIds.add(ids[i] + ", " + ids[i + 1]);
					}
				}
				else {
					// Pieces are not trimmed, so " Doe" keeps its leading space.
					for (String id: ids) authorIds.add(id);
				}
			}

			if (titleIndex != null) title = values[titleIndex];

			if (yearIndex != null) date = values[yearIndex];

			if (venueIndex != null) venueId = values[venueIndex];

			// Split keywords that are combined into a single string separated by semicolons.
			if (keywordsIndex != null)
			{
				// Index keywords and author keywords both go to topicIds, untrimmed.
				for (String keyword: values[keywordsIndex].split(";")) topicIds.add(keyword);
			}
			if (authorsKeywordIndex != null)
			{
				for (String keyword: values[authorsKeywordIndex].split(";")) topicIds.add(keyword);
			}

			// The title doubles as the article id, so rows with equal titles share one id.
			articleId = title; // TODO: what to use for ID?
		}
	}
}
