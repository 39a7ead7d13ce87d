/*
 * Presents nine check boxes, one per location category, and keeps their combined state as a 9-bit
 * mask in a short. Each box maps to one bit constant: updateCounter reads the boxes into the mask,
 * and setBooleanCounter writes a mask back onto the boxes. The mask is refreshed from the boxes
 * only when updateCounter runs, so getBooleanCounter returns the last computed or set value, not
 * the live box state.
 */
package edu.cmu.casos.editors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class geoLocationsPane extends JPanel
{
	private JCheckBox countryBox = new JCheckBox("Countries, States and Regions", true);
	private JCheckBox lakeBox = new JCheckBox("Lakes, Streams and Waterways", true);
	private JCheckBox parkBox;
	private JCheckBox cityBox;
	private JCheckBox roadBox;
	private JCheckBox buildingBox;
	private JCheckBox mountainBox;
	private JCheckBox underwaterBox;
	private JCheckBox forestBox;
	/**
	 * Bit mask of the selected categories; it starts at ALL_ON because every box is created
	 * checked.
	 */
	private short booleanCounter;
	
	/**
	 * Sum of all nine flags, 256+128+64+32+16+8+4+2+1 = 511, so every bit from COUNTRY down to
	 * FOREST is set.
	 */
	public static final short ALL_ON = (short)511;
	/**
	 * Each flag is a distinct power of two, so flags combine with | and are tested with &.
	 */
	public static final short COUNTRY = (short)256;
	public static final short LAKE = (short)128;
	public static final short PARK = (short)64;
	public static final short CITY = (short)32;
	public static final short ROAD = (short)16;
	public static final short BUILDING = (short)8;
	public static final short MOUNTAIN = (short)4;
	public static final short UNDERWATER = (short)2;
	public static final short FOREST = (short)1;
	public static final short ALL_OFF = (short)0;
	
	public geoLocationsPane()
	{
		super();
		parkBox = new JCheckBox("Parks and Specialized Areas", true);
		cityBox = new JCheckBox("Cities and Villages", true);
		roadBox = new JCheckBox("Roads and Infrastructure", true);
		buildingBox = new JCheckBox("Buildings and Landmarks", true);
		mountainBox = new JCheckBox("Mountains and Hills", true);
		underwaterBox = new JCheckBox("Underwater Locations", true);
		forestBox = new JCheckBox("Forests and Wodded Areas", true);
		booleanCounter = ALL_ON;
		
		// The first column holds five boxes and the second holds four; both are top-aligned, so
		// the shorter column is not centred vertically.
		JPanel eastPane = new JPanel();
		eastPane.setAlignmentY(Component.TOP_ALIGNMENT);
		eastPane.setLayout(new BoxLayout(eastPane, BoxLayout.Y_AXIS));
		eastPane.add(countryBox);
		eastPane.add(lakeBox);
		eastPane.add(parkBox);
		eastPane.add(cityBox);
		eastPane.add(roadBox);
		
		JPanel westPane = new JPanel();
		westPane.setAlignmentY(Component.TOP_ALIGNMENT);
		westPane.setLayout(new BoxLayout(westPane, BoxLayout.Y_AXIS));
		westPane.add(buildingBox);
		westPane.add(mountainBox);
		westPane.add(underwaterBox);
		westPane.add(forestBox);
		
		JPanel contentPane = new JPanel();
		contentPane.setAlignmentX(0.5f);
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.X_AXIS));
		contentPane.add(eastPane);
		// Puts a 5-pixel gap between the two columns.
		contentPane.add(Box.createRigidArea(new Dimension(5,5)));
		contentPane.add(westPane);
		
		
		JPanel tempPane = new JPanel();
		tempPane.setLayout(new BoxLayout(tempPane, BoxLayout.Y_AXIS));
		tempPane.add(contentPane);
		
		this.setLayout(new BorderLayout(5,5));
		this.add(tempPane, BorderLayout.CENTER);
		
		
	}
	
	public void updateCounter()
	{
		// Rebuilds the mask from zero so that unchecked boxes clear their bits; with only country
		// and city checked the result is 256|32 = 288.
		booleanCounter = ALL_OFF;
		if(countryBox.isSelected())
			booleanCounter |= COUNTRY;
		if(lakeBox.isSelected())
			booleanCounter |= LAKE;
		if(parkBox.isSelected())
			booleanCounter |= PARK;
		if(cityBox.isSelected())
			booleanCounter |= CITY;
		if(roadBox.isSelected())
			booleanCounter |= ROAD;
		if(buildingBox.isSelected())
			booleanCounter |= BUILDING;
		if(mountainBox.isSelected())
			booleanCounter |= MOUNTAIN;
		if(underwaterBox.isSelected())
			booleanCounter |= UNDERWATER;
		if(forestBox.isSelected())
			booleanCounter |= FOREST;	
	}
	
	public void setBooleanCounter(short num)
	{
		// Stores num unchanged, including any bits above 256, while each box reads only its own
		// bit; for example, 288 checks country and city and unchecks the other seven.
		booleanCounter = num;
		countryBox.setSelected((booleanCounter & COUNTRY) != 0);
		lakeBox.setSelected((booleanCounter & LAKE) != 0);
		parkBox.setSelected((booleanCounter & PARK) != 0);
		cityBox.setSelected((booleanCounter & CITY) != 0);
		roadBox.setSelected((booleanCounter & ROAD) != 0);
		buildingBox.setSelected((booleanCounter & BUILDING) != 0);
		mountainBox.setSelected((booleanCounter & MOUNTAIN) != 0);
		underwaterBox.setSelected((booleanCounter & UNDERWATER) != 0);
		forestBox.setSelected((booleanCounter & FOREST) != 0);
	}
	
	public short getBooleanCounter()
	{
		return(booleanCounter);
	}
}
