/*
 * Builds the AutoMap main window as a Swing JFrame with a menu bar of nine menus, a top navigation
 * bar, a central read-only text view, a message area at the bottom and a column of shortcut
 * buttons on the right. Nearly every menu item and button uses AutoMapActionListener, which shows
 * a wait cursor around one static call into one of the program's menu or viewer classes. The
 * window shares state with the rest of the program through static Vars fields: the constructor
 * reads colors, fonts, paths and preferences from Vars, and stores the pass list, file name field,
 * text viewer and message area back into it. updatePopUps, setUnionEnabled and updateColors reach
 * the menu and button fields that the constructor fills in, so they can only be used after
 * construction. A global key dispatcher turns arrow keys into file navigation while the window is
 * active and an input directory is set.
 */
package edu.cmu.casos.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Keeps the top-level menus, the buttons, the panels and the four union items as fields so that
 * updatePopUps, updateColors and setUnionEnabled can reach them after construction; every other
 * item built by the initialize methods lives only inside the menu tree.
 */
public class MainWindow extends JFrame {
	/**
	 * The nine top-level menus. Each one is null until its initialize method runs in the
	 * constructor. updateColors recolors all nine, while updatePopUps sets tooltips on six of them
	 * and leaves CEMap, Extractors and Help alone.
	 */
	private JMenu filemenu;
	private JMenu editmenu;
	private JMenu cemapmenu;
	private JMenu extractorsmenu;
	private JMenu preprocessmenu;
	private JMenu processmenu;
	private JMenu proceduresmenu;
	private JMenu toolsmenu;
	private JMenu helpmenu;

	/**
	 * Top-bar navigation buttons. Each forwards to the TextViewer method of the same name, and the
	 * key dispatcher reaches those same methods through the arrow keys.
	 */
	private JButton homeButton;
	private JButton upButton;
	private JButton gotoButton;
	private JButton downButton;
	private JButton endButton;

	/**
	 * topPanel lays its children out left to right in the NORTH slot, and sidePanel stacks them
	 * top to bottom in the EAST slot; both are fields so updateColors can recolor them later.
	 */
	private JPanel topPanel;
	private JPanel sidePanel;

	/**
	 * Generate-menu items that produce union output. They are created disabled and are switched on
	 * or off together only through setUnionEnabled, which is why they are fields rather than
	 * locals like the other items.
	 */
	private JMenuItem processConceptListUnion;
	private JMenuItem processConceptNetworkUnion;
	private JMenuItem processSemanticNetworkUnion;
	private JMenuItem processMetaNetworkUnion;

	/**
	 * Side-panel shortcut buttons. Each repeats the call of an existing menu item; for example
	 * importText calls FileMenu.selectInputDirectory exactly as File, Import Text Files does, and
	 * launchD2MWizard calls the same method as Procedures, Data To Model Wizard.
	 */
	private JButton importText;
	private JButton transformDocsToText;
	private JButton applyDeleteList;
	private JButton applyGeneralizationThes;
	private JButton generateConceptList;
	private JButton generateSemanticNetwork;
	private JButton generateMetaNetwork;
	private JButton launchScriptRunnerButton;
	private JButton launchD2MWizard;
	private JButton launchDeleteListEditor;
	private JButton launchThesauriEditor;
	private JButton launchTaggedTextViewer;
	private JButton launchSaveMessageWindowLog;

	/**
	 * Default background, red 153, green 153, blue 255. The constructor copies it into
	 * Vars.backgroundColor before any component exists; after that, colors change through
	 * updateColors and not through this constant.
	 */
	public final static Color CASOS_BLUE = new Color(153, 153, 255);

	/**
	 * Template used for nearly every action in the window. A subclass supplies only uniqueTask,
	 * and actionPerformed wraps that work with a wait cursor before and the default cursor after.
	 * Because this is an inner class, each instance reaches the frame through MainWindow.this.
	 */
	private abstract class AutoMapActionListener implements ActionListener {
		@Override
		public final void actionPerformed(ActionEvent event) {
			preTasks();
			uniqueTask(event);
			postTasks();
		}

		/**
		 * The cursor is set on the whole frame, so it also shows over child components that have
		 * no cursor of their own.
		 */
		private void preTasks() {
			Cursor cursor = new Cursor(Cursor.WAIT_CURSOR);
			MainWindow.this.setCursor(cursor);
		}

		/**
		 * Restores the plain default cursor rather than whatever cursor the frame had before
		 * preTasks, so any earlier custom frame cursor is replaced here.
		 */
		private void postTasks() {
			Cursor cursor = new Cursor(Cursor.DEFAULT_CURSOR);
			MainWindow.this.setCursor(cursor);
		}

		/**
		 * The action-specific work. Every subclass in this file implements it as a single static
		 * call and ignores the event argument.
		 */
		public abstract void uniqueTask(ActionEvent event);
	}

