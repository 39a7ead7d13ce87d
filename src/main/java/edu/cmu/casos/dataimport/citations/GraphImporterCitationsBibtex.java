/*
 * Reads BibTeX files with the jbibtex library and feeds each entry into the shared citation
 * import. readInto parses the whole file into a database, then reuses one BibTexCitation, whose
 * parse clears it, maps the entry type to a venue type and field choice, and reads fields through
 * BibTexStrings, which turns LaTeX markup into plain text. The constructor seeds the import
 * options so URL, DOI, PMCID, PMID and volume become article properties and ISSN a venue property.
 */
package edu.cmu.casos.dataimport.citations;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.util.FileUtils;

import java.io.Reader;
import java.util.List;
import java.util.Map;

import org.jbibtex.BibTeXDatabase;
import org.jbibtex.BibTeXEntry;
import org.jbibtex.BibTeXParser;
import org.jbibtex.CharacterFilterReader;
import org.jbibtex.Key;
import org.jbibtex.LaTeXObject;
import org.jbibtex.LaTeXParser;
import org.jbibtex.LaTeXPrinter;
import org.jbibtex.ParseException;
import org.jbibtex.Value;

public class GraphImporterCitationsBibtex extends GraphImporterCitations {

	/**
	 * Keys for fields that BibTeXEntry has no constant for; used by Field and as map keys in the
	 * import options.
	 */
	private static final Key KEY_KEYWORDS = new Key("keywords");
	private static final Key KEY_ISSN = new Key("issn");
	private static final Key KEY_LANGUAGE = new Key("language");
	private static final Key KEY_PMID = new Key("pmid");
	private static final Key KEY_PMCID = new Key("pmcid");
	private static final Key KEY_PAGES = new Key("pages");
	private static final Key KEY_SHORTTITLE = new Key("shorttitle");
	private static final Key KEY_FILE = new Key("file");
	private static final Key KEY_ABSTRACT = new Key("abstract");
	private static final Key KEY_COPYRIGHT = new Key("copyright");

	public GraphImporterCitationsBibtex() {
		super();
		getImportOptions().articleAttributeMap.put(Field.URL.getBibtexKey(), new PropertyIdentity("URL", IPropertyIdentity.Type.URI));
		getImportOptions().articleAttributeMap.put(Field.DOI.getBibtexKey(), new PropertyIdentity("DOI", IPropertyIdentity.Type.CATEGORY_TEXT));
		getImportOptions().articleAttributeMap.put(Field.PMCID.getBibtexKey(), new PropertyIdentity("PMCID", IPropertyIdentity.Type.CATEGORY_TEXT));
		getImportOptions().articleAttributeMap.put(Field.PMID.getBibtexKey(), new PropertyIdentity("PMID", IPropertyIdentity.Type.CATEGORY_TEXT));
		getImportOptions().articleAttributeMap.put(Field.VOLUME.getBibtexKey(), new PropertyIdentity("Volume", IPropertyIdentity.Type.TEXT));
		getImportOptions().venueAttributeMap.put(Field.ISSN.getBibtexKey(), new PropertyIdentity("ISSN", IPropertyIdentity.Type.CATEGORY_TEXT));
	}

	@Override
	protected void readInto(String filename, final DynamicMetaNetwork metaNetwork) throws Exception {
		// The file is read as UTF-8 and passed through jbibtex's CharacterFilterReader, then
		// parsed in full before any node is made.
		try (Reader reader = FileUtils.createUtf8Reader(filename)) {
			final CharacterFilterReader filterReader = new CharacterFilterReader(reader);
			final BibTeXParser p = new BibTeXParser();
			final BibTeXDatabase db = p.parseFully(filterReader);

			BibTexCitation entry = new BibTexCitation();
			int rawCount = 0;
			for (BibTeXEntry rawEntry : db.getEntries().values()) {
				// Cancelling returns at once, keeping the nodes made from earlier entries.
				if (isCanceled()) {
					return;
				}
				fireProgress("Parsing BibTex entries...", ++rawCount, db.getEntries().values().size());
				// parse clears the shared entry first, so no field carries over between records.
				entry.parse(rawEntry);
				createNodesAndNetworks(entry, metaNetwork);
			}
		}
	}

