/*
 * The fixed leading columns of a survey export. FormatAnalyzer uses their declaration order as
 * column indexes, so reordering them changes its checks.
 */
package edu.cmu.casos.dataimport.surveymonkey;

public enum StandardColumn {
	RESPONDENT_ID("RespondentID"),
	COLLECTOR_ID("CollectorID"),
	START_DATE("StartDate"),
	END_DATE("EndDate"),
	IP_ADDRESS("IP Address"),
	EMAIL_ADDRESS("Email Address"),
 FIRST_NAME("First Name"), LAST_NAME("LastName"),CUSTOM_DATA("Custom Data");

	String label;
	
	private StandardColumn(String label) {
		this.label = label;
	}
	
	public String toString() {
		return label;
	}
	

}
