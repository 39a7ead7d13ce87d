/*
 * Runs a catalogue of services on top of Hibernate, storing Service rows, Tag values grouped under
 * TagTypes, and Analyses rows, and it can publish itself and two companion services as CXF JAX-WS
 * endpoints. Every method opens its own session from a static factory that the static initializer
 * builds from a classpath configuration file. Methods with a preserve flag can leave their session
 * open so lazy collections load later; getListOfTags and getTagTypes store that session in a
 * ThreadLocal, which closePreservedSession closes on the same thread. Thick applications, with
 * URLs starting "tc:", exist only in static in-memory maps with negative ids, and their tags are
 * forwarded to a ThickClientService cached per client host. Add, edit and delete calls publish an
 * EVENT_TYPE message through SORASCSEventPublisher.
 */
package edu.cmu.casos.sorascs.registry.service;

import edu.cmu.casos.sorascs.dao.SessionFactoryUtil;
import edu.cmu.casos.sorascs.events.SORASCSEventPublisher;
import edu.cmu.casos.sorascs.registry.domain.Analyses;
import edu.cmu.casos.sorascs.registry.domain.Service;
import edu.cmu.casos.sorascs.registry.domain.Tag;
import edu.cmu.casos.sorascs.registry.domain.TagType;
import edu.cmu.casos.sorascs.services.client.ThickClientService;
import edu.cmu.casos.sorascs.services.data.DataManager;
import edu.cmu.casos.sorascs.services.data.IDataManager;
import edu.cmu.casos.sorascs.services.data.PropertiesInterceptor;
import edu.cmu.casos.sorascs.services.history.HistoryService;
import edu.cmu.casos.sorascs.services.history.HistoryServiceImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.hibernate.FlushMode;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.criterion.Restrictions;

public class RegistryServiceImpl implements RegistryService {

	/**
	 * Kept after startup so rebuildSessionFactory can build new factories from the same settings.
	 */
	private static Configuration configuration = null;
	/**
	 * Shared by all instances; replaced under sessionFactoryLock by rebuildSessionFactory, while
	 * readers use it without taking the lock.
	 */
	private static SessionFactory sessionFactory;

	/**
	 * Guards swapping the factory and the constructor's missing-or-closed check.
	 */
	private static final Object sessionFactoryLock = new Object();

	// Session kept open by a helper called with its preserve flag, closed by the caller when done
	private static final ThreadLocal<Session> preservedSession = new ThreadLocal<Session>();

	/**
	 * Set only when clients holds an entry for this host, so clients.get(clientHost) is non-null
	 * whenever this is non-null; while null, getListOfServicesByTagName skips thick applications.
	 */
	private String clientHost;

	private static String CONFIG_FILE_LOCATION = "reg.hibernate.cfg.xml";

	/**
	 * Keyed by client host name and filled by the one-argument constructor; this code never
	 * removes entries.
	 */
	private static Map<String, ThickClientService> clients = new ConcurrentHashMap<String, ThickClientService>();

	/**
	 * Holds the same Service objects as thickServicesByURL; both are filled together by
	 * createApplicationService.
	 */
	private static Map<Integer, Service> thickServicesById = new ConcurrentHashMap<Integer, Service>();
	private static Map<String, Service> thickServicesByURL = new ConcurrentHashMap<String, Service>();

	// Thick (local) application services get negative ids counting down from here
	private static Integer currentThickId = -2;

	/**
	 * Reused for every event from this instance: cleared, then given one EVENT_TYPE entry before
	 * each publish.
	 */
	private Map<String,String> messageMap = new HashMap<String,String>();

    /**
     * Publishes the registry, the data manager and the history service on this machine, at the
     * addresses their clients use (base URL argument, default http://localhost:8080).
     */
    public static void main(String[] args) {
	String base = args.length > 0 ? args[0] : "http://localhost:8080";
	publish(base + "/registry/sorascs/Registry", RegistryService.class, new RegistryServiceImpl());
	// Only the data manager's endpoint gets a PropertiesInterceptor added to its inbound
	// interceptor chain.
	publish(base + "/data/DataManager", IDataManager.class, new DataManager()).getEndpoint().getInInterceptors().add(new PropertiesInterceptor());
	publish(base + "/sorascs/HistoryService", HistoryService.class, new HistoryServiceImpl());
    }

