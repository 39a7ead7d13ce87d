/*
 * Static helpers for the DynetML layer: converting dates to and from the two DynetML text patterns
 * and a readable form, building blank meta matrices, loading them from DynetML text or from a file
 * whose importer is chosen from the path, and forming default graph ids. The writer in this
 * package relies on isEmptyDate and createDynetmlDateString to decide whether and how a
 * meta-network date is written. The two shared formatter fields are reused by every call to the
 * two create methods.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.parsers.GraphImporter;
import edu.cmu.casos.metamatrix.parsers.GraphImporterDynetML;
import edu.cmu.casos.metamatrix.parsers.GraphImporterFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MetaMatrixFactory {
	public static final String DYNETML_DATE_FORMAT_PATTERN = "yyyyMMddHHmmss";
	public static final String DYNETML_DATE_TIME_FORMAT_PATTERN = "yyyyMMdd'T'HH':'mm':'ss";
	public static final SimpleDateFormat DYNETML_DATE_FORMAT = new SimpleDateFormat(DYNETML_DATE_TIME_FORMAT_PATTERN);
	public static final SimpleDateFormat PRETTY_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	/**
	 * parse a dynetml date from a string; returns null if it cannot be parsed
	 * @param s
	 */
	public static Date parseDate(String s) {
		Date date = null;
		if(s == null || s.isEmpty())
			return date;

		String fmtPattern = null;
		// A 'T' anywhere selects the full date-time pattern. Otherwise the compact pattern is cut
		// to the input's length, so an 8-character string is read with "yyyyMMdd" and a
		// 10-character one with "yyyyMMddHH". Anything longer than 14 characters returns null
		// without parsing.
		if(s.indexOf('T') >= 0) //check for the dynetml T
			fmtPattern = DYNETML_DATE_TIME_FORMAT_PATTERN;
		else if(s.length() > DYNETML_DATE_FORMAT_PATTERN.length())
			return date;
		else
			fmtPattern = DYNETML_DATE_FORMAT_PATTERN.substring(0,s.length());
		if( !s.isEmpty() ) {
			SimpleDateFormat formatter = new SimpleDateFormat(fmtPattern);
			try {
				// A parse failure is swallowed and leaves date null, which is the documented
				// "cannot be parsed" result.
				date = formatter.parse(s);
			} catch (ParseException e) {
			}
		}

		return date;
	}

	/**
	 * create a dynetml formatted date string
	 * @param date
	 * @return
	 */
	public static String createDynetmlDateString( Date date ) {
		String dateString = "";
		if( date == null ) return dateString;

		dateString = DYNETML_DATE_FORMAT.format(date);
		return dateString;
	}

	/**
	 * create a readable date string
	 * @param date
	 * @return
	 */
	public static String createDateString( Date date ) {
		String dateString = "Before time";
		if( date == null ) return dateString;

		dateString = PRETTY_DATE_FORMAT.format(date);
		return dateString;
	}

	/**
	 * Null and the epoch instant (getTime() of 0) both count as no date.
	 */
	public static boolean isEmptyDate( Date date ) {
		if( date == null) return true;

		return date.getTime() == 0;
	}

	/**
	 * create a blank metamatrix
	 * @param metaMatrixId
	 * @return
	 */
	public static MetaMatrix createBlankMetaMatrix( String metaMatrixId ) {
		MetaMatrix blankMetaMatrix = new MetaMatrix(metaMatrixId);

		return blankMetaMatrix;
	}

	public static MetaMatrix readString( String contentString ) throws Exception {
		GraphImporterDynetML dynetmlImporter = new GraphImporterDynetML();
		return dynetmlImporter.readString(contentString);
	}

	/**
	 * read any type of file and return the meta matrix of the first result
	 * @param file filepath
	 * @return
	 */
	public static MetaMatrix readFile( String file ) throws Exception {
		// The importer type is picked from the path, and if the file yields several results, all
		// but the first are dropped.
		GraphImporter graphImporter = GraphImporterFactory.createGraphImporter(file);
		graphImporter.read(file);
		return graphImporter.getFirstResult().getMetaMatrix();
	}

	public static String createDefaultGraphId( Nodeset sourceNodeClass, Nodeset targetNodeClass) {
		String id="";
		// Gives "A x B" for node classes with ids A and B, or an empty string when either class is
		// null.
		if( sourceNodeClass != null && targetNodeClass != null) {
			id = sourceNodeClass.getId() + " x " + targetNodeClass.getId();
		}
		return id;
	}

	/**
	 * graph must be non-null; its node classes may be null, which yields an empty id.
	 */
	public static String createDefaultGraphId( Graph graph ) {
		return createDefaultGraphId(graph.getSourceNodeClass(), graph.getTargetNodeClass());
	}

	/**
	 * Plain holders with public fields and no checks.
	 */
	public static class GraphData {
		public Nodeset sourceNodeset;
		public Nodeset targetNodeset;
		public String id;
		public GraphData( Nodeset sourceNodeset, Nodeset targetNodeset,String id) {
			this.sourceNodeset = sourceNodeset;
			this.targetNodeset = targetNodeset;
			this.id = id;
		}
	}

	public static class NodesetData{
		public String id;
		public int size;
		public OrganizationFactory.NodesetType type;
	}

	public static class GraphDataNeededException extends Exception{}

}
