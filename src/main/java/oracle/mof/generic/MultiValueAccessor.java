/*
 * Accessor for multi-valued properties. The slot holds an external list around a GenericCollection
 * (a GenericSet when the handler is unique), built lazily from a ValueState marker. The collection
 * calls back into set, add, remove and changed, which record a FeatureEvent, flag the slot updated
 * and pass membership changes to superset and subset accessors. Opposite ends are updated through
 * the handler, and commit hands the handler a read-only view that translates elements to base
 * values.
 */
package oracle.mof.generic;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import oracle.mof.model.FacilityList;
import oracle.mof.model.FeatureEventKind;

public class MultiValueAccessor
    extends PropertyAccessor {

    public MultiValueAccessor(ValueHandler handler) {
        super(handler);
    }

    /**
     * The marker means no list exists yet; PropertyAccessor.get builds it through initValue on
     * first read.
     */
    public Object getDefault(GenericObject o) {
        return ValueState.UNINITIALISED;
    }

    /**
     * resolve is true only when the slot held UNRESOLVED, and only then is the new collection
     * marked unresolved.
     */
    protected Object initValue(GenericObject o, boolean resolve) {
        boolean unique = m_handler.isUnique();
        GenericCollection list =
            unique ? new GenericSet(o, this) : new GenericCollection(o, this);
        if (resolve) {
            list.markUnresolved();
        }
        return getGenericClass().getInternal().createExternalList(list, unique);
    }

    protected Collection<Object> getBaseValues(GenericObject o) {
        return (Collection) m_handler.getBaseValues(o);
    }

    public Object resolveValue(Object baseValue) {
        return m_handler.resolveValue(baseValue);
    }

    /**
     * The read-only check runs before the list is fetched, so a read-only property throws
     * ReadOnlyException without touching any element. The value must be a Collection, and a
     * GenericSet rejects duplicates in it.
     */
    public void set(GenericObject o, Object value) {
        checkReadOnly();
        getInternalList(o).replaceAll((Collection) value);
    }

    /**
     * Read-only properties, such as unions, keep their contents here.
     */
    public void delete(GenericObject o) {
        if (!isReadOnly()) {
            getInternalList(o).clear();
        }
    }

    /**
     * Opposite ends are notified only when rawAdd reports a change; for a GenericSet, an element
     * already present returns false.
     */
    public void addEnd(GenericObject o, Object value) {
        if (getInternalList(o).rawAdd(value)) {
            addOpposite(o, value);
        }
    }

    public void removeEnd(GenericObject o, Object value) {
        if (getInternalList(o).rawRemove(value)) {
            removeOpposite(o, value);
        }
    }

    public void addedToSubset(GenericObject o, Object value) {
        getInternalList(o).addedToSubset(value);
    }

    public void removedFromSuperset(GenericObject o, Object value) {
        getInternalList(o).removedFromSuperset(value);
    }

    public void checkValid(GenericObject o, Object value) {
        m_handler.checkValid(o, value);
        m_handler.checkOppositeValid(o, value);
    }

    public void ensureWriteable(GenericObject o) {
        m_handler.ensureWriteable(o);
    }

    public void ensureOppositeWriteable(GenericObject o, Object value) {
        m_handler.ensureOppositeWriteable(o, value);
    }

    /**
     * Does nothing unless the slot is flagged. The slot is read directly rather than through get,
     * so no deleted check or lazy build happens here.
     */
    public void commit(GenericObject o) {
        if (o.isUpdated(m_index)) {
            GenericCollection values =
                getInternalList(o.get(m_index));
            m_handler.commitValues(o, new CommitCollection(values));
        }
    }

    public void receiveCommit(GenericObject o, Object commitValue) {
        getInternalList(o).receiveCommit((Collection) commitValue);
    }

    public void receiveBase(GenericObject o, Object oldValue, Object newValue) {
        getInternalList(o).receiveBase(oldValue, newValue);
        receiveBaseToSupersets(o);
    }

    /**
     * Replacing one element: the old value leaves supersets and subsets, while the new value is
     * only added to supersets, because a subset cannot be filled from its superset.
     */
    public void set(GenericObject o, int index, Object oldValue,
                    Object newValue) {
        fireUpdate(FeatureEventKind.SET, o, oldValue, newValue, index);
        markUpdated(o);
        removeFromSupersets(o, oldValue);
        removeFromSubsets(o, oldValue);
        addToSupersets(o, newValue);
    }

    public void add(GenericObject o, int index, Object newValue) {
        fireUpdate(FeatureEventKind.ADD, o, null, newValue, index);
        markUpdated(o);
        addToSupersets(o, newValue);
    }

    public void remove(GenericObject o, int index, Object oldValue) {
        fireUpdate(FeatureEventKind.REMOVE, o, oldValue, null, index);
        markUpdated(o);
        removeFromSupersets(o, oldValue);
        removeFromSubsets(o, oldValue);
    }

    /**
     * removes starts as the old values, and each new value either cancels one entry or becomes an
     * add. For example, old [a,b] and new [b,c] give removes {a} and adds [c]. Because removes is
     * a HashSet, duplicate old values collapse, and a repeated new value counts as an add after
     * its first match. For old [a,b] and new [b,a], both are empty and the lengths match, but the
     * positions differ, so a CHANGE event at position 0 is still fired with no superset or subset
     * moves.
     */
    public void changed(GenericObject o, Object[] oldValues,
                        Object[] newValues) {
        HashSet<Object> removes = new HashSet<Object>();
        ArrayList<Object> adds = new ArrayList<Object>();
        removes.addAll(Arrays.asList(oldValues));
        for (Object newValue : newValues) {
            if (!removes.remove(newValue)) {
                adds.add(newValue);
            }
        }

        // Same elements: nothing to report unless the order or the number of duplicates differs
        if (removes.size() == 0 && adds.size() == 0 &&
            oldValues.length == newValues.length) {
            int i;
            // Compares from the end; i reaches -1 only when every position matches, and only then
            // is the call a no-op.
            for (i = oldValues.length - 1; i >= 0; i--) {
                if (!oldValues[i].equals(newValues[i]))
                    break;
            }
            if (i == -1)
                return;
        }

        fireUpdate(FeatureEventKind.CHANGE, o, oldValues, newValues, 0);
        markUpdated(o);
        for (Object remove : removes) {
            removeFromSupersets(o, remove);
            removeFromSubsets(o, remove);
        }
        for (Object add : adds) {
            addToSupersets(o, add);
        }
    }

    /**
     * Goes through get, so it applies the deleted check and builds the list on first use.
     */
    protected final GenericCollection getInternalList(GenericObject o) {
        return getInternalList(get(o));
    }

    protected final GenericCollection getInternalList(Object list) {
        FacilityList fl = (FacilityList) list;
        return (GenericCollection) getGenericClass().getInternal().
                                   getInternalList(fl);
    }

    /**
     * Live view of the collection for the handler: its size follows the collection, each element
     * is converted with baseValue as it is read, and removal through the iterator is refused.
     */
    private final class CommitCollection
        extends AbstractCollection {

        private GenericCollection m_collection;

        public CommitCollection(GenericCollection collection) {
            m_collection = collection;
        }

        public Iterator iterator() {
            return new CommitIterator();
        }

        public int size() {
            return m_collection.size();
        }

        private class CommitIterator
            implements Iterator {

            private Iterator m_iterator =
                CommitCollection.this.m_collection.iterator();

            public boolean hasNext() {
                return m_iterator.hasNext();
            }

            public Object next() {
                return m_handler.baseValue(m_iterator.next());
            }

            public void remove() {
                throw new UnsupportedOperationException("Read only");
            }

        }

    }

}
