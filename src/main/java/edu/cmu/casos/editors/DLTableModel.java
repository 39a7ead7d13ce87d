/*
 * Keeps a two-column Swing table ("Delete?" and "Word") of words loaded from the first column of a
 * CSV file, and runs long jobs on a SwingWorker that report progress to the GUI. TASK_STATE tells
 * the worker which job to run: KStemmer stemming, AutoMapStemmer stemming, comparison with a
 * second word list, or spell checking. The stemming jobs append new stemmed words as pink rows.
 * The comparison rebuilds the table with white, red and green rows. Stemming and comparison both
 * save the current rows in backupData, which resetTable puts back. loadCompareFile must run before
 * compare, and one of those three jobs must run before resetTable.
 */
package edu.cmu.casos.editors;

import au.com.bytecode.opencsv.CSVReader;

import edu.cmu.casos.automap.AutoMapStemmer;
import edu.cmu.casos.automap.KStemmer;
import edu.cmu.casos.script.Debug;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;

import org.apache.lucene.search.spell.SpellChecker;

public class DLTableModel extends AbstractTableModel
{
    /**
     * Rows shown by the table, one DLRow per word. Cell values come from DLRow.getValue by column
     * index.
     */
    public ArrayList<DLRow> data;
    public ArrayList<String> columnNames;
    /**
     * Snapshot of data taken by kStem, pStem and the comparison task, and restored by resetTable.
     * It stays null until one of them runs.
     */
    private ArrayList<DLRow> backupData;
    /**
     * Words from the file given to loadCompareFile. The comparison task reads them, and they are
     * never shown until the comparison puts them into data.
     */
    private ArrayList<DLRow> data2;
    /**
     * Chooses the job that Task.doInBackground runs: 1 is KStemmer, 2 is AutoMapStemmer, 3 is
     * compare, 4 is spell check. It is set just before each execute, and the worker reads it when
     * it starts.
     */
    private int TASK_STATE;
    /**
     * Settings passed from kStem and pStem to the worker, which reads them through these fields
     * rather than as arguments.
     */
    private boolean kStemCapHolder;
    private String pStemPorterLanguageHolder;
    private boolean pStemDoNotStemCaps;
    private String pStemSuffixHolder;
    private ProgressMonitor tmProgress;
    /**
     * The most recently started worker; isTaskDone asks this one.
     */
    private Task processData;

    /**
     * The column list fixes the column count at two. Every row's getValue must answer for indexes
     * 0 and 1.
     */
    public DLTableModel()
    {
        this.data = new ArrayList<DLRow>();
        this.columnNames = new ArrayList<String>();
        this.columnNames.add("Delete?");
        this.columnNames.add("Word");

        this.fireTableDataChanged();
    }

    /**
     * A null file is ignored. Otherwise the table's rows are replaced with the file's words, read
     * as UTF-8.
     */
    public void readFile(File inputFile) throws FileNotFoundException, IOException
    {
        CSVReader inputReader = null;
        InputStream inputStream = null;
        if(inputFile != null)
        {
            inputStream = new FileInputStream(inputFile);
            inputReader = new CSVReader(new InputStreamReader(inputStream, "utf-8"));

            addWords(inputReader);
            inputReader.close();
        }
    }

    /**
     * Fills data2 with the same header and first-column rules as addWords. It goes straight into
     * the list, so there are no table events and empty words are not filtered out.
     */
    public void loadCompareFile(File inputFile) throws FileNotFoundException, IOException
    {
        CSVReader inputReader = null;
        if(inputFile != null)
        {
            // The list is reused, so a second call replaces the earlier words instead of adding to
            // them.
            if(this.data2 == null){this.data2 = new ArrayList<DLRow>();}
            else{this.data2.clear();}
            inputReader = new CSVReader(new InputStreamReader(new FileInputStream(inputFile), "utf-8"));
            ArrayList<String[]> linesArray = new ArrayList(inputReader.readAll());

            if((linesArray.size() > 0))
            {
                if(linesArray.get(0).length > 1)
                {
                    if(hasHeader(linesArray.get(0))){linesArray.remove(0);}

                    for(String[] line:linesArray)
                    {
                        if(line.length > 0){this.data2.add(new DLRow(line[0]));}
                    }
                }
                else if(linesArray.get(0).length == 1)
                {
                    for(String[] line:linesArray)
                    {
                        if(line.length > 0){this.data2.add(new DLRow(line[0]));}
                    }
                }
            }
            inputReader.close();
        }
    }

