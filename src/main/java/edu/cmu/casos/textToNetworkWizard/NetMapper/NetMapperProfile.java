/*
 * The read-only view of an input profile shared by the CSV, JSON Twitter and custom
 * implementations. It declares only getters.
 */
package edu.cmu.casos.textToNetworkWizard.NetMapper;

import edu.cmu.casos.textToNetworkWizard.gui.T2NProfileField;

import java.io.File;
import java.util.Collection;

public interface NetMapperProfile {

    public NetMapperProfileType getType();
    public T2NProfileField getOrigin();
    public Collection<T2NProfileField> getTextFields();
    public Collection<T2NProfileField> getAuthorFields();
    public Collection<T2NProfileField> getDateFields();
    public boolean getSystemProfile();
    public File getFile();
    public String getName();
    /**
     * May return null, and the JSON Twitter implementation always does.
     */
    public String getDelimiter();
}
