/*
 * Keeps remote service calls as SORASCSEvent rows and polls them until they finish. addEvent
 * stores an incomplete event whose message holds the endpoint URL together with its SOAP call and
 * is-done bodies. run loops forever; every 20 seconds it posts each incomplete event's is-done
 * body and marks the event complete when the reply says true. On a SOAP fault it resends the
 * original call and stores the returned client id. Each static helper opens its own session from
 * SessionFactoryUtil and closes it before returning, so the events it returns are detached.
 */
package edu.cmu.casos.sorascs.events;

import edu.cmu.casos.sorascs.SORASCSConstants;
import edu.cmu.casos.sorascs.dao.SessionFactoryUtil;
import edu.cmu.casos.sorascs.util.DateTimeUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class NotificationService implements Runnable {
	static Logger log = Logger.getLogger("sorascs.notification");
	
	// sleep for 20 seconds
	private static final int sleepTime = 20000;

	@Override
	public void run() {

		// The loop never ends: an InterruptedException is printed and polling goes on, but a
		// runtime exception thrown from checkServiceDone ends the thread.
		while (true) {
			try {
				checkServiceDone();
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	public static List<SORASCSEvent> getEventByClientId(String clientId) {
		Session session = SessionFactoryUtil.getSession();
		try {
			// The session closes before the caller uses the list, so the events are detached and
			// any changes must go through updateEvent.
			List<SORASCSEvent> eventList = session.createCriteria(
					SORASCSEvent.class).add(Restrictions.eq("clientId", clientId)).list();
			return eventList;
		} finally {
			session.close();
		}
	}

	public static List<SORASCSEvent> getEventListOfRunningService() {
		Session session = SessionFactoryUtil.getSession();
		try {
			// Events written by addEvent start with isComplete false, so these are the ones still
			// being polled.
			List<SORASCSEvent> eventList = session.createCriteria(
					SORASCSEvent.class).add(Restrictions.eq("isComplete", false)).list();
			return eventList;
		} finally {
			session.close();
		}
	}
	
	public static List<SORASCSEvent> getEventListByProject(String project) {
		Session session = SessionFactoryUtil.getSession();
		try {
			// Only completed events match, even when the project is the same.
			List<SORASCSEvent> eventList = session.createCriteria(
					SORASCSEvent.class).add(Restrictions.and(
							Restrictions.eq("project", project), 
							Restrictions.eq("isComplete", true))).list();
			return eventList;
		} finally {
			session.close();
		}
	}	
	
	public static List<SORASCSEvent> getEventListByFilter(Properties props) {
		// Every filter starts from isComplete = true and ANDs on each key present; for example
		// {category=info, project=p1} gives isComplete = true AND category = 'info' AND project =
		// 'p1'.
		Criterion r = Restrictions.eq("isComplete", true);
		ArrayList<String> params = new ArrayList<String>();
		int count = 0;
		if (props.get("category") != null) {
			params.add(count++, props.getProperty("category"));
			r = Restrictions.and(r,
					Restrictions.eq("category", props.getProperty("category")));
		}

		if (props.get("project") != null) {
			params.add(count++, props.getProperty("project"));
			r = Restrictions.and(r,
					Restrictions.eq("project", props.getProperty("project")));
		}

		if (props.get("user") != null) {
			params.add(count++, props.getProperty("user"));
			r = Restrictions.and(r,
					Restrictions.eq("user", props.getProperty("user")));
		}

		if (props.get("start") != null) {
			// start and stop are both inclusive bounds on publishTime, and each is parsed with the
			// pattern yyyy-MM-dd HH:mm:ss.
			r = Restrictions.and(
					r,
					Restrictions.ge("publishTime", DateTimeUtils.getTimeStamp(
							props.getProperty("start"),
							"yyyy-MM-dd HH:mm:ss")));
		}

		if (props.get("stop") != null) {
			r = Restrictions.and(
					r,
					Restrictions.le("publishTime", DateTimeUtils.getTimeStamp(
							props.getProperty("stop"),
							"yyyy-MM-dd HH:mm:ss")));
		}

		Session session = SessionFactoryUtil.getSession();
		try {
			List<SORASCSEvent> eventList = session.createCriteria(
					SORASCSEvent.class).add(r).list();
			return eventList;
		} finally {
			session.close();
		}
	}

	public static boolean insertEvent(SORASCSEvent event) {
		Session session = SessionFactoryUtil.getSession();
		Transaction tx = session.beginTransaction();
		try {
			session.save(event);			
			tx.commit();
			return true;
		} catch (RuntimeException e) {
			tx.rollback();
			return false;
		} finally {
			session.close();
		}
	}

	public static boolean removeEvent(SORASCSEvent event) {
		Session session = SessionFactoryUtil.getSession();
		Transaction tx = session.beginTransaction();
		try {
			session.delete(event);
			tx.commit();
			return true;
		} catch (RuntimeException e) {
			tx.rollback();
			return false;
		} finally {
			session.close();
		}
	}
	
    public static boolean removeEventByIds(int[] ids) {
	
	// All matching rows are loaded and deleted in one transaction, so a failure rolls back every
	// delete; ids with no row are ignored.
	Collection<Integer> values = new LinkedList<Integer>(); 
	for(int id : ids ) values.add(id);
		
	Session session = SessionFactoryUtil.getSession();
	Transaction tx = session.beginTransaction();
	try {
	    List<SORASCSEvent> list = session.createCriteria(SORASCSEvent.class)
	    		.add(Restrictions.in("eventId", values))
			.list();
	    for (SORASCSEvent event : list) {
	    	session.delete(event);
	    }
	    tx.commit();
	    return true;
	} catch (Exception e) {
	    tx.rollback();
	    return false;
	} finally {
	    session.close();
	}


    }

    public static boolean removeEventByFilter(Properties props) {

	// Events are loaded in one session and deleted in another, and because the filter always adds
	// isComplete = true, running events are never removed here.
	List<SORASCSEvent> events = getEventListByFilter(props);

	Session session = SessionFactoryUtil.getSession();
	Transaction tx = session.beginTransaction();
	try {
	    for (SORASCSEvent event : events) {
		session.delete(event);
	    }
	    tx.commit();
	    return true;
	} catch (Exception e) {
	    tx.rollback();
	    return false;
	} finally {
	    session.close();
	}

    }

    public static boolean updateEvent(SORASCSEvent event) {
	Session session = SessionFactoryUtil.getSession();
	Transaction tx = session.beginTransaction();
	try {
	    // The detached event is reattached and all of its fields are written; any exception rolls
	    // back and returns false.
	    session.update(event);
	    tx.commit();
	    return true;
	} catch (Exception e) {
	    tx.rollback();
	    return false;
	} finally {
	    session.close();
	}
    }

    public static void addEvent(Properties props) {
	
	String clientId = props.getProperty(SORASCSConstants.SERVICE_CLIENTID);
	String serviceUrl = props.getProperty(SORASCSConstants.SERVICE_URL);
	String project = props.getProperty(SORASCSConstants.SORASCS_PROJECT);
	String user = props.getProperty("SORASCS.user");
	String serviceCall = props.getProperty(SORASCSConstants.SERVICE_CALL_MESSAGE);
	String serviceDoneCall = props.getProperty(SORASCSConstants.SERVICE_ISDONE_MESSAGE);

	SORASCSEvent event = new SORASCSEvent(
		DateTimeUtils.getNowTimeStamp(),
		"info",
		project,
		user,
		"SERVICE_RUNNING@" + serviceUrl,
		serviceCall);
	event.setClientId(clientId);
	event.setServiceDoneCall(serviceDoneCall);	
	
	insertEvent(event);
	
    }
    
    public void checkServiceDone() {
	List<SORASCSEvent> events = getEventListOfRunningService();
	Iterator<SORASCSEvent> eventsItr = events.iterator();
	while(eventsItr.hasNext()){
	    SORASCSEvent theEvent = eventsItr.next();
	    // Only finished events are updated; if updateEvent fails, the event stays incomplete and
	    // is polled again on the next cycle.
	    if (callServiceIsDone(theEvent)) {
		theEvent.setIsComplete(true);
		updateEvent(theEvent);
	    }
	}
    }
    
    
    private static boolean callServiceIsDone(SORASCSEvent theEvent) {
	boolean isDone = false;
	try {
	    String soapIsDone = theEvent.getServiceDoneCall();
	    String soapCall = theEvent.getServiceCall().toString();
	    String serviceUrl = theEvent.getMessage().split("@")[1];
	    
	    // Setup URL client connection
	    URL u = new URL(serviceUrl);
	    
	    HttpConnectionParams httpParams = new HttpConnectionParams();
	    httpParams.setConnectionTimeout(600000);
	    httpParams.setSoTimeout(600000);
	    HttpClient httpClient = new HttpClient();
	    // 600000 ms is ten minutes, both for reading from the socket and for waiting on a
	    // connection from the connection manager.
	    httpClient.getParams().setSoTimeout(600000);
	    httpClient.getParams().setConnectionManagerTimeout(600000);
	    
	    PostMethod httpPostMethod = new PostMethod(u
		    .toExternalForm());
	    
	    // use the passed in SOAP call, isDone
	    httpPostMethod.setRequestHeader("SOAPAction", "\"\"");
	    httpPostMethod.setRequestHeader("Content-Type", "text/xml");
	    httpPostMethod.setRequestEntity(new StringRequestEntity(
		    soapIsDone));
	    httpClient.executeMethod(httpPostMethod);
			    
	    String responseSOAP = httpPostMethod.getResponseBodyAsString();
	    // The text between the first <return> and the first </return> is parsed with
	    // Boolean.parseBoolean, so only "true" in any letter case counts as done; a tag at index 0
	    // is not matched.
	    if (responseSOAP.indexOf("<return>") > 0) {
		int startPos = responseSOAP.indexOf("<return>")+"<return>".length();
		int endPos = responseSOAP.indexOf("</return>");
		isDone = Boolean.parseBoolean(responseSOAP.substring(startPos, endPos));
	    } else if (responseSOAP.indexOf("<soap:Fault>") > 0){
		// try sending SOAP call again in case endpoint was restarted
		httpPostMethod = new PostMethod(u
				    .toExternalForm());

		// use the passed in SOAP call
		httpPostMethod.setRequestHeader("SOAPAction", "\"\"");
		httpPostMethod.setRequestHeader("Content-Type", "text/xml");
		httpPostMethod.setRequestEntity(new StringRequestEntity(
			soapCall));
		// After a fault, the original call is posted again, and its <return> value is taken as a
		// new client id. That id replaces every occurrence of the old id in the stored is-done
		// body.
		httpClient.executeMethod(httpPostMethod);

		responseSOAP = httpPostMethod.getResponseBodyAsString();
		if (responseSOAP.indexOf("<return>") > 0) {
			// extract client id from response SOAP message
			int startPos = responseSOAP.indexOf("<return>")+"<return>".length();
			int endPos = responseSOAP.indexOf("</return>");
			String clientId = responseSOAP.substring(startPos, endPos);
			// replace old id with new client id
			soapIsDone = soapIsDone.replace(theEvent.getClientId(), clientId);
			// update event db with serviceDoneCall soap and client id
			theEvent.setClientId(clientId);
			theEvent.setServiceDoneCall(soapIsDone);
			// isDone stays false on this path, so the event remains pending and the next poll
			// sends the rewritten is-done body.
			updateEvent(theEvent);
		}
	    }
	}catch (MalformedURLException e) {
	    e.printStackTrace();
	} catch (HttpException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	}
	
	// URL and HTTP errors are printed and reported as not done, so the event is retried on the
	// next cycle.
	return isDone;
	
    }
}
