package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Wrapper for the JMS session builder: destination, JNDI lookup settings and connection
 * credentials, plus default DeliveryMode, MessagePriority and MessageExpiration. All are plain
 * strings with a null fallback.
 */
public class JMSSession extends BaseBuilderAPI {

  /**
   *
   * Get the value of Name
   *
   * @return The value of Name.
   */
  public String getName() {
    return builderInputs.getString(BuilderStaticValues.Name,null);
  }

  /**
   *
   * Set the value of Name
   *
   * @param inVal The value to set Name to
   */
  public void setName( String inVal) {
    setStringInput(BuilderStaticValues.Name,inVal);
  }

  /**
   *
   * Get the value of DestinationType
   * Valid values are Queue,Topic
   * @return The value of DestinationType.
   */
  public String getDestinationType() {
    // Documented values are the DTVAL_ strings Queue and Topic; the setter accepts any string.
    return builderInputs.getString(BuilderStaticValues.DestinationType,null);
  }

  /**
   *
   * Set the value of DestinationType
   * Valid values are Queue,Topic
   * @param inVal The value to set DestinationType to
   */
  public void setDestinationType( String inVal) {
    setStringInput(BuilderStaticValues.DestinationType,inVal);
  }

  /**
   *
   * Get the value of ConnectionFactory
   *
   * @return The value of ConnectionFactory.
   */
  public String getConnectionFactory() {
    // ConnectionFactory, DestinationName and ContextFactory are names stored as text; nothing here
    // resolves or checks them.
    return builderInputs.getString(BuilderStaticValues.ConnectionFactory,null);
  }

  /**
   *
   * Set the value of ConnectionFactory
   *
   * @param inVal The value to set ConnectionFactory to
   */
  public void setConnectionFactory( String inVal) {
    setStringInput(BuilderStaticValues.ConnectionFactory,inVal);
  }

  /**
   *
   * Get the value of DestinationName
   *
   * @return The value of DestinationName.
   */
  public String getDestinationName() {
    return builderInputs.getString(BuilderStaticValues.DestinationName,null);
  }

  /**
   *
   * Set the value of DestinationName
   *
   * @param inVal The value to set DestinationName to
   */
  public void setDestinationName( String inVal) {
    setStringInput(BuilderStaticValues.DestinationName,inVal);
  }

  /**
   *
   * Get the value of ContextFactory
   *
   * @return The value of ContextFactory.
   */
  public String getContextFactory() {
    return builderInputs.getString(BuilderStaticValues.ContextFactory,null);
  }

  /**
   *
   * Set the value of ContextFactory
   *
   * @param inVal The value to set ContextFactory to
   */
  public void setContextFactory( String inVal) {
    setStringInput(BuilderStaticValues.ContextFactory,inVal);
  }

  /**
   *
   * Get the value of JNDIURL
   *
   * @return The value of JNDIURL.
   */
  public String getJNDIURL() {
    // JNDIURL, JNDIPrincipal and JNDICredentials are stored as given, with a null fallback when
    // unset.
    return builderInputs.getString(BuilderStaticValues.JNDIURL,null);
  }

  /**
   *
   * Set the value of JNDIURL
   *
   * @param inVal The value to set JNDIURL to
   */
  public void setJNDIURL( String inVal) {
    setStringInput(BuilderStaticValues.JNDIURL,inVal);
  }

  /**
   *
   * Get the value of JNDIPrincipal
   *
   * @return The value of JNDIPrincipal.
   */
  public String getJNDIPrincipal() {
    return builderInputs.getString(BuilderStaticValues.JNDIPrincipal,null);
  }

  /**
   *
   * Set the value of JNDIPrincipal
   *
   * @param inVal The value to set JNDIPrincipal to
   */
  public void setJNDIPrincipal( String inVal) {
    setStringInput(BuilderStaticValues.JNDIPrincipal,inVal);
  }

  /**
   *
   * Get the value of JNDICredentials
   *
   * @return The value of JNDICredentials.
   */
  public String getJNDICredentials() {
    return builderInputs.getString(BuilderStaticValues.JNDICredentials,null);
  }

  /**
   *
   * Set the value of JNDICredentials
   *
   * @param inVal The value to set JNDICredentials to
   */
  public void setJNDICredentials( String inVal) {
    setStringInput(BuilderStaticValues.JNDICredentials,inVal);
  }

  /**
   *
   * Get the value of DeliveryMode
   * Valid values are Persistent,Non-Persistent
   * @return The value of DeliveryMode.
   */
  public String getDeliveryMode() {
    // Same input name and values as JMSMessage's DeliveryMode, but a separate constant set; the
    // two must be kept in step by hand.
    return builderInputs.getString(BuilderStaticValues.DeliveryMode,null);
  }

  /**
   *
   * Set the value of DeliveryMode
   * Valid values are Persistent,Non-Persistent
   * @param inVal The value to set DeliveryMode to
   */
  public void setDeliveryMode( String inVal) {
    setStringInput(BuilderStaticValues.DeliveryMode,inVal);
  }

  /**
   *
   * Get the value of MessagePriority
   * Valid values are 0,1,2,3,4,5,6,7,8,9
   * @return The value of MessagePriority.
   */
  public String getMessagePriority() {
    // A single-digit string "0" to "9", the JMS priority range, held as text rather than a number.
    return builderInputs.getString(BuilderStaticValues.MessagePriority,null);
  }

