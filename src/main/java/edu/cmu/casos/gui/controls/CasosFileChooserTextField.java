/*
 * A labelled text field, read-only by default, with a Browse button for picking one or more files.
 * The selection lives in the CasosFileChooser, and a property listener on the chooser rewrites the
 * field's text and tooltip whenever its selected file or files change, whatever set them.
 * Registered change listeners are notified only after an approved Browse dialog or a committed
 * typed path, not when setCurrentFile or clearSelectedFiles changes the selection.
 */
package edu.cmu.casos.gui.controls;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.BrowseField;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.util.PreferencesModel;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

public class CasosFileChooserTextField extends JPanel
{
	private PreferencesModel model;

	private JLabel label;
	private JTextField filenameField;
	private JButton browseButton;
	private CasosFileChooser casosFileChooser;
	/**
	 * Decides which dialog Browse opens; any value other than OPEN_DIALOG gives the save dialog.
	 */
	private int fileChooserType = JFileChooser.OPEN_DIALOG;
	private final boolean useEllipsis;
	// Set when the field's text changes other than through updateFilenameText.
	private boolean pathTyped;

	private List<ChangeListener> changeListeners;
	private final String directoryPreferenceKey;

	public CasosFileChooserTextField( OraController controller )
	{
		// Uses the controller's preferences, no directory preference key and an ellipsis field.
		this(controller.getPreferencesModel(), null, true);
	}

	public CasosFileChooserTextField( PreferencesModel model, String dirPrefKey, boolean useEllipsis )
	{
		// These fields must all be set before createControls, which builds the chooser from model
		// and directoryPreferenceKey and picks the field class from useEllipsis.
		this.model = model;
		this.directoryPreferenceKey = dirPrefKey;
		changeListeners = new ArrayList<>();
		this.useEllipsis = useEllipsis;
		createControls();
		layoutControls();
	}

	@Override
	public void setToolTipText( String text )
	{
		// Only the text field gets the tooltip, and updateFilenameText replaces it on every
		// selection change.
		filenameField.setToolTipText( text );
	}

	public void setFileSelectionMode( int mode )
	{
		casosFileChooser.setFileSelectionMode( mode );
	}

	public void setMultiSelectionEnabled( boolean b )
	{
		casosFileChooser.setMultiSelectionEnabled( b );
	}

	public void setFileChooserType( int fileChooserType )
	{
		this.fileChooserType = fileChooserType;
	}

	@Override
	public void setEnabled( boolean b )
	{
		// The children are switched one by one; the panel's own enabled flag is left unchanged.
		filenameField.setEnabled( b );
		browseButton.setEnabled( b );
		label.setEnabled( b );
	}

	public void setBrowseButtonLabel( String string )
	{
		browseButton.setText( string );
	}

	public void setLabel( String string )
	{
		label.setText( string );
		// Relayout is needed because an empty label drops the label column.
		layoutControls();
	}

	public void addChangeListener( ChangeListener listener )
	{
		changeListeners.add( listener );
	}

	public void removeChangeListener( ChangeListener listener )
	{
		changeListeners.remove( listener );
	}

	public String getFilename()
	{
		File selectedFile = casosFileChooser.getSelectedFile();
		// Returns an empty string, not null, when nothing is selected.
		return selectedFile == null ? "" : selectedFile.getAbsolutePath();
	}

	public List<String> getFilenames()
	{
		List<String> paths = new ArrayList<>();
		// In multi-selection mode the chooser's file array is used; otherwise the single path is
		// added only if non-empty, so no selection gives an empty list.
		if ( casosFileChooser.isMultiSelectionEnabled() )
		{
			File[] selectedFiles = casosFileChooser.getSelectedFiles();
			for ( File f : selectedFiles )
			{
				paths.add( f.getAbsolutePath() );
			}
		} else
		{
			String filename = getFilename();
			if ( StringUtils.isNotEmpty( filename ) )
			{
				paths.add( filename );
			}
		}
		return paths;
	}

	public String[] getFilenamesAsArray()
	{
		List<String> filenames = getFilenames();
		return filenames.toArray( new String[0] );
	}

	public void setEnableTextField( boolean enableTextField )
	{
		// Makes the field typeable; passing false leaves the enabled state as it was.
		filenameField.setEditable( enableTextField );
		filenameField.setFocusable( enableTextField );
		if ( enableTextField )
		{
			filenameField.setEnabled( true );
		}
	}

	private boolean browseButtonClicked()
	{
		// The dialog is owned by this panel's parent; a false return, on cancel or error, means no
		// change event is fired.
		int option = fileChooserType == JFileChooser.OPEN_DIALOG ? casosFileChooser.showOpenDialog
			( getParent() ) : casosFileChooser.showSaveDialog( getParent() );

		if( option == JFileChooser.APPROVE_OPTION )
		{
			setCurrentFile(casosFileChooser.getSelectedFile());
			return true;
		}

		return false;
	}

	public void setCurrentFile( File file )
	{
		// Goes through the chooser so its property listener refreshes the field; change listeners
		// are not notified here.
		casosFileChooser.setSelectedFile( file );
	}

	public CasosFileChooser getCasosFileChooser()
	{
		return casosFileChooser;
	}

