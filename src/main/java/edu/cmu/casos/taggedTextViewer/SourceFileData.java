package edu.cmu.casos.taggedTextViewer;

import java.io.File;

/**
 * Represents a single input text document and
 * associated InfoMapped files.
 */
public class SourceFileData {
	/**
	 * Any of the four files may be null; only the network file is checked before use.
	 */
	private File inputFile;
	private File summaryFile;
	private File networkFile;
	private boolean displayed;
	private boolean selectedNode;
	private boolean searchResults;
	private File semanticFile;
	
	/**
	 * Constructor
	 */
	public SourceFileData(File inputFile, File summaryFile, File networkFile, File semanticFile) {
		this.inputFile = inputFile;
		this.summaryFile = summaryFile;
		this.networkFile = networkFile;
		this.semanticFile = semanticFile;
		// All three flags start off false and change only through their setters.
		displayed = false;
		selectedNode = false;
		searchResults = false;
	}
	
	/**
	 * Getter for the input file
	 */
	public File getInputFile() {
		return inputFile;
	}
	
	/**
	 * Getter for the summary file
	 */
	public File getSummaryFile() {
		return summaryFile;
	}
	
	/**
	 * Getter for the network file. If the network file is missing or shorter than
	 * two bytes, use the semantic file instead.
	 */
	public File getNetworkFile() {
		// A network file shorter than two bytes is treated as empty. The semantic file returned in
		// its place may itself be null.
		if (networkFile != null && networkFile.getAbsoluteFile().length() >= 2) {
			return networkFile;
		}
		
		return semanticFile;
	}
	
	/**
	 * Set the visibility property of a relevant file for which this object 
	 * encapsulates data.
	 * @param displayed - Whether the file for which this object encapsulates data has been
	 * displayed in the tagged text viewer (indicates that a toggle button is on).
	 */
	public void setDisplayed(boolean displayed) {
		// Only stores the flag; no listener is told of the change.
		this.displayed = displayed;
	}
	
	/**
	 * Set the selected node property of a relevant file for which this object 
	 * encapsulates data.
	 * @param hasSelectedNode - Whether the file for which this object encapsulates data
	 * has had a selected node reported.
	 */
	public void setSelectedNode(boolean hasSelectedNode) {
		this.selectedNode = hasSelectedNode;
	}
	
	/**
	 * Set the search results property of a relevant file for which this object 
	 * encapsulates data.
	 * @param hasSearchResults - Whether the file for which this object encapsulates data
	 * has had results reported.
	 */
	public void setSearchResults(boolean hasSearchResults) {
		this.searchResults = hasSearchResults;
	}
	
	/**
	 * Getter for the visibility status of the relevant file
	 */
	public boolean isDisplayed() {
		return this.displayed;
	}
	
	/**
	 * Getter for the selected node status of the relevant file
	 */
	public boolean hasSelectedNode() {
		return this.selectedNode;
	}
	
	/**
	 * Getter for the search results status for the relevant file
	 */
	public boolean hasSearchResults() {
		return this.searchResults;
	}
}
