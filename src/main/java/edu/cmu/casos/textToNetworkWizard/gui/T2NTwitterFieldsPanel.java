/*
 * Lets the user pick JSON Twitter files or directories, finds the JSON field paths in them and
 * lists each path in a table where a type can be chosen: default, text, tweet id, author or date.
 * A profile drop-down fills these choices from a stored profile, and the save and load buttons
 * write and read profiles. Call the constructor, then createControls, then layoutControls: the
 * layout uses the table and file chooser that createControls builds. profileDirty, the table model
 * and inputFiles are shared by the listeners, and the Ok button's state is recomputed from them
 * after most edits. On Ok, the chosen profile is given to every input file, the files are added to
 * the settings, and listeners get twitterFilesAdded followed by exitedTwitterPanel.
 */
package edu.cmu.casos.textToNetworkWizard.gui;

import edu.cmu.casos.dataimport.json.DiscoverJsonFields;
import edu.cmu.casos.dataimport.json.JsonField;
import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.dataimport.wizard.json.JsonTable;
import edu.cmu.casos.ora.gui.dataimport.wizard.twitter.JsonAttributeTableModel;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperCustomProfile;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperFileType;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperJSONTwitterProfile;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperProfile;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperProfileType;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperSettings;
import edu.cmu.casos.textToNetworkWizard.T2NInputFile;
import edu.cmu.casos.textToNetworkWizard.T2NProfileParser;
import edu.cmu.casos.textToNetworkWizard.gui.T2NJSONTwitterProfileField.JSONTwitterField;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;

public class T2NTwitterFieldsPanel extends JPanel
{
	
	/*
	 * Input files needed to be set after "ok" is pressed
	 */
	private Collection<T2NInputFile> inputFiles = new ArrayList<T2NInputFile>();
	
	/*
	 * Needed so that I can add profile Changes and input file changes to the settings file
	 */
	private NetMapperSettings settings;
	
	/**
	 * Stays null until createControls runs; fileChooserChangeListener, loadInputFiles and
	 * layoutControls all read it.
	 */
	private CasosFileChooserTextField fileChooser = null;
	
	private JTable table;
	
	/**
	 * Each row holds one discovered field path and the type chosen for it.
	 */
	private T2NTwitterFieldTableModel tableModel = new T2NTwitterFieldTableModel();
	
	/**
	 * The fields from the latest file selection; initialize replaces the whole list each time.
	 */
	private List<JsonField> fields = new ArrayList<JsonField>();

	private JButton clearAllButton = new JButton("Clear All");
	private JButton saveProfileButton = new JButton("Save Profile");
	private JButton loadProfileButton = new JButton("Load Profile");
	private JButton cancelButton = new JButton("Cancel");
	private JButton okButton = new JButton("Ok");
	
	private JComboBox<NetMapperProfile> profileDropDown = new JComboBox<NetMapperProfile>();
	
	/**
	 * Holds every JSONTwitterField value and serves as the option list of the type column's combo
	 * editor.
	 */
	private Collection<T2NJSONTwitterProfileField.JSONTwitterField> profileFieldTypes = new ArrayList<T2NJSONTwitterProfileField.JSONTwitterField>();
	
	/**
	 * Cleared when a system or user profile is applied or a profile is saved. Set again by the
	 * custom profile and by any edit to the type column. While it is true, Ok stays off unless the
	 * custom profile is selected.
	 */
	private boolean profileDirty = false; //set when a field type selection is changed
	
	/**
	 * Each listener is told when files are added (Ok) and when the panel is left (Ok or Cancel).
	 */
	private Collection<T2NTwitterFieldsPanelListener> listeners = new ArrayList<T2NTwitterFieldsPanelListener>();
	
	/**
	 * Only stores the settings. Nothing is built here, so createControls and then layoutControls
	 * must follow before the panel is shown.
	 */
	public T2NTwitterFieldsPanel(NetMapperSettings settings)
	{
		super(new BorderLayout(5, 5));
		this.settings = settings;
		
	}
		
