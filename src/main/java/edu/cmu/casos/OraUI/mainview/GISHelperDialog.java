/*
 * Adds geographic attributes to chosen meta-networks. The user picks meta-networks on one page and
 * ticks time zone and US state lookups on the next. Applying reads an OperationsList from the
 * current page, asks whether to work on copies, and runs a GISTransformBackgroundWorker behind a
 * progress pane. For each meta-network the worker may copy and rename it. Then, for each set flag,
 * it loads a shapefile and assigns shape fields to the nodes of the Location nodeset.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.datasets.DatasetController;
import edu.cmu.casos.UIelements.SwingWorkerProgressPane;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.gui.controls.MetaNetworkTreeSelector;
import edu.cmu.casos.Utils.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.Utils.dialogs.MultiplePagelistCasosDialog;
import edu.cmu.casos.gis.GISConstants;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.algorithms.TransformMetaMatrix;
import edu.cmu.casos.metamatrix.algorithms.UnionMetaMatrix;
import edu.cmu.casos.minivisualizers.RegionViewer.Shapefile.ShapefileOperations;

import java.awt.BorderLayout;
import java.awt.Window;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This dialog adds geospatial information to meta-networks.
 */
public class GISHelperDialog extends MultiplePagelistCasosDialog {
	private final SelectMetaNetworkPage selectMetaMatrixPage;
	private final AddGISFromExistingPage addGISFromExistingPage;
	private final GenerateLatLonPage latLonPage;

	public GISHelperDialog(OraFrame parent) {
		super(parent, 2);
		setTitle("GIS Helper");
		selectMetaMatrixPage = new SelectMetaNetworkPage(parent.getController());
		addGISFromExistingPage = new AddGISFromExistingPage(this);
		latLonPage = new GenerateLatLonPage(this);
		addPageList("Select Meta-Networks", "Select the meta-networks to transform.", selectMetaMatrixPage);
		addPageList("Geospatial Helper", "Select the Geospatial data you want to add.", addGISFromExistingPage);
	}

	protected void applyClicked() {
		// The cast requires the current page to implement IOperationsPage; the two option pages
		// defined here both do.
		IOperationsPage currentPage = (IOperationsPage)this.getCurrentPage();
		apply(getSelectedMetaMatrixList(), currentPage.getOperationsList());
	}


	private void apply(final List<MetaMatrix> metaMatrixList, final OperationsList operationsList) {
		// promptMakeCopy returns 0 to work on a copy, 1 to transform the originals in place, 2 to
		// cancel, and -1 when the prompt is closed.
		final int requestCopy = MetaMatrixTransformDialog.promptMakeCopy(this);
		// 2 or a closed prompt cancels, 0 works on a copy
		if (requestCopy == 2 || requestCopy == JOptionPane.CLOSED_OPTION) {
			return;
		}

		// Answer 0 supplies a factory, so the worker copies each meta-network before changing it;
		// answer 1 passes null, so the worker changes the selected meta-networks themselves.
		final TransformMetaMatrix.MetaMatrixFactory metaMatrixGenerator = requestCopy==0 ?
				MetaMatrixTransformDialog.createTransformMetaMatrixFactory(controller):
						null;
		transformMetaNetworks(this, getSelectedMetaMatrixList(), metaMatrixGenerator, operationsList);
	}


	protected void closeClicked() { }

	@Override
	protected void setDefaultBounds() {
		setBounds(0, 0, 450, 600);
	}

	@Override
	protected void dialogOpened() {
		super.dialogOpened();
		selectMetaMatrixPage.populate();
	}

	public UnionMetaMatrix.MetaMatrixUnionTypes getSelectedMetaMatrixTypes() {
		return selectMetaMatrixPage.getSelectedMetaMatrixTypes();
	}

	public List<MetaMatrix> getSelectedMetaMatrixList() {
		return selectMetaMatrixPage.getSelectedMetaMatrixList();
	}

	public void transformMetaNetworks(final Window parent, final List<MetaMatrix> metaMatrixList,
			final TransformMetaMatrix.MetaMatrixFactory metaMatrixGenerator,
			final OperationsList operationsList) {

		// Wraps the per-meta-network worker and the meta-network list in a DatasetController swing
		// worker, which the progress pane runs under the given parent window.
		final GISTransformBackgroundWorker worker = new GISTransformBackgroundWorker(metaMatrixGenerator, operationsList);
		final DatasetController.MetaMatrixSwingWorker swingWorker = new DatasetController.MetaMatrixSwingWorker(parent, metaMatrixList, worker);
		final SwingWorkerProgressPane progressPane = new SwingWorkerProgressPane(swingWorker, parent, "Adding GIS Data...");
		progressPane.execute();
	}

