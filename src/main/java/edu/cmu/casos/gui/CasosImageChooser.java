/*
 * Adds an options panel to the file chooser offering grayscale, optional legend saving and a scale
 * percentage, and shows the printed size the scaled image would have at four DPI values. The
 * chooser forwards its property changes to the inner panel, which rebuilds its controls each time
 * the selected filter changes. Filters with a png or jpg extension get the full set of controls;
 * other filters leave the panel empty. The public getters read the inner panel's current controls,
 * so before any image filter is chosen they report false and -1. Print sizes come from the parent
 * component's current pixel size multiplied by the scale.
 */
package edu.cmu.casos.gui;

import edu.cmu.casos.util.PreferencesModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Here, we extend the standard {@code CasosFileChooser} to add an
 * additional "accessory" panel that provides supplementary options
 * for saving the network as an image.  These options can be either
 * displayed by themselves, or in conjunction with a checkbox allowing
 * users to save the network legend as well.
 */

@SuppressWarnings("serial")
public class CasosImageChooser extends CasosFileChooser {

    /**
     * Serves both as the displayed accessory and as the listener for this chooser's property
     * changes.
     */
    private ImageOptions options;
    /**
     * When false, the Save Legend checkbox is still created but hidden.
     */
    private boolean showLegendOption;
    /**
     * Its current width and height, scaled by the spinner percentage, give the pixel size used for
     * the print size estimates; it must be non-null once an image filter is selected.
     */
    private Component parent;

    /**
     * Creates a new image chooser
     */
    public CasosImageChooser(PreferencesModel prefs, boolean legend, Component parent) {
        super(prefs);
        this.showLegendOption = legend;
        this.options = new ImageOptions();
        this.parent = parent;

        // The panel must be both installed and registered as a listener; without the listener it
        // never leaves its initial blank state.
        this.setAccessory(options);
        this.addPropertyChangeListener(options);
    }

    /**
     * Returns the state of the GrayScale checkbox
     */
    public boolean useGrayscale() {
        return options.useGrayscale();
    }

    /**
     * Returns the degree to which the image is scaled
     */
    public int getScale() {
        return options.getScale();
    }

    /**
     * Returns the state of the Show Legend checkbox
     */
    public boolean includeLegend() {
        return options.includeLegend();
    }

    /**
     * The controls are created lazily in propertyChange, so every control field is null until the
     * first image filter is selected, which is why each getter checks for null.
     */
    private class ImageOptions extends JPanel implements PropertyChangeListener {
        private JCheckBox grayscale;
        private JCheckBox includeLegend;
        private JSpinner scale;
        private JComboBox dpi;
        private SpinnerModel scaleModel;
        private JPanel imagePanel;
        private JPanel dpiPanel;

        public ImageOptions() {
            this.setLayout(new BorderLayout(5, 5));

            this.setBorder(new TitledBorder("Image Options"));

            // Starts as an empty 200 by 200 placeholder so the chooser reserves room for the
            // options before any filter event fills it.
            this.imagePanel = new JPanel();
            this.imagePanel.setPreferredSize(new Dimension(200, 200));
            this.imagePanel.setMinimumSize(new Dimension(200, 200));
            this.add(this.imagePanel, BorderLayout.CENTER);
        }

        /**
         * Returns the state of the GrayScale checkbox
         */
        public boolean useGrayscale() {
            if (this.grayscale != null) {
                return this.grayscale.isSelected();
            } else
                return false;
        }

        /**
         * Returns the degree to which the image is scaled
         */
        public int getScale() {
            // -1 means no image filter has been selected yet; otherwise the spinner holds a whole
            // percentage from 10 to 10000.
            if (this.scale == null)
                return -1;
            else
                return (Integer) this.scale.getValue();
        }

        /**
         * Returns the state of the Show Legend checkbox
         */
        public boolean includeLegend() {
            if (this.includeLegend != null) {
                return this.includeLegend.isSelected();
            } else
                return false;
        }

