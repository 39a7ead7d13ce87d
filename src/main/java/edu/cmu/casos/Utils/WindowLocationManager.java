/*
 * Saves a window's position and size into a PreferencesModel as it moves and resizes, and restores
 * them later. Keys are the component name plus one of the four suffix constants, so a window named
 * main stores main x, main y, main width and main height as Integers. The constructor installs the
 * listener only when a model is given; init, called once the window has a name, loads the model if
 * needed and applies the saved values. Only the in-memory model is updated, and writing it to disk
 * is left to PreferencesModel.saveToDisk.
 */
package edu.cmu.casos.Utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Collection;

import javax.swing.JComponent;

public class WindowLocationManager 
{
	public static final String LOCATION_X		= " x";
	public static final String LOCATION_Y		= " y";
	public static final String LOCATION_WIDTH	= " width";
	public static final String LOCATION_HEIGHT	= " height";
	
	private final Window window;
	private final PreferencesModel model;

	public WindowLocationManager(Window window, PreferencesModel model)
	{
		this.window = window;
		this.model = model;
		if (model == null)
			return;
		
		this.window.addComponentListener (
				new ComponentAdapter()
				{
					public void componentMoved (ComponentEvent ce)
					{
						moved (ce);
					}

					public void componentResized (ComponentEvent ce)
					{
						resized (ce);
					}
				}
		);
	}

	public void moved (ComponentEvent ce)
	{
		Component comp = (Component) ce.getSource();
		// Move events from JComponent sources are ignored, and an unnamed window falls back to its
		// class name, whereas resized and init throw Error when the name is null.
		if(comp instanceof JComponent) return;
		String name = comp.getName();
		if (name == null) {
			name = comp.getClass().getName();
		}

		int x = comp.getLocation().x;
		int y = comp.getLocation().y;

		model.setIntegerValue (name + LOCATION_X, x);
		model.setIntegerValue (name + LOCATION_Y, y);
	}

	public void resized (ComponentEvent ce)
	{
		Component comp = (Component) ce.getSource();
		String name = comp.getName();

		int height = comp.getSize().height;
		int width = comp.getSize().width;
		if (name == null) {
			throw new Error ("WindowLocationManager: name must be set using setName()");
		}
		model.setIntegerValue(name + LOCATION_WIDTH, width);
		model.setIntegerValue(name + LOCATION_HEIGHT, height);
	}

	public void init ()
	{
		if (model == null)
			return;
		// Loads from disk only if the model has not yet parsed a file, so the values set since
		// construction are not discarded.
		if (!model.loaded())
			model.loadFromDisk();
		String name = window.getName();
		if (name == null) {
			throw new Error ("WindowListener: name must be set using setName()");
		}
		Integer xloc = model.getIntegerValue (name + LOCATION_X);
		Integer yloc = model.getIntegerValue (name + LOCATION_Y);
		
		if (xloc != null && yloc != null) {
			//if position is off screen, do not set position
			Dimension scrSize = Toolkit.getDefaultToolkit ().getScreenSize ();
			if (xloc < scrSize.width && yloc < scrSize.height)
				window.setLocation(xloc, yloc);
		}
		Integer w = model.getIntegerValue (name + LOCATION_WIDTH);
		Integer h = model.getIntegerValue (name + LOCATION_HEIGHT);

		// Size is applied whether or not the location was restored, but only when both width and
		// height are stored.
		if (w != null && h != null)
			window.setSize(w, h);
	}
	
	public static void removeAllPreferences (PreferencesModel model)
	{
		Collection<PreferencesModel.Preference> coll = model.getCollection();
		for (PreferencesModel.Preference preference : coll) {
			String name = preference.getName();
			// Matches by suffix alone, so any preference whose name ends with one of these strings
			// is removed, whichever window it belongs to.
			if (name.endsWith(LOCATION_X) || name.endsWith(LOCATION_Y) || name.endsWith(LOCATION_WIDTH)
				|| name.endsWith(LOCATION_HEIGHT)) {
				model.remove(preference);
			}
		}
	}
}
