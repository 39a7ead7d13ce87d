package edu.cmu.casos.wizard;

import edu.cmu.casos.script.StreamToLog;
import edu.cmu.casos.gui.Vars;

import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

/**
 * Small always-on-top window that shows a progress bar while one external command runs, then ends
 * the whole JVM.
 */
public class ProgressWizard extends JFrame implements PropertyChangeListener {

	/* Generated serial UID */
	private static final long serialVersionUID = 7898255531937597153L;
	private JProgressBar progressBar;
	private JLabel messageLabel;
	
	private Task job;
	
	/**
	 * Creates a progress wizard window.
	 * 
	 * @param parentX Position of parent GUI window in x axis
	 * @param parentWidth Width of parent GUI window
	 * @param parentY Position of parent GUI window in y axis
	 * @param parentHeight Height of parent GUI window
	 * @param title Title of progress wizard
	 */
	public ProgressWizard(int parentX, int parentWidth, int parentY,
			int parentHeight, String title) {
		super(title);
		
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				ProgressWizard.this.dispose();
				// Closing the window ends the JVM, so any command still running is left without
				// this process reading its output.
				System.exit(0);
			}
		});
		
		progressBar = new JProgressBar(0, 100);
		progressBar.setValue(0);
		
		messageLabel = new JLabel("Current Task: ");
		
		GroupLayout layout = new GroupLayout(this.getContentPane());
		this.getContentPane().setLayout(layout);
		layout.setAutoCreateContainerGaps(true);
		layout.setAutoCreateGaps(true);
		
		GroupLayout.ParallelGroup hGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
		// Fixed width of 200 for the bar keeps the packed window the same size whatever the label
		// text.
		hGroup.addComponent(messageLabel).addComponent(progressBar, 200, 200, 200);
		GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
		vGroup.addComponent(messageLabel).addComponent(progressBar);
		layout.setHorizontalGroup(hGroup);
		layout.setVerticalGroup(vGroup);
		this.pack();
		
		// Centres on the parent: with parentX 100 and parentWidth 800 the centre is 500, less half
		// this window's width.
		int x = parentX+parentWidth/2;
		int y = parentY+parentHeight/2;
		x -= this.getWidth()/2;
		y -= this.getHeight()/2;
		this.setResizable(false);
		this.setLocation(x, y);
		this.setAlwaysOnTop(true);
		this.setVisible(true);
	}
	
	/**
	 * Runs the given command and waits for it to finish.
	 * 
	 * @param cmdList Executable and its parameters
	 */
	public void runProcess(ArrayList<String> cmdList) {
		//Instances of javax.swing.SwingWorker are not reusuable, so
		//we create new instances as needed.
		job = new Task();
		// The listener must be attached before execute so the final progress event of 100 is not
		// missed.
		job.addPropertyChangeListener(this);
		job.execute();
		
		messageLabel.setText("Current Task: Extracting data.");
		
		try {
			String[] arrCmdList = new String[cmdList.size()];
			arrCmdList = cmdList.toArray(arrCmdList);
			
			Process p = Runtime.getRuntime().exec(arrCmdList);
			
			//Create a pipe to store the output of the process
			PipedOutputStream pipeOut = new PipedOutputStream();
	        // The stdout logger copies lines into this pipe, so the loop below sees the same
	        // output that gets logged.
	        PipedInputStream pipeIn = new PipedInputStream(pipeOut);
	        
	        //Get the output and the error of the process for debugging purposes
	        StreamToLog inputLog = new StreamToLog(p.getInputStream(),
	        		"ProgressWizard output", Level.INFO, pipeOut);
	        StreamToLog errorLog = new StreamToLog(p.getErrorStream(),
	        		"ProgressWizard error", Level.SEVERE);
	        // Both streams are drained on their own threads; a full stderr buffer could otherwise
	        // stall the process.
	        inputLog.start();
	        errorLog.start();
	        
	        BufferedReader inputStream = new BufferedReader(new InputStreamReader(pipeIn));
			String line;
			// Reads until the logger closes the pipe, which happens when the process's stdout
			// ends.
			while ((line=inputStream.readLine()) != null) {
				System.out.println(" " + line);
			}
			inputStream.close();
						
			// Waits only after stdout has ended, so the exit code is taken once all output has
			// been read.
			int exitCode = p.waitFor();
			System.out.println(exitCode);
			// A nonzero exit skips the beep and passes the process's code on as this JVM's exit
			// status.
			if (exitCode != 0) {
				job.cancel(true);
				this.dispose();
				System.exit(exitCode);
			}
			// Setting the exit code releases the background wait, which then reports progress 100.
			job.exitCode = exitCode;
		} catch (Exception e) {
			Vars.logger.log(Level.SEVERE, "", e);
			job.cancel(true);
			this.dispose();
			System.exit(1);
		}
	}
	
	public static void main(String[] args) {
		try {
			String nativeLF = UIManager.getSystemLookAndFeelClassName();
			UIManager.setLookAndFeel(nativeLF);
		} catch (Exception e) {
			System.out.println("Warning: Could not change look and feel.");
		}
		
		// The first four arguments are the parent x, width, y and height; every argument after
		// them is the command.
		int x = Integer.parseInt(args[0]);
		int width = Integer.parseInt(args[1]);
		int y = Integer.parseInt(args[2]);
		int height = Integer.parseInt(args[3]);
		ProgressWizard wizard = new ProgressWizard(x, width, y, height, "Task");
		
		ArrayList<String> cmdList = new ArrayList<String>();
		for (int i=4; i<args.length; i++)
			cmdList.add(args[i]);
		
		wizard.runProcess(cmdList);
	}
	
	
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		// Only the "progress" property matters here; SwingWorker also fires "state" changes.
		if (e.getPropertyName().equals("progress")) {
			int progress = Integer.parseInt(e.getNewValue().toString());
			
			progressBar.setIndeterminate(false);
			progressBar.setValue(progress);
			
			// Reaching 100 means the command finished with code 0, so the JVM ends with status 0.
			if (progress == 100) {
				Toolkit.getDefaultToolkit().beep();
			    this.dispose();
			    System.exit(0);
			}
		}

	}
	
	private class Task extends SwingWorker<Void, Void> {
		
		/**
		 * -500 marks "no exit code yet"; volatile lets the busy loop see the value written by the
		 * other thread.
		 */
		protected volatile int exitCode = -500;
		
		/*
		 * Main task. Executed in background thread.
		 */
		@Override
		public Void doInBackground() {
			progressBar.setIndeterminate(true);
			boolean done = false;
			//Wait until the process has reported its exit code.
			while (!done) {
				// Spins without sleeping until runProcess stores the real exit code.
				if (exitCode != -500)
					done = true;
			}
			setProgress(100);
			return null;
		}
	}

}
