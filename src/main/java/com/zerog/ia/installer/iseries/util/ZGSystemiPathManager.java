/*
 * Lazily creates one shared path manager and returns it on every call. In a designer it tries to
 * load a design-time class by name, and falls back to a plain instance if that fails. All other
 * methods here do nothing: path methods return their input unchanged, and the queries return null
 * or false.
 */
package com.zerog.ia.installer.iseries.util;

import com.zerog.util.ObjectKeeper;

import java.beans.Beans;

public class ZGSystemiPathManager {
	
	private static ZGSystemiPathManager instance = null;

	/**
	 * Returns the shared path manager, loading the design-time manager when running inside a designer.
	 * 
	 * @return ZGSystemiPathManager
	 */
	public static ZGSystemiPathManager getInstance() {
        if (instance == null) {       
		    if (Beans.isDesignTime()) {
			    try {
				    // A ClassCastException from a loaded class that is not a subclass is also
				    // caught, so the code still falls back to a plain instance.
				    instance = (ZGSystemiPathManager)Class.forName("com.zerog.ia.designer.util.ZGDesignTimePathManager").newInstance();
			    } catch (Exception e) {
				    System.err.println("** ZGPathManager.getInstance(): error loading design-time manager:");
				    e.printStackTrace();
				    instance = new ZGSystemiPathManager();
			    }
		    } else {
			    instance = new ZGSystemiPathManager();
		    }
		    // Registration happens once, whichever branch created the instance.
		    ObjectKeeper.addObject(instance);
	    } //-- end if
		return instance;
	}

	public void initialize(boolean absolutize) {
	}

	public void initialize() {
	
	}

	public void setMergeMode(boolean mergeMode, String paths){

	}

	public void setAccessPaths(Object paths) {	
	}
	
	public String[][] getAccessPaths(){
		// Returns null, not an empty array, so callers must check before indexing.
		return null;
	}
	
	public String createPathBasedOnAccessPath(String s) {
		return s;
	}
	
	public String getSubstitutedFilePath(String s) {
		return s;
	}
	
	public String restorePath(String s) {
		return s;
	}
	
	public void addAccessPath(String s1, String s2){
		
	}

	public void removeAccessPath(String s) {
	
	}
	
	/**
	 * @return boolean
	 */
	public boolean isMergeModeActive() {
		return false;
	}
	
	public void deactivateMergeMode() {
	
	}
	
	public void restoreMergeMode() {
	
	}
	
	/**
	 * @param s
	 * @return boolean
	 */
	public boolean startsWithAccessPath(String s) {
		return false;
	}

}