	/**
	 * Builds the table and the file chooser and attaches every button handler. The drop-down gets
	 * its renderer here, but it is filled later in layoutControls.
	 */
	public void createControls()
	{
		table = new JsonTable(tableModel);
		okButton();
		clearAllButton();
		loadProfileButton();
		saveProfileButton();
		cancelButton();
		
		// Every enum value is offered, DEFAULT included, so a row can be set back to "no role".
		for(T2NJSONTwitterProfileField.JSONTwitterField f : T2NJSONTwitterProfileField.JSONTwitterField.values())
		{
			profileFieldTypes.add(f);
		}
		
		JComboBox box = new JComboBox();
		
		//Set up the combo box
		TableUtils.createComboBoxColumn(table, T2NTwitterFieldTableModel.Column.FIELD_TYPE.ordinal(), box, profileFieldTypes.toArray());

		// Allows both files and directories and several of them at once; the text field is turned
		// off, so paths come only through the chooser.
		fileChooser = new CasosFileChooserTextField(new PreferencesModel(null), null, true);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fileChooser.setEnableTextField(false);
		fileChooser.setMultiSelectionEnabled(true);
		// Registered only after fileChooser exists, since the listener attaches to it.
		fileChooserChangeListener();
		
		profileDropDown.setRenderer(new T2NProfileDropDownRenderer());
		profileDropDown.setMaximumRowCount(5);
	}
	
