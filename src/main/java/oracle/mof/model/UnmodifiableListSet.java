/*
 * Presents a ListSet as a read-only list: reads pass through to it, so its later changes show,
 * while AbstractList's add, set and remove throw UnsupportedOperationException.
 */
package oracle.mof.model;

import java.util.AbstractList;

/**
 * A read-only view of a ListSet.
 */
public class UnmodifiableListSet<E> extends AbstractList<E> implements ListSet<E> {
    private final ListSet<? extends E> m_list;

    public UnmodifiableListSet(ListSet<? extends E> list) {
        m_list = list;
    }

    @Override
    public E get(int index) {
        return m_list.get(index);
    }

    @Override
    public int size() {
        return m_list.size();
    }

    @Override
    public boolean contains(Object o) {
        return m_list.contains(o);
    }
}
