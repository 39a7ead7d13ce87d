/*
 * A settings dialog with two tabs, one for attribute options and one for location check boxes,
 * plus Accept and Cancel buttons whose events this object handles itself. Callers preload each tab
 * with a set...Counter call, show the dialog, then check wasCancelled and read the counters back.
 * Accept makes both tabs recompute their counters from their current controls before disposing.
 * Cancel disposes without recomputing, so the getters return whatever the tabs held before.
 */
package edu.cmu.casos.editors;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

//This creates the dialog that controls the attributes and locations settings.
public class geoSettingsPane extends JDialog implements ActionListener
{
	private JTabbedPane tabbedPane;
	private geoAttributesPane attributesPane;
	private geoLocationsPane locationsPane;
	/**
	 * Set only by the two buttons; it stays false until one of them is pressed.
	 */
	private boolean cancelled;
	private JButton okButton, cancelButton;
	
	public geoSettingsPane(JFrame parent)
	{
		super(parent, "Settings");
		
		//This must be declared before the tabs are made
		tabbedPane = new JTabbedPane();
		tabbedPane.setAlignmentX(0.5f);	
		
		//Make and add the Attributes Tab
		attributesPane = new geoAttributesPane();
		tabbedPane.addTab("Attributes", null, attributesPane,
                "Select settings for Attributes file.");
		
		//Make and add the Locations Tab
		locationsPane = new geoLocationsPane();
		tabbedPane.addTab("Locations", null, locationsPane,
                "Select locations for thesauri files.");
		
		okButton = new JButton("Accept");
		okButton.addActionListener(this);
		// actionPerformed matches this command string rather than the button label, so the label
		// can change freely.
		okButton.setActionCommand("ok");
		
		cancelButton =  new JButton("Cancel");
		cancelButton.addActionListener(this);
		cancelButton.setActionCommand("cancel");
		
		JPanel southPanel = new JPanel();
		southPanel.setAlignmentX(0.5f);
		southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.X_AXIS));
		southPanel.add(okButton);
		southPanel.add(Box.createRigidArea(new Dimension(5,5)));
		southPanel.add(cancelButton);        
		
		JPanel contentPane = new JPanel();
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
		contentPane.add(tabbedPane);
		contentPane.add(southPanel);
		
		this.add(contentPane);
		this.pack();
		
	}
	
	public void actionPerformed(ActionEvent e) 
	{
        String cmd = e.getActionCommand();
        if(cmd.equals("ok"))
        {
        	// The counters must be recomputed here, because the tabs' getters return only the
        	// stored value and would otherwise miss box changes made in the dialog.
        	attributesPane.updateCounter();
        	locationsPane.updateCounter();
        	cancelled = false;
        	this.dispose();
        }
        else if(cmd.equals("cancel"))
        {
        	// The tab counters are left as they were, even though their controls may still show
        	// edits.
        	cancelled = true;
        	this.dispose();
        }
	}
	
	public boolean wasCancelled()
	{
		return(cancelled);
	}
	
	public byte getAttributesBooleanCounter()
	{
		return(attributesPane.getBooleanCounter());
	}
	
	public void setAttributesBooleanCounter(byte num)
	{
		attributesPane.setBooleanCounter(num);
	}
	
	public short getLocationsBooleanCounter()
	{
		return(locationsPane.getBooleanCounter());
	}
	
	public void setLocationsBooleanCounter(short num)
	{
		locationsPane.setBooleanCounter(num);
	}
}