  /**
   *
   * Set the value of MessagePriority
   * Valid values are 0,1,2,3,4,5,6,7,8,9
   * @param inVal The value to set MessagePriority to
   */
  public void setMessagePriority( String inVal) {
    setStringInput(BuilderStaticValues.MessagePriority,inVal);
  }

  /**
   *
   * Get the value of MessageExpiration
   *
   * @return The value of MessageExpiration.
   */
  public String getMessageExpiration() {
    return builderInputs.getString(BuilderStaticValues.MessageExpiration,null);
  }

  /**
   *
   * Set the value of MessageExpiration
   *
   * @param inVal The value to set MessageExpiration to
   */
  public void setMessageExpiration( String inVal) {
    setStringInput(BuilderStaticValues.MessageExpiration,inVal);
  }

  /**
   *
   * Get the value of ConnectionUsername
   *
   * @return The value of ConnectionUsername.
   */
  public String getConnectionUsername() {
    // ConnectionUsername and ConnectionPassword are ordinary string inputs read and written like
    // every other value in this class.
    return builderInputs.getString(BuilderStaticValues.ConnectionUsername,null);
  }

  /**
   *
   * Set the value of ConnectionUsername
   *
   * @param inVal The value to set ConnectionUsername to
   */
  public void setConnectionUsername( String inVal) {
    setStringInput(BuilderStaticValues.ConnectionUsername,inVal);
  }

  /**
   *
   * Get the value of ConnectionPassword
   *
   * @return The value of ConnectionPassword.
   */
  public String getConnectionPassword() {
    return builderInputs.getString(BuilderStaticValues.ConnectionPassword,null);
  }

  /**
   *
   * Set the value of ConnectionPassword
   *
   * @param inVal The value to set ConnectionPassword to
   */
  public void setConnectionPassword( String inVal) {
    setStringInput(BuilderStaticValues.ConnectionPassword,inVal);
  }

/**
 * Create an JMSSession Builder
 *
 * @param parent The parent context to add the builder under
 * @param gc     The generation context for compiling/containing this builder
 */
  public JMSSession( BuilderCall parent, GenContext gc ) {
    super( parent, gc, BuilderStaticValues.BuilderDefId );
    // No required inputs are declared here.
    setRequiredInputNames(new String[] {});
  }

  /**
   * Key names and allowed-value strings for this builder's inputs. Each key must match the xml
   * input name exactly, including case.
   */
  public interface BuilderStaticValues {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.JMSSessionBuilder"; //NOT LOCALIZABLE (For xml)
    public static final String Name = "Name"; //NOT LOCALIZABLE (For xml)
    public static final String DestinationType = "DestinationType"; //NOT LOCALIZABLE (For xml)
    public static final String DTVAL_Queue = "Queue"; //NOT LOCALIZABLE (For xml)
    public static final String DTVAL_Topic = "Topic"; //NOT LOCALIZABLE (For xml)
    public static final String ConnectionFactory = "ConnectionFactory"; //NOT LOCALIZABLE (For xml)
    public static final String DestinationName = "DestinationName"; //NOT LOCALIZABLE (For xml)
    public static final String ContextFactory = "ContextFactory"; //NOT LOCALIZABLE (For xml)
    public static final String JNDIURL = "JNDIURL"; //NOT LOCALIZABLE (For xml)
    public static final String JNDIPrincipal = "JNDIPrincipal"; //NOT LOCALIZABLE (For xml)
    public static final String JNDICredentials = "JNDICredentials"; //NOT LOCALIZABLE (For xml)
    public static final String DeliveryMode = "DeliveryMode"; //NOT LOCALIZABLE (For xml)
    public static final String DMVAL_Persistent = "Persistent"; //NOT LOCALIZABLE (For xml)
    /**
     * Spelled with a hyphen, unlike the constant name; compare against DMVAL_NonPersistent.
     */
    public static final String DMVAL_NonPersistent = "Non-Persistent"; //NOT LOCALIZABLE (For xml)
    public static final String MessagePriority = "MessagePriority"; //NOT LOCALIZABLE (For xml)
    /**
     * Here MPVAL_ stands for MessagePriority, whereas in JMSMessage the same prefix stands for
     * MessageProperties.
     */
    public static final String MPVAL_0 = "0"; //NOT LOCALIZABLE (For xml)
    public static final String MPVAL_1 = "1"; //NOT LOCALIZABLE (For xml)
    public static final String MPVAL_2 = "2"; //NOT LOCALIZABLE (For xml)
    public static final String MPVAL_3 = "3"; //NOT LOCALIZABLE (For xml)
    public static final String MPVAL_4 = "4"; //NOT LOCALIZABLE (For xml)
    public static final String MPVAL_5 = "5"; //NOT LOCALIZABLE (For xml)
    public static final String MPVAL_6 = "6"; //NOT LOCALIZABLE (For xml)
    public static final String MPVAL_7 = "7"; //NOT LOCALIZABLE (For xml)
    public static final String MPVAL_8 = "8"; //NOT LOCALIZABLE (For xml)
    public static final String MPVAL_9 = "9"; //NOT LOCALIZABLE (For xml)
    public static final String MessageExpiration = "MessageExpiration"; //NOT LOCALIZABLE (For xml)
    public static final String ConnectionUsername = "ConnectionUsername"; //NOT LOCALIZABLE (For xml)
    public static final String ConnectionPassword = "ConnectionPassword"; //NOT LOCALIZABLE (For xml)
  }

}
