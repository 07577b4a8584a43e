package oracle.mof.generic;

import oracle.mof.cmof.CMOFProperty;
import oracle.mof.model.Facility;
import oracle.mof.model.FacilityObject;
import oracle.mof.model.ModelObject;

/**
 * A value handler manages a model's in-transaction values for one feature.
 */

public abstract class ValueHandler
{
    /**
     * The generic class which this handler belongs to.
     */
    protected GenericClass m_class;

    /**
     * The property whose values are managed by this handler.
     */
    protected final CMOFProperty m_property;

    /**
     * m_class stays null until init runs, and ensureWriteable relies on it.
     */
    public ValueHandler(CMOFProperty property)
    {
        m_property = property;
    }

    /**
     * Secondary initialisation.
     *
     * @param clazz the class which this handler belongs to.
     */
    protected void init(GenericClass clazz)
    {
        m_class = clazz;
    }

    /**
     * @return the property whose values are managed by this handler.
     */
    public CMOFProperty getProperty()
    {
        return m_property;
    }

    /**
     * @return true if the property's values are unique.
     */
    public boolean isUnique()
    {
        // These read the property each time, so the handler keeps no copy of its settings.
        return m_property.isUnique();
    }

    /**
     * @return the property's default value.
     */
    public Object getDefault()
    {
        return m_property.getDefault();
    }

    /**
     * @return true if the property is read-only.
     */
    public boolean isReadOnly()
    {
        return m_property.isReadOnly();
    }

    /**
     * Ensure the owning object is writeable in the current transaction.
     *
     * @param o An object that is being changed.
     */
    public void ensureWriteable(GenericObject o)
    {
        // Writeability is requested for the external object, through the owning class's internal.
        m_class.getInternal().ensureWriteable(o.getExternalObject());
    }

    /**
     * Ensures the opposite side of a value is writeable.
     *
     * @param o An object that is being changed.
     * @param value The value being set or removed.
     */
    public void ensureOppositeWriteable(GenericObject o, Object value)
    {
        // Nothing to do by default.
    }

    /**
     * Check that an object may be set as the value of the feature that this handler manages.
     *
     * @param o The object that is having the value assigned to it.
     * @param newValue A value to be assigned (not null).
     */
    public abstract void checkValid(GenericObject o, Object newValue);

    /**
     * Checks that the opposite endpoint of the given property accepts the value as its new value.
     *
     * @param o The object that is having the value assigned to it.
     * @param newValue A value to be assigned (not null).
     */
    public abstract void checkOppositeValid(GenericObject o, Object newValue);

    /**
     * Gets the value(s) of the object from its base object.
     *
     * @param o The object's generic wrapper.
     * @return the base value(s), or null if there is no base object.
     */
    public Object getBaseValues(GenericObject o)
    {
        ModelObject<? extends Facility, ? extends FacilityObject> baseObject = o.getBaseObject();
        // Having no base object means having no base value, reported as null.
        return baseObject == null ? null : baseObject.get(m_property);
    }

    /**
     * Commit the value.
     *
     * @param o The object that needs to be committed.
     * @param values The value(s) to commit.
     */
    public void commitValues(GenericObject o, Object values)
    {
        // Commit the value as a base value in the base object.
        o.getBaseObject().receiveCommit(m_property, values);
    }

    /**
     * Convert a value obtained from a base object to a transaction value.
     *
     * This is the opposite of baseValue().
     *
     * @param value The value for which a value is required.
     * @return the value to use.
     */
    public abstract Object resolveValue(Object value);

    /**
     * Convert a value obtained from a transaction to a base value.
     *
     * This is the opposite of resolveValue().
     *
     * @param value An object whose value is to be converted.
     * @return the base object value.
     */
    public abstract Object baseValue(Object value);

    /**
     * Set up the other direction record for a value set from this endpoint.
     *
     * @param o The owning object for the property.
     * @param value The value that is being added.
     */
    public abstract void addOpposite(GenericObject o, Object value);

    /**
     * Do any additional processing needed for removing the value relationship from an object.
     *
     * @param o The object whose opposite value is being removed.
     * @param value A value that was removed.
     */
    public abstract void removeOpposite(GenericObject o, Object value);
}
