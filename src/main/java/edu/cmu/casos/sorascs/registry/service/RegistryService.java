/*
 * Declares the registry's web-service contract: adding, editing and deleting services; finding
 * them by name, id or URL; listing them by tag, tag name or tag type; reading a service's stored
 * parameters and main operation; managing tags; and listing available analyses.
 * RegistryServiceClient's getPort returns a proxy of this interface, so each call becomes a remote
 * request.
 */
package edu.cmu.casos.sorascs.registry.service;

import edu.cmu.casos.sorascs.registry.domain.Analyses;
import edu.cmu.casos.sorascs.registry.domain.Service;
import edu.cmu.casos.sorascs.registry.domain.Tag;
import edu.cmu.casos.sorascs.registry.domain.TagType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface RegistryService {
    void addService(ArrayList<Service> svcArrayList);

    void deleteService(String sName);

    boolean editService(Service sr);

    String getSemanticTypeByServiceId(int sId, String tType);

    Service getService(String serviceName);

    Service getServiceById(int serviceId);

    Service getServiceByURL(String serviceUrl);

    /**
     * Published as getListOfAllServices, so the WSDL operation name differs from the Java method
     * name.
     */
    @WebMethod(operationName = "getListOfAllServices")
    List<Service> getListOfServices();

    @WebMethod
    List<Service> getListOfServicesByTagName(@WebParam(name = "tagName") String tagName);

    List<String> getListOfServiceNamesByTagName(String tagName);

    List<Integer> getListOfServiceIdsByTagName(String tagName);

    List<String> getListOfServiceTypes(String serviceName);

    @WebMethod
    String getInputParameters(@WebParam(name = "serviceName") String serviceName, @WebParam(name = "serviceId") int serviceId);

    @WebMethod
    String getOutputParemeters(@WebParam(name = "serviceName") String serviceName, @WebParam(name = "serviceId") int serviceId);

    @WebMethod
    String getmainOperation(@WebParam(name = "serviceName") String serviceName, @WebParam(name = "serviceId") int serviceId);

    void addTag(int serviceId, String tagName, String tagType);

    List<Tag> getListofTags(String tagName);

    List<Analyses> getAvailableAnalyses();

    List<Service> getListOfServicesByTagType(String tagType);

    Set<Service> getListOfServicesByTag(Tag tag);

    TagType getTagTypeByName(String tagTypeName);

    String getTagOfType(Service service, String tagType);

    List<String> getListOfTagsByService(Service service);
}
