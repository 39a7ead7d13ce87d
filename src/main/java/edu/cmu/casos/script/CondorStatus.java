/*
 * Polls condor_status every 10 seconds and shows its output as two tables in a CondorTable window.
 * Each run's output is split in order into a status header line, the status rows up to the next
 * blank line, a summary header line, and every later non-blank line as a summary row. The first
 * poll creates and shows the window. Later polls pass freshly parsed lists to update.
 */
package edu.cmu.casos.script;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CondorStatus {
	public final static String condorPath = CondorQueue.condorPath;

	public static void main( String[] args ) {
        // Takes no arguments; any argument ends the program through usage with status 1.
        if (args.length != 0) {
            usage();
        }
        
        List<String> argslist = new ArrayList<String>();
        argslist.add( condorPath + "condor_status.exe" );
        String[] cmd = argslist.toArray( new String[0] );
        CondorTable table = null;
        while(true){
        	try {
        	Process exe = Runtime.getRuntime().exec(cmd);
            BufferedReader input = new BufferedReader(new InputStreamReader(exe.getInputStream()));
            String line;
            
            ArrayList<String> statusColumns = new ArrayList<String>();
            ArrayList<ArrayList<String>> statusTable = new ArrayList<ArrayList<String>>();
            ArrayList<String> summaryColumns = new ArrayList<String>();
            ArrayList<ArrayList<String>> summaryTable = new ArrayList<ArrayList<String>>();
            
            while( (line = input.readLine()) != null) {
            	if(line.isEmpty()) continue; // Ignore blank lines
            	if(statusColumns.isEmpty()) {
            		// Runs of two or more spaces collapse to one, then the line splits on every
            		// whitespace character, so each space-separated word becomes its own cell.
            		statusColumns.addAll(Arrays.asList(line.replaceAll("\\s{2,}", " ").trim().split("\\s")));
            		continue;
            	}
            	if(statusTable.isEmpty()) {
            		// This inner loop consumes the whole status block up to the first blank line,
            		// which marks where the summary section begins.
            		do {
            			System.out.println("line2: " + line);
            			statusTable.add(new ArrayList<String>(Arrays.asList(
            				line.replaceAll("\\s{2,}", " ").trim().split("\\s"))));
            		} while( !(line = input.readLine()).isEmpty() );
            		continue;
            	}
            	if(summaryColumns.isEmpty()) {
            		summaryColumns.addAll(Arrays.asList(line.replaceAll("\\s{2,}", " ").trim().split("\\s")));
            		continue;
            	}
            	summaryTable.add(new ArrayList<String>(Arrays.asList(
            				line.replaceAll("\\s{2,}", " ").trim().split("\\s"))));
            }
            
            // The window is built only once, from the first poll's lists; later polls hand their
            // new lists to update instead of opening another window.
            if(table != null){
            	System.out.println("Updating");
            	table.update(statusColumns, statusTable, summaryColumns, summaryTable);
            } else {
            	table = new CondorTable(statusColumns, statusTable, summaryColumns, summaryTable);
            	table.pack();
                table.setVisible(true);
            }

            Thread.sleep(10000); // Sleep for 10 seconds
        	} catch (Exception ex) {
        		ex.printStackTrace();
        	}
        }
	}

	private static void usage() {
        System.err.println("Usage: java CondorStatus\n");
        System.exit(1);
    }
}
