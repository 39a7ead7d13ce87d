/*
 * A small dialog that lets the user step through numbered meta-matrix snapshots with a slider and
 * start or stop the playback of a NetworkAnimation. Input flows both ways: a finished slider move
 * is passed to the animation's sliderUpdated, and the animation reports each step it loads back
 * through setCurrentStep. setCurrentStep detaches the slider listener while it sets the value, so
 * a programmatic move is not echoed back to the animation. Closing the dialog calls closeMenu on
 * the visualizer controller that owns it.
 */
package edu.cmu.casos.visualizer.animation;

import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.visualizer.VisualizerController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public class NetworkAnimationWindow extends CasosDialog {
    private JSlider slider;
    private final NetworkAnimation animation;
    private JLabel statusLabel;
    /**
     * Kept as a field so setCurrentStep can remove and re-add this same listener instance.
     */
    private ChangeListener changeListener;

    /**
     * number is the count of snapshots and becomes the slider maximum; the controller supplies
     * both the parent frame and the preferences model.
     */
    public NetworkAnimationWindow(NetworkAnimation animation, final VisualizerController modalParent, int number) {
        super(modalParent.getFrame(), modalParent.getPreferencesModel());
        setTitle("Time Viewer");
        this.animation = animation;
        
        addComponents(number);
        
        addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent evt) {
                modalParent.closeMenu();
            }
        });
    }
    
    private void addComponents(int number) {
        Box pane = new Box(BoxLayout.PAGE_AXIS);

        statusLabel = new JLabel();
        pane.add(WindowUtils.alignLeft(statusLabel));
        pane.add(Box.createVerticalStrut(5));

        slider = new JSlider();
        slider.setMajorTickSpacing(1);
        slider.setPaintTicks(true);
        slider.setPaintLabels(true);
        slider.setSnapToTicks(true);
        // Slider values are one-based, so with number 3 the ticks read 1, 2, 3 and the animation
        // subtracts one to index its list.
        slider.getModel().setMinimum(1);
        slider.getModel().setMaximum(number);
        WindowUtils.alignLeft(slider);
        
        changeListener = new ChangeListener(){
            public void stateChanged(ChangeEvent e){
                sliderUpdated();
            }
        };        
        slider.addChangeListener(changeListener);
                
        pane.add(slider);        
        pane.add(Box.createVerticalStrut(5));
        
        Box controlPane = new Box(BoxLayout.X_AXIS);
        
        JButton view = new JButton("Play");
        view.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){
                animation.start();
            }
        });
        controlPane.add(view);
        
        JButton stop = new JButton("Stop");
        stop.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){
                animation.stop();
            }
        });
        controlPane.add(stop);
        
        WindowUtils.alignLeft(controlPane);
        pane.add(controlPane);
        
        add(pane);
        pane.setBorder(new EmptyBorder(5,5,5,5));
    }
    
    protected void sliderUpdated(){
        // Values produced while the knob is still being dragged are ignored, so only the released
        // position stops playback and reloads edges.
        if(!slider.getValueIsAdjusting()){
            animation.sliderUpdated(slider.getValue());              
        }
    }
    
    /**
     * Places the dialog at the screen origin at 200 by 200 pixels.
     */
    protected void setDefaultBounds() {
        setBounds(0, 0, 200, 200);
    }

    public void setCurrentStep(int i) {
        // Without detaching the listener, this programmatic change would call sliderUpdated, which
        // stops the very animation thread that is reporting the step.
        slider.removeChangeListener(changeListener);
        slider.getModel().setValue(i);
        slider.addChangeListener(changeListener);
        // The label uses the slider maximum as the total, for example "Viewing metamatrix 2 of 5".
        statusLabel.setText("Viewing metamatrix " + i + " of " + slider.getModel().getMaximum());
    }
}
