/*
 * A plain holder for one run's settings; LSA leaves the LDA-only fields at these defaults.
 */
package edu.cmu.casos.OraUI.mainview.topicAnalysis;

public class TopicAnalysisParameters {
	public Integer numberOfTopics = 0;

	public Integer iterations = 0;
	public Integer stepSize = 0;
	public Float beta = 1.0f;
}
