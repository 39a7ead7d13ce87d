/*
 * A small dialog with a status label, a slider over steps 1..maxSteps, and Play and Stop buttons
 * that call back into NetworkAnimation. A slider move is passed on only once the user releases it,
 * and the animation then stops and loads that step. When the animation reports its position
 * through setCurrentStep, the slider is moved with its listener detached. This keeps the
 * animation's own progress from being treated as a user move, which would stop it.
 */
package edu.cmu.casos.visualizer.animation;

import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.WindowUtils;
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

public class NetworkAnimationWindow extends CasosDialog {
	private JSlider slider;
	private final NetworkAnimation animation;
	private JLabel statusLabel;
	private ChangeListener changeListener;
	public NetworkAnimationWindow(NetworkAnimation animation, VisualizerController visController, int maxSteps) {
		super(visController.getFrame(), visController.getPreferencesModel());
		setTitle("Time Viewer");

		this.animation = animation;

		addComponents(maxSteps);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				visController.closeMenu();
			}
		});
	}

	private void addComponents(int maxSteps) {
		Box vbox = new Box(BoxLayout.PAGE_AXIS);

		statusLabel = new JLabel();
		vbox.add( WindowUtils.alignLeft(statusLabel) );
		vbox.add( Box.createVerticalStrut(5));

		this.slider = new JSlider();
		// A tick spacing of 1 with snapping limits the slider to whole step numbers, each with a
		// label.
		slider.setMajorTickSpacing(1);
		slider.setPaintTicks(true);
		slider.setPaintLabels(true);
		slider.setSnapToTicks(true);
		slider.getModel().setMinimum(1);
		slider.getModel().setMaximum(maxSteps);
		WindowUtils.alignLeft(slider);

		changeListener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				sliderUpdated();
			}
		};
		slider.addChangeListener(changeListener);

		vbox.add(this.slider);

		vbox.add( Box.createVerticalStrut(5));
		Box hbox = new Box(BoxLayout.X_AXIS);

		JButton startBtn = new JButton("Play");
		startBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				animation.start();
			}
		});
		hbox.add(startBtn);

		JButton stopBtn = new JButton("Stop");
		stopBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				animation.stop();
			}
		});
		hbox.add(stopBtn);
		WindowUtils.alignLeft(hbox);
		vbox.add(hbox);
		this.add(vbox);
		vbox.setBorder(new EmptyBorder( 5, 5, 5, 5));
	}
	
	protected void sliderUpdated() {
		// Intermediate values during a drag are ignored, so only the value at release triggers a
		// load.
		if(slider.getValueIsAdjusting()) return;
		animation.sliderUpdated(this.slider.getValue());
	}

	@Override
	/** 
	 *	Sets default size of this dialog
	 */
	protected void setDefaultBounds() {
		setBounds(0, 0, 200, 200);
	}
	
	public void setCurrentStep(int value) {
		// Without detaching the listener, the animation thread setting step 3 would call
		// animation.sliderUpdated(3), stopping playback after its first step.
		slider.removeChangeListener(changeListener);
		slider.getModel().setValue(value);
		slider.addChangeListener(changeListener);
		// For example, step 3 of five matrices reads "Viewing metamatrix 3 of 5".
		statusLabel.setText("Viewing metamatrix "+value+" of " + slider.getModel().getMaximum() );
	}
}
