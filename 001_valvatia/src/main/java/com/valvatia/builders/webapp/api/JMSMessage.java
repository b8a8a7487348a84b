package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Wrapper for the JMS message builder. Every input except MessageProperties is a plain String with
 * a null fallback, including the numeric-looking priority and expiration.
 */
public class JMSMessage extends BaseBuilderAPI {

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
   * Get the value of JMSSessionBuilder
   *
   * @return The value of JMSSessionBuilder.
   */
  public String getJMSSessionBuilder() {
    // The setter stores the string as given and does no lookup to tie it to an existing
    // JMSSession.
    return builderInputs.getString(BuilderStaticValues.JMSSessionBuilder,null);
  }

  /**
   *
   * Set the value of JMSSessionBuilder
   *
   * @param inVal The value to set JMSSessionBuilder to
   */
  public void setJMSSessionBuilder( String inVal) {
    setStringInput(BuilderStaticValues.JMSSessionBuilder,inVal);
  }

  /**
   *
   * Get the value of MessageType
   * Valid values are Text,Object
   * @return The value of MessageType.
   */
  public String getMessageType() {
    // Documented values are the MTVAL_ strings Text and Object; the setter accepts any string.
    return builderInputs.getString(BuilderStaticValues.MessageType,null);
  }

  /**
   *
   * Set the value of MessageType
   * Valid values are Text,Object
   * @param inVal The value to set MessageType to
   */
  public void setMessageType( String inVal) {
    setStringInput(BuilderStaticValues.MessageType,inVal);
  }

  /**
   *
   * Get the value of MessageSource
   *
   * @return The value of MessageSource.
   */
  public String getMessageSource() {
    return builderInputs.getString(BuilderStaticValues.MessageSource,null);
  }

  /**
   *
   * Set the value of MessageSource
   *
   * @param inVal The value to set MessageSource to
   */
  public void setMessageSource( String inVal) {
    setStringInput(BuilderStaticValues.MessageSource,inVal);
  }

  /**
   *
   * Get the value of MessageProperties
   *
   * @return The value of MessageProperties.
   */
  public IXml getMessageProperties() {
    // MessageProperties is an xml input with a null fallback. Its entries use the MPVAL_Name,
    // MPVAL_Type and MPVAL_Value spellings, and the type is one of the MPVAL_Type_ strings.
    return builderInputs.getXml(BuilderStaticValues.MessageProperties,null);
  }

  /**
   *
   * Set the value of MessageProperties
   *
   * @param inVal The value to set MessageProperties to
   */
  public void setMessageProperties( IXml inVal) {
    setXmlInput(BuilderStaticValues.MessageProperties,inVal);
  }

  /**
   *
   * Get the value of JMSType
   *
   * @return The value of JMSType.
   */
  public String getJMSType() {
    return builderInputs.getString(BuilderStaticValues.JMSType,null);
  }

  /**
   *
   * Set the value of JMSType
   *
   * @param inVal The value to set JMSType to
   */
  public void setJMSType( String inVal) {
    setStringInput(BuilderStaticValues.JMSType,inVal);
  }

  /**
   *
   * Get the value of JMSCorrelationID
   *
   * @return The value of JMSCorrelationID.
   */
  public String getJMSCorrelationID() {
    return builderInputs.getString(BuilderStaticValues.JMSCorrelationID,null);
  }

  /**
   *
   * Set the value of JMSCorrelationID
   *
   * @param inVal The value to set JMSCorrelationID to
   */
  public void setJMSCorrelationID( String inVal) {
    setStringInput(BuilderStaticValues.JMSCorrelationID,inVal);
  }

