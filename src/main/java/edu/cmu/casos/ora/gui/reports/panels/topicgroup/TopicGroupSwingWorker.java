/*
 * Runs TopicGroupController.computeTopicGroups off the event thread for one meta-network and
 * parameter set fixed at construction. Any exception is caught, so the result is null and
 * getErrorMessage holds an HTML message; callers read it after the worker completes.
 */
package edu.cmu.casos.ora.gui.reports.panels.topicgroup;

import edu.cmu.casos.metamatrix.MetaMatrix;

import javax.swing.SwingWorker;

public class TopicGroupSwingWorker extends SwingWorker<TopicGroups, Void> {
	final MetaMatrix metaMatrix;
	final TopicGroupController.ComputeParameters parameters;
	// Error message stored here by doInBackground and returned after completion by getter below
	private String errorMessage;
	
	public TopicGroupSwingWorker(MetaMatrix inputMetaMatrix, TopicGroupController.ComputeParameters computeParameters) {
		this.metaMatrix = inputMetaMatrix;
		this.parameters = computeParameters;
	}

	@Override
	protected TopicGroups doInBackground() throws Exception {
		TopicGroups topicGroups = null;
		
		try {
			topicGroups = TopicGroupController.computeTopicGroups(metaMatrix, parameters);
		} catch(Exception err) {
			// An exception without a message gets a fixed explanation instead, so the dialog text
			// never ends in "null".
			String errString = err.getMessage()==null?"No agents have shared interaction and concepts.":err.getMessage();
			errorMessage = "<html>There was an error computing Topic Groups:<br>" + errString;
			err.printStackTrace();
		}
		
		return topicGroups;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
}
