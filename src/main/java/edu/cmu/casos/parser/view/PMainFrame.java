/*
 * Builds the main window and keeps one profile active at a time. Opening a profile reads it from a
 * URL, file or class-path resource, then rebuilds the tablesets, templates and dataset trees from
 * it. Run hands the active profile to a new CasosParser and starts it under a progress monitor,
 * but only when its required fields are complete. The console gathers messages logged through
 * logToExecutionConsoleDisplay.
 */
package edu.cmu.casos.parser.view;

import edu.cmu.casos.parser.CasosParser;
import edu.cmu.casos.parser.CasosParserCallBack;
import edu.cmu.casos.parser.LongTaskProgressMonitor;
import edu.cmu.casos.parser.ParserUtils;
import edu.cmu.casos.parser.configuration.CasosCemapConfiguration;
import edu.cmu.casos.parser.configuration.ConfigurationParser;
import edu.cmu.casos.parser.view.trees.TreeModelCustom;
import edu.cmu.casos.parser.view.trees.nodes.PRootNode;
import edu.cmu.casos.parser.view.trees.nodes.PRootResourceChooserNode;
import edu.cmu.casos.parser.view.trees.nodes.PRootTablesetsNode;
import edu.cmu.casos.parser.view.trees.nodes.PRootTemplatesNode;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * The CEMAP window: the active profile (a CEMAP configuration) shown as a tree of tablesets (the
 * inputs) and a tree of templates (the outputs), the edit panel of the node clicked, and an
 * execution console. "Run" hands the profile to CasosParser.
 */
public class PMainFrame extends JFrame {

	/**
	 * Static, so every frame and every node shares these two card panels for showing edit panels.
	 */
	public static JPanel tablesetsPanel = new JPanel(new CardLayout());
	public static JPanel templatesPanel = new JPanel(new CardLayout());

	/**
	 * Starts as an empty configuration, so the trees have a profile to load before any file is
	 * opened.
	 */
	public CasosCemapConfiguration homeProfileTree = ConfigurationParser.buildFromXMLString("<casosCemap version=\"200805\"></casosCemap>");
	/**
	 * Built at field time, so its root is already tied to a tree when setupInMemoryProfileToActive
	 * reloads it.
	 */
	public JTreeCustom resourceChooserJTreeCustom_Datasets = new JTreeCustom(new PRootResourceChooserNode("dataset"));

	CasosParserCallBack cb;
	String activeProfileName = "";
	/**
	 * Each root is tied to its tree when the JTreeCustom below is built, which reloadTree needs in
	 * order to reach the model.
	 */
	PRootTablesetsNode tablesetsRoot = new PRootTablesetsNode("Tablesets");
	PRootTemplatesNode templatesRoot = new PRootTemplatesNode("Templates");
	JTextArea console = new JTextArea(8, 60);
	JCheckBox remoteDebugging = new JCheckBox("Remote debugging");
	JLabel profileLabel = new JLabel();

	/**
	 * The callback is kept for each CasosParser that Run creates.
	 */
	public PMainFrame(CasosParserCallBack cb) {
		super("CASOS CEMAP");
		this.cb = cb;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JButton open = new JButton("Open Profile...");
		// Passes a null profile so that it is read from the chosen file's absolute path.
		open.addActionListener(e -> {
			JFileChooser fc = new JFileChooser();
			if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				File f = fc.getSelectedFile();
				setupInMemoryProfileToActive(null, f.getName(), f.getAbsolutePath());
			}
		});
		JButton dataset = new JButton("Choose Dataset...");
		dataset.addActionListener(e -> new DatasetChooserFrame(this));
		JButton run = new JButton("Run");
		run.addActionListener(e -> runActiveProfile());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(open);
		buttons.add(dataset);
		buttons.add(run);
		buttons.add(remoteDebugging);
		buttons.add(profileLabel);

