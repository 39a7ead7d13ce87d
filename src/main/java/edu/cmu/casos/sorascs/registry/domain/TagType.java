/*
 * A serializable kind of tag with a name, an ordered flag and its list of Tag values. Each Tag
 * refers back to its type, and Tag's getType is left out of XML output.
 */
package edu.cmu.casos.sorascs.registry.domain;

import java.io.Serializable;
import java.util.List;

/**
 * A named kind of tag (e.g. a service type) and its values.
 */
public class TagType implements Serializable {

   private int tagTypeId;
   private String name;
   private boolean ordered;
   private List<Tag> values;

   public TagType() {
   }

   /**
    * The id is left unset, and the list is stored as given rather than copied.
    */
   public TagType(String name, boolean ordered, List<Tag> values) {
      this.name = name;
      this.ordered = ordered;
      this.values = values;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public boolean isOrdered() {
      return ordered;
   }

   public void setOrdered(boolean ordered) {
      this.ordered = ordered;
   }

   public List<Tag> getValues() {
      return values;
   }

   public void setValues(List<Tag> values) {
      this.values = values;
   }
}
