/*
 * Swing window for the tagged-text viewer. It builds the source list, text panel, selected-word
 * list and legend, places them in nested split panes, and wires the listeners that link them.
 * Source selections feed the text panel, displayed text feeds back to the source list, and text
 * picks feed the selected list. The controller fetches the panels through the getters, which works
 * because all of them exist once the constructor returns.
 */
package edu.cmu.casos.taggedTextViewer;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperOutput;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JSplitPane;

public class TaggedTextViewerFrame extends CasosFrame {

	private static final long serialVersionUID = 4600466122686482816L;

	private TaggedTextViewerSourceList sourceList;
	private TTVTextPanel textPane;
	private TTVLegend legend;
	private TaggedTextViewerSelectedList selectedList;
	private TaggedTextViewerController controller;
	private OraController oController;
	private List<NetMapperOutput> nmOutput;

	public TaggedTextViewerFrame(OraController oController, List<NetMapperOutput> source) {
		super(oController.getPreferencesModel());
		// nmOutput must be set before buildFrame, because buildSourceListPane reads it.
		this.nmOutput = source;
		
		setName("Tagged Text Viewer");
		setTitle("Tagged Text Viewer");

		this.oController = oController;

		buildFrame();
	}

	public TaggedTextViewerSourceList getSourceListRef() {
		return this.sourceList;
	}

	public TTVTextPanel getTextPaneRef() {
		return this.textPane;
	}

	public TTVLegend getLegend() {
		return this.legend;
	}

	public TaggedTextViewerSelectedList getSelectedListRef() {
		return this.selectedList;
	}

	public void setController(TaggedTextViewerController controller) {
		this.controller = controller;
	}

	private void buildFrame() {
		super.restorePreferredLocation();
		// If the restored size is under 20 pixels in either dimension, for example 0 by 0, the
		// frame falls back to 700 by 600, centered on screen.
		if (getSize().height < 20 || getSize().width < 20) {
			setSize(700, 600);
			setLocationRelativeTo(null);
		}

		setLayout(new BorderLayout());

		// The panels are built before layoutUI and assignBehaviors, since both of those use them.
		buildSourceListPane();
		buildTextPane();
		buildSelectedListPane();
		legend = new TTVLegend();

		layoutUI();
		assignBehaviors();
	}

	private void layoutUI() {
		
		// Left column: source list above the selected list. Right column: text above the legend,
		// split at 450 pixels. The main divider sits 200 pixels from the left.
		JSplitPane leftLowerSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, sourceList, selectedList);
		leftLowerSplit.setDividerLocation(200);
		
		JSplitPane textGraphSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, textPane, legend);
		textGraphSplit.setDividerLocation(450);
		
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftLowerSplit, textGraphSplit);
		splitPane.setDividerLocation(200);

		add(splitPane, BorderLayout.CENTER);
	}

	private void buildSourceListPane() {
		this.sourceList = new TaggedTextViewerSourceList(nmOutput);
	}

	private void buildTextPane() {
		this.textPane = new TTVTextPanel();
	}

	private void buildSelectedListPane() {
		this.selectedList = new TaggedTextViewerSelectedList(oController);
	}

	/**
	 * The text panel listens to the source list; the source list and the selected list listen to
	 * the text panel.
	 */
	private void assignBehaviors() {
		this.sourceList.addNewSourceSelectedListener(this.textPane);
		this.textPane.addNewTextDisplayedListener(this.sourceList);
		this.textPane.addSelectedTextItemListener(this.selectedList);
	}

}
