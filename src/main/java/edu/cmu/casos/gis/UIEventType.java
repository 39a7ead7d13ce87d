/*
 * Holds an integer event code given at construction; UIEvent uses instances as its source.
 */
package edu.cmu.casos.gis;

public class UIEventType {
	private int event;
	
	public UIEventType(int event){
		this.event = event;
	}
}
