package edu.cmu.casos.parser.ora.Utils;

/** The parser's name for the program's trace output: edu.cmu.casos.Utils.trace. */
public class trace extends edu.cmu.casos.Utils.trace {
}