        /**
         * Formats the printed size in inches of an image with the given pixel size at the given DPI
         */
        private String getDPIDimensions(int dpi, int width, int height) {
            // Float division keeps the fraction: 1200 pixels at 300 DPI gives 4.0, printed as 4.00
            // by the two-decimal pattern.
            float w = (float) width / dpi;
            float h = (float) height / dpi;

            DecimalFormat df = new DecimalFormat("0.00");

            String sh = df.format(h);
            String sw = df.format(w);

            // Width comes first, e.g. 1200 by 900 pixels at 300 DPI gives 4.00" x 3.00".
            return sw + "\" x " + sh + "\"";
        }

        /**
         * Rebuilds the Print Size labels from the current scale; it runs on every spinner change
         * and once when the image controls are built, and needs dpiPanel and scale to exist
         * already.
         */
        private void resetDPIPanel() {
            this.dpiPanel.removeAll();
            this.dpiPanel.setLayout(new BoxLayout(this.dpiPanel, BoxLayout.Y_AXIS));
            this.dpiPanel.setToolTipText("<html>DPI (Dots per Inch) is used as a measure of a printer's resolution.  <br/>Higher DPI equals higher print quality.  <br/>The same image printed at different DPI's will result in two differently sized images.</html>");

            // Turns the percentage into a factor, e.g. a scale of 150 with an 800 by 600 parent
            // gives s = 1.5 and a 1200 by 900 pixel image, which prints at 8.00" x 6.00" at 150
            // DPI; the int cast drops fractional pixels.
            double s = this.getScale()/100.;
            int w = (int) (s * parent.getWidth());
            int h = (int) (s * parent.getHeight());

            JLabel textOption1 = new JLabel(" at 150  DPI: " + getDPIDimensions(150, w, h));
            JLabel textOption2 = new JLabel(" at 300  DPI: " + getDPIDimensions(300, w, h));
            JLabel textOption3 = new JLabel(" at 600  DPI: " + getDPIDimensions(600, w, h));
            JLabel textOption4 = new JLabel(" at 1200 DPI: " + getDPIDimensions(1200, w, h));

            this.dpiPanel.add(textOption1);
            this.dpiPanel.add(textOption2);
            this.dpiPanel.add(textOption3);
            this.dpiPanel.add(textOption4);

            // The labels were replaced after layout, so the panel must be validated again for them
            // to appear.
            this.repaint();
            this.validate();
            this.imagePanel.repaint();


        }

