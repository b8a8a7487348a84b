package com.valvatia.builders.webapp.methods;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;

/**
 * Clear the cache in case of exceptions.
 *
 */
public final class JMSSessionCacheHelper implements ExceptionListener {
  private JMSSessionHelper helper = null;

  public JMSSessionCacheHelper(JMSSessionHelper helper)
  {
    this.helper = helper;
  }

  // implementation of ExceptionListener interface.
  public void onException(JMSException jmsexception)
  {
    // Clears the static caches for every helper, so later sends look everything up again.
    JMSSessionHelper.flushCache();
  }

}
