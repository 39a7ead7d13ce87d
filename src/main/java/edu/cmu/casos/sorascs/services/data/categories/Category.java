package edu.cmu.casos.sorascs.services.data.categories;

import java.io.ByteArrayInputStream;
import java.util.Properties;

public class Category extends CategoryBase {
    Properties props;
    public Category(String name, String filters, boolean appliedToAllProjects, boolean SORASCSPredefined, String properties) {
        super(name, filters, appliedToAllProjects, SORASCSPredefined, properties);
    }
    public Category(){

    }

    /**
     * Gets the default attributes of the category, loaded once from its XML properties
     * @return Default attributes of the category; empty if none could be loaded
     */
    public Properties getDefaultAttributes() {
        // The parsed result is cached, so the XML is parsed at most once; a load failure still
        // leaves an empty cached Properties.
        if(props == null) {
            props = new Properties();
            try {
                if(this.getProperties() != null){
                    // Uses the platform default charset to turn the XML string into bytes.
                    props.loadFromXML(new ByteArrayInputStream(this.getProperties().getBytes()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return props;
    }
}
