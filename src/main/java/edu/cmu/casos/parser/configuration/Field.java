/*
 * A "field" node whose data is its tag text and whose settings live in attributes: valueRequired,
 * which counts as true when absent; type, which defaults to "text"; and displayStr, which defaults
 * to the id. The is*Fld predicates compare getType against fixed type names.
 */
package edu.cmu.casos.parser.configuration;

import edu.cmu.casos.parser.ParserUtils;

public class Field extends SingularNode {

    public Field() {
        super();
        this.tagName = "field";
    }

    public Field(String i) {
        super();
        this.tagName = "field";
        this.setId(i);
    }

    //A boolean value to indicate if this field requires completion of its data value.
    public void setValueCompletionRequirement(Boolean isR) {
        setAttr("valueRequired", ParserUtils.convertBooleanToString(isR));
    }

    /**
     * An absent or empty valueRequired means required; any other stored string is converted by
     * ParserUtils.
     */
    public Boolean getValueCompletionRequirement() {
        Boolean val = true;
        String attrVal = getAttr("valueRequired");
        if (!attrVal.isEmpty()) {
            val = ParserUtils.convertStringToBoolean(attrVal);
        }
        return val;
    }

    public Boolean dataValueIsRequired() {
        return getValueCompletionRequirement();
    }

    /**
     * An absent or empty type reads as "text", so isTextFld is true by default.
     */
    public String getType() {
        String type = getAttr("type");
        if (type == null) {
            type = "text";
        }
        if (type.isEmpty()) {
            type = "text";
        }
        return type;
    }

    public String getValue() {
        return getXMLTagValue();
    }

    /**
     * Falls back to the id when displayStr is absent or empty.
     */
    public String getDisplayString() {
        String displayStr = getAttr("displayStr");
        if (displayStr == null) {
            displayStr = getId();
        }
        if (displayStr.isEmpty()) {
            displayStr = getId();
        }
        return displayStr;
    }

    public boolean isTextFld() {
        return getType().equals("text");
    }

    public boolean isTextAreaFld() {
        return getType().equals("textArea");
    }

    public boolean isPasswordFld() {
        return getType().equals("password");
    }

    public boolean isCheckboxFld() {
        return getType().equals("checkbox");
    }

    public boolean isFileFld() {
        return getType().equals("file");
    }

    public boolean isDirectoryFld() {
        return getType().equals("directory");
    }

    public boolean isDisplayStringFld() {
        return getType().equals("displayString");
    }

    /**
     * With no valueRequired attribute and empty text this gives true; when valueRequired converts
     * to false the result is false whatever the text.
     */
    public Boolean fieldIsMissingRequiredValue(){
        return  dataValueIsRequired() && (getXMLTagValue().isEmpty());
    }

}
