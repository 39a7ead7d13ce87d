/*
 * Shows a concept list or bigram CSV file in a sortable table whose first column is a selection
 * checkbox, and lets the user colour-search it, compare it with a second file, select rows by
 * frequency and write the selected concepts to a delete-list CSV. The table, its model, the file
 * label and the shared cell renderer are static, so both the constructor's menu listeners and main
 * work on the same widgets. The constructor builds every menu and sends standard output and error
 * into the message window, and main sets the library and icon paths the constructor needs before
 * creating the frame. Loading a file replaces tableModel, and every other action first checks that
 * it is not null.
 */
package edu.cmu.casos.editors;

import au.com.bytecode.opencsv.CSVWriter;

import edu.cmu.casos.gui.AutoMapHelp;
import edu.cmu.casos.gui.ConceptListTrimmerDialog;
import edu.cmu.casos.gui.ConfigFileFilter;
import edu.cmu.casos.gui.OutputViewer;
import edu.cmu.casos.gui.ProceduresMenu;
import edu.cmu.casos.gui.Vars;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.table.TableColumn;

public class ConceptTableGUI extends JFrame {
  /**
   * A single renderer instance shared by every non-checkbox column; it is created only after a
   * file loads successfully, so actions that call revalidate on it rely on a model having been
   * loaded.
   */
  private static ColorColumnRenderer colorRenderer;
  /**
   * Null means no valid file is loaded; each menu action tests this before touching the table, and
   * a failed load sets it back to null.
   */
  private static TableModel tableModel = null;
  private static File compareFile, workingFile;
  /**
   * Path of the last delete list written; null until saveAs succeeds, after which "Save Delete
   * List" overwrites this file without prompting.
   */
  private String saveFile = null;
  private static javax.swing.JLabel jLabelFile;
  private static javax.swing.JScrollPane jScrollPane;
  private static javax.swing.JTable jTable = null;
  private JTextArea outputArea;

