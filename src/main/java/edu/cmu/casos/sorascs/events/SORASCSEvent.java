/*
 * A persistent record of one service call, which NotificationService queries by the property names
 * eventId, clientId, project, category, user, publishTime and isComplete. The record holds the
 * endpoint in its message and the two SOAP bodies used to poll it. isComplete starts false and is
 * set to true once a poll reports the service done.
 */
package edu.cmu.casos.sorascs.events;

import java.sql.Timestamp;

public class SORASCSEvent {
	/**
	 * Stays 0 until it is set; removeEventByIds matches rows on this value.
	 */
	private int eventId;
	private String clientId;	
	private Timestamp publishTime;
	private String category;
	private String project;
	private String user;
	/**
	 * addEvent stores SERVICE_RUNNING@ followed by the URL here, and callServiceIsDone reads the
	 * endpoint back from after the "@".
	 */
	private String message;
	private String serviceCall;
	private String serviceDoneCall;
	private boolean isComplete = false;
	
	public SORASCSEvent() {

	}

	/**
	 * Leaves eventId, clientId and serviceDoneCall unset; addEvent sets the last two right after
	 * it calls this.
	 */
	public SORASCSEvent(Timestamp publishTime, String category, String project, String user, String message, String serviceCall) {
		this.publishTime = publishTime;
		this.category = category;
		this.project = project;
		this.user = user;
		this.message = message;
		this.serviceCall = serviceCall;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public int getEventId() {
		return this.eventId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientId() {
		return this.clientId;
	}	
	
	public void setPublishTime(Timestamp publishTime) {
		this.publishTime = publishTime;
	}

	public Timestamp getPublishTime() {
		return this.publishTime;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategory() {
		return this.category;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getProject() {
		return project;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getUser() {
		return this.user;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return this.message;
	}
	
	public void setServiceCall(String serviceCall) {
		this.serviceCall = serviceCall;
	}

	public String getServiceCall() {
		return this.serviceCall;
	}

	public void setServiceDoneCall(String serviceDoneCall) {
		this.serviceDoneCall = serviceDoneCall;
	}

	public String getServiceDoneCall() {
		return this.serviceDoneCall;
	}
	
	public void setIsComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}

	/**
	 * The getIsComplete and setIsComplete pair gives the bean property the name isComplete, which
	 * is the name the criteria in NotificationService use.
	 */
	public boolean getIsComplete() {
		return this.isComplete;
	}
	
	@Override
	public String toString() {
		// Writes one name=value line per field, using the platform line separator; a null field
		// prints as "null" and the full SOAP bodies are included.
		StringBuilder out = new StringBuilder();
		String NEW_LINE = System.getProperty("line.separator");
	    // Format it for output
	    out.append("eventId" + "=" + eventId + NEW_LINE);
	    out.append("clientId" + "=" + clientId + NEW_LINE);	    
	    out.append("publishTime" + "=" + publishTime + NEW_LINE);
	    out.append("category" + "=" + category + NEW_LINE);
	    out.append("project" + "=" + project + NEW_LINE);
	    out.append("user" + "=" + user + NEW_LINE);
	    out.append("message" + "=" + message + NEW_LINE);
	    out.append("serviceCall" + "=" + serviceCall + NEW_LINE);
	    out.append("serviceDoneCall" + "=" + serviceDoneCall + NEW_LINE);	    
	    out.append("isComplete" + "=" + isComplete + NEW_LINE);
	    return out.toString();
	}
	
}
