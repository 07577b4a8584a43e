/*
 * Base for the per-property accessors of a GenericClass. init binds each accessor to its class and
 * slot index; get then reads the slot and replaces ValueState markers through the subclass's
 * initValue. Accessors are linked into superset and subset lists so that adds, removals and base
 * refreshes spread up through addedToSubset, removedFromSubset and receivedBaseFromSubset, and
 * down through removedFromSuperset. For transactional models, the invalidators created at init run
 * on every markUpdated, and fireUpdate records FeatureEvents with the class's Internal.
 */
package oracle.mof.generic;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mof.cmof.CMOFProperty;
import oracle.mof.cmof.CMOFTag;
import oracle.mof.model.DeletedObjectException;
import oracle.mof.model.FeatureEvent;
import oracle.mof.model.FeatureEventKind;
import oracle.mof.model.ReadOnlyException;
import oracle.mof.model.TransactionInternal;

public abstract class PropertyAccessor {

    /**
     * Tag names looked up on the property: the first names an invalidator class, the second turns
     * off the multiplicity invalidator.
     */
    private static final String INVALIDATOR =
        "oracle.mof.generic.InvalidatorClass";
    private static final String NO_MULTIPLICITY_INVALIDATOR =
        "oracle.mof.generic.NoMultiplicityInvalidator";

    private GenericClass m_class;

    protected final ValueHandler m_handler;

    /**
     * Slot index into GenericObject's arrays; it is only valid after init.
     */
    protected int m_index;

    private ArrayList<PropertyAccessor> m_supersetAccessors =
        new ArrayList<PropertyAccessor>();

    protected ArrayList<PropertyAccessor> m_subsetAccessors =
        new ArrayList<PropertyAccessor>();

    private ArrayList<ConstraintInvalidator> m_invalidators =
        new ArrayList<ConstraintInvalidator>();

    public PropertyAccessor(ValueHandler handler) {
        m_handler = handler;
    }

    /**
     * Must run before get or markUpdated. m_class is assigned before createInvalidators, so
     * invalidators can reach it through the accessor.
     */
    final void init(GenericClass clazz, int index) {
        m_class = clazz;
        m_index = index;
        m_handler.init(clazz);
        // Invalidators are only created for transactional models
        if (m_class.getInternal() instanceof TransactionInternal)
            createInvalidators();
    }

    /**
     * The built-in multiplicity invalidator is added first when required. Each INVALIDATOR tag
     * then names a class that is created through its no-argument constructor, given the tag and
     * initialised; it is kept only when init returns true. Any exception is logged as SEVERE and
     * that tag is skipped, so a bad tag does not stop initialisation.
     */
    protected void createInvalidators() {
        if (requiresPropertyInvalidator()) {
            PropertyConstraintInvalidator invalidator =
                new PropertyConstraintInvalidator();
            invalidator.init(this);
            m_invalidators.add(invalidator);
        }
        for (CMOFTag tag : getProperty().getTags()) {
            if (INVALIDATOR.equals(tag.getName())) {
                try {
                    ConstraintInvalidator invalidator =
                        (ConstraintInvalidator)
                        Class.forName(tag.getValue()).newInstance();
                    invalidator.initTag(tag);
                    if (invalidator.init(this)) {
                        m_invalidators.add(invalidator);
                    }
                } catch (Exception e) {
                    Logger.getLogger("oracle.mof").log(Level.SEVERE,
                                                       "Failed to create invalidator",
                                                       e);
                }
            }
        }
    }

    /**
     * Needed when the lower bound is above zero or the upper bound is neither 1 nor
     * Integer.MAX_VALUE. For example, [0..1] and [0..MAX_VALUE] need none, while [1..1] and [0..3]
     * do. The tag turns this off regardless of bounds.
     */
    protected boolean requiresPropertyInvalidator() {
        CMOFProperty property = getProperty();
        if (property.getTag(NO_MULTIPLICITY_INVALIDATOR) != null)
            return false;
        int upper = property.getUpper();
        return (property.getLower() > 0 || (upper != 1 && upper != Integer.MAX_VALUE));
    }

    public GenericClass getGenericClass() {
        return m_class;
    }

