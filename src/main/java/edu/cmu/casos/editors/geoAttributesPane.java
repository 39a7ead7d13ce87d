/*
 * Shows six check boxes for location attributes and keeps their on/off states packed into one
 * byte, one bit per attribute. updateCounter reads the boxes into the byte, setBooleanCounter
 * writes a byte back onto the boxes, and getBooleanCounter returns whichever was stored last, so
 * callers refresh it from the boxes before reading.
 */
package edu.cmu.casos.editors;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class geoAttributesPane extends JPanel {
	/**
	 * Each box starts selected, which matches the ALL_ON starting value of the counter.
	 */
	private JCheckBox nameBox, latitudeBox, longitudeBox, populationBox, elevationBox, timezoneBox;
	/**
	 * Holds the last stored mask. Ticking a box does not change it until updateCounter runs.
	 */
	private byte booleanCounter = ALL_ON;
	/**
	 * Six low bits, one per attribute, so the mask fits in a byte (63 at most).
	 */
	public final static byte ALL_ON = 0b111111;
	public final static byte NAME = 0b100000;
	public final static byte LATITUDE = 0b010000;
	public final static byte LONGITUDE = 0b001000;
	public final static byte POPULATION = 0b000100;
	public final static byte ELEVATION = 0b000010;
	public final static byte TIMEZONE = 0b000001;
	public final static byte ALL_OFF = 0b000000;
	
	public geoAttributesPane() {
		
		nameBox = new JCheckBox("Name", true);
		latitudeBox = new JCheckBox("Latitude", true);
		longitudeBox = new JCheckBox("Longitude", true);
		populationBox = new JCheckBox("Population", true);
		elevationBox = new JCheckBox("Elevation", true);
		timezoneBox = new JCheckBox("Time zone", true);
		
		JPanel left = new JPanel();
		left.setLayout(new BoxLayout(left, BoxLayout.Y_AXIS));
		left.add(latitudeBox);
		left.add(longitudeBox);
		left.add(populationBox);
		JPanel right = new JPanel();
		right.setLayout(new BoxLayout(right, BoxLayout.Y_AXIS));
		right.add(elevationBox);
		right.add(timezoneBox);
		JPanel td = new JPanel();
		td.setLayout(new BoxLayout(td, BoxLayout.X_AXIS));
		td.add(left);
		td.add(Box.createRigidArea(new Dimension(5,5)));
		td.add(right);
		this.setLayout(new BorderLayout(5,5));
		this.add(td, BorderLayout.CENTER);
		
	}
	
	public void updateCounter(){
		// Rebuilds the mask from zero so that cleared boxes drop their bits. For example, with
		// only Latitude and Time zone ticked the result is 0b010001, which is 17.
		booleanCounter = ALL_OFF;
		if(nameBox.isSelected()) booleanCounter |= NAME;
		if(latitudeBox.isSelected()) booleanCounter |= LATITUDE;
		if(longitudeBox.isSelected()) booleanCounter |= LONGITUDE;
		if(populationBox.isSelected()) booleanCounter |= POPULATION;
		if(elevationBox.isSelected()) booleanCounter |= ELEVATION;
		if(timezoneBox.isSelected()) booleanCounter |= TIMEZONE;
	}
	
	public void setBooleanCounter(byte counter){
		// Each box is set from its own bit, so a saved value such as 17 ticks only Latitude and
		// Time zone.
		booleanCounter = counter;
		nameBox.setSelected((booleanCounter & NAME) != 0);
		latitudeBox.setSelected((booleanCounter & LATITUDE) != 0);
		longitudeBox.setSelected((booleanCounter & LONGITUDE) != 0);
		populationBox.setSelected((booleanCounter & POPULATION) != 0);
		elevationBox.setSelected((booleanCounter & ELEVATION) != 0);
		timezoneBox.setSelected((booleanCounter & TIMEZONE) != 0);
	}
	
	public byte getBooleanCounter(){
		return booleanCounter;
	}
}
