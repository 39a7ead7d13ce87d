/*
 * Loads a meta-network into the visualizer and links it to the tagged-text window. It builds a map
 * from network nodes to the text tokens whose final value names them, then keeps token colors,
 * selected words and deletion marks in step with the network. loadMetaMatrix or
 * loadMetaMatrixFromFile must run before setTokens, because token lookup uses currentMatrix and
 * color reads use viewData. View-model color events recolor the tokens. Network add, change and
 * remove events rewrite token text, move tokens to another node, or mark them deleted. Menu
 * handlers set the text-mode and strike-through flags, which the text panel reads back through the
 * getters.
 */
package edu.cmu.casos.taggedTextViewer;

import edu.cmu.casos.draft.views.ViewData;
import edu.cmu.casos.draft.views.ViewDataController;
import edu.cmu.casos.draft.views.ViewModelChangeEvent;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.SuperByNodesetRule;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventListener;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperOutput;
import edu.cmu.casos.visualizer.VisualizerController;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class TaggedTextViewerController implements ViewModelChangeListener {

	/**
	 * Name of the node property that holds alias IDs; the change handler reads it to pull in
	 * tokens from nodes with those IDs.
	 */
	public static String ALIAS_PROPERTY = "alias";
	private TaggedTextViewerFrame frame;
	private TaggedTextViewerSourceList sourceList;
	private TTVTextPanel textPanel;
	private TaggedTextViewerSelectedList selectedList;

	private VisualizerController vc;
	private ArrayList<SummaryFileToken> fileTokens;
	private MetaMatrix currentMatrix;
	private ViewData viewData;
	/**
	 * Tokens grouped by the node their final value resolves to. setTokens rebuilds it and the
	 * network listener edits it in place; nodes with no matching token have no entry.
	 */
	private HashMap<OrgNode, List<SummaryFileToken>> nodeToTokenMap;

	/** If true, display the final text; if false, display what's actually in the text file */
	private boolean useFinalText = false;
	/**
	 * Set from the strike-through menu item and read by the text panel through isStrikeThrough.
	 */
	private boolean strikeThrough = false;

	/**
	 * Kept so the same listener can be removed from the old network when another matrix is loaded
	 * or the window closes.
	 */
	protected IDynamicMetaNetworkEventListener eventListener;

	private OraController oController;

	private TaggedTextViewerMenuManager menuManager;

	/**
	 * Nodes the network reported as added. Removal handling checks this list to treat a removal
	 * paired with an equal ID and title as a replacement, not a deletion.
	 */
	protected List<OrgNode> recentlyAddedNodes = new ArrayList<OrgNode>();


	/**
	 * Builds the menu bar, takes the frame's panels and hands this controller to each of them; no
	 * matrix is loaded yet. A null frame or source list throws NullPointerException with a
	 * message.
	 */
	public TaggedTextViewerController(OraController oController, TaggedTextViewerFrame f,
			List<NetMapperOutput> sources, VisualizerController vc)
	throws NullPointerException
	{
		oController.addEventString("Starting TaggedTextController");
		//Start checking preconditions:
		if (f == null)
			throw new NullPointerException("Creating TaggedTextViewerController with a null frame reference.");
		if (sources == null)
			throw new NullPointerException("Creating TaggedTextViewerController with a null source list");

		this.oController = oController;
		this.frame = f;
		this.vc = vc;

		this.menuManager = new TaggedTextViewerMenuManager(this);
		f.setJMenuBar(menuManager.getMenuBar());
		//Set the original text tagged file to be selected by default
		this.menuManager.textModeOriginalMenu.setSelected(true);

		// The frame builds these panels in its constructor, so they are already in place here.
		this.sourceList = f.getSourceListRef();
		this.textPanel = f.getTextPaneRef();
		this.selectedList = f.getSelectedListRef();

		//Assign the control
		f.setController(this);
		textPanel.setController(this);
		sourceList.setController(this);
		selectedList.setController(this);
	}

	/**
	 * Reuses an open network whose ID equals the file name, ignoring case. Otherwise it imports
	 * the DyNetML file, adds it to the dataset model and loads it. An import failure is printed
	 * and nothing is loaded.
	 */
	public void loadMetaMatrixFromFile(File file) {

		String filename = file.getName();

		List<DynamicMetaNetwork> dmnList = oController.getDatasetModel().getDynamicMetaMatrixList();
		for (DynamicMetaNetwork dmn : dmnList) {
			if (dmn.getId().equalsIgnoreCase(filename)) {
				this.loadMetaMatrix(dmn.getMetaMatrix());
				return;
			}
		}

		try {
			DynamicMetaNetwork dMetaNet = DynetmlImporter.readFile(file.getAbsolutePath());
			MetaMatrix mMatrix = null;
			// A network that emulates a single matrix supplies it directly; otherwise a matrix is
			// built for the last date.
			if (dMetaNet.isMetaMatrixEmulation()) {
				mMatrix = dMetaNet.getMetaMatrix();
			} else {
				mMatrix = dMetaNet.createMetaMatrix(dMetaNet.getLastDate());
			}
			oController.getDatasetModel().add(dMetaNet);
			this.loadMetaMatrix(mMatrix);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Detaches this controller from the previous matrix, then loads the new one into the
	 * visualizer, hides "Unknown" nodesets, and attaches the color listener and a new network
	 * listener. Tokens already in nodeToTokenMap are not re-resolved against the new matrix.
	 */
	public void loadMetaMatrix(MetaMatrix metaMatrix) {

		// These removals must run before currentMatrix is replaced, or the old view model and
		// network would keep calling back into this controller.
		if (currentMatrix != null && viewData != null) {
			viewData.getViewModel().removeViewModelChangeListener(this, ViewProperty.NODE_COLOR);
			viewData.getViewModel().removeViewModelChangeListener(this, ViewProperty.ELEMENT_SELECTION);
		}
		if (currentMatrix != null && currentMatrix.getDynamicMetaMatrix() !=  null) {
			currentMatrix.getDynamicMetaMatrix().removeListener(eventListener);
		}

		currentMatrix = metaMatrix;
		vc.cleanVisualizerAndLoadMetaMatrix(metaMatrix);

		viewData = ViewDataController.getViewData(metaMatrix);

		try {
			// Reuses any existing visibility super-rule so its other nodeset settings are kept.
			// Any exception in this block, such as a failed cast, leaves visibility unchanged.
			SuperByNodesetRule sr = (SuperByNodesetRule) viewData.getViewModel().getSuperRule(ViewProperty.NODE_VISIBILITY);
			if (sr == null)
				sr = new SuperByNodesetRule();

			// Every nodeset of type "Unknown" is disabled in the rule, so its nodes are hidden in
			// the visualizer.
			List<Nodeset> unknownNodesets = (List<Nodeset>) (List) currentMatrix.getNodesetsByType("Unknown");
			for (Nodeset ns : unknownNodesets) {
				sr.disableNodeset(ns);
			}

			viewData.getViewModel().setSuperRule(ViewProperty.NODE_VISIBILITY, sr);

		} catch (Exception e) {
		}

		// Only node-color changes are subscribed here; viewModelChanged handles only the event
		// types that were registered.
		viewData.getViewModel().addViewModelChangeListener(this, ViewProperty.NODE_COLOR);

		frame.getLegend().loadMetaMatrix(currentMatrix);

		// A new listener is created on each load and registered on the new network, in place of
		// the one removed above.
		initializeDataListener();
	}

	public MetaMatrix getMetaMatrix() {
		return currentMatrix;
	}

	public void selectText(String wordToSelect) {

		Iterator<OrgNode> it = nodeToTokenMap.keySet().iterator();
		while (it.hasNext()) {
			OrgNode node = it.next();
			List<SummaryFileToken> tokens = nodeToTokenMap.get(node);
			if (tokens.size() > 0) {
				tokens.get(0).getDisplayText(this.isUseFinalText());
			}
		}
	}

	/**
	 * On Yes, the color listener and the network listener are detached before the frame is
	 * disposed. Any other answer, including Cancel, leaves the window open.
	 */
	public void closeMenu() {

		int option = JOptionPane.showConfirmDialog(frame, "Are you sure you want to close the Tagged Text Viewer?");

		if (option == JOptionPane.YES_OPTION) {
			if (currentMatrix != null && viewData != null) {
				viewData.getViewModel().removeViewModelChangeListener(this, ViewProperty.NODE_COLOR);
			}

			if (currentMatrix != null && currentMatrix.getDynamicMetaMatrix() != null) {
				currentMatrix.getDynamicMetaMatrix().removeListener(this.eventListener);
			}

			frame.dispose();
		}

	}

	/**
	 * Keeps the two text-mode items mutually exclusive. The selected-word list is cleared because
	 * its entries use the old mode's wording, concept in one mode and final value in the other.
	 */
	public void textModeOriginalMenu() {
		boolean originalSelected = this.menuManager.textModeOriginalMenu.isSelected();
		this.useFinalText = ! originalSelected;
		this.menuManager.textModeProcessedMenu.setSelected(! originalSelected);
		selectedList.clearSelectedWords();
		textPanel.highlightWords(selectedList.getSelectedWords());
		textPanel.refreshDisplay();
	}

	/**
	 * Counterpart of textModeOriginalMenu; useFinalText follows this item's checked state.
	 */
	public void textModeProcessedMenu() {
		boolean processedSelected = this.menuManager.textModeProcessedMenu.isSelected();
		this.useFinalText = processedSelected;
		this.menuManager.textModeOriginalMenu.setSelected(! processedSelected);
		selectedList.clearSelectedWords();
		textPanel.highlightWords(selectedList.getSelectedWords());
		textPanel.refreshDisplay();
	}

	/**
	 * Re-highlights the current selected words and redraws; the selection rebuilds call it when
	 * they finish.
	 */
	public void refreshAll() {
		textPanel.highlightWords(selectedList.getSelectedWords());
		textPanel.refreshDisplay();
	}

	public void strikeThroughMenu() {
		this.strikeThrough = this.menuManager.strikeThroughMenu.isSelected();
		this.textPanel.refreshDisplay();
	}

	/**
	 * Tokens that are punctuation, whitespace or match no node are kept in fileTokens but left out
	 * of the map. For example, "Paris", ",", "Paris" with a node found for "Paris" give one entry
	 * holding two tokens. Colors are applied at the end, so viewData must already be set.
	 */
	public void setTokens(ArrayList<SummaryFileToken> fileTokens) {
		this.fileTokens = fileTokens;
		this.nodeToTokenMap = new HashMap<OrgNode, List<SummaryFileToken>>();
		for (SummaryFileToken token : fileTokens) {
			OrgNode n = getOrgNodeFromToken(token);
			if (n != null) {
				List<SummaryFileToken> tokens = this.nodeToTokenMap.get(n);
				if (tokens == null)
					tokens = new ArrayList<SummaryFileToken>();
				tokens.add(token);
				// The put is needed the first time a node is seen, because the new list is not yet
				// in the map; for an existing list it stores the same list again.
				nodeToTokenMap.put(n, tokens);
			}
		}
		updateColors();
	}

	public boolean isUseFinalText() {
		return useFinalText;
	}
	
	/**
	 * Empties the list and also swaps in a new one, so any caller holding the old list sees it
	 * empty.
	 */
	public void clearRecents() {
		recentlyAddedNodes.clear();
		recentlyAddedNodes = new ArrayList<OrgNode>();
	}

	public boolean isStrikeThrough() {
		return strikeThrough;
	}

	public HashMap<OrgNode, List<SummaryFileToken>> getNodeToTokenMap() {
		return this.nodeToTokenMap;
	}

	/**
	 * Looks up the token's final value in each nodeset, in the matrix's order, and returns the
	 * first node found. Punctuation, whitespace and unmatched words give null.
	 */
	private OrgNode getOrgNodeFromToken(SummaryFileToken token) {
		if (token.isPunctuation() || token.isWhitespace())
			return null;
		String text = token.getFinalValue();
		List<Nodeset> nodesets = (List<Nodeset>) (List) currentMatrix.getNodesets();
		for (Nodeset nset : nodesets) {
			OrgNode on = nset.getNode(text);
			if (on != null)
				return on;
		}
		return null;
	}

	/**
	 * Color events recolor every mapped token; selection events rebuild the selected-word list.
	 */
	@Override
	public void viewModelChanged(ViewModelChangeEvent event) {

		if (event.getType() == ViewProperty.NODE_COLOR) {
			this.updateColors();
		}
		else if (event.getType() == ViewProperty.ELEMENT_SELECTION) {
			updateSelection();
		}
	}

	/**
	 * Rebuilds the selected-word list from the given nodes, one word per node taken from its first
	 * token. The word is the concept in original mode and the final value in processed mode; nodes
	 * without tokens are skipped.
	 */
	private void updateSelection(OrgNode [] addedNodes) {
		this.selectedList.clearSelectedWords();
		for (OrgNode n : addedNodes) {
			List<SummaryFileToken> tokens = nodeToTokenMap.get(n);
			if (tokens != null && tokens.size() > 0) {
				String term = tokens.get(0).getConcept();
				if (this.isUseFinalText()) {
					term = tokens.get(0).getFinalValue();
				}
				selectedList.addWord(term);
			}
		}

		this.refreshAll();
	}

	/**
	 * Clears and redraws first, then adds one word for each mapped node whose view-model selection
	 * flag is true. The word is the first token's concept, or its final value in processed mode.
	 */
	private void updateSelection() {

		this.selectedList.clearSelectedWords();
		this.refreshAll();

		Iterator<OrgNode> it = nodeToTokenMap.keySet().iterator();
		while (it.hasNext()) {
			OrgNode node = it.next();
			List<SummaryFileToken> tokens = nodeToTokenMap.get(node);
			
			boolean selected = viewData.getViewModel().getValue(ViewProperty.ELEMENT_SELECTION, node).booleanValue();
			if (selected) {

				String concept = tokens.get(0).getConcept();
				if (this.isUseFinalText()) {
					concept = tokens.get(0).getFinalValue();
				}
				this.selectedList.addWord(concept);
			}

		}

		this.refreshAll();
	}

	/**
	 * Copies each mapped node's current view-model color onto all of its tokens, then updates the
	 * legend and redraws the text once.
	 */
	private void updateColors() {
		Iterator<OrgNode> it = nodeToTokenMap.keySet().iterator();
		while (it.hasNext()) {
			OrgNode node = it.next();
			List<SummaryFileToken> tokens = nodeToTokenMap.get(node);
			Color newColor = viewData.getViewModel().getValue(ViewProperty.NODE_COLOR, node);
			for (SummaryFileToken sft : tokens) {
				sft.setTextColor(newColor);
			}
		}

		frame.getLegend().updateColors(this);
		textPanel.refreshDisplay();
	}

	public ViewData getViewData() {
		return viewData;
	}

	private void initializeDataListener() {
		eventListener = new IDynamicMetaNetworkEventListener() {
			// Only records added nodes; their tokens are attached later, when a matching removal
			// arrives.
			@Override
			public void addedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... elements) {
				for (IDynamicMetaNetworkElement element : elements) {

					if (element instanceof OrgNode) {
						OrgNode newNode = (OrgNode) element;
						recentlyAddedNodes.add(newNode);
					}
				}
			}

			// Tokens of a changed node take the node's title as their final value. Each alias
			// value is then matched against the IDs of mapped nodes, ignoring case; the matching
			// tokens are renamed to this node's ID, undeleted and added to its list. For example,
			// node "USA" with alias "America" gains the tokens of the node with ID "America", each
			// now reading "USA".
			@Override
			public void changedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... elements) {
				for (IDynamicMetaNetworkElement element : elements) {

					if (element instanceof OrgNode) {
						OrgNode newNode = (OrgNode) element;

						List<SummaryFileToken> newTokens = nodeToTokenMap.get(newNode);
						// A node with no tokens starts an empty list, which can only fill through
						// alias matches.
						if (newTokens == null)
							newTokens = new ArrayList<SummaryFileToken>();
						else {
							//If the node changed and it wasn't a newly added node, just change the final text
							for (SummaryFileToken sft : newTokens) {
								sft.setFinalValue(newNode.getTitle());
							}
						}
						//Check for alias change
						IProperty aliasProperty = newNode.getProperty(ALIAS_PROPERTY);
						if (aliasProperty != null) {
							List<String> aliases = (List<String>) (List) aliasProperty.getValues();
							for (String alias : aliases) {
								//Fetch associated tokens from old alias and add to node
								Iterator<OrgNode> it = nodeToTokenMap.keySet().iterator();
								while (it.hasNext()) {
									OrgNode oldNode = it.next();
									if (oldNode.getId().equalsIgnoreCase(alias)) {
										List<SummaryFileToken> oldAliasTokens = nodeToTokenMap.get(oldNode);

										//Change the tokens to the new alias and set them to not be deleted
										for (SummaryFileToken sft : oldAliasTokens) {
											sft.setFinalValue(newNode.getId());
											sft.setDomainDeleteListDeleted(false);
										}
										newTokens.addAll(oldAliasTokens);
									}
								}
							}
							// Without an alias property the map is left as it is; the title update
							// above already changed the existing list in place.
							nodeToTokenMap.put(newNode, newTokens);
						}
						textPanel.refreshDisplay();
					}
				}
			}

			// A removed node whose ID and title equal those of a recently added node, ignoring
			// case, hands its tokens to that node and takes its color. Any other removed node
			// keeps its tokens, and they are flagged as deleted.
			@Override
			public void removedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... elements) {
				elementLoop:
				for (IDynamicMetaNetworkElement element : elements) {
					if (element instanceof OrgNode) {
						OrgNode newNode = (OrgNode) element;

						//Check to see if an ID changed or the node was actually deleted
						for (OrgNode recentNode : recentlyAddedNodes) {
							if (recentNode.getId().equalsIgnoreCase(newNode.getId()) && recentNode.getTitle().equalsIgnoreCase(newNode.getTitle())) {
								// The lookup uses the removed element itself, so tokens are found
								// only if it equals a key in the map.
								List<SummaryFileToken> tokenList = nodeToTokenMap.get(element);
								if (tokenList == null)
									continue elementLoop;
								nodeToTokenMap.remove(element);
								nodeToTokenMap.put(recentNode, tokenList);

								//Update the color on the moved tokens
								Color newColor = viewData.getViewModel().getValue(ViewProperty.NODE_COLOR, recentNode);
								for (SummaryFileToken sft : tokenList) {
									sft.setTextColor(newColor);
								}
								textPanel.refreshDisplay();
								continue elementLoop;
							}
						}

						List<SummaryFileToken> tokenList = nodeToTokenMap.get(element);
						if (tokenList == null)
							continue;
						for (SummaryFileToken sft : tokenList) {
							sft.setDomainDeleteListDeleted(true);
						}
						textPanel.refreshDisplay();
					}
				}
			}

			// Cleared events are only printed; the map and the tokens are left unchanged.
			@Override
			public void clearedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... elements) {
				System.out.println("Cleared:" + elements);
			}
		};

		// A matrix without a dynamic network gets no listener, so no add, change or remove updates
		// reach the text.
		if (currentMatrix.getDynamicMetaMatrix() != null)
			currentMatrix.getDynamicMetaMatrix().addListener(eventListener);
	}

}