  /**
   *
   * Get the value of DeliveryMode
   * Valid values are Persistent,Non-Persistent
   * @return The value of DeliveryMode.
   */
  public String getDeliveryMode() {
    // The non-persistent value is spelled "Non-Persistent" with a hyphen, although its constant
    // name has none. Compare against DMVAL_NonPersistent, not a retyped literal.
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
    // Kept as a single-digit string "0" to "9", matching the JMS priority range. A caller needing
    // a number must parse it.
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
    // Stored as text with no unit or format fixed by this class; any conversion happens where it
    // is consumed.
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
   * Get the value of JMSReplyTo
   *
   * @return The value of JMSReplyTo.
   */
  public String getJMSReplyTo() {
    return builderInputs.getString(BuilderStaticValues.JMSReplyTo,null);
  }

  /**
   *
   * Set the value of JMSReplyTo
   *
   * @param inVal The value to set JMSReplyTo to
   */
  public void setJMSReplyTo( String inVal) {
    setStringInput(BuilderStaticValues.JMSReplyTo,inVal);
  }

/**
 * Create an JMSMessage Builder
 *
 * @param parent The parent context to add the builder under
 * @param gc     The generation context for compiling/containing this builder
 */
  public JMSMessage( BuilderCall parent, GenContext gc ) {
    super( parent, gc, BuilderStaticValues.BuilderDefId );
    // No required inputs are declared here.
    setRequiredInputNames(new String[] {});
  }

  public interface BuilderStaticValues {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.JMSMessageBuilder"; //NOT LOCALIZABLE (For xml)
    public static final String Name = "Name"; //NOT LOCALIZABLE (For xml)
    public static final String JMSSessionBuilder = "JMSSessionBuilder"; //NOT LOCALIZABLE (For xml)
    public static final String MessageType = "MessageType"; //NOT LOCALIZABLE (For xml)
    public static final String MTVAL_Text = "Text"; //NOT LOCALIZABLE (For xml)
    public static final String MTVAL_Object = "Object"; //NOT LOCALIZABLE (For xml)
    public static final String MessageSource = "MessageSource"; //NOT LOCALIZABLE (For xml)
    public static final String MessageProperties = "MessageProperties"; //NOT LOCALIZABLE (For xml)
    /**
     * In this class the MPVAL_ prefix belongs to MessageProperties. In JMSSession the same prefix
     * holds priority digits.
     */
    public static final String MPVAL_Name = "Name"; //NOT LOCALIZABLE (For xml)
    public static final String MPVAL_Type = "Type"; //NOT LOCALIZABLE (For xml)
    public static final String MPVAL_Value = "Value"; //NOT LOCALIZABLE (For xml)
    /**
     * Property types spelled as Java type names: primitives in lower case and String capitalised.
     * The match is case-sensitive.
     */
    public static final String MPVAL_Type_boolean = "boolean"; //NOT LOCALIZABLE (For xml)
    public static final String MPVAL_Type_byte = "byte"; //NOT LOCALIZABLE (For xml)
    public static final String MPVAL_Type_double = "double"; //NOT LOCALIZABLE (For xml)
    public static final String MPVAL_Type_float = "float"; //NOT LOCALIZABLE (For xml)
    public static final String MPVAL_Type_int = "int"; //NOT LOCALIZABLE (For xml)
    public static final String MPVAL_Type_long = "long"; //NOT LOCALIZABLE (For xml)
    public static final String MPVAL_Type_short = "short"; //NOT LOCALIZABLE (For xml)
    public static final String MPVAL_Type_String = "String"; //NOT LOCALIZABLE (For xml)
    public static final String JMSType = "JMSType"; //NOT LOCALIZABLE (For xml)
    public static final String JMSCorrelationID = "JMSCorrelationID"; //NOT LOCALIZABLE (For xml)
    public static final String DeliveryMode = "DeliveryMode"; //NOT LOCALIZABLE (For xml)
    public static final String DMVAL_Persistent = "Persistent"; //NOT LOCALIZABLE (For xml)
    /**
     * The value text differs from the constant name by the hyphen.
     */
    public static final String DMVAL_NonPersistent = "Non-Persistent"; //NOT LOCALIZABLE (For xml)
    public static final String MessagePriority = "MessagePriority"; //NOT LOCALIZABLE (For xml)
    /**
     * Priority values use the MessagePriorityVAL_ prefix here because MPVAL_ is already taken by
     * MessageProperties. JMSSession names the same digits MPVAL_.
     */
    public static final String MessagePriorityVAL_0 = "0"; //NOT LOCALIZABLE (For xml)
    public static final String MessagePriorityVAL_1 = "1"; //NOT LOCALIZABLE (For xml)
    public static final String MessagePriorityVAL_2 = "2"; //NOT LOCALIZABLE (For xml)
    public static final String MessagePriorityVAL_3 = "3"; //NOT LOCALIZABLE (For xml)
    public static final String MessagePriorityVAL_4 = "4"; //NOT LOCALIZABLE (For xml)
    public static final String MessagePriorityVAL_5 = "5"; //NOT LOCALIZABLE (For xml)
    public static final String MessagePriorityVAL_6 = "6"; //NOT LOCALIZABLE (For xml)
    public static final String MessagePriorityVAL_7 = "7"; //NOT LOCALIZABLE (For xml)
    public static final String MessagePriorityVAL_8 = "8"; //NOT LOCALIZABLE (For xml)
    public static final String MessagePriorityVAL_9 = "9"; //NOT LOCALIZABLE (For xml)
    public static final String MessageExpiration = "MessageExpiration"; //NOT LOCALIZABLE (For xml)
    public static final String JMSReplyTo = "JMSReplyTo"; //NOT LOCALIZABLE (For xml)
  }

}
