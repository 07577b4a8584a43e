package oracle.mof.model;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.mof.cmof.CMOFProperty;
import oracle.mof.cmof.PropertyConstant;

/**
 * Queries against a Facility are performed through an instance of
 * this class.
 */
public class QueryFacility {

    private Internal m_internal;

    QueryFacility(Internal internal) {
        m_internal = internal;
    }

    /**
     * Get the root Facility objects.  A root object is an object
     * that is not contained in another object.
     *
     * @return  a collection of the root objects in the facility
     */
    public Collection<? extends FacilityObject> getRoots() {
        return m_internal.getRoots();
    }

    /**
     * Get the value of an attribute of a Facility object.  Values of
     * attributes whose multiplicity is not a single value are
     * returned unmodifiable.  Set-valued attributes implement
     * {@link ListSet}; list-valued attributes are
     * {@link java.util.List} instances.
     *
     * @param  fo  the object whose attribute's value is to be returned
     * @param  attribute  the attribute's identity
     *
     * @return  the value of the attribute
     */
    public Object get(FacilityObject fo, CMOFProperty attribute) {
        return wrap(getInternalObject(fo).get(attribute));
    }

    /**
     * Get the value of an attribute of a Facility object.  Values of
     * attributes whose multiplicity is not a single value are
     * returned unmodifiable.  Set-valued attributes implement
     * {@link ListSet}; list-valued attributes are
     * {@link java.util.List} instances.
     *
     * @param  <F>  the declaring type of the attribute's property
     * @param  <T>  the declared type of the attribute's property
     * @param  fo   the object whose attribute's value is to be returned
     * @param  attribute the attribute's property ID constant
     *
     * @return  the value of the attribute
     */
    public <F, T extends F> F get(FacilityObject fo,
        PropertyConstant<F,T,?> attribute) {
        // The cast is unchecked; the result is correct only if the stored value matches the
        // constant's declared type.
        return (F)wrap(getInternalObject(fo).get(attribute));
    }

    /**
     * Determine whether a Facility object has been deleted.
     *
     * @param  fo  the object to test
     *
     * @return  true if the object has been deleted, false if not
     */
    public boolean isDeleted(FacilityObject fo) {
        return getInternalObject(fo).isDeleted();
    }

    /**
     * Rejects null and objects owned by another Internal, so a query reads only objects of the
     * facility it was created for.
     */
    private ModelObject<?,?> getInternalObject(FacilityObject fo) {
        if (fo == null) {
            throw new IllegalArgumentException("Missing facility object");
        }
        ModelObject<?,?> mo = fo.getInternalObject();
        if (mo.getInternal() != m_internal) {
            throw new IllegalArgumentException("Object from different facility");
        }
        return mo;
    }

    private Object wrap(Object value) {
        // Tested before List, so a set-valued value that is also a List keeps the ListSet type in
        // its unmodifiable wrapper.
        if (value instanceof ListSet) {
            return new UnmodifiableListSet<Object>(
                m_internal.getInternalList((FacilityList)value));
        }
        else if (value instanceof List) {
            return Collections.<Object>unmodifiableList(
                m_internal.getInternalList((FacilityList)value));
        }
        else {
            return value;
        }
    }

}
