/*
 * LoadPanel shows a modal dialog with an indeterminate progress bar and a Cancel button while a
 * SwingWorker either loads a text file or runs a named operation on the parent ColorGUI. Each
 * constructor builds the same layout, centres the dialog on the parent, starts the worker and then
 * shows the dialog. Because the dialog is modal, that last call blocks the constructor until the
 * dialog is disposed. The worker ends by setting progress to 100, and propertyChange disposes the
 * dialog once the worker reports done. The cancelled flag is shared by the Cancel button, the
 * window-close handler and the worker, which checks it between steps and undoes its formatting.
 */
package edu.cmu.casos.editors;

import edu.cmu.casos.automap.CSVUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.ParallelGroup;
import javax.swing.GroupLayout.SequentialGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

public class LoadPanel extends JDialog implements ActionListener, PropertyChangeListener {
	
	private JProgressBar bar;
	/**
	 * Assigned only by the worker's file-load branch, so getText, getSpeech and getColorMap must
	 * be called only after a load has finished.
	 */
	private ColorSort sort;
	/**
	 * Written on the event thread by the Cancel button or the window-close handler, and read by
	 * the worker thread through wasCancelled().
	 */
	private boolean cancelled;
	private Task job;
	private ColorGUI parentGUI;
	private JLabel fileLabel;
	/**
	 * True only for the file-load constructor; actionPerformed uses it to choose between closing
	 * at once and waiting for the worker to undo its changes.
	 */
	private boolean loadFile;
	
