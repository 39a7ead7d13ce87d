package edu.cmu.casos.sorascs.registry.domain;

import java.io.Serializable;
import java.util.Set;

import javax.xml.bind.annotation.XmlTransient;

/**
 * One value of a tag type, linked to the registered services that carry it.
 */
public class Tag implements Serializable {

   private int tagId;
   private String name;
   /**
    * The constructor and setter keep the caller's set itself, so later changes to that set show
    * through getServices.
    */
   private Set<Service> services;
   private TagType type;

   public Tag() {
   }

   /**
    * Leaves tagId at 0, since the id is not one of the constructor's arguments.
    */
   public Tag(String name, Set<Service> services, TagType type) {
      this.name = name;
      this.services = services;
      this.type = type;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public Set<Service> getServices() {
      return services;
   }

   public void setServices(Set<Service> services) {
      this.services = services;
   }

   /**
    * Not sent on the wire: the type lists its values, which point back here.
    */
   @XmlTransient
   public TagType getType() {
      return type;
   }

   public void setType(TagType type) {
      this.type = type;
   }
}
