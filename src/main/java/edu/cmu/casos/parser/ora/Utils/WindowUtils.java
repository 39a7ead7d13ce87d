package edu.cmu.casos.parser.ora.Utils;

/** The parser's name for the program's window helpers: edu.cmu.casos.Utils.WindowUtils. */
public class WindowUtils extends edu.cmu.casos.Utils.WindowUtils {
}
