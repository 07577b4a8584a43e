/*
 * Read-only multi-valued accessor for a property that is the union of its subset properties. When
 * its base values are unresolved they are rebuilt from the current subset values, and an element
 * leaves the union only when no subset still holds it.
 */
package oracle.mof.generic;

import java.util.Collection;
import java.util.HashSet;

import oracle.mof.model.FacilityList;

public class MultiValueUnionAccessor
    extends MultiValueAccessor {

    public MultiValueUnionAccessor(ValueHandler handler) {
        super(handler);
    }

    /**
     * Collection subsets add all their elements and single-valued subsets add a non-null value;
     * the HashSet removes duplicates, so subsets {a,b} and b give {a,b}.
     */
    protected Collection<Object> getBaseValues(GenericObject o) {
        Object baseValues = m_handler.getBaseValues(o);
        if (baseValues == ValueState.UNRESOLVED) {
            HashSet<Object> values = new HashSet<Object>();
            for (PropertyAccessor accessor : m_subsetAccessors) {
                Object value = accessor.get(o);
                if (value instanceof FacilityList) {
                    values.addAll(getGenericClass().getInternal().
                                  getInternalList((FacilityList) value));
                } else if (value != null) {
                    values.add(value);
                }
            }
            return values;
        } else {
            return (Collection) baseValues;
        }
    }

    protected boolean isReadOnly() {
        return true;
    }

    /**
     * A value stays if any subset collection contains it or any single-valued subset equals it.
     * Otherwise it is removed through removeEnd, which also calls removeOpposite when the value
     * was present.
     */
    public void removedFromSubset(GenericObject o, Object value) {
        for (PropertyAccessor subsetAccessor : m_subsetAccessors) {
            Object subsetValue = subsetAccessor.get(o);
            if ((subsetValue instanceof Collection &&
                 getInternalList(subsetValue).contains(value)) ||
                value.equals(subsetValue)) {
                return;
            }
        }
        removeEnd(o, value);
    }

    // Superset will need to reresolve
    protected void receivedBaseFromSubset(GenericObject o) {
        receiveBase(o, ValueState.UNRESOLVED, ValueState.UNRESOLVED);
    }

}