    /**
     * Clears the table, then adds the first cell of each CSV line through addRow(String), which
     * skips empty words. If the first line is empty of cells, nothing is added.
     */
    public void addWords(CSVReader inputReader) throws IOException
    {
        if(data.size() > 0)
        {
            // Listeners hear of each removal from the last row to the first, so each index they
            // are told about is still valid for a table that shrinks one row at a time.
            for(int i = data.size()-1; i >= 0; i--){this.fireTableRowsDeleted(i, i);}
        }
        data.clear();
        ArrayList<String[]> linesArray = new ArrayList(inputReader.readAll());

        if((linesArray.size() > 0))
        {
            if(linesArray.get(0).length > 1)
            {
                // The first line is dropped only when it names all four columns that hasHeader
                // checks. A line such as "word,other" is kept as data.
                if(hasHeader(linesArray.get(0))){linesArray.remove(0);}

                for(String[] line:linesArray)
                {
                    if(line.length > 0){this.addRow(line[0]);}
                }
            }
            else if(linesArray.get(0).length == 1)
            {
                // With a one-column first line there is no header check, so a first word such as
                // "metaName" stays as a row.
                for(String[] line:linesArray)
                {
                    if(line.length > 0){this.addRow(line[0]);}
                }
            }
        }
    }

    public int getRowCount()
    {
        return data.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        return data.get(rowIndex).getValue(columnIndex);
    }

    public void addRow(String a)
    {
        // Empty strings are skipped, so blank CSV cells never become rows; a null argument would
        // throw here.
        if((!a.equals("")))
        {
            data.add(new DLRow(a));
            fireTableRowsInserted(data.size()-1, data.size()-1);
        }
    }

    private void addRow(final DLRow d)
    {
        // The stemming task calls this off the event thread; the row is added and announced on
        // the event thread, where the table reads the rows.
        onEventThread(() -> {
            data.add(d);
            fireTableRowsInserted(data.size()-1, data.size()-1);
        });
    }

    /**
     * Runs r on the Swing event thread and waits for it to finish. Because it waits, the rows r
     * adds are in data before the calling worker goes on.
     */
    private static void onEventThread(Runnable r)
    {
        // invokeAndWait cannot be called from the event thread itself, so r is run directly there.
        if(SwingUtilities.isEventDispatchThread()){r.run(); return;}
        // Checked exceptions from the wait are wrapped in RuntimeException, so the worker's caller
        // sees them unchecked.
        try{SwingUtilities.invokeAndWait(r);}
        catch(Exception e){throw new RuntimeException(e);}
    }

    public DLRow getRow(int i){return data.get(i);}

    /**
     * The indexes must be in ascending order and refer to positions before any removal. Each
     * earlier removal shifts later rows up by one. For [2, 5], index 2 is removed, then index 4,
     * which held the original row 5.
     */
    public void deleteRows(ArrayList<Integer> array_of_rows)
    {
        for(int i = 0; i < array_of_rows.size(); i++)
        {
            int rowToDelete = array_of_rows.get(i);
            data.remove(rowToDelete-i);
            fireTableRowsDeleted(rowToDelete-i, rowToDelete-i);
        }
    }

