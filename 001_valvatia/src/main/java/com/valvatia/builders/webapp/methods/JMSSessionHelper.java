/*
 * Sends a text or object message to a JMS queue or topic, reusing connection factories,
 * connections and destinations kept in three static Hashtables shared by every instance. The
 * constructor fixes the destination kind and the default delivery, priority and expiration. invoke
 * first calls getConnection, which looks up or creates the cached objects through JNDI and opens a
 * fresh session and producer; it then builds the message, copies builder parameters into message
 * properties, sends it and closes the session. flushCache closes cached connections and empties
 * all three tables; it runs from the connection exception listener, so the next getConnection
 * rebuilds everything.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.NameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Contains fields necessary for JMS caching.
 *
 */

public final class JMSSessionHelper {
  private String builderName = null;
  // Builder parameters.
  private String destinationType = null;
  private String destinationName = null;
  private String contextFactory = null;
  /**
   * Set only inside getConnection from the delivery text; checkSetAdvancedOptions compares
   * per-call delivery against it.
   */
  private int deliveryMode;
  private boolean destinationTypeQueue = true;
  private String delivery;
  private int messageExpiration;
  private int messagePriority;
  /**
   * Session and producer are per instance and are replaced by each getConnection call; invoke
   * closes the session after sending.
   */
  private Session session;
  private MessageProducer producer;
  private String username = null;
  private String password = null;
  private String connFactory = null;
  /**
   * Key into cachedConnections, recomputed by getConnection and reused there to build the
   * destination key.
   */
  private String conCacheKey = null;

  /**
   * Keyed by the JNDI name of the connection factory.
   */
  private static Hashtable cachedConnectionFactories = new Hashtable();
  /**
   * Keyed by conCacheKey, so connections with different credentials are held separately.
   */
  private static Hashtable cachedConnections = new Hashtable();
  private static Hashtable cachedDestinations = new Hashtable();
  private JMSSessionCacheHelper cacheHelper = null;

  private final static String TYPE_QUEUE = "Queue";
  private final static String TYPE_TOPIC = "Topic";

  public JMSSessionHelper(String builderName, String connFactory, String destinationName,
      String contextFactory, String delivery, String messagePriority, String messageExpiration,
      String username, String password, String destinationType) {
    this.builderName = builderName;
    this.destinationType = destinationType;
    this.username = username;
    this.password = password;
    this.builderName = builderName;
    this.delivery = delivery;
    this.destinationType = destinationType;
    this.destinationName = destinationName;
    this.contextFactory = contextFactory;
    // parseInt throws NumberFormatException on null or non-numeric text; here it is not wrapped
    // and escapes the constructor.
    this.messagePriority = Integer.parseInt(messagePriority);
    this.messageExpiration = Integer.parseInt(messageExpiration);
    this.connFactory = connFactory;

    // The type must be exactly "Queue" or "Topic" (case-sensitive); anything else, or null, makes
    // construction fail.
    if (destinationType != null) {
      if (destinationType.equals(TYPE_QUEUE))
        destinationTypeQueue = true;
      else if (destinationType.equals(TYPE_TOPIC))
        destinationTypeQueue = false;
      else
        throw new WebAppRuntimeException(StringUtil.printf(
            Messages.getString("JMSSessionHelper.unknown_type"), destinationType));
    } else {
      throw new WebAppRuntimeException(Messages.getString("JMSSessionHelper.no_type"));
    }
  }

