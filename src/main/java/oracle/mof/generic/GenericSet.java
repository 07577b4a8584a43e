/*
 * A GenericCollection that keeps its elements distinct: single adds skip elements already present,
 * checkUnique rejects them, and a full replacement validates every new value and only touches
 * opposite ends for elements whose membership really changes.
 */
package oracle.mof.generic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class GenericSet
    extends GenericCollection {

    public GenericSet(GenericObject owner, MultiValueAccessor accessor) {
        super(owner, accessor);
    }

    /**
     * Returns false without calling super for an element already present, so
     * MultiValueAccessor.addEnd does not call addOpposite a second time.
     */
    protected boolean rawAdd(Object element) {
        return !getContents().contains(element) && super.rawAdd(element);
    }

    /**
     * First, changes collects the new values; a duplicate throws before anything is modified. Then
     * each current element is removed from it if also new, or added if not, which leaves the
     * symmetric difference. For example, contents [a,b] and new [b,c] give {b,c}, then {a,c}. All
     * writeable checks run before the contents are replaced, so a failure there leaves the set
     * unchanged. Afterwards only a gets removeOpposite and only c gets addOpposite; b is
     * untouched.
     */
    protected void replaceAll(Collection<Object> newValues) {
        ArrayList<Object> contents = getContents();
        HashSet<Object> changes =
            new HashSet<Object>((newValues.size() + contents.size()) * 2);
        for (Object newValue : newValues) {
            if (!changes.add(newValue))
                throw new IllegalArgumentException("Duplicate inclusion of " +
                                                   newValue);
            m_accessor.checkValid(m_owner, newValue);
        }
        for (Object value : contents) {
            if (!changes.remove(value)) {
                changes.add(value);
            }
        }
        m_accessor.ensureWriteable(m_owner);
        for (Object change : changes) {
            m_accessor.ensureOppositeWriteable(m_owner, change);
        }
        Object[] oldValues = contents.toArray();
        contents.clear();
        contents.addAll(newValues);
        m_accessor.changed(m_owner, oldValues, newValues.toArray());
        for (Object oldValue : oldValues) {
            if (changes.contains(oldValue)) {
                m_accessor.removeOpposite(m_owner, oldValue);
            }
        }
        for (Object newValue : newValues) {
            if (changes.contains(newValue)) {
                m_accessor.addOpposite(m_owner, newValue);
            }
        }
    }

    protected void checkUnique(Object element) {
        if (getContents().contains(element)) {
            throw new IllegalArgumentException("Already contains " + element);
        }
    }

}
