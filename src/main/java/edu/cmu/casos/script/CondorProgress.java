package edu.cmu.casos.script;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/*
 * This class creates a JProgressBar to indicate progress in processing multiple scripts
 * through condor.
 */
public class CondorProgress extends JFrame implements ActionListener {
	
	private static final long serialVersionUID = -2127907590599730357L;
	JProgressBar bar;
	JLabel completedLbl;
	int total;
	boolean exit_finish; // If true, program exits when tracker reaches 100 percent.
	
	public CondorProgress(int processes_done, int processes, boolean exit_finish){
		super("Condor Progress");
		this.exit_finish = exit_finish;
		this.total = processes;
		// Closing this window ends the whole program, not just the frame.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		JPanel panel = new JPanel(new GridLayout(3,1)); // Panel holds progress bar, total completed label, and OK button
		
		bar = new JProgressBar(0, processes); // Initialize with initial value and total processes
		bar.setValue(processes_done);
		bar.setStringPainted(true);
		
		JButton OKButton = new JButton("OK");
		OKButton.addActionListener(this);
		OKButton.setActionCommand("OKButton");
		
		completedLbl = new JLabel("   " + processes_done + " of " + processes + " completed.   ");
		
		// With zero or fewer processes the bar is left out, so the three-row grid holds only the
		// label and the button.
		if(processes > 0) {
			panel.add(bar);
		}
		
		panel.add(completedLbl);
		panel.add(OKButton);
		
		panel.setPreferredSize(new Dimension(200,100));
		setContentPane(panel);
		
		// Runs before the frame is shown, so a job already complete on the first poll exits
		// without displaying anything.
		if(exit_finish && processes_done == processes) {
			System.exit(0);
		}
		
	}
	
	/*
	 * Method called by CondorQueue, which is responsible for tracking the number of processes.
	 * Updates the progress bar and completed label.
	 */
	public void updateProgress(int processes) {
		System.out.println("processes: " + processes);
		// Update progress bar
		bar.setValue(processes);
		bar.updateUI();
		// Update completed label
		completedLbl.setText("   " + processes + " of " + total + " completed.   ");
		
		// Exits only on an exact match; a count that steps past total never triggers the exit.
		if(exit_finish && total == processes) {
			System.exit(0);
		}
	}

	/* User has clicked OK, exit program. */
	@Override
	public void actionPerformed(ActionEvent ev) {
		if(ev.getActionCommand().equals("OKButton"))
			System.exit(0);
	}
}