	/**
	 * Each flag is handled on its own, time zones first, then states. A MalformedURLException
	 * while loading either shapefile is printed and skips only that step, so the other step can
	 * still run. Both steps take the nodeset whose type is Location.
	 */
	private static void handleOperationsList(MetaMatrix metaMatrix, final OperationsList opList) {
		if (opList.generateTimezones) {
			try {
				ShapefileOperations.CustomEsriLayer layer = new ShapefileOperations.CustomEsriLayer(GISConstants.TIMEZONE_SHAPEFILE);
				Nodeset nodeset = metaMatrix.getNodesetByType("Location");
				// Passes only field names, TZID and UTC-offset, to read from the time zone layer
				// for the Location nodes.
				ShapefileOperations.assignShapeInformationForLatLon(layer, nodeset.getNodeList(), new String[]{"TZID", "UTC-offset"});
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		if (opList.generateStates) {
			try {
				ShapefileOperations.CustomEsriLayer layer = new ShapefileOperations.CustomEsriLayer(GISConstants.STATE_SHAPEFILE);
				Nodeset nodeset = metaMatrix.getNodesetByType("Location");
				// Unlike the time zone call, this passes a second array, pairing the NAME field
				// with the label US State.
				ShapefileOperations.assignShapeInformationForLatLon(layer, nodeset.getNodeList(), new String[]{"NAME"}, new String[]{"US State"});
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Flags set by an option page; both start false, so an untouched list asks for no shapefile
	 * work.
	 */
	private static class OperationsList {
		boolean generateTimezones=false;
		boolean generateStates=false;
	}

	private interface IOperationsPage {
		public OperationsList getOperationsList();
	}

	/**
	 * Per-meta-network step run by the DatasetController swing worker; a non-null factory means
	 * the work is done on copies.
	 */
	private static class GISTransformBackgroundWorker implements DatasetController.IMetaMatrixBackgroundWorker {
		private final TransformMetaMatrix.MetaMatrixFactory metaMatrixFactory;
		private String errorMessage;
		private OperationsList opList;

		public GISTransformBackgroundWorker(final TransformMetaMatrix.MetaMatrixFactory metaMatrixFactory, final OperationsList opList) {
			this.metaMatrixFactory = metaMatrixFactory;
			this.opList = opList;
		}

		@Override
		public boolean doWork(MetaMatrix metaMatrix) {
			// With a factory the parameter is rebound to a copy whose id gains the suffix " -
			// Transformed". For example, Net1 becomes Net1 - Transformed, and the operations then
			// run on that copy.
			if (metaMatrixFactory != null) {
				metaMatrix = metaMatrixFactory.copyMetaMatrix(metaMatrix);
				metaMatrix.setId(metaMatrix.getId()+" - Transformed");
			}

			handleOperationsList(metaMatrix, opList);
			// Reports success in every case; shapefile load failures inside handleOperationsList
			// are only printed.
			return true;
		}

		@Override
		public String getErrorMessage() {
			return errorMessage;
		}
	}


	public static class ExistingGISTRansformPanel extends JPanel {
		private final JCheckBox addTimezone = new JCheckBox("Find Timezones and UTC Time Offset");
		private final JCheckBox addStates = new JCheckBox("Find US States");

		/**
		 * Stacks the two checkboxes left-aligned at the top, each followed by a strut of 10,
		 * inside an empty border of 5 on every side.
		 */
		public ExistingGISTRansformPanel(final OraController oraController) {
			setLayout(new BorderLayout());
			this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			final int strutSize=10;
			final WindowUtils.VerticalBoxPanel columnPanel = new WindowUtils.VerticalBoxPanel();
			columnPanel.alignLeft(addTimezone);
			columnPanel.strut(strutSize);
			columnPanel.alignLeft(addStates);
			columnPanel.strut(strutSize);

			add(columnPanel, BorderLayout.NORTH);
		}

		public void populate(Collection<String> attributeIds) {
		}

		/**
		 * Maps each ticked box to its flag; unticked boxes leave the flag at its false default.
		 */
		public OperationsList getTransform() {
			final OperationsList opList = new OperationsList();
			if (addTimezone.isSelected()) {
				opList.generateTimezones = true;
			}
			if (addStates.isSelected()) {
				opList.generateStates = true;
			}
			return opList;
		}
	}

	/**
	 * Add new Geospatial information from an existing shapefile.
	 */
	class AddGISFromExistingPage extends MultiplePageCasosDialog.ApplyPage implements IOperationsPage {
		private GISHelperDialog dialog;
		private ExistingGISTRansformPanel contentPanel;

		AddGISFromExistingPage(GISHelperDialog dialog) {
			this.dialog = dialog;
			setTitle("Add New Geospatial Info");
			setDescription("Add new attributes from existing GIS information.");
		}

		@Override
		public void pageOpened() {
			// Computing the types may show an incompatibility message and then yield an empty
			// types object, whose attribute ids are passed on.
			contentPanel.populate(dialog.getSelectedMetaMatrixTypes().getAttributeIds());
		}

		@Override
		protected JPanel createContentPanel() {
			contentPanel = new ExistingGISTRansformPanel(dialog.getOraController());
			return contentPanel;
		}

		@Override
		public OperationsList getOperationsList() {
			final OperationsList opList = new OperationsList();
			return contentPanel.getTransform();
		}
	}


	class GenerateLatLonPage extends MultiplePageCasosDialog.ApplyPage implements IOperationsPage {
		private GISHelperDialog dialog;
		private edu.cmu.casos.ora.gui.mainview.transform.DynamicMetaNetworkTransformDialog.MiscTransformPanel contentPanel;

		GenerateLatLonPage(GISHelperDialog dialog) {
			this.dialog = dialog;
			setTitle("Miscellaneous");
			setDescription("Miscellaneous transformations.");
		}

		@Override
		public void pageOpened() {
			contentPanel.populate(dialog.getSelectedMetaMatrixTypes().getAttributeIds());
		}

		@Override
		protected JPanel createContentPanel() {
			contentPanel = new edu.cmu.casos.ora.gui.mainview.transform.DynamicMetaNetworkTransformDialog.MiscTransformPanel(dialog.getOraController().getOraGuiController());
			return contentPanel;
		}

		@Override
		public OperationsList getOperationsList() {
			// Both flags stay false, so applying from this page runs no shapefile step on the
			// meta-networks.
			return new OperationsList();
		}
	}

	/**
	 * Tree page for choosing meta-networks; populate and the getters need createContentPanel to
	 * have built the tree first.
	 */
	class SelectMetaNetworkPage extends MultiplePageCasosDialog.Page {
		private OraController controller;
		private MetaNetworkTreeSelector tree;
		
		SelectMetaNetworkPage(OraController controller) {
			this.controller = controller;
			setTitle("Select Data");
			setDescription("The meta-networks selected will each be transformed.");
		}

		/**
		 * Fills the tree with every dynamic meta-network in the dataset model and preselects the
		 * ones selected there.
		 */
		public void populate() {
			tree.initialize(controller.getDatasetModel().getDynamicMetaMatrixList());
			tree.select(controller.getDatasetModel().getSelectedDynamicMetaMatrixList(),
					controller.getDatasetModel().getSelectedMetaMatrixList());
		}

		public List<MetaMatrix> getSelectedMetaMatrixList() {
			return tree.getSelectedMetaMatrixList();
		}

		public UnionMetaMatrix.MetaMatrixUnionTypes getSelectedMetaMatrixTypes() {
			UnionMetaMatrix.MetaMatrixUnionTypes selectedGroup;

			try {
				// Incompatible selections throw; the message is shown and an empty types object
				// returned, so callers never receive null.
				selectedGroup = new UnionMetaMatrix.MetaMatrixUnionTypes(getSelectedMetaMatrixList());
			}
			catch (Exception e) {
				// The meta-networks are not compatible.
				JOptionPane.showMessageDialog(this, "<html>The meta-networks are not compatible:<br>" + e.getMessage(), "Incompatible Meta-Networks", JOptionPane.ERROR_MESSAGE);
				selectedGroup = new UnionMetaMatrix.MetaMatrixUnionTypes();
			}

			return selectedGroup;
		}

		@Override
		protected JPanel createContentPanel() {
			tree = new MetaNetworkTreeSelector();
			return WindowUtils.createBorderPanel(null, tree, null);
		}
	}

}
