/*
 * Runs a Swing pile-sort window. Loose cards sit in a vertical pane on the left and piles sit in a
 * two-column grid on the right, and the finished sort can be exported as a network file. Cards
 * come from typed labels, dialogs or .csv files, and relayout() rebuilds both panes from the two
 * shared collections cardPanels and containerPanels. Network generation writes a word list, a
 * co-occurrence list and a properties file into a temporary directory tree. It then runs external
 * tool classes over that tree in separate JVMs through runProcess and copies the first file they
 * produce to the chosen destination. main reads an optional output directory and .csv file from
 * the command line before loading.
 */
package edu.cmu.casos.pilesort;

import edu.cmu.casos.automap.CSVUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * The frame is its own ActionListener for the toolbar buttons, which are told apart by the action
 * command strings set in setUpButtonPanel; menu items use their own anonymous listeners instead.
 */
public class PileSortGUI extends JFrame implements ActionListener {
	/**
	 * Vertical pane holding the toolbar, the add-card row and one wrapper per loose card; it is
	 * also the drop target for dragged panels.
	 */
	private JLayeredPane left;
	/**
	 * Holds the piles in a two-column grid, emptied and refilled by relayoutRightPanel.
	 */
	private JLayeredPane right;
	private JPanel buttonPanel;

	//model
	private TimedCardPile cardPanels; // this is our card model
	private final List<ContainerPanel> containerPanels; //this is our list
	// model

	private final DemoRootPanel rootPanel;
	/**
	 * Replaced by a fresh instance on every reset(); addFile reads cards and piles through it.
	 */
	private CardsModel cm; //this is a model to read in list(s) of cards from .csv files

	/**
	 * file1 holds the last file picked for loading; fileSave is remembered so that Save can write
	 * to the same file again without a dialog.
	 */
	private File file1, fileSave;
	/**
	 * Pile count shown as the lower bound in the Set Number of Piles prompt; reset() sets it back
	 * to DEFAULT_NUM_PILES.
	 */
	private int numPiles;

	/**
	 * When null, generateNetwork asks for a destination with a save dialog; once set, it asks only
	 * for a file name.
	 */
	private File networkOutputDir;

	/**
	 * HEIGHT and WIDTH size the window in main, and HEIGHT also gives the left pane its starting
	 * height.
	 */
	private static final int HEIGHT = 520;
	private static final int WIDTH  = 760;
	private static final int OVERLAP_X = 2;
	private static final int OVERLAP_Y = 5;
	private static final int LEFT_SPACE = 250;
	private static final int SPACE_Y = 70;
	private static final int MAX_NUM_VERTICAL_PILES=6;
	private static final int DEFAULT_NUM_PILES = 2;

	/**
	 * Created lazily by getDragAndDropPanelDataFlavor and then shared by every instance of the
	 * frame.
	 */
	private static DataFlavor dragAndDropPanelDataFlavor = null;

	public PileSortGUI() throws Exception {

		setTitle("Pile Sort");
		setBackground( Color.LIGHT_GRAY );
		setIconImage((new ImageIcon("etc" + File.separator + "icons" + File.separator + "database16.png")).getImage());

		// rootPanel must exist before reset() runs, because every ContainerPanel is built with it.
		rootPanel = new DemoRootPanel(this);

		left = new JLayeredPane();
		left.setLayout(new BoxLayout(left, BoxLayout.Y_AXIS));
		left.setTransferHandler( new DragAndDropTransferHandler() );
		// Drops onto the left pane are handled by the listener built with rootPanel and with the
		// left pane itself.
		left.setDropTarget(  new DropTarget(left, new DemoPanelDropTargetListener( rootPanel, left ) ) );
		JScrollPane scrollLeft = new JScrollPane(left);

		right = new JLayeredPane();
		// Zero rows with two columns lets GridLayout add rows as needed, so piles fill two per
		// row; five piles, for example, take three rows.
		right.setLayout(new GridLayout(0,2,10,10));
		JScrollPane scrollRight = new JScrollPane(right);

		left.setSize( new Dimension(LEFT_SPACE,HEIGHT) );

		// The button panel must exist before relayout(), since relayoutLeftPanel adds buttonPanel
		// as the first child of the left pane.
		setUpButtonPanel();

		// Horizontally the two scroll panes sit side by side; vertically they share one parallel
		// group, so both span the full height.
		GroupLayout layout = new GroupLayout( getContentPane() );
		getContentPane().setLayout( layout );
		GroupLayout.SequentialGroup horizontalGroup =
				layout.createSequentialGroup();
		horizontalGroup.addComponent( scrollLeft ).addComponent( scrollRight );
		GroupLayout.ParallelGroup verticalGroup =
				layout.createParallelGroup();
		verticalGroup.addComponent( scrollLeft ).addComponent( scrollRight );

		layout.setHorizontalGroup( horizontalGroup );
		layout.setVerticalGroup( verticalGroup );

		cardPanels = new TimedCardPile();

		containerPanels = new ArrayList<ContainerPanel>();
		// reset() calls clear() on cardPanels and containerPanels, so both fields must already be
		// assigned at this point.
		reset();

		setUpMenu(this);

		relayout();
	}

	/**
	 * Builds the toolbar; each button's action command is the exact string that actionPerformed
	 * compares against.
	 */
	private void setUpButtonPanel() {
		String imageDir = "etc"+File.separator+"icons"+File.separator;

		JButton button = new JButton( new ImageIcon( imageDir + "exit16.png" ) );
		button.setToolTipText( "Exit the Pile Sort program." );
		button.setActionCommand( "Exit" );

		button.addActionListener( this );

		JButton openButton = new JButton( new ImageIcon( imageDir + "folder16.png" ) );
		openButton.setToolTipText( "Load a file." );
		openButton.setActionCommand( "Open" );
		openButton.addActionListener( this );

		JButton addPileButton = new JButton( new ImageIcon( imageDir + "database16.png" ) );
		addPileButton.setToolTipText( "Add an empty pile." );
		addPileButton.setActionCommand( "AddPile" );
		addPileButton.addActionListener( this );

		JButton helpButton = new JButton( new ImageIcon( imageDir + "help16.png" ) );
		helpButton.setToolTipText( "Show Help Topics." );
		helpButton.setActionCommand( "Help" );
		helpButton.addActionListener( this );

		JButton generateButton = new JButton( new ImageIcon( imageDir + "network16.png" ) );
		generateButton.setToolTipText( "Create a network DyNetML file." );
		generateButton.setActionCommand( "Generate" );
		generateButton.addActionListener( this );

		buttonPanel = new JPanel();
		GroupLayout layout = new GroupLayout( buttonPanel );
		buttonPanel.setLayout( layout );
		GroupLayout.SequentialGroup horizontalGroup = layout.createSequentialGroup();
		horizontalGroup.addComponent( openButton ).addComponent( button ).addComponent( addPileButton ).addComponent( generateButton );
		GroupLayout.ParallelGroup verticalGroup = layout.createParallelGroup();
		verticalGroup.addComponent( openButton ).addComponent( button ).addComponent( addPileButton ).addComponent( generateButton );

		// linkSize gives the four buttons one common size, whatever icons they carry.
		layout.linkSize( new Component[]{ openButton, button, addPileButton, generateButton } );

		layout.setHorizontalGroup( horizontalGroup );
		layout.setVerticalGroup( verticalGroup );
	}

