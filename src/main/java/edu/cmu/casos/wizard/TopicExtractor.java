package edu.cmu.casos.wizard;

public class TopicExtractor {

  /**
   * Gets the full topic list with one call that takes no parameters.
   */
  public static String getTopicInfo() {
    String topicOutput = "";

    //base address of digg.com calls
    String baseaddr = "http://services.digg.com/1.0/endpoint";

    //TOPICS

    //merge API instructions to get topics
    String getTopicsQuery = baseaddr + "?method=topic.getAll";

    topicOutput += DiggExtractor.getJSONResponse(getTopicsQuery,
        "TOPICS OUTPUT: ");

    return topicOutput;
  }
}
