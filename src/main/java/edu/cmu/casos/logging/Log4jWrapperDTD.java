package edu.cmu.casos.logging;

import org.w3c.dom.Node;

/**
 * This class contains the DTD strings for the Log4jWrapper config DTD document
 * and the dtd file location of the wrapper's DTD.
 */
public final class Log4jWrapperDTD {

    /** The Log4j DTD file. */
    public static final String LOG4J_DTD_FILE = "log4j.dtd";

    /** The file name/relative path of the Log4j Wrapper's DTD file. */
    public static final String LOG4J_WRAPPER_DTD_FILE = "log4jWrapper.dtd";

    /** The location of the Log4j Wrapper DTD file. */
    public static final String LOG4J_WRAPPER_DTD_FILE_LOCATION = "/edu/cmu/casos/logging/"
            + LOG4J_WRAPPER_DTD_FILE;

    // ///////////////////////////////////////////////////////////////////////
    // DTD DOCTYPE Declaration Strings
    // ///////////////////////////////////////////////////////////////////////
    /**
     * This data member is the public id for this DTD and the id which the
     * DTDEntityResolver will check. This id is only checked if the local file
     * for this DTD cannot be found.
     */
    public static final String PUBLIC_ID = "CASOS Log4j Configuration Wrapper";

    /**
     * This data member is the system ID which the DTDEntityResolver will use to
     * redirect DTD requests. This is also the same value that must appear in the
     * log4j log config file.
     */
    public static final String SYSTEM_ID = "/" + LOG4J_WRAPPER_DTD_FILE;

    /**
     * This data member is the qualified name for this DTD docment which will be
     * put in the Log4j config file.
     */
    public static final String QUALIFIED_NAME = LOG4J_WRAPPER_DTD_FILE;

    // ///////////////////////////////////////////////////////////////////////
    // DTD Element Name Declaration Strings
    // ///////////////////////////////////////////////////////////////////////
    /** The param element. */
    public static final String ELEMENT_PARAM = "param";

    /** The node type of the param element. */
    public static final short NODE_TYPE_PARAM = Node.ELEMENT_NODE;

    /** The param element's name attribute. */
    public static final String ATTRIBUTE_NAME = "name";

    /** The param element's value attribute. */
    public static final String ATTRIBUTE_VALUE = "value";

    /** The cycle element. */
    public static final String ELEMENT_CYCLE = "cycle";

    /** The node type of the cycle element. */
    public static final short NODE_TYPE_CYCLE = Node.ELEMENT_NODE;

    /** The enable attribute. */
    public static final String ATTRIBUTE_ENABLE = "enable";

    /** True for enabling the cycle element. */
    public static final String ATTRIBUTE_ENABLE_TRUE = "true";

    /** False for disabling the cycle element. */
    public static final String ATTRIBUTE_ENABLE_FALSE = "false";

    /** The cycleString element. */
    public static final String ELEMENT_CYCLE_STRING = "cycleString";

    /** The node type of the cycleString element. */
    public static final short NODE_TYPE_CYCLE_STRING = Node.ELEMENT_NODE;

    /** The type attribute. */
    public static final String ATTRIBUTE_TYPE = "type";

    /** An attribute value for the file path type. */
    public static final String ATTRIBUTE_TYPE_FILE_PATH = "filePath";

    /** An attribute value for the data type. */
    public static final String ATTRIBUTE_TYPE_DATA = "data";

    /** The numberCycle element. */
    public static final String ELEMENT_NUMBER_CYCLE = "numberCycle";

    /** The node type of the numberCycle element. */
    public static final short NODE_TYPE_NUMBER_CYCLE = Node.ELEMENT_NODE;

    /** The startNumber attribute. */
    public static final String ATTRIBUTE_START_NUMBER = "startNumber";

    /** The endNumber attribute. */
    public static final String ATTRIBUTE_END_NUMBER = "endNumber";

    /** An attribute value for the infinite value of the endNumber attribute. */
    public static final String ATTRIBUTE_END_NUMBER_INFINITE = "infinite";

    /**
     * This string delimits that current number cycle digits in the data when
     * they are prefixed by a non-digit character.
     */
    public static final String NUMBER_CYCLE_NUMBER_DELIMITER = "_";

    /**
     * Private constructor for static-use only class.
     */
    private Log4jWrapperDTD() {
    }
}
