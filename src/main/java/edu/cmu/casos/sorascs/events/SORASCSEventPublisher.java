/*
 * Bridges an in-process listener registry to a JMS topic found through JNDI. Loading the class
 * looks up the connection factory and topic, then opens one long-lived subscriber connection. Its
 * JMS listener copies the string entries of each incoming map message into a queue. A single
 * worker thread drains that queue and hands each map to every registered listener in registration
 * order. publish opens a separate short-lived connection for each call, so messages sent from here
 * come back through the broker to local listeners like any other. shutdown stops the worker before
 * closing the subscriber connection, then clears all shared static state.
 */
package edu.cmu.casos.sorascs.events;

import edu.cmu.casos.sorascs.util.DateTimeUtils;
import edu.cmu.casos.sorascs.util.GUID;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;

public class SORASCSEventPublisher
{
    /**
     * Consumer side of messageQ: loops taking maps and dispatching them, and stops only after
     * finish sets the flag and interrupts it.
     */
    public static class SubscriberThread extends Thread
    {
        /**
         * Guarded by the thread's own monitor and read at the top of each loop pass.
         */
        private boolean finished = false;
        
        public void run()
        {
            while (true)
            {
                // Checked before each blocking take, so a finish that lands between messages is
                // seen on the next pass.
                synchronized(this)
                {
                    if (finished)
                        return;
                }
                try
                {
                    // Blocks until the JMS listener queues a map; an interrupt from finish breaks
                    // this wait and the loop returns to the flag check.
                    Map<String,String> message = messageQ.take();
                    // Subscribers are notified one message at a time on this
                    // single thread, holding the lock on m_subscribers.
                    synchronized(m_subscribers)
                    {
                        for (ISORASCSEventListener listener : m_subscribers)
                        {
                            try
                            {
                                listener.received(message);
                            }
                            catch (Throwable e)
                            {
                                // A failing listener is reported and skipped so the remaining
                                // listeners still get the message.
                                e.printStackTrace();
                            }
                        }
                    }
                }
                catch (InterruptedException e)
                {
                    // Swallowed because the loop re-reads finished: an interrupt with the flag set
                    // ends the thread, and a stray one just resumes waiting.
                    ;
                }
            }
        }
        /**
         * Sets the flag and interrupts under the same lock run reads it with, then joins, so no
         * listener call is still in progress once this returns.
         */
        private void finish()
        {
            synchronized(this)
            {
                finished = true;
                this.interrupt();
            }
            try
            {
                this.join();
            }
            catch (InterruptedException e)
            {
                // Only checked when assertions are enabled; the calling thread being interrupted
                // while it joins is treated as not expected.
                assert false;
            }
        }
    }

    /**
     * Filled by createTopicConnection from JNDI; publish and createSubscriber read them and
     * shutdown clears them.
     */
    static TopicConnectionFactory topicConnectionFactory = null;
    static Context jndiContext = null;
    static Topic topic = null;
    /**
     * Single long-lived receiving connection; being non-null also marks the subscriber as already
     * set up.
     */
    private static TopicConnection subscriberConnection = null;
    private static SubscriberThread subscriberThread = null;

    /**
     * Runs on first use of the class, so listeners can receive as soon as it loads; a failed
     * lookup is only printed and leaves the factory and topic null.
     */
    static
    {
        createTopicConnection();
        createSubscriber();
    }
    