  /**
   * Builds the whole window, including the table, the message area, the File, Edit, Procedures and
   * Help menus and the layout. Icon paths are read from Vars.icons here, so main must set it
   * before constructing the frame.
   */
  public ConceptTableGUI() {
    super("Concept List Viewer");
    this.setIconImage(Toolkit.getDefaultToolkit().getImage("" + Vars.icons
        + "conceptlistviewer.png"));

    jScrollPane = new javax.swing.JScrollPane();
    jTable = new javax.swing.JTable();

    // Clicking a column header sorts the rows; the open and compare handlers detach this sorter
    // while they swap or change the model.
    jTable.setAutoCreateRowSorter(true);

    jLabelFile = new JLabel("No working file loaded.");
    setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

    jScrollPane.setViewportView(jTable);
    // create the message window
    outputArea = new JTextArea(5, 10);
    Vars.outputViewer = outputArea;
    // From here on every System.out and System.err print in this class, including the exceptions
    // caught by the handlers, appears in the message window instead of the console.
    System.setOut(new PrintStream(new JTextAreaOutputStream(outputArea)));
    System.setErr(new PrintStream(new JTextAreaOutputStream(outputArea)));
    JScrollPane outputPane = new JScrollPane(outputArea);

    // Printed after the redirect so that it becomes the first line of the message window.
    System.out.println("*** MESSAGE WINDOW ***");

    JMenuBar menuBar = new JMenuBar();
    // add menu bar
    setJMenuBar(menuBar);

    JMenu fileMenu = new JMenu("File"); // file menu
    fileMenu.setMnemonic('F');
    menuBar.add(fileMenu); // add to menu bar

    JMenuItem openItem = new JMenuItem("Open File", new ImageIcon(Vars.icons
        + "input.png"));
    fileMenu.add(openItem); // add open item to file menu
    // Loads a CSV chosen by the user, clearing the current table first, and attaches the colour
    // renderer to every column except the checkbox column 0.
    openItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        try {
          int state;
          JFileChooser jfc = new JFileChooser(Vars.cwd);
          jfc.setMultiSelectionEnabled(false);
          jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
          ConfigFileFilter cff = new ConfigFileFilter("csv");
          jfc.addChoosableFileFilter(cff);
          jfc.setAcceptAllFileFilterUsed(false);
          jfc.setApproveButtonText("Open");
          state = jfc.showOpenDialog(null);
          if (state == JFileChooser.APPROVE_OPTION) {
            workingFile = jfc.getSelectedFile();
            // The chooser for the next dialog opens at this file's location.
            Vars.cwd = workingFile.getPath();
            // Clears the previous file's table before loading, which is needed only when a file is
            // already shown.
            if (tableModel != null) {
              jTable.setRowSorter(null);
              // remove columns
              for (int i = tableModel.getColumnCount() - 1; i >= 0; i--) {
                TableColumn tc = jTable.getColumnModel().getColumn(i); // get
                // by
                // default
                // cols
                // model
                jTable.removeColumn(tc);
              }
              // remove rows
              if (tableModel.getRowCount() > 0) {
                // Listeners are told about the structure change and the deleted rows 0..size-1
                // before data1 is cleared, while the row count they are given still matches the
                // data.
                tableModel.fireTableStructureChanged(); // column head update
                tableModel.fireTableRowsDeleted(0,
                    tableModel.data1.size() - 1); // notify the model
                tableModel.data1.clear();
              }
              // A fresh empty model is set on the table so that it no longer refers to the old,
              // now empty one.
              jTable.setModel(new TableModel(true));
            }
            tableModel = new TableModel(true);
            // readFile reports whether the file is a valid concept list or bigram; only on success
            // is the model shown and the path written into the label.
            if (tableModel.readFile(workingFile.getPath())) {
              jLabelFile.setText(workingFile.getPath());
              jTable.setModel(tableModel);
              jTable.validate();
              colorRenderer = new ColorColumnRenderer();

              for (int i = 1; i < tableModel.getColumnCount(); i++) {
                jTable.getColumnModel().getColumn(i)
                    .setCellRenderer(colorRenderer);
              }

            } else {
              JOptionPane
                  .showMessageDialog(
                      null,
                      "The specified file is not a valid Concept List\n"
                          + "or a valid Bigram.",
                      "ERROR", javax.swing.JOptionPane.ERROR_MESSAGE,
                      new javax.swing.ImageIcon("" + Vars.icons + "bad.png"));
              // A failed load leaves no model, so every later action reports that no concept file
              // is loaded.
              tableModel = null;
              jLabelFile.setText("No working file loaded.");
              return;
            }
          }
        } catch (Exception e) {
          System.out.println("EXCEPTION " + e);
        }
      }
    });

    JMenuItem saveLogItem = new JMenuItem("Save Message Window Log",
        new ImageIcon(Vars.icons + "savelog.png"));
    fileMenu.add(saveLogItem);
    // Writes the message window text to a .txt file, adding the extension when it is missing.
    saveLogItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JFileChooser jfc;
        String fileName = "";
        jfc = new JFileChooser(Vars.cwd);
        jfc.setDialogTitle("Save Message Log");
        jfc.setApproveButtonText("Save");
        ConfigFileFilter cff = new ConfigFileFilter("txt");
        jfc.addChoosableFileFilter(cff);
        jfc.setAcceptAllFileFilterUsed(false);
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if (jfc.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
          fileName = jfc.getSelectedFile().getPath();
          if (!fileName.endsWith(".txt")) {
            fileName += ".txt";
          }
          Vars.cwd = fileName;

          // Newline and carriage return both act as delimiters, and StringTokenizer skips runs of
          // them, so a CRLF pair becomes one break and blank lines are not written.
          StringTokenizer stringTokenizer = new StringTokenizer(
              outputArea.getText(), "\n" + "\r");
          try {
            BufferedWriter bufferedWriter = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(fileName), "utf-8"));
            while (stringTokenizer.hasMoreTokens()) {
              String nextToken = stringTokenizer.nextToken();
              bufferedWriter.write(nextToken);
              // Line breaks are written only between tokens, so the file has no trailing newline.
              if (stringTokenizer.hasMoreTokens()) {
                bufferedWriter.newLine();
              }
            }
            bufferedWriter.close();
          } catch (IOException e1) {
            e1.printStackTrace();
            return;
          }
          // Printed through the redirected stream, so the confirmation appears in the message
          // window itself.
          System.out.println("Message log successfully saved to file:");
          System.out.println(fileName);
        }
      }
    });

    // not added to the file menu
    JMenuItem saveDeleteItem = new JMenuItem("Save Delete List",
        new ImageIcon(Vars.icons + "save.png"));
    // Writes to the remembered file when there is one, and otherwise asks for a file name first
    // through saveAs.
    saveDeleteItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        if (tableModel == null) {
          JOptionPane.showMessageDialog(null, "No Concept File Loaded",
              "ERROR", javax.swing.JOptionPane.ERROR_MESSAGE,
              new javax.swing.ImageIcon("" + Vars.icons + "bad.png"));
        } else {
          if (saveFile == null) {
            saveAs();
          } else {
            save();
          }
        }
      }
    });

    JMenuItem saveAsDeleteItem = new JMenuItem("Save As Delete List",
        new ImageIcon(Vars.icons + "save.png"));
    fileMenu.add(saveAsDeleteItem);
    saveAsDeleteItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {

        if (tableModel == null) {
          JOptionPane.showMessageDialog(null, "No Concept File Loaded",
              "ERROR", javax.swing.JOptionPane.ERROR_MESSAGE,
              new javax.swing.ImageIcon("" + Vars.icons + "bad.png"));
        } else {
          // Scans column 0 for at least one ticked checkbox; the loop stops at the first ticked
          // row it finds.
          boolean nothingSelected = true;
          int rows = tableModel.getRowCount();
          for (int i = 0; i < rows && nothingSelected; i++) {
            boolean check = (Boolean) tableModel.getRowAt(i).getValue(0);
            if (check) {
              nothingSelected = false;
            }
          }

          // When nothing is ticked the user gets an error dialog and no file chooser is opened.
          if (nothingSelected) {
            String message = "No Concept Terms have been selected.\n"
                + "Please select the Concept Terms you wish\n"
                + "to save as a Delete List.";
            String imageFile = "etc" + File.separator + "icons"
                + File.separator + "bad.png";
            JOptionPane.showMessageDialog(null, message, "ERROR",
                javax.swing.JOptionPane.ERROR_MESSAGE,
                new javax.swing.ImageIcon(imageFile));
            return;
          } else {
            saveAs();
          }
        }
      }
    });

    JMenuItem exitItem = new JMenuItem("Exit", new ImageIcon(Vars.icons
        + "exit.png"));
    fileMenu.add(exitItem); // add to file menu
    exitItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        System.exit(0);
      }
    });

    JMenu editMenu = new JMenu("Edit"); // edit menu
    editMenu.setMnemonic('E');
    menuBar.add(editMenu); // add to menu bar

    JMenuItem compareItem = new JMenuItem("Compare File", new ImageIcon(
        Vars.icons + "compare.png"));
    editMenu.add(compareItem);
    // Compares the loaded table with a second CSV through TableModel.compareWith and redraws the
    // table with its cells coloured.
    compareItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        if (tableModel == null) {
          JOptionPane.showMessageDialog(null, "Please Load Concept File First",
              "ERROR", javax.swing.JOptionPane.ERROR_MESSAGE,
              new javax.swing.ImageIcon("" + Vars.icons + "bad.png"));
          return;
        }

        try {
          int state;
          JFileChooser jfc = new JFileChooser(Vars.cwd);
          jfc.setMultiSelectionEnabled(false);
          jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
          ConfigFileFilter cff = new ConfigFileFilter("csv");
          jfc.addChoosableFileFilter(cff);
          jfc.setAcceptAllFileFilterUsed(false);
          state = jfc.showOpenDialog(null);
          jfc.setApproveButtonText("Open");
          if (state == JFileChooser.APPROVE_OPTION) {
            // All earlier highlighting is cleared before the comparison colours are applied, so
            // the two kinds of colouring do not mix.
            reset();
            compareFile = jfc.getSelectedFile();
            Vars.cwd = compareFile.getPath();
            // The sorter is detached while compareWith changes the model and recreated afterwards
            // through setAutoCreateRowSorter(true).
            jTable.setRowSorter(null);
            if (tableModel.compareWith(compareFile)) {
              jTable.revalidate();
              // The renderer is attached again to columns 1 and up after the comparison, leaving
              // the checkbox column 0 with its default editor.
              for (int i = 1; i < tableModel.getColumnCount(); i++) {
                jTable.getColumnModel().getColumn(i)
                    .setCellRenderer(colorRenderer);
              }
              colorRenderer.revalidate();
              jTable.setAutoCreateRowSorter(true);

              JOptionPane.showMessageDialog(null,
                  "Concept List Comparison Anaylysis completed.",
                  "Concept List Viewer", javax.swing.JOptionPane.INFORMATION_MESSAGE,
                  new javax.swing.ImageIcon("" + Vars.icons + "alldone.png"));
            } else {
              JOptionPane.showMessageDialog(null,
                  "The selected file is not a valid file for comparison.",
                  "Concept List Viewer",
                  javax.swing.JOptionPane.WARNING_MESSAGE);
            }
            return;
          }
        } catch (Exception e) {
          System.out.println("EXCEPTION " + e);
        }
      }
    });
    JMenuItem propertiesItem = new JMenuItem("Properties", new ImageIcon(
        Vars.icons + "properties.png"));
    editMenu.add(propertiesItem);
    // Shows TableModel.numConcepts as the total and the size of TableModel.sortedData as the count
    // of unique concepts; both are static fields of the model.
    propertiesItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        if (tableModel == null) {
          JOptionPane.showMessageDialog(null, "No Concept File Loaded",
              "ERROR", javax.swing.JOptionPane.ERROR_MESSAGE,
              new javax.swing.ImageIcon("" + Vars.icons + "bad.png"));
        } else {
          JOptionPane
              .showMessageDialog(
                  null,
                  "Total Concepts: " + TableModel.numConcepts
                      + "\nUnique Concepts: " + TableModel.sortedData.size(),
                  "Properties", javax.swing.JOptionPane.PLAIN_MESSAGE,
                  new javax.swing.ImageIcon("" + Vars.icons + "textfile.png"));
        }
      }
    });
    JMenuItem selectAllItem = new JMenuItem("Select All", new ImageIcon(
        Vars.icons + "all.png"));
    editMenu.add(selectAllItem);
    selectAllItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        if (tableModel == null) {
          JOptionPane.showMessageDialog(null, "No Concept File Loaded",
              "ERROR", javax.swing.JOptionPane.ERROR_MESSAGE,
              new javax.swing.ImageIcon("" + Vars.icons + "bad.png"));
        } else {
          for (int j = 0; j < tableModel.getRowCount(); j++) {
            // Ticks the checkbox of every row through the model, so listeners on the model see
            // each change.
            tableModel.setValueAt(new Boolean(true), j, 0);
          }
        }
      }
    });
    JMenuItem selectNoneItem = new JMenuItem("Select None", new ImageIcon(
        Vars.icons + "none.png"));
    editMenu.add(selectNoneItem);
    selectNoneItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        if (tableModel == null) {
          JOptionPane.showMessageDialog(null, "No Concept File Loaded",
              "ERROR", javax.swing.JOptionPane.ERROR_MESSAGE,
              new javax.swing.ImageIcon("" + Vars.icons + "bad.png"));
        } else {
          for (int j = 0; j < tableModel.getRowCount(); j++) {
            tableModel.setValueAt(new Boolean(false), j, 0);
          }
        }
      }
    });
    JMenuItem selectMinItem = new JMenuItem("Select Minimum Threshold",
        new ImageIcon(Vars.icons + "min.png"));
    editMenu.add(selectMinItem);
    selectMinItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        if (tableModel == null) {
          JOptionPane.showMessageDialog(null, "No Concept File Loaded",
              "ERROR", javax.swing.JOptionPane.ERROR_MESSAGE,
              new javax.swing.ImageIcon("" + Vars.icons + "bad.png"));
        } else {
          // frequencyCol stays -1 when no column header equals "frequency" exactly; if several
          // match, the last one wins.
          int min = 0, frequencyCol = -1;
          for (int i = 0; i < tableModel.getColumnCount(); i++) {
            if (((String) tableModel.getColumnNames().getValue(i))
                .equals("frequency")) {
              frequencyCol = i;
            }
          }
          if (frequencyCol != -1) {
            String s = JOptionPane
                .showInputDialog("Please input a minimum threshold value");
            if (s == null) {
              return;
            }
            // If the entry cannot be parsed, min stays 0, so every row with a non-negative
            // frequency is ticked.
            try {
              min = Integer.parseInt(s);
            } catch (Exception e) {
            }
            System.out
                .println("Selecting all concepts that have a frequency greater than or equal to "
                    + min + ".");
            int selectCount = 0;
            // Every row is set, ticked or unticked, so earlier selections are replaced. With a
            // threshold of 5, rows with frequencies 3, 5 and 9 end as false, true and true, and
            // two concepts are reported.
            for (int i = 0; i < tableModel.getRowCount(); i++) {
              if (Integer.parseInt(tableModel.getValueAt(i, frequencyCol)
                  .toString()) >= min) {
                tableModel.setValueAt(new Boolean(true), i, 0);
                selectCount++;
              } else {
                tableModel.setValueAt(new Boolean(false), i, 0);
              }
            }
            if (selectCount > 0) {
              if (selectCount > 1) {
                System.out.println(selectCount + " concepts were selected.");
              } else {
                System.out.println("One concept was selected.");
              }
            } else {
              System.out.println("No concepts were selected.");
            }
          } else {
            System.out.println("no frequency");
          }
        }
      }
    });
    JMenuItem selectMaxItem = new JMenuItem("Select Maximum Threshold",
        new ImageIcon(Vars.icons + "max.png"));
    editMenu.add(selectMaxItem);
    selectMaxItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        if (tableModel == null) {
          JOptionPane.showMessageDialog(null, "No Concept File Loaded",
              "ERROR", javax.swing.JOptionPane.ERROR_MESSAGE,
              new javax.swing.ImageIcon("" + Vars.icons + "bad.png"));
        } else {
          // Mirrors the minimum threshold handler with the comparison reversed. An unparseable
          // entry leaves max at 0, so only rows with a frequency of 0 or less are ticked.
          int max = 0, frequencyCol = -1;
          for (int i = 0; i < tableModel.getColumnCount(); i++) {
            if (((String) tableModel.getColumnNames().getValue(i))
                .equals("frequency")) {
              frequencyCol = i;
            }
          }
          if (frequencyCol != -1) {
            String s = JOptionPane
                .showInputDialog("Please input a maximum threshold value");
            if (s == null) {
              return;
            }
            try {
              max = Integer.parseInt(s);
            } catch (Exception e) {
            }
            System.out
                .println("Selecting all concepts that have a frequency less than or equal to "
                    + max + ".");
            int selectCount = 0;
            for (int i = 0; i < tableModel.getRowCount(); i++) {
              // Each frequency cell is parsed from its string form, and rows above the threshold
              // are unticked.
              if (Integer.parseInt(tableModel.getValueAt(i, frequencyCol)
                  .toString()) <= max) {
                tableModel.setValueAt(new Boolean(true), i, 0);
                selectCount++;
              } else {
                tableModel.setValueAt(new Boolean(false), i, 0);
              }
            }
            if (selectCount > 0) {
              if (selectCount > 1) {
                System.out.println(selectCount + " concepts were selected.");
              } else {
                System.out.println("One concept was selected.");
              }
            } else {
              System.out.println("No concepts were selected.");
            }
          } else {
            System.out.println("no frequency");
          }
        }
      }
    });
    JMenuItem findItem = new JMenuItem("Find", new ImageIcon(Vars.icons
        + "find.png"));
    editMenu.add(findItem);
    findItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        try {
          if (tableModel == null) {
            JOptionPane.showMessageDialog(null, "No Concept File Loaded",
                "ERROR", javax.swing.JOptionPane.ERROR_MESSAGE,
                new javax.swing.ImageIcon("" + Vars.icons + "bad.png"));
          } else {
            String s = JOptionPane
                .showInputDialog("Please enter a search term.");
            String term;
            if (s == null) {
              return;
            } else {
              // The term and every cell value are upper-cased, which makes the search
              // case-insensitive.
              term = s.trim().toUpperCase();
              if (term.length() == 0) {
                JOptionPane
                    .showMessageDialog(null,
                        "Error: invalid search term entered.", "ERROR",
                        JOptionPane.WARNING_MESSAGE);
                return;
              }
              System.out.println("Searching values for the term \"" + s + "\".");
            }
            boolean match;
            int count = 0;
            boolean wildcard = false;
            Pattern p = null;
            // With no "*" present, a cell matches only when its whole text equals the term.
            if (term.contains("*")) {
              wildcard = true;
              String search = new String();
              for (int i = 0; i < term.length(); i++) {
                char c = term.charAt(i);
                // Each "*" becomes "\S*", meaning any run of non-whitespace, while other
                // characters go into the pattern unchanged. For example, "NEW*" becomes "NEW\S*",
                // which matches "NEW_YORK" but not "NEW YORK".
                if (c == '*') {
                  search += "\\S" + c;
                } else {
                  search += c;
                }
              }
              p = Pattern.compile(search);
            }
            for (int i = 0; i < tableModel.getRowCount(); i++) {
              // Starts at column 1 so that the checkbox column is never searched.
              for (int j = 1; j < tableModel.getColumnCount(); j++) {
                String value = tableModel.getValueAt(i, j).toString()
                    .toUpperCase();
                match = false;
                if (wildcard) {
                  // matches() needs the whole cell to fit the pattern, not just a part of it.
                  if (p.matcher(value).matches()) {
                    match = true;
                  }
                } else {
                  if (value.equals(term)) {
                    match = true;
                  }
                }
                if (match) {
                  // The matching cell is tinted cyan in its row's colour data, and the model
                  // reports that cell as updated. Cyan tints from earlier searches stay until the
                  // colours are reset.
                  tableModel.getRowAt(i).updateColorAtCell(Color.CYAN, j);
                  tableModel.fireTableCellUpdated(i, j);
                  // count counts matching cells, not rows, so a row that matches in two columns
                  // adds two.
                  count++;
                }
              }
            }
            // The shared renderer is revalidated after all rows are scanned, so the new colours
            // show up.
            colorRenderer.revalidate();
            if (count > 0) {
              if (count > 1) {
                System.out.println("The search term \"" + s
                    + "\" appears in the table " + count + " times.");
              } else {
                System.out.println("The search term \"" + s
                    + "\" appears in the table one time.");
              }
            } else {
              System.out.println("The search term \"" + s
                  + "\" does not appear in the table.");
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    JMenuItem resetColorsItem = new JMenuItem("Reset Colors", new ImageIcon(
        Vars.icons + "resetcolors.png"));
    editMenu.add(resetColorsItem);
    resetColorsItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg0) {
        // Sets every cell back to white, which removes both search highlights and comparison
        // colours.
        reset();
      }
    });
    // Begin Procedures Menu
    JMenu procedureMenu = new JMenu("Procedures");
    procedureMenu.setMnemonic('P');
    menuBar.add(procedureMenu); // add to menu bar

    JMenuItem trimmerMenu = new JMenuItem("Concept List Trimmer", new ImageIcon(
        Vars.icons + "conceptListTrimmer.png"));
    procedureMenu.add(trimmerMenu);
    trimmerMenu.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        ConceptListTrimmerDialog trimmer = new ConceptListTrimmerDialog(
            getGUI());
        // getParameters returns null when the dialog is cancelled. Otherwise index 0 is the input
        // file, index 1 the output file, index 2 the trim mode and index 3 a whole-number
        // percentage.
        String[] trimArgs = trimmer.getParameters();
        if (trimArgs != null) {
          boolean filePer = trimArgs[2].equals("Trim by File Percentage");
          int tempfilePer = Integer.parseInt(trimArgs[3]);
          // The percentage is turned into a fraction for the external program; for example, 25
          // becomes 0.25.
          double filePer2 = (tempfilePer + 0.0) / 100;
          // input file, output file and the percentage as a fraction
          String[] args = { trimArgs[0], trimArgs[1], "" + filePer2 };
          String prog;
          // The mode picks which main class the child JVM runs; both use the heap setting and the
          // classpath that main builds in Vars.lib.
          if (filePer) {
            prog = "java " + Vars.heapSize + " -cp " + Vars.lib
                    + " edu.cmu.casos.automap.PercentageOfFile";
          } else {
            prog = "java " + Vars.heapSize + " -cp " + Vars.lib
                    + " edu.cmu.casos.automap.TailRemover";

          }
          // The trimming runs as a separate java process, and its boolean result picks the success
          // or error message.
          boolean flag = ProceduresMenu.runProcess(prog, args, true);
          if (!flag) {
            OutputViewer
                .badMessage("Concept List file trimming encountered an error while running.");
          } else {
            OutputViewer
                .doneMessage("Concept List file trimming completed successfully.");
          }
        }
      }
    });
    // Begin Help Menu
    JMenu helpMenu = new JMenu("Help");
    helpMenu.setMnemonic('H');
    menuBar.add(helpMenu); // add to menu bar

    JMenuItem helpItem = new JMenuItem("Help Topics", new ImageIcon(Vars.icons
        + "help.png"));
    helpMenu.add(helpItem);
    helpItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // Opens the help browser by calling its main with no arguments.
        AutoMapHelp.main(null);
      }
    });
    JMenuItem aboutItem = new JMenuItem("About Concept List Viewer",
        new ImageIcon(Vars.icons + "aboutconceptlist.png"));
    helpMenu.add(aboutItem);
    aboutItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        JOptionPane
            .showMessageDialog(
                null,
                "AutoMap Concept List Viewer\nCopyright 2008-2011\nNorthfield Research Institute\nhttp://www.research-lab.example",
                "AutoMap", javax.swing.JOptionPane.PLAIN_MESSAGE,
                new javax.swing.ImageIcon("" + Vars.icons
                    + "conceptlistviewertool.png"));
      }
    });

    // The horizontal group stacks the file label, the table and the message pane at one width, and
    // the table stretches from a preferred width of 584.
    GroupLayout layout = new GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setAutoCreateContainerGaps(true);
    layout.setAutoCreateGaps(true);
    layout
        .setHorizontalGroup(layout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(
                layout
                    .createSequentialGroup()
                    .addContainerGap()
                    .addGroup(
                        layout
                            .createParallelGroup(
                                GroupLayout.Alignment.LEADING)
                            .addComponent(jScrollPane,
                                GroupLayout.DEFAULT_SIZE,
                                584, Short.MAX_VALUE).addComponent(outputPane)
                            .addGroup(
                                layout
                                    .createSequentialGroup()
                                    .addPreferredGap(
                                        LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addComponent(jLabelFile,
                                        GroupLayout.DEFAULT_SIZE,
                                        497, Short.MAX_VALUE)))
                    .addContainerGap()));

    // From top to bottom the window shows the file label, a gap, the table (preferred height 321,
    // stretchable) and then the message pane.
    layout.setVerticalGroup(layout
        .createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(
            layout
                .createSequentialGroup()
                .addGroup(
                    layout
                        .createParallelGroup(
                            GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabelFile))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE,
                    321, Short.MAX_VALUE)
                .addComponent(outputPane)
                .addContainerGap()));
    pack();

    // Set after pack(), so the frame cannot be shrunk below 650 by 500 even if the packed size is
    // smaller.
    this.setMinimumSize(new Dimension(650, 500));

  }

  /**
   * Paints every row white through Row.updateColor, then fires a full data change and revalidates
   * the renderer so the table redraws. With no model loaded it only shows an error, and it is used
   * by both the Reset Colors and the Compare actions.
   */
  private void reset() {
    if (tableModel == null) {
      JOptionPane.showMessageDialog(null, "No Concept File Loaded", "ERROR",
          javax.swing.JOptionPane.ERROR_MESSAGE,
          new javax.swing.ImageIcon("" + Vars.icons + "bad.png"));
    } else {
      for (int j = 0; j < tableModel.getRowCount(); j++) {
        tableModel.getRowAt(j).updateColor(Color.WHITE, true);
      }
      // A single data-changed event covers all rows instead of one event per cell.
      tableModel.fireTableDataChanged();
      colorRenderer.revalidate();
    }
  }

  /**
   * Writes saveFile as a UTF-8 CSV with a four-column header, followed by one line for each row
   * whose checkbox in column 0 is ticked. Exceptions are printed to the message window, and the
   * completion dialog is not shown then.
   */
  private void save() {
    try {
      FileOutputStream fos = new FileOutputStream(saveFile);
      CSVWriter writer = new CSVWriter(new OutputStreamWriter(fos, "utf-8"));
      String[] fields = { "conceptFrom", "conceptTo", "metaOntology",
          "metaName" };
      writer.writeNext(fields);
      // Row.conceptKey is the index of the concept text in each row's list; selected rows are
      // written only when it is 1 or more, meaning a real column past the checkbox.
      if (Row.conceptKey >= 1) {
        // grab the data for the delete list only of rows
        // that have been selected and write them to the output file
        String[] values;
        int rows = tableModel.getRowCount();
        for (int i = 0; i < rows; i++) {
          values = new String[4];
          ArrayList inputData = tableModel.getRowAt(i).getRow();
          boolean check = (Boolean) inputData.get(0);
          if (check) {
            // A concept "new york " becomes the line new york, new_york, #, and an empty field:
            // the trimmed text, the same text with spaces turned to underscores, a "#" ontology
            // mark and an empty meta name.
            values[0] = ((String) inputData.get(Row.conceptKey)).trim();
            values[1] = values[0].replaceAll(" ", "_");
            values[2] = "#";
            values[3] = "";
            writer.writeNext(values);
          }
        }
        writer.close();
      }
      JOptionPane.showMessageDialog(null,
          "Delete List File Generation Complete", "ALL DONE",
          javax.swing.JOptionPane.INFORMATION_MESSAGE, new javax.swing.ImageIcon(""
              + Vars.icons + "alldone.png"));
    } catch (Exception e) {
      System.out.println("EXCEPTION " + e);
    }
  }

  /**
   * Listeners are anonymous classes, where "this" means the listener, so they call this method to
   * pass the frame as the trimmer dialog's parent.
   */
  private ConceptTableGUI getGUI() {
    return this;
  }

  /**
   * Asks for a delete list file name and adds ".csv" when it is missing. On approval it remembers
   * the path for later saves and writes the file; on cancel it leaves saveFile as it was and
   * reports that generation was aborted.
   */
  private void saveAs() {
    javax.swing.JFileChooser jfc;
    jfc = new javax.swing.JFileChooser(Vars.cwd);
    jfc.setDialogTitle("Save as Delete List");
    jfc.setApproveButtonText("Save");
    ConfigFileFilter cff = new ConfigFileFilter("csv");
    jfc.addChoosableFileFilter(cff);
    jfc.setAcceptAllFileFilterUsed(false);
    if (jfc.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
      saveFile = jfc.getSelectedFile().getPath();
      if (!saveFile.endsWith(".csv")) {
        saveFile += ".csv";
      }
      // The next chooser opens at the saved file's location.
      Vars.cwd = saveFile;
      save();
    } else {
      javax.swing.JOptionPane.showMessageDialog(null,
          "Delete List File Generation Aborted", "NOT DONE",
          javax.swing.JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * @param args
   *          the command line arguments
   */
  public static void main(String[] args) {
    // The system look and feel is tried first; if it fails the default one stays and a message is
    // printed.
    try {
      javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager
          .getSystemLookAndFeelClassName());
    } catch (Exception ex) {
      System.out.println("Cannot change look and feel");
    }

    // search in AUTOMAP_HOME environment
    String automapHome = System.getenv("AUTOMAP_HOME");
    // AUTOMAP_HOME gives the install folder; without it the working directory is used, and the
    // library jars are expected under its lib folder.
    if (automapHome == null) {
      automapHome = System.getProperty("user.dir");
    }
    String lib = automapHome + File.separator + "lib" + File.separator;
    // Vars.lib becomes a classpath of two jars joined by the platform path separator; the trimmer
    // procedure passes it to the child JVM with -cp.
    Vars.lib = lib + "am3.jar" + File.pathSeparator;
    Vars.lib += lib + "opencsv-2.3.jar";
    Vars.etc = "etc" + File.separator;
    // Icon paths are relative to the working directory and must be set before the frame is built,
    // because the constructor reads them.
    Vars.icons = Vars.etc + "icons" + File.separator;

    // The frame is shown first, so it exists for an optional file argument to be loaded into.
    new ConceptTableGUI().setVisible(true);

    // Exactly one argument is treated as a file to open at start-up; any other count opens an
    // empty viewer.
    if (args != null && args.length == 1) {
      try {
        workingFile = new File(args[0]);
        tableModel = new TableModel(true);

        if (tableModel.readFile(workingFile.getPath())) {
          jLabelFile.setText(workingFile.getPath());
          jTable.setModel(tableModel);
          colorRenderer = new ColorColumnRenderer();

          for (int i = 1; i < tableModel.getColumnCount(); i++) {
            jTable.getColumnModel().getColumn(i).setCellRenderer(colorRenderer);
          }
          jTable.validate();
        } else {
          JOptionPane.showMessageDialog(null,
              "The specified file is not a valid Concept List\n"
                  + "or a valid Bigram.", "ERROR",
              javax.swing.JOptionPane.ERROR_MESSAGE,
              new javax.swing.ImageIcon("" + Vars.icons + "bad.png"));
          // On an invalid file the model is cleared and an empty model is shown, just as after a
          // failed load from the menu.
          tableModel = null;
          jTable.setModel(new TableModel(true));
        }

      } catch (Exception e) {
        System.out.println("EXCEPTION " + e);
      }

    }
  }

}
