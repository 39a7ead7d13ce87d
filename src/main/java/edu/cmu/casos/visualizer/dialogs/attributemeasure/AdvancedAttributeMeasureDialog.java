/*
 * A two-stage dialog. An intro page picks the operation domain, then the color, size and
 * visibility pages each build a rule panel. Moving past the intro gathers the attribute names and
 * computable measures for the chosen domain and pushes them into every apply page, together with
 * the domain and the full matrix. Apply asks the current page's panel for a RulesContainer and
 * hands it to the subclass through handleRulesContainer. Each page keeps its data so that a panel
 * built later still receives it.
 */
package edu.cmu.casos.visualizer.dialogs.attributemeasure;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.dialogs.MultiplePagelistCasosDialog;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.configuration.OraMeasure;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.visualizer.dialogs.attributemeasure.AdvancedAttributeMeasureIntroPage.Domain;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.apache.commons.collections.ListUtils;

public abstract class AdvancedAttributeMeasureDialog extends MultiplePagelistCasosDialog {
	private static final long serialVersionUID = -8984396593359509636L;
	private AttributeMeasureApplyPage colorPage;
	private AttributeMeasureApplyPage sizePage;
	private AttributeMeasureApplyPage visibilityPage;
	private AdvancedAttributeMeasureIntroPage introPage;
	private OraMeasuresModel measureModel;
	/**
	 * The three apply pages, in the order they are updated and populated.
	 */
	private List<AttributeMeasureApplyPage> allPages;
	protected Domain domain = Domain.ENTIRE_META_NETWORK;
	protected List<Graph> domainSelectedNetworks;
	protected List<Nodeset> domainSelectedNodesets;
	
	public AdvancedAttributeMeasureDialog(CasosFrame frame, OraMeasuresModel m, boolean includePrevious) {
    	super(frame, frame.getPreferencesModel());
		this.setTitle("Attribute/Measure Appearance");
    	measureModel = m;

    	allPages = new ArrayList<AttributeMeasureApplyPage>();

    	colorPage = new ColorPage(this);
    	allPages.add(colorPage);
    	sizePage = new SizePage(this);
    	allPages.add(sizePage);
    	visibilityPage = new VisibilityPage(this);
    	allPages.add(visibilityPage);
    	
    	introPage = new AdvancedAttributeMeasureIntroPage();

        addPageList(
        		"Operation Domain Selection", 
        		"Use this window to manipulate nodes by measure value or attribute.", 
        		introPage);
        addPageList(
        		"Attribute/Measure Related Options", 
        		"Use this window to manipulate nodes by measure value or attribute.", 
        		colorPage, sizePage, visibilityPage);
	}
	public AdvancedAttributeMeasureDialog(CasosFrame frame, OraMeasuresModel m) {
		this(frame, m, false);
	}
	
	
	protected abstract void handleRulesContainer(AdvancedAttributeMeasureHelper.RulesContainer rules);

	@Override
	protected void applyClicked() {
		// The cast fits the color, size and visibility pages, which are the pages that carry rule
		// panels.
		AttributeMeasureApplyPage currentPage = (AttributeMeasureApplyPage) getCurrentPage();
		AdvancedAttributeMeasureHelper.RulesContainer rules = currentPage.applyClicked();
		handleRulesContainer(rules);
	}	
	
