/*
 * Lets the user pick a single stemmer file in a wizard page and reports that file's name to its
 * page manager. The constructor builds the file chooser first and then lays it out.
 * validateControls blocks the wizard with an error dialog while no file is chosen.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.twitterstemmer;

import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Wizard page for selecting a twitter stemmer file.
 *
 */
class TwitterStemmerPage extends JComponent
{
	/**
	 * Owner of this page; it supplies the controller the file chooser needs.
	 */
	private final TwitterStemmerPageManager twitterPageManager;
	private CasosFileChooserTextField fileChooser;

	TwitterStemmerPage(TwitterStemmerPageManager twitterPageManager)
	{
		this.twitterPageManager = twitterPageManager;
		// Controls must exist before layout, because layoutControls adds the chooser built here.
		createControls();
		layoutControls();
	}

	public String getTwitterStemmerDataFilename()
	{

		return fileChooser.getFilename();
	}

	private void createControls()
	{
		fileChooser = new CasosFileChooserTextField(twitterPageManager.getOraController());

		fileChooser.getCasosFileChooser().setDialogTitle("Select Twitter Data Files");
		// With the text field disabled, a filename can only come from the chooser dialog, and only
		// one file at a time.
		fileChooser.setEnableTextField(false);
		fileChooser.setLabel("");
		fileChooser.setMultiSelectionEnabled(false);
	}

	protected void layoutControls()
	{

		// A label, the chooser and spacing are stacked at the top, while an empty panel in the
		// centre takes up the remaining height.
		setLayout(new BorderLayout(5, 5));
		WindowUtils.VerticalBoxPanel verticalBoxPanel = new WindowUtils.VerticalBoxPanel();
		verticalBoxPanel.alignLeft("Select a twitter stemmer file:");
		verticalBoxPanel.strut(3);
		verticalBoxPanel.alignLeft(fileChooser);
		verticalBoxPanel.strut(10);
		add(verticalBoxPanel, BorderLayout.NORTH);
		add(new WindowUtils.VerticalBoxPanel(), BorderLayout.CENTER);
	}

	public boolean validateControls()
	{
		String filename = getTwitterStemmerDataFilename();
		// An empty name means no file was chosen, so an error dialog is shown and false keeps the
		// wizard from finishing.
		if(filename.isEmpty())
		{
			JOptionPane.showMessageDialog(this, "<html>Please select a stemmer file.", "No Input File", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
}