	/*
	 * starts over with a fresh card model, no loose cards and the default
	 * number of empty piles
	 */
	private void reset() {
		cm = new CardsModel();

		cardPanels.clear();
		containerPanels.clear();

		numPiles = DEFAULT_NUM_PILES;
		// The loop runs from 1 to numPiles inclusive, so with DEFAULT_NUM_PILES of 2 it creates
		// exactly two empty piles.
		for( int i=1; i<=numPiles; i++ ) {

			containerPanels.add( new ContainerPanel( rootPanel) );
		}

	}

	// these methods cause the view to "relayout" the button panel and the panels on the right.
	/*
	 * Swing equivalent of repaint()
	 */
	protected void relayout() {
		// Both panes are emptied and refilled from the model collections; validate() then lays out
		// the new children and repaint() redraws them.
		relayoutLeftPanel();
		relayoutRightPanel();
		validate();
		repaint();
	}

	private void relayoutLeftPanel() {
		// Everything is removed and added again, so the order of the adds is the order on screen:
		// toolbar, add-card row, then the loose cards in cardPanels iteration order.
		left.removeAll();

		left.add( buttonPanel );

		relayoutAddCard();
		Iterator iter = cardPanels.iterator();
		CardPanel cardPanel;
		while( iter.hasNext() ) {
			cardPanel = (CardPanel) iter.next();
			// Each card gets its own FlowLayout wrapper, which keeps it at its preferred size
			// inside the BoxLayout.
			JPanel wrapperPanel = new JPanel();
			wrapperPanel.setLayout( new FlowLayout() );
			wrapperPanel.add( cardPanel );
			left.add( wrapperPanel );
		}
	}

	/**
	 * A new text field is built on every relayout, so any label typed but not yet submitted is
	 * lost when the panes are rebuilt.
	 */
	private void relayoutAddCard() {
		JPanel addCardPanel = new JPanel();
		addCardPanel.setLayout( new FlowLayout());

		final JTextField newCardText = new JTextField(15);

		newCardText.setToolTipText("Enter the label for a card.");


		newCardText.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent e) {

			}

			// Pressing the mouse in the field empties it, so each click starts a new label from
			// scratch.
			public void mousePressed(MouseEvent e) {
				newCardText.setText("");
			}

