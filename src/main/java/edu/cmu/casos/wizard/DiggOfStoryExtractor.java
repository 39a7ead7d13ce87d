/*
 * Fetches comments for one digg ID from story.getComments and returns the JSON text with a "DIGG
 * INFO OUTPUT" header.
 */
package edu.cmu.casos.wizard;

/** 
 * Extract or retrieve information about a digg.
 */

public class DiggOfStoryExtractor {
	
	public static String getDiggInfo(String diggIDStr) {
		String diggOutput = "";
		
		String baseaddr = "http://services.digg.com/1.0/endpoint";
		String getStoryCommentsQuery = baseaddr + "?method=story.getComments" + "&digg_id=" + diggIDStr;
		// Stays empty when nothing was read, because getJSONResponse adds the header only to a
		// non-empty response.
		diggOutput += DiggExtractor.getJSONResponse(getStoryCommentsQuery, "DIGG INFO OUTPUT: ");
		
		return diggOutput;
	}
	
}
