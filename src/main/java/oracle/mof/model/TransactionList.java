/*
 * Wraps a model list so that each mutating call on an attribute value runs inside the owning
 * internal's write section. Each overridden mutator calls enterWrite, delegates to the wrapped
 * list, and calls exitWrite in a finally block, so the section is released even when the delegate
 * throws. Only mutators are overridden here; reads go straight to the inherited list behaviour.
 */
package oracle.mof.model;

import java.util.Collection;

/**
 * Represents the values of an attribute of a collection type
 * in a transaction facility.
 */
public class TransactionList extends FacilityList {

    TransactionList(ModelList list) {
        super(list);
    }

    /**
     * If the owning object is deleted, the write section is released before DeletedObjectException
     * is thrown, because the caller's try has not been entered yet and its finally would not
     * release it.
     */
    private void enterWrite() {
        m_list.getModelObject().getInternal().enterWrite();
        if (m_list.getModelObject().isDeleted()) {
            exitWrite();
            throw new DeletedObjectException();
        }
    }

    private void exitWrite() {
        m_list.getModelObject().getInternal().exitWrite();
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean add(Object o) {
        // enterWrite stays outside the try: when it throws it has already released the section
        // itself, and exitWrite must not run a second time.
        enterWrite();
        try {
            return m_list.add(o);
        } finally {
            exitWrite();
        }
    }

    @Override
    public boolean remove(Object o) {
        enterWrite();
        try {
            return m_list.remove(o);
        } finally {
            exitWrite();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean addAll(Collection<? extends Object> c) {
        enterWrite();
        try {
            return m_list.addAll(c);
        } finally {
            exitWrite();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean addAll(int index, Collection<? extends Object> c) {
        enterWrite();
        try {
            return m_list.addAll(index, c);
        } finally {
            exitWrite();
        }
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        enterWrite();
        try {
            return m_list.removeAll(c);
        } finally {
            exitWrite();
        }
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        enterWrite();
        try {
            return m_list.retainAll(c);
        } finally {
            exitWrite();
        }
    }

    @Override
    public void clear() {
        enterWrite();
        try {
            m_list.clear();
        } finally {
            exitWrite();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object set(int index, Object element) {
        // Index bounds are left to the wrapped list; an out-of-range index throws from there, and
        // the finally block still releases the write section.
        enterWrite();
        try {
            return m_list.set(index, element);
        } finally {
            exitWrite();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void add(int index, Object element) {
        enterWrite();
        try {
            m_list.add(index, element);
        } finally {
            exitWrite();
        }
    }

    @Override
    public Object remove(int index) {
        enterWrite();
        try {
            return m_list.remove(index);
        } finally {
            exitWrite();
        }
    }

}
