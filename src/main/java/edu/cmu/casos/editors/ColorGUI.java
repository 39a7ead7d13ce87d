package edu.cmu.casos.editors;

import au.com.bytecode.opencsv.CSVWriter;

import edu.cmu.casos.gui.AutoMapHelp;
import edu.cmu.casos.gui.ConfigFileFilter;
import edu.cmu.casos.gui.Vars;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.filechooser.FileFilter;

/**
 * This class handles the editing features of the tagged text tool. Launches new windows  
 * and handles active user input while program is running. All command buttons in the
 * menu bar are created in this class and updated upon user input. The checkbox color
 * keys and their functionality are also handled here. 
 *
 */
public class ColorGUI extends JFrame implements ActionListener, ItemListener {
	private JEditorPane htmlPane; 
	private String html;
	private String htmlKey;
	private JEditorPane key;
	private JPanel checkedWordsPanel;
	private ArrayList<String> text;
	private ArrayList<String> speech;
	private HashMap<String, String> colorMap;
	private JSpinner spinner;
	private final ImageIcon alldone = new ImageIcon(Vars.icons+"alldone.png");
	private File file;
	ArrayList<String> checked = new ArrayList<String>();
	ArrayList<String> allBoxes = new ArrayList<String>();
	ArrayList<JCheckBox> jcheckBoxList = new ArrayList<JCheckBox>();
	ArrayList<ColorElement> textArray = new ArrayList<ColorElement>();
	ArrayList<ColorElement> keyArray = new ArrayList<ColorElement>();
	int fontSize;
	Font font;
	public Font defaultFontStyle=null;
	//maps each word in the text to its comma-separated index locations
	private HashMap<String, String> wordIndex = new HashMap<String, String>();