	//creates a new Loading Panel for the purpose of loading a file
	public LoadPanel (JFrame parent, String text, final File file) {
		// The dialog is modal, so setVisible(true) at the end of this constructor blocks until
		// dispose() is called.
		super(parent, text, true);
		// Only the file-load dialog reacts to the close button, and it closes immediately. The
		// operation dialogs ignore it.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancelled = true;
				dispose();
			}
		});
		this.loadFile = true;
		this.parentGUI = (ColorGUI) parent;
		this.cancelled = false;
		this.bar = new JProgressBar(0,100);
		this.bar.setValue(0);
		this.bar.setIndeterminate(true);
		this.fileLabel = new JLabel("Loading file " + file.getName());
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		cancelButton.setActionCommand("Cancel");
		
		//create layout
		GroupLayout layout = new GroupLayout(this.getContentPane());
		layout.setAutoCreateContainerGaps(true);
		layout.setAutoCreateGaps(true);
		this.getContentPane().setLayout(layout);
		
		//Create a ParralelGroup Hgroup
		ParallelGroup Hgroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
		// Passing 200 as the minimum, preferred and maximum sizes fixes the bar at 200 pixels
		// wide.
		Hgroup.addComponent(fileLabel).addComponent(bar, 200, 200, 200).addComponent(cancelButton, GroupLayout.Alignment.CENTER);
		//Create the Sequential Group for the components
		SequentialGroup Vgroup = layout.createSequentialGroup();
		Vgroup.addComponent(fileLabel).addComponent(bar).addComponent(cancelButton);
		
		layout.setHorizontalGroup(Hgroup);
		layout.setVerticalGroup(Vgroup);
		
		pack();
		this.setResizable(false);
		
		// Centres the dialog on the parent. For example, a parent at x=100 with width 800 has its
		// centre at 500, so a 240-wide dialog is placed at x=380.
		int x = (parent.getX() + (parent.getWidth()/2));
		int y = (parent.getY() + (parent.getHeight()/2));
		this.setLocation(x-(this.getWidth()/2),y-(this.getHeight()/2));
		
		this.job = new Task(file);
		// The listener is registered before execute() so the final progress event is not missed.
		this.job.addPropertyChangeListener(this);
		this.job.execute();
		
		this.setVisible(true);
		
	}
	
	//creates a LoadPanel for the purpose of running a task in a seperate thread
	public LoadPanel (JFrame parent, String text, String op) {
		super(parent, text, true);
		// Cancellation goes only through the button, which lets the worker revert its formatting
		// before the dialog closes.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.loadFile = false;
		this.parentGUI = (ColorGUI) parent;
		this.cancelled = false;
		this.bar = new JProgressBar(0,100);
		this.bar.setValue(0);
		this.bar.setIndeterminate(true);
		this.fileLabel = new JLabel(op);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		cancelButton.setActionCommand("Cancel");
		
		//create layout
		GroupLayout layout = new GroupLayout(this.getContentPane());
		layout.setAutoCreateContainerGaps(true);
		layout.setAutoCreateGaps(true);
		this.getContentPane().setLayout(layout);
		
		//Create a ParralelGroup Hgroup
		ParallelGroup Hgroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
		Hgroup.addComponent(fileLabel).addComponent(bar, 200, 200, 200).addComponent(cancelButton, GroupLayout.Alignment.CENTER);
		//Create the Sequential Group for the components
		SequentialGroup Vgroup = layout.createSequentialGroup();
		Vgroup.addComponent(fileLabel).addComponent(bar).addComponent(cancelButton);
		
		layout.setHorizontalGroup(Hgroup);
		layout.setVerticalGroup(Vgroup);
		
		pack();
		this.setResizable(false);
		
		int x = (parent.getX() + (parent.getWidth()/2));
		int y = (parent.getY() + (parent.getHeight()/2));
		this.setLocation(x-(this.getWidth()/2),y-(this.getHeight()/2));
		
		// The op string serves as both the label text and the key that doInBackground matches on
		// to pick the operation.
		this.job = new Task(op);
		this.job.addPropertyChangeListener(this);
		this.job.execute();
		
		this.setVisible(true);
	}
	
	//creates a LoadPanel for running a task in a seperate thread that uses an impact file
	public LoadPanel (JFrame parent, String text, String op, String impactFile) {
		super(parent, text, true);
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.loadFile = false;
		this.parentGUI = (ColorGUI) parent;
		this.cancelled = false;
		this.bar = new JProgressBar(0,100);
		this.bar.setValue(0);
		this.bar.setIndeterminate(true);
		this.fileLabel = new JLabel(op);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		cancelButton.setActionCommand("Cancel");
		
		//create layout
		GroupLayout layout = new GroupLayout(this.getContentPane());
		layout.setAutoCreateContainerGaps(true);
		layout.setAutoCreateGaps(true);
		this.getContentPane().setLayout(layout);
		
		//Create a ParralelGroup Hgroup
		ParallelGroup Hgroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
		Hgroup.addComponent(fileLabel).addComponent(bar, 200, 200, 200).addComponent(cancelButton, GroupLayout.Alignment.CENTER);
		//Create the Sequential Group for the components
		SequentialGroup Vgroup = layout.createSequentialGroup();
		Vgroup.addComponent(fileLabel).addComponent(bar).addComponent(cancelButton);
		
		layout.setHorizontalGroup(Hgroup);
		layout.setVerticalGroup(Vgroup);
		
		pack();
		this.setResizable(false);
		
		int x = (parent.getX() + (parent.getWidth()/2));
		int y = (parent.getY() + (parent.getHeight()/2));
		this.setLocation(x-(this.getWidth()/2),y-(this.getHeight()/2));
		
		// For the highlighting operation, impactFile carries the value passed to updateBackground
		// rather than a file path.
		this.job = new Task(op, impactFile);
		this.job.addPropertyChangeListener(this);
		this.job.execute();
		
		this.setVisible(true);
	}
	
	//returns this panel for use inside the task
	public LoadPanel getGUI() {
		// Task calls this method to hand the enclosing dialog to ColorSort and ColorDictionary.
		return this;
	}

	//action performed by button
	public void actionPerformed(ActionEvent e) {
		// For operations, Cancel only sets the flag and relabels the dialog. The dialog stays open
		// until the worker finishes undoing its work and sets progress to 100.
		if(e.getActionCommand().equals("Cancel"))
		{
			if(!this.loadFile)
			{
				this.cancelled = true;
				this.fileLabel.setText("Cancelling.");
			}
			else {
				this.cancelled = true;
				this.dispose();
			}
		}	
	}
	
	//returns if it was cancelled
	public boolean wasCancelled() {
		return this.cancelled;
	}
	
	//returns the text if it was run
	public ArrayList<String> getText(){
		return this.sort.getText();
	}
	
	//returns the speech if it was run
	public ArrayList<String> getSpeech() {
		return this.sort.getSpeech();
	}
	
	//returns the color map if it was run
	public HashMap<String, String> getColorMap() {
		return this.sort.getColorMap();
	}

	/*
	 * Invoked when task's progress property changes.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		if(event.getPropertyName().equals("progress"))
		{
			int progress = (Integer) event.getNewValue();
			// Progress reaches 100 only at the end of doInBackground or on one of its early error
			// returns.
			if(progress == 100 && job.isDone()) this.dispose();
				
		}
	}
	
	/*
	 * Nested class to run the file load or operation in another thread
	 */
	private class Task extends SwingWorker<Void, Void> {
		
		private File inputFile;
		private String op;
		private String impactFile;
		
		public Task(File inputFile) {
			this.inputFile = inputFile;
			this.op = null;
		}
		
		//for when running an operation
		public Task(String op) {
			this.op = op;
			this.inputFile = null;
		}
		
		//for when an impactFile is involved
		public Task (String op, String impactFile) {
			this.op = op;
			this.impactFile = impactFile;
		}
		
		/*
		 * Main Task. Executed in background thread.
		 */
		@Override
		public Void doInBackground() {
			//if we are loading a file
			if(this.inputFile != null) {
				try {
					FileReader reader = new FileReader(this.inputFile);
					Scanner scan = new Scanner(reader);
					// The "\\Z" delimiter makes next() return everything up to the end of input,
					// so the whole file is read as one string.
					String text = scan.useDelimiter("\\Z").next();
					
					sort = new ColorSort(text, getGUI());
					// Text, speech and the colour map must be set before createText, and the keys
					// are built only after the text is laid out.
					parentGUI.clearList();
					parentGUI.setText(sort.getText());
					parentGUI.setSpeech(sort.getSpeech());
					parentGUI.setColorMap(sort.getColorMap());
					parentGUI.createText();
					parentGUI.updateJScrollPane();
					parentGUI.createKeys();
					parentGUI.updateKeys();
				} catch (IOException e) {
					// After an I/O error, execution falls through to setProgress(100), so the
					// dialog still closes.
					e.printStackTrace();
				}
			}
			else if (this.op != null)
			{
				//identifying possible mispells
				if(op.equals("Identifying Possible Mispellings"))
				{
					ColorDictionary dict;
					try {
						dict = new ColorDictionary();
					} catch (IllegalStateException e) {
						JOptionPane.showMessageDialog(parentGUI, "Error: Unable to build the spelling dictionary from etc/words.txt.",
							"Tagged Text Viewer",JOptionPane.ERROR_MESSAGE);
						setProgress(100);
						return null;
					}
					ArrayList<String> wordList = dict.getMisspelled(parentGUI.getText(), getGUI());
					// The loop bound checks the worker's own SwingWorker cancellation state, while
					// the undo below checks the dialog's cancelled flag.
					for (int i = 0; i < wordList.size() && !this.isCancelled(); i++)
					{
						parentGUI.setItalicText(wordList.get(i));
					}
					parentGUI.updateJScrollPane();
					// Undo resets every word to normal text, not only the italicised ones.
					if(wasCancelled()) {
						for(int i =0; i < parentGUI.textArray.size(); i++) {
							parentGUI.setNormalText(i);
						}
						parentGUI.updateJScrollPane();
					}
				}
				//finding a word
				else if(this.op.contains("Finding Word:")) {
					// For example, "Finding Word:  Apple " gives " Apple " after the colon, which
					// trims to "Apple". Matching words are then bolded regardless of case.
					int index = op.indexOf(':');
					String word = op.substring(index + 1);
					word = word.trim();
					// An empty search term leaves the text unchanged.
					if (!word.isEmpty())
					{
						for(int i = 0; i < parentGUI.textArray.size() && !cancelled; i++) {
							if(parentGUI.textArray.get(i).getWord().equalsIgnoreCase(word)) {
								parentGUI.textArray.get(i).setBold(true);
							}
						}
						parentGUI.updateJScrollPane();
						if (wasCancelled())
						{
							for(int i =0; i < parentGUI.textArray.size(); i++) {
								parentGUI.setNormalText(i);
							}
							parentGUI.updateJScrollPane();
						}
					}
				}
				//reducing Deleted Words
				else if(op.equals("Reducing Deleted Words")) {
					// Words equal to "xxx" in any case, and struck-through words, are shrunk to
					// half the base font size with a minimum of 1. A base size of 15 gives 7, and
					// a base size of 1 gives 0, which is raised to 1.
					for(int i = 0; i < parentGUI.textArray.size() && !wasCancelled(); i++) {
						if(parentGUI.textArray.get(i).getWord().toLowerCase().equals("xxx")) {
							int size = parentGUI.fontSize/2;
							if(size < 1) size = 1;
							parentGUI.textArray.get(i).setFontSize(size);
						}
						else if(parentGUI.textArray.get(i).textDecoration.equals("strikethrough")) {
							int size = parentGUI.fontSize/2;
							if(size < 1) size = 1;
							parentGUI.textArray.get(i).setFontSize(size);
						}
					}
					parentGUI.updateJScrollPane();
					// On cancel, every word is reset to the base font size.
					if (wasCancelled())
					{
						for(int i =0; i < parentGUI.textArray.size(); i++) {
							parentGUI.textArray.get(i).setFontSize(parentGUI.fontSize);
						}
						parentGUI.updateJScrollPane();
					}
				}
				//show deleteList Impact
				else if(op.equals("Showing Delete List Impact")) {
					// This local sort shadows the field, so results from an earlier file load are
					// not replaced.
					ColorSort sort = new ColorSort(impactFile, getGUI());
					ArrayList<String> impactText = sort.getText();
					ArrayList<String> impactSpeech = sort.getSpeech();
					parentGUI.strikeText(impactText, impactSpeech);
					parentGUI.updateJScrollPane();
					if (wasCancelled())
					{
						for(int i = 0; i < parentGUI.textArray.size(); i++)
						{
							parentGUI.setNormalText(i);
						}
						parentGUI.updateJScrollPane();
					}
				}
				//show generalization Thesaurus Impact
				else if (op.equals("Showing Generalization Thesaurus Impact")) {
					try {
						FileReader reader = new FileReader(impactFile);
						Scanner scan = new Scanner(reader);
						ArrayList<String> entry = new ArrayList<String>();
						// Only the first CSV column of each line is collected. Lines that yield no
						// columns are skipped, and reading stops as soon as cancel is seen.
						while(scan.hasNextLine() && !wasCancelled()) {
							String line = scan.nextLine();
							ArrayList<String> column = CSVUtils.getColumns(line);
							//make sure column field exists
							if(column.size() >= 1) {
								entry.add(column.get(0));
							}
						}
						parentGUI.underlineText(entry);
						parentGUI.updateJScrollPane();
						if (wasCancelled())
						{
							for(int i = 0; i < parentGUI.textArray.size(); i++)
							{
								parentGUI.setNormalText(i);
							}
							parentGUI.updateJScrollPane();
						}
					}catch (IOException e) {
						 JOptionPane.showMessageDialog(parentGUI, "Error: Unexpected I/O Exception occurred.", 
							        "Tagged Text Viewer",JOptionPane.ERROR_MESSAGE);
						setProgress(100);
						return null;
					  }
				}
				//show MetaThesaurus Impact
				else if (op.equals("Showing MetaNetwork Thesaurus Impact")) {
					// The keys are rebuilt after the impact is applied, and a cancel restores the
					// viewer through reset().
					parentGUI.showMetaThesaurusImpact(new File(impactFile));
					parentGUI.createKeys();
					parentGUI.updateKeys();
					parentGUI.updateJScrollPane();
					if(wasCancelled())
					{
						parentGUI.reset();
					}
				}
				//Set Font Size
				else if (op.equals("Setting Font Size")) {
					parentGUI.setFontSize();
					parentGUI.updateJScrollPane();
					if(wasCancelled())
					{
						// On cancel, the size falls back to 5 and is reapplied.
						parentGUI.fontSize = 5;
						parentGUI.setFontSize();
						parentGUI.updateJScrollPane();
					}
				}
				//Set Font Style
				else if (op.equals("Setting Font Style")) {
					parentGUI.setFontStyle();
					parentGUI.updateJScrollPane();
					if(wasCancelled())
					{
						// On cancel, the default font style is restored and applied again.
						parentGUI.font = parentGUI.defaultFontStyle;
						parentGUI.setFontStyle();
						parentGUI.updateJScrollPane();
					}
				}
				//Set Background color
				else if (op.contains("Highlighting all words of type")) {
					parentGUI.updateBackground(impactFile);
					parentGUI.updateKeys();
					parentGUI.updateJScrollPane();
					if(wasCancelled())
					{
						// On cancel, every highlighted word is set back to a white background.
						parentGUI.updateBackground("#ffffff");
						parentGUI.updateKeys();
						parentGUI.updateJScrollPane();
					}
				}
			}
			// Every branch that does not return early reaches this point, which gives
			// propertyChange the value 100 it waits for.
			setProgress(100);
			return null;
		}
	}
}
