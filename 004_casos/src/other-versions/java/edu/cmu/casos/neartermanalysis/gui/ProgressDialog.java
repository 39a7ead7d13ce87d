/*
 * Shows a window that reports how many simulation runs are done out of a total. The constructor
 * stores the total; unless headless, it builds a progress bar sized to that total and a label, and
 * starts a 500 ms Swing timer. Each tick queues an Update that copies curRun into the label and
 * the bar. setProgress only stores the number, so the display catches up on the next tick. Cancel
 * sets the caller's stopAnalysis to 1, hides the window and stops the timer.
 */
package edu.cmu.casos.neartermanalysis.gui;

import edu.cmu.casos.Utils.CasosFrame;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.neartermanalysis.core.NearTermAnalysis;
import edu.cmu.casos.neartermanalysis.core.ProgessSimulation;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

public class ProgressDialog extends CasosFrame implements ActionListener, ProgessSimulation{

	//handle progress message from thread
	private JProgressBar progressBar;
    private JLabel currentRun;
    private JLabel targetRun;
    private Timer timer;
    private final int run;
    private int curRun;
    private final NearTermAnalysis caller;
    
    public ProgressDialog(NearTermAnalysis caller, int run, boolean headless, PreferencesModel model) {
        super(model);
        this.caller = caller;
        setTitle("Processing Near term analysis");
        setName("Processing Near term analysis");
        this.run = run;
        this.curRun = 0; 
        // In headless mode progressBar, currentRun and timer stay null and no window is built, so
        // setProgress only records the number.
        if(!headless) {  
	        this.progressBar = new JProgressBar(0,run);
	        this.currentRun = new JLabel("Current Simulation Run : " + 0);
	        // Calls this object's actionPerformed every 500 ms and is started before the window is
	        // shown.
	        this.timer = new Timer(500,this);
	        timer.start();
	        createAndShowGUI();
        } 
    }

    /**
     * Must run after currentRun and progressBar exist, since it adds both to the layout.
     */
    private void createAndShowGUI() {
       //Create and set up the window.
		SwingUtilities.updateComponentTreeUI(this);
        try {
            UIManager.setLookAndFeel(
                UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // If the system look and feel cannot be set, frames fall back to the default decorated
            // style.
            JFrame.setDefaultLookAndFeelDecorated(true);
        }

        Box mainP = new Box(BoxLayout.PAGE_AXIS);
        
        //current simulation run panel - 
        Box currentRunBox = new Box(BoxLayout.LINE_AXIS);
        currentRunBox.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        
        targetRun = new JLabel("Total Simulation Run : " + run);
        currentRunBox.add(currentRun);
       
        currentRunBox.add(Box.createHorizontalStrut(30));
        currentRunBox.add(targetRun);
        
        mainP.add(currentRunBox);

        //cancel button - 
        Box buttonBox = new Box(BoxLayout.PAGE_AXIS);
        Box cancelBox = new Box(BoxLayout.LINE_AXIS);
        cancelBox.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        JButton button = new JButton("Cancel");
       

        cancelButtonSetup(button);
       	
       	cancelBox.add(button);       	
       	buttonBox.add(cancelBox);

        
        // progress bar - 
        Box barBox = new Box(BoxLayout.PAGE_AXIS);
        barBox.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        this.progressBar.setValue(0);
        this.progressBar.setStringPainted(true);
        barBox.add(this.progressBar);
        
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        mainPanel.add(mainP);
        mainPanel.add(barBox);

        mainPanel.add(buttonBox);
        
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.getContentPane().add(mainPanel);
		this.pack();
		this.restorePreferredLocation();
        this.setVisible(true);

	}

    /**
     * Touches no Swing component; the label and bar pick up the value on the next timer tick.
     */
    public void setProgress(int num)
    {
    	curRun = num;
    }
	
    private void cancelButtonSetup(JButton button)
    {
    	button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e){
			  // Tells the caller to stop through its stopAnalysis field; nothing in this class
			  // resets it.
			  caller.stopAnalysis = 1;
			  ProgressDialog.this.close();
			  

			  if(timer!=null)
			  	timer.stop();
			  // With the timer nulled, a later close() skips stopping it.
			  timer = null;
			}
		});
    }

	/**
	 * Hides the window without disposing it, and stops the timer if one is still held.
	 */
	public void close() {
		setVisible(false);
		if(timer!= null)
			timer.stop();
		
		
	}

	/**
	 * Queues an Update on the event dispatch thread for each timer tick.
	 */
	public void actionPerformed(ActionEvent e) {
		SwingUtilities.invokeLater(new Update());
	}

	class Update implements Runnable
	{

		/**
		 * Reads curRun when it runs, so it shows the latest value set by then, not the value at
		 * the tick.
		 */
		public void run() {
	    	currentRun.setText("Current Simulation Run : " + curRun);
	    	progressBar.setValue(curRun);
			
		}
		
	}

	

}