  /**
   * Fills session and producer, which invoke uses right afterwards; a JNDI context is created only
   * when a lookup is needed and is closed in finally.
   */
  private synchronized void getConnection(com.valvatia.webapp.WebAppAccess webAppAccess) {
    Context ctx = null;
    String jndiURL = (String)webAppAccess.callMethod(builderName + "_getJNDIURL");
    String jndiPrincipal = (String)webAppAccess.callMethod(builderName + "_getJNDIPrincipal");
    String jndiCredentials = (String)webAppAccess.callMethod(
        builderName + "_getJNDICredentials");

    try {
      // Check cache for objects.
      ConnectionFactory conFactory = (ConnectionFactory)cachedConnectionFactories.get(connFactory);

      // Do a look up to JNDI.
      if (conFactory == null) {
        ctx = getInitialContext(contextFactory, jndiURL, jndiPrincipal, jndiCredentials);
        conFactory = (ConnectionFactory)ctx.lookup(connFactory);

        // A null lookup result is not cached, so the next call looks it up again.
        if (conFactory != null)
          cachedConnectionFactories.put(connFactory, conFactory);
      }
      conCacheKey = connFactory;

      // Add username and password if they are there.
      if (username != null && password != null)
        conCacheKey = StringUtil.strcat(conCacheKey, username, password);

      Connection connection = (Connection)cachedConnections.get(conCacheKey);

      if (connection == null) {
        // The factory is cast to the queue or topic kind according to the destination type; a
        // factory of the other kind throws ClassCastException, which the catch below wraps.
        if (destinationTypeQueue)
          if (username != null && password != null)
            connection = ((QueueConnectionFactory)conFactory).createQueueConnection(username,
                password);
          else
            connection = ((QueueConnectionFactory)conFactory).createQueueConnection();
        else if (username != null && password != null)
          connection = ((TopicConnectionFactory)conFactory).createTopicConnection(username,
              password);
        else
          connection = ((TopicConnectionFactory)conFactory).createTopicConnection();

        if (connection != null) {
          // Set ExceptionListener for the connection.
          cacheHelper = new JMSSessionCacheHelper(this);
          // The listener is attached before caching, so a later connection failure flushes every
          // cache.
          connection.setExceptionListener(cacheHelper);
          cachedConnections.put(conCacheKey, connection);
        }
      }
      // Now the Connection is obtained, obtain Destination:
      String destCacheKey = StringUtil.strcat(conCacheKey, destinationName);
      Destination destination = (Destination)cachedDestinations.get(destCacheKey);

      if (destination == null) {
        if (ctx == null)
          ctx = getInitialContext(contextFactory, jndiURL, jndiPrincipal, jndiCredentials);

        destination = (Destination)ctx.lookup(destinationName);

        if (destination != null)
          cachedDestinations.put(destCacheKey, destination);
      }

      // Now with the session and the producer.
      if (destinationTypeQueue) {
        // Non-transacted, auto-acknowledge session, created new on each call.
        session = ((QueueConnection)connection).createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        producer = ((QueueSession)session).createSender((Queue)destination);
      } else {
        session = ((TopicConnection)connection).createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
        producer = ((TopicSession)session).createPublisher((Topic)destination);
      }

      // Set delivery mode.
      if (delivery != null && delivery.equals("Persistent")) {
        deliveryMode = DeliveryMode.PERSISTENT;
        producer.setDeliveryMode(deliveryMode);
      } else {
        deliveryMode = DeliveryMode.NON_PERSISTENT;
        producer.setDeliveryMode(deliveryMode);
      }

      // Set priorities.
      if (messagePriority != Message.DEFAULT_PRIORITY)
        producer.setPriority(messagePriority);

      // Set expiration time.
      if (messageExpiration != Message.DEFAULT_TIME_TO_LIVE)
        producer.setTimeToLive(messageExpiration);

    } catch (Exception e) {
      // Lookup, cast and JMS failures all surface as one WebAppRuntimeException.
      throw new WebAppRuntimeException(e, Messages.getString("JMSSessionHelper.session_error"));
    } finally {
      if (ctx != null) {
        try {
          // Failures while closing the context are ignored, so they cannot hide the result or the
          // error above.
          ctx.close();
        } catch (NamingException ne) {
        }
      }
    }
  }

  // Remove all entries from the cache
  public static void flushCache() {
    // Each connection's close failure is ignored so the remaining connections still get closed
    // before the tables are cleared.
    cachedConnectionFactories.clear();
    for (Enumeration conns = cachedConnections.elements(); conns.hasMoreElements();) {
      try {
        ((Connection)conns.nextElement()).close();
      } catch (JMSException je) {
      }
    }
    cachedConnections.clear();
    cachedDestinations.clear();
  }