	class BibTexStrings {
		private final StringUtils.StripInvalidXMLCharacters stripInvalidXml = new StringUtils.StripInvalidXMLCharacters();
		private final LaTeXParser latexParser;
		private final LaTeXPrinter latexPrinter;

		BibTexStrings() throws ParseException {
			this.latexParser = new LaTeXParser();
			this.latexPrinter = new LaTeXPrinter();
		}

		/**
		 * Returns null when the field is absent, which callers treat as no value.
		 */
		public String get(BibTeXEntry entry, Key key) throws ParseException {
			final Value value = entry.getField(key);
			if (value == null) {
				return null;

			}
			return convert(value.toUserString());
		}

		/**
		 * Null or empty input is returned as is. Otherwise invalid XML characters are stripped,
		 * line breaks and dollar signs become spaces, and the text is parsed as LaTeX and printed
		 * back as plain text. If parsing fails, one outer pair of braces is removed, so "{Network
		 * Science}" becomes "Network Science".
		 */
		String convert(String string) throws ParseException {
			if ((string == null) || string.isEmpty()) {
				return string;
			}
			string = this.stripInvalidXml.run(string);
			try {
				final String latex = string.replaceAll("[\r\n$]", " ");
				final List<LaTeXObject> objects = this.latexParser.parse(latex);
				string = this.latexPrinter.print(objects);
			} catch (Exception ex) {
				// not valid LaTeX: return the raw text without its enclosing braces
				final int lastIndexOf = string.length() - 1;
				if ((string.charAt(0) == '{') && (string.charAt(lastIndexOf) == '}')) {
					string = string.substring(1, lastIndexOf);
				}
			}
			return string;
		}

	}

	/**
	 * Names the BibTeX fields this importer knows; toString gives the lower-case constant name,
	 * for example "booktitle".
	 */
	static public enum Field {
		TITLE(BibTeXEntry.KEY_TITLE),
		VOLUME(BibTeXEntry.KEY_VOLUME),
		ISSN(KEY_ISSN),
		DOI(BibTeXEntry.KEY_DOI),
		LANGUAGE(KEY_LANGUAGE),
		NUMBER(BibTeXEntry.KEY_NUMBER),
		JOURNAL(BibTeXEntry.KEY_JOURNAL),
		AUTHOR(BibTeXEntry.KEY_AUTHOR),
		MONTH(BibTeXEntry.KEY_MONTH),
		YEAR(BibTeXEntry.KEY_YEAR),
		PMID(KEY_PMID),
		PMCID(KEY_PMCID),
		PAGES(KEY_PAGES),
		SHORTTITLE(KEY_SHORTTITLE),
		URL(BibTeXEntry.KEY_URL),
		FILE(KEY_FILE),
		KEYWORDS(KEY_KEYWORDS),
		ABSTRACT(KEY_ABSTRACT),
		BOOKTITLE(BibTeXEntry.KEY_BOOKTITLE),
		COPYRIGHT(KEY_COPYRIGHT),;

		Key bibtexKey;

		private Field() {
		}

		private Field(Key key) {
			this.bibtexKey = key;
		}

		public Key getBibtexKey() {
			return this.bibtexKey;
		}

		@Override
		public String toString() {
			return name().toLowerCase();
		}
	}

	class BibTexCitation extends Citation {

		final BibTexStrings stringConverter;

		BibTexCitation() throws ParseException {
			this.stringConverter = new BibTexStrings();
		}

