/*
 * Base reader for thesaurus files that turns each line's cells into conceptFrom, conceptTo,
 * meta-ontology, node type and verified values. validateColumnHeaders runs first: it lets the
 * subclass check the format, then records where the optional node type and verified columns are.
 * For each line, cleanLine normalises the cells, checks column ranges, fills in a missing
 * conceptFrom and can auto-clean both concepts. validateLine then parses the ontology and node
 * type into fields that subclasses read in addLine. Because those indices and fields are set by
 * earlier steps, the order headers, cleanLine, validateLine, addLine matters.
 */
package edu.cmu.casos.automap.thesaurus;

import edu.cmu.casos.automap.AutomapConstants;
import edu.cmu.casos.automap.AutomapUtilities;
import edu.cmu.casos.automap.ColumnIndexMap;
import edu.cmu.casos.automap.conceptmap.AbstractLineFileReader;
import edu.cmu.casos.automap.conceptmap.ConceptPropertyUtils;
import edu.cmu.casos.automap.conceptmap.StandardProperty;
import edu.cmu.casos.dataimport.StringUtils;

public abstract class AbstractThesaurusFileReader extends AbstractLineFileReader {
    /**
     * The indices are Integer so that null can mean the column is absent; only metaOntology,
     * nodeType and verified are checked for null, so from and to must always be set.
     */
    public static class ThesaurusFileConfiguration {
        public Integer fromColumnIndex;
        public Integer toColumnIndex;
        public Integer metaOntologyColumnIndex;
        public Integer nodeTypeColumnIndex;
        public Integer verifiedColumnIndex;
    }

    protected final ColumnIndexMap headerIndexMap = new ColumnIndexMap();
    protected ThesaurusFileConfiguration fileConfiguration;
    /**
     * These are overwritten by validateLine on every line, so they only describe the line
     * currently being handled.
     */
    protected AutomapConstants.MetaOntology targetOntology;
    protected AutomapConstants.MetaType targetNodeType;
    protected boolean autoClean = false;

    public AbstractThesaurusFileReader() {
        // The default layout is from in column 0, to in column 1 and ontology in column 2;
        // nodeType and verified stay null until the headers are read.
        this.fileConfiguration = new ThesaurusFileConfiguration();
        this.fileConfiguration.fromColumnIndex = 0;
        this.fileConfiguration.toColumnIndex = 1;
        this.fileConfiguration.metaOntologyColumnIndex = 2;
    }

    public AbstractThesaurusFileReader(ThesaurusFileConfiguration fileConfiguration) {
        // The caller's configuration is used as given, but validateColumnHeaders still overwrites
        // its nodeType and verified indices from the headers.
        this.fileConfiguration = fileConfiguration;
    }

    public boolean isAutoClean() {
        return autoClean;
    }

    public void setAutoClean(boolean autoClean) {
        this.autoClean = autoClean;
    }

    protected abstract void validateFormat(String[] headers) throws Exception;

    @Override
    protected void validateColumnHeaders(String[] headers) throws Exception {
        validateFormat(headers);
        headerIndexMap.initialize(headers);
        // getIndexOrNull gives null when a header is missing, and the range checks and
        // isVerifiedLine treat that as no such column.
        fileConfiguration.nodeTypeColumnIndex = headerIndexMap.getIndexOrNull(StandardProperty.NODE_TYPE);
        fileConfiguration.verifiedColumnIndex = headerIndexMap.getIndexOrNull(StandardProperty.VERIFIED);
    }

