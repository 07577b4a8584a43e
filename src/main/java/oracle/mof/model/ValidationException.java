package oracle.mof.model;

import oracle.mof.cmof.CMOFProperty;

/**
 * A validation exception contains information about an object
 * whose state represents a validation failure.
 */
public class ValidationException extends Exception {

    private FacilityObject m_invalidObject;
    private FacilityObject m_triggerObject;
    private CMOFProperty m_triggerProperty;

    /**
     * Create a ValidationException instance.
     *
     * @param message     a message describing the validation failure
     * @param invalidObject  The object for which validation failed.  This
     *                    may be null in a situation where an object could not
     *                    be determined.
     * @param triggerObject  an object that can be used to help locate the
     *                    constraint failure; must not be null
     * @param triggerProperty a property value for the triggerObject that can be
     *                    used to help locate the constraint failure; must not be null
     */
    public ValidationException(String message, FacilityObject invalidObject,
        FacilityObject triggerObject, CMOFProperty triggerProperty) {
        // super must be called first, so the checks follow it. A null message, trigger object or
        // trigger property throws IllegalArgumentException; invalidObject may be null.
        super(message);
        if (message == null) {
            throw new IllegalArgumentException("Missing message");
        } else if (triggerObject == null) {
            throw new IllegalArgumentException("Missing trigger object");
        } else if (triggerProperty == null) {
            throw new IllegalArgumentException("Missing trigger property");
        }

        m_invalidObject = invalidObject;
        m_triggerObject = triggerObject;
        m_triggerProperty = triggerProperty;
    }

    /**
     * Get the object for which validation failed.
     *
     * @return  the object for which validation failed
     */
    public FacilityObject getInvalidObject() {
        // May be null when the failing object could not be determined.
        return m_invalidObject;
    }

    /**
     * Get the trigger object.
     *
     * @return the trigger object
     */
    public FacilityObject getTriggerObject() {
        return m_triggerObject;
    }

    /**
     * Get the trigger property.
     *
     * @return the trigger property
     */
    public CMOFProperty getTriggerProperty() {
        return m_triggerProperty;
    }

}
