package edu.cmu.casos.gis.dialogs;

import edu.cmu.casos.gis.AbstractGISFrame;
import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.util.GISAttribute;
import edu.cmu.casos.gis.util.GISConfiguration;
import edu.cmu.casos.gis.util.GISConfigurationHandler;
import edu.cmu.casos.gis.util.GeometryUtilities;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Dialog to configure the locations of the nodesets as attributes that represent location (x,y) and to choose the
 * networks that associate nodes with locations.
 *
 */
public class ConfigureLocationsDialog extends CasosDialog {
	CardLayout wizardLayout;
	JPanel mainPanel;
	PreferencesModel preferences;
	final MetaMatrix matrix;

	private CardLayout attributesLayout;
	private JPanel attributesPanel;

	private CardLayout networksLayout;
	private JPanel networksPanel;
	private JButton next;

	private String selectedNodeset = null;

	private final HashMap<String,JList> nodesetGISAttributes = new HashMap<String, JList>();
	private boolean configurationComplete = false;
	GISConfiguration gisConfiguration; 	
	GISController gisController;
	
	
	private AbstractGISFrame gisFrame;

	private ActionListener finishListener; 
	
	/**
	 * Gets the configuration information as the user made on the dialog
	 * @return returns a GISConfiguration object with the user specified configuration
	 */
	public GISConfiguration getGisConfiguration() {
		// Returns null until the user finishes the wizard or loads a configuration file, so a
		// dialog closed early hands back no configuration.
		if (configurationComplete) 
			return gisConfiguration;
		else
			return null;
	}
	
	/**
	 * Modal configuration dialog.
	 * @param parentFrame The main casos frame
	 * @param preferencesModel The casos properties
	 * @param matrix The metamatix to use to find networks and nodesets
	 * @param gisController A GIS controller to use to check whether nodesets are classified as locations
	 */
	public ConfigureLocationsDialog(OraFrame parentFrame, PreferencesModel preferencesModel,
			MetaMatrix matrix, GISController gisController){
		this(parentFrame, preferencesModel, matrix, gisController, null);
	}

