/*
 * Helpers for reaching an ActiveMQ broker: one opens a JMS connection to a broker URL with a
 * username and password, another loads broker settings from the file named by the
 * ACTIVEMQ_CONFIG_FILE system property.
 */
package edu.cmu.casos.sorascs.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnectionFactory;

public class ActiveMQUtils {

  public static Connection getConnection(String url, String username, String password) throws JMSException {
    ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(url);
    return connectionFactory.createConnection(username, password);
  }

  public static Properties getActiveMQConfig() throws FileNotFoundException, IOException {
    Properties props = new Properties();
    // If the property is unset, getProperty yields null and the File constructor throws
    // NullPointerException; a file that does not exist just yields empty properties.
    File config = new File(System.getProperty("ACTIVEMQ_CONFIG_FILE"));
    if (config.exists()) {
      props.load(new FileInputStream(config));
    }
    return props;
  }

  public static boolean createTopic()  {
    return true;

  }

}
