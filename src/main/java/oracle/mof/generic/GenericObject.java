/*
 * Holds one model instance's property values in a slot array whose length and order follow the
 * type's accessor list, with a parallel per-slot updated flag. A slot holds null, a concrete
 * value, or a ValueState marker that PropertyAccessor.get replaces on first read. initDefaults or
 * initUnresolved set the starting state, and the accessors read and write slots by index. The
 * property-level get and set calls, delete, commit, end maintenance and base notifications all
 * pass this object to its GenericClass, which does the work.
 */
package oracle.mof.generic;

import java.util.List;

import oracle.mof.cmof.CMOFProperty;
import oracle.mof.cmof.PropertyConstant;
import oracle.mof.model.Facility;
import oracle.mof.model.FacilityObject;
import oracle.mof.model.Internal;
import oracle.mof.model.ModelObject;
import oracle.mof.model.TransactionObject;

public class GenericObject<F extends Facility, O extends FacilityObject>
    implements ModelObject<F, O> {

    /**
     * Slot i of m_values and m_updated belongs to accessor i of this type's getAccessors() list.
     */
    private final GenericClass m_type;

    /**
     * When non-null, ensureWriteable forwards to this object; when null, nothing is forwarded.
     */
    private ModelObject<? extends Facility, ? extends FacilityObject> m_baseObject;

    private O m_externalObject;

    /**
     * The array length is fixed in the constructor, so every index used later must be below the
     * accessor count at that time.
     */
    private final Object[] m_values;

    private final boolean[] m_updated;

    private boolean m_deleted;

    public GenericObject(GenericClass type) {
        m_type = type;
        List<PropertyAccessor> accessors = m_type.getAccessors();
        m_values = new Object[accessors.size()];
        m_updated = new boolean[accessors.size()];
    }

    public GenericClass getType() {
        return m_type;
    }

    public void initEmpty() {
        initDefaults();
    }

    /**
     * Walks the accessors from the last to the first. A null default leaves the slot null. A
     * ValueState default, such as the UNINITIALISED that MultiValueAccessor returns, is stored but
     * not flagged, so it is only built on first read. Any other default is stored and flagged
     * updated, so commit treats it as a change.
     */
    public void initDefaults() {
        List<PropertyAccessor> accessors = m_type.getAccessors();
        for (int i = m_values.length - 1; i >= 0; i--) {
            PropertyAccessor accessor = accessors.get(i);
            Object value = accessor.getDefault(this);
            if (value != null) {
                m_values[i] = value;
                if (!(value instanceof ValueState)) {
                    markUpdated(i);
                }
            }
        }
    }

    /**
     * After this, every first read through PropertyAccessor.get calls initValue with resolve true.
     * Existing updated flags are left as they are.
     */
    public void initUnresolved() {
        for (int i = m_values.length - 1; i >= 0; i--) {
            m_values[i] = ValueState.UNRESOLVED;
        }
    }

    /**
     * Raw slot access: no deleted check and no marker replacement; PropertyAccessor.get is the
     * path that does both.
     */
    public Object get(int index) {
        return m_values[index];
    }

    public void set(int index, Object value) {
        m_values[index] = value;
    }

    public void markUpdated(int index) {
        m_updated[index] = true;
    }

    public boolean isUpdated(int index) {
        return m_updated[index];
    }

    public void clearUpdated() {
        for (int index = m_updated.length - 1; index >= 0; index--) {
            m_updated[index] = false;
        }
    }

    public Internal<F, O> getInternal() {
        return m_type.getInternal();
    }

    public ModelObject<? extends Facility, ? extends FacilityObject>
            getBaseObject() {
        return m_baseObject;
    }

    public void setBaseObject(
            ModelObject<? extends Facility, ? extends FacilityObject>
                baseObject) {
        m_baseObject = baseObject;
    }

    public O getExternalObject() {
        return m_externalObject;
    }

    public void setExternalObject(O externalObject) {
        m_externalObject = externalObject;
    }

    public Object get(CMOFProperty attribute) {
        return m_type.get(this, attribute);
    }

    public Object get(PropertyConstant attribute) {
        return m_type.get(this, attribute);
    }

    public void set(CMOFProperty attribute, Object value) {
        m_type.set(this, attribute, value);
    }

    public void set(PropertyConstant attribute, Object value) {
        m_type.set(this, attribute, value);
    }

    /**
     * Because this is false, PropertyAccessor.fireUpdate records an event for every change to this
     * object.
     */
    public boolean isDerived() {
        return false;
    }

    public boolean isDeleted() {
        return m_deleted;
    }

    /**
     * Package-private and one-way: nothing here clears the flag, and PropertyAccessor.checkGet
     * then rejects reads with DeletedObjectException.
     */
    void setDeleted() {
        m_deleted = true;
    }

    public void delete() {
        m_type.delete(this);
    }

    public void receiveDelete() {
        m_type.receiveDelete(this);
    }

    public void checkEndValid(CMOFProperty end, TransactionObject to) {
        m_type.checkEndValid(this, end, to);
    }

    /**
     * Recurses down the chain of base objects; an object without a base does nothing.
     */
    public void ensureWriteable() {
        if (m_baseObject != null) {
            m_baseObject.ensureWriteable();
        }
    }

    public void addEnd(CMOFProperty end, TransactionObject to) {
        m_type.addEnd(this, end, to);
    }

    public void removeEnd(CMOFProperty end, TransactionObject to) {
        m_type.removeEnd(this, end, to);
    }

    public void commit() {
        m_type.commit(this);
    }

    public void receiveCommit(CMOFProperty attribute, Object value) {
        m_type.receiveCommit(this, attribute, value);
    }

    public void receiveBase(
            CMOFProperty attribute, Object oldValue, Object newValue) {
        m_type.receiveBase(this, attribute, oldValue, newValue);
    }

}
