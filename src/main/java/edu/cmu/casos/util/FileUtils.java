package edu.cmu.casos.util;

import com.opencsv.CSVReader;

import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.OraFileFormat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Collection;
import java.util.Stack;

public class FileUtils {
    public static final String ILLEGAL_FILENAME_CHARS = "\\/:*?\"<>|";
    public static final String ILLEGAL_FILENAME_CHARS_PRETTY = "\\ / : * ? \" < > |";

    public static boolean verifyFilename(String fname) {
        for (int i = 0; i < ILLEGAL_FILENAME_CHARS.length(); i++) {
            if (fname.indexOf(ILLEGAL_FILENAME_CHARS.charAt(i)) >= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces unallowed characters in filenames with replace
     *
     * @param str
     * @param replace
     * @return
     */
    public static String replaceIllegalChars(String str, char replace) {
        char[] chars = str.toCharArray();
        boolean isIllegal, modified;
        modified = false;

        for (int i = 0; i < chars.length; i++) {
            isIllegal = false;
            char c = chars[i];
            for (int j = 0; j < ILLEGAL_FILENAME_CHARS.length(); j++) {
                if (ILLEGAL_FILENAME_CHARS.charAt(j) == c) {
                    isIllegal = true;
                    break;
                }
            }
            if (isIllegal) {
                chars[i] = replace;
                modified = true;
            }
        }
        return modified ? new String(chars) : str;
    }

    public static void clearDirectory(File dir) {
        for (File f : dir.listFiles()) {
            f.delete();
        }
    }

    public static String getFilenameNoExtension(String fileLocation) {
        File f = new File(fileLocation);
        String file = f.getName();
        if (file.isEmpty()) {
            return "";
        }
        String noExtension = file.substring(file.lastIndexOf(OraConstants.FILE_SEPARATOR) + 1, file.length());
        int lastIndex = noExtension.lastIndexOf(".");
        if (lastIndex >= 0) {
            noExtension = noExtension.substring(0, lastIndex);
        }
        return noExtension;
    }

    /**
     * Removes the file extension from the file's location, if one exists.
     *
     * @param fileLocation
     * @return
     */
    public static String getPathNoExtension(String fileLocation) {
        String rtn = fileLocation;
        if (fileLocation.length() == 0) {
            return "";
        }

        int lastSlashIndex = fileLocation.lastIndexOf(OraConstants.FILE_SEPARATOR);
        int lastIndex = fileLocation.lastIndexOf(".");
        if (lastIndex == -1 || lastIndex < lastSlashIndex) {
            //no file extension found after the file separators
        } else {
            rtn = fileLocation.substring(0, lastIndex);
        }
        return rtn;
    }

    /**
     * Returns the given path with its extension replaced.
     *
     * @param fileLocation
     * @param replacement  desired extension; a period is prepended if it contains none
     * @return
     */
    public static String getPathReplaceExtension(String fileLocation, String replacement) {
        if (replacement.indexOf('.') == -1) {
            replacement = "." + replacement;
        }
        return getPathNoExtension(fileLocation) + replacement;
    }

    public static String getExtension(String path, boolean withDot) {
        int index = path.lastIndexOf(".");
        if (index == -1) {
            return "";
        }
        if (!withDot) {
            index += 1;
        }
        return path.substring(index, path.length());
    }

    public static boolean isLargerThan(File f, int mb) {
        long sizeInBytes = (long) (mb * Math.pow(2, 20));
        return f.length() > sizeInBytes;
    }

    public static long getNumberOfLines(File f) {
        int lines = 0;
        try (LineNumberReader reader = new LineNumberReader(new FileReader(f))) {
            while (reader.skip(Long.MAX_VALUE) > 0) {
            }
            lines = reader.getLineNumber();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return lines;
    }

    public static Reader createUtf8Reader(File file) throws FileNotFoundException {
        return new UnicodeReader(new FileInputStream(file), "UTF-8");
    }

    public static Reader createUtf8Reader(String filePath) throws FileNotFoundException {
        return new UnicodeReader(new FileInputStream(filePath), "UTF-8");
    }

    public static CSVReader createDelimitedReader(Reader reader, char delimiter) throws FileNotFoundException {

        CSVReader ret;
        if (delimiter == '\t') {
            ret = new CSVReader(reader, delimiter, '\u0000');
        } else {
            ret = new CSVReader(reader, delimiter);
        }
        return ret;
    }

    public static CSVReader createDelimitedReaderUTF8(File file, char delimiter) throws FileNotFoundException {
        return createDelimitedReader(createUtf8Reader(file), delimiter);
    }

    public static CSVReader createDelimitedReaderUTF8(String filePath, char delimiter) throws FileNotFoundException {
        return createDelimitedReaderUTF8(new File(filePath), delimiter);
    }

    public static int getNumberOfColumns(String filePath, char delimiter) throws IOException {
        try (CSVReader reader = createDelimitedReaderUTF8(filePath, delimiter)) {
            String[] nextLine = reader.readNext();
            if (nextLine == null) {
                return 0;
            } else {
                return nextLine.length;
            }
        }
    }

    public static String readFile(File file) throws FileNotFoundException, IOException {
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();

            while (line != null) {
                sb.append(line);
                sb.append("\n");
                line = br.readLine();
            }
            return sb.toString();
        }
    }

    public interface IProcessFilesEventListener {
        public void foundFile(File f);

        public void foundDirectory(File dir);
    }

    public static void processFiles(File rootDir, FilenameFilter filter, IProcessFilesEventListener listener) {
        Stack<File> stack = new Stack<File>();
        stack.push(rootDir);

        while (!stack.isEmpty()) {
            File child = stack.pop();
            File[] files = child.listFiles();
            if (files == null) {
                continue;
            }
            for (File f : files) {
                if (f.isDirectory()) {
                    listener.foundDirectory(f);
                    stack.push(f);
                } else if (filter.accept(f, f.getName())) {
                    listener.foundFile(f);
                }
            }
        }
    }

    public static boolean isExcelFilenameExtension(String fileName) {
        return fileName.endsWith("xlsx") || fileName.endsWith("xls") || fileName.contains(".xlsx:");
    }

    public static boolean isTabSeparatedFilenameExtension(String fileName) {
        return fileName.endsWith("tsv") || fileName.endsWith("txt");
    }

    public static boolean isCommaSeparatedFilenameExtension(String fileName) {
        return fileName.endsWith("csv");
    }

    public static boolean isDynetmlFilenameExtension(String fileName) {
        for (String extension : OraFileFormat.DYNETML.getExtensions()) {
            if (fileName.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if the given <code>path</code> is a directory, an empty string is not considered a directory
     *
     * @param path
     * @return
     */
    public static boolean isDirectory(String path) {
        return new File(path).isDirectory();
    }

    public static int getDirectoryCount(Collection<String> paths) {
        int i = 0;
        for (String path : paths) {
            if (isDirectory(path)) {
                i += 1;
            }
        }
        return i;
    }
}
