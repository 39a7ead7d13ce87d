/*
 * A mutable NetMapperProfile that is built empty and filled through setters. Every field except
 * the name starts as null or false until it is set. Setters store their argument as given, with no
 * validation, and may be called in any order. Each getter returns whatever was last set, and
 * collections are kept by reference rather than copied.
 */
package edu.cmu.casos.textToNetworkWizard.NetMapper;

import edu.cmu.casos.textToNetworkWizard.gui.T2NProfileField;

import java.io.File;
import java.util.Collection;

public class NetMapperCustomProfile implements NetMapperProfile {
    private NetMapperProfileType type = null;
    private T2NProfileField origin = null;
    private Collection<T2NProfileField> textFields = null;
    private Collection<T2NProfileField> authorFields = null;
    private Collection<T2NProfileField> dateFields = null;
    private boolean systemProfile = false;
    private File file = null;
    private String name = null;

    /**
     * Stays null unless setDelimiter is called, so a custom profile used for CSV must have its
     * delimiter set explicitly.
     */
    private String delimiter = null;

    /**
     * The name defaults to "Custom Profile", so getName returns a non-null value until
     * setName(null) is called.
     */
    public NetMapperCustomProfile() {
        name = "Custom Profile";
    }

    /**
     * None of these setters checks for null or for a conflict with the other fields, so the caller
     * must make the type, delimiter and field collections consistent with one another.
     */
    public void setType(NetMapperProfileType type) {
        this.type = type;
    }

    public void setOrigin(T2NProfileField origin) {
        this.origin = origin;
    }

    public void setTextFields(Collection<T2NProfileField> textFields) {
        this.textFields = textFields;
    }

    public void setAuthorFields(Collection<T2NProfileField> authorFields) {
        this.authorFields = authorFields;
    }

    public void setDateFields(Collection<T2NProfileField> dateFields) {
        this.dateFields = dateFields;
    }

    public void setSystemProfile(boolean systemProfile) {
        this.systemProfile = systemProfile;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }
    @Override
    public NetMapperProfileType getType() {
        return type;
    }

    @Override
    public T2NProfileField getOrigin() {
        return origin;
    }

    @Override
    public Collection<T2NProfileField> getTextFields() {
        return textFields;
    }

    @Override
    public boolean getSystemProfile() {
        return systemProfile;
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDelimiter() {
        return delimiter;
    }

    @Override
    public Collection<T2NProfileField> getAuthorFields() {
        return authorFields;
    }

    @Override
    public Collection<T2NProfileField> getDateFields() {
        return dateFields;
    }
}
