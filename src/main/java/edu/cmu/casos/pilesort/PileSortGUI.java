/*
 * Runs a pile-sort exercise in a Swing window: loose cards sit in a scrollable left pane under the
 * toolbar and a new-card field, and piles sit in a two-column grid on the right. Cards come from
 * typed titles, from CSV files read line by line, or from files handed to a CardsModel, and they
 * are held in two shared lists: the loose-card pile and the list of ContainerPanel piles. Most
 * actions change these lists and then call relayout(), which rebuilds both panes from them.
 * Generating a network reads both lists, writes concept, co-occurrence and property CSV files into
 * a fresh temporary directory, runs separate Java processes over them, and copies the first file
 * they produce to a directory the user names.
 */
package edu.cmu.casos.pilesort;

import edu.cmu.casos.ora.gui.controller.BrowserLauncher;
import edu.cmu.casos.automap.CSVUtils;

import java.awt.Color;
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
import javax.swing.filechooser.FileFilter;

/**
 * The frame is its own ActionListener for the toolbar buttons, which it tells apart by action
 * command string; menu items use anonymous listeners instead.
 */
public class PileSortGUI extends JFrame implements ActionListener {

  /**
   * Both panes are emptied and refilled on every relayout, so components added to them anywhere
   * else are lost at the next rebuild.
   */
  private JLayeredPane left, right;
  private JPanel buttonPanel;
  /**
   * Cards not in any pile; shown in the left pane, counted and exported by network generation, and
   * the target of the top-card meta-information action.
   */
  private TimedCardPile cardPanels;
  /**
   * Final and only ever cleared or appended to, so the list returned by getContainerPanels stays
   * the live list across reset().
   */
  private final List<ContainerPanel> containerPanels;
  private final DemoRootPanel rootPanel;
  private CardsModel cm;
  /**
   * fileSave is null until the first Save or Save As picks a file; after that, Save writes to it
   * without asking.
   */
  private File file1, fileSave;
  /**
   * Raised by the add-pile actions and set directly by Set Number of Piles, where it is the lower
   * bound the new count must exceed; reset() puts it back to the default.
   */
  private int numPiles;
  /**
   * Set only through setNetworkOutputDirectory; while it is null, generateNetwork asks for a
   * directory and file with a chooser, otherwise it asks only for a file name.
   */
  private File networkOutputDir;
  /**
   * main uses WIDTH and HEIGHT as the starting frame size; HEIGHT is also the starting height of
   * the left pane.
   */
  private final static int HEIGHT = 520;
  private final static int WIDTH = 760;
  private final static int OVERLAP_X = 2;
  private final static int OVERLAP_Y = 5;
  private final static int LEFT_SPACE = 250;
  private final static int SPACE_Y = 70;
  private static final int MAX_NUM_VERTICAL_PILES = 6;
  /**
   * Number of empty piles reset() creates, so a fresh window and every File > Open start with two
   * piles.
   */
  private static final int DEFAULT_NUM_PILES = 2;

  /**
   * Builds the window: a scrollable left pane with the buttons, the new card field and the loose
   * cards, and a scrollable right pane with the piles.
   */
  public PileSortGUI() throws Exception {
    String title = "Pile Sort";
    this.setTitle(title);
    this
        .setBackground(Color.LIGHT_GRAY);
    this.setIconImage(new ImageIcon("etc" + File.separator + "icons" + File.separator
        + "database16.png").getImage());

    // Left Panel
    rootPanel = new DemoRootPanel(this);
    // The left pane stacks its rows top to bottom and gets a transfer handler and a drop target
    // listener tied to rootPanel, so drag-and-drop is set up on it.
    left = new JLayeredPane();
    left.setLayout(new BoxLayout(left, BoxLayout.Y_AXIS));
    left.setTransferHandler(new DragAndDropTransferHandler());
    left.setDropTarget(new DropTarget(left, new DemoPanelDropTargetListener(rootPanel, left)));
    JScrollPane leftScroll = new JScrollPane(left);


    // Right Panel
    right = new JLayeredPane();
    // Zero rows means any number of rows with two columns and 10-pixel gaps; for example five
    // piles fill three rows, the last with one pile.
    right.setLayout(new GridLayout(0, 2, 10, 10));
    JScrollPane rightScroll = new JScrollPane(right);
    // setup size for each panel
    left.setSize(new Dimension(LEFT_SPACE, HEIGHT));

    // construct button panel
    setUpButtonPanel();

    // Layout the components.
    GroupLayout layout = new GroupLayout(this.getContentPane());
    this.getContentPane().setLayout(layout);

    // The horizontal sequential group puts the two scroll panes side by side, and the vertical
    // parallel group gives them the same vertical span.
    GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
    hGroup.addComponent(leftScroll).addComponent(rightScroll);
    GroupLayout.ParallelGroup vGroup = layout.createParallelGroup();
    vGroup.addComponent(leftScroll).addComponent(rightScroll);
    layout.setHorizontalGroup(hGroup);
    layout.setVerticalGroup(vGroup);

    // Both lists must exist before reset(), which clears them, and before relayout(), which reads
    // them.
    cardPanels = new TimedCardPile();
    containerPanels = new ArrayList<ContainerPanel>();

    reset();

    //menu configurations
    setUpMenu(this);

    // relayout() comes after setUpButtonPanel() and reset() because it adds buttonPanel to the
    // left pane and reads both lists.
    relayout();
  }

  /**
   * Each button carries an action command string that actionPerformed dispatches on; the icon
   * paths are relative to the working directory.
   */
  private void setUpButtonPanel() {
    String icon = "etc" + File.separator + "icons" + File.separator;

    JButton exit = new JButton(new ImageIcon(icon + "exit16.png"));
    exit.setToolTipText("Exit the Pile Sort program.");
    exit.setActionCommand("Exit");
    exit.addActionListener(this);

    JButton open = new JButton(new ImageIcon(icon + "folder16.png"));
    open.setToolTipText("Load a file.");
    open.setActionCommand("Open");
    open.addActionListener(this);

    JButton addPile = new JButton(new ImageIcon(icon + "database16.png"));
    addPile.setToolTipText("Add an empty pile.");
    addPile.setActionCommand("AddPile");
    addPile.addActionListener(this);

    JButton help = new JButton(new ImageIcon(icon + "help16.png"));
    help.setToolTipText("Show Help Topics.");
    help.setActionCommand("Help");
    help.addActionListener(this);

    JButton generate = new JButton(new ImageIcon(icon + "network16.png"));
    generate.setToolTipText("Create a network DyNetML file.");
    generate.setActionCommand("Generate");
    generate.addActionListener(this);

    buttonPanel = new JPanel();
    GroupLayout buttonLayout = new GroupLayout(buttonPanel);
    buttonPanel.setLayout(buttonLayout);
    GroupLayout.SequentialGroup buttonHGroup = buttonLayout.createSequentialGroup();
    buttonHGroup.addComponent(open).addComponent(exit).addComponent(addPile).addComponent(
        generate);
    GroupLayout.ParallelGroup buttonVGroup = buttonLayout.createParallelGroup();
    buttonVGroup.addComponent(open).addComponent(exit).addComponent(addPile).addComponent(
        generate);
    // linkSize gives the four placed buttons the same width and height, whatever their icons.
    buttonLayout.linkSize(open, exit, addPile, generate);
    buttonLayout.setHorizontalGroup(buttonHGroup);
    buttonLayout.setVerticalGroup(buttonVGroup);
  }

