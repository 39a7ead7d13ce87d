/*
 * Lists the analysis pages, each with the display title its constructor stores in title.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis.preview;

public enum AnalysisType {
	SUMMARY("Summary"),
	GENERAL("General Options"),
	NODESET("Filter by Nodeset"), 
	NETWORK("Filter by Network"), 
	EDGE("Filter by Link Value"), 
	COMPONENT("Filter by Component"), 
	NODE("Filter by Node");

	String title;

    AnalysisType(String title) {
        this.title = title;
    }
}
