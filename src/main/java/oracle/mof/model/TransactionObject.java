package oracle.mof.model;

import java.util.Collection;

import oracle.mof.cmof.CMOFProperty;
import oracle.mof.cmof.PropertyConstant;

/**
 * An object of a transaction facility.
 */
public class TransactionObject extends FacilityObject {

    TransactionObject(ModelObject<Transaction,TransactionObject> internalObject) {
        super(internalObject);
    }

    @Override
    public Transaction getFacility() {
        return (Transaction)super.getFacility();
    }

    /**
     * Takes no read section, for callers already inside the facility. Returns null when there is
     * no base object.
     */
    FacilityObject internalGetBaseObject() {
        ModelObject<?,?> baseObject = m_internalObject.getBaseObject();
        return baseObject == null ? null : baseObject.getExternalObject();
    }

    /**
     * Get the object that this object is a mirror of.
     *
     * @return  the object that this object is a mirror of
     */
    public FacilityObject getBaseObject() {
        m_internalObject.getInternal().enterRead(false);
        try {
            return internalGetBaseObject();
        } finally {
            m_internalObject.getInternal().exitRead();
        }
    }

    void setBaseObject(ModelObject<? extends Facility,? extends FacilityObject> baseObject) {
        m_internalObject.setBaseObject(baseObject);
    }

    @Override
    public <F,T extends F> T get(PropertyConstant<F,T,?> attribute) {
        return (T)super.<F,T>get(attribute);
    }

    /**
     * Set the value of an attribute of a facility object.
     *
     * @param  attribute  the attribute's identity
     * @param  value  the new value of the attribute
     */
    public void set(CMOFProperty attribute, Object value) {
        // The deleted check and the change run in one write section, which is exited in finally
        // even if either throws.
        m_internalObject.getInternal().enterWrite();
        try {
            checkDeleted();
            m_internalObject.set(attribute, value);
        } finally {
            m_internalObject.getInternal().exitWrite();
        }
    }

    /**
     * Set the value of an attribute of a facility object.
     *
     * @param  <F>  the declaring type of the attribute's property
     * @param  <T>  the declared type of the attribute's property
     * @param  <V>  the Java type of the attribute's values
     * @param  attribute  the attribute's identity
     * @param  value  the new value of the attribute
     */
    public <F,T extends F,V> void set(PropertyConstant<F,T,V> attribute, V value) {
        m_internalObject.getInternal().enterWrite();
        try {
            checkDeleted();
            m_internalObject.set(attribute, value);
        } finally {
            m_internalObject.getInternal().exitWrite();
        }
    }

    /**
     * Delete an object represented by this object.
     */
    public void delete() {
        // Same pattern as set: the deleted check and the delete share one write section.
        m_internalObject.getInternal().enterWrite();
        try {
            checkDeleted();
            m_internalObject.delete();
        } finally {
            m_internalObject.getInternal().exitWrite();
        }
    }

    @Override
    public TransactionObject getContainer() {
        return (TransactionObject)super.getContainer();
    }

    @Override
    public Collection<TransactionObject> getContained() {
        return (Collection<TransactionObject>)super.getContained();
    }

    /**
     * Hooks called by TransactionInternal for end checks and updates; each delegates straight to
     * the model object.
     */
    void checkEndValid(CMOFProperty end, TransactionObject to) {
        m_internalObject.checkEndValid(end, to);
    }

    void ensureWriteable() {
        m_internalObject.ensureWriteable();
    }

    void addEnd(CMOFProperty end, TransactionObject to) {
        m_internalObject.addEnd(end, to);
    }

    void removeEnd(CMOFProperty end, TransactionObject to) {
        m_internalObject.removeEnd(end, to);
    }

    void commit() {
        m_internalObject.commit();
    }

}
