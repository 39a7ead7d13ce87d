/*
 * Builds four Digg API query URLs for one story (comments, diggs, info and related stories),
 * fetches each one through DiggExtractor.getJSONResponse with its own label, and returns all the
 * responses joined together. A null optional argument leaves its parameter out of every query that
 * would use it.
 */
package edu.cmu.casos.wizard;

import java.net.URLEncoder;

public class StoryExtractor
{
  
  public static String getStoryInfo(String storyIDStr, String countStr, 
      String maxdateStr, String mindateStr, String sortStr, 
      String thumbnailsizeStr, String relatedStr)
  {
    String storyOutput = "";
    
    //base address of digg.com calls
    String baseaddr = "http://services.digg.com/1.0/endpoint";
    
    //STORY COMMENTS
    
    //merge API instructions to get all story comments
    String getStoryCommentsQuery = baseaddr + "?method=story.getComments&story_id="+storyIDStr;
    // Only non-null options are appended. count, max_date, min_date and sort are shared by the
    // comments and diggs queries, and these values are added without URL encoding.
    if(countStr!=null)
    {
      getStoryCommentsQuery += "&count="+countStr;
    }
    if(maxdateStr!=null)
    {
      getStoryCommentsQuery += "&max_date="+maxdateStr;
    }
    if(mindateStr!=null)
    {
      getStoryCommentsQuery += "&min_date="+mindateStr;
    }
    if(sortStr!=null)
    {
      getStoryCommentsQuery += "&sort="+sortStr;
    }
    
    storyOutput += DiggExtractor.getJSONResponse(getStoryCommentsQuery, 
        "ALL STORY COMMENTS OUTPUT: ");
    
    
    //STORY DIGGS
    
    //merge API instructions to get all story diggs
    String getStoryDiggsQuery = baseaddr + "?method=story.getDiggs&story_id="+storyIDStr;
    if(countStr!=null)
    {
      getStoryDiggsQuery += "&count="+countStr;
    }
    if(maxdateStr!=null)
    {
      getStoryDiggsQuery += "&max_date="+maxdateStr;
    }
    if(mindateStr!=null)
    {
      getStoryDiggsQuery += "&min_date="+mindateStr;
    }
    if(sortStr!=null)
    {
      getStoryDiggsQuery += "&sort="+sortStr;
    }
    
    storyOutput += DiggExtractor.getJSONResponse(getStoryDiggsQuery, 
        "ALL STORY DIGGS OUTPUT: ");
    
    
    
    //STORY INFO
    
    //merge API instructions to get story info
    String getStoryInfoQuery = baseaddr + "?method=story.getInfo&story_id="+storyIDStr;
    // The info query takes only the thumbnail size option.
    if(thumbnailsizeStr!=null)
    {
      getStoryInfoQuery += "&size="+thumbnailsizeStr;
    }
    
    storyOutput += DiggExtractor.getJSONResponse(getStoryInfoQuery, 
        "STORY INFO OUTPUT: ");
    
    
    //RELATED STORIES FOR A STORY
    
    //merge API instructions to get related story info
    String getRelatedStoryQuery = baseaddr + "?method=story.getRelated&story_id="+storyIDStr;
    
  
    if(countStr!=null)
    {
      getRelatedStoryQuery += "&count="+countStr;
    }
    
    // Only the related value is URL-encoded as UTF-8. If encoding fails, the parameter is left
    // out, but the request is still sent.
    if(relatedStr!=null)
    {
      String encodevalue;
      try
      {
        encodevalue = URLEncoder.encode(relatedStr, "UTF-8");
        getRelatedStoryQuery += "&related="+encodevalue;
      }
      catch(Exception ex)
      {
        System.err.println("Related Story Encode Error.");
      }
      
    }
  
    storyOutput += DiggExtractor.getJSONResponse(getRelatedStoryQuery, 
        "RELATED STORY INFO OUTPUT: ");
    
    
    // The result joins the four responses in this order: comments, diggs, info, related. No
    // separator is added here beyond the labels.
    return storyOutput;
  }
}
