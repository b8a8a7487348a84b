/*
 * Gathers one message builder's settings by calling its generated "_get..." methods through
 * WebAppAccess. It packs them, with the builder name, into a nine-slot array and passes that array
 * to the "invoke" method of the named JMS session builder. The slot order matches the parameters
 * of JMSSessionHelper.invoke that follow its WebAppAccess argument. Any failure, including a bad
 * number, is rethrown as a WebAppRuntimeException.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import javax.jms.DeliveryMode;

public final class JMSMessageHelper
{
  private String builderName = null;
  private String jmsSessionBuilderName = null;

  public JMSMessageHelper(String builderName, String jmsSessionBuilderName)
  {
    this.builderName = builderName;
    this.jmsSessionBuilderName = jmsSessionBuilderName;
  }

  public void invoke(WebAppAccess webAppAccess)
  {
    try
    {
      // Slots run: builder name, message data, message type, delivery mode, priority, expiration,
      // JMS type, correlation ID, reply-to.
      Object[] args = new Object[9];

      // Arg 1: The builder name.
      args[0] = builderName;

      Object msgData = webAppAccess.callMethod(StringUtil.strcat(builderName, "_getMessageSource"));
      args[1] = msgData;

      String messageType = (String)webAppAccess.callMethod(StringUtil.strcat(builderName, "_getMessageType"));
      args[2] = messageType;

      // Set delivery mode with value according to JMS standard.
      String deliveryModeStr = (String)webAppAccess.callMethod(StringUtil.strcat(builderName, "_getDeliveryMode"));
      Integer deliveryMode = null;

      // Only the exact, case-sensitive text "Persistent" selects persistent delivery; null or any
      // other value, such as "persistent", gives non-persistent.
      if (deliveryModeStr != null && deliveryModeStr.equals("Persistent"))
        deliveryMode = new Integer(DeliveryMode.PERSISTENT);
      else
        deliveryMode = new Integer(DeliveryMode.NON_PERSISTENT);
      args[3] = deliveryMode;

      String messagePriorityStr = (String)webAppAccess.callMethod(StringUtil.strcat(builderName, "_getMessagePriority"));
      // The priority text is parsed as a decimal int, so "7" becomes 7; null or non-numeric text
      // throws NumberFormatException, which the catch below wraps.
      Integer messagePriority = new Integer(messagePriorityStr);
      args[4] = messagePriority;

      String messageExpirationStr = (String)webAppAccess.callMethod(StringUtil.strcat(builderName, "_getMessageExpiration"));
      // Parsed the same way as the priority; a missing or non-numeric value ends up as a
      // WebAppRuntimeException.
      Integer messageExpiration = new Integer(messageExpirationStr);
      args[5] = messageExpiration;

      String jmsType = (String)webAppAccess.callMethod(StringUtil.strcat(builderName, "_getJMSType"));
      args[6] = jmsType;

      String jmsCorrelationID = (String)webAppAccess.callMethod(StringUtil.strcat(builderName, "_getJMSCorrelationID"));
      args[7] = jmsCorrelationID;

      String jmsReplyTo = (String)webAppAccess.callMethod(StringUtil.strcat(builderName, "_getJMSReplyTo"));
      args[8] = jmsReplyTo;

      // Call JMSSession.invoke
      webAppAccess.callMethod(
          new StringBuffer().append(this.jmsSessionBuilderName).append(".invoke").toString(),
          args);
    } 
    catch (Exception e)
    {
      // We catch exceptions here so we can throw a runtime exception to the
      // WebApp Thread, which it can act upon.
      throw new WebAppRuntimeException(e, Messages.getString("JMSMessageHelper.Error_sending_to_JMS_destination"));
    }
  }
}
