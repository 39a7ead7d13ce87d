/*
 * Topic-model settings filled from the form spinners; unset fields keep these defaults.
 */
package edu.cmu.casos.ora.gui.mainview.topicanalysis;

public class TopicAnalysisParameters
{
	public Integer numberOfTopics = 0;
	public Integer iterations = 0;
	
	public Float alpha = 50f;
	public Float beta = 1f;
}
