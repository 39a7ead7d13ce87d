/*
 * Adds geographic attributes to the Location nodes of meta-networks the user picks. The first page
 * lists meta-networks from the controller's dataset model, and the second lets the user tick the
 * GIS operations to run. On Apply, the current page's OperationsList and the selected networks go
 * to a background worker, which runs handleOperationsList on each network or on a copy of it. That
 * method fills in timezone, country and state values by looking up each node's latitude and
 * longitude in shapefiles. It can also set latitude and longitude by matching nodes to rows of a
 * zip-code CSV file.
 */
package edu.cmu.casos.ora.gui.mainview;

import com.opencsv.CSVReader;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.gis.GISConstants;
import edu.cmu.casos.gis.util.GeometryUtilities;
import edu.cmu.casos.gui.controls.MetaNetworkTreeSelector;
import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.dialogs.MultiplePagelistCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.gui.worker.SwingWorkerProgressPane;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.minivisualizers.RegionViewer.Shapefile.ShapefileOperations;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.datasets.MetaMatrixCancellableSwingWorker;
import edu.cmu.casos.ora.gui.mainview.transform.DynamicMetaNetworkTransformDialog;
import edu.cmu.casos.ora.gui.mainview.transform.MetaMatrixTransformDialog;
import edu.cmu.casos.ora.gui.mainview.transform.TransformMetaMatrix;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class GISHelperDialog extends MultiplePagelistCasosDialog {
	/**
	 * Built once in the constructor and kept for the dialog's lifetime; selectMetaMatrixPage
	 * supplies the network list both to Apply and to the attribute list shown on the second page.
	 */
	private final SelectMetaNetworkPage selectMetaMatrixPage;
	private final AddGISFromExistingPage addGISFromExistingPage;
	private final GenerateLatLonPage latLonPage;

	public GISHelperDialog(OraFrame parent) {
		super(parent, 2);
		setTitle("GIS Helper");
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		selectMetaMatrixPage = new SelectMetaNetworkPage(parent.getController());
		addGISFromExistingPage = new AddGISFromExistingPage(this);
		latLonPage = new GenerateLatLonPage(this);
		// Selection comes first, so the second page's pageOpened can build its attribute list from
		// the networks chosen here.
		addPageList("Select Meta-Networks", "Select the meta-networks to transform.", selectMetaMatrixPage);
		addPageList("Geospatial Helper", "Select the Geospatial data you want to add.", addGISFromExistingPage);
	}

	@Override
	public void release() {
		selectMetaMatrixPage.reset();
	}

	@Override
	protected void applyClicked() {
		// Apply only works while an operations page is showing: SelectMetaNetworkPage does not
		// implement IOperationsPage, so this cast would fail on the selection page.
		IOperationsPage page = (IOperationsPage) getCurrentPage();
		apply(getSelectedMetaMatrixList(), page.getOperationsList());
	}

	private void apply(List<MetaMatrix> metaMatricies, OperationsList opList) {
		// A cancel or closing the prompt aborts the whole apply. Yes makes a copy factory so every
		// network is transformed into a copy. No leaves the factory null, and the networks are
		// edited in place.
		int makeCopy = MetaMatrixTransformDialog.promptMakeCopy(this);
		if (makeCopy == JOptionPane.CANCEL_OPTION) {
			return;
		}

		TransformMetaMatrix.MetaMatrixFactory metaMatrixFactory = null;
		if (makeCopy == JOptionPane.YES_OPTION) {
			metaMatrixFactory = MetaMatrixTransformDialog.createTransformMetaMatrixFactory(controller);
		}

		transformMetaNetworks(this, getSelectedMetaMatrixList(), metaMatrixFactory, opList);
	}

	@Override
	protected void closeClicked() {
	}

	@Override
	protected void setDefaultBounds() {
		setBounds(0, 0, 450, 600);
	}

	@Override
	protected void dialogOpened() {
		super.dialogOpened();
		// Refilled every time the dialog opens, so the tree matches the dataset model's current
		// networks and selection.
		selectMetaMatrixPage.populate();
	}

	public UnionMetaMatrix.MetaMatrixUnionTypes getSelectedMetaMatrixTypes() {
		return selectMetaMatrixPage.getSelectedMetaMatrixTypes();
	}

	public List<MetaMatrix> getSelectedMetaMatrixList() {
		return selectMetaMatrixPage.getSelectedMetaMatrixList();
	}

	/**
	 * GISTransformBackgroundWorker is the per-network step, MetaMatrixCancellableSwingWorker is
	 * given the list together with that step, and the progress pane runs it under the "Adding GIS
	 * Data..." title.
	 */
	public void transformMetaNetworks(Window parent, List<MetaMatrix> metaMatricies, TransformMetaMatrix.MetaMatrixFactory metaMatrixFactory, OperationsList opList) {

		GISTransformBackgroundWorker worker = new GISTransformBackgroundWorker(metaMatrixFactory, opList);
		MetaMatrixCancellableSwingWorker backWorker = new MetaMatrixCancellableSwingWorker(parent, metaMatricies, worker);
		SwingWorkerProgressPane pane = new SwingWorkerProgressPane(backWorker, parent, "Adding GIS Data...");
		pane.execute();
	}

	/**
	 * The four flags are independent and run in a fixed order: timezones, country, states, then
	 * zip codes. Only nodesets of type "Location" are touched. If a shapefile layer cannot be
	 * built, the MalformedURLException is printed and just that step is skipped; the later steps
	 * still run.
	 */
	private static void handleOperationsList(MetaMatrix metaMatrix, OperationsList opList) {
		if (opList.generateTimezones) {
			try {
				// No target names are passed here, unlike the country and state steps, which give
				// a target name beside each shape field ("ADMIN" with "Country", "NAME" with "US
				// State").
				String[] shapefields = {"TZID", "UTC-offset"};
				ShapefileOperations.CustomEsriLayer layer = new ShapefileOperations.CustomEsriLayer(GISConstants.TIMEZONE_SHAPEFILE);
				List<Nodeset> nodesets = metaMatrix.getNodesetsByType("Location");
				for (Nodeset nodeset : nodesets) {
					ShapefileOperations.assignShapeInformationForLatLon(layer, nodeset.getNodes(), shapefields);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		if (opList.generateCountry) {
			try {
				String[] shapefields = {"ADMIN"};
				String[] targetfields = {"Country"};
				ShapefileOperations.CustomEsriLayer layer = new ShapefileOperations.CustomEsriLayer(GISConstants.COUNTRY_SHAPEFILE);
				List<Nodeset> nodesets = metaMatrix.getNodesetsByType("Location");
				for (Nodeset nodeset : nodesets) {
					ShapefileOperations.assignShapeInformationForLatLon(layer, nodeset.getNodes(), shapefields, targetfields);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		if (opList.generateStates) {
			try {
				String[] shapefields = {"NAME"};
				String[] targetfields = {"US State"};

				ShapefileOperations.CustomEsriLayer layer = new ShapefileOperations.CustomEsriLayer(GISConstants.STATE_SHAPEFILE);
				List<Nodeset> nodesets = metaMatrix.getNodesetsByType("Location");
				for (Nodeset nodeset : nodesets) {
					ShapefileOperations.assignShapeInformationForLatLon(layer, nodeset.getNodes(), shapefields, targetfields);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		if (opList.generateZipLatLon) {
			try {
				FileInputStream fin = new FileInputStream(GISConstants.ZIP_FILE);
				UnicodeReader reader = new UnicodeReader(fin, "UTF-8");
				// opencsv reader with comma separator, double-quote quoting and '|' as the escape
				// character.
				CSVReader zipreader = new CSVReader(reader, ',', '\"', '|');
				// skip the header line
				zipreader.readNext();
				// Fixed column positions: zip code in column 0, latitude in 5, longitude in 6, so
				// every data row needs at least seven fields or the array access throws.
				int zipCodeIndex = 0;
				int latIndex = 5;
				int lonIndex = 6;
				String[] line = zipreader.readNext();
				while (line != null) {

					String zipcode = line[zipCodeIndex];
					String latitude = line[latIndex];
					String longitude = line[lonIndex];
					// The attribute name chosen in the combo goes in as fieldValue and the row's
					// zip code as field, so each CSV row triggers a fresh search of every Location
					// node.
					assignLatLonFromAttribute(metaMatrix, opList.zipAttribute, zipcode, latitude, longitude);
					line = zipreader.readNext();
				}
				zipreader.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Finds the Location nodes that match one zip code and writes lat and lon onto them. With
	 * fieldValue "Node ID" (any case) the match is by node id, an exact lookup with no trimming.
	 * Otherwise the named property is compared case-insensitively after being cut to five
	 * characters, e.g. "15213-3890" becomes "15213" and matches field "15213". Nodes without that
	 * property are skipped.
	 */
	private static void assignLatLonFromAttribute(MetaMatrix metaMatrix, String fieldValue, String field, String lat, String lon) {
		List<Nodeset> nodesets = metaMatrix.getNodesetsByType("Location");
		List<OrgNode> nodes = new ArrayList<OrgNode>();

		for (Nodeset nodeset : nodesets) {
			if (fieldValue.equalsIgnoreCase("Node ID")) {
				OrgNode node = nodeset.getNode(field);
				if (node != null)
					nodes.add(node);
			} else {

				Iterable<OrgNode> gatheringNodes = nodeset.getNodes();
				for (OrgNode n : gatheringNodes) {
					IProperty prop = n.getProperty(fieldValue);
					if (prop != null) {
						String value = prop.getValue();
						// compare only the five-digit zip code
						if (value.length() > 5)
							value = value.substring(0, 5);
						if (value.equalsIgnoreCase(field))
							nodes.add(n);
					}
				}
			}
		}
		// Every matched node gets both values, taken as raw strings from the CSV. A node matched
		// by several rows ends up with the values of the last row read.
		for (OrgNode node : nodes) {
			// The property name GeometryUtilities reports for the node is written; when it reports
			// none, "Latitude" is used and created as a NUMBER property if absent. An existing
			// property keeps its type and only its value is overwritten.
			String latfield = GeometryUtilities.getLatProperty(node);
			if (latfield == null)
				latfield = "Latitude";

			IProperty latproperty = node.getProperty(latfield);
			if (latproperty == null) {
				node.addProperty(latfield, IPropertyIdentity.Type.NUMBER, lat);
			} else {
				latproperty.setValue(lat);
			}

			String lonfield = GeometryUtilities.getLonProperty(node);
			if (lonfield == null)
				lonfield = "Longitude";

			IProperty lonproperty = node.getProperty(lonfield);
			if (lonproperty == null) {
				node.addProperty(lonfield, IPropertyIdentity.Type.NUMBER, lon);
			} else {
				lonproperty.setValue(lon);
			}
		}
	}



	/**
	 * Implemented by pages that can supply the operations for Apply.
	 */
	private interface IOperationsPage {
		public OperationsList getOperationsList();
	}

	private static class GISTransformBackgroundWorker implements MetaMatrixCancellableSwingWorker.IMetaMatrixBackgroundWorker {
		private final TransformMetaMatrix.MetaMatrixFactory metaMatrixFactory;
		private String errorMessage;
		private OperationsList opList;

		public GISTransformBackgroundWorker(TransformMetaMatrix.MetaMatrixFactory metaMatrixFactory, OperationsList opList) {
			this.metaMatrixFactory = metaMatrixFactory;
			this.opList = opList;
		}

		@Override
		public boolean doWork(MetaMatrix metaMatrix) {
			// Check to see if a new meta-network should be created
			if (metaMatrixFactory != null) {
				// The operations then go to the copy, named from the id, e.g. "Boston" becomes
				// "Boston - Transformed", and the original network is left unchanged.
				metaMatrix = metaMatrixFactory.copyMetaMatrix(metaMatrix, metaMatrix.getId() + " - Transformed");
			}

			handleOperationsList(metaMatrix, opList);

			// Reports success in every case: failures inside handleOperationsList are printed, not
			// returned.
			return true;
		}

		@Override
		public String getErrorMessage() {
			return errorMessage;
		}
	}

	/**
	 * Four option checkboxes; the zip attribute combo sits beside the zip checkbox and is enabled
	 * only while that box is ticked.
	 */
	public static class ExistingGISTRansformPanel extends JPanel {

		private final JCheckBox addTimezone;
		private final JCheckBox addStates;
		private final JCheckBox addCountry;
		private final JCheckBox addLatLonFromZip;
		private final JComboBox zipSelector;

		public ExistingGISTRansformPanel(OraController controller) {
			addTimezone = new JCheckBox("Find Timezones and UTC Time Offset");
			addStates = new JCheckBox("Find US States");
			addCountry = new JCheckBox("Find Country");
			addLatLonFromZip = new JCheckBox("Add Lat/Lon from Zipcode");
			zipSelector = new JComboBox();
			setLayout(new BorderLayout());
			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			int vpad = 10;
			Box leftBox = new Box(BoxLayout.X_AXIS);
			leftBox.add(addLatLonFromZip);
			leftBox.add(zipSelector);
			addLatLonFromZip.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					zipSelector.setEnabled(addLatLonFromZip.isSelected());
				}
			});
			// Starts disabled to match the unticked checkbox, since the listener only fires on a
			// click.
			zipSelector.setEnabled(false);
			zipSelector.setToolTipText("Select the Attribute to use as the Zip Code");
			WindowUtils.VerticalBoxPanel optionsPanel = new WindowUtils.VerticalBoxPanel();
			optionsPanel.alignLeft(addTimezone);
			optionsPanel.strut(vpad);
			optionsPanel.alignLeft(addCountry);
			optionsPanel.strut(vpad);
			optionsPanel.alignLeft(addStates);
			optionsPanel.strut(vpad);
			optionsPanel.alignLeft(leftBox);
			optionsPanel.strut(vpad);
			add(optionsPanel, BorderLayout.NORTH);
		}

		/**
		 * Clears the combo first, so reopening the page does not duplicate entries. "Node ID"
		 * always comes first, so the combo is never empty after this call, even when the attribute
		 * collection is empty.
		 */
		public void populate(Collection<String> selectedMetaMatrixAttributes) {
			zipSelector.removeAllItems();
			zipSelector.addItem("Node ID");
			for(String s: selectedMetaMatrixAttributes)
				zipSelector.addItem(s);
		}

		/**
		 * Builds a new OperationsList on each call from the checkbox states. zipAttribute is set
		 * only when the zip box is ticked and otherwise stays "". This relies on populate having
		 * filled the combo, because getSelectedItem is dereferenced.
		 */
		public OperationsList getTransform() {
			OperationsList opList = new OperationsList();
			if (addTimezone.isSelected()) {
				opList.generateTimezones = true;
			}

			if (addStates.isSelected()) {
				opList.generateStates = true;
			}

			if (addCountry.isSelected()) {
				opList.generateCountry = true;
			}

			if (addLatLonFromZip.isSelected()) {
				opList.generateZipLatLon = true;
				opList.zipAttribute = zipSelector.getSelectedItem().toString();
			}

			return opList;

		}
	}

	/**
	 * Page that holds an ExistingGISTRansformPanel; the panel's ticked options become the
	 * OperationsList used by Apply.
	 */
	class AddGISFromExistingPage extends MultiplePageCasosDialog.ApplyPage implements IOperationsPage {

		private GISHelperDialog dialog;
		private ExistingGISTRansformPanel contentPanel;

		AddGISFromExistingPage(GISHelperDialog dialog) {
			this.dialog = dialog;
			setTitle("Add New Geospatial Info");
			setDescription("Add new attributes from existing GIS information.");
		}

		public void pageOpened() {
			// contentPanel is created in createContentPanel, which must have run before the page
			// opens. The attribute ids come from the union of the selected networks.
			this.contentPanel.populate(this.dialog.getSelectedMetaMatrixTypes().getAttributeIds());
		}

		@Override
		protected JPanel createContentPanel() {
			contentPanel = new ExistingGISTRansformPanel(this.dialog.getOraController());
			return contentPanel;
		}

		@Override
		public OperationsList getOperationsList() {
			OperationsList list = new OperationsList();
			return contentPanel.getTransform();
		}

	}

	/**
	 * Wraps a MiscTransformPanel, but getOperationsList returns a list with every flag false, so
	 * an Apply from this page makes no GIS changes.
	 */
	class GenerateLatLonPage extends MultiplePageCasosDialog.ApplyPage implements IOperationsPage {

		private GISHelperDialog dialog;
		private DynamicMetaNetworkTransformDialog.MiscTransformPanel contentPanel;

		GenerateLatLonPage(GISHelperDialog dialog) {
			this.dialog = dialog;
			setTitle("Miscellaneous");
			setDescription("Miscellaneous transformations.");
		}

		public void pageOpened() {
			this.contentPanel.populate(this.dialog.getSelectedMetaMatrixTypes().getAttributeIds());
		}

		@Override
		protected JPanel createContentPanel() {
			contentPanel = new DynamicMetaNetworkTransformDialog.MiscTransformPanel(this.dialog.getOraController());
			return contentPanel;
		}

		@Override
		public OperationsList getOperationsList() {
			return new OperationsList();
		}

	}

	class SelectMetaNetworkPage extends MultiplePageCasosDialog.Page {

		private OraController controller;
		private MetaNetworkTreeSelector tree;

		SelectMetaNetworkPage(OraController controller) {
			this.controller = controller;
			setTitle("Select Data");
			setDescription("The meta-networks selected will each be transformed.");
		}

		public void populate() {
			// Loads every dynamic meta-network into the tree, then preselects what the dataset
			// model has selected. tree exists only after createContentPanel, so that must run
			// first.
			tree.initialize(controller.getDatasetModel().getDynamicMetaMatrixList());
			tree.select(controller.getDatasetModel().getSelectedDynamicMetaMatrixList(), controller.getDatasetModel().getSelectedMetaMatrixList());
		}

		public List<MetaMatrix> getSelectedMetaMatrixList() {
			return tree.getSelectedMetaMatrixList();
		}

		/**
		 * If the selected networks cannot be combined, an error is shown and an empty union is
		 * returned. The zip combo then offers only "Node ID".
		 */
		public UnionMetaMatrix.MetaMatrixUnionTypes getSelectedMetaMatrixTypes() {
			UnionMetaMatrix.MetaMatrixUnionTypes unionTypes;
			try {
				unionTypes = new UnionMetaMatrix.MetaMatrixUnionTypes(getSelectedMetaMatrixList());
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, "<html>The meta-networks are not compatible:<br>" + e.getMessage(), "Incompatible Meta-Networks",
						JOptionPane.ERROR_MESSAGE);
				unionTypes = new UnionMetaMatrix.MetaMatrixUnionTypes();
			}
			return unionTypes;
		}

		@Override
		protected JPanel createContentPanel() {
			tree = new MetaNetworkTreeSelector();
			return WindowUtils.createBorderPanel(null, tree, null);
		}

	}

	


	/**
	 * Carries the user's choices from the panel to the background worker; everything is off by
	 * default. zipAttribute is read only when generateZipLatLon is true.
	 */
	private static class OperationsList {
		boolean generateTimezones = false;
		boolean generateStates = false;
		boolean generateZipLatLon = false;
		boolean generateCountry = false;

		String zipAttribute = "";
	}




}