    public String getColumnName(int i)
    {
        if(i < columnNames.size())
        {
            return columnNames.get(i);
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    public ArrayList<String> getColumnNames(){return this.columnNames;}

    public int getColumnCount()
    {
        return columnNames.size();
    }

    /**
     * The type is taken from row 0's value, so at least one row must exist when the table asks.
     */
    public Class getColumnClass(int columnIndex)
    {
        return getValueAt(0, columnIndex).getClass();
    }

    public boolean isCellEditable(int row, int col)
    {
        // Every existing column is editable, including the Word column.
        if(col < columnNames.size()){return true;}
        return false;
    } 

    /**
     * The same DLRow is set back after being changed, then listeners hear about that one cell.
     */
    public void setValueAt(Object value, int row, int col)
    {
        DLRow temp = data.get(row);
        temp.setValue(col, value);
        data.set(row, temp);
        fireTableCellUpdated(row, col);
    }

    /**
     * Stores the capitalisation choice for the worker and snapshots the rows for resetTable. It
     * then starts job 1; progress events go to tmGUI.
     */
    public void kStem(DeleteTableGUI tmGUI, boolean stem_caps)
    {
        kStemCapHolder = stem_caps;
        TASK_STATE = 1;
        backupData = new ArrayList<DLRow>();
        backupData.addAll(data);
        processData = new Task();
        processData.addPropertyChangeListener(tmGUI);
        processData.execute();
    }

    /**
     * Stores the language, the capitals flag and the file name for the worker, snapshots the rows,
     * and starts job 2. The worker lowercases the language before using it.
     */
    public void pStem(DeleteTableGUI tmGUI, String language, boolean doNotStemCaps, String fileName)
    {
        pStemPorterLanguageHolder = language;
        pStemDoNotStemCaps = doNotStemCaps;
        pStemSuffixHolder = fileName;
        TASK_STATE = 2;
        backupData = new ArrayList<DLRow>();
        backupData.addAll(data);
        processData = new Task();
        processData.addPropertyChangeListener(tmGUI);
        processData.execute();
    }

    /**
     * Starts job 3. data2 must already hold words from loadCompareFile. The worker takes its own
     * snapshot before it rebuilds the table.
     */
    public void compare(DeleteTableGUI tmGUI)
    {
        TASK_STATE = 3;
        processData = new Task();
        processData.addPropertyChangeListener(tmGUI);
        processData.execute();
    }

    /**
     * Starts job 4. The checker is handed to the new worker through its field before execute, so
     * the worker sees it when it starts.
     */
    public void checkForMisspellings(DeleteTableGUI tmGUI, SpellChecker sc)
    {
        TASK_STATE = 4;
        processData = new Task();
        processData.spellChecker = sc;
        processData.addPropertyChangeListener(tmGUI);
        processData.execute();
    }

    public void setProgressMonitor(ProgressMonitor newDiag){this.tmProgress = newDiag;}
    /**
     * A job must have been started first; before that processData is null.
     */
    public boolean isTaskDone(){return this.processData.isDone();}

    /**
     * Uses the snapshot of rows from the last stemming or comparison: removal events from the last
     * row down, then one insert event for each restored row in order.
     */
    public void resetTable()
    {
        for(int i = data.size()-1; i >=0; i--){this.fireTableRowsDeleted(i, i);}
        data.clear();
        for(int i = 0; i < backupData.size(); i++)
        {
            data.add(backupData.get(i));
            this.fireTableRowsInserted(i, i);
        }
    }

    private class Task extends SwingWorker<Void, Void>
    {
        /**
         * Set by checkForMisspellings before execute and used only by job 4.
         */
        protected SpellChecker spellChecker;
        /**
         * Runs off the event thread; stemming and compare change data and fire its table events on
         * the event thread, while the spell check recolours rows in place and fires cell updates
         * directly. numRepeats is always 0, so every progress value is the share of items done in
         * the current pass.
         */
        @Override public Void doInBackground()
        {
            int i = 0;
            int numRepeats = 0;
            double progress = 0.0;
            setProgress(0);

            if(TASK_STATE == 1)
            {
                KStemmer tempStemmer = new KStemmer();
                ListIterator<DLRow> it = data.listIterator();
                LinkedList<DLRow> stemmedList = new LinkedList();
                DLRow row;
                boolean stemmed = false;
                while(it.hasNext() && !isCancelled())
                {
                    String currentTerm = it.next().getWord();
                    // KStemmer.stemText is called statically, with the capitalisation flag saved
                    // by kStem.
                    String stemmedTerm = KStemmer.stemText(currentTerm, kStemCapHolder);
                    row = new DLRow(stemmedTerm);
                    row.setColor(java.awt.Color.PINK);
                    stemmedList.add(row);
                    i++;
                    // The first pass fills 0–50% of the bar. With 4 rows, after the second word
                    // (2/4.0·100)/2 gives 25.
                    setProgress(Math.min((int)((( i / (numRepeats + data.size() + 0.0)) * 100)/2), 100));
                }

                ListIterator<DLRow> it2 = stemmedList.listIterator();
                i = 0;
                int count = 0;
                while(it2.hasNext() && !isCancelled())
                {
                    row = it2.next();
                    // A stemmed word is added only when no equal DLRow is already in data. addRow
                    // waits on the event thread, so a stem produced twice is added once.
                    if(!data.contains(row))
                    {
                        addRow(row);
                        count++;
                        stemmed = true;
                    }
                    i++;
                    // The second pass fills 50–100%. With 4 stems, after the last one 50 +
                    // (4/4.0·100)/2 gives 100.
                    setProgress(Math.min(50 + (int)((( i / (numRepeats + stemmedList.size() + 0.0)) * 100)/2), 100));
                }
                // Cancelling reports that nothing was added, even if some rows were added before
                // the cancel.
                if(!stemmed || isCancelled())
                {
                    System.out.println("No terms were added after stemming the current Delete List.");
                }
                else
                {
                    if(count > 1){System.out.println(count + " terms were added after stemming the current Delete List.");}
                    else{System.out.println("One term was added after stemming the current Delete List.");}
                }
            }
            else if(TASK_STATE == 2)
            {
                AutoMapStemmer tempStemmer = new AutoMapStemmer();
                ListIterator<DLRow> it = data.listIterator();
                LinkedList<DLRow> stemmedList = new LinkedList();
                DLRow row;
                boolean stemmed = false;
                while(it.hasNext() && !isCancelled())
                {
                    String currentTerm = it.next().getWord();
                    // Same two passes as job 1, but with AutoMapStemmer and the language, flag and
                    // file name saved by pStem.
                    String stemmedTerm = AutoMapStemmer.stemText(currentTerm, pStemPorterLanguageHolder.toLowerCase(), pStemDoNotStemCaps, pStemSuffixHolder);
                    row = new DLRow(stemmedTerm);
                    row.setColor(java.awt.Color.PINK);
                    stemmedList.add(row);
                    i++;
                    setProgress(Math.min((int)((( i / (numRepeats + data.size() + 0.0)) * 100)/2), 100));
                }

                ListIterator<DLRow> it2 = stemmedList.listIterator();
                i = 0;
                int count = 0;
                while(it2.hasNext() && !isCancelled())
                {
                    row = it2.next();
                    if(!data.contains(row))
                    {
                        addRow(row);
                        count++;
                        stemmed = true;
                    }
                    i++;
                    setProgress(Math.min(50 + (int)((( i / (numRepeats + stemmedList.size() + 0.0)) * 100)/2), 100));
                }
                if(!stemmed || isCancelled())
                {
                    System.out.println("No terms were added after stemming the current Delete List.");
                }
                else
                {
                    if(count > 1){System.out.println(count + " terms were added after stemming the current Delete List.");}
                    else{System.out.println("One term was added after stemming the current Delete List.");}
                }
            }
            else if(TASK_STATE == 3)
            {
                //compute new table
                LinkedList<DLRow> newTable = new LinkedList();
                Iterator<DLRow> it = data.iterator();
                DLRow row;
                int added = 0;
                int deleted = 0;
                while(it.hasNext() && !isCancelled())
                {
                    row = it.next();
                    // Rows of the current table are kept in order: white if data2 holds an equal
                    // row, red and counted as deleted if not.
                    if(data2.contains(row))
                    {
                        row.setColor(java.awt.Color.WHITE);
                    }
                    else
                    {
                        row.setColor(java.awt.Color.RED);
                        deleted++;
                    }
                    newTable.add(row);
                    i++;
                    setProgress(Math.min((int)((( i / (numRepeats + data.size() + 0.0)) * 100)/2), 100));
                }

                Iterator<DLRow> it2 = data2.iterator();
                i = 0;
                while(it2.hasNext() && !isCancelled())
                {
                    row = it2.next();
                    // Words from data2 with no equal row in the new table are added at the end in
                    // green and counted as added. Duplicates inside data2 are added once.
                    if(!newTable.contains(row))
                    {
                        row.setColor(java.awt.Color.GREEN);
                        added++;
                        newTable.add(row);
                    }
                    i++;
                    progress = 50 + (int)((( i / (numRepeats + data2.size() + 0.0)) * 100)/2);
                    if(progress == 100){progress = 99;}
                    setProgress(Math.min((int)progress, 100));
                }
                if(!isCancelled())
                {
                    // The pre-comparison table is saved here, so resetTable undoes the comparison.
                    // The table is rebuilt on the event thread, where the table reads the rows.
                    onEventThread(() -> {
                        if(backupData == null){backupData = new ArrayList<DLRow>();}
                        else{backupData.clear();}
                        backupData.addAll(data);
                        data.clear();
                        // data has already been cleared, so these removal events use the old size
                        // held by backupData, from the last index down.
                        for(int j = backupData.size()-1; j >=0; j--)
                        {
                            fireTableRowsDeleted(j, j);
                            if(isCancelled()){break;}
                        }

                        Iterator<DLRow> itr = newTable.iterator();
                        while(itr.hasNext() && !isCancelled())
                        {
                            data.add(itr.next());
                            fireTableRowsInserted(data.size()-1, data.size()-1);
                        }
                    });
                    if(!isCancelled())
                    {
                        // After the insert events for each row, one full refresh makes the table
                        // redraw all rows and their new colours.
                        onEventThread(() -> fireTableDataChanged());
                        System.out.println("Delete List Comparison Analysis completed successfully.");
                        System.out.println("***File Comparision Statistics***");
                        System.out.println("Lines added   : " + added);
                        System.out.println("Lines deleted : " + deleted);
                        System.out.println("*********************************");
                        setProgress(100);
                    }
                }
            }
            else if(TASK_STATE == 4)
            {
                try
                {
                    // The row count is read again each time, since rows can change while the job
                    // runs.
                    for(int row = 0; row < getRowCount() && !isCancelled(); row++)
                    {
                        DLRow temp = getRow(row);
                        String misspelled = temp.getWord();
                        //ignore words that are too short
                        if(misspelled.length() >= 3)
                        {
                            // Words shorter than three characters are never checked. A word counts
                            // as spelled right if it or its lowercase form is in the dictionary.
                            if(!this.spellChecker.exist(misspelled) && !this.spellChecker.exist(misspelled.toLowerCase()))
                            {
                                temp.setColor(java.awt.Color.ORANGE);
                                // Up to five similar words are stored on the row.
                                String[] suggestion = this.spellChecker.suggestSimilar(misspelled, 5);
                                temp.addSpellingSuggestions(suggestion);
                                // Only the Word column (index 1) is redrawn for the orange row.
                                fireTableCellUpdated(row, 1);
                            }
                        }
                        i++;
                        // Progress is the share of rows checked, 0–100. With 10 rows, after the
                        // third row it is 30.
                        setProgress(Math.min((int)(( i / (getRowCount() + 0.0)) * 100), 100));
                    }

                    if(!isCancelled())
                    {
                        System.out.println("Spell-checking completed.");
                    }
                }
                catch(IOException e)
                {
                    // An IOException from the spell checker ends the loop. The rows checked so far
                    // keep their colour and suggestions.
                    System.out.println(Debug.exceptionMessage("TETableModel::Task:doInBackground()"));
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Looks for the column names conceptTo, conceptFrom, metaOntology and metaName, ignoring case
     * and order.
     */
    private boolean hasHeader(String[] header)
    {
        boolean has_conceptTo = false;
        boolean has_conceptFrom = false;
        boolean has_metaOntology = false;
        boolean has_metaName = false;
        int conceptToLoc = -1;
        int conceptFromLoc = -1;
        int metaOntologyLoc = -1;
        int metaNameLoc = -1;

        for(int i = 0; i < header.length; i++)
        {
            if(header[i].equalsIgnoreCase("conceptTo")){has_conceptTo = true; conceptToLoc = i;}
            else if(header[i].equalsIgnoreCase("conceptFrom")){has_conceptFrom = true; conceptFromLoc = i;}
            else if(header[i].equalsIgnoreCase("metaOntology")){has_metaOntology = true;metaOntologyLoc = i;}
            else if(header[i].equalsIgnoreCase("metaName")){has_metaName = true;metaNameLoc = i;}
        }
        // All four names must be present. Extra columns are allowed.
        if(has_conceptTo && has_conceptFrom && has_metaOntology && has_metaName) {return true;}
        return false;
    }
}
