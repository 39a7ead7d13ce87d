package edu.cmu.casos.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File chooser with an image options accessory. The options appear only while the selected filter
 * includes png or jpg.
 */
public class CasosImageChooser
	extends CasosFileChooser
{
	private ImageOptions options = new ImageOptions();

	public CasosImageChooser(PreferencesModel preferencesModel)
	{
		super(preferencesModel);
		this.setAccessory(options);
		// Receives the chooser's property changes. A filter change rebuilds the options panel.
		this.addPropertyChangeListener(options);
	}

	public boolean useGrayscale()
	{
		return options.useGrayscale();
	}

	/**
	 * Percent. It is -1 until an image filter has been selected once.
	 */
	public int getScale()
	{
		return options.getScale();
	}

	/**
	 * A JPanel used for selecting additional options when picking 
	 * a file for image output
	 *
	 */
	private class ImageOptions
		extends JPanel
		implements PropertyChangeListener
	{
		// Buttons and selectors for setting image options
		private JCheckBox grayscale;
		private JSpinner scale;
        private JComboBox dpi;

        // Model for the scale spinner
		private SpinnerModel scaleModel;


		// Panel containing all the interactive components
		private JPanel imagePanel;

		/**
		 * Constructor for the new Panel. Builds an empty Panel, ready for use
		 * in the accessory window of a JFileChooser.
		 */
		public ImageOptions()
		{

			setLayout(new BorderLayout(5,5));
			// Set the title border
			setBorder(new TitledBorder("Image Options"));

			// Create the image panel
			imagePanel = new JPanel();
			// Fixed 200x200 size keeps the accessory the same whether or not the options are
			// shown.
			imagePanel.setPreferredSize(new Dimension(200,200));
			imagePanel.setMinimumSize(new Dimension(200,200));

			add(imagePanel, BorderLayout.CENTER);
		}

		/**
		 * Model checked? Return the truth.
		 *
		 * @return The output grayscaling preference
		 */
		public boolean useGrayscale()
		{
			if (grayscale != null)
			{
				return grayscale.isSelected();
			}
			else
			{
				return false;
			}
		}

		/**
		 * Returns the value inside the scale selection box.
		 *
		 * @return The output scaling value
		 */
		public int getScale()
		{
			if (scale == null)
			{
				// No spinner has been built yet, because no image filter has been chosen.
				return -1;
			}
			else
			{
				// The model was created with int arguments, so its values are Integers.
				return ((Integer) scale.getValue()).intValue();
			}
		}

		/**
		 * When a property changes in the JFileChooser, decide what to do with
		 * it. We're looking for a change in file types selected. If the type
		 * of file is valid for image saving, we want to enable our additional
		 * options.
		 *
		 * @param evt The resulting property change from our JFileChooser
		 */
		public void propertyChange(PropertyChangeEvent evt)
		{
			// Check to see if the filter has changed
			if ( "fileFilterChanged".equals(evt.getPropertyName()) )
			{
				Object obj = evt.getNewValue();

				if (obj == null)
				{
					return;
				}
				else
				{
					// Assumes every filter offered by this chooser is a FileNameExtensionFilter.
					FileNameExtensionFilter filter = (FileNameExtensionFilter) obj;

					if (obj != null)
					{
						boolean validExtension = false;

						// Case-insensitive match, and any listed extension counts. A filter
						// listing "gif" and "PNG" enables the options.
						for (int i = 0; i < filter.getExtensions().length; i++)
						{
							String extension = filter.getExtensions()[i];

							if ( extension.equalsIgnoreCase("png")
								|| extension.equalsIgnoreCase("jpg") )
							{
								validExtension = true;
							}
						}

						if (validExtension)
						{
							SpringLayout springLayout = new SpringLayout();
							// Rebuilt with a new checkbox and spinner on each image filter change,
							// so earlier choices reset to unchecked and 100%.
							imagePanel.removeAll();
							imagePanel.setLayout(springLayout);

							// Rebuild the image panel
							grayscale = new JCheckBox("Grayscale");

							// Starts at 100%, ranges from 10% to 1000%, and steps by 10.
							scaleModel = new SpinnerNumberModel(100, 10, 1000, 10);
							scale = new JSpinner(scaleModel);

							JLabel scaleLabel = new JLabel("Desired Scale (%)");

							imagePanel.add(scale);
							imagePanel.add(scaleLabel);
							imagePanel.add(grayscale);

							imagePanel.setPreferredSize(new Dimension(200, 200));
							imagePanel.setMinimumSize(new Dimension(200, 200));

							// Grayscale layout setup
							springLayout.putConstraint(SpringLayout.NORTH, grayscale, 5,
								SpringLayout.NORTH, imagePanel);
							springLayout.putConstraint(SpringLayout.WEST, grayscale, 2,
								SpringLayout.WEST, imagePanel);

							// Scaling label placement setup
							springLayout.putConstraint(SpringLayout.NORTH, scaleLabel, 15,
								SpringLayout.SOUTH, grayscale);
							springLayout.putConstraint(SpringLayout.WEST, scaleLabel, 0,
								SpringLayout.WEST, grayscale);

							// Scaling spinner placement setup
							springLayout.putConstraint(SpringLayout.NORTH, scale, 0,
								SpringLayout.NORTH, scaleLabel);
							// The negative offset puts the spinner's right edge 15 pixels inside
							// the panel's right edge.
							springLayout.putConstraint(SpringLayout.EAST, scale, -15,
								SpringLayout.EAST, imagePanel);
						}
						else
						{
							// Non-image filter: the panel is emptied and scale is set back to 100,
							// so getScale then returns 100, not -1. The new checkbox is never
							// added to the panel, so useGrayscale reports false.
							imagePanel.removeAll();

							// Set defaults
							if (grayscale != null)
							{
								grayscale.setSelected(false);
							}

							if (scale != null)
							{
								scale.setValue(100);
							}

							SpringLayout springLayout = new SpringLayout();
							imagePanel.setLayout(springLayout);

							// Rebuild the image panel
							grayscale = new JCheckBox("Grayscale");

							// Grayscale layout setup
							springLayout.putConstraint(SpringLayout.NORTH, grayscale, 5,
								SpringLayout.NORTH, imagePanel);
							springLayout.putConstraint(SpringLayout.WEST, grayscale, 2,
								SpringLayout.WEST, imagePanel);
						}
					}

				}

				// validate is needed after components are removed or added, so the layout reflects
				// the change.
				repaint();
				validate();
				imagePanel.repaint();
			}
		}
	}

}
