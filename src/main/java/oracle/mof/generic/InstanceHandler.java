/*
 * Value handler for properties whose values are model objects. checkValid requires the value to be
 * in the class's facility, not deleted, and of the property's type, and for composite properties
 * it refuses values that would create a containment cycle. Values are translated between local and
 * base objects through the class's Internal, and the opposite-end hooks do nothing here.
 */
package oracle.mof.generic;

import oracle.mof.cmof.CMOFClass;
import oracle.mof.cmof.CMOFProperty;
import oracle.mof.metamodel.MOFObject;
import oracle.mof.model.DeletedObjectException;
import oracle.mof.model.Facility;
import oracle.mof.model.FacilityList;
import oracle.mof.model.FacilityObject;
import oracle.mof.model.Internal;
import oracle.mof.model.ModelList;
import oracle.mof.model.ModelObject;
import oracle.mof.model.TransactionObject;

public class InstanceHandler
    extends ValueHandler {

    public InstanceHandler(CMOFProperty property) {
        super(property);
    }

    /**
     * The checks run in order: facility, deleted, type, then composition. A value that is not a
     * FacilityObject fails on the first cast with a ClassCastException.
     */
    public void checkValid(GenericObject o, Object value) {
        FacilityObject foValue = (FacilityObject) value;
        Internal internal = m_class.getInternal();
        if (internal.getFacility() != foValue.getFacility())
            throw new IllegalArgumentException("Incorrect facility");
        ModelObject<? extends Facility, ? extends FacilityObject> oValue =
            internal.getInternalObject(foValue);
        if (oValue.isDeleted())
            throw new DeletedObjectException();
        CMOFClass oType =
            (CMOFClass) oValue.get(MOFObject.META_CLASS);
        if (!oType.isTypeOf((CMOFClass) m_property.getType())) {
            throw
                new IllegalArgumentException("Expected: " +
                                             m_property.getType());
        }
        // A composite value cannot be the owner itself, and it cannot be any container above the
        // owner. For example, if o sits inside X and X is the value, X would end up containing
        // itself through o.
        if (m_property.isComposite()) {
            if (o == oValue)
                throw new IllegalStateException("Composition cycle found");
            // A cycle is only possible if the value itself contains elements
            ModelList list =
                internal.getInternalList((FacilityList) oValue.get(MOFObject.CONTAINED));
            if (list.size() > 0) {
                FacilityObject container =
                    (FacilityObject) o.get(MOFObject.CONTAINER);
                // Follows CONTAINER links upward from o until null; the loop stops either at the
                // top of the chain or by throwing.
                while (container != null) {
                    if (container == foValue)
                        throw new IllegalStateException("Composition cycle found");
                    container = (FacilityObject)
                        internal.getInternalObject(container).get(MOFObject.CONTAINER);
                }
            }
        }
    }

    public void checkOppositeValid(GenericObject o, Object value) {}

    /**
     * Maps a base object to its local counterpart; baseValue below does the reverse and is used
     * when committed values are handed back.
     */
    public Object resolveValue(Object baseValue) {
        return m_class.getInternal().getLocalObject((FacilityObject) baseValue);
    }

    public Object baseValue(Object value) {
        return m_class.getInternal().getBaseObject((TransactionObject) value);
    }

    public void addOpposite(GenericObject o, Object value) {}

    public void removeOpposite(GenericObject o, Object oldValue) {}

}
