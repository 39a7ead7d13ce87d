/*
 * Models one registered web service as a serializable bean whose getters and setters mostly copy
 * fields. Two getters derive their results instead: getServiceDescription rewrites relative href
 * links against the deploy URL, and getRealInputParameters asks the live service for its
 * parameters when none are stored. getServiceDescription needs serviceUrl to be non-null.
 */
package edu.cmu.casos.sorascs.registry.domain;

import edu.cmu.casos.sorascs.services.client.ParameterizedService;

import java.io.Serializable;
import java.net.URL;

/**
 * Represents a registered web service.
 */
public class Service implements Serializable {

   private int serviceId;
   private String serviceName;
   private String readableServiceName;
   private String serviceUrl;
   private String createdBy;
   private String serviceDescription;
   private String inputParameters;
   private String outputParameters;
   private String mainOperation;

   public Service() {
   }

   /**
    * Sets everything except serviceId, which stays 0 until setServiceId is called.
    */
   public Service(String serviceName,
                  String readableServiceName, String serviceUrl,
                  String createdBy, String serviceDescription,
                  String inputParameters, String outputParameters, String mainOperation) {
      this.serviceName = serviceName;
      this.readableServiceName = readableServiceName;
      this.serviceUrl = serviceUrl;
      this.createdBy = createdBy;
      this.serviceDescription = serviceDescription;
      this.inputParameters = inputParameters;
      this.outputParameters = outputParameters;
      this.mainOperation = mainOperation;
   }

   public int getServiceId() {
      return serviceId;
   }

   public void setServiceId(int serviceId) {
      this.serviceId = serviceId;
   }

   public String getServiceName() {
      return serviceName;
   }

   public void setServiceName(String serviceName) {
      this.serviceName = serviceName;
   }

   public String getReadableServiceName() {
      return readableServiceName;
   }

   public void setReadableServiceName(String readableServiceName) {
      this.readableServiceName = readableServiceName;
   }

   public String getServiceUrl() {
      return serviceUrl;
   }

   public void setServiceUrl(String serviceUrl) {
      this.serviceUrl = serviceUrl;
   }

   public String getCreatedBy() {
      return createdBy;
   }

   public void setCreatedBy(String createdBy) {
      this.createdBy = createdBy;
   }

   public void setServiceDescription(String serviceDescription) {
      this.serviceDescription = serviceDescription;
   }

   public String getInputParameters() {
      return inputParameters;
   }

   public void setInputParameters(String inputParameters) {
      this.inputParameters = inputParameters;
   }

   public String getOutputParameters() {
      return outputParameters;
   }

   public void setOutputParameters(String outputParameters) {
      this.outputParameters = outputParameters;
   }

   public String getMainOperation() {
      return mainOperation;
   }

   public void setMainOperation(String mainOperation) {
      this.mainOperation = mainOperation;
   }

   public String getServiceDescription() {
      //prefix relative links in the description with the deploy url
      String serviceDesc = serviceDescription;
      String deployUrl = getServiceUrl();
      // Rewrites only when "/CASOS/" occurs after the first character and the description is
      // non-empty; for example, a URL "x/CASOS/svc" gives the prefix "x/CASOS/".
      if (deployUrl.indexOf("/CASOS/") > 0 && serviceDesc.length() > 0) {
         deployUrl = deployUrl.substring(0, deployUrl.indexOf("/CASOS/")) + "/CASOS/";

         // Leaves the text unchanged if the prefix already appears anywhere in it.
         if (!serviceDesc.contains(deployUrl)) {
            // Every href=" opening gets the prefix, so href="doc.html" becomes
            // href="x/CASOS/doc.html".
            serviceDesc = serviceDesc.replace("href=\"", "href=\"" + deployUrl);
         }
      }

      // Only the returned string is rewritten; the serviceDescription field keeps its original
      // text.
      return serviceDesc;
   }

   public String getRealInputParameters() {
      // A stored value wins unless it is null or empty; only then is the remote service contacted.
      if (null == getInputParameters() || "".equals(getInputParameters())) {
         try {
            // Appends "?wsdl" to serviceUrl to locate the WSDL, looks up the service by
            // serviceName, then asks for the parameters of mainOperation.
            ParameterizedService svc = new ParameterizedService(new URL(getServiceUrl() + "?wsdl"), getServiceName());
            return svc.getPort().getParametersForOperation(getMainOperation());
         } catch (Exception e) {
            //falls back to the stored parameters
         }
      }

      // Also reached when the remote lookup throws, in which case the stored null or empty value
      // is returned.
      return getInputParameters();
   }
}