        /**
         * Updates the panel in the image chooser if the user
         * switches from an image extension (ie. png, jpg) to a
         * non-image extension (ie. txt, tab-delimited etc), this way
         * image options are removed
         */
        public void propertyChange(PropertyChangeEvent e) {
            // Only filter changes matter; every other chooser property change is ignored.
            if ("fileFilterChanged".equals(e.getPropertyName())) {
                final Object obj = e.getNewValue();

                if (obj == null) {
                    return;
                }

                // Every filter the chooser offers is taken to be a FileNameExtensionFilter; any
                // other filter type makes this cast throw ClassCastException.
                FileNameExtensionFilter filter = (FileNameExtensionFilter) obj;

                if (obj != null) {
                    boolean isImage = false;
                    // A filter counts as an image filter if any of its extensions is png or jpg,
                    // ignoring case; other formats such as gif do not.
                    for (int i = 0; i < filter.getExtensions().length; ++i) {
                        String ext = filter.getExtensions()[i];
                        if (ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("jpg"))
                            isImage = true;
                    }


                    if (isImage) {
                        // Each switch to an image filter builds fresh controls, so grayscale and
                        // legend start unchecked and the scale returns to 100 every time.
                        SpringLayout layout = new SpringLayout();
                        imagePanel.removeAll();
                        imagePanel.setLayout(layout);

                        grayscale = new JCheckBox("Grayscale");
                        includeLegend = new JCheckBox("Save Legend");

                        // The scale starts at 100 percent and steps by 10 between 10 and 10000.
                        scaleModel = new SpinnerNumberModel(100, 10, 10000, 10);
                        scale = new JSpinner(scaleModel);

                        // Recomputes print sizes whenever the scale changes, including when the
                        // non-image branch resets it to 100.
                        scale.addChangeListener(new ChangeListener() {
                            public void stateChanged(ChangeEvent e) {
                                resetDPIPanel();
                            }
                        });

                        JLabel scaleLabel = new JLabel("Desired Scale (%)");

                        dpiPanel = new JPanel();
                        dpiPanel.setBorder(new TitledBorder("Print Size"));

                        // Runs only after dpiPanel and scale exist, since resetDPIPanel reads
                        // both.
                        resetDPIPanel();

                        imagePanel.add(includeLegend);
                        imagePanel.add(scale);
                        imagePanel.add(scaleLabel);
                        imagePanel.add(grayscale);
                        imagePanel.add(dpiPanel);


                        imagePanel.setPreferredSize(new Dimension(200, 200));
                        imagePanel.setMinimumSize(new Dimension(200, 200));

                        // The two checkboxes and the scale label stack down the left edge with 15
                        // pixel gaps, starting 5 pixels from the top.
                        layout.putConstraint(SpringLayout.NORTH, includeLegend, 5, SpringLayout.NORTH, imagePanel);
                        layout.putConstraint(SpringLayout.WEST, includeLegend, 2, SpringLayout.WEST, imagePanel);

                        layout.putConstraint(SpringLayout.NORTH, grayscale, 15, SpringLayout.SOUTH, includeLegend);
                        layout.putConstraint(SpringLayout.WEST, grayscale, 0, SpringLayout.WEST, includeLegend);

                        layout.putConstraint(SpringLayout.NORTH, scaleLabel, 15, SpringLayout.SOUTH, grayscale);
                        layout.putConstraint(SpringLayout.WEST, scaleLabel, 0, SpringLayout.WEST, grayscale);

                        // The spinner shares the label's top edge and sits 15 pixels in from the
                        // right edge, on the same row as its label.
                        layout.putConstraint(SpringLayout.NORTH, scale, 0, SpringLayout.NORTH, scaleLabel);
                        layout.putConstraint(SpringLayout.EAST, scale, -15, SpringLayout.EAST, imagePanel);

                        // The print size panel fills the space below the spinner, with 5 pixel
                        // margins on the remaining sides.
                        layout.putConstraint(SpringLayout.NORTH, dpiPanel, 5, SpringLayout.SOUTH, scale);
                        layout.putConstraint(SpringLayout.WEST, dpiPanel, 5, SpringLayout.WEST, imagePanel);
                        layout.putConstraint(SpringLayout.SOUTH, dpiPanel, -5, SpringLayout.SOUTH, imagePanel);
                        layout.putConstraint(SpringLayout.EAST, dpiPanel, -5, SpringLayout.EAST, imagePanel);


                        // The grayscale constraints above are anchored to includeLegend, so it is
                        // hidden rather than removed from the panel.
                        if (!showLegendOption)
                            includeLegend.setVisible(false);

                    } else {
                        // Non-image filters clear the panel and reset grayscale and scale, so
                        // useGrayscale and getScale report false and 100 while such a filter is
                        // selected.
                        imagePanel.removeAll();

                        if (grayscale != null)
                            this.grayscale.setSelected(false);

                        if (scale != null)
                            scale.setValue(100);

                        SpringLayout layout = new SpringLayout();
                        imagePanel.setLayout(layout);

                        grayscale = new JCheckBox("Grayscale");

                        layout.putConstraint(SpringLayout.NORTH, grayscale, 5, SpringLayout.NORTH, imagePanel);
                        layout.putConstraint(SpringLayout.WEST, grayscale, 2, SpringLayout.WEST, imagePanel);

                    }
                }
                // Lays the accessory out again after controls were added or removed, so it
                // reflects the new filter.
                this.repaint();
                this.validate();
                this.imagePanel.repaint();


            }

        }
    }

}