    /**
     * Does nothing while a subscriber connection exists, so repeat calls don't open a second one.
     * The connection starts only after the listener is attached, and the worker thread starts
     * after that.
     */
    protected static void createSubscriber()
    {
        if (subscriberConnection == null)
        {
            try
            {
                subscriberConnection =
                          topicConnectionFactory.createTopicConnection();
                // The GUID suffix keeps the client ID unique per connection.
                subscriberConnection.setClientID(
                       "sorascs/subscribers" + GUID.newGUID());
                TopicSession session =
                   subscriberConnection.createTopicSession(
                       false, TopicSession.AUTO_ACKNOWLEDGE);
                // Non-durable, so the broker keeps no subscription or messages once this
                // connection closes.
                TopicSubscriber subscriber =
                    session.createSubscriber(topic);
                
                // Runs on the JMS provider's delivery thread; it only converts and queues, leaving
                // listener calls to the worker thread.
                subscriber.setMessageListener(new MessageListener()
                {
                    public void onMessage(Message m)
                    {
                        Map<String,String> message = new HashMap<String,String>();
                        // Messages of any other type are dropped without notice.
                        if (m instanceof MapMessage)
                        {
                            MapMessage mm = (MapMessage) m;
                            try
                            {
                                Enumeration names = mm.getMapNames();
                                while (names.hasMoreElements())
                                {
                                    String name = (String) names.nextElement();
                                    Object object = mm.getObject(name);
                                    // Only String values are kept; entries of other types are left
                                    // out of the map.
                                    if (object instanceof String)
                                        message.put(name, (String) object);
                                }
                                // The deque has no capacity set, so offer only rejects a map once
                                // Integer.MAX_VALUE entries are waiting.
                                messageQ.offer(message);
                            }
                            catch (JMSException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // Delivery to the listener begins only once the connection is started.
                subscriberConnection.start();
                subscriberThread = new SubscriberThread();
                subscriberThread.start();
            }
            catch (JMSException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Both names are looked up under java:comp/env, so a container-provided JNDI environment is
     * needed; a failure is printed and leaves the fields not yet assigned unset.
     */
    private static void createTopicConnection()
    {
        try
        {
            jndiContext = new InitialContext();
            Object lookup = jndiContext.lookup("java:comp/env/jms/ConnectionFactory");
            topicConnectionFactory = (TopicConnectionFactory)lookup;                        
            topic = (Topic)jndiContext.lookup("java:comp/env/jms/sorascs_topic");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Re-runs the JNDI lookup when the factory is null, for example after shutdown cleared it.
     */
    private static TopicConnectionFactory getTopicConnectionFactory()
    {
        if (topicConnectionFactory == null)
            createTopicConnection();
        return topicConnectionFactory;
    }
    
    /**
     * Sends the map as one MapMessage with every entry set as a string, on a fresh connection that
     * the finally block closes whether or not the send worked. JMS errors are printed, not thrown,
     * so callers can't tell that a send failed.
     */
    public static void publish(Map<String,String> message)
    {
        TopicConnection topicConnection = null;
        try
        {
            topicConnection=topicConnectionFactory.createTopicConnection();
            TopicSession topicSession = topicConnection.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
            TopicPublisher topicPublisher = topicSession.createPublisher(topic);
            MapMessage mapMessage = topicSession.createMapMessage();
            
            for (Map.Entry<String,String> entry : message.entrySet())
            {
                mapMessage.setString(entry.getKey(),entry.getValue());
            }
            topicPublisher.publish(mapMessage);
        }
        catch (JMSException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (topicConnection != null)
            {
                try
                {
                    topicConnection.close();
                }
                catch (JMSException e)
                {
                    // failure to close is ignored
                }
            }
        }
    }

    /**
     * Listeners in registration order; adding an equal listener a second time has no effect. Its
     * monitor guards edits and the worker's iteration, so subscribe and unsubscribe wait while a
     * message is being dispatched.
     */
    private static Set<ISORASCSEventListener> m_subscribers = 
        new LinkedHashSet<ISORASCSEventListener>();
    
    /**
     * Hands maps from the JMS delivery thread to the worker thread.
     */
    private static LinkedBlockingDeque<Map<String,String>> messageQ = 
        new LinkedBlockingDeque<Map<String,String>>();
    
    /**
     * Registers a listener. Received messages are delivered to it on the
     * subscriber thread.
     * 
     * @param listener the listener to add
     */
    public static void subscribe(ISORASCSEventListener listener)
    {
        synchronized (m_subscribers)
        {
            m_subscribers.add(listener);
        }
    }
    /**
     * Takes effect from the first message dispatched after the lock is released.
     */
    public static void unsubscribe(ISORASCSEventListener l)
    {
        synchronized (m_subscribers)
        {
            m_subscribers.remove(l);
        }
    }

    /**
     * Marks a map as a notification by putting five fixed keys, overwriting any values already
     * under them. The time is the current time formatted as yyyy-MM-dd HH:mm:ss, and the client ID
     * is a new GUID on every call.
     */
    public static void addNotificationProps(Map<String, String> messageMap,
                                            String user,
                                            String notificationMsg)
    {
        messageMap.put("isNotification", "true");
        messageMap.put("NOTIFICATION_TIME", 
          DateTimeUtils.getNow("yyyy-MM-dd HH:mm:ss"));
        messageMap.put("NOTIFICATION_USER", user);
        messageMap.put("NOTIFICATION_MESSAGE", notificationMsg);
        messageMap.put("NOTIFICATION_CLIENTID", "" + GUID.newGUID());
    }

    /**
     * The worker is stopped and joined before the subscriber connection closes. The finally block
     * resets every static reference even when close fails, so a later createSubscriber sees no
     * existing connection.
     */
    public static void shutdown() 
    {
        try
        {
            if (subscriberConnection != null)
            {
                assert subscriberThread != null;
                subscriberThread.finish();
                assert !subscriberThread.isAlive();
                subscriberConnection.close();
            }
        }
        catch (JMSException e)
        {
            Logger.getLogger(
                SORASCSEventPublisher.class).error(
                    "Failed to close connection to JMS Server.", e);
        }
        finally
        {
            subscriberConnection = null;
            subscriberThread = null;
            topic = null;
            topicConnectionFactory = null;
            jndiContext = null;
        }
    }
}