  /**
   * This resets the state of the UI components into what would be seen at program startup. This is
   * useful when loading in a new set of cards, as the display must be rebuilt from an empty state.
   */
  private void reset() {
    cm = new CardsModel();
    // The lists are cleared rather than replaced, so references already handed out by the getters
    // keep pointing at the current data.
    cardPanels.clear();
    containerPanels.clear();

    numPiles = DEFAULT_NUM_PILES;
    for (int i = 1; i <= numPiles; i++) {
      containerPanels.add(new ContainerPanel(rootPanel));
    }
  }

  /**
   * validate() is needed after the panes' children are removed and re-added, so the layout
   * managers size the new components before repaint().
   */
  protected void relayout() {
    relayoutLeftPanel();
    relayoutRightPanel();
    this.validate();
    this.repaint();

  }

  /**
   * Display for cards that do not currently reside in piles. Also, display for New card button and
   * text field where new cards are generated.
   */
  private void relayoutLeftPanel() {
    // removeAll also drops the button panel and the new-card row, so they are re-added first:
    // buttons, then the new-card row, then one row per loose card in pile order.
    left.removeAll();

    left.add(buttonPanel);

    // add "New Card" components to left panel
    relayoutAddCard();

    Iterator<CardPanel> it = cardPanels.iterator();
    while (it.hasNext()) {
      CardPanel p = it.next();
      // Each card is wrapped in its own FlowLayout panel, which keeps it at its preferred size
      // inside the vertical BoxLayout.
      final JPanel temp = new JPanel();
      temp.setLayout(new FlowLayout());
      temp.add(p);
      left.add(temp);
    }
  }

  /**
   * A new text field and button are built on every relayout, so any text typed but not yet added
   * is lost whenever the panes are rebuilt.
   */
  private void relayoutAddCard() {
    JPanel temp = new JPanel();
    temp.setLayout(new FlowLayout());

    final JTextField newCardText = new JTextField(15);
    newCardText.setToolTipText("Enter the label for a card.");
    newCardText.addMouseListener(new MouseListener() {
      @Override public void mouseClicked(MouseEvent arg0) {
      }

      @Override public void mouseEntered(MouseEvent arg0) {
      }

      // Pressing the mouse in the field clears it, so the user can type a fresh title without
      // selecting old text.
      @Override public void mousePressed(MouseEvent arg0) {
        newCardText.setText("");
      }

      @Override public void mouseReleased(MouseEvent arg0) {
      }

      @Override public void mouseExited(MouseEvent e) {
      }
    });

    // Enter in the field trims the text and ignores it when only whitespace is left; otherwise a
    // loose card with that title and empty image path and meta-information is added.
    newCardText.addActionListener(new ActionListener() {
      @Override public void actionPerformed(ActionEvent e) {
        if (e.getSource() == newCardText) {
          String text = newCardText.getText();
          text = text.trim();
          if (!text.isEmpty()) {
            Card newCard = new Card(text, "", "");
            cardPanels.addCard(new CardPanel(newCard.getTitle(), "", ""));
            newCardText.setText("");
            relayout();
            newCardText.requestFocusInWindow();
          }
        }
      }
    });

    // The button checks only for an empty string and does not trim, so a title made of spaces is
    // added as it is.
    JButton addNewCardButton = new JButton("Add Card");
    addNewCardButton.addActionListener(new ActionListener() {
      @Override public void actionPerformed(ActionEvent arg0) {

        String title = newCardText.getText();
        if (!title.equals("")) {
          Card newCard = new Card(title, "", "");

          cardPanels.addCard(new CardPanel(newCard.getTitle(), newCard.getImagePath(),
                                           newCard.getMetaInformation()));
          newCardText.setText("");
          relayout();
          newCardText.requestFocusInWindow();
        }
      }
    });

    temp.add(newCardText);
    temp.add(addNewCardButton);

    left.add(temp);

  }

  /**
   * Piles are placed in list order, filling the two-column grid left to right and then down.
   */
  private void relayoutRightPanel() {
    right.removeAll();
    for (int i = 0; i < containerPanels.size(); i++) {
      ContainerPanel p = containerPanels.get(i);
      JPanel temp = new JPanel();
      temp.setLayout(new FlowLayout());
      temp.add(p);
      right.add(temp);
    }
  }

  /**
   * Created on first request and then reused for every later call.
   */
  private static DataFlavor dragAndDropPanelDataFlavor = null;

  /**
   * The MIME string names a local JVM object reference of DragAndDropPanel; the DataFlavor
   * constructor can throw ClassNotFoundException, hence the throws clause.
   */
  public static DataFlavor getDragAndDropPanelDataFlavor() throws Exception {
    if (dragAndDropPanelDataFlavor == null) {
      dragAndDropPanelDataFlavor =
          new DataFlavor(
              "application/x-java-jvm-local-objectref;class=edu.cmu.casos.pilesort.DragAndDropPanel");
    }
    return dragAndDropPanelDataFlavor;
  }

  /**
   * Returns the live pile, not a copy; changes made by callers show up at the next relayout.
   */
  public TimedCardPile getCardPanels() {
    return cardPanels;
  }

  /**
   * Returns the live list of piles; a pile appended by a caller is drawn at the next relayout.
   */
  public List<ContainerPanel> getContainerPanels() {
    return containerPanels;
  }