		JTabbedPane trees = new JTabbedPane();
		// Creating each JTreeCustom here is what links the roots to views, and it must happen
		// before the first setupInMemoryProfileToActive call.
		trees.addTab("Tablesets", new JScrollPane(new JTreeCustom(tablesetsRoot)));
		trees.addTab("Templates", new JScrollPane(new JTreeCustom(templatesRoot)));
		JTabbedPane panels = new JTabbedPane();
		panels.addTab("Tableset", new JScrollPane(tablesetsPanel));
		panels.addTab("Template", new JScrollPane(templatesPanel));
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, trees, panels);
		split.setPreferredSize(new Dimension(800, 450));
		console.setEditable(false);

		getContentPane().add(buttons, BorderLayout.NORTH);
		getContentPane().add(split, BorderLayout.CENTER);
		getContentPane().add(new JScrollPane(console), BorderLayout.SOUTH);
		// Fills the trees from the empty starting profile before pack, so the window sizes itself
		// with the trees in place.
		setupInMemoryProfileToActive(homeProfileTree, "(new profile)", "");
		pack();
		setVisible(true);
	}

	/**
	 * Makes a profile the active one: the given configuration, or else the one read from the path
	 * (a URL, a file, or a class-path resource). The trees are rebuilt from it.
	 */
	public void setupInMemoryProfileToActive(CasosCemapConfiguration profile, String name, String path) {
		// With no profile given, the path is tried as a URL first, then as an existing file, then
		// as a class-path resource relative to CasosParser's package. When none fits, a warning is
		// shown and the active profile is left unchanged.
		if (profile == null) {
			URL resource = CasosParser.class.getResource(path);
			if (ParserUtils.isURL(path)) profile = ConfigurationParser.buildFromXMLString(ParserUtils.slurpURL(path));
			else if (new File(path).exists()) profile = ConfigurationParser.buildFromXMLFile(path);
			else if (resource != null) profile = ConfigurationParser.buildFromXMLString(ParserUtils.slurpURL(resource.toString()));
			else {
				JOptionPane.showMessageDialog(this, "Cannot read the profile " + path, "User Notice", JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		// The profile is replaced only after a successful read, so the later Run always uses what
		// the trees show.
		homeProfileTree = profile;
		activeProfileName = name;
		profileLabel.setText("Profile: " + name);
		reloadTree(tablesetsRoot, profile);
		reloadTree(templatesRoot, profile);
		// The dataset chooser tree is rebuilt from the same profile, so it always follows the
		// active one.
		reloadTree(resourceChooserJTreeCustom_Datasets.getRootParserNode(), profile);
		logToExecutionConsoleDisplay("Active profile: " + name + " " + path);
	}

	private void reloadTree(PRootNode root, CasosCemapConfiguration profile) {
		// Old children are removed before loading, so that reloading the same profile twice does
		// not duplicate nodes.
		root.removeAllChildren();
		root.loadTreeData(profile);
		((TreeModelCustom) root.getJTree().getModel()).reload();
	}

	void runActiveProfile() {
		// Each run gets a new parser that loads the current in-memory profile, including edits
		// made in the trees.
		CasosParser cp = new CasosParser(cb);
		cp.setHostPMainFrame(this);
		cp.loadCasosCemapConfiguration(homeProfileTree);
		// When required fields are missing, nothing is logged and no task starts.
		if (cp.requiredFieldsAreComplete()) {
			logToExecutionConsoleDisplay("Running " + activeProfileName);
			new LongTaskProgressMonitor(cp).start();
		}
	}

	/**
	 * The checkbox state is boxed into a Boolean on return.
	 */
	public Boolean getRemoteDebuggingSetting() {
		return remoteDebugging.isSelected();
	}

	public void logToExecutionConsoleDisplay(String msg) {
		console.append(msg + "\n");
	}

	/** Tab header holding the tab's title and a button that closes the tab. */
	public static class ButtonTabComponent extends JPanel {
		/**
		 * The label takes the title of the last tab, so this component must be built right after
		 * its tab is added.
		 */
		public ButtonTabComponent(final JTabbedPane pane) {
			super(new FlowLayout(FlowLayout.LEFT, 0, 0));
			setOpaque(false);
			add(new JLabel(pane.getTitleAt(pane.getTabCount() - 1) + " "));
			JButton close = new JButton("x");
			close.setBorderPainted(false);
			close.setContentAreaFilled(false);
			close.addActionListener(e -> {
				// The index is looked up at click time because tabs may have moved, and -1 means
				// this header no longer belongs to the pane.
				int i = pane.indexOfTabComponent(ButtonTabComponent.this);
				if (i != -1) pane.remove(i);
			});
			add(close);
		}
	}
}
