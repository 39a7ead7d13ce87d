/*
 * A panel that keeps an integer JSlider and a numeric text field showing the same value. The shown
 * value is the slider position times scale, or e raised to that product when log scale is on, and
 * typed text is mapped back the inverse way. Each listener compares before it sets, which stops
 * the two from updating each other without end. Every slider change is also passed to this panel's
 * own change listeners on the event thread.
 */
package edu.cmu.casos.draft.views.viewmodel.rules.dialogs;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;

import javax.swing.BoxLayout;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class JCoordinatedSliderText extends JPanel {

    public final JFormattedTextField textField;

    public final JSlider slider;

    BoxLayout layout;

    protected int orientation;

    /**
     * Multiplier from slider position to shown value; with 0.1, position 25 shows 2.5.
     */
    protected double scale = 1.0;

    protected boolean isLogScale = false;

    public boolean isLogScale() {
        return isLogScale;
    }

    public void setLogScale(boolean logScale) {
        isLogScale = logScale;
    }

    public JCoordinatedSliderText(int sliderOrientation) {

        if (sliderOrientation != SwingConstants.VERTICAL && sliderOrientation != SwingConstants.HORIZONTAL) {
            throw new IllegalArgumentException(
                    "Parameter: 'orientation' must be either SwingConstants.VERTICAL or SwingConstants.HORIZONTAL");
        }

        this.orientation = sliderOrientation;

        textField = new JFormattedTextField(NumberFormat.getInstance());
        slider = new JSlider(sliderOrientation);

        // Replaces the listener list inherited from JComponent with a new one before any listener
        // is added through this class.
        listenerList = new EventListenerList();

        initComponents();
    }

    protected void initComponents() {
        textField.setEditable(true);
        // Set before any scale is configured, so the field starts with the slider's raw position,
        // which is 50 for a new JSlider.
        textField.setValue(slider.getValue());
        textField.setBackground(Color.white);

        textField.setColumns(6);


        textField.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equalsIgnoreCase("value")) {
                    // Set the slider to match the JFormattedTextField
                    double value = ((Number) evt.getNewValue()).doubleValue();
                    int newValue;

                    // if logarithm scale is used, convert the value back to the slider's linear scale
                    if (isLogScale) {
                        // Log mode: with scale 0.1, typing 7.389 gives log 2.00003, divided by 0.1
                        // that is 20.0003, and the slider moves to 20. Zero or a negative value
                        // gives negative infinity or NaN, which the cast turns into
                        // Integer.MIN_VALUE or 0.
                        newValue = (int) (Math.log(value) / scale);
                    } else {
                        // Linear mode: with scale 0.1, typing 2.57 gives 25.7, truncated toward
                        // zero to position 25.
                        newValue = (int) (value / scale);
                    }

                    // If the position is unchanged, the typed number stays as entered; 2.57 over
                    // position 25 keeps showing 2.57.
                    if (newValue != slider.getValue()) {
                        slider.setValue(newValue);
                    }
                }
            }
        });

        slider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                int sliderValue = slider.getValue();
                double newValue;
                if (isLogScale) {
                    newValue = Math.exp(sliderValue * scale);
                } else {
                    newValue = sliderValue * scale;
                }

                // When the slider did move, the text is rewritten from the position, so 2.57 that
                // moved the slider to 25 then shows as 2.5. An equal value is not written back,
                // which ends the slider-text-slider cycle.
                if (newValue != ((Number) textField.getValue()).doubleValue()) {
                    textField.setValue(newValue);
                }
                // Fired on every slider change, whether it came from dragging or from the text
                // field.
                fireChangeEvent(new ChangeEvent(JCoordinatedSliderText.this));
            }
        });

        // configure the layout
        if (orientation == SwingConstants.VERTICAL) {
            layout = new BoxLayout(this, BoxLayout.Y_AXIS);
        } else if (orientation == SwingConstants.HORIZONTAL) {
            layout = new BoxLayout(this, BoxLayout.X_AXIS);
        } else {
            throw new IllegalArgumentException(
                    "Parameter: 'orientation' must be either SwingConstants.VERTICAL or SwingConstants.HORIZONTAL");
        }
        setLayout(layout);

        add(slider);
        add(textField);
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        // Only stored: the slider and the text keep their current values until the next change on
        // either side.
        this.scale = scale;
    }

    /* Listener support */

    public synchronized void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    public synchronized void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    protected synchronized void fireChangeEvent(final ChangeEvent evt) {
        final Object[] listeners = listenerList.getListeners(ChangeListener.class);

        // The listener array is taken now, but delivery happens later on the event dispatch
        // thread. Listeners added or removed in between do not change who receives this event.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < listeners.length; i++) {
                    ((ChangeListener) listeners[i]).stateChanged(evt);
                }
            }
        });
    }

    public double getValue() {
        double value;

        // Derived from the slider, not the text field, so it has the slider's resolution. Scale
        // 0.1 and position 25 give 2.5 even while 2.57 is shown, and in log mode position 20 gives
        // exp(2.0), about 7.389.
        value = (double) slider.getValue();

        if (isLogScale) {
            return Math.exp(value * scale);
        }

        return value * scale;
    }

}