    /**
     * Binds the service bean to its interface at the address; create() starts the server and
     * returns it, so callers can adjust its endpoint.
     */
    private static Server publish(String address, Class<?> serviceClass, Object implementor) {
	JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
	factory.setServiceClass(serviceClass);
	factory.setAddress(address);
	factory.setServiceBean(implementor);
	return factory.create();
    }


	static {

		// Runs once when the class loads, before any constructor, parsing the configuration
		// resource through SessionFactoryUtil.getConfigureDoc.
		configuration = new Configuration().configure(
				SessionFactoryUtil.getConfigureDoc(RegistryServiceImpl.class.getClassLoader().getResourceAsStream(CONFIG_FILE_LOCATION))
				);

		configuration.setProperty("hibernate.current_session_context_class", "thread");
		sessionFactory = configuration.buildSessionFactory();
	}

	/**
	 * The static factory normally exists already; it is rebuilt only when missing or closed, and
	 * the check runs under the lock.
	 */
	public RegistryServiceImpl() {
		synchronized (sessionFactoryLock) {
			if (sessionFactory == null || sessionFactory.isClosed()) {
				rebuildSessionFactory();
			}
		}
	}

	public RegistryServiceImpl(String clientHost) {
		this();
		// Each client host gets one cached thick client service, shared by all instances; the
		// client host field is set when this instance creates that entry or finds it cached.
		if(!clients.containsKey(clientHost)) {
			// getPort is called before caching, so a client that cannot be reached throws here;
			// nothing is cached and clientHost stays null.
			try {
				URL clientURL = new URL("http",clientHost,8080,"/SORASCSClient/SORASCSClient/ThickClient?wsdl");
				ThickClientService svc = new ThickClientService(clientURL, "ThickClient");
				svc.getPort();
				clients.put(clientHost, svc);
				this.clientHost = clientHost;
			} catch(MalformedURLException e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else {
			this.clientHost = clientHost;
		}
	}

	/**
	 * Builds the new factory outside the lock and opens and closes a test session to prove it
	 * works; on failure it prints the error and returns, keeping the current factory.
	 */
	public void rebuildSessionFactory() {
		SessionFactory oldFactory = null;
		SessionFactory newFactory = null;

		Session tmpSession = null;

		try {
			newFactory = configuration.buildSessionFactory();
			tmpSession = newFactory.openSession();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			if (tmpSession != null) {
				try {
					tmpSession.close();
				} catch (Exception e) {
				}
			}
		}

		// The swap and the closing of the old factory happen in one locked step, so the
		// constructor's check never sees a closed factory still in place.
		synchronized (sessionFactoryLock) {
			oldFactory = sessionFactory;
			sessionFactory = newFactory;

			if (oldFactory != null) {
				try {					
					// close the old factory
					oldFactory.close();
				} catch (HibernateException e) {
					e.printStackTrace();
				} 
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Analyses> getAvailableAnalyses() {

		String fetchSql = "FROM Analyses";			
		Session session = getSessionForThread();
		try {
			// Returns every Analyses row through a criteria query.
			return session.createCriteria(Analyses.class).list();
		} finally {
			closeSession(session);
		}
	}
	
	/**
	 * Opens a new session from the current factory with flush mode ALWAYS.
	 * 
	 * @return Session - a newly opened Session
	 */
	private Session getSessionForThread() {
		Session session = sessionFactory.openSession();
		// ALWAYS makes the session flush pending changes before each query, so queries inside a
		// transaction see earlier saves.
		session.setFlushMode(FlushMode.ALWAYS);
		return session;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
    public void addService(ArrayList<Service> serviceList) {

	    Session session = getSessionForThread();
	    Transaction transaction = session.beginTransaction();
	    // All services are saved in one transaction; saveOrUpdate updates rows whose ids already
	    // exist instead of inserting them.
	    for (int i = 0; i < serviceList.size(); i++) {
			session.saveOrUpdate(serviceList.get(i));
	    }
	    transaction.commit();
	    getListOfServices();
	    closeSession(session);
	    messageMap.clear();
	    messageMap.put("EVENT_TYPE", "SERVICE_ADDED");
	    SORASCSEventPublisher.publish(messageMap); 
    }

	@SuppressWarnings("rawtypes")
	private void deleteServiceFromTag(Service service){

		Session session = getSessionForThread();
		Transaction transaction = session.beginTransaction();
		try{		  
			List tags = session.createCriteria(Tag.class).list();		  
			for(Tag t: (List<Tag>)tags){
				Set<Service> services =  t.getServices();				
				for(Service s : services){
					// Matching is by service id, so a service linked to several tags is detached
					// from each of them.
					if(s.getServiceId()==service.getServiceId()){						
						services.remove(s);
						t.setServices(services);
						session.saveOrUpdate(t);
						// Leaving the loop right after the removal stops iteration over the set
						// that was just changed.
						break;					
					}
				}
			}		    
			transaction.commit();			
		}catch (Exception e) {
			e.printStackTrace();
			transaction.rollback();
		}
		finally{
			closeSession(session);
		}		
	}

	@SuppressWarnings("rawtypes")
	@Override
    public void deleteService(String serviceName) {

		try {			
			
			Session session = getSessionForThread();
			Transaction transaction = session.beginTransaction();	
			List services = session.createCriteria(Service.class).add(
					Restrictions.eq("serviceName",serviceName)).list();

			Iterator<Service> iter = services.iterator();
			while(iter.hasNext()) {
				Service service = iter.next();
				try{
					deleteServiceFromTag(service);					  
				}
				catch(Exception e){				
					System.err.println(e.getMessage());
				}
				session.delete(service);
			}			
			transaction.commit();
			closeSession(session);

			messageMap.clear();
			messageMap.put("EVENT_TYPE", "SERVICE_DELETED");
			SORASCSEventPublisher.publish(messageMap); 			
		}
		catch (Exception e) {

			e.printStackTrace();
		}

	}

	@Override
	public boolean editService(Service service) {
		Session session = getSessionForThread();
		
		Transaction transaction = session.beginTransaction();
		try{
			session.saveOrUpdate(service);			
		} catch(Throwable c) { 
			c.printStackTrace();
			transaction.rollback();
			closeSession(session);
			return false;
		}
		transaction.commit();
		
		closeSession(session);
		
		messageMap.clear();
		messageMap.put("EVENT_TYPE", "SERVICE_UPDATED");
		SORASCSEventPublisher.publish(messageMap); 	

		return true;
	}
	
	private void closeSession( Session session ) {
			session.close();
	}

	/**
	 * Clears the ThreadLocal before closing, so a later call on this thread finds nothing; does
	 * nothing when no session was preserved.
	 */
	private void closePreservedSession() {
		Session session = preservedSession.get();
		preservedSession.remove();
		if (session != null) {
			closeSession(session);
		}
	}

	@SuppressWarnings({ "rawtypes"})
	@Override
	public Service getService(String serviceName) {

			Session session = getSessionForThread();
			try {

				List services = session.createCriteria(Service.class).add(
						Restrictions.eq("serviceName",serviceName)).list();
				if(services.size() <= 0) {
					return null;
				} else {
					return (Service)services.get(0);
				}

			} finally {
				closeSession(session);
			}
	}

	@Override
	public Service getServiceById(int serviceId) {
		return getServiceById(serviceId,false);
	}

	@SuppressWarnings({ "rawtypes" })
	protected Service getServiceById(int serviceId, boolean preserveSession) {

			Session session = getSessionForThread();
			try {

				List services = session.createCriteria(Service.class).add(
						Restrictions.eq("serviceId",serviceId)).list();
				if(services.size() > 0) {
					return (Service)services.get(0);
				} else {
					return null;
				}

			} finally {
				if(!preserveSession) {
					closeSession(session);
				}
			}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Service getServiceByURL(String url) {

		Session session = getSessionForThread();
		try {

			if(url.startsWith("tc:")) {
				Service s = thickServicesByURL.get(url);
				if(s == null) {
					String program = url.split(":")[1];
					s = createApplicationService(program);
				} 

				return s;
			} else {
				List services = session.createCriteria(Service.class).add(
						Restrictions.eq("serviceUrl",url)).list();
				if(services.size() <= 0) {
					return null;
				} else {
					return (Service)services.get(0);
				}
			}

		} finally {
			closeSession(session);
		}

	}

	/**
	 * Builds a thick Service that is never saved, registers it in both maps, and gives it the next
	 * id in a countdown: -2 for the first call, then -3 and so on. Callers check
	 * thickServicesByURL first, so each program usually gets one entry.
	 */
	private Service createApplicationService(String program) {
		Service s = new Service();
		String turl = "tc:" + program;
		s.setServiceName(program);
		s.setReadableServiceName(program);
		s.setServiceDescription("<b>Thick application: "+program+"</b><br/> This is a program that runs locally on your machine.");
		s.setServiceUrl(turl);

		synchronized(currentThickId) {
			Integer currentId = currentThickId;
			currentThickId--;
			s.setServiceId(currentId);
		}

		thickServicesById.put(s.getServiceId(), s);
		thickServicesByURL.put(turl, s);

		return s;
	}

	@Override
	public List<Service> getListOfServices() {
		return getListOfServices(false);
	}

	@SuppressWarnings("rawtypes")
	protected List<Service> getListOfServices(boolean preserveSession) {

		Session session = getSessionForThread();
		try {

			return session.createCriteria(Service.class).list();

		} finally {
			if(!preserveSession) {
				closeSession(session);
			}
		}
	}



	@SuppressWarnings("rawtypes")
	public List<Service> getServicesByCreatorAndType(String createdBy) {

		Session session = getSessionForThread();
		try {

			return session.createCriteria(Service.class)
					.add(Restrictions.eq("createdBy",createdBy)).list();

		} finally {
			closeSession(session);
		}
	}

	@Override
	public List<Service> getListOfServicesByTagName(String tagName) {
		return getListOfServicesByTagName(tagName, false);
	}

	@SuppressWarnings("rawtypes")
	protected List<Service> getListOfServicesByTagName(String tagName, boolean preserveSession) {

		Session session = getSessionForThread();
		try {

			List<Service> services = new LinkedList<Service>();

			//Fetch all Tag objects that have the name specified
			List tags = session.createCriteria(Tag.class)
					.add(Restrictions.eq("name",tagName)).list();
			Iterator<Tag> iter = tags.iterator();
			while(iter.hasNext()) {
				Tag t = iter.next();
				services.addAll(t.getServices());
			}

			if (clientHost != null) {
				String[] apps = clients.get(clientHost).getPort().getListOfApplicationsByTagName(tagName);
				if (apps != null) {
					for (String app : apps) {
						Service s = thickServicesByURL.get("tc:" + app);
						if (s == null) {
							s = createApplicationService(app);
						}
						services.add(s);
					}
				}
			}

			return services;

		} finally {
			if(!preserveSession) {
				closeSession(session);
			}
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public String getSemanticTypeByServiceId(int serviceId, String tagType) {
        String tag = null;
        Session session = getSessionForThread();
        try {
            List tagTypes = session.createCriteria(TagType.class)
                    .add(Restrictions.eq("name", tagType)).list();
            TagType tt = (TagType)tagTypes.iterator().next();
            Iterator<Tag> iter = tt.getValues().iterator();
            while(iter.hasNext() && tag == null) {
                Tag t = iter.next();        
                for(Service s : t.getServices()) {
                    if(s.getServiceId() == serviceId) {
                        tag = t.getName();
                    }
                }
            }
        } finally {
            closeSession(session);
        }
        return tag == null ? "" : tag;
	}

	@Override
	public List<Service> getListOfServicesByTagType(String tagType) {
	    try {
	        List<Tag> tags = getListOfTags(tagType, true);
	        // The size is a capacity hint; each tag may add any number of services.
	        List<Service> services = new ArrayList<Service>(tags.size());
	        for (Tag t : tags) {
	            Set<Service> s = t.getServices();
	            if (s != null) {
	                services.addAll(s);
	            }
	        }
	        
	        return services;
	    } finally {
	        // This closes the session used by getListOfTags, which stayed open so lazy service sets
	        // could still load.
	        closePreservedSession();
	    }
	}

	@Override
	public List<String> getListOfServiceNamesByTagName(String tagName) {
		try {
			List<String> serviceNames = new LinkedList<String>();
			List<Service> services = getListOfServicesByTagName(tagName,false);
			if (services == null) {
				return serviceNames;
			}

			Iterator<Service> iter = services.iterator();
			if(iter.hasNext()) {   
				while(iter.hasNext()) {
					Service s = iter.next();
					if(!serviceNames.contains( s.getReadableServiceName())) {
						serviceNames.add(s.getReadableServiceName());
					}
				}
			}

			return serviceNames;
		} finally {
			closeSession(getSessionForThread());
		}
	}
	
	@Override
	public List<Integer> getListOfServiceIdsByTagName(String tagName) {
	    try {
	        
	        List<Service> services = getListOfServicesByTagName(tagName, false);
	        List<Integer> serviceIds = new ArrayList<Integer>();
	        if (services == null) {
	            return serviceIds;
	        }
	        
	        Iterator<Service> iter = services.iterator();
	        if (!iter.hasNext()) {
	            return serviceIds;
	        }
	        
	        while (iter.hasNext()) {
	            Service s = iter.next();
	            if(!serviceIds.contains(s.getServiceId())) {
	                serviceIds.add(s.getServiceId());
	            }
	        }
            
	        return serviceIds;
	    } finally {
	        closeSession(getSessionForThread());
	    }
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List<String> getListOfServiceTypes(String tagType) {

		Session session = getSessionForThread();
		try {
			//Fetch all TagType objects that have the name specified
			List tagTypes = session.createCriteria(TagType.class).add(
					Restrictions.eq("name",tagType)).list();
			List<String> serviceTypesList = new LinkedList<String>();
			Iterator iter = tagTypes.iterator();
			if(!iter.hasNext()) {
				return null;
			} else {
				while(iter.hasNext()) {
					TagType tt = (TagType)iter.next();
					List<Tag> values = tt.getValues();
					for(Tag tag : values) {
						serviceTypesList.add(tag.getName());
					}
				}
			}

			return serviceTypesList;

		} finally {
			closeSession(session);
		}

	}

	@Override
	public String getInputParameters(String serviceName, int serviceId) {

		Session session = getSessionForThread();
		try {

			Service svc = session.get(Service.class, serviceId);
			String inputParamenters = svc.getRealInputParameters();
			if(inputParamenters != null) {
				return inputParamenters;
			} else {
				return null;
			}

		} catch (Exception e) {
			return null;
		} finally {
			closeSession(session);
		}
	}

	@Override
	public String getOutputParemeters(String serviceName, int serviceId) {

		Session session = getSessionForThread();
		try {

			Service svc = session.get(Service.class, serviceId);
			String outputParamenters = svc.getOutputParameters();
			if(outputParamenters != null) {
				return outputParamenters;
			} else {
				return null;
			}

		} catch (Exception e) {
			return null;
		} finally {
			closeSession(session);
		}
	}

	@Override
	public String getmainOperation(String serviceName, int serviceId) {

		Session session = getSessionForThread();
		try {

			Service svc = session.get(Service.class, serviceId);
			String mainOper = svc.getMainOperation();
			if(mainOper != null) {
				return mainOper;
			} else {
				return null;
			}

		} catch (Exception e) {
			return null;
		} finally {
			closeSession(session);
		}
	}

	@Override
	public List<Tag> getListofTags(String tagType) {

		return getListOfTags(tagType, false);
	}

	@SuppressWarnings("rawtypes")
	private List<Tag> getListOfTags(String tagType, boolean b) {

		Session session = getSessionForThread();
		try {

			//Fetch all TagType objects that have the name specified
			List<TagType> resultList = session.createCriteria(TagType.class).add(Restrictions.eq("name",tagType)).list();
			if(resultList.isEmpty()) {
				return Collections.emptyList();
			}

			List<Tag> tags = new LinkedList<Tag>();
			tags.addAll(resultList.iterator().next().getValues());

			return tags;

		} finally {
			if(!b) {
				closeSession(session);
			} else {
				preservedSession.set(session);
			}
		}
	}

	/**
	 * Takes the largest database id plus one, so ids 3, 7 and 5 give 8 and an empty table gives 1;
	 * thick services are not counted.
	 */
	public int getNextServiceId() {
		List<Service> services = getListOfServices(false);

		int maxId = Integer.MIN_VALUE; 
		for (Service s : services) {
			if (maxId < s.getServiceId()) {
				maxId = s.getServiceId(); 
			}
		}

		if (maxId == Integer.MIN_VALUE) {
			maxId = 0;
		}

		return maxId + 1;
	}

	@Override
	public TagType getTagTypeByName(String tagType) {

		Session session = getSessionForThread();
		try {

			//Fetch all TagType objects that have the name specified
			List<TagType> resultList = session.createCriteria(TagType.class).add(Restrictions.eq("name",tagType)).list();
			if(resultList.isEmpty()) {
				return null;
			}

			return resultList.iterator().next();

		} finally {
			closeSession(session);
		}
	}

	@SuppressWarnings("rawtypes")
	public void addTags(ArrayList<Tag> tagsAdded, String tagType) {

		Session session = getSessionForThread();
		try {
			//Fetch all TagType objects that have the name specified
			List<TagType> tts = session.createCriteria(TagType.class)
					.add(Restrictions.eq("name",tagType)).list();
			Transaction transaction = session.beginTransaction();
			if(tts.isEmpty()) {
				TagType tt = new TagType(tagType,true,tagsAdded);
				session.saveOrUpdate(tt);
			} else {
				TagType tt = tts.iterator().next();
				tt.getValues().addAll(tagsAdded);
				session.saveOrUpdate(tt);
				for(Tag t : tagsAdded) {
					session.saveOrUpdate(t);      
				}
			}		  
			transaction.commit();
		} finally {
			closeSession(session);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void removeTag(int serviceId, String tagType) {  

		Session session = getSessionForThread();
		try {

			// The loaded service is not used, and its session is closed after the lookup.
			getServiceById(serviceId, false);
			List<TagType> tts = session.createCriteria(TagType.class).add(
					Restrictions.eq("name",tagType)).list();
			Transaction transaction = session.beginTransaction();

			if(!tts.isEmpty()) {
				TagType tt = tts.get(0);
				List<Tag> values = tt.getValues();   
				for(Tag t : values){
					boolean save = false;
					Set<Service> ss =  t.getServices();
					Iterator<Service> it = ss.iterator();
					while(it.hasNext()){
						Service s = it.next();
						if(s.getServiceId()==serviceId){
							// Iterator.remove lets the set shrink during the scan without breaking
							// the iteration.
							it.remove();
							save = true;
						}
					}
					if(save){
						session.saveOrUpdate(t);
					}
				}
			}
			transaction.commit();

		} finally {
			closeSession(session);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void addTag(int serviceId, String tagValue, String tagType) { 

		Service service = null;
		if(serviceId < -1) {
			service = thickServicesById.get(serviceId);
		} else {
			service=getServiceById(serviceId);
		}
		
		// Database services are refreshed in this new session before any query, so a null one
		// fails here, before any transaction begins; thick services are never saved and not refreshed.
		Session session = sessionFactory.openSession();
		if(serviceId >= -1) {
			session.refresh(service);
		}
		session.setFlushMode(FlushMode.ALWAYS);

		try {
			//Fetch all TagType objects that have the name specified
			List<TagType> tts = session.createCriteria(TagType.class).add(
					Restrictions.eq("name",tagType)).list();

			Transaction transaction = session.beginTransaction();

			if(tts.isEmpty()) {

				TagType tt = new TagType();
				tt.setName(tagType);
				tt.setOrdered(true);
				
				// The new type is marked ordered and the tag starts with an empty service set.
				Tag t = new Tag(tagValue,new HashSet(),tt);
				if(service.getServiceId() > 0) {
					t.getServices().add(service);
				} else {
					clients.get(clientHost).getPort().addTag(service.getServiceName(), tagValue, tagType);
				}

				session.saveOrUpdate(tt);
				session.saveOrUpdate(t);
			} else {

				TagType tt = tts.iterator().next();
				Tag t = null;

				Iterator<Tag> ti = tt.getValues().iterator();
				// Stops at the first tag whose name equals tagValue exactly.
				while(t == null && ti.hasNext()) {
					Tag candidate =  ti.next();
					if(candidate.getName().equals(tagValue)) {
						t = candidate;
					}
				}

				if(t == null) {
					t = new Tag();
					t.setName(tagValue);
					t.setType(tt);
					t.setServices(new HashSet<Service>());
					if(service.getServiceId() > 0) {
						t.getServices().add(service);
					} else {
						clients.get(clientHost).getPort().addTag(service.getServiceName(), tagValue, tagType);
					}
					// The new tag is appended to its type's values before both are saved.
					tt.getValues().add(t);
					session.saveOrUpdate(tt);
					session.saveOrUpdate(t);
				} else {
					if(service.getServiceId() > 0) {
						t.getServices().add(service);
					} else {
						clients.get(clientHost).getPort().addTag(service.getServiceName(), tagValue, tagType);
					}
					session.saveOrUpdate(t);
				}
			}

			transaction.commit();

		} finally {
			closeSession(session);
		}

	}

	@SuppressWarnings("rawtypes")
	@Override
	public List<String> getListOfTagsByService(Service service){

		try {
			List<String> tags = new ArrayList<String>();

			TagType[] tts = getTagTypes(true);
			for(TagType tt : tts){
				List<Tag> ts = tt.getValues();
				for(Tag t : ts){
					Set<Service> ss = t.getServices();
					for(Service s : ss) {
						if(service.getServiceId()==s.getServiceId()){
							tags.add(t.getName());
						} 

					}
				}
			}
			return tags;
		} finally {
			closePreservedSession();
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public String getTagOfType(Service service, String tagType) {

		if(service.getServiceUrl().startsWith("tc:")) {
			ThickClientService tc = clients.get(clientHost);
			if(tc != null) {
				return tc.getPort().getTagOfType(service.getServiceName(), tagType);
			}
		} else {
			Session session = getSessionForThread();
			try {

				List<TagType> tts = session.createCriteria(TagType.class).add(
						Restrictions.eq("name",tagType)).list();

				for(TagType tt : tts) {
					List<Tag> ts = tt.getValues();
					for(Tag t : ts) {
						Set<Service> ss = t.getServices();
						Iterator serviceIter = ss.iterator();

						while(serviceIter.hasNext()) {
							Service s = (Service)serviceIter.next();
							if(service.getServiceUrl().equals(s.getServiceUrl())) {
								return t.getName();
							}
						}
					}
				}

			} finally {
				closeSession(session);
			}
		}

		return null;
	}

	public TagType[] getTagTypes() {
		return getTagTypes(false);
	}

	@SuppressWarnings("rawtypes")
	protected TagType[] getTagTypes(boolean preserveSession) {

		Session session = getSessionForThread();
		try{

			List<TagType> tts = session.createCriteria(TagType.class).list();	  

			return tts.toArray(new TagType[0]);
		} finally {
			if(!preserveSession) {
				closeSession(session);
			} else {
				preservedSession.set(session);
			}
		}
	}

	/**
	 * Returns the first tag whose name equals tag exactly among the types with this name, or null;
	 * it is returned after its session closes.
	 */
	public Tag getTagOfType(String tag, String tagType) {

		Session session = getSessionForThread();
		try {

			List<TagType> tts = session.createCriteria(TagType.class).add(
					Restrictions.eq("name",tagType)).list();

			for(TagType tt : tts) {
				List<Tag> ts = tt.getValues();
				for(Tag t : ts) {
					if(tag.equals(t.getName())) {
						return t;
					}
				}
			}

		} finally {
			closeSession(session);
		}

		return null;
	}

	@Override
	public Set<Service> getListOfServicesByTag(Tag tag) {

		Session session = getSessionForThread();
		try {

			session.update(tag);
			return new HashSet<Service>(tag.getServices());

		} finally {
			closeSession(session);
		}

	}
}
