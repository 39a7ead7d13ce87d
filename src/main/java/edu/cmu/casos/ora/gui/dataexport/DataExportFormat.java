package edu.cmu.casos.ora.gui.dataexport;

import edu.cmu.casos.ora.OraFileFormat;

/**
 * Enum providing an abstraction for the various export types available in ORA.
 */
public enum DataExportFormat {
    DYNETML("DyNetML", //
            "DyNetML is a format that contains all node and network information in a single XML file. This is the default file format for ORA.", //
            true, //
            OraFileFormat.XML), //
    TABLE("Table format", //
            "Table format (aka Edge List format) exports each nodeset to a separate file and each network to a separate file. The tables are similar to data base tables and can be imported using the Data Import Wizard.", //
            true, //
            OraFileFormat.getTableFormats()), //
    ADVANCED_TABLE("Advanced Table Format", //
            "Advanced Table format exports multiple nodesets to a single file and multiple networks to another file. These files can be directly imported back into ORA using the Data Import Wizard.", //
            true, OraFileFormat.getTableFormats()), //
    MATRIX("Matrix", //
            "Matrix format creates a single file per network in a format similar to that of a spreadsheet: rows are source nodes for links, columns are target nodes for links, and cells contain link values. Row and column headers can be used to export Node IDs.", //
            true, OraFileFormat.getTableFormats()), //
    NODE_LIST("Node List",  //
            "Node List format creates a single file per network where each row contains a source node followed by the target nodes to which it is connected. This format does not contain link values.", //
            true, OraFileFormat.getTableFormats()), //
    UCINET_BINARY("UCINET (binary)", //
            "UCINET binary format exports each network to a pair of binary files (.##d, .##h) that can be directly loaded into UCINET.", //
            true, OraFileFormat.UCINET_BINARY), //
    UCINET_DL("UCINET (text)", //
            "UCINET text format exports each network to a human-readable text files (.dl) that can be directly loaded into UCINET.", //
            true, OraFileFormat.UCINET_TEXT), //
    NETDRAW_VNA("NetDraw (.vna)", //
            "NetDraw format exports mulitple nodesets and networks to a single file (.vna) that can be directly loaded into UCINET's NetDraw program.", //
            false, //
            OraFileFormat.UCINET_TEXT), //
    PAJEK("Pajek (.net)", //
            "Pajek format exports nodesets and networks into one or more files (.net) that can be directly loaded into Pajek", //
            true, OraFileFormat.PAJEK), //
    C3TRACE("C3Trace", //
            "C3Trace format exports nodesets and networks into one or more files that can be directly loaded into C3Trace.", //
            false, OraFileFormat.XLSX), //
    CMAPTOOLS("CMapTools", //
            "CMapTools format exports nodesets and networks into one CXL file that can be directly loaded into CMapTools.", //
            true, OraFileFormat.CMAP_TOOLS), //
    ANALYST_NOTEBOOK("Analyst Notebook", //
            "Analyst Notebook format exports nodesets and networks into one or more files that can be directly loaded into Analyst Notebook.", //
            true, OraFileFormat.getTableFormats()), //
    /**
     * The semicolon ends the constant list, and any fields or methods must come after it.
     */
    ; // Do not remove this. It separates enums from the rest of the class definition.

    /**
     * A description of the format.
     */
    String description;

    /**
     * When this is false the nodes have to be exported together with the networks.
     */
    boolean allowsNetworkOnly;  // formats that allow exporting networks without their nodes

    /**
     * The shortened label.
     */
    String label;

    /**
     * A list of file filters this format will accomodate.
     */
    OraFileFormat[] fileFormats;

    /**
     * Private constructor, defines the label, description, and file filters for each export type.
     *
     * @param label          A short, human-readable label for the format type.
     * @param description    A description for the format type.
     * @param allowsNetworkOnly If false, use will be forced to export nodes.
     * @param fileFormats    The file formats supported by this export type.
     */
    DataExportFormat(String label, //
                     String description,  //
                     boolean allowsNetworkOnly,     //
                     OraFileFormat... fileFormats) {
        this.label = label;
        this.description = description;
        this.allowsNetworkOnly = allowsNetworkOnly;
        // The varargs array is stored as given. Constants that pass getTableFormats() share
        // whatever array that method returns.
        this.fileFormats = fileFormats;
    }


    /**
     * The description of the format.
     *
     * @return A longer description of the enum.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns the shortened label representing the format.
     *
     * @return The shortened label representing the format.
     */
    public String toString() {
        // The short label is what the format displays as, for example wherever the enum is shown
        // in a list.
        return label;
    }

    public boolean isAllowsNetworkOnly() {
        return allowsNetworkOnly;
    }

    /**
     * Returns the file filters associated with the selected export type.
     *
     * @return The file filters.
     */
    public OraFileFormat[] getFileFilters() {
        // The internal array itself is returned, so a caller that writes into it changes this
        // format for everyone.
        return fileFormats;
    }

}
