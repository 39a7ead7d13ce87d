/*
 * Builds a panel that picks the input data set from three mutually exclusive sources: all loaded
 * meta-networks, only the selected ones, or every file in a directory. The constructor creates the
 * controls, lays them out, then groups the radio buttons and ties the directory field and browse
 * button to the directory button. Callers query the source with the isUse methods and read the
 * path with getDirectory.
 */
package edu.cmu.casos.ora.gui.mainview.topicanalysis;

import edu.cmu.casos.gui.CasosFolderChooser;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class DataSetControl extends JPanel
{
	/**
	 * Component the folder chooser is shown over.
	 */
	private final Component parent;
	private final OraController oraController;
	
	private JRadioButton directorySourceButton;
	private JButton directoryBrowserButton;
	private JTextField directoryBrowserField;
	
	private JRadioButton loadedSourceButton;
	private JRadioButton selectedSourceButton;
	
	public DataSetControl(Component parent, OraController oraController)
	{
		super(new BorderLayout());
		this.parent = parent;
		this.oraController = oraController;
        
		// Must come first: layout, grouping and the enable trigger all use the fields these calls
		// set.
		createControls();
		layoutControls();
		
		ButtonGroup group = new ButtonGroup();
		group.add(directorySourceButton);
		group.add(loadedSourceButton);
		group.add(selectedSourceButton);
		
		ButtonTriggerEnable ate = new ButtonTriggerEnable(directorySourceButton);
		ate.addReceiver(directoryBrowserField);
		ate.addReceiver(directoryBrowserButton);
		// Starts the directory inputs disabled, matching the default source chosen just below.
		ate.enableReceivers(false);
		
		// "All meta-networks" is the default source.
		loadedSourceButton.setSelected(true);
	}
	
	public void setUnionSelectedEnabled(boolean enable)
	{
		this.selectedSourceButton.setEnabled(enable);
		// Passes false to setSelected whatever the enable argument is.
		this.selectedSourceButton.setSelected(false);
	}
	
	public void setUnionLoadedEnabled(boolean enable)
	{
		this.loadedSourceButton.setEnabled(enable);
		this.loadedSourceButton.setSelected(false);
	}
	
	private void createControls()
	{
		this.loadedSourceButton = new JRadioButton("All meta-networks");
		this.selectedSourceButton = new JRadioButton("Only meta-networks currently selected");
		
		this.directorySourceButton = new JRadioButton("All files in the directory: ");
		this.directoryBrowserButton = new JButton("Browse...");
		this.directoryBrowserButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				CasosFolderChooser fc = new CasosFolderChooser(oraController.getPreferencesModel());
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				// Only an approved choice overwrites the field; cancelling keeps the previous
				// path.
				if (fc.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
				{
					directoryBrowserField.setText(fc.getSelectedFile().getAbsolutePath());
				}
			}
		});
		
		directoryBrowserField = new JTextField();
	}
	
	private void layoutControls()
	{
		WindowUtils.VerticalBoxPanel bp = new WindowUtils.VerticalBoxPanel();
		
		bp.alignLeft(loadedSourceButton);
		bp.alignLeft(selectedSourceButton);
		bp.alignLeft(directorySourceButton);
		// The 25 indents the path field and button under their radio button.
		bp.alignLeft(25, directoryBrowserField, directoryBrowserButton);
		
		add(WindowUtils.alignLeft(bp), BorderLayout.NORTH);
	}
	
	public boolean isUseSelected()
	{
		return this.selectedSourceButton.isSelected();
	}
	
	public boolean isUseLoaded()
	{
		return this.loadedSourceButton.isSelected();
	}
	
	public boolean isUseDirectory()
	{
		return this.directorySourceButton.isSelected();
	}
	
	public String getDirectory()
	{
		// Appends the separator whatever the source, so callers check isUseDirectory first.
		return directoryBrowserField.getText() + OraConstants.FILE_SEPARATOR;
	}
}
