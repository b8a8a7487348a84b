package com.valvatia.util;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A serializable ValueHolder instance that stores its value as a IXml object
 *
 */
public class SerializableIXmlValueHolder implements ValueHolder, Externalizable {

	public SerializableIXmlValueHolder(IXml value) {
		this.value = value;
	}

	/**
	 * Public no-arg constructor required by Externalizable.
	 */
	public SerializableIXmlValueHolder() {
	}
	
	
	/**
	 * @see com.valvatia.util.ValueHolder#getValue()
	 */
	public Object getValue() {
		// After deserialization only the text is held; it is parsed on first access and the parsed
		// IXml is kept.
		if (value == null) {
            if (stringValue == null) {
                return null;
            }
            String valueToParse = stringValue;
            stringValue = null;
            try {
			    value = XmlUtil.parseXml(valueToParse);
            } catch (Exception e) {
                // retry without xsi:nil attributes
                valueToParse = StringUtil.replace(valueToParse, "xsi:nil=\"true\"", "");
                try {
                    value = XmlUtil.parseXml(valueToParse);
                } catch (Exception e1) {   // Throw the original exception instead of this one
                    // Wraps the first parse failure, not the retry's.
                    throw new WrappedException(e);
                }
            }
		}
		return value;
	}

	/**
	 * Defines serialization
	 */
	public void writeExternal(ObjectOutput out) throws IOException  {
		// refresh the string form from the current value
		if (value != null) {
			// Refreshes the text from the current value, so the stream carries only a String.
			stringValue = value.toString();
		}
		out.writeObject(stringValue);
	}

	/**
	 * Defines deserialization
	 */
	public void readExternal(ObjectInput in)throws IOException, ClassNotFoundException {
		stringValue = (String)in.readObject();
	}
	
	
    public String toString() {
        // Stored text wins; it is null once getValue has parsed it.
        if (stringValue != null) {
            return stringValue;
        } else if (value != null) {
            return value.toString();            
        } else {
            return StringUtil.printf(Messages.getString("SerializableIXmlValueHolder.0"), getClass().getName()); //$NON-NLS-1$
        }
    }    
	
	private IXml value;
	private String stringValue;
}