	private void createControls()
	{
		label = new JLabel( "Select a file: " );

		// The field starts read-only and out of the focus order; setEnableTextField reverses that.
		filenameField = useEllipsis ? new BrowseField.EllipsisTextField() : new JTextField();
		filenameField.setEditable( false );
		filenameField.setFocusable( false );

		browseButton = new JButton( "Browse" );

		casosFileChooser = new CasosFileChooser( model, directoryPreferenceKey );

		casosFileChooser.getSelectedFile();

		filenameField.getDocument().addDocumentListener( new DocumentListener()
		{
			// Any insert or removal marks the text as typed, including the one setText makes in
			// updateFilenameText, which is why that method clears the flag afterwards.
			// changedUpdate reports only attribute changes, so it is ignored.
			@Override
			public void insertUpdate( DocumentEvent e ) { pathTyped = true; }

			@Override
			public void removeUpdate( DocumentEvent e ) { pathTyped = true; }

			@Override
			public void changedUpdate( DocumentEvent e ) { }
		} );

		// A path typed into the field, once setEnableTextField( true ) made it editable, is taken on
		// Enter or when the field loses focus. The document is read because an ellipsis field's
		// getText returns only the text last set.
		final ActionListener typedPathListener = new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				// Without a pending edit there is nothing to commit, so pressing Enter or moving
				// focus away does not refire listeners.
				if ( !pathTyped )
				{
					return;
				}
				pathTyped = false;
				String typed;
				try
				{
					typed = filenameField.getDocument().getText( 0, filenameField.getDocument().getLength() );
				} catch ( BadLocationException ex )
				{
					return; // not reached: the whole document is read
				}
				// An empty field clears the selection; otherwise the typed text becomes the
				// selected file as given, without checking that it exists.
				setCurrentFile( typed.isEmpty() ? null : new File( typed ) );
				fireChangeListener();
			}
		};
		filenameField.addActionListener( typedPathListener );
		filenameField.addFocusListener( new FocusAdapter()
		{
			@Override
			public void focusLost( FocusEvent e )
			{
				// The shared listener ignores its event, so null is passed.
				typedPathListener.actionPerformed( null );
			}
		} );

		casosFileChooser.addPropertyChangeListener( new PropertyChangeListener()
		{
			@Override
			public void propertyChange( PropertyChangeEvent evt )
			{
				if( evt.getPropertyName() == JFileChooser.SELECTED_FILE_CHANGED_PROPERTY
					|| evt.getPropertyName() == JFileChooser.SELECTED_FILES_CHANGED_PROPERTY )
				{
					// Both property names are watched so the text follows single and multiple
					// selection alike.
					updateFilenameText();
				}
			}
		} );

		browseButton.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent arg0 )
			{
				if(browseButtonClicked())
				{
					fireChangeListener();
				}
			}
		} );
	}

	private void layoutControls()
	{
		removeAll();
		if ( StringUtils.isNotEmpty( label.getText() ) )
		{
			// The field takes the FILL column between the label and the button, which keep their
			// preferred widths, with 5 pixels between columns.
			double[][] sizes = {{TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED},
				{TableLayout.PREFERRED}};

			TableLayout layout = new TableLayout( sizes );

			layout.setHGap( 5 );
			setLayout( layout );

			add( label, "0,0" );
			add( filenameField, "1,0" );
			add( browseButton, "2,0" );
		} else
		{
			// With no label text the label is left out and the field fills the first column.
			double[][] sizes = {{TableLayout.FILL, TableLayout.PREFERRED},
				{TableLayout.PREFERRED}};

			TableLayout layout = new TableLayout( sizes );

			layout.setHGap( 5 );
			setLayout( layout );

			add( filenameField, "0,0" );
			add( browseButton, "1,0" );
		}
	}

	private void fireChangeListener()
	{
		for ( ChangeListener changeListener : changeListeners )
		{
			// Each listener receives its own event whose source is this panel.
			changeListener.stateChanged( new ChangeEvent( this ) );
		}
	}


	protected void updateFilenameText()
	{
		String text = "";
		String tooltip = "";
		if ( casosFileChooser.isMultiSelectionEnabled() )
		{
			List<String> files = getFilenames();
			if ( files.isEmpty() )
			{
				tooltip = "No file selected.";
			}
			else if ( files.size() == 1 )
			{
				String filename = files.get( 0 );
				text = filename;
				String prefix = FileUtils.isDirectory( filename ) ? "<html>One directory selected:<br>" : "<html>One file selected:<br>";
				tooltip = prefix + filename;
			}
			else
			{
				// With several entries the text counts directories and files separately: two
				// directories and three files give "2 directories selected; 3 files selected",
				// while files alone omit the directory part and the separator.
				int dirCount = FileUtils.getDirectoryCount( files );
				int fileCount = files.size() - dirCount;
				if ( dirCount == 1 )
				{
					text = "1 directory selected";
				}
				else if ( dirCount > 1 )
				{
					text = Integer.toString( dirCount ) + " directories selected";
				}

				if ( fileCount > 0 && dirCount > 0 ) text += "; ";

				if ( fileCount == 1 )
				{
					text += "1 file selected";
				}
				else if ( fileCount > 1 )
				{
					text += Integer.toString( fileCount ) + " files selected";
				}

				tooltip = "<html>" + text + ":<br>";

				// The tooltip lists at most 20 paths; with 25 selected, 20 are listed followed by
				// "5 more ...".
				final int MAX = 20;
				int count = 0;
				for( ; count < files.size() && count < MAX; ++count )
				{
					tooltip += files.get( count ) + "<br>";
				}

				if ( count < files.size() )
				{
					tooltip += ( files.size() - count ) + " more ...";
				}

			}
		} else
		{
			text = getFilename();
			tooltip = text == null || text.isEmpty() ? "No file selected." : text;
		}

		filenameField.setText( text );
		filenameField.setToolTipText( tooltip );
		// Reset last, because the setText above fired document events that set the flag.
		pathTyped = false;
	}

	public void clearSelectedFiles()
	{
		// Clears through the chooser so its property listener empties the field; change listeners
		// are not notified.
		if ( casosFileChooser.isMultiSelectionEnabled() ) casosFileChooser.setSelectedFiles( null );
		else casosFileChooser.setSelectedFile( null );
	}
}
