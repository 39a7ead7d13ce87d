/*
 * Mutable holder for one simulation run's settings: a name, an input file, uploaded files,
 * free-form properties, a Condor job file, result and log directories and a case name. Accessors
 * store and return values as given, without checks.
 */
package edu.cmu.casos.sorascs.services.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Simulation {


	/**
	 * The name starts as an empty string, while the other String fields start as null until set.
	 */
	private String name = "";
	private String resultDir;

	private String inputFile;
	/**
	 * The uploads list and props start empty, so addUploads and addProperty work before any
	 * setter. setUploads and setProperty replace them with the caller's own object, and later adds
	 * then change that object.
	 */
	private List<String> uploads = new ArrayList<String>();

	private Properties props = new Properties();
	private String condorJobFile;
	private String logDir;
	private String caseName;

	public void setName(String name){
		this.name = name;
	}
	public String getName(){
		return name;
	}

	public void setResultDir(String dir){
		this.resultDir = dir;
	}
	public String getResultDir(){
		return resultDir;
	}

	public void setInputFile(String file){
		this.inputFile = file;
	}
	public String getInputFile(){
		return inputFile;
	}

	public void addUploads(String uploadFile){
		uploads.add(uploadFile);
	}
	public void setUploads(List<String> uploads){
		this.uploads = uploads;
	}
	/**
	 * Returns the stored list itself, so changes the caller makes show up in this object.
	 */
	public List<String> getUploads(){
		return uploads;
	}

	public void addProperty(String key, String value){
		// Properties is a Hashtable, so a null key or value throws NullPointerException, and an
		// existing key is overwritten.
		props.put(key, value);
	}
	public void setProperty(Properties props){
		this.props = props;
	}
	public Properties getProperty(){
		return props;
	}

	public void setCondorJobFile(String file){
		this.condorJobFile = file;
	}
	public String getCondorJobFile(){
		return condorJobFile;
	}

	public void setLogDir(String dir){
		this.logDir = dir;
	}
	public String getLogDir(){
		return logDir;
	}

	public void setCaseName(String caseName){
		this.caseName = caseName;
	}
	public String getCaseName(){
		return caseName;
	}
}
