package edu.cmu.casos.metamatrix.parsers.twitter;

/**
 * Importer for TweetTracker twitter files; these are currently parsed the same way as Twitter JSON files.
 */

public class GraphImporterTwitterTweetTrackerJSON extends GraphImporterTwitterJSON {

}