  /**
   * Principal and credentials are added only when non-empty; a null factory or URL is left out, so
   * InitialContext falls back to its environment defaults.
   */
  private Context getInitialContext(String contextFactory, String url, String principal,
      String creds) {
    try {
      Properties props = new Properties();

      if (contextFactory != null)
        props.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);

      if (url != null)
        props.put(Context.PROVIDER_URL, url);

      if (principal != null && principal.length() > 0)
        props.put("java.naming.security.principal", principal);

      if (creds != null && creds.length() > 0)
        props.put("java.naming.security.credentials", creds);

      return new InitialContext(props);
    } catch (NamingException ne) {
      throw new WebAppRuntimeException(ne, Messages.getString("JMSSessionHelper.context_error"));
    }
  }

  /**
   * The delivery, priority and expiration arguments are per-call values compared with the defaults
   * from the constructor; none of them may be null.
   */
  public void invoke(com.valvatia.webapp.WebAppAccess webAppAccess, String msgBuilderName,
      Object messageData, String type, Integer delivery, Integer priority, Integer expiration,
      String jmsType, String jmsCorrelationID, String jmsReplyTo) {
    // Must run first, because it sets the session and producer used below; its failures occur
    // before the try, so the session close below is not reached.
    getConnection(webAppAccess);

    try {
      Message msg = null;

      // The type is matched case-sensitively; messageData must be a String for "Text" or
      // Serializable for "Object", otherwise a ClassCastException is wrapped. The bad_type
      // exception is itself caught and wrapped again below.
      if (type.equals("Text")) {
        msg = session.createTextMessage();
        ((TextMessage)msg).setText((String)messageData);
      } else if (type.equals("Object")) {
        msg = session.createObjectMessage();
        ((ObjectMessage)msg).setObject((Serializable)messageData);
      } else {
        throw new WebAppRuntimeException(StringUtil.printf(
            Messages.getString("JMSSessionHelper.bad_type"), type));
      }

      setOptionalMessageProperties(webAppAccess, msg, msgBuilderName);

      boolean setAdvancedOptions = checkSetAdvancedOptions(delivery, priority, expiration);

      if (jmsType != null)
        msg.setJMSType(jmsType);

      if (jmsCorrelationID != null)
        msg.setJMSCorrelationID(jmsCorrelationID);

      // When any per-call value differs from the defaults, the four-argument send overrides the
      // producer settings. For example, with a default priority of 4, a call with priority 7 sends
      // at 7; otherwise the plain send uses the producer settings from getConnection.
      if (destinationTypeQueue)
        if (setAdvancedOptions)
          ((QueueSender)producer)
              .send(msg, delivery.intValue(), priority.intValue(), expiration.intValue());
        else
          ((QueueSender)producer).send(msg);
      else if (setAdvancedOptions)
        ((TopicPublisher)producer).publish(msg, delivery.intValue(), priority.intValue(), expiration
            .intValue());
      else
        ((TopicPublisher)producer).publish(msg);
    } catch (Exception e) {
      throw new WebAppRuntimeException(e, Messages.getString("JMSSessionHelper.destination_error"));
    } finally {
      try {
        // The session is closed after every attempt, including failed sends; close errors are
        // ignored.
        session.close();
      } catch (JMSException je) {
      }
    }
  }

  /**
   * Returns true if any of the three values differs from the instance defaults; per-call (2, 4, 0)
   * against defaults (2, 4, 0) gives false.
   */
  private boolean checkSetAdvancedOptions(Integer delivery, Integer priority, Integer expiration) {
    if (delivery.intValue() == deliveryMode
        && priority.intValue() == messagePriority
        && expiration.intValue() == messageExpiration)
      return false;
    else
      return true;
  }

  private void setOptionalMessageProperties(com.valvatia.webapp.WebAppAccess webAppAccess,
      Message msg, String msgBuilderName) {
    // Parameters are numbered from 1 to the count and fetched by suffix, such as "_getParameter1";
    // a count of 0 sets no properties.
    Integer parameterCount = (Integer)webAppAccess.callMethod(msgBuilderName + "_getParameterCount");

    for (int i = 1; i <= parameterCount.intValue(); i++) {
      NameValuePair nvp = (NameValuePair)webAppAccess.callMethod(msgBuilderName + "_getParameter"
          + i);
      String name = nvp.getName();
      String value = (String)nvp.getValue();
      // Each value is "type:value", split at the first colon: "int:42" gives type "int" and value
      // "42", and "String:a:b" gives "String" and "a:b". A value without a colon makes
      // substring(0, -1) throw, which invoke wraps.
      String type = value.substring(0, value.indexOf(':'));
      value = value.substring(value.indexOf(':') + 1);
      setProperty(msg, name, type, value);
    }
  }

  private void setProperty(Message mymessage, String name, String type, String value) {
    try {
      // The type is trimmed and compared case-insensitively; an unknown type sets nothing. Number
      // parse errors are not caught here and reach invoke's catch. The boolean is true only for
      // "true" in any case.
      if (type.trim().equalsIgnoreCase("String"))
        mymessage.setStringProperty(name, value);
      else if (type.trim().equalsIgnoreCase("long"))
        mymessage.setLongProperty(name, Long.parseLong(value));
      else if (type.trim().equalsIgnoreCase("boolean"))
        mymessage.setBooleanProperty(name, Boolean.valueOf(value).booleanValue());
      else if (type.trim().equalsIgnoreCase("int"))
        mymessage.setIntProperty(name, Integer.parseInt(value));
      else if (type.trim().equalsIgnoreCase("float"))
        mymessage.setFloatProperty(name, Float.parseFloat(value));
      else if (type.trim().equalsIgnoreCase("short"))
        mymessage.setShortProperty(name, Short.parseShort(value));
      else if (type.trim().equalsIgnoreCase("byte"))
        mymessage.setByteProperty(name, Byte.parseByte(value));
      else if (type.trim().equalsIgnoreCase("double"))
        mymessage.setDoubleProperty(name, Double.parseDouble(value));

    } catch (JMSException ex) {
      throw new WebAppRuntimeException(ex, Messages.getString("JMSSessionHelper.property_error"));
    }
  }

}
