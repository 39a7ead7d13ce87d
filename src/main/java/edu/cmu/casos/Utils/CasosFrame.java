/*
 * Frame that restores its window location through WindowLocationManager and remembers split pane
 * divider positions in the preferences model. addSplitPaneListener links a watched component to
 * its split pane and names the pane. Each later resize of that component saves its height or width
 * under the pane's name plus " location", and restorePreferredLocation reads those values back
 * into the dividers. A static icon image, if set beforehand, is applied to every frame built
 * afterwards.
 */
package edu.cmu.casos.Utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JSplitPane;

public class CasosFrame extends JFrame implements ComponentListener
{

	/**
	 * Shared by all frames and applied only in the constructor, so it must be set before frames
	 * are created.
	 */
	private static Image iconImage;
    private final WindowLocationManager locationManager;
    private final PreferencesModel preferencesModel;
	/**
	 * Both tables map the same watched component to its split pane; one is used when resizing, the
	 * other when restoring.
	 */
	private Hashtable<JComponent,JSplitPane> splitPanePanelTable = new Hashtable<JComponent,JSplitPane>();
	private Hashtable<JComponent,JSplitPane> splitPaneNameTable = new Hashtable<JComponent,JSplitPane>();

    public CasosFrame(PreferencesModel preferencesModel) {
        this.preferencesModel = preferencesModel;
		locationManager = new WindowLocationManager(this,preferencesModel);
        if (iconImage != null)
        {
            setIconImage(iconImage);
        }
    }

    public PreferencesModel getPreferencesModel()
    {
        return preferencesModel;
    }

    /**
     * Only split panes added before this call get their dividers restored.
     */
    public void restorePreferredLocation()
	{
        locationManager.init();
		// The frame itself now reports resizes too, but a JFrame is not a JComponent, so those
		// events return early in componentResized.
		this.addComponentListener(this);
		Enumeration keys = splitPaneNameTable.keys();
		while (keys.hasMoreElements())
		{
			JSplitPane jsp = splitPaneNameTable.get( keys.nextElement() );
			String name = jsp.getName();
			// For a pane named "left" the key is "left location"; a null result means no value was
			// ever saved, and the divider is left as is.
			Integer loc = preferencesModel.getIntegerValue(name +  " location");
			if (loc != null)
			{
				jsp.setDividerLocation(loc.intValue());
			}
		}
	}
	
	@Override
	public void componentHidden(ComponentEvent e)
	{}

	public void componentMoved(ComponentEvent e) {}

	public void componentResized(ComponentEvent evt)
	{
		Component c = (Component) evt.getSource();
		String name = c.getName();
	    Dimension newSize = c.getSize();
	    int height = newSize.height;
	    int width = newSize.width;
	    Integer h = null;
	    // Only registered JComponents are tracked; other sources such as this frame stop here.
	    if (!(c instanceof JComponent))
	    {
	     return;
	    }
		JSplitPane jsp = splitPanePanelTable.get(c);
		name = jsp.getName();
		
	    if ( name== null)
	    {
	     throw new java.lang.Error("WindowListener: name must be set using setName()");
	    }
		
		// For a vertical split the watched component's height is stored, otherwise its width; a
		// 300 by 450 component in a vertical split saves 450.
		if (jsp.getOrientation() == JSplitPane.VERTICAL_SPLIT)
		{
			preferencesModel.setIntegerValue(name + " location",height);
		}
		else 
		{
			preferencesModel.setIntegerValue(name + " location",width);		
		}
	}

	public void componentShown(ComponentEvent e) {};
	
	/**
	 * Also registers this frame as the component's listener, so each resize of comp saves a
	 * divider location.
	 */
	public void addSplitPaneListener(JSplitPane jsp, JComponent comp, String name)
	{
		jsp.setName(name);
		this.splitPanePanelTable.put(comp,jsp);
		this.splitPaneNameTable.put(comp,jsp);		
		comp.addComponentListener(this);	
	}

	public static void setSharedIconImage(Image iconImage) {
		CasosFrame.iconImage = iconImage;
	}

	public static Image getSharedIconImage() {
		return iconImage;
	}
}
