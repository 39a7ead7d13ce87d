/*
 * JAXB adapter that binds a Properties object to XML through PropertiesMap, a list of key/value
 * PropertyEntry objects. marshal copies every entry into that list, and unmarshal builds a new
 * Properties from it.
 */
package edu.cmu.casos.sorascs.util;

import java.util.Map;
import java.util.Properties;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class PropertiesAdapter extends XmlAdapter<PropertiesMap, Properties> {

	 
   public PropertiesAdapter() {
   }
 
   @Override
   public PropertiesMap marshal(final Properties v) throws Exception {
       final PropertiesMap map = new PropertiesMap();
       for (final Map.Entry<Object, Object> e : v.entrySet()) {
           final PropertiesMap.PropertyEntry pe = new PropertiesMap.PropertyEntry();
           // Keys and values must be Strings; any other object in the Properties makes these casts
           // throw ClassCastException.
           pe.setKey((String) e.getKey()) ;
           pe.setValue((String) e.getValue());
           map.getEntries().add(pe);
       }
       return map;
   }
 
   @Override
   public Properties unmarshal(final PropertiesMap v) throws Exception {
       final Properties ps = new Properties();
       for (final PropertiesMap.PropertyEntry e : v.getEntries()) {
           ps.setProperty(e.getKey(), e.getValue());
       }
       return ps;
   }
 }