	/********************************************************************
	 * initializeFileMenu()
	 *
	 * Initializes the contents of the FILE menu.
	 *
	 *
	 ********************************************************************/
	private void initializeFileMenu() {
		// Each initialize method follows the same pattern: create the menu, color it from Vars,
		// give it a mnemonic, then add items and attach one AutoMapActionListener to each. The
		// colors are read from Vars when this runs, which is why the constructor sets them before
		// calling it.
		filemenu = new JMenu("File");
		filemenu.setBackground(Vars.backgroundColor);
		filemenu.setForeground(Vars.foregroundColor);
		// Mnemonic letters across the bar are F, E, C, X, P, G, D, T and H, so no two top-level
		// menus share a letter.
		filemenu.setMnemonic('F');
		// Icon paths are built by plain concatenation of Vars.icons and a file name, so Vars.icons
		// must already end with a path separator. A missing image file gives an icon without an
		// image rather than an exception.
		JMenuItem input = new JMenuItem("Import Text Files", new ImageIcon(
				Vars.icons + "input.png"));

		filemenu.add(input);
		// Items are added to the menu before their listener is attached. That order is harmless,
		// because no event can reach an item before this method returns.
		input.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				FileMenu.selectInputDirectory();
			}
		});

		// Separators split File into groups: import, new file, file utilities, directory tools,
		// saving, and exit.
		filemenu.addSeparator();

		// Creating a file is handled by EditMenu even though the item sits under File. Where an
		// item appears and which class handles it are independent throughout this window.
		JMenuItem createNewFile = new JMenuItem("Create New Text File",
				new ImageIcon(Vars.icons + "createNewFile.png"));
		filemenu.add(createNewFile);
		createNewFile.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				EditMenu.createNewFile();
			}
		});
		filemenu.addSeparator();
		JMenuItem extractstandard = new JMenuItem("Extract Standard Files",
				new ImageIcon(Vars.icons + "extractstandard.png"));
		filemenu.add(extractstandard);
		extractstandard.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				FileMenu.extractStandardFiles();
			}
		});
		JMenuItem extractsvn = new JMenuItem("Extract SVN File", new ImageIcon(
				Vars.icons + "extractSvnFile.png"));
		filemenu.add(extractsvn);
		extractsvn.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				FileMenu.extractSVNFile();
			}
		});
		JMenuItem checkencoding = new JMenuItem("Check File Encoding",
				new ImageIcon(Vars.icons + "checkencoding.png"));
		filemenu.add(checkencoding);
		checkencoding.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				FileMenu.fileEncoding();
			}
		});
		JMenuItem convertText = new JMenuItem("Convert File to UTF-8",
				new ImageIcon(Vars.icons + "convertfile.png"));
		filemenu.add(convertText);
		convertText.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				FileMenu.convertFile();
			}
		});
		JMenuItem fileDiff = new JMenuItem("Compare Text Files", new ImageIcon(
				Vars.icons + "compareTextFiles.png"));
		filemenu.add(fileDiff);
		fileDiff.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				FileMenu.fileDiff();
			}
		});
		// Directory tools group: flattening and group renaming, both handled by FileMenu.
		filemenu.addSeparator();
		JMenuItem flattenDirectory = new JMenuItem("Flatten Directory",
				new ImageIcon(Vars.icons + "flattenDirectory.png"));
		filemenu.add(flattenDirectory);
		flattenDirectory.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				FileMenu.flattenDirectory();
			}
		});

		JMenuItem groupRename = new JMenuItem("Group Rename Files",
				new ImageIcon(Vars.icons + "groupRename.png"));
		filemenu.add(groupRename);
		groupRename.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				FileMenu.groupRenameFiles();
			}
		});
		// Saving group: preprocessed text, intermediary text, script and message log, each a
		// separate FileMenu call.
		filemenu.addSeparator();
		JMenuItem savePreprocessedTextFiles = new JMenuItem(
				"Save Preprocessed Text Files", new ImageIcon(Vars.icons
						+ "save.png"));
		filemenu.add(savePreprocessedTextFiles);
		savePreprocessedTextFiles.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				FileMenu.savePreprocessedTextFiles();
			}
		});
		JMenuItem saveIntermediaryTextFiles = new JMenuItem(
				"Save Intermediary Text Files", new ImageIcon(Vars.icons
						+ "saveIntermediaryTextFiles.png"));
		filemenu.add(saveIntermediaryTextFiles);
		saveIntermediaryTextFiles.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				FileMenu.saveIntermediaryFiles();
			}
		});
		JMenuItem saveScript = new JMenuItem("Save Script File", new ImageIcon(
				Vars.icons + "savescript.png"));
		filemenu.add(saveScript);
		saveScript.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				FileMenu.saveScriptFile();
			}
		});

		// Makes the same call as the launchSaveMessageWindowLog side button, so both controls save
		// the log in the same way.
		JMenuItem saveMessageWindowLog = new JMenuItem(
				"Save Message Window Log", new ImageIcon(Vars.icons
						+ "savelog.png"));
		filemenu.add(saveMessageWindowLog);
		saveMessageWindowLog.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				FileMenu.saveMessageWindowLog();
			}
		});

		filemenu.addSeparator();
		JMenuItem exit = new JMenuItem("Exit AutoMap", new ImageIcon(
				Vars.icons + "exit.png"));
		filemenu.add(exit);
		// Uses the same FileMenu.exitTruckmap call as the windowClosing handler in the
		// constructor, so the menu item and the title-bar close button share one exit path.
		exit.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				FileMenu.exitTruckmap();
			}
		});
	}

	/********************************************************************
	 * initializeEditMenu()
	 *
	 * Initializes the contents of the EDIT menu.
	 *
	 *
	 ********************************************************************/
	private void initializeEditMenu() {
		// The first four items act on the current view. Everything after them goes into the
		// Preferences submenu, which is created first but only attached after Hide Known Entries,
		// so it appears last in Edit.
		editmenu = new JMenu("Edit");
		editmenu.setBackground(Vars.backgroundColor);
		editmenu.setForeground(Vars.foregroundColor);
		editmenu.setMnemonic('E');
		JMenu preferences = new JMenu("Preferences");
		JMenuItem metaNetTagging = new JMenuItem(
				"Show MetaNetwork Text Tagging", new ImageIcon(Vars.icons
						+ "metanettext.png"));
		editmenu.add(metaNetTagging);
		metaNetTagging.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				// Edit's first two items call CommandMenu, not EditMenu. The same MetaNetwork
				// tagging and part-of-speech icons appear again on related Generate items.
				CommandMenu.metaNetTagging();
			}
		});
		JMenuItem partOfSpeechTagging = new JMenuItem(
				"Show Part of Speech Tagging", new ImageIcon(Vars.icons
						+ "pos.png"));
		editmenu.add(partOfSpeechTagging);
		partOfSpeechTagging.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.partOfSpeechTagging();
			}
		});
		JMenuItem filter = new JMenuItem("Filter Words", new ImageIcon(
				Vars.icons + "filterwords.png"));
		editmenu.add(filter);
		filter.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.filterWords();
			}
		});

		JMenuItem hideKnownEntries = new JMenuItem("Hide Known Entries",
				new ImageIcon(Vars.icons + "hideKnownEntries.png"));
		editmenu.add(hideKnownEntries);
		hideKnownEntries.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.hideKnownEntries();
			}
		});

		// A JMenu can be filled after it has been attached to its parent, so the items added to
		// preferences below still show in the submenu.
		editmenu.add(preferences);
		JMenuItem selectDefaultFont = new JMenuItem("Set Font", new ImageIcon(
				Vars.icons + "setfont.png"));
		preferences.add(selectDefaultFont);
		selectDefaultFont.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				EditMenu.selectDefaultFont();
			}
		});
		JMenuItem selectDefaultFontSize = new JMenuItem("Set Font Size",
				new ImageIcon(Vars.icons + "setfontsize.png"));
		preferences.add(selectDefaultFontSize);
		selectDefaultFontSize.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				EditMenu.selectDefaultFontSize();
			}
		});
		// Preferences is split into three groups: font settings; showing, saving and resetting
		// preferences; then individual preference dialogs, with the heap size setting alone at the
		// end.
		preferences.addSeparator();
		JMenuItem showConfiguration = new JMenuItem("Show User Preferences",
				new ImageIcon(Vars.icons + "showuserprefs.png"));
		preferences.add(showConfiguration);
		showConfiguration.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				EditMenu.showConfiguration();
			}
		});
		JMenuItem saveConfiguration = new JMenuItem("Save User Preferences",
				new ImageIcon(Vars.icons + "saveprefs.png"));
		preferences.add(saveConfiguration);
		saveConfiguration.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				// Saving goes through FileMenu, the same class whose loadConfiguration the
				// constructor calls at start-up, while showing and resetting go through EditMenu.
				FileMenu.saveConfiguration();
			}
		});
		JMenuItem resetConfiguration = new JMenuItem("Reset User Preferences",
				new ImageIcon(Vars.icons + "resetprefs.png"));
		preferences.add(resetConfiguration);
		resetConfiguration.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				EditMenu.resetConfiguration();
			}
		});
		preferences.addSeparator();
		JMenuItem viewerLaunchPref = new JMenuItem("Viewer Launch Preference",
				new ImageIcon(Vars.icons + "viewerpref.png"));
		preferences.add(viewerLaunchPref);
		viewerLaunchPref.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				EditMenu.viewerLaunchPref();
			}
		});
		JMenuItem thesSortPref = new JMenuItem("Thesaurus Sort Preference",
				new ImageIcon(Vars.icons + "thessortpref.png"));
		preferences.add(thesSortPref);
		thesSortPref.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				EditMenu.thesSortPref();
			}
		});
		JMenuItem unionPref = new JMenuItem("Union Preference", new ImageIcon(
				Vars.icons + "unionpref.png"));
		preferences.add(unionPref);
		unionPref.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				EditMenu.unionPref();
			}
		});
		JMenuItem popUpPref = new JMenuItem("Pop-Up Preference", new ImageIcon(
				Vars.icons + "editprefs.png"));
		preferences.add(popUpPref);
		popUpPref.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				EditMenu.popUpPref();
			}
		});
		JMenuItem colorPref = new JMenuItem("Color Preferences", new ImageIcon(
				Vars.icons + "colorpref.png"));
		preferences.add(colorPref);
		colorPref.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				EditMenu.changeColorPrefs();
			}
		});
		JMenuItem storagePref = new JMenuItem("Storage Preferences",
				new ImageIcon(Vars.icons + "storagepref.png"));
		preferences.add(storagePref);
		storagePref.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				EditMenu.changeStoragePref();
			}
		});
		JMenuItem workspacePref = new JMenuItem(
				"Temporary Workspace Preferences", new ImageIcon(Vars.icons
						+ "blankPlaceholder.png"));
		preferences.add(workspacePref);
		workspacePref.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				EditMenu.changeWorkspacePref();
			}
		});
		preferences.addSeparator();
		// Heap size preference sits alone after the last separator, apart from the other
		// preference dialogs.
		JMenuItem heapSizePref = new JMenuItem("Heap Size Preference",
				new ImageIcon(Vars.icons + "heapsizepref.png"));
		preferences.add(heapSizePref);
		heapSizePref.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				EditMenu.heapSizePref();
			}
		});
	}

	/********************************************************************
	 * initializeCEMapMenu()
	 *
	 * Initializes the contents of the CEMAP menu.
	 *
	 *
	 ********************************************************************/
	private void initializeCEMapMenu() {
		// *** Data Sources Menu ***//
		cemapmenu = new JMenu("CEMap");
		// CEMap holds the data-source extractors, all handled by CEExtractorsMenu. Most are direct
		// items, and the three mail sources are grouped in a submenu.
		cemapmenu.setBackground(Vars.backgroundColor);
		cemapmenu.setForeground(Vars.foregroundColor);
		cemapmenu.setMnemonic('C');

		// Created here so it exists before its position is fixed; it is filled with the mbox,
		// Outlook and POP/IMAP items after it has been attached.
		JMenu mailmenu = new JMenu("Mail");
		JMenuItem blogsExt = new JMenuItem("Blogs", new ImageIcon(Vars.icons
				+ "extractorblogs.png"));
		cemapmenu.add(blogsExt);
		blogsExt.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CEExtractorsMenu.blogsExtractor();
			}
		});
		JMenuItem facebookExt = new JMenuItem("Facebook", new ImageIcon(
				Vars.icons + "extractorfacebook.png"));
		cemapmenu.add(facebookExt);
		facebookExt.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CEExtractorsMenu.facebookExtractor();
			}
		});
		// Attaching the submenu at this point places it after Facebook and before Newsgroups in
		// CEMap; its three items are added below.
		cemapmenu.add(mailmenu);
		JMenuItem mboxMail = new JMenuItem("Mbox Mail", new ImageIcon(
				Vars.icons + "extractormbox.png"));
		mailmenu.add(mboxMail);
		mboxMail.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CEExtractorsMenu.mboxExtractor();
			}
		});
		JMenuItem outlookMail = new JMenuItem("Outlook Mail", new ImageIcon(
				Vars.icons + "extractoroutlook.png"));
		mailmenu.add(outlookMail);
		outlookMail.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CEExtractorsMenu.outlookExtractor();
			}
		});
		JMenuItem popImapMail = new JMenuItem("POP/IMAP Mail", new ImageIcon(
				Vars.icons + "extractoremail.png"));
		mailmenu.add(popImapMail);
		popImapMail.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CEExtractorsMenu.mailExtractor();
			}
		});

		// The remaining sources go straight into CEMap after the Mail submenu, in the order
		// newsgroups, RSS, Twitter, web and wiki.
		JMenuItem newsgroupsExt = new JMenuItem("Newsgroups", new ImageIcon(
				Vars.icons + "extractornntp.png"));
		cemapmenu.add(newsgroupsExt);
		newsgroupsExt.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CEExtractorsMenu.nntpExtractor();
			}
		});
		JMenuItem rssExt = new JMenuItem("RSS", new ImageIcon(Vars.icons
				+ "extractorrss.png"));
		cemapmenu.add(rssExt);
		rssExt.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CEExtractorsMenu.rssExtractor();
			}
		});
		JMenuItem twitterExt = new JMenuItem("Twitter", new ImageIcon(
				Vars.icons + "extractortwitter.png"));
		cemapmenu.add(twitterExt);
		twitterExt.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CEExtractorsMenu.twitterExtractor();
			}
		});
		JMenuItem webExt = new JMenuItem("Web", new ImageIcon(Vars.icons
				+ "extractorweb.png"));
		cemapmenu.add(webExt);
		webExt.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CEExtractorsMenu.webExtractor();
			}
		});
		JMenuItem wikiExt = new JMenuItem("Wiki", new ImageIcon(Vars.icons
				+ "extractorwiki.png"));
		cemapmenu.add(wikiExt);
		wikiExt.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CEExtractorsMenu.wikiExtractor();
			}
		});
	}

	/********************************************************************
	 * initializeExtractorsMenu()
	 *
	 * Initializes the contents of the EXTRACTORS menu.
	 *
	 *
	 ********************************************************************/
	private void initializeExtractorsMenu() {
		// Extractors groups web capture, file-level text preparation, and a CSV splitter,
		// separated by two separators. Its mnemonic is X because E is already taken by Edit.
		extractorsmenu = new JMenu("Extractors");
		extractorsmenu.setBackground(Vars.backgroundColor);
		extractorsmenu.setForeground(Vars.foregroundColor);
		extractorsmenu.setMnemonic('X');
		JMenuItem extractweb = new JMenuItem("Extract Web Pages to Text Files",
				new ImageIcon(Vars.icons + "extractweb.png"));
		extractorsmenu.add(extractweb);
		extractweb.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				FileMenu.extractWeb();
			}
		});
		JMenuItem html = new JMenuItem("Extract Text Files from HTML",
				new ImageIcon(Vars.icons + "replaceHTML.png"));
		extractorsmenu.add(html);
		html.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				FileMenu.extractTextFromHTML();
			}
		});

		extractorsmenu.addSeparator();
		// File preparation group: transforming documents, copying selected files, deduplicating,
		// stripping headers, and splitting and recombining files.
		JMenuItem transformdocs = new JMenuItem(
				"Transform Documents into Text Files", new ImageIcon(
						Vars.icons + "transformdocs.png"));
		extractorsmenu.add(transformdocs);
		transformdocs.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				FileMenu.transformDocs();
			}
		});
		// Transform Documents is also reachable from the transformDocsToText side button, which
		// makes the same FileMenu.transformDocs call.
		JMenuItem filesfromdir = new JMenuItem("Copy Selected Text Files",
				new ImageIcon(Vars.icons + "filesfromdir.png"));
		extractorsmenu.add(filesfromdir);
		filesfromdir.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				FileMenu.selectFilesFromInputDirectory();
			}
		});
		JMenuItem deDupe = new JMenuItem("Deduplicate Text Files", new ImageIcon(
				Vars.icons + "dedupe.png"));
		extractorsmenu.add(deDupe);
		deDupe.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				FileMenu.dedupeText();
			}
		});
		// Handled by ProceduresMenu even though the item lives under Extractors.
		JMenuItem stripheaders = new JMenuItem("Strip File Headers",
				new ImageIcon(Vars.icons + "stripfileheaders.png"));
		extractorsmenu.add(stripheaders);
		stripheaders.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.stripHeaders();
			}
		});
		JMenuItem splitFiles = new JMenuItem("Split Text Files", new ImageIcon(
				Vars.icons + "splitTextFiles.png"));
		extractorsmenu.add(splitFiles);
		splitFiles.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				FileMenu.splitFiles();
			}
		});
		JMenuItem recombineFiles = new JMenuItem("Recombine Text Files",
				new ImageIcon(Vars.icons + "recombineTextFiles.png"));
		extractorsmenu.add(recombineFiles);
		recombineFiles.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				FileMenu.recombineFiles();
			}
		});

		extractorsmenu.addSeparator();
		// The only item routed to ExtractorsMenu; the other Extractors items call FileMenu or
		// ProceduresMenu.
		JMenuItem csv = new JMenuItem("Semi-structured CSV Splitter",
				new ImageIcon(Vars.icons + "extractorcsv.png"));
		extractorsmenu.add(csv);
		csv.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ExtractorsMenu.csvExtractor();
			}
		});
	}

	/********************************************************************
	 * initializePreprocessMenu()
	 *
	 * Initializes the contents of the PREPROCESS menu.
	 *
	 *
	 ********************************************************************/
	private void initializePreprocessMenu() {
		// Layout of Preprocess: Undo and Redo All at the top, then the Perform All Cleaning item
		// over the Text Cleaning submenu, the Perform All Preparation item over the Text
		// Preparation submenu, and finally the Text Refinement submenu with no Perform All item.
		preprocessmenu = new JMenu("Preprocess");
		preprocessmenu.setBackground(Vars.backgroundColor);
		preprocessmenu.setForeground(Vars.foregroundColor);
		preprocessmenu.setMnemonic('P');

		// ***SUBMENUS ***/
		JMenu textCleaning = new JMenu("Text Cleaning");
		// Created up front and filled below. Each submenu is attached to preprocessmenu only at
		// the end of its group, so it lands right under its Perform All item.
		JMenu textPrep = new JMenu("Text Preparation");
		JMenu refinements = new JMenu("Text Refinement");

		JMenuItem undo = new JMenuItem("Undo Last Step", new ImageIcon(
				Vars.icons + "undo.png"));
		preprocessmenu.add(undo);
		undo.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				// The only call in this window to CommandMenu.undoCommand, and it passes false.
				CommandMenu.undoCommand(false);
			}
		});
		JMenuItem redoall = new JMenuItem("Redo All Steps", new ImageIcon(
				Vars.icons + "redo.png"));
		preprocessmenu.add(redoall);
		redoall.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				// Redo All Steps calls FileMenu.reprocessAll rather than a CommandMenu method.
				FileMenu.reprocessAll();
			}
		});
		preprocessmenu.addSeparator();
		JMenuItem take56Steps = new JMenuItem("Perform All Cleaning",
				new ImageIcon(Vars.icons + "performAllCleaning.png"));
		preprocessmenu.add(take56Steps);
		// Calls CommandMenu.performAllCleaning directly; it does not fire the individual items of
		// the cleaning submenu.
		take56Steps.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.performAllCleaning();
			}
		});
		JMenuItem removeExtraSpaces = new JMenuItem("Remove Extra Spaces",
				new ImageIcon(Vars.icons + "extraspaces.png"));
		textCleaning.add(removeExtraSpaces);
		removeExtraSpaces.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.removeExtraSpaces();
			}
		});
		JMenuItem british2american = new JMenuItem(
				"Convert British to American Spellings", new ImageIcon(
						Vars.icons + "britishToAmerican.png"));
		textCleaning.add(british2american);
		british2american.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.convertSpellings();
			}
		});
		JMenuItem commonTypos = new JMenuItem("Fix Common Typos", new ImageIcon(
				Vars.icons + "commonTypos.png"));
		textCleaning.add(commonTypos);
		commonTypos.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.fixTypos();
			}
		});
		JMenuItem commonContractions = new JMenuItem(
				"Expand Common Contractions", new ImageIcon(Vars.icons
						+ "commonContractions.png"));
		textCleaning.add(commonContractions);
		commonContractions.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.expandContractions();
			}
		});

		JMenuItem commonAbbrev = new JMenuItem(
				"Expand Common Abbreviations", new ImageIcon(Vars.icons
						+ "commonAbbreviations.png"));
		textCleaning.add(commonAbbrev);
		commonAbbrev.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.expandAbbreviations();
			}
		});
		JMenuItem pronounResolution = new JMenuItem("Pronoun Resolution",
				new ImageIcon(Vars.icons + "pronounresolution.png"));
		textCleaning.add(pronounResolution);
		pronounResolution.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.pronounResolution();
			}
		});
		// The cleaning submenu is attached only after all six of its items are in, so it appears
		// directly below Perform All Cleaning.
		preprocessmenu.add(textCleaning);

		preprocessmenu.addSeparator();
		JMenuItem take116Steps = new JMenuItem("Perform All Preparation",
				new ImageIcon(Vars.icons + "performAllPreparation.png"));
		preprocessmenu.add(take116Steps);
		// Calls CommandMenu.performAllPreparation directly rather than firing the preparation
		// submenu's items.
		take116Steps.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.performAllPreparation();
			}
		});

		JMenuItem removelocationstates = new JMenuItem(
				"Consolidate Locations", new ImageIcon(Vars.icons
						+ "blankplaceholder.png"));
		textPrep.add(removelocationstates);
		removelocationstates.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.consolidateLocations();
			}
		});
		JMenuItem removeamer = new JMenuItem("Remove Single Letters",
				new ImageIcon(Vars.icons + "removeAmericanLetters.png"));
		textPrep.add(removeamer);
		removeamer.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.removeAmericanLetters();
			}
		});
		JMenuItem ngram = new JMenuItem("NGram Conversion", new ImageIcon(
				Vars.icons + "ngramConversion.png"));
		textPrep.add(ngram);
		ngram.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.convertNGrams();
			}
		});

		JMenuItem removepron = new JMenuItem("Remove Pronouns", new ImageIcon(
				Vars.icons + "removePronouns.png"));
		textPrep.add(removepron);
		removepron.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.removePronouns();
			}
		});
		JMenuItem removeVerbs = new JMenuItem("Remove Noise Verbs",
				new ImageIcon(Vars.icons + "removeNoiseVerbs.png"));
		textPrep.add(removeVerbs);
		removeVerbs.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.removeNoiseVerbs();
			}
		});
		JMenuItem removePreps = new JMenuItem("Remove Prepositions",
				new ImageIcon(Vars.icons + "removePrepositions.png"));
		textPrep.add(removePreps);
		removePreps.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.removePrepositions();
			}
		});
		JMenuItem removeNoiseWords = new JMenuItem("Remove All Noise Words",
				new ImageIcon(Vars.icons + "removeNoiseWords.png"));
		textPrep.add(removeNoiseWords);
		removeNoiseWords.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.removeNoiseWords();
			}
		});
		JMenuItem remvdaywords = new JMenuItem("Remove Day and Month Words",
				new ImageIcon(Vars.icons + "blankplaceholder.png"));
		textPrep.add(remvdaywords);
		remvdaywords.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.removeDayWords();
			}
		});
		JMenuItem remnumweb = new JMenuItem("Remove Numbers As Words",
				new ImageIcon(Vars.icons + "blankplaceholder.png"));
		textPrep.add(remnumweb);
		remnumweb.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.removeNumsAsWords();
			}
		});
		JMenuItem remposs = new JMenuItem("Remove Possessive Form",
				new ImageIcon(Vars.icons + "blankplaceholder.png"));
		textPrep.add(remposs);
		remposs.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.removePossessive();
			}
		});
		JMenuItem numFilter = new JMenuItem("Remove Complete Numbers",
				new ImageIcon(Vars.icons + "removeCompleteNumbers.png"));
		textPrep.add(numFilter);
		numFilter.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.removeCompleteNumbers();
			}
		});
		JMenuItem hwtongram = new JMenuItem(
				"Convert Hyphenated Words to Ngrams", new ImageIcon(Vars.icons
						+ "hyphenatedWordsToNgram.png"));
		textPrep.add(hwtongram);
		hwtongram.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.extractHyphenWords();
			}
		});
		JMenuItem deroletext = new JMenuItem("Reconcile Full Names",
				new ImageIcon(Vars.icons + "reconcileFullNames.png"));
		textPrep.add(deroletext);
		deroletext.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.deroleText();
			}
		});
		// Preparation submenu attached after its thirteen items, directly below Perform All
		// Preparation.
		preprocessmenu.add(textPrep);

		preprocessmenu.addSeparator();
		// Refinement items go straight into the refinements submenu, and a separator comes before
		// it because this group has no Perform All item.
		JMenuItem rmvnum = new JMenuItem("Remove Numbers", new ImageIcon(
				Vars.icons + "removenumbers.png"));
		refinements.add(rmvnum);
		rmvnum.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.removeNumbers();
			}
		});
		JMenuItem rmvpunct = new JMenuItem("Remove Punctuation", new ImageIcon(
				Vars.icons + "removepunct.png"));
		refinements.add(rmvpunct);
		rmvpunct.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.removePunctuation();
			}
		});
		JMenuItem rmvusers = new JMenuItem("Remove User Symbols", new ImageIcon(
				Vars.icons + "removeusersymbols.png"));
		refinements.add(rmvusers);
		rmvusers.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.removeUserSymbols();
			}
		});
		JMenuItem rmvsinglesymbol = new JMenuItem("Remove Single Symbol",
				new ImageIcon(Vars.icons + "removesinglesymbols.png"));
		refinements.add(rmvsinglesymbol);
		rmvsinglesymbol.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.removeSingleSymbol();
			}
		});
		JMenuItem rmvsymbols = new JMenuItem("Remove Symbols", new ImageIcon(
				Vars.icons + "removesymbols.png"));
		refinements.add(rmvsymbols);
		rmvsymbols.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.removeSymbols();
			}
		});

		JMenuItem html = new JMenuItem("Replace HTML Symbols", new ImageIcon(
				Vars.icons + "replaceHTMLSymbol.png"));
		refinements.add(html);
		html.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.replaceHTML();
			}
		});

		JMenuItem lowercase = new JMenuItem("Convert to Lowercase",
				new ImageIcon(Vars.icons + "lowercase.png"));
		refinements.add(lowercase);
		lowercase.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.convertToLowercase();
			}
		});
		JMenuItem uppercase = new JMenuItem("Convert to Uppercase",
				new ImageIcon(Vars.icons + "uppercase.png"));
		refinements.add(uppercase);
		uppercase.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.convertToUppercase();
			}
		});
		JMenuItem stemming = new JMenuItem("Apply Stemming", new ImageIcon(
				Vars.icons + "stemming.png"));
		refinements.add(stemming);
		stemming.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.applyStemming();
			}
		});
		// Makes the same CommandMenu.applyDeleteList call as the applyDeleteList side button.
		JMenuItem apply = new JMenuItem("Apply Delete List", new ImageIcon(
				Vars.icons + "deletelist.png"));
		refinements.add(apply);
		apply.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.applyDeleteList();
			}
		});
		// Makes the same CommandMenu.applyGeneralizationThes call as the applyGeneralizationThes
		// side button.
		JMenuItem applyGenThes = new JMenuItem(
				"Apply Generalization Thesauri", new ImageIcon(Vars.icons
						+ "general.png"));
		refinements.add(applyGenThes);
		applyGenThes.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.applyGeneralizationThes();
			}
		});
		JMenuItem hwlineends = new JMenuItem(
				"Merge Hyphenated Words at Line Ends", new ImageIcon(
						Vars.icons + "mergeHyphenatedWordsAtEnd.png"));
		refinements.add(hwlineends);
		hwlineends.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.mergeHyphenWords();
			}
		});
		// Refinement submenu attached last, closing the Preprocess menu.
		preprocessmenu.add(refinements);

	}

	/********************************************************************
	 * initializeGenerateMenu()
	 *
	 * Initializes the contents of the GENERATE menu.
	 *
	 *
	 ********************************************************************/
	private void initializeGenerateMenu() {
		// The field is named processmenu, but the menu shows as Generate with mnemonic G.
		// updatePopUps gives it the Info.generateMenu tooltip.
		processmenu = new JMenu("Generate");
		processmenu.setBackground(Vars.backgroundColor);
		processmenu.setForeground(Vars.foregroundColor);
		processmenu.setMnemonic('G');
		// *** AUXILIARY VARIABLES ***//
		JMenu posSubMenu = new JMenu("Part of Speech");
		JMenu concSubMenu = new JMenu("Concept List");
		JMenu depluralizeMenu = new JMenu("Generalization Thesaurus");
		JMenu tsMenu = new JMenu("Thesaurus Suggestion");
		JMenu semanticNetwork = new JMenu("Semantic Network");
		JMenu metaNetwork = new JMenu("MetaNetwork");

		// *** ADD MENU ITEM OPTIONS TO MENUS ***//
		JMenuItem txtpro = new JMenuItem("Text Properties", new ImageIcon(
				Vars.icons + "textproperties.png"));
		processmenu.add(txtpro);
		txtpro.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processProperties();
			}
		});
		JMenuItem named = new JMenuItem("Named Entities", new ImageIcon(
				Vars.icons + "namedentities.png"));
		processmenu.add(named);
		named.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processNamedEntity();
			}
		});
		JMenuItem featureExt = new JMenuItem("Data Extraction", new ImageIcon(
				Vars.icons + "dataextraction.png"));
		processmenu.add(featureExt);
		featureExt.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processFeatureExtraction();
			}
		});
		// Created but not added to any menu
		JMenuItem reducedBigrams = new JMenuItem("Reduced Bigrams");
		reducedBigrams.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processReducedBigrams();
			}
		});

		processmenu.addSeparator();
		processmenu.add(posSubMenu);
		JMenuItem poslist = new JMenuItem("Part of Speech Tagging",
				new ImageIcon(Vars.icons + "pos.png"));
		posSubMenu.add(poslist);
		poslist.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processPOSList();
			}
		});
		JMenuItem posattr = new JMenuItem("POS Attributes File", new ImageIcon(
				Vars.icons + "posattr.png"));
		posSubMenu.add(posattr);
		posattr.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processPOSAttr();
			}
		});
		JMenuItem verbExtraction = new JMenuItem("Verb Extraction",
				new ImageIcon(Vars.icons + "verbExtraction.png"));
		posSubMenu.add(verbExtraction);
		verbExtraction.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processActionExtraction();
			}
		});
		JMenuItem nounExtraction = new JMenuItem("Noun Extraction",
				new ImageIcon(Vars.icons + "nounExtraction.png"));
		posSubMenu.add(nounExtraction);
		nounExtraction.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processNounExtraction();
			}
		});

		processmenu.addSeparator();
		processmenu.add(concSubMenu);
		JMenuItem conlist = new JMenuItem("Concept List (Per Text)",
				new ImageIcon(Vars.icons + "conceptlist.png"));
		concSubMenu.add(conlist);
		conlist.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processConceptList();
			}
		});
		// Starts disabled. Only setUnionEnabled changes this state, together with the other three
		// union items.
		processConceptListUnion = new JMenuItem("Concept List (Union Only)",
				new ImageIcon(Vars.icons + "conceptlistunion.png"));
		processConceptListUnion.setEnabled(false);
		concSubMenu.add(processConceptListUnion);
		processConceptListUnion.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processConceptListUnion();
			}
		});
		JMenuItem uncateSeedList = new JMenuItem(
				"Concept List with MetaNetwork Tags", new ImageIcon(
						Vars.icons + "metanetlist.png"));
		concSubMenu.add(uncateSeedList);
		uncateSeedList.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processMetaNetworkList();
			}
		});
		// Per-text concept network, paired with the disabled union-only item below it, as for
		// concept lists.
		JMenuItem connet = new JMenuItem("Concept Network DyNetML (Per Text)",
				new ImageIcon(Vars.icons + "conceptnetwork.png"));
		concSubMenu.add(connet);
		connet.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processConceptNetwork();
			}
		});
		processConceptNetworkUnion = new JMenuItem(
				"Concept Network DyNetML (Union Only)", new ImageIcon(
						Vars.icons + "conceptnetworkunion.png"));
		processConceptNetworkUnion.setEnabled(false);
		concSubMenu.add(processConceptNetworkUnion);
		processConceptNetworkUnion
				.addActionListener(new AutoMapActionListener() {
					public void uniqueTask(ActionEvent e) {
						ProcessMenu.processConceptNetworkUnion();
					}
				});
		JMenuItem kwic = new JMenuItem("Key Word in Context", new ImageIcon(
				Vars.icons + "keywordsincontext.png"));
		concSubMenu.add(kwic);
		kwic.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processKeyWordInContext();
			}
		});
		JMenuItem wordListRegEx = new JMenuItem(
				"Word List Via Regular Expression", new ImageIcon(Vars.icons
						+ "wordListViaRegularExpression.png"));
		concSubMenu.add(wordListRegEx);
		wordListRegEx.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.wordListRegex();
			}
		});

		// The Generalization Thesaurus submenu is held in the local depluralizeMenu. It covers
		// bigrams, two stemming thesauri, acronym and n-gram suggestions, and positive thesauri.
		processmenu.addSeparator();
		processmenu.add(depluralizeMenu);
		JMenuItem bigrams = new JMenuItem("Bigrams", new ImageIcon(Vars.icons
				+ "bigrams.png"));
		depluralizeMenu.add(bigrams);
		bigrams.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processBigrams();
			}
		});
		JMenuItem depluralize = new JMenuItem(
				"Context-Sensitive Stemming Thesaurus", new ImageIcon(Vars.icons
						+ "depluralThesauri.png"));
		depluralizeMenu.add(depluralize);
		depluralize.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.generateDepluralizedThesauri();
			}
		});
		JMenuItem nonContextDepluralize = new JMenuItem(
				"Non-Context Stemming Thesaurus", new ImageIcon(Vars.icons
						+ "blankplaceholder.png"));
		depluralizeMenu.add(nonContextDepluralize);
		nonContextDepluralize.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.generateNonContextThesauri();
			}
		});
		JMenuItem identifyAcro = new JMenuItem("Identify Possible Acronyms",
				new ImageIcon(Vars.icons + "identifyPossibleAcronyms.png"));
		depluralizeMenu.add(identifyAcro);
		identifyAcro.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.identifyPossibleAcronyms();
			}
		});
		JMenuItem suggestNGrams = new JMenuItem("Suggest NGrams", new ImageIcon(
				Vars.icons + "suggestNGrams.png"));
		depluralizeMenu.add(suggestNGrams);
		suggestNGrams.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.suggestNGrams();
			}
		});
		JMenuItem poseligible = new JMenuItem("Positive Thesaurus",
				new ImageIcon(Vars.icons + "positivethesaurus.png"));
		depluralizeMenu.add(poseligible);
		poseligible.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.generatePositiveThesauri();
			}
		});

		processmenu.addSeparator();

		processmenu.add(tsMenu);
		// The suggestion items call two methods: processSuggestedThes for unigrams only, and
		// processSuggestMetaNetworkThes with a mode flag and a category code. The flag is false
		// only for the Onemode label. The codes pair with labels as CAT_ONLY for categories,
		// CAT_SPEC adding specificity, CAT_SUB adding subtype, and CAT_FULL adding both.
		JMenuItem uctts = new JMenuItem(
				"Suggest Entity Thesaurus (Unigrams Only) ", new ImageIcon(
						Vars.icons + "metanetwiz.png"));
		tsMenu.add(uctts);
		uctts.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processSuggestedThes();
			}
		});
		JMenuItem uctts2 = new JMenuItem(
				"Suggest Entity Thesaurus, Categories "
						+ "(Onemode, includes multiword expressions)", new ImageIcon(
						Vars.icons + "verbThesauriWiz.png"));
		tsMenu.add(uctts2);
		uctts2.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				// One-mode variant: false with CAT_ONLY. The multimode item below passes the same
				// code with true, so the boolean alone separates the two.
				ProcessMenu.processSuggestMetaNetworkThes(false, "CAT_ONLY");
			}
		});
		JMenuItem uctts2m = new JMenuItem(
				"Suggest Entity Thesaurus, Categories "
						+ "(Multimode, includes multiword expressions)", new ImageIcon(
						Vars.icons + "verbThesauriWiz.png"));
		tsMenu.add(uctts2m);
		uctts2m.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processSuggestMetaNetworkThes(true, "CAT_ONLY");
			}
		});
		JMenuItem uctts3m = new JMenuItem(
				"Suggest MetaNetwork Thesaurus, Categories and Specificity, "
						+ "recommended default (Multimode, includes multiword expressions)",
				new ImageIcon(Vars.icons + "verbThesauriWiz.png"));
		tsMenu.add(uctts3m);
		uctts3m.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				// The label marks this combination, true with CAT_SPEC, as the recommended
				// default.
				ProcessMenu.processSuggestMetaNetworkThes(true, "CAT_SPEC");
			}
		});
		JMenuItem uctts4m = new JMenuItem(
				"Suggest MetaNetwork Thesaurus, Categories and Subtype "
						+ "(Multimode, includes multiword expressions)",
				new ImageIcon(Vars.icons + "verbThesauriWiz.png"));
		tsMenu.add(uctts4m);
		uctts4m.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processSuggestMetaNetworkThes(true, "CAT_SUB");
			}
		});
		JMenuItem uctts5m = new JMenuItem(
				"Suggest MetaNetwork Thesaurus, Categories, Specificity, and Subtype "
						+ "(Multimode, includes multiword expressions)",
				new ImageIcon(Vars.icons + "verbThesauriWiz.png"));
		tsMenu.add(uctts5m);
		uctts5m.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processSuggestMetaNetworkThes(true, "CAT_FULL");
			}
		});
		JMenuItem guide = new JMenuItem(
				"Guide to Choosing a Suggested Thesauri");
		tsMenu.add(guide);
		// A plain ActionListener rather than AutoMapActionListener, so no wait cursor is shown
		// while the guide image loads.
		guide.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				// Owned by this frame and modeless, as a JDialog is by default, so the main window
				// stays usable while the guide is open.
				JDialog guideD = new JDialog(MainWindow.this);
				try {
					String imgUrl;
					// Every doubled backslash pair in Vars.etc becomes a single backslash, then
					// CRF and the image name are appended with backslash separators. For example,
					// an etc value written as C:\\app\\etc\\ becomes C:\app\etc\, and the final
					// path is C:\app\etc\CRF\crf_select_wizard.jpg.
					imgUrl = Vars.etc.replace("\\\\", "\\") + "CRF\\"
							+ "crf_select_wizard.jpg";
					// ImageIO.read throws when the file cannot be read. Any exception, including
					// one from building the icon, lands in the catch, so the label is never added.
					BufferedImage buff = ImageIO.read(new File(imgUrl));
					guideD.setLayout(new BorderLayout());
					JLabel label = new JLabel();
					label.setIcon(new ImageIcon(buff));
					guideD.add(label, BorderLayout.CENTER);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Title, pack and show run whether or not loading failed. pack sizes the dialog to
				// the image label, or to an empty content pane when the label was not added.
				guideD.setTitle("Guide to Choosing a Suggested Thesauri");
				guideD.pack();
				guideD.setVisible(true);
				guideD.validate();
			}
		});
		processmenu.addSeparator();
		// Semantic Network submenu: per-text and union-only DyNetML, co-reference, modifier and
		// concept-source lists, and the modal rule list.
		processmenu.add(semanticNetwork);
		JMenuItem semanticnet = new JMenuItem(
				"Semantic Network DyNetML (Per Text)", new ImageIcon(Vars.icons
						+ "semanticnet.png"));
		semanticNetwork.add(semanticnet);
		semanticnet.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processSemanticNetwork();
			}
		});
		// Third of the four union items. It starts disabled like the others and is driven only by
		// setUnionEnabled.
		processSemanticNetworkUnion = new JMenuItem(
				"Semantic Network DyNetML (Union Only)", new ImageIcon(
						Vars.icons + "semanticnetunion.png"));
		processSemanticNetworkUnion.setEnabled(false);
		semanticNetwork.add(processSemanticNetworkUnion);
		processSemanticNetworkUnion
				.addActionListener(new AutoMapActionListener() {
					public void uniqueTask(ActionEvent e) {
						ProcessMenu.processSemanticNetworkUnion();
					}
				});
		JMenuItem semanticlist = new JMenuItem("Semantic (Co-reference) List",
				new ImageIcon(Vars.icons + "semanticlist.png"));
		semanticNetwork.add(semanticlist);
		semanticlist.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processSemanticList();
			}
		});
		JMenuItem ngramModifierList = new JMenuItem(
				"Noun Phrase to Modifiers List", new ImageIcon(Vars.icons
						+ "semanticlist.png"));
		semanticNetwork.add(ngramModifierList);
		ngramModifierList.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processNgramModifierList();
			}
		});
		// Created but not added to any menu
		JMenuItem ngramSourceList = new JMenuItem("Ngram/Source List",
				new ImageIcon(Vars.icons + "blankPlaceholder.png"));
		ngramSourceList.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processNgramSourceList();
			}
		});
		JMenuItem conceptSourceList = new JMenuItem("Concept to Source List",
				new ImageIcon(Vars.icons + "blankPlaceholder.png"));
		semanticNetwork.add(conceptSourceList);
		conceptSourceList.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processConceptSourceList();
			}
		});
		JMenuItem rulesParser = new JMenuItem("Modal Rule List", new ImageIcon(
				Vars.icons + "blankPlaceholder.png"));
		semanticNetwork.add(rulesParser);
		rulesParser.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.rulesParser();
			}
		});

		processmenu.addSeparator();
		// MetaNetwork submenu: per-text and union-only DyNetML, text tagging, and two thesaurus
		// suggestion items.
		processmenu.add(metaNetwork);
		JMenuItem metanet = new JMenuItem("MetaNetwork DyNetML (Per Text)",
				new ImageIcon(Vars.icons + "metanet.png"));
		metaNetwork.add(metanet);
		metanet.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processMetaNetwork();
			}
		});
		// Fourth union item, disabled at creation. setUnionEnabled enables the four together.
		processMetaNetworkUnion = new JMenuItem(
				"MetaNetwork DyNetML (Union Only)", new ImageIcon(Vars.icons
						+ "metanetunion.png"));
		processMetaNetworkUnion.setEnabled(false);
		metaNetwork.add(processMetaNetworkUnion);
		processMetaNetworkUnion.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processMetaNetworkUnion();
			}
		});
		JMenuItem processMetaNetText = new JMenuItem(
				"MetaNetwork Text Tagging", new ImageIcon(Vars.icons
						+ "metanettext.png"));
		metaNetwork.add(processMetaNetText);
		processMetaNetText.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processMetaNetText();
			}
		});

		JMenuItem nameThes = new JMenuItem("Suggest Name Thesaurus",
				new ImageIcon(Vars.icons + "namedentitieswiz.png"));
		metaNetwork.add(nameThes);
		nameThes.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processNameThes();
			}
		});

		JMenuItem seedConceptThes = new JMenuItem(
				"Suggested Uncategorized Thesauri", new ImageIcon(Vars.icons
						+ "conceptlistwiz.png"));
		metaNetwork.add(seedConceptThes);
		seedConceptThes.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processUncategorizedThes();
			}
		});
		processmenu.addSeparator();
		// Two items with no icon sit directly in Generate after the last separator, outside any
		// submenu.
		JMenuItem relationnets = new JMenuItem("Networks by relation type");
		processmenu.add(relationnets);
		relationnets.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.relationTypeExtraction();
			}
		});
		JMenuItem nubbi = new JMenuItem(
				"Networks Uncovered By Bayesian Inference (NUBBI)");
		processmenu.add(nubbi);
		nubbi.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.nubbiGUI();
			}
		});
	}

	/********************************************************************
	 * initializeProceduresMenu()
	 *
	 * Initializes the contents of the PROCEDURES menu.
	 *
	 *
	 ********************************************************************/
	private void initializeProceduresMenu() {
		// Procedures uses mnemonic D because P is already taken by Preprocess.
		proceduresmenu = new JMenu("Procedures");
		proceduresmenu.setBackground(Vars.backgroundColor);
		proceduresmenu.setForeground(Vars.foregroundColor);
		proceduresmenu.setMnemonic('D');

		// Five submenus, each added after a separator and then filled. Script validation and the
		// Data To Model Wizard stay at the top level above them.
		JMenu masterThesProcedures = new JMenu("Master Thesaurus Procedures");
		JMenu conceptListProcedures = new JMenu("Concept List Procedures");
		JMenu thesProcedures = new JMenu("Thesaurus Procedures");
		JMenu deleteProcedures = new JMenu("Delete List Procedures");
		JMenu dyNetMLProcedures = new JMenu("DyNetML Procedures");
		JMenuItem valscript = new JMenuItem("Validate Script", new ImageIcon(
				Vars.icons + "validatescript.png"));
		proceduresmenu.add(valscript);
		valscript.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.scriptValidation();
			}
		});

		JMenuItem wiz = new JMenuItem("Data To Model Wizard", new ImageIcon(
				Vars.icons + "dataToModel.png"));
		proceduresmenu.add(wiz);
		wiz.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				// Makes the same call as the launchD2MWizard side button.
				ProceduresMenu.launchDataToModelWizard();
			}
		});

		proceduresmenu.addSeparator();
		proceduresmenu.add(masterThesProcedures);
		// Master thesaurus merge stands alone above a separator; the cleanup and conversion
		// procedures for master thesauri follow it.
		JMenuItem gmdl = new JMenuItem("Master Thesauri Merge", new ImageIcon(
				Vars.icons + "generateMasterThesAndDeleteList.png"));
		masterThesProcedures.add(gmdl);
		gmdl.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.generateMasterFiles();
			}
		});
		masterThesProcedures.addSeparator();
		JMenuItem conv = new JMenuItem("Convert UTF Entries to ASCII Entries",
				new ImageIcon(Vars.icons + "convertUTFtoASCII.png"));
		masterThesProcedures.add(conv);
		conv.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.convertUTFToASCII();
			}
		});
		JMenuItem convRev = new JMenuItem("Convert Review To Master",
				new ImageIcon(Vars.icons + "blankplaceholder.png"));
		masterThesProcedures.add(convRev);
		convRev.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.convertReviewToMaster();
			}
		});
		JMenuItem closeness = new JMenuItem("Approximate Closeness of Names",
				new ImageIcon(Vars.icons + "approxClosenessOfNames.png"));
		masterThesProcedures.add(closeness);
		closeness.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.approximateNames();
			}
		});
		JMenuItem thesAttributes = new JMenuItem(
				"Extract Thesaurus Attributes", new ImageIcon(Vars.icons
						+ "extractThesaurusAttributes.png"));
		masterThesProcedures.add(thesAttributes);
		thesAttributes.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.extractThesAttributes();
			}
		});
		JMenuItem bad = new JMenuItem(
				"Identify Bad Characters in Thesaurus Entries", new ImageIcon(
						Vars.icons + "identifyBadCharactersInThesaurus.png"));
		masterThesProcedures.add(bad);
		bad.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.identifyBadChars();
			}
		});

		JMenuItem badent = new JMenuItem(
				"Identify Thesauri Noncategorized Entries", new ImageIcon(
						Vars.icons + "idNoncategorizedConcepts.png"));
		masterThesProcedures.add(badent);
		badent.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.identifyNoncategorizedConcepts();
			}
		});

		JMenuItem deroleThes = new JMenuItem("Derole Thesaurus Entries",
				new ImageIcon(Vars.icons + "deroleThesaurus.png"));
		masterThesProcedures.add(deroleThes);
		deroleThes.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.deroleThesaurus();
			}
		});
		JMenuItem applyAsDelete = new JMenuItem(
				"Apply Thesaurus as Delete List", new ImageIcon(Vars.icons
						+ "applyThesaurusAsDeleteList.png"));
		masterThesProcedures.add(applyAsDelete);
		applyAsDelete.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.applyThesAsDelete();
			}
		});
		JMenuItem applyOntRules = new JMenuItem("Apply Ontology Rules",
				new ImageIcon(Vars.icons + "applyOntologyRules.png"));
		masterThesProcedures.add(applyOntRules);
		applyOntRules.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.applyOntologyRules();
			}
		});
		JMenuItem noise = new JMenuItem("Remove Noise Patterns", new ImageIcon(
				Vars.icons + "removeNoisePatterns.png"));
		masterThesProcedures.add(noise);
		noise.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.removeNoisePatterns();
			}
		});
		JMenuItem rembadthes = new JMenuItem(
				"Separate Number Entries from Thesaurus", new ImageIcon(
						Vars.icons + "separateNumbersFromThesaurus.png"));
		masterThesProcedures.add(rembadthes);
		rembadthes.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.separateNumbers();
			}
		});
		JMenuItem resolvenames = new JMenuItem("Resolve Names", new ImageIcon(
				Vars.icons + "resolveNames.png"));
		masterThesProcedures.add(resolvenames);
		resolvenames.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.resolveNames();
			}
		});

		JMenuItem rembadPrefixes = new JMenuItem("Remove Leading Articles",
				new ImageIcon(Vars.icons + "removeArticle.png"));
		masterThesProcedures.add(rembadPrefixes);
		rembadPrefixes.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.removePrefixes();
			}
		});
		JMenuItem splitThes = new JMenuItem(
				"Split Compound Thesaurus Entries", new ImageIcon(Vars.icons
						+ "splitCompoundThesaurusEntries.png"));
		masterThesProcedures.add(splitThes);
		splitThes.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.splitConcepts();
			}
		});
		JMenuItem removeDates = new JMenuItem("Remove Date Entries",
				new ImageIcon(Vars.icons + "removeDateEntries.png"));
		masterThesProcedures.add(removeDates);
		removeDates.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.removeDates();
			}
		});
		JMenuItem reviseNameThesauri = new JMenuItem(
				"Revise Name Thesaurus", new ImageIcon(Vars.icons
						+ "nameThesauriRevision.png"));
		masterThesProcedures.add(reviseNameThesauri);
		reviseNameThesauri.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.reviseThesaurus();
			}
		});

		JMenuItem splitThesaurus = new JMenuItem(
				"Split to Individual Ontologies", new ImageIcon(Vars.icons
						+ "splitToIndividualOntologies.png"));
		masterThesProcedures.add(splitThesaurus);
		splitThesaurus.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.ontologySplit();
			}
		});

		proceduresmenu.addSeparator();
		proceduresmenu.add(conceptListProcedures);
		// Concept list procedures: union, trimming, adding attributes, applying a delete list,
		// removing integers, and converting to review format.
		JMenuItem unionconlist = new JMenuItem("Union Concept Lists Together",
				new ImageIcon(Vars.icons + "uniontogether.png"));
		conceptListProcedures.add(unionconlist);
		unionconlist.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.unionConcepts();
			}
		});
		JMenuItem trimmer = new JMenuItem("Concept List Trimmer", new ImageIcon(
				Vars.icons + "conceptListTrimmer.png"));
		conceptListProcedures.add(trimmer);
		trimmer.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.trimFile();
			}
		});
		JMenuItem addatts = new JMenuItem("Add Attributes to Concept List");
		conceptListProcedures.add(addatts);
		addatts.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.addAttsConcept();
			}
		});
		JMenuItem applyd = new JMenuItem("Apply Delete List to Concept List",
				new ImageIcon(Vars.icons + "applyDeleteListToConceptList.png"));
		conceptListProcedures.add(applyd);
		applyd.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.applyDeleteListToConceptList();
			}
		});
		JMenuItem deleteintegers = new JMenuItem(
				"Remove Integers from Concept List",
				new ImageIcon(Vars.icons
						+ "removeIntegersFromConceptList.png"));
		conceptListProcedures.add(deleteintegers);
		deleteintegers.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.deleteNumbersFromConceptList();
			}
		});

		JMenuItem converttoSeedwords = new JMenuItem(
				"Convert Concept To Review", new ImageIcon(Vars.icons
						+ "blankplaceholder.png"));
		conceptListProcedures.add(converttoSeedwords);
		converttoSeedwords.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.convertConceptToReview();
			}
		});

		proceduresmenu.addSeparator();
		proceduresmenu.add(thesProcedures);
		// Thesaurus procedures come in three groups: sorting, merging, stemming and delete-list
		// application; consistency checks for missing, duplicate, circular and conflicting
		// entries; then format conversions.
		JMenuItem sthes = new JMenuItem("Sort Thesaurus", new ImageIcon(
				Vars.icons + "sortthesaurus.png"));
		thesProcedures.add(sthes);
		sthes.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.sortThesauri();
			}
		});
		JMenuItem mergegens = new JMenuItem("Merge Generalization Thesauri",
				new ImageIcon(Vars.icons + "mergegeneral.png"));
		thesProcedures.add(mergegens);
		mergegens.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.mergeGeneral();
			}
		});
		JMenuItem apt = new JMenuItem("Apply Stemming to Thesaurus File",
				new ImageIcon(Vars.icons + "stemthes.png"));
		thesProcedures.add(apt);
		apt.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				// true here for a thesaurus file; the Delete List submenu calls the same method
				// with false for a delete list file.
				ProceduresMenu.applyStemming(true);
			}
		});
		JMenuItem applyd2thes = new JMenuItem(
				"Apply a Delete List to a Thesaurus", new ImageIcon(Vars.icons
						+ "dellist2thes.png"));
		thesProcedures.add(applyd2thes);
		applyd2thes.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.applyDeleteListToThesaurus();
			}
		});
		thesProcedures.addSeparator();
		JMenuItem missingentry = new JMenuItem(
				"Check Thesaurus for Missing Entries", new ImageIcon(Vars.icons
						+ "thesentrymissing.png"));
		thesProcedures.add(missingentry);
		missingentry.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.checkForMissingThesauriEntries();
			}
		});
		JMenuItem duplicateentry = new JMenuItem(
				"Check Thesaurus for Duplicate Entries", new ImageIcon(
						Vars.icons + "thesentrydup.png"));
		thesProcedures.add(duplicateentry);
		duplicateentry.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.checkForDuplicateThesauriEntries();
			}
		});

		JMenuItem circularlogic = new JMenuItem(
				"Check Thesaurus for Circular Logic", new ImageIcon(Vars.icons
						+ "circularlogic.png"));
		thesProcedures.add(circularlogic);
		circularlogic.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.checkThesaurusForCircularLogic();
			}
		});
		JMenuItem conflictentry = new JMenuItem(
				"Check Thesaurus for Conflicting Entries", new ImageIcon(
						Vars.icons + "thesentryconflict.png"));
		thesProcedures.add(conflictentry);
		conflictentry.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.checkForConflictThesauriEntries();
			}
		});
		thesProcedures.addSeparator();
		// The conversions come in inverse pairs: master to generalization and back, master to
		// MetaNetwork and back, thesaurus to change format and change file back to master.
		JMenuItem masterToGenThes = new JMenuItem(
				"Convert Master Thesauri to Generalization Thesaurus",
				new ImageIcon(Vars.icons + "convertMasterThesToGenThes.png"));
		thesProcedures.add(masterToGenThes);
		masterToGenThes.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.convertMasterThesToGenThes();
			}
		});
		JMenuItem genThesToMaster = new JMenuItem(
				"Convert Generalization Thesaurus To Master Thesauri",
				new ImageIcon(Vars.icons + "convertGenThesToMasterThes.png"));
		thesProcedures.add(genThesToMaster);
		genThesToMaster.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.convertGenThesToMasterThes();
			}
		});

		JMenuItem masterToMetaThes = new JMenuItem(
				"Convert Master Thesauri to MetaNetwork Thesaurus",
				new ImageIcon(Vars.icons + "convertMasterThesToMetaThes.png"));
		thesProcedures.add(masterToMetaThes);
		masterToMetaThes.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.convertMasterThesToMetaThes();
			}
		});
		JMenuItem metaThesToMaster = new JMenuItem(
				"Convert MetaNetwork Thesaurus to Master Thesauri",
				new ImageIcon(Vars.icons + "convertMetaNetworkToMasterThes.png"));
		thesProcedures.add(metaThesToMaster);
		metaThesToMaster.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.convertMetaThesToMasterThes();
			}
		});

		JMenuItem changeThesFormat = new JMenuItem(
				"Convert Thesaurus to Change Format");
		thesProcedures.add(changeThesFormat);
		changeThesFormat.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.convertThesToChange();
			}
		});
		JMenuItem changeToMaster = new JMenuItem(
				"Convert Change File to Master Thesauri");
		thesProcedures.add(changeToMaster);
		changeToMaster.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.convertChangeToMaster();
			}
		});
		proceduresmenu.addSeparator();
		proceduresmenu.add(deleteProcedures);
		// Same ProceduresMenu.applyStemming as the thesaurus item, with false instead of true.
		JMenuItem stemdl = new JMenuItem("Apply Stemming to DeleteList File",
				new ImageIcon(Vars.icons + "stemdelete.png"));
		deleteProcedures.add(stemdl);
		stemdl.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.applyStemming(false);
			}
		});
		JMenuItem mergedl = new JMenuItem("Merge Delete Lists", new ImageIcon(
				Vars.icons + "mergedelete.png"));
		deleteProcedures.add(mergedl);
		mergedl.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.mergeDeleteLists();
			}
		});
		// The delete list conversions mirror the thesaurus pairs: master thesauri to delete list
		// and back.
		JMenuItem masterToDelete = new JMenuItem(
				"Convert Master Thesauri to Delete List", new ImageIcon(
						Vars.icons + "convertMasterThesToDeleteList.png"));
		deleteProcedures.add(masterToDelete);
		masterToDelete.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.convertMasterThesToDeleteList();
			}
		});
		JMenuItem deleteToMaster = new JMenuItem(
				"Convert Delete List to Master Thesauri", new ImageIcon(
						Vars.icons + "convertDeleteListToMasterThes.png"));
		deleteProcedures.add(deleteToMaster);
		deleteToMaster.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.convertDeleteListToMasterThes();
			}
		});

		proceduresmenu.addSeparator();
		proceduresmenu.add(dyNetMLProcedures);
		// DyNetML procedures: union, attributes, belief enhancement, source relocation, icon
		// references, pairwise union, semantic network removal and kinship inference.
		JMenuItem unionW = new JMenuItem("Union DyNetML", new ImageIcon(
				Vars.icons + "unionpref.png"));
		dyNetMLProcedures.add(unionW);
		unionW.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.unionDyNetML();
			}
		});
		JMenuItem addAtt = new JMenuItem("Add Attributes", new ImageIcon(
				Vars.icons + "addattributes.png"));
		dyNetMLProcedures.add(addAtt);
		addAtt.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.addAttribute();
			}
		});
		// Created but not added to any menu
		JMenuItem addAtt3 = new JMenuItem("Add Attributes (multiple types)",
				new ImageIcon(Vars.icons + "addmultiattributes.png"));
		addAtt3.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.addAttribute3Col();
			}
		});
		JMenuItem beliefEnhancement = new JMenuItem("Belief Enhancement",
				new ImageIcon(Vars.icons + "beliefenhancement.png"));
		dyNetMLProcedures.add(beliefEnhancement);
		beliefEnhancement.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.beliefEnhancement();
			}
		});
		JMenuItem clickIt = new JMenuItem(
				"Relocate Source Location in DyNetML", new ImageIcon(Vars.icons
						+ "clickit.png"));
		dyNetMLProcedures.add(clickIt);
		clickIt.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.clickIt();
			}
		});
		JMenuItem pictureIt = new JMenuItem("Add Icon Reference to DyNetML",
				new ImageIcon(Vars.icons + "pictureit.png"));
		dyNetMLProcedures.add(pictureIt);
		pictureIt.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.pictureIt();
			}
		});
		JMenuItem pairwise = new JMenuItem("Pairwise Union",
				new ImageIcon(Vars.icons + "pairwiseUnion.png"));
		dyNetMLProcedures.add(pairwise);
		pairwise.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.pairwiseUnion();
			}
		});
		JMenuItem removeSN = new JMenuItem("Remove Semantic Network",
				new ImageIcon(Vars.icons + "removeSemanticNetwork.png"));
		dyNetMLProcedures.add(removeSN);
		removeSN.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.removeSemanticNetwork();
			}
		});
		JMenuItem kinship = new JMenuItem("Infer Kinship Links",
				new ImageIcon(Vars.icons + "inferKinship.png"));
		dyNetMLProcedures.add(kinship);
		kinship.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.inferKinshipLinks();
			}
		});
	}

	/********************************************************************
	 * initializeToolsMenu()
	 *
	 * Initializes the contents of the TOOLS menu.
	 *
	 *
	 ********************************************************************/
	private void initializeToolsMenu() {
		// Tools is split into three groups: editors, viewers, and the remaining tools (tagged text
		// viewer, script runner, location distillation, text partitioner).
		toolsmenu = new JMenu("Tools");
		toolsmenu.setBackground(Vars.backgroundColor);
		toolsmenu.setForeground(Vars.foregroundColor);
		toolsmenu.setMnemonic('T');

		JMenuItem offlist = new JMenuItem("Delete List Editor", new ImageIcon(
				Vars.icons + "deletelisteditor.png"));
		// Same ToolsMenu.launchDelete call as the launchDeleteListEditor side button.
		toolsmenu.add(offlist);
		offlist.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ToolsMenu.launchDelete();
			}
		});
		JMenuItem offthes = new JMenuItem("Thesauri Editor", new ImageIcon(
				Vars.icons + "thesaurieditor.png"));
		// Same ToolsMenu.launchThesauri call as the launchThesauriEditor side button.
		toolsmenu.add(offthes);
		offthes.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ToolsMenu.launchThesauri();
			}
		});

		JMenuItem attributeViewer = new JMenuItem("Attribute Editor",
				new ImageIcon(Vars.icons + "attribute_editor.png"));
		toolsmenu.add(attributeViewer);
		attributeViewer.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ToolsMenu.launchAttributeEditor();
			}
		});

		toolsmenu.addSeparator();
		JMenuItem concept = new JMenuItem("Concept List Viewer", new ImageIcon(
				Vars.icons + "conceptlistviewer.png"));
		toolsmenu.add(concept);
		concept.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ToolsMenu.launchConcept();
			}
		});
		JMenuItem semanticlist = new JMenuItem("Table Viewer", new ImageIcon(
				Vars.icons + "semanticlistviewer.png"));
		toolsmenu.add(semanticlist);
		semanticlist.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ToolsMenu.launchSemanticList();
			}
		});
		JMenuItem networkviewer = new JMenuItem("XML Viewer", new ImageIcon(
				Vars.icons + "networkviewer.png"));
		toolsmenu.add(networkviewer);
		networkviewer.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ToolsMenu.launchNetwork();
			}
		});

		toolsmenu.addSeparator();
		JMenuItem tagtext = new JMenuItem("Tagged Text Viewer", new ImageIcon(
				Vars.icons + "tagtextviewer.png"));
		// Same ToolsMenu.launchTag call as the launchTaggedTextViewer side button.
		toolsmenu.add(tagtext);
		tagtext.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ToolsMenu.launchTag();
			}
		});

		JMenuItem runscript = new JMenuItem("Script Runner", new ImageIcon(
				Vars.icons + "runscript.png"));
		// Same ToolsMenu.launchScriptRunner call as the launchScriptRunnerButton side button.
		toolsmenu.add(runscript);
		runscript.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ToolsMenu.launchScriptRunner();
			}
		});
		JMenuItem distillation = new JMenuItem("Location Distillation",
				new ImageIcon(Vars.icons + "locationdistillation.png"));
		toolsmenu.add(distillation);
		distillation.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ToolsMenu.launchGeoGUI();
			}
		});
		
		JMenuItem highlighter = new JMenuItem(
				"Text Partitioner", new ImageIcon(
						Vars.icons + "textHighlighter.png"));
		
		toolsmenu.add(highlighter);
		highlighter.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ToolsMenu.launchTextHighlighter();
			}
		});
	}

	/********************************************************************
	 * initializeHelpMenu()
	 *
	 * Initializes the contents of the HELP menu.
	 *
	 ********************************************************************/
	private void initializeHelpMenu() {
		helpmenu = new JMenu("Help");
		helpmenu.setBackground(Vars.backgroundColor);
		helpmenu.setForeground(Vars.foregroundColor);
		helpmenu.setMnemonic('H');
		JMenuItem help = new JMenuItem("Help Topics", new ImageIcon(
				Vars.icons + "help.png"));

		// Menu items start enabled, so this call leaves the state unchanged.
		help.setEnabled(true);
		helpmenu.add(help);
		help.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				AutoMapHelp.showHelp();
			}
		});

		JMenuItem about = new JMenuItem("About AutoMap", new ImageIcon(
				Vars.icons + "aboutautomap.png"));
		helpmenu.add(about);
		// A plain ActionListener, so no wait cursor is shown. The message box shows Vars.version
		// followed by a fixed notice, with the network.png icon.
		about.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// With a null parent the box is not tied to this frame; JOptionPane then uses its
				// default frame and centers the box on the screen.
				JOptionPane
						.showMessageDialog(
								null,

						"AutoMap " + Vars.version + "\n"

						+ "Copyright 2008-2011\nHarbor Point Institute\n" +
								"http://www.harborpoint.example\n" +
								"Java Licenses in User's Guide",

								"AutoMap", JOptionPane.PLAIN_MESSAGE,
								new ImageIcon(Vars.icons + "network.png"));
			}

		});
	}

	/**
	 * True while this window is active. The window listener's activated and deactivated handlers
	 * set it, and the key dispatcher reads it. It starts true, so arrow keys work before the first
	 * activation event arrives.
	 */
	private boolean inFocus = true;

	/**
	 * Builds the window in a fixed order: colors and configuration, the optional workspace, the
	 * window listener, menus, top bar, text and message areas, side buttons, tooltips, key
	 * dispatcher and size. It does not make the frame visible; main does that.
	 */
	public MainWindow() {
		super("AutoMap");
		// Colors go into Vars before any component exists, because each menu and panel below takes
		// its colors from Vars when it is created.
		Vars.backgroundColor = CASOS_BLUE;
		Vars.foregroundColor = Color.BLACK;
		// Loaded before the workspace check and before Vars.defaultFont, Vars.defaultFontSize and
		// Vars.popUpPref are read below, so anything it stores in Vars is in place for those
		// steps.
		FileMenu.loadConfiguration();
		// Create workspace
		if (Vars.baseTempDir != null) {
			// With a base directory set, each run gets its own subdirectory named by the decimal
			// digits of System.nanoTime(). With no base directory this step is skipped and
			// Vars.workSpace is left unchanged.
			File workspace = new File(Vars.baseTempDir);
			File subdir = new File(workspace, System.nanoTime() + "");
			// mkdirs also creates a missing base directory. It returns false both when the
			// subdirectory already exists and when it cannot be made, and either case leads to the
			// error path.
			if (subdir.mkdirs()) {
				Vars.workSpace = subdir.getPath();
			} else {
				JOptionPane.showMessageDialog(null,
						"Unable to create temporary workspace directory!",
						"NOTICE", JOptionPane.ERROR_MESSAGE);
				// Exits with status 3 before the window is built, so nothing below runs without a
				// workspace once a base directory is configured.
				System.exit(3);
			}
		}
		Container pane = getContentPane();
		pane.setBackground(Vars.backgroundColor);
		pane.setForeground(Vars.backgroundColor);
		// BorderLayout with 2-pixel gaps: top bar in NORTH, text in CENTER, messages in SOUTH,
		// shortcut buttons in EAST, and WEST stays empty.
		pane.setLayout(new BorderLayout(2, 2));

		addWindowListener(new WindowAdapter() {
			// Routes the title-bar close to the same exit call as File, Exit AutoMap.
			public void windowClosing(WindowEvent e) {
				FileMenu.exitTruckmap();
			}

			@Override
			public void windowActivated(WindowEvent e) {

				inFocus = true;
			}

			@Override
			public void windowDeactivated(WindowEvent e) {
				// Cleared when another window, such as a dialog opened from a menu, becomes
				// active. This stops the key dispatcher from turning arrow keys in that window
				// into file navigation.
				inFocus = false;
			}
		});

		/********************************************
		 * Setup the menu's
		 ********************************************/
		JMenuBar menubar = new JMenuBar();
		menubar.setBackground(Vars.backgroundColor);
		menubar.setBorder(null);
		setJMenuBar(menubar);
		// Buttons show icons rather than text labels
		boolean icon = true;
		// Each menu field is null until its initialize method runs, so each call comes before the
		// add that uses it. The order of the adds sets the left-to-right order of the menu bar.
		initializeFileMenu();
		menubar.add(filemenu);
		initializeEditMenu();
		menubar.add(editmenu);
		initializeCEMapMenu();
		menubar.add(cemapmenu);
		initializeExtractorsMenu();
		menubar.add(extractorsmenu);
		initializePreprocessMenu();
		menubar.add(preprocessmenu);
		initializeGenerateMenu();
		menubar.add(processmenu);
		initializeProceduresMenu();
		menubar.add(proceduresmenu);
		initializeToolsMenu();
		menubar.add(toolsmenu);
		initializeHelpMenu();
		menubar.add(helpmenu);

		/**********************************************
		 * Set up the top panel containing most of the button controls.
		 **********************************************/
		topPanel = new JPanel();
		topPanel.setBackground(Vars.backgroundColor);
		topPanel.setForeground(Vars.foregroundColor);
		// X_AXIS keeps the navigation buttons, pass list and file name field on one row in the
		// order they are added.
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
		pane.add(topPanel, BorderLayout.NORTH);

		Box uhb = Box.createHorizontalBox();
		uhb.setBorder(BorderFactory.createLineBorder(Vars.backgroundColor, 1));

		/***********************************************
		 * Set up the standard buttons that are on the top panel of the main window.
		 ***********************************************/
		// homeButton
		if (icon) {
			// icon is fixed to true above, so this button and every side button take the image
			// branch; the text labels in the else branches apply only if that local is set to
			// false.
			homeButton = new JButton(
					new ImageIcon(Vars.icons + "first.png"));
		} else {
			homeButton = new JButton("<<");
		}
		// The button font is set even on icon buttons, so it only affects text if the text branch
		// is used.
		homeButton.setFont(TruckFonts.buttonFont);
		topPanel.add(homeButton);
		// Home, previous, go to, next and end, in that order. The key dispatcher below calls the
		// same TextViewer methods for the arrow keys.
		homeButton.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				TextViewer.homeButton();
			}
		});
		// upButton
		if (icon) {
			upButton = new JButton(new ImageIcon(Vars.icons
					+ "prev.png"));
		} else {
			upButton = new JButton("<");
		}
		upButton.setFont(TruckFonts.buttonFont);
		topPanel.add(upButton);
		upButton.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				TextViewer.upButton();
			}
		});
		// gotoButton
		if (icon) {
			gotoButton = new JButton(
					new ImageIcon(Vars.icons + "goto.png"));
		} else {
			gotoButton = new JButton("Go To");
		}
		gotoButton.setFont(TruckFonts.buttonFont);
		topPanel.add(gotoButton);
		gotoButton.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				TextViewer.gotoButton();
			}
		});
		// downButton
		if (icon) {
			downButton = new JButton(new ImageIcon(Vars.icons
					+ "next.png"));
		} else {
			downButton = new JButton(">");
		}
		downButton.setFont(TruckFonts.buttonFont);
		topPanel.add(downButton);
		downButton.addActionListener(new AutoMapActionListener() {
			@Override
			public void uniqueTask(ActionEvent e) {
				TextViewer.downButton();
			}
		});
		// endButton
		if (icon) {
			endButton = new JButton(
					new ImageIcon(Vars.icons + "last.png"));
		} else {
			endButton = new JButton(">>");
		}
		endButton.setFont(TruckFonts.buttonFont);
		topPanel.add(endButton);
		endButton.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				TextViewer.endButton();
			}
		});

		// A new combo box is stored in Vars.passList so other code can reach it. It starts with
		// one PassListItem labeled Imported Text and built with the number 1.
		Vars.passList = new AutoMapComboBox();
		PassListItem item = new PassListItem("Imported Text", 1);
		Vars.passList.addItem(item);

		topPanel.add(Vars.passList);
		// Selecting an entry calls TextViewer.passList with the wait cursor shown. The key
		// dispatcher skips events whose source is this combo box, so arrow keys keep their normal
		// list behavior here.
		Vars.passList.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				TextViewer.passList();
			}
		});

		/***************************************************
		 * displays active text file
		 ***************************************************/
		Vars.fileName = new JTextField(20);
		Vars.fileName.setBackground(Vars.backgroundColor);
		Vars.fileName.setForeground(Vars.foregroundColor);
		topPanel.add(Vars.fileName);
		Vars.fileName.setText(" NO INPUT SET ");
		Vars.fileName.setEditable(false);

		Box box = Box.createHorizontalBox();
		// Main text area, read-only, with a preferred size of 20 rows by 20 columns. Word wrap
		// keeps lines within the viewport width instead of scrolling sideways. Its font is read
		// once from Vars.defaultFont and Vars.defaultFontSize after the configuration has loaded.
		Vars.textViewer = new JTextArea("", 20, 20);
		Vars.textViewer.setWrapStyleWord(true);
		Vars.textViewer.setLineWrap(true);
		Vars.textViewer.setEditable(false);
		Vars.textViewer.setFont(new Font(Vars.defaultFont, Font.PLAIN,
				Vars.defaultFontSize));

		JScrollPane pane2 = new JScrollPane(Vars.textViewer);
		box.add(pane2);

		// CENTER receives all space left after NORTH, SOUTH and EAST, so the text area grows with
		// the window.
		pane.add(box, BorderLayout.CENTER);

		Box b2 = Box.createHorizontalBox();
		// Message area of 5 rows, shared through Vars.outputViewer. It starts with a banner line,
		// is not made read-only, and the key dispatcher leaves arrow keys in it alone.
		Vars.outputViewer = new JTextArea("", 5, 20);
		Vars.outputViewer.append("*** MESSAGE WINDOW ***");

		JScrollPane pane3 = new JScrollPane(Vars.outputViewer);
		b2.add(pane3);

		pane.add(b2, BorderLayout.SOUTH);

		/***********************************************************
		 * Set up the standard buttons that are on the right side of the main window.
		 ***********************************************************/
		sidePanel = new JPanel();
		// Y_AXIS stacks the eleven shortcut buttons vertically in the order they are added.
		sidePanel.setLayout(new BoxLayout(sidePanel, BoxLayout.Y_AXIS));
		sidePanel.setBackground(Vars.backgroundColor);

		if (icon) {
			importText = new JButton(
					new ImageIcon(Vars.icons + "input.png"));
		} else {
			importText = new JButton("Import Text");
		}
		importText.setFont(TruckFonts.buttonFont);
		sidePanel.add(importText);
		importText.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				FileMenu.selectInputDirectory();
			}
		});

		if (icon) {
			transformDocsToText = new JButton(new ImageIcon(
					Vars.icons + "transformdocs.png"));
		} else {
			transformDocsToText = new JButton("Transform Docs to Text");
		}
		transformDocsToText.setFont(TruckFonts.buttonFont);
		sidePanel.add(transformDocsToText);
		transformDocsToText.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				FileMenu.transformDocs();
			}
		});

		if (icon) {
			applyDeleteList = new JButton(new ImageIcon(Vars.icons
					+ "deletelist.png"));
		} else {
			applyDeleteList = new JButton("Apply Delete List");
		}
		applyDeleteList.setFont(TruckFonts.buttonFont);
		sidePanel.add(applyDeleteList);
		applyDeleteList.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.applyDeleteList();
			}
		});

		if (icon) {
			applyGeneralizationThes = new JButton(new ImageIcon(
					Vars.icons + "general.png"));
		} else {
			applyGeneralizationThes = new JButton(
					"Apply Generalization Thesaurus");
		}
		applyGeneralizationThes.setFont(TruckFonts.buttonFont);
		sidePanel.add(applyGeneralizationThes);
		applyGeneralizationThes.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				CommandMenu.applyGeneralizationThes();
			}
		});

		if (icon) {
			generateConceptList = new JButton(new ImageIcon(Vars.icons
					+ "conceptlist.png"));
		} else {
			generateConceptList = new JButton("Generate Concept Lists");
		}
		generateConceptList.setFont(TruckFonts.buttonFont);
		sidePanel.add(generateConceptList);
		generateConceptList.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processConceptList();
			}
		});

		if (icon) {
			generateSemanticNetwork = new JButton(new ImageIcon(
					Vars.icons + "semanticnet.png"));
		} else {
			generateSemanticNetwork = new JButton(
					"Generate Semantic Networks");
		}
		generateSemanticNetwork.setFont(TruckFonts.buttonFont);
		sidePanel.add(generateSemanticNetwork);
		generateSemanticNetwork
				.addActionListener(new AutoMapActionListener() {
					public void uniqueTask(ActionEvent e) {
						ProcessMenu.processSemanticNetwork();
					}
				});

		if (icon) {
			generateMetaNetwork = new JButton(new ImageIcon(Vars.icons
					+ "metanet.png"));
		} else {
			generateMetaNetwork = new JButton("Generate Meta Networks");
		}
		generateMetaNetwork.setFont(TruckFonts.buttonFont);
		sidePanel.add(generateMetaNetwork);
		generateMetaNetwork.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProcessMenu.processMetaNetwork();
			}
		});

		if (icon) {
			launchScriptRunnerButton = new JButton(new ImageIcon(
					Vars.icons + "runscript.png"));
		} else {
			launchScriptRunnerButton = new JButton(
					"Launch Script Runner");
		}
		launchScriptRunnerButton.setFont(TruckFonts.buttonFont);
		sidePanel.add(launchScriptRunnerButton);
		launchScriptRunnerButton
				.addActionListener(new AutoMapActionListener() {
					public void uniqueTask(ActionEvent e) {
						ToolsMenu.launchScriptRunner();
					}
				});

		if (icon) {
			launchDeleteListEditor = new JButton(
					new ImageIcon(Vars.icons
							+ "deletelisteditor.png"));
		} else {
			launchDeleteListEditor = new JButton(
					"Launch DeleteList Editor");
		}
		launchDeleteListEditor.setFont(TruckFonts.buttonFont);
		sidePanel.add(launchDeleteListEditor);
		launchDeleteListEditor
				.addActionListener(new AutoMapActionListener() {
					public void uniqueTask(ActionEvent e) {
						ToolsMenu.launchDelete();
					}
				});

		if (icon) {
			launchThesauriEditor = new JButton(new ImageIcon(
					Vars.icons + "thesaurieditor.png"));
		} else {
			launchThesauriEditor = new JButton("Launch Thesauri Editor");
		}
		launchThesauriEditor.setFont(TruckFonts.buttonFont);
		sidePanel.add(launchThesauriEditor);
		launchThesauriEditor
				.addActionListener(new AutoMapActionListener() {
					public void uniqueTask(ActionEvent e) {
						ToolsMenu.launchThesauri();
					}
				});

		if (icon) {
			launchTaggedTextViewer = new JButton(new ImageIcon(
					Vars.icons + "tagtextviewer.png"));
		} else {
			launchTaggedTextViewer = new JButton(
					"Launch Tagged Text Viewer");
		}
		launchTaggedTextViewer.setFont(TruckFonts.buttonFont);
		sidePanel.add(launchTaggedTextViewer);
		launchTaggedTextViewer
				.addActionListener(new AutoMapActionListener() {
					public void uniqueTask(ActionEvent e) {
						ToolsMenu.launchTag();
					}
				});

		if (icon) {
			launchSaveMessageWindowLog = new JButton(new ImageIcon(
					Vars.icons + "savelog.png"));
		} else {
			launchSaveMessageWindowLog = new JButton(
					"Save Message Window Log");
		}
		launchSaveMessageWindowLog.setFont(TruckFonts.buttonFont);
		sidePanel.add(launchSaveMessageWindowLog);
		launchSaveMessageWindowLog
				.addActionListener(new AutoMapActionListener() {
					public void uniqueTask(ActionEvent e) {
						FileMenu.saveMessageWindowLog();
					}
				});

		if (icon) {
			launchD2MWizard = new JButton(new ImageIcon(Vars.icons
					+ "dataToModel.png"));
		} else {
			launchD2MWizard = new JButton("Basic Model Wizard");
		}
		launchD2MWizard.setFont(TruckFonts.buttonFont);
		sidePanel.add(launchD2MWizard);
		launchD2MWizard.addActionListener(new AutoMapActionListener() {
			public void uniqueTask(ActionEvent e) {
				ProceduresMenu.launchDataToModelWizard();
			}
		});

		// The side panel goes in the EAST slot, so it keeps its preferred width while the center
		// area takes the rest.
		pane.add(sidePanel, BorderLayout.EAST);

		// Runs only now because it dereferences every navigation and side button field plus six
		// menu fields; calling it earlier would hit a field that is still null.
		updatePopUps();
		// Arrow keys navigate between the loaded text files
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.addKeyEventDispatcher(new KeyEventDispatcher() {

					// Registered with the current KeyboardFocusManager, so it sees key events from
					// every component in the application before they are delivered, not just this
					// frame's. Returning true consumes the event, and returning false lets normal
					// dispatch continue.
					@Override
					public boolean dispatchKeyEvent(KeyEvent e) {

						// Only KEY_PRESSED is handled; KEY_TYPED and KEY_RELEASED pass through
						// untouched. inFocus limits handling to the times this frame is the active
						// window.
						if (e.getID() == KeyEvent.KEY_PRESSED && inFocus) {
							// The message area, the root pane and the pass list combo box are
							// exempt, so arrow keys there act normally. The main text viewer is
							// not exempt, so arrow keys in it switch files rather than move the
							// caret.
							if (e.getSource() != Vars.outputViewer
									&& e.getSource() != MainWindow.this
											.getRootPane()
									&& e.getSource() != Vars.passList){

								// With no input directory set, nothing is consumed and arrow keys
								// behave normally everywhere.
								if (Vars.inputDir != null) {
									// Left goes to the previous file and Right to the next, while
									// Up jumps to the last file and Down to the first, using the
									// same TextViewer methods as the top buttons.
									switch (e.getKeyCode()) {
									case KeyEvent.VK_LEFT:
										TextViewer.upButton();

										// Returning true consumes the key press, so the focused
										// component never receives it.
										return true;
									case KeyEvent.VK_RIGHT:
										TextViewer.downButton();

										return true;
									case KeyEvent.VK_UP:
										TextViewer.endButton();

										return true;
									case KeyEvent.VK_DOWN:
										TextViewer.homeButton();

										return true;
									}
								}
							}
						}
						// Any other key, and any arrow press that failed the checks above, is left
						// to normal dispatch.
						return false;
					}
				});

		// A fixed 800 by 618 pixel size, set with setSize rather than pack, so it overrides the
		// components' preferred sizes.
		setSize(800, 618);

	}

	/***************************************************************
	 * updatePopUps()
	 *
	 * Enable or Disable the tooltip and tooltip information.
	 *
	 ****************************************************************/
	public void updatePopUps() {
		// Tooltips are shown only when Vars.popUpPref is 0; any other value clears them. The value
		// is read on every call, so calling again after it changes reapplies the choice. The
		// CEMap, Extractors and Help menus are not touched in either branch.
		if (Vars.popUpPref == 0) {

			// Menu tooltips come from Info fields, while button tooltips are fixed strings written
			// here.
			filemenu.setToolTipText(Info.fileMenu);
			editmenu.setToolTipText(Info.editMenu);
			preprocessmenu.setToolTipText(Info.preprocessMenu);
			processmenu.setToolTipText(Info.generateMenu);
			proceduresmenu.setToolTipText(Info.proceduresMenu);
			toolsmenu.setToolTipText(Info.toolsMenu);

			homeButton.setToolTipText("First Text File");
			upButton.setToolTipText("Previous Text File");
			gotoButton.setToolTipText("Go To Text File");
			downButton.setToolTipText("Next Text File");
			endButton.setToolTipText("Last Text File");

			importText.setToolTipText("Import Text");
			transformDocsToText.setToolTipText("Transform Documents to Text Files");

			applyDeleteList.setToolTipText("Apply Delete List");
			applyGeneralizationThes.setToolTipText("Apply Generalization Thesaurus");

			generateConceptList.setToolTipText("Generate Concept Lists");
			generateSemanticNetwork.setToolTipText("Generate Semantic Networks");
			generateMetaNetwork.setToolTipText("Generate Meta Networks");

			launchScriptRunnerButton.setToolTipText("Launch Script Runner");
			launchD2MWizard.setToolTipText("Data To Model Wizard");
			launchDeleteListEditor.setToolTipText("Launch DeleteList Editor");
			launchThesauriEditor.setToolTipText("Launch Thesauri Editor");
			launchTaggedTextViewer.setToolTipText("Launch Tagged Text Viewer");
			launchSaveMessageWindowLog.setToolTipText("Save Message Window Log");

		} else {

			// Setting null turns a component's tooltip off, so no empty tip appears.
			filemenu.setToolTipText(null);
			editmenu.setToolTipText(null);
			preprocessmenu.setToolTipText(null);
			processmenu.setToolTipText(null);
			proceduresmenu.setToolTipText(null);
			toolsmenu.setToolTipText(null);

			homeButton.setToolTipText(null);
			upButton.setToolTipText(null);
			gotoButton.setToolTipText(null);
			downButton.setToolTipText(null);
			endButton.setToolTipText(null);

			importText.setToolTipText(null);
			transformDocsToText.setToolTipText(null);
			applyDeleteList.setToolTipText(null);
			applyGeneralizationThes.setToolTipText(null);

			generateConceptList.setToolTipText(null);
			generateSemanticNetwork.setToolTipText(null);
			generateMetaNetwork.setToolTipText(null);
			launchScriptRunnerButton.setToolTipText(null);
			launchD2MWizard.setToolTipText(null);
			launchDeleteListEditor.setToolTipText(null);
			launchThesauriEditor.setToolTipText(null);
			launchTaggedTextViewer.setToolTipText(null);
			launchSaveMessageWindowLog.setToolTipText(null);
		}
	}

	/***********************************************************
	 * setUnionEnabled()
	 *
	 * Enable or disable the union menu items.
	 *
	 ***********************************************************/
	public void setUnionEnabled(boolean b) {
		// Puts all four union items into the same state; with false none of their actions can be
		// chosen. The fields are only set once the constructor has built the Generate menu.
		if (!b) {
			processConceptListUnion.setEnabled(false);
			processConceptNetworkUnion.setEnabled(false);
			processSemanticNetworkUnion.setEnabled(false);
			processMetaNetworkUnion.setEnabled(false);
		} else {
			processConceptListUnion.setEnabled(true);
			processConceptNetworkUnion.setEnabled(true);
			processSemanticNetworkUnion.setEnabled(true);
			processMetaNetworkUnion.setEnabled(true);
		}
	}

	/**********************************************************
	 * updateColors()
	 *
	 * Update the foreground and background colors.
	 *
	 * @param foreground Foreground color.
	 * @param background Background color.
	 **********************************************************/
	public void updateColors(Color foreground, Color background) {

		// The new colors are stored in Vars first, so components created later from Vars pick them
		// up; the existing components are then updated one by one below.
		Vars.foregroundColor = foreground;
		Vars.backgroundColor = background;

		// Only the content pane's background changes here; its foreground stays as the constructor
		// set it.
		getContentPane().setBackground(Vars.backgroundColor);

		// All nine menus are recolored here, while updatePopUps handles tooltips for only six of
		// them.
		getJMenuBar().setBackground(Vars.backgroundColor);
		filemenu.setBackground(Vars.backgroundColor);
		editmenu.setBackground(Vars.backgroundColor);
		cemapmenu.setBackground(Vars.backgroundColor);
		extractorsmenu.setBackground(Vars.backgroundColor);
		preprocessmenu.setBackground(Vars.backgroundColor);
		processmenu.setBackground(Vars.backgroundColor);
		toolsmenu.setBackground(Vars.backgroundColor);
		proceduresmenu.setBackground(Vars.backgroundColor);
		helpmenu.setBackground(Vars.backgroundColor);

		// Only the two panels and the file name field get the new background. The buttons, the
		// pass list and the two text areas keep their current colors.
		topPanel.setBackground(Vars.backgroundColor);
		sidePanel.setBackground(Vars.backgroundColor);
		Vars.fileName.setBackground(Vars.backgroundColor);

		// The foreground goes to the nine menus and the file name field only; the panels keep
		// theirs.
		filemenu.setForeground(Vars.foregroundColor);
		editmenu.setForeground(Vars.foregroundColor);
		cemapmenu.setForeground(Vars.foregroundColor);
		extractorsmenu.setForeground(Vars.foregroundColor);
		preprocessmenu.setForeground(Vars.foregroundColor);
		processmenu.setForeground(Vars.foregroundColor);
		toolsmenu.setForeground(Vars.foregroundColor);
		proceduresmenu.setForeground(Vars.foregroundColor);
		helpmenu.setForeground(Vars.foregroundColor);
		Vars.fileName.setForeground(Vars.foregroundColor);

	}

	/**
	 * Starts the window; an optional argument names the folder of text files to load.
	 */
	public static void main(String[] args) {
		// Construction can exit the JVM if the workspace directory cannot be created, before any
		// window is shown.
		MainWindow window = new MainWindow();
		// Stored before FileMenu.setInputDirectory runs, so the frame is already in
		// Vars.parentFrame when that call is made.
		Vars.parentFrame = window;
		// Only the first argument is used and any others are ignored. With no arguments the window
		// opens with the placeholder file name.
		if (args.length > 0) {
			FileMenu.setInputDirectory(args[0]);
		}
		// The window is shown last, after any input directory from the arguments has been applied.
		window.setVisible(true);
	}

}
