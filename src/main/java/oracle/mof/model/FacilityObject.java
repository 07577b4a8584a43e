package oracle.mof.model;

import java.awt.datatransfer.DataFlavor;
import java.net.URI;
import java.util.Collection;

import oracle.mof.cmof.CMOFProperty;
import oracle.mof.cmof.DynamicClass;
import oracle.mof.cmof.PropertyConstant;
import oracle.mof.metamodel.MOFObject;

/**
 * An object in a Facility.
 */

public class FacilityObject
{
    /**
     * This flavor carries a FacilityObject for data transfer.
     */
    public static final DataFlavor FACILITY_OBJECT_FLAVOR = new DataFlavor(FacilityObject.class, "Model element identifier");

    /**
     * A reference to the internal object that implements this object.
     */
    protected ModelObject<? extends Facility, ? extends FacilityObject> m_internalObject;

    FacilityObject(ModelObject<? extends Facility, ? extends FacilityObject> internalObject)
    {
        // The internal object is stored as given, not copied, and is not checked for null.
        m_internalObject = internalObject;
    }

    //
    // Facility object functionality.
    //

    ModelObject<? extends Facility, ? extends FacilityObject> getInternalObject()
    {
        return m_internalObject;
    }

    /**
     * Create a transaction object from this base object.
     */
    TransactionObject createTransactionObject(ModelClass<TransactionObject> mc)
    {
        // Create a new transaction object.
        return mc.newInstance(m_internalObject);
    }

    /**
     * Set this object as the base of the given transaction object.
     *
     * @param to The transaction object.
     */
    void setAsBaseObject(TransactionObject to)
    {
        // Set this base object in the transaction object.
        to.setBaseObject(m_internalObject);
    }

    /**
     * @return the facility that this object is in.
     */
    public Facility getFacility()
    {
        // The facility is found without entering the read lock.
        return m_internalObject.getInternal().getFacility();
    }


    //
    /// MOF-specific operations.
    //

    /**
     * The meta-object for the type of the object.
     */
    @Deprecated
    public DynamicClass getType()
    {
        // Get the attribute value.
        return get(MOFObject.META_CLASS);
    }

    /**
     * Get the unique identifier for this object.
     */
    @Deprecated
    public URI getUUID()
    {
        // Get the attribute value.
        return get(MOFObject.UUID);
    }

    /**
     * Get the object that this object is contained in.
     */
    @Deprecated
    public FacilityObject getContainer()
    {
        // The deprecated accessors go through get(PropertyConstant), so they take the read lock as
        // well.
        return get(MOFObject.CONTAINER);
    }

    /**
     * Get the contained objects.
     */
    @Deprecated
    public Collection<? extends FacilityObject> getContained()
    {
        // Get the attribute value.
        return get(MOFObject.CONTAINED);
    }


    /**
     * Gets the value of the meta-attribute.
     *
     * @param attribute The attribute being queried.
     * @return the current value of the attribute.
     */
    @SuppressWarnings("unchecked")
    public Object get(CMOFProperty attribute)
    {
        // Property reads enter the read lock with true, while isDerived and isDeleted pass false.
        m_internalObject.getInternal().enterRead(true);

        try
        {
            return m_internalObject.get(attribute);
        }

        finally
        {
            m_internalObject.getInternal().exitRead();
        }
    }

    /**
     * Get an attribute value.
     *
     * @param attribute The attribute whose value is being read.
     * @return value of the attribute.
     */
    @SuppressWarnings("unchecked")
    public <F,T extends F> F get(PropertyConstant<F,T,?> attribute)
    {
        m_internalObject.getInternal().enterRead(true);

        try
        {
            // The cast is unchecked, so a value of the wrong type only fails where the caller uses
            // it as F.
            return (F)m_internalObject.get(attribute);
        }

        finally
        {
            m_internalObject.getInternal().exitRead();
        }
    }

    /**
     * Checks if state of this object is derived.
     *
     * @return true if this object is derived.
     */
    public boolean isDerived()
    {
        m_internalObject.getInternal().enterRead(false);

        try
        {
            return m_internalObject.isDerived();
        }

        finally
        {
            m_internalObject.getInternal().exitRead();
        }
    }

    /**
     * Test if an object has been deleted from its model.
     */
    public boolean isDeleted()
    {
        m_internalObject.getInternal().enterRead(false);

        try
        {
            // This reports deletion rather than throwing, so it still works on a deleted object.
            return m_internalObject.isDeleted();
        }

        finally
        {
            m_internalObject.getInternal().exitRead();
        }
    }


    /**
     * Throw an exception if this object is deleted.
     */
    protected void checkDeleted()
    {
        // Reads the deleted state without entering the lock, unlike isDeleted.
        if (m_internalObject.isDeleted())
            throw new DeletedObjectException();
    }


    //
    // Events.
    //

    public void addFeatureListener(FeatureListener listener)
    {
        // Listeners are registered for this wrapper object with the internal, separately from
        // facility-wide feature listeners.
        m_internalObject.getInternal().addObjectFeatureListener(this, listener);
    }

    public void removeFeatureListener(FeatureListener listener)
    {
        m_internalObject.getInternal().removeObjectFeatureListener(this, listener);
    }
}