    @Override
    protected void cleanLine(String[] cells) throws Exception {

        // all null or space-only strings replaced with empty string
        StringUtils.nullToEmptyAndTrim(cells);

        // reject lines that contain invalid XML characters
        if (StringUtils.hasNonValidXMLCharacters(cells)) {
            throw new Exception("Invalid XML characters found.");
        }

        //eliminate .0 from numbers
        for (int i = 0; i < cells.length; ++i) {
            // This touches every cell, so "12.0" becomes "12" and any text ending in ".0" also
            // loses those two characters.
            if (cells[i].endsWith(".0")) {
                cells[i] =  cells[i].substring(0, cells[i].length()-2);
            }
        }

        // check index ranges
        if (fileConfiguration.fromColumnIndex >= cells.length) {
            throw new Exception("From column index is out of range.");
        }
        if (fileConfiguration.toColumnIndex >= cells.length) {
            throw new Exception("To column index is out of range.");
        }
        if (fileConfiguration.metaOntologyColumnIndex != null && fileConfiguration.metaOntologyColumnIndex >= cells.length) {
            throw new Exception("metaOntology column index is out of range.");
        }
        if (fileConfiguration.nodeTypeColumnIndex != null && fileConfiguration.nodeTypeColumnIndex >= cells.length) {
            throw new Exception("NodeType column index is out of range.");
        }

        int fromIndex = fileConfiguration.fromColumnIndex;
        int toIndex = fileConfiguration.toColumnIndex;
      //Check to see if both conceptFrom and conceptTo are empty and disregard line if so
        if (StringUtils.isEmpty(cells[fromIndex]) && StringUtils.isEmpty(cells[toIndex])){
        	throw new Exception("conceptFrom and conceptTo are both empty");
        }
        //if cell is missing conceptFrom use conceptTo
        if (StringUtils.isEmpty(cells[fromIndex])){
        	cells[fromIndex] = cells[toIndex];
        }
        
		// Auto-clean example: ["new_york", ""] gives conceptFrom "new york", then the empty
		// conceptTo is copied from it, and conceptTo becomes "new_york".
		if (this.isAutoClean()) {
			cleanConceptFrom(cells);

			// [conceptFrom, ] -> [conceptFrom, conceptFrom]
			if (cells[fromIndex].contains(" ") && cells[toIndex].isEmpty()){
				cells[toIndex] = cells[fromIndex];
	     	}

			cleanConceptTo(cells);
		}

    }

    private void cleanConceptFrom(String[] cells) {
        int fromIndex = fileConfiguration.fromColumnIndex;
        // Underscores become spaces and the result is trimmed again, so "_new_york_" becomes "new
        // york".
        cells[fromIndex] = cells[fromIndex].replace("_", " ").trim();
        
    }

    private void cleanConceptTo(String[] cells) {
        int toIndex = fileConfiguration.toColumnIndex;
        // An empty conceptTo stays empty rather than being turned into underscores.
        if (cells[toIndex].isEmpty()){
        	return;
        }
        cells[toIndex] = cells[toIndex].replace(" ", "_");
    }



    @Override
    protected void validateLine(String[] cells) throws Exception {
        // Without an ontology column every line gets NONE, and node type is then parsed only if
        // NONE supports node types.
        if (fileConfiguration.metaOntologyColumnIndex == null) {
            this.targetOntology = AutomapConstants.MetaOntology.NONE;
        } else {
            this.targetOntology = AutomapUtilities.parseMetaOntology(cells[fileConfiguration.metaOntologyColumnIndex]);
        }
        this.targetNodeType = AutomapConstants.MetaType.NONE;
        if (hasMetaType(cells)) {
        	this.targetNodeType = AutomapUtilities.parseMetaType(cells[fileConfiguration.nodeTypeColumnIndex]);          
        }
    }
    
    /**
     * This reads targetOntology, so validateLine must assign the ontology before it calls this
     * method.
     */
    private boolean hasMetaType(String[] cells) {
        if (fileConfiguration.nodeTypeColumnIndex == null || fileConfiguration.nodeTypeColumnIndex >= cells.length) {
            return false;
        }
        // Even when a node type column exists, its value is ignored unless the line's ontology,
        // taken as a nodeset type, supports node types.
        return AutomapUtilities.supportsNodeType(targetOntology.asNodesetType());
    }

    protected boolean isVerifiedLine(String[] cells) {
        // When there is no verified column, every line counts as unverified; otherwise the cell is
        // read by its first letter.
        if (fileConfiguration.verifiedColumnIndex == null) return false;
        boolean  isVerified =  ConceptPropertyUtils.parseBooleanValueByFirstLetter(cells[fileConfiguration.verifiedColumnIndex]);
        return isVerified;
    }

}
