/*
 * Provides the top panel of the delimited-text Twitter import step. It maps input-file columns to
 * fields for the main tweet and, on separate tabs, for retweeted and quoted tweets, then packs the
 * three mappings into one Script. A description sits at the top, the three FieldToHeaderMapControl
 * tabs in the middle, and load and save configuration buttons at the bottom. initialize, given
 * either a file path or a ready header list, must run before getScript so that each tab has rows
 * to read.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.twitter.delimited;

import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.dataimport.twitter.GraphImporterTwitterTextDelimited.Field;
import edu.cmu.casos.dataimport.twitter.GraphImporterTwitterTextDelimited.Script;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.LoadSaveConfigurationButtonPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class TextDelimitedScriptPanel extends JPanel {
	/**
	 * Each tab has its own control, so the same field can map to different columns for the main,
	 * retweet and quote tweet.
	 */
	private FieldToHeaderMapControl mainControl;
	private FieldToHeaderMapControl retweetControl;
	private FieldToHeaderMapControl quoteControl;
	private JTabbedPane tabbedPane;
	protected LoadSaveConfigurationButtonPanel buttonPanel;

	public TextDelimitedScriptPanel(OraController oraController) {
		super(new BorderLayout(5, 5));

		WindowUtils.VerticalBoxPanel desc = new WindowUtils.VerticalBoxPanel();
		desc.alignLeft("<html>Map the fields from the input file(s) to the pre-defined Twitter fields to be used during import.");
		this.add(desc, BorderLayout.NORTH);

		mainControl = new FieldToHeaderMapControl();
		retweetControl = new FieldToHeaderMapControl();
		quoteControl = new FieldToHeaderMapControl();

		this.tabbedPane = new JTabbedPane();
		this.tabbedPane.addTab("Main tweet fields", mainControl);
		this.tabbedPane.addTab("Reweet tweet fields", retweetControl);
		this.tabbedPane.addTab("Quote tweet fields", quoteControl);
		this.add(tabbedPane, BorderLayout.CENTER);

		buttonPanel = new LoadSaveConfigurationButtonPanel(oraController);
		// Button clicks are routed to the protected load and save methods, so a subclass can
		// override what happens on each.
		buttonPanel.setLoadActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadConfiguration();
			}
		});
		buttonPanel.setSaveActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveConfiguration();
			}
		});

		this.add(WindowUtils.wrapLeft(buttonPanel), BorderLayout.SOUTH);
	}



	/**
	 * A null result from the save prompt ends the call without saving anything.
	 */
	protected void saveConfiguration() {
		if (this.buttonPanel.promptSave() == null) {
			return;
		}
		// TODO save configuration to file
	}

	/**
	 * A null result from the load prompt ends the call.
	 */
	protected void loadConfiguration() {
		if (this.buttonPanel.promptLoad() == null) {
			return;
		}
		// TODO load configuration
	}

	/**
	 * Reads the headers of the file at path into a new HeaderListModel and offers every Field
	 * value. The retweet and quote tabs still drop the two flag fields.
	 */
	public void initialize(String path) {
		HeaderListModel headerList = new HeaderListModel();
		headerList.create(path);
		initialize(Field.values(), headerList);
	}

	/**
	 * All three tabs share one header list, so every tab offers the same columns.
	 */
	public void initialize(Field[] fields, HeaderListModel headerList) {
		mainControl.initialize(fields, headerList);

		// the retweet and quote tabs omit the is_retweet / is_quote flags
		List<Field> fieldsList = new ArrayList<Field>(Arrays.asList(fields));
		// List.remove(Object) drops the first matching entry and does nothing when the flag is
		// absent, so a caller's array without these fields still works.
		fieldsList.remove(Field.is_retweet);
		fieldsList.remove(Field.is_quote);
		// Building a new array leaves the caller's fields array intact for the main tab.
		Field[] nonFlagFields = fieldsList.toArray(new Field[0]);

		retweetControl.initialize(nonFlagFields, headerList);
		quoteControl.initialize(nonFlagFields, headerList);
	}

    /**
     * Each tab fills its own map of a new Script: main into fieldColumnMap, retweet into
     * retweetFieldColumnMap and quote into quoteFieldColumnMap. Unmapped fields are left out of
     * every map, and each call returns a fresh Script.
     */
    public Script getScript() {
        Script script = new Script();

        mainControl.populateFieldColumnMap(script.fieldColumnMap);
        retweetControl.populateFieldColumnMap(script.retweetFieldColumnMap);
        quoteControl.populateFieldColumnMap(script.quoteFieldColumnMap);
        
        return script;
    }


	/**
	 * Opens a demo window for a sample CSV with the native look and feel, passing null in place of
	 * a controller.
	 */
	public static void main(String[] args) {
		WindowUtils.setNativeLookAndFeel();
		JFrame frame = new JFrame("HelloWorldSwing");

		HeaderListModel headerListModel = new HeaderListModel();
		headerListModel.create("D:\\twitter\\data\\RTweet\\RTweet Sample.csv");

		TextDelimitedScriptPanel panel = new TextDelimitedScriptPanel(null);
		panel.initialize(Field.values(), headerListModel);

		frame.getContentPane().add(panel);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(500, 500);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