	/**
	 * Modal configuration dialog.
	 * @param parentFrame The main casos frame
	 * @param preferencesModel The casos properties
	 * @param matrix The metamatix to use to find networks and nodesets
	 * @param gisController A GIS controller to use to check whether nodesets are classified as locations
	 * @param finishListener An ActionListener to be called when the user completes the configuration.  This will get called even if 
	 * the user has not finished the configuration and the dialog is closed.
	 */
	public ConfigureLocationsDialog(OraFrame parentFrame, PreferencesModel preferencesModel,	MetaMatrix matrix, GISController gisController, 
			ActionListener finishListener){
		super(parentFrame, true, preferencesModel);
		this.gisController = gisController;

		setTitle("Configure Locations");
		this.preferences = preferencesModel;
		mainPanel = new JPanel();
		wizardLayout = new CardLayout();
		mainPanel.setLayout(wizardLayout);
		this.gisConfiguration = new GISConfiguration(gisController);
		this.finishListener = finishListener;


		add(mainPanel);
		this.matrix = matrix;
		buildPanels();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		
		// The close handler is registered only when a listener exists; closing the window still
		// fires it with configurationComplete false, so the listener has to check
		// getGisConfiguration() for null.
		if (this.finishListener != null) {
			//When closing the dialog, throw the close event to the close listener.  
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					finishListener.actionPerformed(new ActionEvent(ConfigureLocationsDialog.this, 1, null));
				}
			});
		}
		
		
		//Build the menu to allow the user to choose a configuration file to load into the GISController
		JMenu fileMenu = new JMenu("File");
		JMenuItem openConfigurationItem = new JMenuItem("Open Configuration File");
		openConfigurationItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
	        	// pick one
	        	CasosFileChooser ss = null;
	        	// Inside a GIS frame the frame controller's chooser is reused; the plain
	        	// constructor never sets gisFrame, so it builds a new chooser from the
	        	// preferences.
	        	if (gisFrame != null){
	        		ss = gisFrame.getController().getOraFileChooser();
	        	}else{
	        		ss = new CasosFileChooser(preferencesModel);
	        	}
	        	FileFilter xmlFileFilter = GeometryUtilities.getFileFilter("XML");
				// If no XML filter is available, the accept-all filter is turned back on so the
				// chooser never ends up with no usable filter.
				if (xmlFileFilter != null) {
				    ss.setAcceptAllFileFilterUsed(false);
	            	ss.setFileFilter(xmlFileFilter);
				} else
				{
					ss.setAcceptAllFileFilterUsed(true);
				}
	            int ret = 0;
	            ss.setDialogTitle("Choose Configuration File");
	            ret = ss.showOpenDialog(parentFrame);

	            if (ret != CasosFileChooser.APPROVE_OPTION)
	                return;
	            File file = ss.getSelectedFile();
	            
	            try{
	            	//create the XML Reader and set it to use the GISConfigurationHandler as the ContentHandler
		    		XMLReader xmlReader = null;
		    		xmlReader = XMLReaderFactory.createXMLReader();
		    		//do not resolve external entities
		    		xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    		xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    	
		    		GISConfigurationHandler configHandler = new GISConfigurationHandler(gisController);
		    		xmlReader.setContentHandler(configHandler);
		    		InputSource inputSource = null;
		    		inputSource = new InputSource(file.getAbsolutePath());
		    		
		    		xmlReader.parse(inputSource);
		    		// If parsing throws, this assignment is skipped and the configuration already
		    		// held is kept.
		    		gisConfiguration = configHandler.getConfiguration();

			    }
			    catch (Exception ex) {
			    	ex.printStackTrace();
			    }
	            // Reached even when parsing failed, so the configuration is marked complete and
	            // passed on however the load went.
	            configurationComplete = true; //the user has the option to abort the operation, so we need to know if they completed it
	            setVisible(false); //hide the dialog
	            //We will reset the configuration and finish 
	            if (gisFrame != null)
	            	gisFrame.getController().resetGisConfiguration(gisConfiguration);
	            if (finishListener != null)
	            	finishListener.actionPerformed(new ActionEvent(ConfigureLocationsDialog.this, 1, null));
			}
		});
		fileMenu.add(openConfigurationItem);
		this.setJMenuBar(new JMenuBar());
		this.getJMenuBar().add(fileMenu);

	}

	/**
	 * Modal configuration dialog.  This is shown from the GISFrame.
	 * @param parent parent frame
	 */
	public ConfigureLocationsDialog(AbstractGISFrame parent){
		// The dialog is modal; setVisible(true) at the end blocks until it is hidden or disposed.
		super(parent, true, parent.getPreferencesModel());
		this.gisFrame = parent;
		mainPanel = new JPanel();
		wizardLayout = new CardLayout();
		mainPanel.setLayout(wizardLayout);
		//Keep a copy until a new one is configured.
		this.gisConfiguration = GISConfiguration.copyConfiguration(parent.getController().getGisConfiguration());
		if (this.gisConfiguration == null)
			this.gisConfiguration = new GISConfiguration(parent.getController());

		add(mainPanel);
		matrix = parent.getController().getMetaNetwork();
		// With no network loaded there is nothing to configure; the dialog is disposed before any
		// panel is built and never shown.
		if (matrix == null) {
			JOptionPane.showMessageDialog(parent, "You must load a network dataset before configuring its locations");
			this.dispose();
			return;
		}

		buildPanels();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setVisible(true); //show the dialogue
	}


	private void buildPanels() {
		mainPanel.add(buildSelectNodesetPanel(), "attributeSelection");
	}

	/**
	 * The attribute cards are added in the order returned by getNodesetIds();
	 * buildSelectGraphsPanel reads them back by index, so both calls must give the same order.
	 */
	public JPanel buildSelectNodesetPanel() {
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createTitledBorder("Select Location Nodesets and Attributes"));
		panel.setLayout(new BorderLayout());

		JLabel description = new JLabel("<html>Select Location nodesets, and the node attributes to use as locations.<html>");
		panel.add(description, BorderLayout.NORTH);

		JSplitPane splitPane = new JSplitPane();

		JPanel nodesetPanel = new JPanel();

		nodesetPanel.setLayout(new BorderLayout());
		nodesetPanel.add(new JLabel("Nodesets"), BorderLayout.NORTH);

		// Nodeset List -------------------------------------------
		final List nodesetIds = getNodesetIds();
		final JList nodesets = new JList(nodesetIds.toArray());
		nodesets.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		nodesetPanel.add(new JScrollPane(nodesets), BorderLayout.CENTER);
		// -----------------------------------------

		splitPane.add(nodesetPanel, JSplitPane.LEFT);

		JPanel attributesPane = new JPanel();
		attributesPane.setLayout(new BorderLayout());
		attributesPane.add(new JLabel("Attributes"), BorderLayout.NORTH);

		attributesLayout = new CardLayout();
		attributesPanel = new JPanel();
		attributesPanel.setLayout(attributesLayout);

		//Build a JList for each nodeset to keep track of the attributes selected, and default in existing ones. 
		for (String nodeset: (List<String>)nodesetIds) {
			DefaultListModel attributesListModel = new DefaultListModel(); 
			JList attributes = new JList(attributesListModel);

			attributes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Each nodeset keeps its own attribute list, keyed by its id and shown as the card
			// named id + "Attributes".
			nodesetGISAttributes.put(nodeset, attributes);
			//default the attributes if this was a previous configuration. 
			ArrayList<GISAttribute> locationAttributes = gisConfiguration.getLocationAttributes(nodeset);
			for (GISAttribute attr: locationAttributes) {
				attributesListModel.addElement(attr);
			}

			attributesPanel.add(new JScrollPane(attributes), nodeset + "Attributes");
		}

		//Click on a nodeset name, while editing the attributes for the new nodeset choice
		nodesets.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Stays null until a nodeset is clicked, so the add and remove actions work on no
				// nodeset before that.
				selectedNodeset = (String) nodesets.getSelectedValue();
				attributesLayout.show(attributesPanel, selectedNodeset + "Attributes");
			}
		});

		attributesPane.add(attributesPanel, BorderLayout.CENTER);
		// -------------------------------------------


		JPanel attrButtons = new JPanel();
		
		
		AbstractAction addAction = new AbstractAction("Add GIS Attribute"){
			public void actionPerformed(ActionEvent arg0) {
				// With no nodeset selected the lookup gives null and the add is skipped.
				Nodeset ns = matrix.getNodeset(selectedNodeset);
				if(ns == null)
					return;
				// call the dialog to add a new GIS attribute into a specific nodeset
				new ChooseGISAttributeDialog(ConfigureLocationsDialog.this, ns);
			}
		};

		AbstractAction delAction = new AbstractAction("Remove GIS Attribute"){
			public void actionPerformed(ActionEvent arg0) {

				// With no nodeset selected the lookup gives null and the remove is skipped.
				JList targetList = nodesetGISAttributes.get(selectedNodeset);
				if (targetList == null)
					return;
				Object[] targetSelection = targetList.getSelectedValues();
				if (targetSelection.length == 0)
					return;

				// Single selection mode means at most one value, so only the first element
				// matters.
				GISAttribute gisAttr = (GISAttribute)targetSelection[0];
				((DefaultListModel)targetList.getModel()).removeElement(gisAttr);

			} 
		};


		attrButtons.add(new JButton(delAction));
		attrButtons.add(new JButton(addAction));
		attributesPane.add(attrButtons, BorderLayout.SOUTH);

		splitPane.add(attributesPane, JSplitPane.RIGHT);

		//A South panel with the next button
		JPanel sp = new JPanel();
		this.next = new JButton(new AbstractAction("Next") {
			public void actionPerformed(ActionEvent ae) {
				// A new networks panel is built on each Next, so changes made on the attributes
				// panel are stored again; an old one (Previous removes it, Finish leaves it) is
				// removed first so they do not pile up.
				while (mainPanel.getComponentCount() > 1)
					mainPanel.remove(1);
				mainPanel.add(buildSelectGraphsPanel(), "networkSelection");
				wizardLayout.next(mainPanel);
			}
		});
		sp.add(this.next);

		// Panel structure
		panel.add(splitPane, BorderLayout.CENTER);
		panel.add(sp, BorderLayout.SOUTH);

		return panel;
	}



	//Adds the attribute to the list of the selected nodeset
	public void addAttribute(GISAttribute attr) {
		// Called back by ChooseGISAttributeDialog, which only opens once a nodeset has been
		// selected.
		DefaultListModel m = (DefaultListModel)this.nodesetGISAttributes.get(selectedNodeset).getModel();

		m.addElement(attr);
	}

	public void nextPanel() {
		this.next.doClick();
	}

	/**
	 * Showing the dialog again always starts at the first wizard step.
	 */
	public void toggle(boolean b) {
		super.toggle(b);
		if (b)
			this.restartWizard();
	}

	public void restartWizard() {
		wizardLayout.first(mainPanel);
	}

	/**
	 * Stores the chosen location attributes in the configuration and builds the panel to select the
	 * location networks of each nodeset.
	 */
	protected Component buildSelectGraphsPanel() {
		JPanel basePanel = new JPanel();
		basePanel.setBorder(BorderFactory.createTitledBorder("Select Location Nodesets and Attributes"));
		basePanel.setLayout(new BorderLayout());
		

		JLabel descLabel = new JLabel("<html>" + 
				"<p>For each nodeset, select any networks that should be interpreted as an IS-LOCATED-AT relationship.</p>" +
				"<p>For example, if Bob and Jane in your Agents nodeset are connected to their respective homes, home1 and home2 in the Homes nodeset, select the Agent x Homes network for the nodeset Agents."+
				"<html>");

		basePanel.add(descLabel, BorderLayout.NORTH);

		final JSplitPane splitPane = new JSplitPane();

		JPanel nodesetPanel = new JPanel();

		nodesetPanel.setLayout(new BorderLayout());
		nodesetPanel.add(new JLabel("Nodesets"), BorderLayout.NORTH);

		// Nodeset List -------------------------------------------
		final List nodesetIds = getNodesetIds();
		
		//Parse the nodeset selection to set to the GISConfiguration
		HashMap<String,ArrayList<GISAttribute>> locationAttributesMap = new HashMap<String, ArrayList<GISAttribute>>();
		// Component i of attributesPanel is the card for nodeset i because the cards were added in
		// getNodesetIds() order.
		for (int i=0; i<nodesetIds.size(); i++){
			String nodesetId = (String) nodesetIds.get(i);
			JList tempList = (JList) ((JScrollPane)attributesPanel.getComponent(i)).getViewport().getView();
			
			ArrayList<GISAttribute> nodesetAttributes = new ArrayList<GISAttribute>();
			for (int j = 0; j < tempList.getModel().getSize(); j++){
				nodesetAttributes.add((GISAttribute) tempList.getModel().getElementAt(j));
			}
			locationAttributesMap.put(nodesetId, nodesetAttributes);
		}
		// Attributes are stored before the eligible networks are found, so isLocationNodeset sees
		// the nodesets chosen on the previous step.
		this.gisConfiguration.setLocationAttributes(locationAttributesMap);
		
		final JList nodesets = new JList(nodesetIds.toArray());
		
		nodesets.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		nodesetPanel.add(new JScrollPane(nodesets), BorderLayout.CENTER);
		// -------------------------------------------

		splitPane.add(nodesetPanel, JSplitPane.LEFT);

		// networks list, changing by the selection of nodeset -------------------------------------------

		JPanel networksPane = new JPanel();
		networksPane.setLayout(new BorderLayout());
		networksPane.add(new JLabel("Networks"), BorderLayout.NORTH);

		networksLayout = new CardLayout();
		networksPanel = new JPanel();
		networksPanel.setLayout(networksLayout);

		//Build a JList of eligible networks for each nodeset...
		for (String nodeset: (List<String>)nodesetIds) {
			//Let's build a JList for each one..., fill it, and add it to the networksPane to be displayed when need be. 
			ArrayList<String> networks = getNodesetEligibleNetworks(nodeset);
			JList locationNetworks = new JList(networks.toArray());
			
			//Preselect the networks of an existing configuration
			ArrayList<String> nwksList = gisConfiguration.getLocatedAtNetworks(nodeset);
			
			for (int k = 0; k < networks.size(); k++){
				// Only networks still eligible are preselected, so stale ids from an earlier
				// configuration are dropped.
				String entry = networks.get(k);
				if (nwksList.contains(networkIdOf(entry))){
					locationNetworks.addSelectionInterval(k, k);
				}
			}
			
			networksPanel.add(new JScrollPane(locationNetworks), nodeset + "Networks");
		}

		//Click on a nodeset name to show its eligible networks
		nodesets.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				String positionName = (String) nodesets.getSelectedValue();
				networksLayout.show(networksPanel, positionName + "Networks");
			}
		});

		networksPane.add(networksPanel, BorderLayout.CENTER);
		splitPane.add(networksPane, JSplitPane.RIGHT);

		// -------------------------------------------
		//Make the finish button store the selected location networks in the configuration and reset the GISController if needed
		final JPanel sp = new JPanel();
		sp.add(new JButton(new AbstractAction("Previous"){
			public void actionPerformed(ActionEvent ae) {
				//show the previous panel without determining if the configuration is valid
				wizardLayout.previous(mainPanel);
				// basePanel is captured by the inner class, so Previous throws away this panel and
				// Next builds a new one.
				mainPanel.remove(basePanel); //remove the panel that we don't need any more
			}
		}));
		sp.add(new JButton(new AbstractAction("Finish"){
			public void actionPerformed(ActionEvent ae) {
				List nodesetIds = getNodesetIds();
				
				//Set the networks IDs determined to be location networks for each nodeset
				HashMap<String, ArrayList<String>> locatedAtNetworks = new HashMap<String, ArrayList<String>>();
				for (int i=0; i<nodesetIds.size(); i++){
					String nodesetId = (String) nodesetIds.get(i);
					// Relies on the network cards having been added in the same getNodesetIds()
					// order.
					JList tempList = (JList) ((JScrollPane)networksPanel.getComponent(i)).getViewport().getView();
					
					Object selectedNetworks[] = tempList.getSelectedValues();
					
					ArrayList<String> networks = new ArrayList<String>();
					for (Object o: selectedNetworks){
						String selectedNetwork = (String) o;
						String nwkId = networkIdOf(selectedNetwork);
						System.out.println("|" + nodesetId + "| " + "has location network: " + "|" + nwkId + "|");
						networks.add(nwkId);
					}
					locatedAtNetworks.put(nodesetId, networks);
				}
				gisConfiguration.setLocatedAtNetworks(locatedAtNetworks);
				configurationComplete = true; //the user has the option to abort the operation, so we need to know if they completed it
				setVisible(false); //hide the dialog
				//We will reset the configuration and finish 
				if (gisFrame != null)
					gisFrame.getController().resetGisConfiguration(gisConfiguration);
				if (finishListener != null)
					finishListener.actionPerformed(new ActionEvent(ConfigureLocationsDialog.this, 1, null));
			}
		}));

		basePanel.add(splitPane, BorderLayout.CENTER);

		basePanel.add(sp, BorderLayout.SOUTH);

		return basePanel;
	}

	protected ArrayList<String> getNodesetEligibleNetworks(String nodesetId){
		Nodeset nodeset = matrix.getNodeset(nodesetId);
		List<Graph> incidentGraphs = matrix.getIncidentGraphs(nodeset);

		ArrayList<String> eligibleNetworks = new ArrayList<String>();
		for (Graph graph: incidentGraphs){
			String destinationLabel = null;
			// Both checks run, so for a graph from a nodeset to itself the source id is taken,
			// which is the nodeset itself.
			if (graph.getSourceNodeset() == nodeset)
				destinationLabel = graph.getTargetNodeset().getId();
			if (graph.getTargetNodeset() == nodeset)
				destinationLabel = graph.getSourceNodeset().getId();

			//Only networks to a location nodeset are eligible
			if (gisConfiguration.isLocationNodeset(destinationLabel))
				eligibleNetworks.add(graph.getId() + "(to " + destinationLabel + ")");
		}
		return eligibleNetworks;
	}

	/**
	 * Strips the "(to ...)" suffix added by getNodesetEligibleNetworks to get the network id.
	 */
	private static String networkIdOf(String eligibleNetwork) {
		return eligibleNetwork.substring(0, eligibleNetwork.lastIndexOf("(to "));
	}


	protected List<String> getNodesetAttributes(String nodesetId){
		return matrix.getNodeset(nodesetId).getNodePropertyNames();
	}

	protected List<String> getNodesetIds(){
		return matrix.getNodesetIds();
	}


	protected void setDefaultBounds() {
		setBounds(0, 0, 400, 400);
	}

	/**
	 * @return returns the gisConfiguration set during the dialog's execution
	 */
	public GISConfiguration getConfiguration() {
		return gisConfiguration;
	}
}