		/**
		 * Entry type decides venue kind and field: article is a journal, book and inbook become
		 * BOOK but still read the journal field, incollection reads booktitle as a book, and
		 * inproceedings and conference read booktitle as proceedings; any other type stays OTHER
		 * with the journal field.
		 */
		public void parse(BibTeXEntry rawEntry) throws ParseException {
			clear();
			final Key entryType = rawEntry.getType();
			final ParserFields fields = new ParserFields();
			this.venueType = VenueType.OTHER;
			if (BibTeXEntry.TYPE_ARTICLE.equals(entryType)) {
				this.venueType = VenueType.JOURNAL;
			} else if (BibTeXEntry.TYPE_BOOK.equals(entryType) || BibTeXEntry.TYPE_INBOOK.equals(entryType)) {
				this.venueType = VenueType.BOOK;
			} else if (BibTeXEntry.TYPE_INCOLLECTION.equals(entryType)) {
				this.venueType = VenueType.BOOK;
				fields.venue = Field.BOOKTITLE;
			} else if (BibTeXEntry.TYPE_INPROCEEDINGS.equals(entryType) || BibTeXEntry.TYPE_CONFERENCE.equals(entryType)) {
				this.venueType = VenueType.CONFERENCE_PROCEEDING;
				fields.venue = Field.BOOKTITLE;
			}
			parse(rawEntry, fields);
		}

		private void parse(BibTeXEntry rawEntry, ParserFields fields) throws ParseException {
			final CitationImportOptions importOptions = getImportOptions();

			// With the default ParserFields the article id is the title, so entries with the same
			// title merge into one article node, and a missing title leads to a generated id.
			this.articleId = this.stringConverter.get(rawEntry, fields.article.getBibtexKey());
			parseAttributeValues(rawEntry, importOptions.articleAttributeMap, this.articleAttributeValues);

			this.title = this.stringConverter.get(rawEntry, fields.title.bibtexKey);
			// Only the year field is used as the date; month is not read.
			this.date = this.stringConverter.get(rawEntry, BibTeXEntry.KEY_YEAR);

			this.venueId = this.stringConverter.get(rawEntry, fields.venue.bibtexKey);
			parseAttributeValues(rawEntry, importOptions.venueAttributeMap, this.venueAttributeValues);

			String authors = this.stringConverter.get(rawEntry, BibTeXEntry.KEY_AUTHOR);
			if (authors != null) {
				// Splits on the whole word "and", so "Smith, J. and Doe, A." gives two authors,
				// while names holding "and" inside a word, such as "Ferdinand", stay whole.
				for (String token : authors.split("\\band\\b")) {
					this.authorIds.add(token.trim()); // may contain embedded spaces
				}
			}

			String keywords = this.stringConverter.get(rawEntry, KEY_KEYWORDS);
			if (keywords != null) {
				// Comma-separated keywords, for example "networks, graphs", give two topics.
				for (String token : keywords.split(",")) {
					// Keywords are trimmed, so " networks" and "networks" become the same
					// topic node.
					this.topicIds.add(token.trim());
				}
			}
		}

		/**
		 * Copies each mapped field that the entry has and that is non-empty into the citation's
		 * attribute map under the mapped property.
		 */
		private void parseAttributeValues(BibTeXEntry rawEntry, final Map<Object, PropertyIdentity> importOptionsAttributes,
				final Map<IPropertyIdentity, String> citationAttributes) throws ParseException {
			for (Map.Entry<Object, PropertyIdentity> mapEntry : importOptionsAttributes.entrySet()) {
				// Map keys are typed Object; only jbibtex Key entries are read, and a key of any
				// other type is skipped.
				if (mapEntry.getKey() instanceof Key) {
					final String value = this.stringConverter.get(rawEntry, (Key) mapEntry.getKey());
					if (org.apache.commons.lang.StringUtils.isNotEmpty(value)) {
						citationAttributes.put(mapEntry.getValue(), value);
					}
				}
			}
		}
	}

	/**
	 * Defaults for plain entries: the title names the article and the journal names the venue;
	 * parse overrides venue for some entry types.
	 */
	static class ParserFields {
		Field article = Field.TITLE;
		Field title = Field.TITLE;
		Field venue = Field.JOURNAL;
	}
}
