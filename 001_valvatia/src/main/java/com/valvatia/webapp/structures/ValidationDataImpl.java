package com.valvatia.webapp.structures;

import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.ValidationData;
import com.valvatia.webapp.util.Range;

/**
* Arguments for validation. These arguments come from a variety of places. They can come from the
* DataDefinition or they can be set up in the Label editor.
*/
public class ValidationDataImpl extends BaseDataImpl implements ValidationData
{
	private boolean required = false;
    private boolean enableValidation = true;
    /**
     * -1 means no length limit has been set.
     */
    private int minlength = -1;
	private int maxlength = -1;
	private String mask = null;
	private Range range = null;
	private String msg = null;	

    /**
    * Reference to the DataDefinitionElement, can be null. This is set in the constructor,
    * which takes the required flag and type from it.
    */
    private DataDefinitionElement element = null;

    public DataDefinitionElement getElement()
    {
        return element;
    }

    /**
     * Replacing the element does not resync required or type.
     */
    public void setElement(DataDefinitionElement element)
    {
        this.element = element;
    }

    public ValidationDataImpl(DataDefinitionElement element)
    {
        this.element = element;
        // With a null element, required stays false and the type is left at its inherited default.
        if (element != null) {
            // Through setRequired this writes back to the element, but the value just came from
            // it, so the element is left unchanged.
            setRequired(element.getIsRequired());
            setType(element.getType());
        }
    }

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public int getMaxlength() {
		return maxlength;
	}

	public void setMaxlength(int maxlength) {
		this.maxlength = maxlength;
	}

	public int getMinlength() {
		return minlength;
	}

	public void setMinlength(int minlength) {
		this.minlength = minlength;
	}

	public Range getRange() {
		return range;
	}

	public void setRange(Range range) {
		this.range = range;
	}

	public boolean isRequired() {
		return required;
	}

	/**
	 * Keeps the element's required flag in step with this object. The element is written only when
	 * the two differ.
	 */
	public void setRequired(boolean required) {
		// constrain the DD Items
        if (element != null) {
            if (element.getIsRequired() != required)
                element.setIsRequired(required);
        }
        this.required = required;
	}

    public boolean getEnableValidation() {
		return enableValidation;
	}

    public void setEnableValidation(boolean enable) {
		this.enableValidation = enable;
	}

    /**
     * The element reference is not copied. The range is copied as a new Range so the two objects
     * do not share it. A null range leaves the target's range untouched.
     */
    public void copyTo(ValidationDataImpl target) {
		super.copyTo(target);
        target.required = required;
        target.enableValidation = enableValidation;
        target.minlength = minlength;
        target.maxlength = maxlength;
        target.mask = mask;
        target.msg = msg;
        if (range != null) {
		    Range rng = new Range(range.getMin(), range.getMax());
            target.range = rng;
        }
    }

}