	/**
	 * Whenever a new file is selected, fill in the columns for that file.  This means that
	 * the selection is read.  The list of entries for that are loaded as well into the table.
	 */
	private void fileChooserChangeListener()
	{
		// On every change, rebuilds inputFiles from the chooser, reads each file's JSON field ids
		// and refills the table with them.
		fileChooser.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent event)
			{
				// One set is used for all selected files, so the table is rebuilt once from the
				// combined result instead of once per file.
				Set<JsonField> fields = new HashSet<JsonField>();
				inputFiles.clear();
				loadInputFiles();

				for( T2NInputFile input : inputFiles)
				{
					DiscoverJsonFields discover = new DiscoverJsonFields();
					try
					{
						discover.readByLine(input.getFile().getAbsolutePath(), 100000);
						for (JsonField f : discover.getJsonFields())
						{
							String id = f.getId();
							
							// Drops search metadata and retweet fields; for example
							// "search_metadata.count" and "retweeted_status.text" never reach the
							// table.
							if (id.startsWith("search_metadata.") || id.contains("retweeted_status"))
							{
								//skip search metadata and retweeted status fields
							}
							else
							{
								// Only the id is kept; a fresh JsonField is built from it.
								fields.add(new JsonField(id));
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
						JOptionPane.showMessageDialog(null, input.getFile().getAbsolutePath() + " could not be loaded.  Please confirm it is a valid JSON file and see " + 
								settings.getLogFilePath() + " for more details.");
					}
				}
				// Runs even when every file failed. An empty set then leaves an empty table, but
				// the drop-down and buttons are still turned on.
				initialize(fields);
			}
		});
	}
	
	public void layoutControls()
	{
		// Replaces the BorderLayout set in the constructor with a vertical stack: drop-down,
		// chooser, table, buttons.
		setLayout( new BoxLayout(this, BoxLayout.PAGE_AXIS));
		
		/*
		 * Add the profile drop down at the beginning of the controls
		 */
		JPanel dropDownPanel = new JPanel();
		dropDownPanel.add(new JLabel("Profile:"));
		// The custom profile goes first, so it is the initial selection, followed by the JSON
		// Twitter profiles from the settings.
		profileDropDown.addItem(new NetMapperCustomProfile());
		for(NetMapperProfile profile : settings.getFileProfileManager().getJSONTwitterProfiles())
		{
			profileDropDown.addItem(profile);
		}
		
		// A prototype with a long name fixes the drop-down's width without measuring every
		// profile.
		NetMapperCustomProfile prototype = new NetMapperCustomProfile();
		prototype.setName("lkjlkjdfadfdafadfadfadsfdafdafdafdafdafdfafffdds");
		profileDropDown.setPrototypeDisplayValue(prototype);
		// Kept off until initialize has rows for a profile to be applied to.
		profileDropDown.setEnabled(false);
		// Attached after the items are added, so filling the drop-down, which selects its first
		// item, does not run the profile logic on an empty table.
		profileDropDownListener();

		dropDownPanel.add(profileDropDown);
		
		//Add the dropdowns first
		this.add(dropDownPanel);
		
		//Add the selection window
		this.add(fileChooser);
		
		//Make the width of the proper size
		dropDownPanel.setSize(fileChooser.getWidth(), profileDropDown.getHeight());
		
		//Add the table with a scroll bar
		this.add(new JScrollPane(table));
		
		// Registered after the table exists; all type-edit validation flows from this listener.
		tableModelListener();
		
		//Control buttons on the bottom
		JPanel controlPanel = new JPanel();
		controlPanel.add(okButton);
		controlPanel.add(loadProfileButton);
		controlPanel.add(saveProfileButton);
		controlPanel.add(clearAllButton);
		controlPanel.add(cancelButton);
		
		// These stay off until files are loaded; initialize turns on load and clear, and the
		// validation turns on Ok and save. Cancel is always available.
		okButton.setEnabled(false);
		loadProfileButton.setEnabled(false);
		saveProfileButton.setEnabled(false);
		clearAllButton.setEnabled(false);
		
		cancelButton.setEnabled(true);

		
		this.add(controlPanel);
		
	}
	
	/**
	 * Turns each field into a row of type DEFAULT with the field id as its value. It places both
	 * through JsonAttributeTableModel column ordinals, which this table model is expected to
	 * share.
	 */
	public void initialize(Collection<JsonField> fields)
	{
		this.fields.clear();
		this.fields.addAll(fields);
		
		tableModel.clear();
		for(JsonField f : this.fields)
		{
			Object[] o = new Object[tableModel.getColumnCount()];
			o[JsonAttributeTableModel.Column.ATTRIBUTE_TYPE.ordinal()] = T2NJSONTwitterProfileField.JSONTwitterField.DEFAULT;
			o[JsonAttributeTableModel.Column.ATTRIBUTE_VALUES.ordinal()] = f.getId();
			
			tableModel.addRow(o);
		}
		profileDropDown.setEnabled(true);
		loadProfileButton.setEnabled(true);
		clearAllButton.setEnabled(true);

	}

	/**
	 * When the profile drop down is changed, we should always validate the selected profile and set the
	 * table accordingly.
	 */
	private void profileDropDownListener()
	{
		// Applies the selected profile to the table and sets the save, clear and dirty state by
		// kind of profile, then recomputes Ok.
		profileDropDown.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{

				NetMapperProfile profile = (NetMapperProfile) profileDropDown.getSelectedItem();
				try
				{
					
					// profileDirty is cleared after updateProfileTable, because cell changes made
					// there can reach tableModelListener, which marks the profile dirty.
					if (profile.getSystemProfile())
					{
						//A system profile: clear the table and disable the save and clear buttons
						clearTable();
						saveProfileButton.setEnabled(false);
						clearAllButton.setEnabled(false);
						updateProfileTable(profile);
						profileDirty = false;
					}
					else if (profile instanceof NetMapperCustomProfile)
					{
						saveProfileButton.setEnabled(false);
						updateProfileTable(profile);
						profileDirty = true;
					}
					else
					{
						//an existing profile was selected
						clearTable();
						// A user profile may be cleared and, if it has a text row, saved again.
						clearAllButton.setEnabled(true);
						updateProfileTable(profile);
						
						//Only allow saving if there is a text entry...
						if (hasTextFieldSpecified())
						{
							saveProfileButton.setEnabled(true);
						}
						
						profileDirty = false;

					}					
				}
				catch(Exception e)
				{
					// Only the message is printed. Ok is still recomputed below, whatever state
					// the table was left in.
					System.out.println(e.getMessage());
				}
				updateOkButton();
			}
		});
	}
	
	/**
	 * Update the profile table given the new profile
	 * @param profile
	 */
	private void updateProfileTable(NetMapperProfile profile)
	{
		// Rows whose field is not in the profile are left as they are. The callers clear the table
		// first so that stale choices do not remain.
		for (int row = 0;row < tableModel.getRowCount(); row++)
		{
			// Column 0 holds the field path and column 1 the chosen type.
			String field = (String) tableModel.getValueAt(row, 0);
			JSONTwitterField type = getFieldType(profile,field);
			if (type != null)
			{
				switch(type)
				{
				case TEXT:
					tableModel.setValueAt(JSONTwitterField.TEXT, row, 1);
					break;
				case TWEETID:
					tableModel.setValueAt(JSONTwitterField.TWEETID, row, 1);
					break;
				case AUTHOR:
					tableModel.setValueAt(JSONTwitterField.AUTHOR, row, 1);
					break;
				case DATE:
					tableModel.setValueAt(JSONTwitterField.DATE, row, 1);
					break;
				default:
					break;
				}
			}

		}

	}
	
	/**
	 * Get the field type for a field
	 * @param profile
	 * @param fullName
	 * @return
	 */
	private JSONTwitterField getFieldType(NetMapperProfile profile, String fullName)
	{
		// Matches on the exact full name and checks in this order: origin (tweet id), then text,
		// author and date. A field listed as both text and author comes back as TEXT; null lists
		// are skipped and no match gives null.
		if (profile.getOrigin() != null && profile.getOrigin().getFullName().equals(fullName))
		{
			return JSONTwitterField.TWEETID;
		}
		
		if (profile.getTextFields() != null)
		{
			for (T2NProfileField p : profile.getTextFields())
			{
				if( p.getFullName().equals(fullName))
				{
					return JSONTwitterField.TEXT;
				}
			}	
		}
		
		if (profile.getAuthorFields() != null)
		{
			for (T2NProfileField p : profile.getAuthorFields())
			{
				if( p.getFullName().equals(fullName))
				{
					return JSONTwitterField.AUTHOR;
				}
			}
		}
		
		if (profile.getDateFields() != null)
		{		
			for (T2NProfileField p : profile.getDateFields())
			{
				if( p.getFullName().equals(fullName))
				{
					return JSONTwitterField.DATE;
				}
			}
		}
		
		return null;
	}
	
	private void tableModelListener()
	{
		tableModel.addTableModelListener( new TableModelListener()
		{

			@Override
			public void tableChanged(TableModelEvent event) {
		        // Only edits in the type column count; inserted or deleted rows are ignored. For
		        // example, setting row 3 to TWEETID runs validateNewOrigin(3).
		        if (event.getType() == TableModelEvent.UPDATE && event.getColumn() == 1) {
		            T2NJSONTwitterProfileField.JSONTwitterField fieldType = (T2NJSONTwitterProfileField.JSONTwitterField) tableModel.getValueAt(event.getFirstRow(), event.getColumn());
		        	// Any type edit marks the profile dirty. For a system or user profile this
		        	// keeps Ok off until the profile is saved or the custom profile is chosen.
		        	profileDirty = true;
		            switch(fieldType)
		            {
		            case TEXT:
		            	validateNewText(event.getFirstRow());
		            	break;
					case TWEETID:
						validateNewOrigin(event.getFirstRow());
						break;
					case AUTHOR:
						validateNewAuthor(event.getFirstRow());
						break;
					case DATE:
		            	validateNewDate(event.getFirstRow());
						break;
					case DEFAULT:
						validateFieldReset(event.getFirstRow());
						break;
						default:
							break;

		            }

		        }
			}				
		});
	}
	/**
	 * True as soon as one row has type TEXT. Both Ok and save depend on this.
	 */
	private boolean hasTextFieldSpecified()
	{

        for (int i = 0; i < tableModel.getRowCount(); i++)
        {
        	if (((JSONTwitterField)tableModel.getValue(i, JsonAttributeTableModel.Column.ATTRIBUTE_TYPE)) == JSONTwitterField.TEXT)
        	{
        		return true;
        	}
        }
        return false;
	
	}
	
	private void validateFieldReset(int row)
	{
		// If a TEXT row is still left, only Ok is refreshed. Otherwise save is turned off as well,
		// since there is nothing worth saving.
		for (int i = 0; i < tableModel.getRowCount(); i++)
        {
        	if (tableModel.getValue(i, JsonAttributeTableModel.Column.ATTRIBUTE_TYPE) == JSONTwitterField.TEXT)
        	{
        		updateOkButton();
        		return;
        	}
        }
		saveProfileButton.setEnabled(false);
		updateOkButton();
	}
	
	private void validateNewOrigin(int row)
	{
		for (int i = 0; i < tableModel.getRowCount(); i++)
        {
        	// Keeps a single tweet id row. If another row already has TWEETID and a different
        	// ATTRIBUTE_ID value, the edited row is set back to DEFAULT after a message. For
        	// example, with row a as tweet id, choosing it for row b puts b back to DEFAULT.
        	if ((row != i) && (tableModel.getValue(i, JsonAttributeTableModel.Column.ATTRIBUTE_TYPE) == JSONTwitterField.TWEETID))
        	{
        		if (tableModel.getValue(i, JsonAttributeTableModel.Column.ATTRIBUTE_ID) != tableModel.getValue(row, JsonAttributeTableModel.Column.ATTRIBUTE_ID))
        		{
        			JOptionPane.showMessageDialog(null, "Only one field can be selected as the tweet id field");
            		tableModel.setValue(row, T2NTwitterFieldTableModel.Column.FIELD_TYPE, T2NJSONTwitterProfileField.JSONTwitterField.DEFAULT);
        		}
        	}
        }
	}
	
	private void validateNewText(int row)
	{
		/*
		 * A system profile cannot be saved over
		 */
		if (((NetMapperProfile)this.profileDropDown.getSelectedItem()).getSystemProfile())
		{
			saveProfileButton.setEnabled(false);
		}
		else
		{
			saveProfileButton.setEnabled(true);
		}
		
		updateOkButton();
	}
	
	private void validateNewAuthor(int row)
	{
		updateOkButton();
	}
	private void validateNewDate(int row)
	{
		updateOkButton();
	}
	
	/**
	 * The custom profile is first written to a fixed path in the user's home directory under the
	 * name "auto". The saved profile is then attached to every input file.
	 */
	private void okButton()
	{
		okButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				NetMapperProfile profile = profileDropDown.getItemAt(profileDropDown.getSelectedIndex());
				File newProfileFile = null;
				
				// Any other profile is used as selected, without being written again.
				if (profile instanceof NetMapperCustomProfile)
				{

					newProfileFile = new File(Paths.get(OraConstants.USER_HOME_DIRECTORY, "NetMapper", "auto_profile").toString());

					profile =  saveCurrentProfile(newProfileFile, "auto");

				}
				
				for(T2NInputFile file : inputFiles)
				{
					file.setProfile(profile);
					file.setFileType(NetMapperFileType.JSON_TWITTER);
				}
				
				// The settings receive this panel's own collection; it is cleared again on the
				// next file selection.
				settings.addInputFiles(inputFiles);
				
				for(T2NTwitterFieldsPanelListener listener : listeners)
				{
					listener.twitterFilesAdded(settings);
				}

				
				// Listeners get twitterFilesAdded first and then exitedTwitterPanel.
				exit();
			}
		});
	}

	/**
	 * Update the okbutton because it depends on conditions
	 */
	private void updateOkButton()
	{
		// Ok is on only when a TEXT row exists and either nothing is unsaved or the custom profile
		// is selected. For example, with a user profile selected, changing a date row sets dirty
		// and turns Ok off until the profile is saved.
		if (hasTextFieldSpecified() && (!profileDirty || (profileDropDown.getItemAt(profileDropDown.getSelectedIndex()) instanceof NetMapperCustomProfile)))
		{
			okButton.setEnabled(true);
		}
		else
		{
			okButton.setEnabled(false);
		}
		
	}
	
	private void clearAllButton()
	{
		clearAllButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				// Does not touch profileDirty or Ok; those change only through later table edits.
				clearTable();
				
			}
			
		});
	}
	
	private void clearTable()
	{
		tableModel.unselectAll();
		// Save comes back on through validateNewText or when a user profile with a text row is
		// selected.
		saveProfileButton.setEnabled(false);
	}
	
	private void saveProfileButton()
	{
		saveProfileButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				
				//Set the Name of the profile or cancel if the user decides not to
				final JDialog namedialog = new JDialog();
				// A modal dialog, so the save handler waits at setVisible(true) until Done or
				// Cancel hides it.
				namedialog.setModal(true);			

				namedialog.getContentPane().setLayout(new BoxLayout(namedialog.getContentPane(), BoxLayout.PAGE_AXIS));
				namedialog.setTitle("Set Profile Name");
				namedialog.setSize(300,120);
				JPanel entryPanel = new JPanel();
				final JTextArea namefield = new JTextArea();
				namefield.setSize(50, namefield.getSize().height);
				namefield.setPreferredSize(new Dimension(200, 20));
				
				entryPanel.add(new JLabel("New Profile Name:"));
				entryPanel.add(namefield);
				namedialog.add(entryPanel);
				
				JPanel buttonPanel = new JPanel();
				JButton doneButton = new JButton("Done");
				doneButton.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent doneEvent)
					{
						// An empty name keeps the dialog open after the message, so the user can
						// type a name or cancel.
						if ((namefield.getText() == null) || namefield.getText().equals(""))
						{
							JOptionPane.showMessageDialog(null, "The profile must have a name");
						}
						else
						{
							namedialog.setVisible(false);
							// The profile file is chosen only after a valid name is given; writing
							// then goes through saveCurrentProfile.
							File file = getNewProfileFileName();
							saveCurrentProfile(file, namefield.getText());
						}
					}
				});
				
				JButton cancelButton = new JButton("Cancel");
				cancelButton.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent cancelEvent)
					{
						namedialog.setVisible(false);	
					}
					
				});
				
				buttonPanel.add(doneButton);
				buttonPanel.add(cancelButton);
				namedialog.add(buttonPanel);
				namedialog.setVisible(true);

			}
		});
	}
	
	private void loadProfileButton()
	{
		loadProfileButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				final JFileChooser fc = new JFileChooser();
				fc.setCurrentDirectory(new File(System.getProperty("user.home")));
				// Starts in the user's home directory; nothing happens unless the dialog is
				// approved.
				int returnVal = fc.showOpenDialog(table);
				if (returnVal == JFileChooser.APPROVE_OPTION)
				{
					File file = fc.getSelectedFile();
					T2NProfileParser parser = new T2NProfileParser();
					NetMapperProfile profile = parser.ParseProfile(file, false);
					// Only JSON Twitter profiles are added. A null result means parsing failed,
					// and each case gets its own message.
					if (profile != null && (profile.getType() == NetMapperProfileType.JSON_TWITTER))
					{
						profileDropDown.addItem(profile);
						// Selecting the new last item runs the drop-down listener, which applies
						// the profile to the table.
						profileDropDown.setSelectedIndex(profileDropDown.getItemCount()-1);
		
					}
					else if (profile != null)
					{
						JOptionPane.showMessageDialog(null, file.getAbsolutePath() + " was not a Twitter profile");
					}
					else
					{
						JOptionPane.showMessageDialog(null, file.getAbsolutePath() + " could not be loaded.  See netmapper.log for details");
					}
					
				}
			}
		});
		
	}
	
	/**
	 * Cancel will bring us back to the main panel
	 */
	private void cancelButton()
	{
		cancelButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				// Leaves without adding any files to the settings.
				exit();	
			}
			
		});
	}
	
	/**
	 * Return back to the main panel...notify listeners first
	 */
	private void exit()
	{
		// Called by both Cancel and Ok, so every exit reaches the listeners.
		for(T2NTwitterFieldsPanelListener listener : listeners)
		{
			listener.exitedTwitterPanel();
		}
	}
	
    /**
     * Load a list of files from the list of filenames in the fileChooser field.
     */
    private void loadInputFiles()
    {
    	// Cleared here as well as by the caller, so the method can be called on its own without
    	// leaving old entries behind.
    	this.inputFiles.clear();
        List<String> filenames = fileChooser.getFilenames();
        Iterator<String> iter = filenames.iterator();
        while(iter.hasNext())
        {
            String filename = iter.next();
            File chooserFile = new File(filename);
            
            // A directory is expanded only one level: its direct entries that pass the chooser's
            // current filter are added, with no recursion.
            if (chooserFile.isDirectory())
            {
                //A directory was selected.
                //Get all files in that directory that match the current selected file type(s)
                FileFilter filter = this.fileChooser.getCasosFileChooser().getFileFilter();
                File[] listFiles = chooserFile.listFiles();
                for (int i = 0; i < listFiles.length; i++)
                {
                    File file = listFiles[i];
                    
                    if (filter.accept(file))
                    {
                        //Ignore the '.' and '..' directories
                        if (file.getName().equals(".") == false && file.getName().equals("..") == false)
                        {
                        	this.inputFiles.add(new T2NInputFile(new File(file.getAbsolutePath())));
                        }
                    }
                }
            }
            else
            {

            	this.inputFiles.add(new T2NInputFile(new File(filename)));
            }
        }
    }
    
    /**
     * Use a file dialog to choose the filepath for saving a new profile file.
     * 
     * @return the chosen file, or null if the dialog was not approved
     */
    private File getNewProfileFileName()
    {
    	
        // An open dialog is used to pick the target path for the new profile; a declined dialog
        // returns null.
        final JFileChooser fc = new JFileChooser();
        fc.setCurrentDirectory(new File(System.getProperty("user.home")));
        
        int returnVal = fc.showOpenDialog(table);
        fc.setDialogTitle("Choose Profile File Name");
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            File selectedFile = fc.getSelectedFile();
            return selectedFile;
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Save the current table selections as a profile to the file given and add it to the
     * profile drop down if it was written.  Returns the created profile.
     * @param selectedFile
     * @param name
     * @return
     */
    private NetMapperProfile saveCurrentProfile(File selectedFile, String name)
    {
		// Builds the profile from the table: text, author and date rows each go into their own
		// list. If several rows are TWEETID, the last one wins.
		Collection<T2NProfileField> texts = new ArrayList<T2NProfileField>();
		Collection<T2NProfileField> authors = new ArrayList<T2NProfileField>();
		Collection<T2NProfileField> dates = new ArrayList<T2NProfileField>();
		T2NJSONTwitterProfileField tweetID = null;

		for (int row = 0;row < tableModel.getRowCount(); row++)
		{
			JSONTwitterField type = (JSONTwitterField) tableModel.getValue(row, JsonAttributeTableModel.Column.ATTRIBUTE_TYPE);
			switch(type)
			{
			case TEXT:
				{
					String field = (String)tableModel.getValue(row, JsonAttributeTableModel.Column.ATTRIBUTE_VALUES);
					// resolveParents gives the field's own name and its parents, which the profile
					// field stores apart.
					T2NFullyResolvedJSONField parent = T2NJSONTwitterProfileField.resolveParents(field);
					texts.add(new T2NJSONTwitterProfileField(JSONTwitterField.TEXT, parent.getFieldName(), parent.getParents()));
					
					break;
				}
			case TWEETID:
				{
					String field =(String)(tableModel.getValue(row, JsonAttributeTableModel.Column.ATTRIBUTE_VALUES));
					T2NFullyResolvedJSONField parent = T2NJSONTwitterProfileField.resolveParents(field);
					tweetID = new T2NJSONTwitterProfileField(JSONTwitterField.TWEETID, parent.getFieldName(), parent.getParents());
					
					break;

				}
			case AUTHOR:
				{
					String field =(String)(tableModel.getValue(row, JsonAttributeTableModel.Column.ATTRIBUTE_VALUES));
					T2NFullyResolvedJSONField parent = T2NJSONTwitterProfileField.resolveParents(field);
					authors.add(new T2NJSONTwitterProfileField(JSONTwitterField.AUTHOR, parent.getFieldName(), parent.getParents()));
					
					break;
				}
			case DATE:
				{
					String field =(String)(tableModel.getValue(row, JsonAttributeTableModel.Column.ATTRIBUTE_VALUES));
					T2NFullyResolvedJSONField parent = T2NJSONTwitterProfileField.resolveParents(field);
					dates.add(new T2NJSONTwitterProfileField(JSONTwitterField.AUTHOR, parent.getFieldName(), parent.getParents()));
					break;
				}
			default:
				break;
			}

		}
		
		//write the profile to the chosen file
		NetMapperJSONTwitterProfile writeProfile = new NetMapperJSONTwitterProfile(name,NetMapperProfileType.JSON_TWITTER, tweetID, texts, authors, dates, false, selectedFile);
		
		T2NProfileParser parser = new T2NProfileParser();
		// Writing goes through the same parser that loads profiles. On failure the user is told,
		// but the profile is still returned below.
		if(!parser.writeProfile(writeProfile))
		{
			System.out.println("Failed to write profile");
			JOptionPane.showMessageDialog(null, "The profile failed to write and cannot be used");

		}
		else
		{
			// Adds the saved profile to the drop-down and selects it. Dirty is cleared after the
			// selection, since that selection can re-apply the profile and so mark the profile
			// dirty.
			profileDropDown.addItem(writeProfile);
			profileDropDown.setSelectedItem(writeProfile);
			profileDirty = false;
			updateOkButton();
		}
		
		// The okButton handler uses this return value as the profile for the input files, whether
		// or not writing succeeded.
		return writeProfile;
    }
    
    public void addListener(T2NTwitterFieldsPanelListener listener)
    {
    	//assumes listener is not already listening
    	listeners.add(listener);
    }
}
