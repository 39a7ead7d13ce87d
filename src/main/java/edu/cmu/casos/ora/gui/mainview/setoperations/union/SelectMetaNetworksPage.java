/*
 * Builds the first page of the union dialog, where the user picks the meta-networks to union. The
 * two sources are meta-networks already loaded, chosen in a tree, or the .xml files in a directory
 * typed or browsed into a text field. createContentPanel must run before populate, release or any
 * getter, since it creates the controls those methods use. The dialog reads isDirectorySelected,
 * getDirectory and getSelectedMetaMatrixList to learn what the user chose. Flipping between the
 * two sources calls back into the dialog so it can update its later pages.
 */
package edu.cmu.casos.ora.gui.mainview.setoperations.union;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.gui.CasosFolderChooser;
import edu.cmu.casos.gui.controls.MetaNetworkTreeSelector;
import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.ora.OraConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

class SelectMetaNetworksPage extends MultiplePageCasosDialog.Page
{
	/**
	 * Owning dialog, used for the controller, the callback on a source change and the type check
	 * in validateControlState.
	 */
	private final MetaMatrixUnionDialog dialog;
	
	private JRadioButton useLoadedButton;
	private MetaNetworkTreeSelector treeSelector;

	private JRadioButton useDirectoryButton;
	private JButton directoryBrowserButton;
	private JTextField directoryBrowserField;
	
	public SelectMetaNetworksPage(MetaMatrixUnionDialog dialog)
	{
		this.dialog = dialog;
		setTitle("Meta-Networks");
	}

	@Override
	public void release() 
	{
		// Resets the tree selector created in createContentPanel.
		treeSelector.reset();
	}

	public void populate()
	{
		// Fills the tree from the dataset model's dynamic meta-matrix list, then pre-selects what
		// is already selected in the main view, so the page opens matching the current selection.
		treeSelector.initialize(dialog.getOraController().getDatasetModel().getDynamicMetaMatrixList());
		treeSelector.select(
			dialog.getOraController().getDatasetModel().getSelectedDynamicMetaMatrixList(),
			dialog.getOraController().getDatasetModel().getSelectedMetaMatrixList());
	}

	public boolean isDirectorySelected()
	{
		return this.useDirectoryButton.isSelected();
	}

	public String getDirectory()
	{
		// Always appends the separator, so a field holding "/data/nets" yields "/data/nets" plus
		// the separator, and an empty field yields just the separator; validateControlState
		// rejects the empty case only when the directory source is chosen.
		return directoryBrowserField.getText() + OraConstants.FILE_SEPARATOR;
	}
	
	public List<MetaMatrix> getSelectedMetaMatrixList()
	{
		return treeSelector.getSelectedMetaMatrixList();
	}

	@Override
	protected JPanel createContentPanel() 
	{
		useLoadedButton = new JRadioButton("Union meta-networks already loaded:", true);
		treeSelector = new MetaNetworkTreeSelector();
		
		useDirectoryButton = new JRadioButton("<html>Union the meta-network files (.xml) in the directory:", false);
		// An ItemListener fires on both select and deselect, and the two buttons are grouped, so
		// every switch between sources reaches the dialog.
		useDirectoryButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
                dialog.enableNodesetNetworkPagelist();
            }
        });
		directoryBrowserButton = new JButton("Browse...");
		directoryBrowserField = new JTextField();
		
		WindowUtils.createButtonGroup(useLoadedButton, useDirectoryButton);
		
		// Links each radio button to the controls listed after it, so each source's inputs follow
		// its own button.
		ButtonTriggerEnable.Create(useLoadedButton, treeSelector);
		ButtonTriggerEnable.Create(useDirectoryButton, directoryBrowserField, directoryBrowserButton);
		
		directoryBrowserButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				CasosFolderChooser fc = new CasosFolderChooser(dialog.getOraController().getPreferencesModel());
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				// Only an approved choice overwrites the field; cancelling keeps the previous
				// text.
				if (fc.showOpenDialog(dialog) == JFileChooser.APPROVE_OPTION)
				{
					directoryBrowserField.setText(fc.getSelectedFile().getAbsolutePath());
				}
			}
		});
		
		JPanel panel = new JPanel(new BorderLayout(0, 5));
		
		//loaded
		WindowUtils.VerticalBoxPanel bp1 = new WindowUtils.VerticalBoxPanel();
		bp1.alignLeft(useLoadedButton);
		bp1.alignLeft(25, treeSelector);
		// The loaded section sits in CENTER so it takes the spare height for the tree, while the
		// directory section in SOUTH keeps its preferred height.
		panel.add(bp1, BorderLayout.CENTER);
		
		//directory
		WindowUtils.VerticalBoxPanel bp2 = new WindowUtils.VerticalBoxPanel();
		bp2.alignLeft(useDirectoryButton);
		bp2.alignLeft(25, directoryBrowserField, directoryBrowserButton);
		panel.add(bp2, BorderLayout.SOUTH);
		
		panel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.gray),
				BorderFactory.createEmptyBorder(3, 3, 3, 3)));
		
		return panel;
	}

	@Override
	public boolean validateControlState() 
	{	
		// The directory mode only checks that some text was entered; the loaded mode instead
		// checks the meta-network types through the dialog, which shows its own message when it
		// fails.
		if (isDirectorySelected())
		{
			if (StringUtils.isEmpty(directoryBrowserField.getText()))
			{
				JOptionPane.showMessageDialog(
						this,
						"Please select a directory that contains meta-networks.",
						"No Directory Selected",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else if (!MetaMatrixUnionDialog.validateMetaMatrixTypes(dialog, new MetaMatrixCompoundSeries(dialog.getSelectedMetaMatrixList())))
		{
			return false;
		}
		
		return true;
	}
}
