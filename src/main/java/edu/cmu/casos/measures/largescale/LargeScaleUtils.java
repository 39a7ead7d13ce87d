/*
 * Small file and console helpers for large-scale data. removeLeadingLines copies a text file while
 * dropping its first lines, and main runs it to strip a one-line header.
 */
package edu.cmu.casos.measures.largescale;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class LargeScaleUtils {

    /**
     * Prints the label followed by "[i] = value," for each listed index, in the order of
     * indexList.
     */
    static void print(String string, int[] valueList, int[] indexList) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(string);
        for (int index : indexList) {
            stringBuilder.append("[" + index + "] = " + valueList[index] + ",");
        }
        System.out.println(stringBuilder.toString());
    }

    /**
     * If the input has fewer than lineCount lines, the output is empty. Lines are rewritten with
     * the platform line separator in the default charset, and any failure is only printed.
     */
    public static void removeLeadingLines(File inputFile, int lineCount, File outputFile) {
        try {
            try (BufferedReader bufferedReader = new BufferedReader(new FileReader(inputFile))) {
                try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(outputFile))) {
                    String line = null;
                    for (int lineNumber = 0; lineNumber < lineCount; lineNumber++) {
                        bufferedReader.readLine();
                    }
                    while (null != (line = bufferedReader.readLine())) {
                        bufferedWriter.write(line);
                        bufferedWriter.newLine();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void main(String []argumentList) {
        removeLeadingLines(new File("d:/jdoe/weighted_undirected.tsv"), 1, new File("d:/jdoe/weighted_undirected_v2.tsv"));
    }
}