	@Override
	public void nextPagelist() {
		domain = introPage.getDomain();
		domainSelectedNetworks = introPage.getSelectedNetworks();
		domainSelectedNodesets = introPage.getSelectedNodesets();
		
		MetaMatrix matrix = introPage.getCurrentMatrix();
		
		List<String> attributes = new ArrayList<String>();
		List<AAMComponents.MeasureComboBoxItem> measures = new ArrayList<AAMComponents.MeasureComboBoxItem>();
		
		// Each domain fills only what applies to it. The entire meta-network gets every nodeset
		// attribute and every measure computable on it. Selected nodesets get only their shared
		// attributes. Selected networks get only measures computable on a deep copy limited to
		// those networks. Any list not filled stays empty.
		if (domain == Domain.ENTIRE_META_NETWORK) {
			attributes = getPropertyNames(matrix);
			List<String> measureIds = getMeasureIds();
			measures = getMeasureItems(measureIds, matrix);
		}
		else if (domain == Domain.SELECTED_NODESETS) {
			attributes = getPropertyNames(matrix, domainSelectedNodesets);
		}
		else if (domain == Domain.SELECTED_NETWORKS) {
			MetaMatrix selMatrix = matrix.getDeepCopy(domainSelectedNetworks);
			List<String> measureIds= getMeasureIds();
			measures = getMeasureItems(measureIds, selMatrix);
		}

		// updateDomain runs first because populate reapplies the page's stored currentDomain, so
		// it must already be the new one. Pages receive the full matrix even when measures were
		// checked against the network copy.
		for (AttributeMeasureApplyPage page : allPages) {
			page.updateDomain(introPage.getDomain(), domainSelectedNetworks, domainSelectedNodesets);
			page.populate(attributes, measures, matrix);
		}
		// The move to the options pages happens only after they hold the new data.
		super.nextPagelist();
	}
	
	class ColorPage  extends AttributeMeasureApplyPage {
		private AdvancedAttributeMeasureDialog dialog;

		
		ColorPage (AdvancedAttributeMeasureDialog dialog) {
			this.dialog = dialog;
			this.setTitle("Color Nodes");
			this.setDescription("Color Nodes by...");
		}

		@Override 
		public void pageOpened() {
		}
		
		@Override
		public AdvancedGeneralPanel generateGeneralPanel() {
			return AdvancedAttributeMeasureHelper.generateDefaultColorPanel(measureModel);
		}
	}
	
	class SizePage  extends AttributeMeasureApplyPage {

		private AdvancedAttributeMeasureDialog dialog;

		SizePage (AdvancedAttributeMeasureDialog dialog) {
			this.dialog = dialog;
			this.setTitle("Scale Node Size");
			this.setDescription("Scale Nodes by...");
		}

		@Override 
		public void pageOpened() {
		}
		
		@Override
		public AdvancedGeneralPanel generateGeneralPanel() {
			return AdvancedAttributeMeasureHelper.generateDefaultSizePanel(measureModel);
		}

	}
	
	class VisibilityPage  extends AttributeMeasureApplyPage {
		private AdvancedAttributeMeasureDialog dialog;

		VisibilityPage (AdvancedAttributeMeasureDialog dialog) {
			this.dialog = dialog;
			this.setTitle("Node Visibility");
			this.setDescription("Render nodes visible/invisible...");
		}

		@Override 
		public void pageOpened() {
		}
		
		@Override
		public AdvancedGeneralPanel generateGeneralPanel() {
			// Unlike the other two pages, this page fills its own panel, and createContentPanel
			// then applies the same data again.
			genPanel = AdvancedAttributeMeasureHelper.generateDefaultVisibilityPanel(measureModel);
			genPanel.populate(attributes, measures);
			genPanel.updateForDomain(currentDomain, domainNodesets, domainNetworks);
			genPanel.setMatrix(matrix);
			return genPanel;
		}

	}

	@Override
	protected void closeClicked() {
	}
	
	@Override
	protected void setDefaultBounds() {
		// A fixed 800 by 600 window placed at the origin.
		setBounds(0, 0, 800, 600);
	}
	
	/**
	 * Fills the intro page and every apply page with whole-meta-network attributes and measures,
	 * as for the ENTIRE_META_NETWORK domain, without reading the intro page's choice.
	 */
	public void populate(MetaMatrix matrix) {
		List<String> attributes = getPropertyNames(matrix);
		List<String> measureIds= getMeasureIds();
		List<AAMComponents.MeasureComboBoxItem> measures = getMeasureItems(measureIds, matrix);
		introPage.populate(matrix);
		for (AttributeMeasureApplyPage page : allPages) {
			page.populate(attributes, measures, matrix);
		}
	}

	
	/**
	 * Keeps, in sortMeasures order, only the measures that can be computed on the given matrix.
	 * Any exception while looking up or checking an id drops that id and moves on to the next.
	 */
	protected List<AAMComponents.MeasureComboBoxItem> getMeasureItems(List<String> measureIds, final MetaMatrix matrix) {
		List<String> sortedMeasures = sortMeasures(measureIds);
		List<AAMComponents.MeasureComboBoxItem> items = new ArrayList<AAMComponents.MeasureComboBoxItem>();
		
		for (String id : sortedMeasures) {
			try {
				OraMeasure m = measureModel.getMeasureByID(id);
				if (m.canComputeMeasure(matrix)) {
					items.add(new AAMComponents.MeasureComboBoxItem(m));			
				}
			}
			catch (Exception e) {}
		}

		return items;
	}
	