    public CMOFProperty getProperty() {
        return m_handler.getProperty();
    }

    void addSupersetAccessor(PropertyAccessor supersetAccessor) {
        m_supersetAccessors.add(supersetAccessor);
    }

    void addSubsetAccessor(PropertyAccessor subsetAccessor) {
        m_subsetAccessors.add(subsetAccessor);
    }

    public abstract Object getDefault(GenericObject o);

    /**
     * The result of initValue is stored back into the slot, so later reads return the same value
     * without building it again.
     */
    public Object get(GenericObject o) {
        checkGet(o);
        Object value = o.get(m_index);
        if (value instanceof ValueState) {
            value = initValue(o, (value == ValueState.UNRESOLVED));
            o.set(m_index, value);
        }
        return value;
    }

    protected void checkGet(GenericObject o) {
        if (o.isDeleted())  // Don't expose deleted object
            throw new DeletedObjectException();
    }

    protected abstract Object initValue(GenericObject o, boolean resolve);

    public abstract void set(GenericObject o, Object value);

    public abstract void delete(GenericObject o);

    public void checkReadOnly() {
        if (isReadOnly())
            throw new ReadOnlyException();
    }

    protected boolean isReadOnly() {
        return m_handler.isReadOnly();
    }

    public void checkEndValid(GenericObject o, Object end) {
        m_handler.checkValid(o, end);
    }

    public void addOpposite(GenericObject o, Object value) {
        m_handler.addOpposite(o, value);
    }

    public void removeOpposite(GenericObject o, Object value) {
        m_handler.removeOpposite(o, value);
    }

    public abstract void addEnd(GenericObject o, Object value);

    public abstract void removeEnd(GenericObject o, Object value);

    public abstract void addedToSubset(GenericObject o, Object value);

    public abstract void removedFromSuperset(GenericObject o, Object value);

    public void removedFromSubset(GenericObject o, Object value) {}

    /**
     * Propagation helpers: additions only go up to supersets, while removals go both to supersets
     * and to subsets.
     */
    protected void addToSupersets(GenericObject o, Object value) {
        for (PropertyAccessor accessor : m_supersetAccessors) {
            accessor.addedToSubset(o, value);
        }
    }

    protected void removeFromSubsets(GenericObject o, Object value) {
        for (PropertyAccessor accessor : m_subsetAccessors) {
            accessor.removedFromSuperset(o, value);
        }
    }

    protected void removeFromSupersets(GenericObject o, Object value) {
        for (PropertyAccessor accessor : m_supersetAccessors) {
            accessor.removedFromSubset(o, value);
        }
    }

    /**
     * Derived objects record no event; the event carries the external object and the property from
     * the handler.
     */
    protected void fireUpdate(FeatureEventKind kind, GenericObject o,
                              Object oldValue, Object newValue, int position) {
        if (!o.isDerived()) {
            m_class.getInternal().
                addChanged(new FeatureEvent(kind, o.getExternalObject(),
                                            getProperty(), oldValue, newValue,
                                            position));
        }
    }

    /**
     * Constraints are invalidated before the flag is set, so every change reaches the invalidators
     * even when the slot was already flagged.
     */
    public void markUpdated(GenericObject o) {
        invalidateConstraints(o);
        o.markUpdated(m_index);
    }

    public boolean isUpdated(GenericObject o) {
        return o.isUpdated(m_index);
    }

    public abstract void commit(GenericObject o);

    public abstract void receiveCommit(GenericObject o, Object commitValue);

    public abstract void receiveBase(GenericObject o, Object oldValue,
                                     Object newValue);

    /**
     * By default a base refresh just moves on upward; MultiValueUnionAccessor overrides this to
     * re-resolve itself.
     */
    protected void receivedBaseFromSubset(GenericObject o) {
        receiveBaseToSupersets(o);
    }

    protected void receiveBaseToSupersets(GenericObject o) {
        for (PropertyAccessor accessor : m_supersetAccessors) {
            accessor.receivedBaseFromSubset(o);
        }
    }

    protected void invalidateConstraints(GenericObject o) {
        for (ConstraintInvalidator invalidator : m_invalidators) {
            invalidator.invalidate(o);
        }
    }

}
