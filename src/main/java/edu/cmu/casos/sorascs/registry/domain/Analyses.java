/*
 * Holds one analysis record as a serializable bean: an integer id plus six string fields, each
 * reached through a plain getter and setter. The registry service returns lists of these from
 * getAvailableAnalyses, so the bean's shape is part of that remote contract.
 */
package edu.cmu.casos.sorascs.registry.domain;

import java.io.Serializable;

public class Analyses implements Serializable
{

   /**
    * Stays 0 unless a constructor or setter assigns it, since int fields default to zero.
    */
   private int analysesId;
   private String analysesName;
   private String readableAnalysesName;
   private String analysesUrl;
   private String analysesType;
   private String createdBy;
   private String analysesDescription;

   /**
    * Leaves every field at its default, 0 or null; bean and web-service mapping tools build
    * objects this way before calling the setters.
    */
   public Analyses() {
   }

   /**
    * Sets only the id, so all six string fields stay null.
    */
   public Analyses(int analysesId) {
      this.analysesId = analysesId;
   }

   /**
    * Arguments map one-to-one, in declaration order, onto the fields above, so swapping two string
    * arguments compiles but stores them in the wrong fields.
    */
   public Analyses(int analysesId, String analysesName, String readableAnalysesName, String analysesUrl,
                   String analysesType, String createdBy, String analysesDescription) {
      this.analysesId = analysesId;
      this.analysesName = analysesName;
      this.readableAnalysesName = readableAnalysesName;
      this.analysesUrl = analysesUrl;
      this.analysesType = analysesType;
      this.createdBy = createdBy;
      this.analysesDescription = analysesDescription;
   }

   public int getAnalysesId() {
      return analysesId;
   }

   public void setAnalysesId(int analysesId) {
      this.analysesId = analysesId;
   }

   public String getAnalysesName() {
      return analysesName;
   }

   public void setAnalysesName(String analysesName) {
      this.analysesName = analysesName;
   }

   public String getReadableAnalysesName() {
      return readableAnalysesName;
   }

   public void setReadableAnalysesName(String readableAnalysesName) {
      this.readableAnalysesName = readableAnalysesName;
   }

   public String getAnalysesUrl() {
      return analysesUrl;
   }

   public void setAnalysesUrl(String analysesUrl) {
      this.analysesUrl = analysesUrl;
   }

   public String getAnalysesType() {
      return analysesType;
   }

   public void setAnalysesType(String analysesType) {
      this.analysesType = analysesType;
   }

   public String getCreatedBy() {
      return createdBy;
   }

   public void setCreatedBy(String createdBy) {
      this.createdBy = createdBy;
   }

   public String getAnalysesDescription() {
      return analysesDescription;
   }

   public void setAnalysesDescription(String analysesDescription) {
      this.analysesDescription = analysesDescription;
   }
}
