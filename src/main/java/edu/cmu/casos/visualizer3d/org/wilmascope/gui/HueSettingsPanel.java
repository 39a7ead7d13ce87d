package edu.cmu.casos.visualizer3d.org.wilmascope.gui;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Chooses the range of hues (0 to 1, red through blue and back to red) that values are colored
 * with; each label shows the color of its end of the range.
 */
public class HueSettingsPanel extends JPanel {
    /**
     * Slider steps are hundredths of a hue: a value of 60 gives a hue of 0.6.
     */
    private final JSlider minHue = new JSlider(0, 100, 0);
    private final JSlider maxHue = new JSlider(0, 100, 60);

    public HueSettingsPanel() {
        // Two rows; each addRow call fills one row with its label and then its slider.
        super(new GridLayout(2, 2));
        addRow("Min hue", minHue);
        addRow("Max hue", maxHue);
    }

    private void addRow(String text, final JSlider slider) {
        final JLabel label = new JLabel(text);
        label.setOpaque(true);
        // The label is coloured at once, not only after the first change. Saturation and
        // brightness are full, so 0 and 100 both show red.
        label.setBackground(Color.getHSBColor(slider.getValue() / 100f, 1, 1));
        slider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                label.setBackground(Color.getHSBColor(slider.getValue() / 100f, 1, 1));
            }
        });
        add(label);
        add(slider);
    }

    public float getMinHue() {
        return minHue.getValue() / 100f;
    }

    public float getMaxHue() {
        return maxHue.getValue() / 100f;
    }
}