			public void mouseEntered(MouseEvent e) {

			}
			public void mouseExited(MouseEvent e) {

			}
			public void mouseReleased(MouseEvent e) {

			}

		});


		/*
		 ** Code to allow <Enter> to add new card
		 * */
		newCardText.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Card card;
				if(e.getSource()==newCardText) {
					// The Enter path trims the label and ignores blank input, so "  Dog " becomes
					// a card titled "Dog" and a label of only spaces adds nothing.
					String newText = newCardText.getText().trim();
					if (!newText.isEmpty()) {
						// The Card is built only for its title, which is all that the new
						// CardPanel receives.
						card = new Card( newText, "" );

						cardPanels.addCard( new CardPanel( card.getTitle() ) );

						newCardText.setText("");

						relayout();

						newCardText.requestFocusInWindow();
					}
				}


			}
		});

		JButton addCardButton = new JButton("Add Card");
		addCardButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Card card;

				// Unlike the Enter path, the button checks only for the exact empty string and
				// keeps any surrounding spaces in the title.
				String newText = newCardText.getText();
				if (!newText.equals("")) {

					String heading =newCardText.getText();
					String body ="";
					card = new Card(heading, body);

					cardPanels.addCard(new CardPanel(card.getTitle()));

					newCardText.setText("");

					relayout();
					newCardText.requestFocusInWindow();
				}

			}
		});

		addCardPanel.add(newCardText);
		addCardPanel.add(addCardButton);

		left.add(addCardPanel);
	}

	private void relayoutRightPanel() {
		right.removeAll();

		// Piles appear in containerPanels order, filling the two grid columns row by row.
		for (int i = 0; i < containerPanels.size(); i++) {
			ContainerPanel containerPanel = (ContainerPanel) containerPanels.get(i);
			JPanel wrapperPanel = new JPanel();
			wrapperPanel.setLayout( new FlowLayout() );
			wrapperPanel.add( containerPanel );

			right.add(wrapperPanel);
		}
	}

	/**
	 * The MIME type for JVM-local object references means a drag hands over a reference to the
	 * panel object inside this process, not a serialized copy; the flavor is created on first use
	 * and cached in the static field.
	 */
	public static DataFlavor getDragAndDropPanelDataFlavor() throws Exception {
		if( dragAndDropPanelDataFlavor == null ) {
			dragAndDropPanelDataFlavor =
					new DataFlavor("application/x-java-jvm-local-objectref;class=edu.cmu.casos.pilesort.DragAndDropPanel");
		}
		return dragAndDropPanelDataFlavor;
	}

	/**
	 * Returns the live collection itself, so callers that change it must call relayout() for the
	 * change to show.
	 */
	public TimedCardPile getCardPanels() { return cardPanels; }

	public List<ContainerPanel> getContainerPanels() { return containerPanels; }


	// this function handles the button action.
	public void actionPerformed(ActionEvent ev) {
		// The toolbar "Open" appends the cards from a chosen .csv file without calling reset(),
		// unlike the File > Open menu item, which replaces everything.
		if (ev.getActionCommand().equals("Open")) {
			addCards();
		} else if (ev.getActionCommand().equals("Exit")) {
			// dispose() closes only this frame, while the Exit menu item ends the whole JVM with
			// System.exit.
			dispose();
		} else if (ev.getActionCommand().equals("AddPile")) {
			try {
				containerPanels.add( new ContainerPanel( rootPanel) );
				// numPiles is raised with each new pile, so the Set Number of Piles prompt starts
				// from the real count.
				numPiles++;
				relayout();
			} catch (Exception e) {
				System.out.println("EXCEPTION " + e);
			}
		} else if (ev.getActionCommand().equals("Generate")) {

			// Generation is refused only when there are no loose cards and every pile is empty; a
			// single card anywhere is enough to go on.
			if (cardPanels.isEmpty() && isContainersEmpty()) {
				JOptionPane.showMessageDialog(getGUI(), "Please add cards to the empty piles before generating a Network.", "NOTICE", JOptionPane.WARNING_MESSAGE );
				return;
			}

			// The wait cursor covers generateNetwork, which blocks this thread while the external
			// tool classes run and are waited for.
			setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
			generateNetwork();
			setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );

		} else if (ev.getActionCommand().equals("Help")) {

		}

	}

	/**
	 * Builds the File, Edit, Generate and Help menus on jf, and wires each item to its own
	 * anonymous listener.
	 */
	public void setUpMenu(PileSortGUI jf) {
		//Where the GUI is created:
		JMenuBar menuBar;
		JMenu menu;
		JMenuItem menuItem;

		//Create the menu bar.
		menuBar = new JMenuBar();
		jf.setJMenuBar(menuBar);

		String imageDir = "etc"+File.separator+"icons"+File.separator;

		//Build the first menu.
		menu = new JMenu("File");
		menuBar.add(menu);

		menuItem = new JMenuItem("Open", new ImageIcon(imageDir+"import.png") );
		menu.add(menuItem);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser fc = new JFileChooser();
				fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fc.setMultiSelectionEnabled(false);
				fc.setAcceptAllFileFilterUsed(false);
				// Directories stay visible so the user can browse, and regular files show only if
				// their name ends in ".csv"; the match is case-sensitive, so "CARDS.CSV" is
				// hidden.
				fc.addChoosableFileFilter(new javax.swing.filechooser.FileFilter() {
					public boolean accept(File f) {
						if( f.isDirectory() )
							return true;
						else if( f.isFile() && f.getName().endsWith(".csv") )
							return true;
						else
							return false;
					}
					public String getDescription() {
						return ".csv";
					}
				});
				fc.setFileHidingEnabled(false);
				fc.setDialogTitle("Select Input .csv File");
				fc.setApproveButtonText("Select");

				int returnVal = fc.showOpenDialog( getGUI() );
				if( returnVal == JFileChooser.APPROVE_OPTION ) {
					// reset() runs before loading, so the chosen file replaces all loose cards and
					// piles instead of adding to them.
					reset();
					file1 = fc.getSelectedFile();
					addCards(file1);
				}


			}
		});

		menuItem = new JMenuItem("Add");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser fc = new JFileChooser();
				int returnVal = fc.showOpenDialog(null);

				if (returnVal == JFileChooser.APPROVE_OPTION) {
					file1 = fc.getSelectedFile();
					addFile(file1);
				}

			}
		});

		menuItem = new JMenuItem("Save");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Save writes to the remembered fileSave without a dialog; if no file has been
				// chosen yet, it asks, and a cancelled chooser leaves fileSave unset.
				if (null != fileSave) {
					PileSortGUI.this.saveAs(fileSave);
				}
				else {
					JFileChooser fc = new JFileChooser();
					int returnVal = fc.showSaveDialog(null);

					if (returnVal == JFileChooser.APPROVE_OPTION) {
						fileSave = fc.getSelectedFile();
						PileSortGUI.this.saveAs(fileSave);
					}
				}
			}
		});

		menuItem = new JMenuItem("Save As");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser fc = new JFileChooser();
				int returnVal = fc.showSaveDialog(null);

				if (returnVal == JFileChooser.APPROVE_OPTION) {
					// Save As always asks, and the new file becomes the target of later Saves.
					fileSave = fc.getSelectedFile();
					PileSortGUI.this.saveAs(fileSave);
				}
			}
		});

		menuItem = new JMenuItem("Exit", new ImageIcon(imageDir+"exit.png"));
		menu.add(menuItem);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				System.exit(0);
			}
		});

		//Build the edit menu.
		menu = new JMenu("Edit");
		menuBar.add(menu);

		menuItem = new JMenuItem("Add Blank Card");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					String heading = JOptionPane.showInputDialog(null,
							"Enter the title for the card",
							"Configuration",
							JOptionPane.QUESTION_MESSAGE);
					// Cancelling returns null and an empty title is ignored, so only non-empty
					// titles become cards; spaces are kept as typed.
					if( null != heading && heading.length() > 0 ) {
						Card card = new Card(heading, "");
						cardPanels.addCard(new CardPanel(card.getTitle()));

						relayout();
					}
				} catch (Exception e) {
					System.out.println("EXCEPTION " + e);
				}
			}
		});

		menuItem = new JMenuItem("Add Cards from .csv File");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addCards();
			}
		});

		menuItem = new JMenuItem("Add Meta Information to Top Card");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Meta information needs a loose card to attach to; cards already in piles are not
				// considered.
				if (cardPanels.isEmpty()) {
					JOptionPane.showMessageDialog(getGUI(), "There are no cards to which to add meta-information.", "WARNING", JOptionPane.WARNING_MESSAGE);
					return;
				}

				String meta = JOptionPane.showInputDialog(getGUI(),"Enter meta-information for the top card." );
				if( meta == null )
					return;
				// The input is trimmed and blank input is dropped, so cancelling or entering only
				// spaces leaves the top card unchanged.
				meta = meta.trim();
				if( meta.isEmpty() ) {
					return;
				}

				// The target is whatever cardPanels reports as its top card at this moment.
				cardPanels.getTopCard().setMetaInformation( meta );

			}
		} );

		menuItem = new JMenuItem("Add Empty Pile", new ImageIcon(imageDir+"pilesort.png"));
		menu.add(menuItem);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					containerPanels.add( new ContainerPanel( rootPanel) );
					numPiles++;
					relayout();
				} catch (Exception e) {
					System.out.println("EXCEPTION " + e);
				}
			}
		});

		menuItem = new JMenuItem("Set Number of Piles");
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Cancelling passes null to parseInt, and non-numeric text also fails; either
					// way an exception is thrown, the catch prints it and the piles stay as they
					// are.
					int num = Integer.parseInt(
							JOptionPane.showInputDialog(getGUI(), "Enter the number of piles (must be greater than " + numPiles + ") ",
									"Configuration",
									JOptionPane.QUESTION_MESSAGE));

					// Piles can only be added here, never removed. With numPiles at 2, entering 5
					// adds piles 3 to 5 and sets numPiles to 5, while entering 2 or less does
					// nothing.
					if(num > numPiles) {
						for( int i=numPiles+1; i<=num; i++)
							containerPanels.add( new ContainerPanel( rootPanel) );
						numPiles = num;
						relayout();
					}
				} catch (Exception ex) {
					System.out.println("EXCEPTION " + ex);
				}

			}
		} );

		menu = new JMenu( "Generate" );

		menuItem = new JMenuItem( "Network DyNetML File", new ImageIcon( imageDir + "metanet.png" ) );
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Uses the same empty check and wait-cursor wrapping as the toolbar Generate
				// button.
				if( cardPanels.isEmpty() && isContainersEmpty() ) {
					JOptionPane.showMessageDialog(getGUI(), "Please add cards to the empty piles before generating a Network.", "NOTICE", JOptionPane.WARNING_MESSAGE );
					return;
				}

				{
					Cursor cursor = new Cursor( Cursor.WAIT_CURSOR );
					setCursor( cursor );
				}
				generateNetwork();
				{
					Cursor cursor = new Cursor( Cursor.DEFAULT_CURSOR );
					setCursor( cursor );
				}

			}
		} );

		menu.add( menuItem );

		menuBar.add( menu );

		//Build the help menu.
		menu = new JMenu("Help");

		menuItem = new JMenuItem("About Pile Sort Viewer", new ImageIcon(imageDir+"aboutpilesort.png"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JOptionPane.showMessageDialog(getGUI(), "Pile Sort Viewer 3.0.8 j\nCopyright 2008-2011\nExample Institute\nhttp://www.pilesort.example",
						"Pile Sort Viewer",JOptionPane.PLAIN_MESSAGE);
			}
		});
		menu.add(menuItem);

		menuItem = new JMenuItem("Help", new ImageIcon(imageDir+"help.png"));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {


			}
		});

		menuBar.add(menu);
	}

	/**
	 * Lets the user pick one .csv file and appends its cards to the loose pile; existing cards and
	 * piles are kept.
	 */
	private void addCards() {

		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.addChoosableFileFilter( new javax.swing.filechooser.FileFilter() {

			public boolean accept( File f ) {
				if( f.isDirectory() ) {
					return true;
				} else if(  f.getName().endsWith(".csv") ) {
					return true;
				} else {
					return false;
				}
			}

			public String getDescription() {
				return "*.csv";
			}

		} );
		fileChooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
		fileChooser.setMultiSelectionEnabled( false );
		fileChooser.setDialogTitle("Select Input .csv File");
		fileChooser.setApproveButtonText("Select");

		int returnVal = fileChooser.showOpenDialog( this );

		// The chooser result is compared with JOptionPane.OK_OPTION, which has the same value 0 as
		// JFileChooser.APPROVE_OPTION, so this branch runs when the user confirms the dialog.
		if( returnVal == JOptionPane.OK_OPTION ) {

			File file =  fileChooser.getSelectedFile();
			addCards( file );
		}
	}

	/**
	 * Reads the file as UTF-8, one card per line, and appends the cards to the loose pile. On an
	 * IOException, one error dialog is shown, the cards read so far stay added and no relayout
	 * happens.
	 */
	private void addCards(File file) {
		// Reading in each line of file to store in cardList
		BufferedReader fileReader;
		CardPanel cardPanel;

		try {
			fileReader = new BufferedReader( new InputStreamReader( new FileInputStream( file ), "UTF-8" ) );
			String str, title, meta;
			str = fileReader.readLine();


			while (str != null) {
				// CSVUtils.getColumns splits each line. The first column is the title and the
				// second the meta information, and further columns are ignored: "Dog,mammal,x"
				// gives Dog with meta mammal, and "Cat" gives a card titled Cat.
				ArrayList<String> values = CSVUtils.getColumns(str);
				if( values.size() >= 2 ) {
					title = values.get(0);
					meta = values.get(1);
					cardPanel = new CardPanel( title, meta );
				} else if( values.size() > 0 ) {
					title = values.get(0);
					cardPanel = new CardPanel( title );
				} else {
					cardPanel = null;
				}

				cardPanels.addCard(cardPanel);
				str = fileReader.readLine();
			}

			// shuffle() is called once, after every line has been added, and before the panes are
			// rebuilt.
			cardPanels.shuffle();

			relayout();
			JOptionPane.showMessageDialog( this, "Cards loaded successfully.", "SUCCESS", JOptionPane.INFORMATION_MESSAGE );

		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this, "An error occurred while attempting to add cards.", "ERROR", JOptionPane.ERROR_MESSAGE );
			ex.printStackTrace();
		}
	}

	/**
	 * Gives the anonymous listeners a plain way to pass this frame as the parent of a dialog.
	 */
	private PileSortGUI getGUI() {
		return this;
	}

	/**
	 * Returns true when every pile has no cards, and also when there are no piles at all.
	 */
	private boolean isContainersEmpty() {
		for( int i=0; i<containerPanels.size(); i++ ) {
			ArrayList cardPanelList = containerPanels.get(i).getCards();
			if( !cardPanelList.isEmpty() ) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Chooses a destination, builds a temporary directory tree, then runs the stages in order: the
	 * concept list, then the semantic list and properties, then the network tool, which reads all
	 * three directories. A failing stage returns early, so nothing is written to the destination.
	 */
	private void generateNetwork() {

		try {

			File destDir = null;
			String networkFileName = null;

			if( networkOutputDir == null ) {
				JFileChooser fc = new JFileChooser( System.getProperty("user.dir") );
				fc.setDialogTitle("Select Output Directory for the Network File");
				fc.setApproveButtonText("Select");
				// With FILES_ONLY in a save dialog the user names a file; its parent becomes
				// destDir and its name the network file name, with ".xml" added if missing, so
				// "result" becomes "result.xml".
				fc.setFileSelectionMode( JFileChooser.FILES_ONLY );
				fc.setMultiSelectionEnabled( false );
				fc.setAcceptAllFileFilterUsed( false );
				fc.addChoosableFileFilter(new javax.swing.filechooser.FileFilter() {
					public boolean accept(File f) {
						if( f.isDirectory() ) {
							return true;
						} else if( f.isFile() && f.getName().endsWith(".xml") ) {
							return true;
						} else {
							return false;
						}
					}
					public String getDescription() {
						return "*.xml";
					}
				});


				int returnVal = fc.showSaveDialog( this );

				if( returnVal != JFileChooser.APPROVE_OPTION ) {
					return;
				}

				destDir = fc.getSelectedFile().getParentFile();

				networkFileName = fc.getSelectedFile().getName();
				if( ! networkFileName.endsWith(".xml") ) {
					networkFileName += ".xml";
				}

			} else {

				destDir = networkOutputDir;

				while( networkFileName == null ) {
					// Cancelling the name prompt falls back to "Network.xml", so the loop body
					// runs once and always ends with a name ending in ".xml".
					networkFileName = JOptionPane.showInputDialog( this, "Please specify a file name for the network.", getTitle(), JOptionPane.INFORMATION_MESSAGE );

					if( networkFileName == null ) {
						networkFileName = "Network.xml";
					} else if( !networkFileName.endsWith(".xml") ) {
						networkFileName += ".xml";
					}
				}

			}

			// mkdir creates only the last path element, so a destination whose parent is also
			// missing ends here with the error dialog.
			if (!destDir.exists() && !destDir.mkdir() ) {
				JOptionPane.showMessageDialog(this, "Error: Could not create specified directory.", "ERROR", JOptionPane.ERROR_MESSAGE );
				return;
			}

			// createTempFile yields a unique name; deleting that file and creating a directory in
			// its place gives a fresh work directory for this run.
			File outputDir = File.createTempFile("Network", "tmp");
			outputDir.delete();

			if( ! outputDir.mkdir() ) {
				JOptionPane.showMessageDialog(this, "Error: Could not create temporary output directory.", "ERROR", JOptionPane.ERROR_MESSAGE );
				return;
			}
			// deleteOnExit removes paths in reverse order of registration, so registering each
			// directory before its contents lets the contents go first and the emptied directories
			// after them.
			outputDir.deleteOnExit();

			File concListDir = new File( outputDir.getPath() + File.separator + "conceptList");
			if (!concListDir.mkdir() ) {
				JOptionPane.showMessageDialog(this, "Error: Could not create temporty Concept List directory.", "ERROR", JOptionPane.ERROR_MESSAGE );
				return;
			}
			concListDir.deleteOnExit();
			File wordListDir = new File( outputDir.getPath() + File.separator + "wordList");
			if (!wordListDir.mkdir() ) {
				JOptionPane.showMessageDialog(this, "Error: Could not create temporary Word List directory.", "ERROR", JOptionPane.ERROR_MESSAGE );
				return;
			}
			wordListDir.deleteOnExit();

			//create "piles.csv" in wordList directory
			File wordListFile = new File( wordListDir, "piles.csv" );
			wordListFile.deleteOnExit();

			// The concept list must come first: createConceptList writes wordListFile and runs the
			// concept list tool into concListDir, which the network tool reads later.
			if (!createConceptList(wordListDir, wordListFile, concListDir, outputDir)) {
				return;
			}

			File semListDir = new File( outputDir.getPath() + File.separator + "semanticList");
			if (!semListDir.mkdir() ) {
				JOptionPane.showMessageDialog(this, "Error: Could not create temporary Semantic List directory.", "ERROR", JOptionPane.ERROR_MESSAGE );
				return;
			}
			semListDir.deleteOnExit();
			File semListFile = new File( semListDir, "piles.csv" );
			semListFile.deleteOnExit();
			// The semantic list and the properties file are built from the in-memory piles alone
			// and do not depend on the concept list output.
			if (!createSemanticLists(semListFile)) {
				JOptionPane.showMessageDialog(this, "Error: An internal processing error has occurred while generating a Network.", "ERROR", JOptionPane.ERROR_MESSAGE );
				return;
			}

			File propertiesDir = new File( outputDir.getPath() + File.separator + "properties");
			if (!propertiesDir.mkdir() ) {
				JOptionPane.showMessageDialog(this, "Error: Could not create temporary Properties directory.", "ERROR", JOptionPane.ERROR_MESSAGE );
				return;
			}
			propertiesDir.deleteOnExit();
			File propertiesFile = new File(propertiesDir, "piles.csv");
			propertiesFile.deleteOnExit();
			if (!createPropertiesFile(propertiesFile)) {
				JOptionPane.showMessageDialog(this, "Error: An internal processing error has occurred while generating a Network.", "ERROR", JOptionPane.ERROR_MESSAGE );
				return;
			}

			File netDir = new File( outputDir.getPath() + File.separator + "Net");
			if (!netDir.mkdir() ) {
				JOptionPane.showMessageDialog(this, "Error: Could not create temporary Network directory.", "ERROR", JOptionPane.ERROR_MESSAGE );
				return;
			}
			netDir.deleteOnExit();

			// The network tool receives the concept list, semantic list and properties directories
			// and writes into netDir; all four arguments here are directories, whatever the
			// parameter names in createSemanticNetwork say.
			if (!createSemanticNetwork(concListDir, semListDir, propertiesDir, netDir)) {
				return;
			}

			// Only the first file listed in netDir is copied; an empty netDir ends generation with
			// no message.
			File[] files = netDir.listFiles();
			if (files.length == 0) {
				//error, no network file was created.
				return;
			}

			if (!copyFileTo( files[0], destDir, networkFileName)) {
				return;
			}

			JOptionPane.showMessageDialog(this, "Network successfully created and saved to directory\n\"" + destDir.getPath() + "\".", "NOTICE", JOptionPane.INFORMATION_MESSAGE );
		} catch (IOException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Writes a word list with the header "concept" and one quoted title per loose card and per
	 * card in each pile, repeats included. Meanwhile it collects, per quoted title, the seconds on
	 * top, the pile titles and the meta information. It then runs the concept list tool and
	 * rewrites every file it produced, adding those three values as columns and dropping
	 * gram_type.
	 */
	private boolean createConceptList(File wordListDir, File wordListFile, File concListDir, File outputDir) {

		HashMap<String, String> cardToSeconds = new HashMap<String, String>();
		HashMap<String, String> cardToPiles = new HashMap<String, String>();
		HashMap<String, String> cardToMeta = new HashMap<String, String>();

		try {
			BufferedWriter bufferedWriter = new BufferedWriter( new OutputStreamWriter( new FileOutputStream( wordListFile.getPath() ), "UTF-8" ) );
			bufferedWriter.write("concept");
			bufferedWriter.newLine();

			String card;
			CardPanel cardPanel;
			int numCardsInPile = 0;

			for( Iterator cards = cardPanels.iterator(); cards.hasNext(); ) {
				cardPanel = (CardPanel) cards.next();

				// Keys include the surrounding quotes; the lookup further down uses the first
				// column of each output row exactly as it stands.
				card = "\"" + cardPanel.getLastCard().getTitle() + "\"";
				// %.02f keeps two decimals, so 3.5 seconds is stored as "3.50".
				cardToSeconds.put( card, String.format( "%.02f", cardPanel.getSecondsOnTop() ) );
				// Loose cards start their pile entry as a single space, so a card that is both
				// loose and in pile Animals ends up with " ,Animals".
				cardToPiles.put( card, " " );
				cardToMeta.put( card, cardPanel.getMetaInformation() );

				bufferedWriter.write(card);
				bufferedWriter.newLine();

				numCardsInPile++;
			}

			for( int i=0; i<containerPanels.size(); i++ ) {
				//we are going through all the piles
				ContainerPanel containerPanel = (ContainerPanel) containerPanels.get(i);

				String pileTitle = containerPanel.getPileTitle();

				for( int j=0; j<containerPanel.getCards().size(); j++ ) {
					//go through all the cards in a pile
					//for example, get the second card in the first pile

					CardPanel cardP = (CardPanel) containerPanel.getCardPanels().get(j);

					Card co = (Card)containerPanel.getCards().get(j);

					card = "\"" + co.getTitle() + "\"";

					String currentCardToSecond = "";
					//get timer info map
					if( cardToSeconds.containsKey( card ) ) {
						//Maps up the cards to the times each card was ontop of the pile.
						currentCardToSecond = (String)cardToSeconds.get( card );

						String newTime = String.format( "%.02f", cardP.getSecondsOnTop() );

						// Repeated titles build up comma-separated times: a loose Dog at 3.50 and
						// a piled Dog at 1.20 give "3.50,1.20".
						cardToSeconds.put( card, currentCardToSecond + "," + newTime );

					} else {
						String newTime = String.format( "%.02f", cardP.getSecondsOnTop() );

						cardToSeconds.put( card, newTime );

					}


					String currentPile = "";
					//get cards map
					if( cardToPiles.containsKey( card ) ) {
						currentPile = cardToPiles.get( card );
						String newPile;
						// contains is a substring test, so pile title "Pets" is not appended when
						// the entry already holds "Pets2".
						if( !currentPile.contains(pileTitle) ) {
							newPile = currentPile + "," + pileTitle;
						} else {
							newPile = currentPile;
						}
						cardToPiles.put( card, newPile );


					} else {
						cardToPiles.put( card, pileTitle );
					}

					String currentCardToMeta = "";
					//get meta info map
					if( cardToMeta.containsKey( card ) ) {
						currentCardToMeta = (String)cardToMeta.get( card );
						String newCardToMeta = "";
						// Concatenating with "" turns a null meta value into the text "null"
						// instead of failing.
						newCardToMeta = cardP.getMetaInformation() + "";

						cardToMeta.put( card, currentCardToMeta + "," + newCardToMeta );

					} else {
						String newCardToMeta = "";
						newCardToMeta = cardP.getMetaInformation() + "";

						cardToMeta.put( card, newCardToMeta );

					}

					bufferedWriter.write(card);
					bufferedWriter.newLine();
				}
			}
			bufferedWriter.close();

		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}

		// run the AutoMap concept list tool on the word list

		String[] param = new String[3];
		// The concept list tool reads wordListDir and writes to concListDir; "single" is passed
		// unchanged as its third argument.
		param[0] = wordListDir.getPath();
		param[1] = concListDir.getPath();
		param[2] = "single";
		boolean success = runProcess("edu.cmu.casos.automap.ConceptList", param);
		if (!success) {
			JOptionPane.showMessageDialog(this, "Error: An internal processing error has occurred while generating a Network.", "ERROR", JOptionPane.ERROR_MESSAGE );
			return false;
		}

		File[] files = concListDir.listFiles();
		for (int k = 0; k < files.length; k++) {
			files[k].deleteOnExit();

			try {
				BufferedReader fileReader = new BufferedReader( new InputStreamReader( new FileInputStream( files[k] ), "UTF-8" ) );
				ArrayList<String> lines = new ArrayList<String>();
				String line = fileReader.readLine();
				while ( line != null) {
					lines.add(line);
					line = fileReader.readLine();
				}
				fileReader.close();

				BufferedWriter bufferedWriter = new BufferedWriter( new OutputStreamWriter( new FileOutputStream( files[k] ), "UTF-8" ) );
				// The first line of each output file is its header; the three new column names are
				// appended to it before gram_type is searched for.
				String heading = (String)lines.get(0);
				heading += ",seconds_on_top";
				heading += ",containing_pile";
				heading += ",meta_information";

				// gramTypePosition stays -1 when no header is named gram_type, and then no column
				// is dropped.
				int gramTypePosition = -1;
				String[] headers = heading.split(",");
				String newHeader = "";
				for (int i = 0; i < headers.length; i++) {
					if( headers[i].equals("gram_type") ) {
						gramTypePosition = i;
					} else {
						// The header is rebuilt without gram_type, so
						// "a,gram_type,b,seconds_on_top,containing_pile,meta_information" becomes
						// "a,b,seconds_on_top,containing_pile,meta_information".
						if( i+1 == headers.length ) {
							newHeader += headers[i];
						} else {
							newHeader += headers[i] + ",";
						}
					}
				}
				bufferedWriter.write(newHeader);
				bufferedWriter.newLine();

				for (int i = 1; i < lines.size(); i++) {
					String l = (String)lines.get(i);
					// Data rows are split on plain commas and skip the column at the gram_type
					// index found in the header; each kept column ends with a comma, ready for the
					// three new values.
					String[] columns = l.split(",");
					String newLine = new String();
					for (int j = 0; j < columns.length; j++) {
						if( j != gramTypePosition ) {
							newLine += columns[j] + ",";
						}
					}

					// The three added values are looked up by the row's first column and each is
					// wrapped in quotes.
					String ss = (String)cardToSeconds.get(columns[0]);
					newLine += "\"" + ss + "\",";

					newLine += "\"" + (String)cardToPiles.get(columns[0]) + "\",";
					newLine += "\"" + (String)cardToMeta.get(columns[0]) + "\"";

					bufferedWriter.write(newLine);
					bufferedWriter.newLine();


				}
				bufferedWriter.close();

			} catch (IOException ex) {
				ex.printStackTrace();
				return false;
			}

		}
		return true;
	}

	/**
	 * Writes one "title,UNKNOWN" line per loose card and one "title,knowledge" line per piled
	 * card, with no header line.
	 */
	private boolean createMetaThesaurus(File metaThesaurusFile) {

		try {
			BufferedWriter bufferedWriter = new BufferedWriter( new OutputStreamWriter( new FileOutputStream( metaThesaurusFile.getPath() ), "UTF-8" ) );
			CardPanel cardPanel;

			for( Iterator cards = cardPanels.iterator(); cards.hasNext(); ) {
				cardPanel = (CardPanel) cards.next();

				bufferedWriter.write( cardPanel.getLastCard().getTitle() + "," + "UNKNOWN");
				bufferedWriter.newLine();
			}

			for( int i=0; i<containerPanels.size(); i++ ) {
				//we are going through all the piles
				ContainerPanel containerPanel = (ContainerPanel) containerPanels.get(i);

				for( int j=0; j<containerPanel.getCards().size(); j++ ) {
					//go through all the cards in a pile
					//for example, get the second card in the first pile
					Card cardObj = (Card) containerPanel.getCards().get(j);

					bufferedWriter.write( cardObj.getTitle() + "," + "knowledge" );
					bufferedWriter.newLine();
				}
			}
			bufferedWriter.close();

		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}

		return true;
	}


	/**
	 * Runs the add-meta tool class with the thesaurus, properties and output paths plus "meta",
	 * then marks each file it produced for deletion at exit.
	 */
	private boolean createMetaNetworkList(File outputDir, File thesaurusFile, File propertiesFile) {

		//add-meta method needs 4 arguments
		String[] param4 = new String[4];
		param4[0] = thesaurusFile.getPath();
		param4[1] = propertiesFile.getPath();
		param4[2] = outputDir.getPath();
		param4[3] = "meta";
		boolean success = runProcess("edu.cmu.casos.automap.AddMeta", param4);
		if (!success) {
			JOptionPane.showMessageDialog(this, "Error: An internal processing error has occurred while generating a Network.", "ERROR", JOptionPane.ERROR_MESSAGE );
			return false;
		}

		File[] files = outputDir.listFiles();
		for (int k = 0; k < files.length; k++) {
			files[k].deleteOnExit();
		}

		return true;
	}

	/**
	 * Counts how often two cards share a pile and writes the counts as concept,concept,frequency
	 * rows.
	 */
	private boolean createSemanticLists(File semListFile) {

		HashMap<String, Integer> cardToFrequency = new HashMap<String,Integer>();

		String card1, card2, semanticEdge, reverseEdge;

		for (int i = 0; i < containerPanels.size(); i++) {

			// row, list num
			ArrayList cards = containerPanels.get(i).getCards();
			for (int j = 0; j < cards.size(); j++) {

				card1 = ( ( Card ) cards.get(j) ).getTitle();
				// Every ordered pair (j,k) with j≠k is visited, so each pair in a pile is counted
				// twice. Pile [A,B] sets "A,B" to 1, then for "B,A" finds the reverse key and
				// raises "A,B" to 2; two piles that both hold A and B give 4.
				for (int k = 0; k < cards.size(); k++) {
					if (j != k) {
						card2 = ( ( Card ) cards.get(k) ).getTitle();
						semanticEdge = card1 + "," + card2;
						reverseEdge = card2 + "," + card1;

						// Both orders are checked so that both orders of a pair land on
						// one entry instead of two.
						if (cardToFrequency.containsKey(semanticEdge)) {
							cardToFrequency.put(semanticEdge, cardToFrequency.get(semanticEdge).intValue() + 1);
						} else if (!cardToFrequency.containsKey(reverseEdge)) {
							cardToFrequency.put(semanticEdge, 1);
						} else {
							int frequency = cardToFrequency.get(reverseEdge).intValue();
							// new frequency
							frequency++;
							cardToFrequency.put(reverseEdge, frequency);
						}
					}
				}
			}
		}

		// write to file
		// concept, concept, frequency
		try {
			BufferedWriter bufferedWriter = new BufferedWriter( new OutputStreamWriter( new FileOutputStream( semListFile ), "UTF-8" ) );
			bufferedWriter.write("concept,concept,frequency");
			bufferedWriter.newLine();

			// HashMap iteration order is unspecified, so the row order in the file is not fixed;
			// each key is split back into its two titles, and each title is quoted.
			Iterator iterKeys = cardToFrequency.keySet().iterator();
			while (iterKeys.hasNext()) {
				String entry = (String)iterKeys.next();

				String[] vals = entry.split(",");

				String row = "";
				row += "\"" + vals[0] + "\",";
				row += "\"" + vals[1] + "\",";
				row += cardToFrequency.get(entry);

				bufferedWriter.write(row);
				bufferedWriter.newLine();
			}
			bufferedWriter.close();

		} catch ( IOException ex ) {
			ex.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Writes two rows with no header: the total number of cards and the number of piles.
	 */
	private boolean createPropertiesFile(File propertiesFile) {

		// counts every card, both the loose ones and those already in piles

		try {
			BufferedWriter bufferedWriter = new BufferedWriter( new OutputStreamWriter( new FileOutputStream( propertiesFile.getPath() ), "UTF-8" ) );

			int numCards = 0;

			for( Iterator iter = cardPanels.iterator(); iter.hasNext(); ) {
				CardPanel cardPanel = (CardPanel) iter.next();
				// Loose panels holding 1, 1 and 1 cards plus piles of 2 and 4 give "Number of
				// cards,9" and "Number of piles,2".
				numCards += cardPanel.getCards().size();
			}

			for( int i=0; i<containerPanels.size(); i++ ) {
				numCards += containerPanels.get(i).getCards().size();
			}
			bufferedWriter.write("Number of cards," + numCards );
			bufferedWriter.newLine();
			bufferedWriter.write("Number of piles," + containerPanels.size()  );
			bufferedWriter.newLine();
			bufferedWriter.close();

		} catch ( IOException ex ) {
			ex.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Runs the network tool class with four paths and "false" and waits for it. On success it
	 * marks every file in outputDir for deletion at exit; generateNetwork copies one of them out
	 * before the JVM ends.
	 */
	private boolean createSemanticNetwork(File concDir, File concListFile, File propertiesFile, File outputDir) {
		String[] param = new String[5];
		param[0] = concDir.getPath();
		param[1] = concListFile.getPath();
		param[2] = propertiesFile.getPath();
		param[3] = outputDir.getPath();
		param[4] = "false";
		boolean success = runProcess("edu.cmu.casos.automap.GenerateMetaNetwork", param);
		if (!success) {
			JOptionPane.showMessageDialog(this, "Error: An internal processing error has occurred while generating a Network.", "ERROR", JOptionPane.ERROR_MESSAGE );
			return false;
		}


		File[] files = outputDir.listFiles();
		for (int k = 0; k < files.length; k++) {
			files[k].deleteOnExit();
		}

		return true;

	}

	/**
	 * Copies in to destDir/fileName and asks before overwriting an existing file; it returns false
	 * if the user gives up or the copy fails.
	 */
	private boolean copyFileTo(File in, File destDir, String fileName) {
		try {
			File out = new File(destDir, fileName);

			if( out.exists() ) {
				String infoMsg = "The directory \"" + destDir.getPath() + "\"\n"
						+	"already contains the file \"" + fileName + "\".\n";

				infoMsg += "Would you like to overwrite this file?";

				int overWriteResp = JOptionPane.showConfirmDialog( getGUI(), infoMsg, "NOTICE", JOptionPane.YES_NO_OPTION );

				// Answering No starts a loop asking for another name; cancelling that prompt
				// returns false and nothing is copied.
				if( overWriteResp == JOptionPane.NO_OPTION ) {

					boolean validInput = false;

					while( ! validInput ) {

						String input = JOptionPane.showInputDialog( getGUI(), "Enter a name for the Network file.", "INPUT", JOptionPane.QUESTION_MESSAGE );

						if( input == null ) {
							return false;
						} else if( ! input.endsWith(".xml") ) {
							// ".xml" is added when missing, so "net2" becomes "net2.xml".
							input += ".xml";
						}

						out = new File( destDir, input );
						if( !out.exists() ) {
							validInput = true;
						} else {
							infoMsg = "The directory \"" + destDir.getPath() + "\"\n"
									+ "already contains the file \"" + input + "\".\n"
									+ "Would you like to overwrite this file?";

							overWriteResp = JOptionPane.showConfirmDialog( getGUI(), infoMsg, "NOTICE", JOptionPane.YES_NO_OPTION );
							// If the new name also exists, Yes overwrites it and No asks for yet
							// another name.
							if( overWriteResp == JOptionPane.YES_OPTION ) {
								validInput = true;
							}
						}




					}
				}
			}

			FileInputStream fis = new FileInputStream(in);
			FileOutputStream fos = new FileOutputStream(out);
			// Copies in 1024-byte chunks until read signals the end of the stream.
			byte[] buffer = new byte[1024];
			int len = 0;
			while( (len = fis.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
			}
			fis.close();
			fos.close();

		} catch (IOException ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, "Error: An internal processing error has occurred while generating a Network.", "ERROR", JOptionPane.ERROR_MESSAGE );
			return false;
		}

		return true;
	}

	/**
	 * Starts a new JVM that runs mainClassName with args and the jars under lib on its classpath,
	 * echoes the child's output to this process's stdout, and returns true only for exit code 0.
	 */
	private static boolean runProcess(String mainClassName, String[] args) {
		try {
			String path = "lib" + File.separator;
			String[] libs = {"am3.jar", "ora.jar", "opencsv-2.2.jar", "jdom-1.1.jar", "xml-writer.jar" };
			String cp = "";
			// The jar paths are joined with the platform path separator, with none after the last
			// entry.
			for (int i = 0; i < libs.length; i++) {
				cp += path + libs[i];
				if (i + 1 < libs.length) {
					cp += File.pathSeparator;
				}
			}

			ArrayList<String> list = new ArrayList<String>();
			list.add("java");
			// -Xmx1024m caps the child's heap at 1024 MB.
			list.add("-Xmx1024m");
			list.add("-cp");
			list.add(cp);
			list.add(mainClassName);

			for (int i = 0; i < args.length; i++) {
				list.add(args[i]);
			}
			String[] cmdArray = list.toArray(new String[list.size()]);

			final Process p =  Runtime.getRuntime().exec(cmdArray);

			// Both child streams are drained on their own threads, because a child that fills an
			// unread pipe blocks, and waitFor would then never return.
			Thread stdOutput = new Thread( new Runnable() {
				public void run() {
					try {
						BufferedReader output	 =	null;
						output = new BufferedReader(
								new InputStreamReader(
										p.getInputStream()
								)
						);
						String s = null;
						while (( s = output.readLine()) != null) {
							System.out.println(s);
						}
						output.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			});

			Thread errOutput = new Thread( new Runnable() {
				public void run() {
					try {
						BufferedReader output	 =	null;
						output	 =	new BufferedReader(
								new InputStreamReader(
										p.getErrorStream()
								)
						);

						String s = null;
						while (( s = output.readLine()) != null) {
							System.out.println(s);
						}
						output.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			});

			stdOutput.start();
			errOutput.start();

			// waitFor blocks until the child ends; an exception while starting or waiting is
			// printed and also gives false.
			int ret = p.waitFor();
			boolean retBool = false;
			if (ret == 0) {
				retBool = true;
			}

			return retBool;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}

	/**
	 * Sets the system look and feel, checks the argument count, shows the window, then reads the
	 * optional output directory and .csv file.
	 */
	public static void main(String[] args) throws Exception {

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch( Exception ex ) {
			System.out.println("Warning: Could not change look and feel.");
		}

		// More than two arguments prints the usage text and exits with status 1 before any window
		// opens.
		if( args.length > 2 ) {
			System.out.println("Usage: <Optional Output Directory> <Optional .csv Input File>");
			System.exit(1);
		}

		final PileSortGUI gui = new PileSortGUI();
		gui.setSize(new Dimension(WIDTH, HEIGHT));
		gui.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
		gui.setVisible(true);



		if( args.length == 1 ) {

			File file = new File( args[0] );

			// A single existing file is loaded only if its name ends in ".csv"; any other existing
			// file gets a warning dialog.
			if( file.exists() && file.isFile() ) {

				if( file.getName().endsWith(".csv") ) {
					gui.addCards(file);
				}
				else {
					final String message = "Invalid file passed as a command-line parameter.\nThe file must be a .csv file.";
					JOptionPane.showMessageDialog( gui, message, "WARNING", JOptionPane.WARNING_MESSAGE );
				}
			}
			else {
				boolean isFileName = false;
				if( file.getName().indexOf(".") != -1 ) {
					int dotPosition = file.getName().lastIndexOf(".");
					String extension = file.getName().substring( dotPosition+1 );
					// A missing path whose extension is three letters long, or "csv", is taken as
					// a file name and ignored; any other missing path is created as the output
					// directory. So "out" becomes a directory, "cards.txt" is ignored and
					// "run.data" becomes a directory.
					if(extension.length()==3 || extension.equalsIgnoreCase("csv")) {
						isFileName=true;
					}
				}
				if(!isFileName) {
					File outputDir = new File( args[0] );
					if( !outputDir.exists() ) {
						if( ! outputDir.mkdirs() ) {
							JOptionPane.showMessageDialog( gui, "Unable to create directory \"" + outputDir.getPath() + "\".", "WARNING", JOptionPane.WARNING_MESSAGE );
						} else {
							gui.setNetworkOutputDirectory( outputDir );
						}
					} else {
						gui.setNetworkOutputDirectory( outputDir );
					}
				}
			}

		} else if( args.length == 2 ) {

			File f1 = null;
			File f2 = null;

			// In the two-argument form the first argument must be the directory, so a first
			// argument ending in ".csv" prints the usage text and exits with status 1.
			if( args[0].endsWith(".csv") ) {
				System.out.println("Usage: <Optional Output Directory> <Optional .csv Input File>");
				System.exit(1);
			}

			File outputDir = new File( args[0] );
			if( !outputDir.exists() ) {
				// mkdirs also creates missing parents; if it fails, the warning is shown and
				// networkOutputDir stays null, so generation will ask for a destination.
				if( ! outputDir.mkdirs() ) {
					JOptionPane.showMessageDialog( gui, "Unable to create directory \"" + outputDir.getPath() + "\".", "WARNING", JOptionPane.WARNING_MESSAGE );
				} else {
					gui.setNetworkOutputDirectory( outputDir );
				}
			} else {
				gui.setNetworkOutputDirectory( outputDir );
			}

			File file = new File( args[1] );


			// The second argument must be an existing regular file ending in ".csv"; otherwise a
			// warning is shown and no cards are loaded.
			if( file.isFile() && file.getName().endsWith(".csv") ) {
				gui.addCards( file );
			} else {
				final String message = "Invalid file passed as a command-line parameter.\nThe file must be a .csv file.";
				JOptionPane.showMessageDialog( gui, message, "WARNING", JOptionPane.WARNING_MESSAGE );
			}


		}
	}

	/**
	 * Writes each non-empty pile as one line of "<PILE>" followed by its comma-joined titles, then
	 * one line per loose panel. Piles [A,B] and [] with loose card C give "<PILE>A,B" and "C";
	 * empty piles leave no line.
	 */
	private void saveAs(File fileSave) {
		try {
			FileWriter fW = new FileWriter(fileSave);
			BufferedWriter bW = new BufferedWriter(fW);
			for (int i = 0; i < containerPanels.size(); i++) {

				// row
				ArrayList cards = (ArrayList)containerPanels.get(i).getCards();
				if (cards.size() > 0) {

					bW.write("<PILE>");

					for (int j = 0; j < cards.size()-1; j++) {
						bW.write(( (Card) cards.get(j)).getTitle() + ",");
					}
					if (cards.size() > 0) {
						bW.write(( (Card) cards.get(cards.size() - 1)).getTitle());
					}
					bW.write('\n');
				}

			}

			for( Iterator iter = cardPanels.iterator(); iter.hasNext(); ) {
				CardPanel cp = (CardPanel) iter.next();
				// Each loose panel contributes only the title of its first card.
				String s = ( (Card) cp.getCards().get(0) ).getTitle();
				bW.write(s);
				bW.write('\n');
			}

			bW.close();

		}
		 catch (Exception e) {
			 System.out.println("EXCEPTION " + e);
		 }
	}

	/**
	 * Loads one file through cm, adds its loose cards to cardPanels and makes a new ContainerPanel
	 * for each pile it read, appended after the existing piles.
	 */
	private void addFile(File fileA) {
		try {
			ArrayList cards, piles;
			//reads in one file of .csv format (model)
			cm.addFile(fileA);
			cm.shuffleNewCards();

			cards = cm.getCards();
			for (int i = 0; i < cards.size(); i++) {
				cardPanels.addCard(new CardPanel(((Card)(cards.get(i))).getTitle()));
			}

			piles = cm.getPiles();
			for (int i = 0; i < piles.size(); i++) {
				ContainerPanel containerPanel = new ContainerPanel( rootPanel);
				ArrayList singlePile = (ArrayList) piles.get(i);

				for (int j = 0; j < singlePile.size(); j++) {
					CardPanel cardPanel = new CardPanel(( (Card)(singlePile.get(j))).getTitle());
					containerPanel.addCard(cardPanel);
				}
				containerPanels.add(containerPanel);
			}
			relayout();
		 }
		 catch (Exception e) {
			 System.out.println("EXCEPTION " + e);
		 }
	}

	/**
	 * Puts a card back in the loose pile as a new CardPanel that carries both its title and its
	 * meta information.
	 */
	public void returnCard( String cardTitle, String metaInformation ) {

		Card card = new Card( cardTitle, metaInformation );
		cardPanels.addCard( new CardPanel( card.getTitle(), card.getMetaInformation() ) );

	}

	/**
	 * Once set, generateNetwork writes to this directory and asks only for a file name.
	 */
	public void setNetworkOutputDirectory(File dir) {
		networkOutputDir = dir;
	}

}