  /**
   * The toolbar Open calls addCards(), which appends to what is already on screen, while File >
   * Open calls reset() first and so replaces everything.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("Open"))
      addCards();
    else if (e.getActionCommand().equals("Exit"))
      dispose();
    else if (e.getActionCommand().equals("AddPile")) {
      // Same steps as Edit > Add Empty Pile: one new empty pile, the counter raised, and the panes
      // rebuilt.
      try {
        containerPanels.add(new ContainerPanel(rootPanel));
        numPiles++;
        relayout();
      } catch (Exception ex) {
        System.out.println("EXCEPTION " + ex);
      }
    } else if (e.getActionCommand().equals("Generate")) {
      // Generation is refused only when there are no loose cards and every pile is empty; a single
      // card anywhere is enough to go ahead.
      if (cardPanels.isEmpty() && isContainersEmpty()) {
        JOptionPane.showMessageDialog(this.getGUI(),
                                      "Please add cards to the empty piles before generating a Network.",
                                      "NOTICE", JOptionPane.WARNING_MESSAGE);
      } else {
        // generateNetwork runs on the event thread and blocks until its dialogs and child
        // processes finish, so the wait cursor stays until it returns by any path.
        Cursor hourglassCursor = new Cursor(Cursor.WAIT_CURSOR);
        this.setCursor(hourglassCursor);
        generateNetwork();
        Cursor normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);
        this.setCursor(normalCursor);
      }
    } else if (e.getActionCommand().equals("Help")) {
    }
  }

  /**
   * Builds the File, Edit, Generate and Help menus; the anonymous listeners use getGUI() where
   * they need the frame, because this inside them is the listener.
   */
  public void setUpMenu(PileSortGUI frame) {
    JMenuBar menuBar = new JMenuBar();
    frame.setJMenuBar(menuBar);

    String icon = "etc" + File.separator + "icons" + File.separator;

    //Menu File
    JMenu fileMenu = new JMenu("File");
    menuBar.add(fileMenu);
    // File > Open takes one .csv file; on approval it resets all cards and piles before loading,
    // so earlier work is replaced.
    JMenuItem openAction = new JMenuItem("Open", new ImageIcon(icon + "import.png"));
    fileMenu.add(openAction);
    openAction.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(false);
        chooser.setAcceptAllFileFilterUsed(false);

        // Directories pass so the user can navigate, and files pass only when the name ends in
        // lowercase .csv, because endsWith is case-sensitive; for example A.CSV is hidden.
        chooser.addChoosableFileFilter(new FileFilter() {
          public boolean accept(File f) {
            if (f.isDirectory())
              return true;
            else if (f.isFile() && f.getName().endsWith(".csv"))
              return true;
            else
              return false;
          }

          public String getDescription() {
            return ".csv";
          }
        });
        chooser.setFileHidingEnabled(false);
        chooser.setDialogTitle("Select Input .csv File");
        chooser.setApproveButtonText("Select");
        int returnVal = chooser.showOpenDialog(getGUI());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          reset();
          file1 = chooser.getSelectedFile();
          addCards(file1);
        }
      }
    });

    JMenuItem addAction = new JMenuItem("Add");
    addAction.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        JFileChooser chooser = new JFileChooser();
        // No file filter here: any chosen file is passed to addFile, which hands it to the model
        // and appends the resulting cards and piles.
        int returnVal = chooser.showOpenDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          file1 = chooser.getSelectedFile();
          addFile(file1);
        }

      }
    });

    JMenuItem saveAction = new JMenuItem("Save");
    saveAction.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {

        // Save asks for a file only the first time; later saves reuse fileSave. Save As below
        // always asks and then makes its choice the new fileSave.
        if (null != fileSave) {
          saveAs(fileSave);
        } else {
          JFileChooser chooser = new JFileChooser();
          int returnVal = chooser.showSaveDialog(null);
          if (returnVal == JFileChooser.APPROVE_OPTION) {
            fileSave = chooser.getSelectedFile();
            saveAs(fileSave);
          }
        }

      }
    });

    JMenuItem saveAsAction = new JMenuItem("Save As");
    saveAsAction.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        JFileChooser chooser = new JFileChooser();
        int returnVal = chooser.showSaveDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          fileSave = chooser.getSelectedFile();
          saveAs(fileSave);
        }

      }
    });

    JMenuItem exitAction = new JMenuItem("Exit", new ImageIcon(icon + "exit.png"));
    fileMenu.add(exitAction);
    exitAction.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Ends the whole JVM at once, unlike the toolbar Exit, which only disposes this frame.
        System.exit(0);
      }
    });

    // Menu Edit
    JMenu editMenu = new JMenu("Edit");
    menuBar.add(editMenu);

    JMenuItem addBlankCardAction = new JMenuItem("Add Blank Card");
    addBlankCardAction.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        try {
          String response = JOptionPane.showInputDialog(null,
                                                        "Enter the title for the card",
                                                        "Configuration", JOptionPane.QUESTION_MESSAGE);
          // A null response means the dialog was cancelled; an empty title is ignored, but the
          // response is not trimmed.
          if (null != response && response.length() > 0) {

            Card newCard = new Card(response, "", "");
            cardPanels.addCard(new CardPanel(newCard.getTitle(), newCard.getImagePath(),
                                             newCard.getMetaInformation()));

            relayout();
          }
        } catch (Exception ex) {
          System.out.println("EXCEPTION " + ex);
        }

      }
    });

    JMenuItem addCards = new JMenuItem("Add Cards from .csv File");
    addCards.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addCards();
      }
    });

    JMenuItem metaTopCard = new JMenuItem("Add Meta Information to Top Card");
    metaTopCard.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Needs at least one loose card; cancelling returns, blank input is ignored, and the text
        // goes to the pile's top card without a relayout.
        if (cardPanels.isEmpty()) {
          JOptionPane.showMessageDialog(getGUI(),
                                        "There are no cards to which to add meta-information.",
                                        "WARNING", JOptionPane.WARNING_MESSAGE);
          return;
        }

        String input =
            JOptionPane.showInputDialog(getGUI(), "Enter meta-information for the top card.");
        if (input == null)
          return;
        input = input.trim();
        if (!input.isEmpty()) {
          CardPanel top = cardPanels.getTopCard();
          top.setMetaInformation(input);
        }
      }
    });

    // Same steps as the toolbar AddPile button.
    JMenuItem addPileAction = new JMenuItem("Add Empty Pile", new ImageIcon(icon + "pilesort.png"));
    editMenu.add(addPileAction);
    addPileAction.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        try {
          containerPanels.add(new ContainerPanel(rootPanel));
          numPiles++;
          relayout();
        } catch (Exception ex) {
          System.out.println("EXCEPTION " + ex);
        }
      }
    });

    JMenuItem setPilesAction = new JMenuItem("Set Number of Piles");
    setPilesAction.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        try {
          String response = JOptionPane.showInputDialog(getGUI(),
                                                        "Enter the number of piles (must be greater than " +
                                                            numPiles + ") ", "Configuration",
                                                        JOptionPane.QUESTION_MESSAGE);
          // parseInt throws NumberFormatException on a cancelled dialog (null) or non-numeric
          // text, which the catch prints; a value not above numPiles changes nothing. For example
          // with numPiles 2 and input 5, the loop adds piles 3, 4 and 5.
          int value = Integer.parseInt(response);
          if (value > numPiles) {
            for (int i = numPiles + 1; i <= value; i++) {
              containerPanels.add(new ContainerPanel(rootPanel));
            }
            numPiles = value;
            relayout();
          }
        } catch (Exception ex) {
          System.out.println("EXCEPTION " + ex);
        }
      }
    });

    //---Menu Generate
    JMenu generateMenu = new JMenu("Generate");
    JMenuItem semanticNetwork =
        new JMenuItem("Network DyNetML File", new ImageIcon(icon + "metanet.png"));
    semanticNetwork.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Same check and cursor handling as the toolbar Generate button.
        if (cardPanels.isEmpty() && isContainersEmpty()) {
          JOptionPane.showMessageDialog(getGUI(),
                                        "Please add cards to the empty piles before generating a Network.",
                                        "NOTICE", JOptionPane.WARNING_MESSAGE);
        } else {
          Cursor hourglassCursor = new Cursor(Cursor.WAIT_CURSOR);
          setCursor(hourglassCursor);
          generateNetwork();
          Cursor normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);
          setCursor(normalCursor);
        }
      }
    });
    generateMenu.add(semanticNetwork);

    //------Menu Help
    JMenu helpMenu = new JMenu("Help");
    JMenuItem about =
        new JMenuItem("About Pile Sort Viewer", new ImageIcon(icon + "aboutpilesort.png"));
    about.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JOptionPane
            .showMessageDialog(getGUI(),
                               "Pile Sort Viewer 3.0.8 j\nCopyright 2008-2011\nExample Lab\nhttp://www.pilesort.example",
                               "Pile Sort Viewer", JOptionPane.PLAIN_MESSAGE);
      }
    });
    helpMenu.add(about);

    JMenuItem help = new JMenuItem("Help", new ImageIcon(icon + "help.png"));
    help.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // Opens a fixed web address in the browser; a failure to launch is only printed.
          BrowserLauncher.openURL("http://www.google.com");
        } catch (IOException e1) {
          e1.printStackTrace();
        }
      }
    });
    helpMenu.add(help);

    menuBar.add(generateMenu);
    menuBar.add(helpMenu);
  }

  /**
   * Asks for one .csv file and appends its cards to the current loose pile without a reset.
   */
  private void addCards() {
    JFileChooser chooser = new JFileChooser();
    chooser.setAcceptAllFileFilterUsed(false);
    chooser.addChoosableFileFilter(new FileFilter() {
      public boolean accept(File f) {
        // Unlike the File > Open filter, this one does not check isFile, so any entry whose name
        // ends in .csv is shown.
        if (f.isDirectory())
          return true;
        else if (f.getName().endsWith(".csv"))
          return true;
        else
          return false;
      }

      public String getDescription() {
        return "*.csv";
      }
    });
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setMultiSelectionEnabled(false);
    chooser.setDialogTitle("Select Input .csv File");
    chooser.setApproveButtonText("Select");
    int returnVal = chooser.showOpenDialog(this);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      addCards(chooser.getSelectedFile());
    }

  }

  /**
   * Each UTF-8 line becomes one card. With three or more columns, column 0 is the title, column 2
   * goes in as the image path and column 1 as the meta-information, so Dog,animal,dog.png gives
   * title Dog, meta animal, image dog.png; columns after the third are ignored. With two columns
   * both go to the two-argument constructor, and with one only the title is given.
   */
  private void addCards(File f) {
    try {
      BufferedReader fin = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
      String line = fin.readLine();
      while (line != null) {
        ArrayList<String> columns = CSVUtils.getColumns(line);
        // A line that yields no columns leaves temp null, and that null is still passed to
        // addCard.
        CardPanel temp = null;
        if (columns.size() >= 3) {
          temp = new CardPanel(columns.get(0), columns.get(2), columns.get(1));
        } else if (columns.size() > 1) {
          temp = new CardPanel(columns.get(0), columns.get(1));
        } else if (columns.size() > 0) {
          temp = new CardPanel(columns.get(0));
        }
        cardPanels.addCard(temp);
        line = fin.readLine();
      }
      // shuffle runs once, after every line has been added, and relayout follows so the new cards
      // show.
      cardPanels.shuffle();
      this.relayout();
      JOptionPane.showMessageDialog(this, "Cards loaded successfully.", "SUCCESS",
                                    JOptionPane.INFORMATION_MESSAGE);
    } catch (IOException e) {
      JOptionPane.showMessageDialog(this, "An error occurred while attempting to add cards.",
                                    "ERROR", JOptionPane.ERROR_MESSAGE);
      e.printStackTrace();
    }
  }

  /**
   * Lets anonymous listeners reach the frame, since this inside them refers to the listener.
   */
  private PileSortGUI getGUI() {
    return this;
  }

  /**
   * True when there are no piles or all piles hold no cards.
   */
  private boolean isContainersEmpty() {
    for (int i = 0; i < containerPanels.size(); i++) {
      if (!containerPanels.get(i).getCards().isEmpty())
        return false;
    }
    return true;
  }

  /**
   * Chooses the output location, builds a temporary working tree, then runs these steps in order:
   * concept lists, semantic co-occurrence list, properties file, network generation, and a copy to
   * the user's directory. Any failing step shows its own message or returns quietly, and nothing
   * is copied.
   */
  private void generateNetwork() {
    try {
      File userOutputDir = null;
      String fileName = null;
      // user should choose the output dir and filename
      if (networkOutputDir == null) {
        JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
        chooser.setDialogTitle("Select Output Directory for the Network File");
        chooser.setApproveButtonText("Select");
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(false);
        chooser.setAcceptAllFileFilterUsed(false);

        chooser.addChoosableFileFilter(new FileFilter() {
          public boolean accept(File f) {
            if (f.isDirectory())
              return true;
            else if (f.isFile() && f.getName().endsWith(".xml"))
              return true;
            else
              return false;
          }

          public String getDescription() {
            return "*.xml";
          }
        });

        // Cancelling the chooser aborts before anything is written.
        int returnVal = chooser.showSaveDialog(this);
        if (returnVal != JFileChooser.APPROVE_OPTION) {
          return;
        }

        userOutputDir = chooser.getSelectedFile().getParentFile();
        fileName = chooser.getSelectedFile().getName();
        if (!fileName.endsWith(".xml")) {
          fileName = fileName + ".xml";
        }

      } else {
        userOutputDir = networkOutputDir;
        // Both branches below leave fileName non-null, so the loop body runs once; cancelling the
        // prompt falls back to Network.xml, and other names get .xml appended when needed.
        while (fileName == null) {
          fileName = JOptionPane
              .showInputDialog(
                  this,
                  "Please specify a file name for the network.",
                  this.getTitle(), JOptionPane.INFORMATION_MESSAGE);

          // Use default name if user hit cancel.
          if (fileName == null)
            fileName = "Network.xml";
          else if (!fileName.endsWith(".xml"))
            fileName = fileName + ".xml";
        } // end while
      }

      // create network directory
      if (!userOutputDir.exists()) {
        // mkdir creates only the last path level, so a directory whose parents are missing fails
        // here and generation stops.
        if (!userOutputDir.mkdir()) {
          JOptionPane.showMessageDialog(this,
                                        "Error: Could not create specified directory.",
                                        "ERROR", JOptionPane.ERROR_MESSAGE);
          return;
        }
      }

      // create temporary working directory
      File tempWorkDir = File.createTempFile("Network", "tmp");
      tempWorkDir.delete();
      if (!tempWorkDir.mkdir()) {
        JOptionPane.showMessageDialog(this,
                                      "Error: Could not create temporary output directory.",
                                      "ERROR", JOptionPane.ERROR_MESSAGE);
        return;
      } else {
        // deleteOnExit removes paths in reverse order of registration, so files registered after
        // their directory are deleted before it; a directory is removed only if it is empty by
        // then.
        tempWorkDir.deleteOnExit();
      }

      // create conceptList directory
      File conceptListDir = new File(tempWorkDir.getPath() + File.separator + "conceptList");
      if (!conceptListDir.mkdir()) {
        JOptionPane.showMessageDialog(this,
                                      "Error: Could not create temporty Concept List directory.",
                                      "ERROR", JOptionPane.ERROR_MESSAGE);
        return;
      } else {
        conceptListDir.deleteOnExit();
      }

      // create wordList directory
      File wordListDir = new File(tempWorkDir.getPath() + File.separator + "wordList");
      if (!wordListDir.mkdir()) {
        JOptionPane.showMessageDialog(this,
                                      "Error: Could not create temporary Word List directory.",
                                      "ERROR", JOptionPane.ERROR_MESSAGE);
        return;
      } else {
        wordListDir.deleteOnExit();
      }

      // create wordList file for the wordList directory
      File wordList = new File(wordListDir, "piles.csv");
      wordList.deleteOnExit();

      // The concept list step also writes the word list and adds per-card columns to the concept
      // files; all three input directories must be filled before the network step reads them.
      if (!createConceptList(wordListDir, wordList, conceptListDir, tempWorkDir))
        return;

      // create semanticList directory
      File semanticListDir = new File(tempWorkDir.getPath() + File.separator + "semanticList");
      if (!semanticListDir.mkdir()) {
        JOptionPane.showMessageDialog(this,
                                      "Error: Could not create temporary Semantic List directory.",
                                      "ERROR", JOptionPane.ERROR_MESSAGE);
        return;
      } else {
        semanticListDir.deleteOnExit();
      }

      // create semanticList file for the semanticList directory
      File semanticList = new File(semanticListDir, "piles.csv");
      semanticList.deleteOnExit();
      if (!createSemanticLists(semanticList)) {
        JOptionPane.showMessageDialog(this,
                                      "Error: An internal processing error has occurred while generating a Network.",
                                      "ERROR", JOptionPane.ERROR_MESSAGE);
        return;
      }

      // create properties directory
      File propertiesDir = new File(tempWorkDir.getPath() + File.separator + "properties");
      if (!propertiesDir.mkdir()) {
        JOptionPane.showMessageDialog(this,
                                      "Error: Could not create temporary Properties directory.",
                                      "ERROR", JOptionPane.ERROR_MESSAGE);
        return;
      } else {
        propertiesDir.deleteOnExit();
      }

      // Gets the total card count and pile count.
      File properties = new File(propertiesDir, "piles.csv");
      properties.deleteOnExit();
      if (!createPropertiesFile(properties)) {
        JOptionPane.showMessageDialog(this,
                                      "Error: An internal processing error has occurred while generating a Network.",
                                      "ERROR", JOptionPane.ERROR_MESSAGE);
        return;
      }

      // create a network directory
      File netDir = new File(tempWorkDir.getPath() + File.separator + "Net");
      if (!netDir.mkdir()) {
        JOptionPane.showMessageDialog(this,
                                      "Error: Could not create temporary Network directory.",
                                      "ERROR", JOptionPane.ERROR_MESSAGE);
        return;
      } else {
        netDir.deleteOnExit();
      }

      // create Network File
      if (!createSemanticNetwork(conceptListDir, semanticListDir, propertiesDir, netDir))
        return;

      // copy the network file to the user specified directory
      if (netDir.listFiles().length == 0) {
        return;
      }

      // Only the first entry listed is copied, and File.listFiles gives no order guarantee; the
      // copy may prompt about overwriting or for another name.
      if (!copyFileTo(netDir.listFiles()[0], userOutputDir, fileName)) {
        return;
      }

      // Print out the success prompt.
      JOptionPane.showMessageDialog(this, "Network successfully created and saved to directory\n"
          + "\"" + userOutputDir.getPath() + "\".", "NOTICE",
                                    JOptionPane.INFORMATION_MESSAGE);

    } catch (IOException e) {
      e.printStackTrace();
    }

  }

  /**
   * Writes the word list (a concept header, then each title in double quotes, loose cards first
   * and then piles in list order) and fills three maps keyed by that quoted title: seconds on top,
   * containing piles and meta-information. It then runs the ConceptList class over the word list
   * directory and rewrites each resulting file with three extra columns taken from the maps.
   */
  private boolean createConceptList(File wordListDir, File wordList, File conceptListDir,
                                    File tempWorkDir) {

    HashMap<String, String> mappedSeconds = new HashMap<String, String>();
    HashMap<String, String> mappedPiles = new HashMap<String, String>();
    HashMap<String, String> mappedMeta = new HashMap<String, String>();

    try {
      FileOutputStream fout = new FileOutputStream(wordList.getPath());
      BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fout, "UTF-8"));

      out.write("concept");
      out.newLine();

      // write out cards that are not in a pile
      Iterator<CardPanel> it = cardPanels.iterator();
      int index = 0;
      while (it.hasNext()) {
        CardPanel temp = it.next();
        // A loose panel contributes the title of its last card, and its pile entry starts as a
        // single space because it is in no pile.
        String concept = "\"" + temp.getLastCard().getTitle() + "\"";
        // %.02f rounds to two decimals, so 3.14159 seconds becomes 3.14.
        mappedSeconds.put(concept, String.format("%.02f", temp.getSecondsOnTop()));
        mappedPiles.put(concept, " ");
        mappedMeta.put(concept, temp.getMetaInformation());
        out.write(concept);
        out.newLine();
        index++;
      }

      // write out cards inside the containers
      for (int i = 0; i < containerPanels.size(); i++) {
        ContainerPanel temp = containerPanels.get(i);
        String pileTitle = temp.getPileTitle();
        for (int c = 0; c < temp.getCards().size(); c++) {
          CardPanel tempPanel = temp.getCardPanels().get(c);
          Card tempCard = temp.getCards().get(c);

          // write out the mapped seconds on top
          String concept = "\"" + tempCard.getTitle() + "\"";
          // A title that occurs more than once collects every value comma-joined; a card loose
          // with 2.50 and also in a pile with 1.25 maps to 2.50,1.25.
          if (mappedSeconds.containsKey(concept)) {
            String secondsOnTop = mappedSeconds.get(concept);
            String formattedSeconds = String.format("%.02f", tempPanel.getSecondsOnTop());
            secondsOnTop += "," + formattedSeconds;
            mappedSeconds.put(concept, secondsOnTop);
          } else {
            mappedSeconds.put(concept, String.format("%.02f", tempPanel.getSecondsOnTop()));
          }

          // write out the the mapped piles that contain the card
          if (mappedPiles.containsKey(concept)) {
            String piles = mappedPiles.get(concept);
            if (!piles.contains(pileTitle)) {
              piles += "," + pileTitle;
            }
            mappedPiles.put(concept, piles);
          } else {
            mappedPiles.put(concept, pileTitle);
          }

          // write out the mapped meta information
          if (mappedMeta.containsKey(concept)) {
            String metaInfo = mappedMeta.get(concept);
            metaInfo += "," + tempPanel.getMetaInformation();
            mappedMeta.put(concept, metaInfo);
          } else {
            mappedMeta.put(concept, tempPanel.getMetaInformation());
          }

          out.write(concept);
          out.newLine();

        }
      }
      // Closing flushes the word list, which must be complete on disk before the external process
      // reads it.
      out.close();
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }

    String[] args = new String[3];
    args[0] = wordListDir.getPath();
    args[1] = conceptListDir.getPath();
    args[2] = "single";

    if (!runProcess("edu.cmu.casos.automap.ConceptList", args)) {
      JOptionPane.showMessageDialog(this,
                                    "Error: An internal processing error has occurred while generating a Network.",
                                    "ERROR", JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // add seconds, piles and meta information to each concept list file
    File[] list = conceptListDir.listFiles();
    // Each file is read fully into memory before being reopened for writing, because the
    // FileOutputStream truncates the same file.
    for (int i = 0; i < list.length; i++) {
      list[i].deleteOnExit();
      BufferedReader fin = null;
      try {
        FileInputStream fis = new FileInputStream(list[i]);
        fin = new BufferedReader(new InputStreamReader(fis, "UTF-8"));

        ArrayList<String> lines = new ArrayList<String>();
        String line = fin.readLine();
        while (line != null) {
          lines.add(line);
          line = fin.readLine();
        }
        fin.close();
        BufferedWriter out = null;
        FileOutputStream fos = new FileOutputStream(list[i]);
        out = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
        line = lines.get(0);
        line += ",seconds_on_top";
        line += ",containing_pile";
        line += ",meta_information";
        // The first line gets the three new column names and is rebuilt without gram_type, whose
        // index is kept; a header a,gram_type,b becomes
        // a,b,seconds_on_top,containing_pile,meta_information with gramIndex 1.
        String[] headers = line.split(",");
        line = "";
        int gramIndex = -1;
        // drop the gram_type column
        for (int c = 0; c < headers.length; c++) {
          if (headers[c].equals("gram_type"))
            gramIndex = c;
          else if (c + 1 == headers.length)
            line += headers[c];
          else
            line += headers[c] + ",";
        }
        out.write(line);
        out.newLine();
        for (int c = 1; c < lines.size(); c++) {
          line = lines.get(c);
          // Rows are split on plain commas, and contents[0] must equal the quoted title written to
          // the word list to find the map values; a key with no entry writes the text null inside
          // the quotes.
          String[] contents = line.split(",");
          String printLine = new String();
          for (int j = 0; j < contents.length; j++) {
            if (j != gramIndex) {
              // Every kept field is followed by a comma, so the three quoted map values follow
              // directly, meta-information last with no trailing comma.
              printLine += contents[j] + ",";
            }
          }
          String seconds = mappedSeconds.get(contents[0]);
          String formatted = "\"" + seconds + "\",";
          printLine += formatted;
          printLine += "\"" + mappedPiles.get(contents[0]) + "\",";
          printLine += "\"" + mappedMeta.get(contents[0]) + "\"";
          out.write(printLine);
          out.newLine();
        }
        out.close();
      } catch (IOException e) {
        e.printStackTrace();
        return false;
      }
    }

    return true;
  }

  private boolean createMetaThesaurus(File metaThesaurus) {
    FileOutputStream fout;
    try {
      fout = new FileOutputStream(metaThesaurus.getPath());
      BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fout, "UTF-8"));

      // write out cards on top of the pile
      Iterator<CardPanel> it = cardPanels.iterator();
      while (it.hasNext()) {
        CardPanel temp = it.next();
        out.write(temp.getLastCard().getTitle() + "," + "UNKNOWN");
        out.newLine();
      }

      // write out cards inside the containers
      for (int i = 0; i < containerPanels.size(); i++) {
        ContainerPanel temp = containerPanels.get(i);
        for (int c = 0; c < temp.getCards().size(); c++) {
          Card tempCard = temp.getCards().get(c);
          out.write(tempCard.getTitle() + "," + "knowledge");
          out.newLine();
        }
      }
      out.close();

    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  private boolean createMetaNetworkList(File metaListDir, File metaThesaurus, File conceptListDir) {
    String[] args = new String[4];
    args[0] = metaThesaurus.getPath();
    args[1] = conceptListDir.getPath();
    args[2] = metaListDir.getPath();
    args[3] = "meta";
    if (!runProcess("edu.cmu.casos.automap.AddMeta", args)) {
      JOptionPane.showMessageDialog(this,
                                    "Error: An internal processing error has occurred while generating a Network.",
                                    "ERROR", JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // clean up
    File[] list = metaListDir.listFiles();
    for (int i = 0; i < list.length; i++) {
      list[i].deleteOnExit();
    }
    return true;
  }

  /**
   * Counts co-occurrence for each unordered pair of titles in the same pile, stored under
   * whichever order was seen first. Each pair in a pile is visited as (r,c) and (c,r), so one
   * shared pile adds 2: for pile [A,B], r=0 stores A,B=1, and r=1 finds only A,B and raises it to
   * 2.
   */
  private boolean createSemanticLists(File semanticList) {
    // count how often each pair of card titles shares a pile
    HashMap<String, Integer> combinations = new HashMap<String, Integer>();
    ArrayList<Card> cards;

    for (int i = 0; i < containerPanels.size(); i++) {
      cards = containerPanels.get(i).getCards();
      for (int r = 0; r < cards.size(); r++) {
        Card card = cards.get(r);
        for (int c = 0; c < cards.size(); c++) {
          if (r != c) {
            String pair = card.getTitle() + "," + cards.get(c).getTitle();
            String pair2 = cards.get(c).getTitle() + "," + card.getTitle();
            if (combinations.containsKey(pair)) {
              combinations.put(pair, combinations.get(pair) + 1);
            } else if (!combinations.containsKey(pair2)) {
              combinations.put(pair, 1);
            } else {
              int frequency = combinations.get(pair2);
              frequency++;
              combinations.put(pair2, frequency);
            }
          }
        }
      }

    }

    FileOutputStream fstream;
    try {
      fstream = new FileOutputStream(semanticList);
      BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fstream, "UTF-8"));

      // header
      out.write("concept,concept,frequency");
      out.newLine();

      // HashMap order is unspecified, so row order in the file can change between runs.
      Iterator<String> it = combinations.keySet().iterator();
      while (it.hasNext()) {
        String pair = it.next();
        // Keys are split on commas, so a title that itself holds a comma splits into extra parts
        // and only the first two are written.
        String[] concepts = pair.split(",");
        String line = "\"" + concepts[0] + "\",";
        line += "\"" + concepts[1] + "\",";
        line += "" + combinations.get(pair);
        out.write(line);
        out.newLine();
      }
      out.close();
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * Writes two rows: total cards and pile count. Loose panels add the size of their own card
   * lists; for example three loose panels of one card each, plus piles of 2 and 4 cards, give
   * Number of cards,9 and Number of piles,2. Empty piles still count as piles.
   */
  private boolean createPropertiesFile(File properties) {
    FileOutputStream fout;
    try {
      fout = new FileOutputStream(properties.getPath());
      BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fout, "UTF-8"));

      // count the number of cards
      int numCards = 0;
      Iterator<CardPanel> it = cardPanels.iterator();
      while (it.hasNext()) {
        numCards += it.next().getCards().size();
      }
      // count the number of cards inside containers
      for (int c = 0; c < containerPanels.size(); c++) {
        numCards += containerPanels.get(c).getCards().size();
      }

      out.write("Number of cards," + numCards);
      out.newLine();
      out.write("Number of piles," + containerPanels.size());
      out.newLine();
      out.close();
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }

    return true;
  }

  private boolean createSemanticNetwork(File conceptListDir, File semanticListDir,
                                        File propertiesDir, File metaNetDir) {
    // The four paths and the final flag are passed in this order as the generator's command-line
    // arguments.
    String[] args = new String[5];
    args[0] = conceptListDir.getPath();
    args[1] = semanticListDir.getPath();
    args[2] = propertiesDir.getPath();
    args[3] = metaNetDir.getPath();
    args[4] = "false";
    if (!runProcess("edu.cmu.casos.automap.GenerateMetaNetwork", args)) {
      JOptionPane.showMessageDialog(this,
                                    "Error: An internal processing error has occurred while generating a Network.",
                                    "ERROR", JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // cleanup
    File[] list = metaNetDir.listFiles();
    for (int i = 0; i < list.length; i++) {
      list[i].deleteOnExit();
    }
    return true;
  }

  /**
   * Copies f to dir/newFileName. If that name is taken, Yes overwrites it; No loops asking for a
   * name, given .xml when missing, until a free name is entered or a taken one is confirmed.
   * Cancel returns false without copying.
   */
  private boolean copyFileTo(File f, File dir, String newFileName) {
    try {
      File copyFile = new File(dir, newFileName);

      if (copyFile.exists()) {
        String message =
            "The directory \"" + dir.getPath() + "\"\n" + "already contains the file \""
                + newFileName + "\".\n";
        message += "Would you like to overwrite this file?";
        int answer = JOptionPane.showConfirmDialog(this, message, "NOTICE",
                                                   JOptionPane.YES_NO_OPTION);

        // User chose not to overwrite
        if (answer == JOptionPane.NO_OPTION) {
          boolean done = false;
          while (!done) {
            String newName =
                JOptionPane.showInputDialog(this, "Enter a name for the Network file.", "INPUT",
                                            JOptionPane.QUESTION_MESSAGE);
            if (newName == null)
              return false; // User pressed cancel.
            if (!newName.endsWith(".xml"))
              newName = newName + ".xml";
            copyFile = new File(dir, newName);
            if (!copyFile.exists()) {
              done = true;
            } else {
              // The confirm message still names the first taken file, not the name just entered.
              answer = JOptionPane.showConfirmDialog(this, message, "NOTICE",
                                                     JOptionPane.YES_NO_OPTION);
              // Accepting for a taken name ends the loop and writes to that name.
              // Declining asks for a new name.
              if (answer == JOptionPane.YES_OPTION)
                done = true;
            }
          }
        }
      }

      FileInputStream fin = new FileInputStream(f);
      FileOutputStream fout = new FileOutputStream(copyFile);

      byte[] buffer = new byte[1024];

      int length = 0;
      // read returns -1 at end of stream, which ends the loop; each pass writes only the bytes
      // actually read, up to 1024.
      while ((length = fin.read(buffer)) > 0) {
        fout.write(buffer, 0, length);
      }

      fin.close();
      fout.close();
    } catch (IOException e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(this,
                                    "Error: An internal processing error has occurred while generating a Network.",
                                    "ERROR", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return true;
  }

  /**
   * Starts a new JVM with the java found on the command path, a 1024 MB heap limit and a classpath
   * of jars under lib relative to the working directory, joined by the platform path separator,
   * then runs the main class cmd with args. It returns true only when the child exits with code 0;
   * any exception gives false.
   */
  private static boolean runProcess(String cmd, String[] args) {
    try {
      String libPath = "lib" + File.separator;
      String libs =
          libPath + "am3.jar" + File.pathSeparator + libPath + "ora.jar" + File.pathSeparator
              + libPath + "opencsv-2.2.jar" + File.pathSeparator + libPath + "jdom-1.1.jar"
              + File.pathSeparator + libPath + "xml-writer.jar";

      ArrayList<String> execCommand = new ArrayList<String>();
      execCommand.add("java");
      execCommand.add("-Xmx1024m");
      execCommand.add("-cp");
      execCommand.add(libs);
      execCommand.add(cmd);
      for (int i = 0; i < args.length; i++) {
        execCommand.add(args[i]);
      }
      String[] commandArray = new String[execCommand.size()];
      commandArray = execCommand.toArray(commandArray);

      final java.lang.Process p = Runtime.getRuntime().exec(commandArray);

      // drain the child's output streams so it cannot block
      Thread inputLog = new Thread(new Runnable() {
        public void run() {
          try {
            String line = null;
            BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
            while ((line = input.readLine()) != null) {
              System.out.println(line);
            }
            input.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      });

      Thread errorLog = new Thread(new Runnable() {
        public void run() {
          try {
            String line = null;
            BufferedReader error = new BufferedReader(new InputStreamReader(p.getErrorStream()));
            while ((line = error.readLine()) != null) {
              System.out.println(line);
            }
            error.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      });

      // Start threads.
      inputLog.start();
      errorLog.start();

      // waitFor blocks the caller, here the event thread, until the child exits; the drain threads
      // are not joined, so their last lines may print after this returns.
      int exitCode = p.waitFor();

      if (exitCode == 0)
        return true;
      else
        return false;

    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
  }

  /**
   * Sets the system look and feel, shows the window, then reads up to two optional arguments: an
   * output directory, and a .csv file to load.
   */
  public static void main(String[] args) throws Exception {

    // UI Setup
    try {
      String nativeLF = UIManager.getSystemLookAndFeelClassName();
      UIManager.setLookAndFeel(nativeLF);
    } catch (Exception e) {
      System.out.println("Warning: Could not change look and feel.");
    }

    // More than two arguments prints the usage text and exits with status 1.
    if (args.length > 2) {
      System.out.println("Usage: <Optional Output Directory> <Optional .csv Input File>");
      System.exit(1);
    }

    // The window is shown before the arguments are handled, so their dialogs have a visible
    // parent.
    PileSortGUI psgui = new PileSortGUI();
    psgui.setSize(new Dimension(WIDTH, HEIGHT));
    psgui.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    psgui.setVisible(true);
    boolean skip = false;

    // One argument: an existing file must end in .csv and is loaded. Otherwise the argument is
    // taken as an output directory, unless its name has a three-character extension or a csv
    // extension; out becomes a directory, while net.xml or a missing data.csv is skipped with no
    // message.
    if (args.length == 1) {
      File argument = new File(args[0]);
      // Expecting a .csv input file.
      if (argument.exists() && argument.isFile()) {
        // The file is an input file.
        if (argument.getName().endsWith(".csv")) {
          psgui.addCards(argument);
        } else {
          JOptionPane.showMessageDialog(psgui,
                                        "Invalid file passed as a command-line parameter.\n"
                                            + "The file must be a .csv file.", "WARNING",
                                        JOptionPane.WARNING_MESSAGE);
        }
      } else {
        // Check if file is a directory path.
        if (argument.getName().indexOf('.') != -1) {
          int index = argument.getName().lastIndexOf('.');
          String substr = argument.getName().substring(index + 1);
          if (substr.length() == 3) {
            skip = true;
          } else if (substr.equalsIgnoreCase("csv")) {
            skip = true;
          }
        }
        // Argument should be an output directory.
        if (!skip) {

          File storageDir = new File(args[0]);
          if (!storageDir.exists()) {
            // mkdirs creates missing parent directories too; only on success is the directory
            // stored.
            if (!storageDir.mkdirs()) {
              JOptionPane.showMessageDialog(psgui, "Unable to create directory \""
                  + storageDir.getPath() + "\".", "WARNING", JOptionPane.WARNING_MESSAGE);
            } else {
              psgui.setNetworkOutputDirectory(storageDir);
            }
          } else {
            psgui.setNetworkOutputDirectory(storageDir);
          }
        }
      }

    } else if (args.length == 2) {
      File storageDir = null;
      File inputFile = null;
      if (args[0].endsWith(".csv")) {
        System.out.println("Usage: <Optional Output Directory> <Optional .csv Input File>");
        System.exit(1);
      }

      storageDir = new File(args[0]);
      if (!storageDir.exists()) {
        if (!storageDir.mkdirs()) {
          JOptionPane.showMessageDialog(psgui, "Unable to create directory \""
              + storageDir.getPath() + "\".", "WARNING", JOptionPane.WARNING_MESSAGE);
        } else {
          psgui.setNetworkOutputDirectory(storageDir);
        }
      } else {
        psgui.setNetworkOutputDirectory(storageDir);
      }

      inputFile = new File(args[1]);
      if (inputFile.isFile() && inputFile.getName().endsWith(".csv")) {
        psgui.addCards(inputFile);
      } else {
        JOptionPane.showMessageDialog(psgui,
                                      "Invalid file passed as a command-line parameter.\n"
                                          + "The file must be a .csv file.", "WARNING",
                                      JOptionPane.WARNING_MESSAGE);
      }
    }

  }

  /**
   * Writes each non-empty pile as one line starting <PILE> and then its comma-joined titles, then
   * one line per loose panel with the title of its first card; 10 is the newline character. Piles
   * [A,B] and [] with loose card C give "<PILE>A,B" and "C". FileWriter uses the platform default
   * charset, not the UTF-8 used elsewhere.
   */
  private void saveAs(File file) {
    try {
      FileWriter fstream = new FileWriter(file);
      BufferedWriter out = new BufferedWriter(fstream);

      for (int i = 0; i < containerPanels.size(); i++) {
        ArrayList<Card> containerCards = containerPanels.get(i).getCards();
        if (containerCards.size() > 0) {
          out.write("<PILE>");
          for (int j = 0; j < containerCards.size() - 1; j++) {
            out.write(containerCards.get(j).getTitle() + ",");
          }
          if (containerCards.size() > 0)
            out.write(containerCards.get(containerCards.size() - 1).getTitle());
          out.write(10);
        }
      }

      // write out cards on top of the pile
      Iterator<CardPanel> it = cardPanels.iterator();
      while (it.hasNext()) {
        out.write(it.next().getCards().get(0).getTitle());
        out.write(10);
      }

      out.close();
    } catch (Exception ex) {
      System.out.println("EXCEPTION " + ex);
    }
  }

  /**
   * Hands the file to the model and calls shuffleNewCards; each card from getCards() becomes a
   * loose card panel, and each list from getPiles() becomes a new pile appended after the existing
   * ones. Any exception is printed.
   */
  private void addFile(File file) {
    try {
      cm.addFile(file);
      cm.shuffleNewCards();
      // all new cards are added to the card panels
      ArrayList<Card> cards = cm.getCards();
      for (int i = 0; i < cards.size(); i++) {
        cardPanels.addCard(new CardPanel(cards.get(i).getTitle(), cards.get(i).getImagePath(),
                                         cards.get(i).getMetaInformation()));
      }
      // all new piles must be added to the containerPanels
      ArrayList<ArrayList<Card>> piles = cm.getPiles();
      for (int i = 0; i < piles.size(); i++) {
        ContainerPanel newContainer = new ContainerPanel(rootPanel);
        ArrayList<Card> pile = piles.get(i);
        for (int j = 0; j < pile.size(); j++) {
          newContainer.addCard(new CardPanel(pile.get(j).getTitle(), pile.get(j).getImagePath(),
                                             pile.get(j).getMetaInformation()));
        }
        containerPanels.add(newContainer);
      }

      relayout();
    } catch (Exception ex) {
      System.out.println("EXCEPTION " + ex);
    }
  }

  /**
   * Adds a loose card built from the given values but does not call relayout, so it shows only at
   * the next rebuild of the panes.
   */
  public void returnCard(String title, String imgPath, String metaInfo) {
    Card newCard = new Card(title, imgPath, metaInfo);

    cardPanels.addCard(new CardPanel(newCard.getTitle(), newCard.getImagePath(), newCard
        .getMetaInformation()));
  }

  /**
   * Once set, generateNetwork skips its directory chooser and asks only for a file name, writing
   * into this directory.
   */
  public void setNetworkOutputDirectory(File storageDir) {
    this.networkOutputDir = storageDir;

  }

}