	protected List<String> getPropertyNames(MetaMatrix matrix) {
		return matrix.getNodesetPropertyNames();
	}
	
	/**
	 * Returns the property names shared by every selected nodeset; for example, {x, y, z} and {y,
	 * z, w} give {y, z}. A single nodeset gives its own list, and an empty selection returns null.
	 */
	protected List<String> getPropertyNames(MetaMatrix matrix, List<Nodeset>selectedNodesets ) {
		List<String> intersection = null;
		for (Nodeset nodeset : selectedNodesets) {
			if (intersection == null) {
				intersection = nodeset.getNodePropertyNames();
			}
			else {
				List<String> nextList = nodeset.getNodePropertyNames();
				intersection = (List<String>)ListUtils.intersection(intersection, nextList);
			}
		}
		return intersection;
	}
	
	
	/**
	 * Returns a new list with the same ids in the same order, so the input list is not touched.
	 * Being protected, it can be overridden to reorder the ids.
	 */
	protected List<String> sortMeasures(List<String> mIds) {
		List<String> retVal = new ArrayList<String>();
		retVal.addAll(mIds);
		
		return retVal;
	}
	
	/**
	 * Ids of the model's node-level measures, in the order the model gives them.
	 */
	protected List<String> getMeasureIds() {
		List<String> items = new ArrayList<String>();
		for (OraMeasure m : measureModel.getNodeLevelMeasures()) {
			items.add(m.getId());
		}
		return items;
	}
	
	
	/**
	 * Base for the apply pages. It stores the latest domain, attributes, measures and matrix so
	 * that a panel built later by createContentPanel gets them, and it pushes them straight into
	 * the panel once the panel exists.
	 */
	abstract class AttributeMeasureApplyPage extends MultiplePageCasosDialog.ApplyPage {
		protected AdvancedGeneralPanel genPanel;
		protected java.util.List<String> attributes;
		protected java.util.List<AAMComponents.MeasureComboBoxItem> measures;
		protected MetaMatrix matrix;
		protected AdvancedAttributeMeasureIntroPage.Domain currentDomain;
		protected List<Graph> domainNetworks;
		protected List<Nodeset> domainNodesets;

		public void updateDomain(AdvancedAttributeMeasureIntroPage.Domain domain, List<Graph>selectedNetworks, List<Nodeset>selectedNodesets) {
			domainNetworks = selectedNetworks;
			domainNodesets = selectedNodesets;
			// Before the panel exists, the domain is only stored for createContentPanel.
			if (genPanel != null)
				genPanel.updateForDomain(domain, domainNodesets, domainNetworks);
			currentDomain = domain;
		}
		
		public abstract AdvancedGeneralPanel generateGeneralPanel();
		
		@Override
		protected JPanel createContentPanel() {
			// The new panel receives the stored domain, lists and matrix, each of which is null if
			// updateDomain or populate has not run yet.
			genPanel = generateGeneralPanel();
			genPanel.updateForDomain(currentDomain, domainNodesets, domainNetworks);
			genPanel.populate(attributes, measures);
			genPanel.setMatrix(matrix);
			contentPanel = genPanel;
			return contentPanel;
		}
		
		public void populate(List<String> attributes, List<AAMComponents.MeasureComboBoxItem> measures, MetaMatrix matrix) {
			if (genPanel != null) {
				genPanel.populate(attributes, measures);
				genPanel.updateForDomain(currentDomain, domainNodesets, domainNetworks);
				genPanel.setMatrix(matrix);
			}
			this.attributes = attributes;
			this.measures = measures;
			this.matrix = matrix;
		}
		
		/**
		 * Relies on createContentPanel having already built genPanel.
		 */
		public AdvancedAttributeMeasureHelper.RulesContainer applyClicked() {
			return genPanel.applyClicked();
		}
	}
}