	/**
	 * Basic constructor where a blank frame is created, including the main panel
	 * and command buttons. If a user input file is given, this file is viewed in 
	 * the main panel and the appropriate checkboxes are found along the eastern
	 * border of the frame. 
	 */
	public ColorGUI() { 
		super("Tagged Text Viewer"); 
		Vars.etc = "etc"+File.separator;
		Vars.icons =  Vars.etc + File.separator + "icons" + File.separator;
		fontSize = 5;
	
		ImageIcon headerIcon = new ImageIcon(Vars.icons+"tagtext.png");
		this.setIconImage(headerIcon.getImage());
		
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		JMenuBar bar = new JMenuBar(); 
		this.setJMenuBar(bar); 
		//File Menu
		final JMenu menu = new JMenu("File"); 
		menu.setMnemonic('F'); 
		bar.add(menu);
		
		JMenuItem open = new JMenuItem("Open File", new ImageIcon(Vars.icons+"input.png")); 
		menu.add(open); 
		open.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				JFileChooser fc = new JFileChooser(Vars.cwd); 
				fc.setAcceptAllFileFilterUsed(false);
				fc.addChoosableFileFilter(new ConfigFileFilter("txt"));
				fc.setDialogTitle("Select Text File");
				fc.setApproveButtonText("Select"); 					
				fc.setFileSelectionMode(fc.FILES_ONLY);
				fc.setMultiSelectionEnabled(false);
				
				int i = fc.showOpenDialog(null);	

				if (i == JFileChooser.APPROVE_OPTION) {
					try{
						file = fc.getSelectedFile();
						Vars.cwd = fc.getSelectedFile().getPath();
																     		
						LoadPanel loadPanel = new LoadPanel(getGUI(), "Tagged Text Viewer", file);
	 	  				
						//deletes all items if interrupt
	 	  				if(loadPanel.wasCancelled()) {
	 	  					clear();
	 	  					JOptionPane.showMessageDialog(getGUI(), "Loading process cancelled.", "Tagged Text Viewer",  JOptionPane.WARNING_MESSAGE);
	 	  				}
					} catch (Exception ex) {
						System.out.println("EXCEPTION "+ex);
					}
		 		}
			}
		});
		
		JMenuItem saveHtml = new JMenuItem("Save As HTML  ", new ImageIcon(Vars.icons+"saveashtml.png"));
		menu.add(saveHtml); 
		saveHtml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if(html == null){
					JOptionPane.showMessageDialog(getRootPane().getParent(), "No file has been loaded.", "ERROR",  JOptionPane.WARNING_MESSAGE, new ImageIcon(Vars.icons+"bad.png"));
			 		return;
			 	}
				
				JFileChooser j = new JFileChooser(Vars.cwd); 
				j.setAcceptAllFileFilterUsed(false);
				j.setFileFilter(new HTMLFilter());
			 	int i = j.showSaveDialog(null);		   			 	 
			 	
			 	if( i == JFileChooser.APPROVE_OPTION ) { //Save button pressed
			 		try{
			 			String userPath = j.getSelectedFile().getPath();
			 			Vars.cwd = j.getSelectedFile().getPath();
			 			FileOutputStream fs;
			 			// Any ".html" that appears after the first character counts, including one
			 			// in the middle of the name; otherwise the extension is added.
			 			if(userPath.indexOf(".html")>0)
			 				fs = new FileOutputStream (userPath);
			 			else
			 				fs = new FileOutputStream (userPath+".html"); //Else the user file name
			 			
			 			BufferedWriter br= new BufferedWriter(new OutputStreamWriter(fs));
			 			br.write(html);
			 			br.close();

			 			JOptionPane.showMessageDialog(null,"File Generation Complete", "ALL DONE", JOptionPane.INFORMATION_MESSAGE, alldone); 
			 		}catch(Exception ex){
			 			System.out.println("EXCEPTION "+ex);
			 		}
			 	}
			 	else
			 		JOptionPane.showMessageDialog(null, "File Generation Aborted", "NOT DONE",JOptionPane.INFORMATION_MESSAGE); 
			}
		});

		JMenuItem saveChecked = new JMenuItem("Save Checked Words To File", new ImageIcon(Vars.icons+"savechecked.png")); 
		menu.add(saveChecked);
		saveChecked.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if(checked == null || checked.isEmpty()){
					JOptionPane.showMessageDialog(getRootPane().getParent(), "There are no checked words in the Word List.", "ERROR",  JOptionPane.ERROR_MESSAGE, new ImageIcon(Vars.icons+"bad.png"));
					return;
				}

				JFileChooser j = new JFileChooser(Vars.cwd); 
				j.setAcceptAllFileFilterUsed(false);
				j.setFileFilter(new TXTFilter());
			 	int i = j.showSaveDialog(null);		   			 	 
			 	
			 	if( i == JFileChooser.APPROVE_OPTION ) { //Save button pressed
			 		try{
			 			String userPath = j.getSelectedFile().getPath();
			 			Vars.cwd = j.getSelectedFile().getPath();
			 			FileOutputStream fs;
			 			if(userPath.indexOf(".txt")>0)
			 				fs = new FileOutputStream (userPath);
			 			else
			 				fs = new FileOutputStream (userPath+".txt"); //Else the user file name
			 			
			 			BufferedWriter br= new BufferedWriter(new OutputStreamWriter(fs));
			 			
			 			for(int z=0; z<checked.size(); z++) {
			 				// Each entry in checked is "word color", so only the word is written.
			 				br.write(checked.get(z).split("\\s")[0]);
			 				br.newLine();
			 			}
			 			br.close();

			 			JOptionPane.showMessageDialog(null,"File Generation Complete", "ALL DONE", JOptionPane.INFORMATION_MESSAGE, alldone); 
			 		}catch(Exception ex){
			 			System.out.println("EXCEPTION "+ex);
			 		}
			 	}
			 	else
			 		JOptionPane.showMessageDialog(null, "File Generation Aborted", "NOT DONE",JOptionPane.INFORMATION_MESSAGE); 
			}
		});
	
		JMenuItem add1 = new JMenuItem("Add Checked Words To Delete List  ", new ImageIcon(Vars.icons+"addchecktodeletelist.png")); 
		menu.add(add1);
		add1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if(checked == null || checked.isEmpty()){
					JOptionPane.showMessageDialog(getRootPane().getParent(), "There are no checked words in the Word List.", "ERROR",  JOptionPane.ERROR_MESSAGE, new ImageIcon(Vars.icons+"bad.png"));
					return;
				}

				JFileChooser j = new JFileChooser(Vars.cwd); 
				j.setAcceptAllFileFilterUsed(false);
				TXTFilter filter = new TXTFilter();
				// The filter string includes the dot, while the other csv filters in this class
				// pass "csv" without it.
				j.setFileFilter(new ConfigFileFilter(".csv"));
				int i = j.showSaveDialog(null);	

			 	if( i == JFileChooser.APPROVE_OPTION ) { //Save button pressed
			 		try{
			 			String userPath = j.getSelectedFile().getPath();
			 			Vars.cwd = j.getSelectedFile().getPath();
			 			if (userPath.lastIndexOf(".csv") < 0) {
			 				userPath = userPath + ".csv";
			 			}
			 			
			 			CSVWriter writer = new CSVWriter(new OutputStreamWriter(new FileOutputStream (userPath), "UTF-8"));
			 			writer.writeNext(new String[]{"conceptFrom","conceptTo","metaOntology","metaName"});
			 			
			 			for(int z=0; z<checked.size(); z++) {
			 				String[] fields = new String[4];
			 				fields[0] = checked.get(z).split("\\s")[0].trim();
			 				// Splitting on whitespace leaves no spaces, so fields[1] ends up
			 				// identical to fields[0].
			 				fields[1] = fields[0].replaceAll(" ","_");
			 				fields[2] = "#";
			 				fields[3] = "";
			 				writer.writeNext(fields);
			 			}
			 			
			 			// The writer is closed a second time below; closing twice has no further
			 			// effect.
			 			writer.close();

			 			writer.close();
			 			JOptionPane.showMessageDialog(null,"File Generation Complete", "ALL DONE", JOptionPane.INFORMATION_MESSAGE, alldone);
			 		}catch(Exception ex){
			 			System.out.println("EXCEPTION "+ex);
			 		}
			 	}
			 	else
			 		JOptionPane.showMessageDialog(null, "File Generation Aborted", "NOT DONE",JOptionPane.INFORMATION_MESSAGE); 
			}
		});

		JMenuItem add2 = new JMenuItem("Add Checked Words to MetaNetwork Thesaurus", new ImageIcon(Vars.icons+"addchecktothesauri.png")); 
		menu.add(add2);
		add2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if(checked == null || checked.isEmpty()){
					JOptionPane.showMessageDialog(getRootPane().getParent(), "There are no checked words in the Word List.", "ERROR",  JOptionPane.ERROR_MESSAGE, new ImageIcon(Vars.icons+"bad.png"));					return;
				}

				String classification = JOptionPane.showInputDialog("Enter Classification");
				if (classification == null) {
					JOptionPane.showMessageDialog(getRootPane().getParent(), "No checked words will be saved.", "Tagged Text Viewer",  JOptionPane.WARNING_MESSAGE);
					return;
				}
				
				
				JFileChooser j = new JFileChooser(Vars.cwd); 
				j.setAcceptAllFileFilterUsed(false);
				j.setFileFilter(new ConfigFileFilter("csv"));
				j.setAcceptAllFileFilterUsed(false);
				int i = j.showSaveDialog(null);					

			 	if( i == JFileChooser.APPROVE_OPTION ) { //Save button pressed
			 		try{
			 			String userPath = j.getSelectedFile().getPath();
			 			Vars.cwd = j.getSelectedFile().getPath();
			 			if (userPath.lastIndexOf(".csv") < 0) {
			 				userPath += ".csv";
			 			}
			 			
			 			CSVWriter writer = new CSVWriter(new OutputStreamWriter(new FileOutputStream (userPath), "UTF-8"));
			 			writer.writeNext(new String[]{"conceptFrom","conceptTo","metaOntology","metaName"});
			 			
			 			for(int z=0; z<checked.size(); z++) {
			 				String[] fields = new String[4];
			 				fields[0] = checked.get(z).split("\\s")[0].trim();
			 				fields[1] = fields[0].replaceAll(" ","_");
			 				fields[2] = classification;
			 				fields[3] = "";
			 				writer.writeNext(fields);
			 			}
			 			
			 			writer.close();
			 			
			 			JOptionPane.showMessageDialog(null,"File Generation Complete", "ALL DONE", JOptionPane.INFORMATION_MESSAGE,alldone); 
			 		}catch(Exception ex){
			 			System.out.println("EXCEPTION "+ex);
			 		}
			 	}
			 	else
			 		JOptionPane.showMessageDialog(null, "File Generation Aborted", "NOT DONE",JOptionPane.INFORMATION_MESSAGE); 				
				
			}
		});

		JMenuItem exit = new JMenuItem("Exit", new ImageIcon(Vars.icons+"exit.png")); 
		menu.add(exit); 
		exit.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent event) { 
				System.exit(0);
			} 
		}); 
					
		//Edit Menu
		JMenu editMenu = new JMenu("Edit"); 
		editMenu.setMnemonic('E'); 
		bar.add(editMenu);
		
			JMenuItem removeWordsChecked = new JMenuItem("Remove Checked Words from Word List", new ImageIcon(Vars.icons+"removecheckedwords.png")); 
			editMenu.add(removeWordsChecked); 
			removeWordsChecked.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					for(int z=0; z<checked.size(); z++) {
						String itemToAdd[] = checked.get(z).split("\\s");	
						// Entries that do not split into exactly "word color" are skipped with a
						// warning.
						if(itemToAdd.length != 2){
							System.out.println("WARNING: checked box is missing an attribute");
							continue;
						}
						
						removeWord(itemToAdd[0], itemToAdd[1]);
					}
					// Entries are removed from the list before the checkboxes are gone from the
					// panel, so the next item events find nothing to remove.
					checked.clear();
				}
			});	
			
			JMenuItem removeAllWords = new JMenuItem("Remove All Words from Word List", new ImageIcon(Vars.icons+"removeallwords.png")); 
			editMenu.add(removeAllWords); 
			removeAllWords.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// clear the word list
					clearList();
				}
			});	
			
			editMenu.addSeparator();
			
			JMenuItem spellcheck = new JMenuItem("Identiify Possible Misspellings", new ImageIcon(Vars.icons+"spellcheck.png")); 
			editMenu.add(spellcheck); 
			spellcheck.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					if(text == null) {
						JOptionPane.showMessageDialog(null, "No file has been loaded.", "ERROR",  JOptionPane.WARNING_MESSAGE, new ImageIcon(Vars.icons+"bad.png"));
						return;
					}

					LoadPanel fw = new LoadPanel(getGUI(), "Tagged Text Viewer", "Identifying Possible Mispellings");
					if(fw.wasCancelled()) {
						JOptionPane.showMessageDialog(getGUI(), "Spell Check cancelled.", "Tagged Text Viewer",  JOptionPane.WARNING_MESSAGE);
					}
				}
			});	
			
			
			
			JMenuItem findWord = new JMenuItem("Find Word  ", new ImageIcon(Vars.icons+"find.png")); 
			editMenu.add(findWord); 
			findWord.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					
					if(textArray.isEmpty()) {
						JOptionPane.showMessageDialog(getRootPane().getParent(), "No file has been loaded.", "ERROR",  JOptionPane.WARNING_MESSAGE, new ImageIcon(Vars.icons+"bad.png"));
						return;
					}					

					String word = JOptionPane.showInputDialog("Find Word");
					if(word == null) return;

					LoadPanel fw = new LoadPanel(getGUI(), "Tagged Text Viewer", "Finding Word: "+word);
					if(fw.wasCancelled()) {
						JOptionPane.showMessageDialog(getGUI(), "Find Word cancelled.", "Tagged Text Viewer",  JOptionPane.WARNING_MESSAGE);
					}
				}
			});	
								
		editMenu.addSeparator();
		
			JMenuItem reduce = new JMenuItem("Reduce Deleted Words", new ImageIcon(Vars.icons+"reducedelete.png")); 
			editMenu.add(reduce); 
			reduce.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					if(textArray.isEmpty()){
						JOptionPane.showMessageDialog(getRootPane().getParent(), "No file has been loaded.", "ERROR",  JOptionPane.WARNING_MESSAGE, new ImageIcon(Vars.icons+"bad.png"));
						return;
					}
					
					LoadPanel fw = new LoadPanel(getGUI(), "Tagged Text Viewer", "Reducing Deleted Words");
					if(fw.wasCancelled()) {
						JOptionPane.showMessageDialog(getGUI(), "Reducing Deleted Words cancelled.", "Tagged Text Viewer",  JOptionPane.WARNING_MESSAGE);
					}
				}
			});	
		
			
			JMenuItem addToDeleteImpact = new JMenuItem("Show Delete List Impact", new ImageIcon(Vars.icons+"showdeletelistimpact.png")); 
			editMenu.add(addToDeleteImpact); 
			addToDeleteImpact.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {	
					if(textArray.isEmpty()){
						JOptionPane.showMessageDialog(getRootPane().getParent(), "No file has been loaded.", "ERROR",  JOptionPane.WARNING_MESSAGE, new ImageIcon(Vars.icons+"bad.png"));
						return;
					}
					JFileChooser fc = new JFileChooser(Vars.cwd); 
					fc.setFileFilter(new ConfigFileFilter("txt"));
					fc.setDialogTitle("Select Delete List");
					fc.setApproveButtonText("Select");
					fc.setAcceptAllFileFilterUsed(false);
					
					int i =fc.showOpenDialog(null);

			 		if(i == JFileChooser.APPROVE_OPTION) {
			 		    String c = null;
			 		    try{
			 		    	String filename = fc.getSelectedFile().getAbsolutePath();
			 		    	Vars.cwd = fc.getSelectedFile().getPath();
			 		    	FileReader fr = new FileReader(filename);
			 		    	Scanner sc = new Scanner(fr);
			 	 			// The \Z delimiter reads the whole file as a single token. An empty
			 	 			// file throws, which leaves c null and shows the error message below.
			 	 			c = sc.useDelimiter("\\Z").next();
			 		    }catch(Exception e) {e.printStackTrace();}
			 		    
			 		    if(c == null){
			 		    	JOptionPane.showMessageDialog(getGUI(), "Error reading in specified Delete List file.", "Tagged Text Viewer", JOptionPane.WARNING_MESSAGE);
			 		    	return;
			 		    }
			 		    
			 		    LoadPanel fw = new LoadPanel(getGUI(), "TaggedTextViewer", "Showing Delete List Impact", c);
			 		    if(fw.wasCancelled()) {
							JOptionPane.showMessageDialog(getGUI(), "Delete List Impact cancelled.", "Tagged Text Viewer",  JOptionPane.WARNING_MESSAGE);
						}    
			 		}					
				}
			});	
			
			
			JMenuItem generalizeImpact = new JMenuItem("Show Generalization Thesaurus Impact", new ImageIcon(Vars.icons+"showgenthesimpact.png")); 
			editMenu.add(generalizeImpact); 
			generalizeImpact.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					if(textArray.isEmpty()){
						JOptionPane.showMessageDialog(getRootPane().getParent(), "No file has been loaded.", "ERROR",  JOptionPane.WARNING_MESSAGE, new ImageIcon(Vars.icons+"bad.png"));
						return;
					}
					
					JFileChooser fc = new JFileChooser(Vars.cwd); 
					fc.setFileFilter(new ConfigFileFilter("csv"));
					fc.setDialogTitle("Select Generalization Thesaurus");
					fc.setApproveButtonText("Select");
					fc.setAcceptAllFileFilterUsed(false);
					
					int i =fc.showOpenDialog(null);

			 		if(i == JFileChooser.APPROVE_OPTION) {
			 		    String filename = fc.getSelectedFile().getAbsolutePath();
			 		    Vars.cwd = fc.getSelectedFile().getPath();
			 		    LoadPanel fw = new LoadPanel(getGUI(), "Tagged Text Viewer", "Showing Generalization Thesaurus Impact", filename); 
			 		    if(fw.wasCancelled()) {
							JOptionPane.showMessageDialog(getGUI(), "Generalization Thesaurus Impact cancelled.", "Tagged Text Viewer",  JOptionPane.WARNING_MESSAGE);
						}    
			 		}					
				}
			});	
			
			JMenuItem metaThesImpact = new JMenuItem("Show MetaNetwork Thesaurus Impact", new ImageIcon(Vars.icons+"showmetaimpact.png")); 
			editMenu.add(metaThesImpact); 
			metaThesImpact.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					if(textArray.isEmpty()){
						JOptionPane.showMessageDialog(getRootPane().getParent(), "No file has been loaded.", "ERROR",  JOptionPane.WARNING_MESSAGE, new ImageIcon(Vars.icons+"bad.png"));
						return;
					}
					
					JFileChooser fc = new JFileChooser(Vars.cwd); 	
					fc.setFileFilter(new ConfigFileFilter("csv")); 
					fc.setAcceptAllFileFilterUsed(false);
					fc.setApproveButtonText("Select");
					fc.setDialogTitle("Select MetaNetwork Thesaurus");
					fc.setMultiSelectionEnabled(false);
					fc.setFileSelectionMode(fc.FILES_ONLY);
												
			 		int i = fc.showOpenDialog(getRootPane().getParent());
					
			 		if(i == JFileChooser.APPROVE_OPTION) {
			 			Vars.cwd = fc.getSelectedFile().getPath();
			 		    LoadPanel fw = new LoadPanel(getGUI(), "TaggedTextViewer", "Showing MetaNetwork Thesaurus Impact", fc.getSelectedFile().getAbsolutePath());
			 		    
			 		    if(fw.wasCancelled()) {
							JOptionPane.showMessageDialog(getGUI(), "MetaNetwork Thesaurus Impact cancelled.", "Tagged Text Viewer",  JOptionPane.WARNING_MESSAGE);
						}    
			 		}					
				}
			});	
			
		editMenu.addSeparator();
			
			JMenuItem fontSize = new JMenuItem("Set Font Size", new ImageIcon(Vars.icons+"setfontsize.png")); 
			editMenu.add(fontSize); 
			fontSize.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// The spinner is limited to sizes 1 through 7 and starts at the current size.
					SpinnerModel model = new SpinnerNumberModel(ColorGUI.this.fontSize, 1, 7, 1); 
					spinner = new JSpinner(model);
					spinner.addChangeListener(new ChangeListener(){
						public void stateChanged(ChangeEvent e) {
							SpinnerModel m = spinner.getModel();
							if(m instanceof SpinnerNumberModel)
								ColorGUI.this.fontSize = ((SpinnerNumberModel)m).getNumber().intValue();							

							LoadPanel setFontSize = new LoadPanel(getGUI(), "Tagged Text Viewer", "Setting Font Size");
							if(setFontSize.wasCancelled()) {
								JOptionPane.showMessageDialog(getGUI(), "Font size reset to default font size.", "Tagged Text Viewer",  JOptionPane.WARNING_MESSAGE);
							}  
							
						}
		 	        });		
					JDialog d = new JDialog((JFrame)(getRootPane().getParent()), "Set Font Size");
					d.add(spinner);
					// The 150x70 dialog is centered on the frame by subtracting half its size, 75
					// and 35.
					d.setLocation((getRootPane().getParent().getX() + (getRootPane().getParent().getWidth()/2))-75, 
								  (getRootPane().getParent().getY() + (getRootPane().getParent().getHeight()/2))-35);
					d.setSize(150, 70);
					d.setVisible(true);
				}
			});	
			
			
			JMenuItem fontStyle = new JMenuItem("Set Font Style", new ImageIcon(Vars.icons+"setfont.png"));
			editMenu.add(fontStyle); 
			fontStyle.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					String defaultFontStyle = htmlPane.getFont().getFontName();
					Font[] f = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
					String s[] = new String[f.length];
					
					for(int i=0; i<f.length; i++){
						s[i] = f[i].getFontName();
						if(f[i].getFontName().equals("Times New Roman"))
							defaultFontStyle = "Times New Roman";
					}
									
					// If the dialog is cancelled, selectedValue is null, no font matches, and the
					// font in use is kept.
					String selectedValue = (String) JOptionPane.showInputDialog(getRootPane().getParent(), "Select Font Style", "Font Selection", JOptionPane.PLAIN_MESSAGE, null, s, defaultFontStyle);
					for(int i=0; i<f.length; i++)
						if(f[i].getFontName().equals(selectedValue)){
							font = f[i];
							break;
						}

					LoadPanel setFontStyle = new LoadPanel(getGUI(), "Tagged Text Viewer", "Setting Font Style");
					if(setFontStyle.wasCancelled()) {
						JOptionPane.showMessageDialog(getGUI(), "Font style reset to default font style.", "Tagged Text Viewer",  JOptionPane.WARNING_MESSAGE);
					}  
					setFontStyle();
					updateJScrollPane();
				}
			});	
			
			editMenu.addSeparator();
			
			JMenuItem reset = new JMenuItem("Reset", new ImageIcon(Vars.icons+"resetcolors.png")); 
			editMenu.add(reset); 
			reset.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					if(text == null) {
						JOptionPane.showMessageDialog(null, "No file has been loaded.", "ERROR",  JOptionPane.WARNING_MESSAGE, new ImageIcon(Vars.icons+"bad.png"));
						return;
					}
					reset();
				}
			});	
		
		//Help Menu
		JMenu helpMenu = new JMenu("Help"); 
		helpMenu.setMnemonic('H'); 
		bar.add(helpMenu); 

		JMenuItem helpTopics = new JMenuItem("Help Topics", new ImageIcon(Vars.icons+"help.png")); 
		helpMenu.add(helpTopics); 
		helpTopics.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				AutoMapHelp.main(null);
			}
		});

		
		JMenuItem aboutTaggedTextViewer = new JMenuItem("About Tagged Text Viewer", new ImageIcon(Vars.icons+"abouttaggedtextviewer.png")); 
		helpMenu.add(aboutTaggedTextViewer); 
		aboutTaggedTextViewer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				String msg = "AutoMap Tagged Text Viewer\n"
						+ "Copyright 2008-2011\n";
				msg += "Example University\n";
				msg += "http://www.example-university.example";
				
				JOptionPane.showMessageDialog(getRootPane().getParent(), msg, "Auto Map", JOptionPane.PLAIN_MESSAGE, new ImageIcon(Vars.icons+"taggedtexttool.png"));
			}
		});
		
		pack(); 
		
 		JPanel c = new JPanel(); 
		c.setLayout(new BoxLayout(c, BoxLayout.PAGE_AXIS));
		c.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Color Key"),BorderFactory.createEmptyBorder(10,10,10,10)));
        key = new JEditorPane();
        key.setContentType("text/html");
        key.setText("No Tags Loaded");
        key.setEditable(false);
        key.setFont(new Font("Serif", Font.PLAIN, 14));
        key.setBackground(new Color(0xffffff)); //the hexidecimal color code for white
        JScrollPane k = new JScrollPane(key);
        k.setSize(275,50); 
        k.setPreferredSize(k.getSize());
        k.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        c.add(k);

		key.addHyperlinkListener(new HyperlinkListener()
		{
			public void hyperlinkUpdate(HyperlinkEvent e) 
			{
				if(e.getEventType()==HyperlinkEvent.EventType.ACTIVATED)
				{
					// Each link description has the form "type color"; any other shape is ignored.
					String s[] = e.getDescription().split("\\s");
					
					if(s.length != 2)
						return;
										
					LoadPanel showInverse = new LoadPanel(getGUI(), "Tagged Text Viewer", "Highlighting all words of type "+s[0], s[1]);
					if(showInverse.wasCancelled()) {
						JOptionPane.showMessageDialog(getGUI(), "All words of type "+s[0]+" are no longer highlighted.", "Tagged Text Viewer",  JOptionPane.WARNING_MESSAGE);
					}  
				}
			}
		});
		
		
        //main panel for displaying the text
        try
        {
            htmlPane = new JEditorPane();
            htmlPane.setContentType("text/html");
            htmlPane.setEditable(false);
            ColorGUI.this.defaultFontStyle = htmlPane.getFont();
            htmlPane.addHyperlinkListener(new HyperlinkListener()
	        {
				public void hyperlinkUpdate(HyperlinkEvent e) 
				{
					if(e.getEventType()==HyperlinkEvent.EventType.ACTIVATED)
					{
						String s[] = e.getDescription().split("\\s");
						if(s.length == 2)
							updateList(s[0], s[1]);
					}
				}
	        });
            
            // Times New Roman is used when it is installed; otherwise the pane's own font is used.
            font = htmlPane.getFont();
            Font[] f = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
			for(int i=0; i<f.length; i++)
				if(f[i].getFontName().equals("Times New Roman")){
					font = f[i];
					break;
				}    
            JScrollPane htmlView = new JScrollPane(htmlPane);
            this.getContentPane().add(htmlView, BorderLayout.CENTER);
            
            //right panel for list of checkboxes
            JPanel wordList = new JPanel();
            wordList.setLayout(new BorderLayout());
			checkedWordsPanel = new JPanel();
			checkedWordsPanel.setLayout(new BoxLayout(checkedWordsPanel, BoxLayout.Y_AXIS));
			JLabel header = new JLabel("                       Word List                       ");
			
        	JScrollPane l = new JScrollPane(checkedWordsPanel);
        	l.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        	
			wordList.add(header, BorderLayout.NORTH);
			wordList.add(l, BorderLayout.CENTER);
			
            this.getContentPane().add(c, BorderLayout.SOUTH);
            this.getContentPane().add(wordList, BorderLayout.EAST);
        } catch (Exception ex) {
            System.out.println("Exception: " + ex.toString());
        }
	
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The window is centered on a point one third of the way across the screen and halfway
		// down, not on the screen's center.
		int screen_x = (screenSize.width/3);
		int screen_y = (screenSize.height/2);
		
		int window_width = 710;
		int window_height = 660;
		screen_x -= window_width/2;
		screen_y -= window_height/2;	
	
		this.setLocation(screen_x,screen_y);
		this.setSize(window_width, window_height);		
		this.setVisible(true); 	
	}
	
	/**
	 * Constructor for the ColorGUI class. Calls the basic frame constructor and 
	 * initializes local variables. This window is also updated for the given 
	 * text files provides in the arguments. All the keyboard options are created
	 * and the main panel of the tagged text viewer is refreshed.
	 * 
	 * @param text ArrayList of the words in the text
	 * @param speech ArrayList of the speech of the loaded text file
	 * @param colorMap HashMap of each speech type with corresponding unique color
	 */
	public ColorGUI(ArrayList<String> text, ArrayList<String> speech, HashMap<String, String> colorMap) {
		// The base constructor has already made the frame visible before the text is set and
		// drawn.
		this();
		this.text = text;
		this.speech = speech;
		this.colorMap = colorMap;
		
		createText();
		updateJScrollPane();
		
		createKeys();
		updateKeys();
		updateJScrollPane();
	}
	
	/**
	 * Construtor for the ColorGUI class when there is an existing Word List to be loaded.
	 * Does all the same tasks of the basic constructor, and additionally bolds and enlarges
	 * the words of the given word list in the text.
	 * 
	 * @param text ArrayList of all the words in the loaded text
	 * @param speech ArrayList detailing the speech type of each corresponding word
	 * @param colorMap HashMap of all the speech types in the file and their unique color
	 * @param words ColorThesWords holding the words of the Word List
	 */
	public ColorGUI(ArrayList<String> text, ArrayList<String> speech, HashMap<String, String> colorMap, ColorThesWords words) {
		this();
		this.text = text;
		this.speech = speech;
		this.colorMap = colorMap;

		createText();
		updateJScrollPane();
		
		createKeys();
		updateKeys();
		setBoldandIncreaseSizeText(words.wordList);
		updateJScrollPane();
	}
	
	public void actionPerformed(ActionEvent event) {}

	/**
	 * Replace the current text.
	 * Does not update the window, and the method {@link #updateJScrollPane()} will
	 * need to be called after this method call in order to view the new text.
	 * 
	 * @param text ArrayList of all the words in the compiled text
	 */
	public void setText(ArrayList<String> text) { 
		this.text = text;
	}
	
	/**
	 * Replace the current set of speech in the text.
	 * Does not update window, and the method {@link #updateJScrollPane()} will
	 * need to be called after this method call in order to view the new text.
	 * 
	 * @param speech ArrayList of all the corresponding speech types for each word in the loaded text
	 */
	public void setSpeech(ArrayList<String> speech) {
		this.speech = speech;	
	}
	
	/**
	 * Replace the corresponding color map. Does not update window, and {@link #updateJScrollPane()},
	 * {@link #createKeys()} and {@link #updateKeys()} will
	 * need to be called after this method call in order to view the new text and accompanying
	 * keys panel.
	 * 
	 * @param colorMap HashMap of the unique color for each of the speech types
	 */
	public void setColorMap(HashMap<String, String> colorMap) {
		this.colorMap = colorMap;
	}

	/**
	 * Adds or removes the entry of a Word List checkbox in the checked list
	 * when the checkbox is checked or unchecked.
	 * 
	 * @param item ItemEvent for a specific checkbox
	 */
	public void itemStateChanged(ItemEvent item) { 
		for(int i=0; i<jcheckBoxList.size(); i++)
			if(item.getItem().equals(jcheckBoxList.get(i))){
				if(item.getStateChange() == ItemEvent.SELECTED) {
					// allBoxes is matched to jcheckBoxList by index, so position i names this
					// checkbox's word and color. The contains checks keep duplicates out of
					// checked.
					if(!checked.contains(allBoxes.get(i)))
						checked.add(allBoxes.get(i));
				}
				// Checkbox deselected --> remove object
				else if(item.getStateChange() == ItemEvent.DESELECTED) {
					if(checked.contains(allBoxes.get(i)))
						checked.remove(allBoxes.get(i));
				}		
			}
	}

	/**
	 * Getter method for the frame object.
	 * 
	 * @return ColorGUI objection (basically a reference to this frame)
	 */
	public ColorGUI getGUI(){
		return this;
	}
	
	/**
	 * Creates and colors the words for a given text with the corresponding speech. Checks
	 * if the word has a hyphen attached to the previous word and sets the connect property
	 * appropriately in the ColorElement object. 
	 */
	public void createText() {
		// The text is rebuilt from scratch, so any bold, italic, strike or underline formatting
		// applied earlier is lost.
		textArray.clear();
		boolean connectPrevious = false;
		
		// wordIndex is rebuilt from the same pass, so it stays in step with the positions in
		// textArray.
		if(!wordIndex.isEmpty()) wordIndex.clear();
		
		for(int i=0; i<text.size(); i++){
			
			// Each new occurrence adds its index to the list, so a word seen at positions 0, 5 and
			// 9 maps to "0,5,9". Keys are case-sensitive.
			if(wordIndex.containsKey(text.get(i))) {
				String temp = wordIndex.get(text.get(i));
				temp += ("," + i);
				wordIndex.put(text.get(i), temp);
			} else
				wordIndex.put(text.get(i), i+"");
			
			// text and speech are matched by index, so speech must be at least as long as text.
			String speechToMap = speech.get(i);
			String color = colorMap.get(speechToMap);
			// This compares references, not string contents, so it only matches an empty string
			// that is the same object as the literal. A speech type with no entry in colorMap gets
			// a null color.
			if(speechToMap == "") color = "black";
				
			ColorElement c = new ColorElement(fontSize, color, this.font.getFontName(), text.get(i));
			// A word flagged as connected causes the next word to be marked as connected too; the
			// flag is cleared once it has been used, so it only carries forward one step.
			if (connectPrevious) { 
				c.setConnect(true);
				connectPrevious = false;
			}
			
			if(c.getConnect())
				connectPrevious = true;
			
			textArray.add(c);
		}
	}
	
	/**
	 * Create color for a filtered set of words in the text. Applies the
	 * color argument to all the words in the first argument. 
	 * 
	 * @param filterMap ArrayList of all the filtered words that need to be updated with color
	 * @param color Color color for the corresponding speech type, to use for the filterMap coloring
	 */
	public void createText(ArrayList<String> filterMap, String color) {
		// Rebuilds the full text first and then appends the extra filtered elements after it.
		createText();
		HashSet<String> added = new HashSet<String>();
		
		for(String word : text){		
			if(filterMap.contains(word)){
				// Each filtered word is appended once, however often it occurs in the text.
				if(added.add(word)){
					ColorElement c = new ColorElement(fontSize, color, this.font.getFontName(), word);
					textArray.add(c);
				}
			}
		}		
	}
	
	/**
	 * Sets the input word to bold formatting. Searches for all instances of that word and toggles
	 * the font to bolded. 
	 * 
	 * @param word String of the word to be bolded (case is ignored)
	 */
	public void setBoldText(String word) {
		for(int i=0; i<textArray.size(); i++)
			if(textArray.get(i).getWord().equalsIgnoreCase(word))
				textArray.get(i).setBold(true);	
	}

	/**
	 * Sets the input word(s) to bold formatting and a slightly larger font size.
	 * Inputs can be single words of phrases. 
	 * 
	 * @param words ArrayList of strings to be formatted, can be either single words or phrases
	 */
	public void setBoldandIncreaseSizeText(ArrayList<String> words) {
		for(String phrase : words){
			
			//break input string into specific words in phrase
			String[] splitString = phrase.split("[\\s]+");
			int length = splitString.length;
			
			if(length > 1) {
				boolean errorTriggered = false;
				String[] phraseIndex = new String[length];
				
				for(int k=0; k<length; k++) {
					// If any word of the phrase is missing from the text, the phrase cannot occur,
					// so this phrase is skipped.
					String wordLocIndex = getWordIndex(splitString[k]);
					if(wordLocIndex == null)
						errorTriggered = true;
					phraseIndex[k] = wordLocIndex;			
				}

				if(!errorTriggered) {
					ArrayList<Integer> wordLocations = findPhrase(phraseIndex);
					if(wordLocations != null)
						for(int i=0; i<wordLocations.size(); i++){
							int currentIndex = wordLocations.get(i);
							// Skips the -1 separators that findPhrase places between runs.
							if(currentIndex != -1) { 
								textArray.get(currentIndex).setBold(true);
								// Matched words are drawn one size step above the current base
								// size.
								textArray.get(currentIndex).setFontSize(this.fontSize + 1);
							}
						}
				}
			} else {
				for(int i=0; i<textArray.size(); i++) {
					if(textArray.get(i).getWord().equalsIgnoreCase(phrase)) {
						textArray.get(i).setBold(true);
						textArray.get(i).setFontSize(this.fontSize + 1);
					}
				}				
			}	
		}			
	}
	
	/**
	 * Sets the input word to italic formatting. Searches for all instances of that word and
	 * toggles the font to italic. Inputs must be single words.
	 * 
	 * @param word String of the word that is needed to be italicized (case insensitive)
	 */
	public void setItalicText(String word) {
		for(int i=0; i<textArray.size(); i++)
			if(textArray.get(i).getWord().equalsIgnoreCase(word))
				textArray.get(i).setItalic(true);	
	}

	/**
	 * Returns a word from bold or italic type back to regular type.
	 * Takes the word's index within the ColorElement ArrayList as input.
	 * 
	 * @param index Integer of the index location of the target string
	 */
	public void setNormalText(int index) {
		// A negative index is not checked and would throw.
		if(index < textArray.size()) {
			textArray.get(index).setTextDecoration("none");
			textArray.get(index).setBold(false);
			textArray.get(index).setItalic(false);
		}
	}
	
	/**
	 * Sets the font size for all words in the ColorElement array to the 
	 * current font size. 
	 */
	public void setFontSize() {
		for(int i=0; i<textArray.size(); i++)
			textArray.get(i).setFontSize(this.fontSize);
	}
	
	/**
	 * Sets the font style for all words in the ColorElement array to the 
	 * current font. 
	 */
	public void setFontStyle() {
		for(int i=0; i<textArray.size(); i++)
			textArray.get(i).setFace(this.font.getFontName());
	}

	/**
	 * Sets all the words in the first (phrase) ArrayList to strikethrough type. 
	 * 
	 * @param phrase ArrayList of the words to be struck through
	 * @param speech ArrayList of each of the corresponding speech types for each of the phrases (maps by index)
	 */
	public void strikeText(ArrayList<String> phrase, ArrayList<String> speech) {
		// When a speech type is empty, the word is struck through whatever its tag is. Otherwise
		// the tag must also match this.speech at the same position.
		for(int i=0; i<textArray.size(); i++) {
			for(int k=0; k<phrase.size(); k++) {
				ColorElement temp = textArray.get(i);
				if(speech.get(k).equals("")){
					if(temp.getWord().equalsIgnoreCase(phrase.get(k)))
						textArray.get(i).setTextDecoration("line-through");	
				} else {
					if(temp.getWord().equalsIgnoreCase(phrase.get(k)))
					    if(this.speech.get(i).equals(speech.get(k)))					    		
					    		textArray.get(i).setTextDecoration("line-through");	
				}
			}
		}
	}
	
	/**
	 * Sets all the words/phrases in the input ArrayList to underlined type. 
	 * 
	 * @param phrase ArrayList of the words/phrases to be underlined
	 */
	public void underlineText(ArrayList<String> phrase) {
		// The flag is reset after each phrase, so one missing word only skips its own phrase.
		boolean errorTriggered = false;
		
		for(int i=0; i<phrase.size(); i++) {
			String[] splitString = phrase.get(i).split("[\\s]+");
			
			int length = splitString.length;
			
			if(length > 1) {
				String[] phraseIndex = new String[length];
				
				for(int k=0; k<length; k++) {
					String wordLocIndex = getWordIndex(splitString[k]);
					if(wordLocIndex == null)
						errorTriggered = true;
					phraseIndex[k] = wordLocIndex;			
				}

				if(!errorTriggered) {
					ArrayList<Integer> wordLocations = findPhrase(phraseIndex);
					if(wordLocations != null)
						for(int k=0; k<wordLocations.size(); k++){
							int currentIndex = wordLocations.get(k);
							if(currentIndex != -1) 	textArray.get(currentIndex).setTextDecoration("underline");
					}
				}
			} else {
				// Single words are matched exactly, case included, and only the first occurrence
				// is underlined.
				int loc = text.indexOf(phrase.get(i));
				if(loc != -1) textArray.get(loc).setTextDecoration("underline");		
			}
			
			errorTriggered = false;
		}
	}

	/**
	 *  Updates the formatting and text for all the words in the main panel
	 *  of the GUI and repaints it.
	 */
	public void updateJScrollPane(){
		// The HTML is rebuilt in full on every call and kept in html, which is what "Save As HTML"
		// writes out. It is null until the first call.
		html  = "<html>\n<head>\n<title> Auto-Generated HTML TAG file </title>\n</head>\n<body bgcolor=\"white\" text=\"black\">\n";
		for(int i=0; i< this.textArray.size(); i++){
			html = html + this.textArray.get(i).toString();
		}
		html += "</body>\n</html>\n";
		htmlPane.setText(html);
		htmlPane.repaint();
	}

	/**
	 * Creates all the color blocks and speech types for the key panel.
	 */
	public void createKeys() {
		keyArray.clear();
		
		// The empty speech type has no key entry. The key text uses fixed size 3.
		for(String type : colorMap.keySet())
			if(!type.equals(""))
				keyArray.add(new ColorElement(3, colorMap.get(type), this.font.getFontName(), type));
	}
		
	/**
	 *  Updates the formatting and text for all the words in the key panel
	 *  of the GUI. Does NOT repaint the GUI though, must call repaint() method
	 *  after calling this method.
	 */
	public void updateKeys(){
		htmlKey = "<html>\n<head>\n<title> Keys </title>\n</head>\n<body bgcolor=\"White\" text=\"Black\">\n";
		for(int i=0; i<keyArray.size(); i++)
			htmlKey = htmlKey + keyArray.get(i).toString();
		htmlKey += "</body>\n</html>\n";
		key.setText(htmlKey);
	}

	/**
	 * Toggles the background for both the matching color key and individual
	 * ColorElement. This is NOT display color, but rather highlighting. 
	 * 
	 * @param inputColor String of the color of the input element
	 */
	public void updateBackground(String inputColor) {
		// Highlighting is matched by true color, so every speech type that shares a color is
		// toggled together. Calling this twice turns the highlight back off.
		for(int i = 0; i < keyArray.size(); i++) {
			if(keyArray.get(i).getTrueColor().equals(inputColor))
				keyArray.get(i).setInverse();
		}
		
		for(int i=0; i<textArray.size();i++){
			if(textArray.get(i).getTrueColor().equals(inputColor))
				textArray.get(i).setInverse();
		}
	}

	/**
	 * Adds a checkbox into the right panel of the GUI. The checkbox
	 * is the input word, with the corresponding speech type colored.
	 * Also adds this checkbox to the variable allBoxes in order to 
	 * reference its location.
	 * 
	 * @param word String of the text needed to display on the checkbox
	 * @param color String of the color speech type the checkbox label needs
	 */
	public void updateList(String word, String color) { 
		//if the item is in the list, update the box
		if(allBoxes.contains(word+" black"))	{
			ListIterator<String> iterCheckedAll = allBoxes.listIterator();
			
			while(iterCheckedAll.hasNext())
				if(iterCheckedAll.next().equals(word+" black")){
					iterCheckedAll.set(word+" "+color);
					break;
				}
			
			ListIterator<JCheckBox> iterCheckedAll2 = jcheckBoxList.listIterator();

			String check = "<HTML><FONT COLOR=\"black\">"+word+"</FONT></HTML>";
			while(iterCheckedAll2.hasNext()){
				JCheckBox temp = iterCheckedAll2.next();
				if(temp.getText().equals(check)) {
					temp.setText("<HTML><FONT COLOR=\""+color+"\">"+word+"</FONT></HTML>");
					break;
				}
			}
		} else { //add the item to the word list
			// allBoxes, jcheckBoxList and the panel's children are appended together, so they
			// share the same index order; removeWord and itemStateChanged depend on this.
			if(!allBoxes.contains(word+" "+color)){
				allBoxes.add(word + " " + color);
				JCheckBox newBox = new JCheckBox("<HTML><FONT COLOR=\""+color+"\">"+word +"</FONT></HTML>");
				newBox.setActionCommand(word);
				// The checkbox's label and its allBoxes entry use the same word and color, and
				// this pairing is what lets the removal and recolor code find it.
				newBox.addItemListener(this);
				jcheckBoxList.add(newBox);
				checkedWordsPanel.add(newBox);
				checkedWordsPanel.updateUI();
			}
		}
	}
	
	/**
	 * Removes a checkbox in the right window panel.
	 * 
	 * @param text String of the word text for the checkbox to remove
	 * @param color String of the color the speech type of checkbox to remove
	 */
	public void removeWord(String text, String color) {
		// The index is looked up before the string is removed, because the panel and the checkbox
		// list are both removed by that same position.
		if(allBoxes.contains(text+" "+color)) {
			checkedWordsPanel.remove(allBoxes.indexOf(text+" "+color));
			jcheckBoxList.remove(allBoxes.indexOf(text+" "+color));
			allBoxes.remove(text+" "+color);
		}
		checkedWordsPanel.updateUI();
	}

	/**
	 * Clears the Word List of the GUI and the corresponding list items.
	 */
	public void clearList() {
		checkedWordsPanel.removeAll();
		allBoxes.clear();
		checked.clear();
		jcheckBoxList.clear();
		checkedWordsPanel.updateUI();
	}
	
	/**
	 * Resets the tagged text viewer and reloads the current file.
	 */
	public void reset() {
		checkedWordsPanel.removeAll();
		allBoxes.clear();
		checked.clear();
		jcheckBoxList.clear();
		checkedWordsPanel.updateUI();
		keyArray.clear();
		updateKeys();
		textArray.clear();
		updateJScrollPane();		
	 		
		try {
			// The current file is loaded again. If no file has been opened, file is null and
			// whatever LoadPanel throws for that is only printed.
			LoadPanel setFontSize = new LoadPanel(getGUI(), "Tagged Text Viewer", file);
			if(setFontSize.wasCancelled()){
				clear();
				JOptionPane.showMessageDialog(getGUI(), "Loading process cancelled.", "Tagged Text Viewer",  JOptionPane.WARNING_MESSAGE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Clears all elements of the GUI and their corresponding variables.
	 */
	public void clear() {
		// The lists are cleared in place, so callers that handed them in see them emptied too.
		if(text!=null)
			text.clear();
		if(speech!=null)
			speech.clear();
		if(colorMap!=null)
			colorMap.clear();
		checkedWordsPanel.removeAll();
		allBoxes.clear();
		checked.clear();
		jcheckBoxList.clear();
		checkedWordsPanel.updateUI();
		keyArray.clear();
		updateKeys();
		textArray.clear();
		updateJScrollPane();
	}
	
	/**
	 * Changes the formatting of any word specified in the CSV file.
	 * 
	 * @param CSV File of the MetaNetwork File
	 */
	public void showMetaThesaurusImpact(File CSV) {
		BufferedReader csvAsRead = null;
	    String csvLine = "";
	    int numOfExceptions = 0;
	    ArrayList<String> names = new ArrayList<String>();
	    ArrayList<String> classifications = new ArrayList<String>();
        
	    try {
	    	csvAsRead = new BufferedReader(new InputStreamReader(new FileInputStream(CSV), "utf-8"));
	    	
	    	// skip the headerline
	    	csvLine = csvAsRead.readLine();	    	
	    	
	    	while ((csvLine = csvAsRead.readLine()) != null) { //line in the csv
	    		boolean skip = false;
	    		// Lines are split on plain commas, so quoted fields that contain commas are broken
	    		// apart. Only the first two fields are used: the name, then the classification.
	    		StringTokenizer csvData = new StringTokenizer(csvLine, ",");
	    		String name = new String();
    			String classification = new String();
    			    			
    			try { // read each line of the csv file
    				name = csvData.nextToken().trim();
    				classification = csvData.nextToken().trim();
    				System.out.println("" + name + " - " + classification);
    			} catch (NoSuchElementException exception) { 
    				// This only records that at least one line was bad; it is not a count.
    				numOfExceptions = 1;
    				skip = true;
    			}
    			
    			if(!skip) {
    				names.add(name);
    				classifications.add(classification);
    			}
	    	}
	    	
	    	if(numOfExceptions != 0) {
	    		String wMessageMetaMap = "Warning: Certain lines contained invalid entries.\n";
	    		wMessageMetaMap += "To prevent mis-tagging, these lines were skipped.";
	    		JOptionPane.showMessageDialog(getRootPane().getParent(), wMessageMetaMap, "WARNING", JOptionPane.WARNING_MESSAGE);
	    	}
	    	
	    	boolean missingColors = false;
			if(!colorMap.isEmpty()){
				for(int i=0; i<classifications.size(); i++){
					if(!colorMap.containsKey(classifications.get(i))){
						missingColors = true;
						break;
					}
				}
			} else
				missingColors = true;
		
			// Classifications that have no color get one from ColorSort. Colors already in
			// colorMap are never overwritten.
			if(missingColors) {
				String csvToString = new String();
				// The lines are built as name/classification, one pair per line, for ColorSort.
				for(int i = 0; i< names.size(); i++)
					csvToString += (names.get(i) + "/" + classifications.get(i)+"\n");
				
				ColorSort cs = new ColorSort(csvToString, true);
				
				for(String key : cs.getColorMap().keySet()){
					if(!colorMap.containsKey(key))
						colorMap.put(key, cs.getColorMap().get(key));
				}
			}
	 		
	    	for(int k = 0; k < names.size(); k++)
			    for(int i=0; i<textArray.size(); i++) {
			    		ColorElement temp = textArray.get(i);
			    		if(names.get(k).equalsIgnoreCase(temp.getWord())){	
			    			String newColor = colorMap.get(classifications.get(k));
			    			// Words whose color would not change are left as they are, and so is
			    			// their Word List entry.
			    			if(newColor != null && !newColor.equals(temp.getTrueColor())) {
			    				temp.setColor(newColor);
				    			// A Word List entry that is still marked black is recolored to the
				    			// new classification color.
				    			if(allBoxes.contains(names.get(k)+" black"))	
				    				updateList(names.get(k), newColor);
				    		}		    			
			    		}
		    }
	   
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch(Exception e3) {
			e3.printStackTrace();
		}
	}
	
	//checks a phrase to see if it exists within the text array
	private ArrayList<Integer> findPhrase(String[] loc) {
		ArrayList<int[]> wordLocations = new ArrayList<int[]>();
		
		for(int i=0; i<loc.length; i++) {
			StringTokenizer st = new StringTokenizer(loc[i], ",");
			int[] indexInt = new int[st.countTokens()];
		
			int k = 0;
			while(st.hasMoreTokens()) {
				indexInt[k] = Integer.parseInt(st.nextToken().toLowerCase());
				k++;
			}
			wordLocations.add(indexInt);
		}
		boolean valid = false;
		int start = -1;
		ArrayList<Integer> fullList = new ArrayList<Integer>();
		
		// Each position of the first word is a candidate start; the phrase matches only if word k
		// of the phrase appears at start + k for every k.
		for(int i=0; i<wordLocations.get(0).length; i++) {
		
			// The search begins at the second word (outer level 1), looking for the index just
			// after this candidate start.
			if(recursiveFind(wordLocations.get(0)[i]+1, 1, 0, wordLocations)) {
				start = wordLocations.get(0)[i];
				
					// After a match the run is rebuilt as start, start+1, ... with one index per
					// phrase word, so callers can format each word without searching again.
					for(int k=0; k<wordLocations.size(); k++) {
						if(k == 0)
							fullList.add(start);
						else {
							int p = fullList.get(fullList.size() - 1);
							fullList.add(p + 1);
						}
					}
				// The -1 closes each run; callers skip it when they walk the list.
				fullList.add(-1);
			}
		}
		// Callers read null as "no occurrence".
		if(!fullList.isEmpty())
			return fullList;
		else
			return null;
	}
		
	 //recursive method to find a match for the phrase in the given text
	 private static boolean recursiveFind(int check, int outerLevel, int innerLevel, ArrayList<int[]> wordLocations) {		 
		 // Running past the last phrase word without reaching the success case counts as no match.
		 if(outerLevel >= wordLocations.size())
			 return false;
		 // When every index for this word has been tried without a hit, the candidate fails.
		 if(innerLevel >= wordLocations.get(outerLevel).length)
			 return false;
		 
		 if(check == (wordLocations.get(outerLevel)[innerLevel])) {
			 // A match at the last phrase word completes the phrase.
			 if(outerLevel == wordLocations.size()-1)
				 return true;
			 
			 // Go on to the next phrase word, which must sit one position further along.
			 return recursiveFind(check + 1, outerLevel + 1, 0, wordLocations);
		 } else
			 return recursiveFind(check, outerLevel, innerLevel+1, wordLocations);
	 }

	 /**
	  * Returns the current text for the currently opened file.
	  * 
	  * @return ArrayList of the text for the current file.
	  */
	 public ArrayList<String> getText() {
		return this.text;
	}
	
	//finds the corresponding indices of the word in the file
	private String getWordIndex(String toFind) {
		 StringBuilder result = new StringBuilder();
		 
		 for(String key: wordIndex.keySet()) {
			 if(key.equalsIgnoreCase(toFind))
				 result.append(wordIndex.get(key) + ",");
		 }
		 
		 String toReturn = null;
		 
		 if(result != null) {
			 if(result.length() > 0) {
				 toReturn = result.toString();
				 // The last append always leaves a trailing comma, which is trimmed here.
				 if(toReturn.endsWith(","))
					 toReturn = toReturn.substring(0, toReturn.length()-1);
			 }	 
		 }
		return toReturn;
	 }
	 
	 public static class TXTFilter extends FileFilter {
			public boolean accept(File f) {
				return (f.isDirectory() || f.getAbsolutePath().endsWith(".txt")); 
			}	
			public String getDescription() { 
				return "TXT files *.txt"; 
			}
		}
	 
	 public static class HTMLFilter extends FileFilter {
			public boolean accept(File f) {
				return (f.isDirectory() || f.getAbsolutePath().endsWith(".html")); 
			}		
			public String getDescription() { 
				return "HTML files *.html"; 
			} 
		}
}
