/*
 * Presents a ModelList as a read-only java.util.List. Each reading method takes the owning
 * facility's read lock through enterRead, refuses to run on a deleted owner, delegates to the
 * wrapped list and releases the lock in a finally block. Every mutator throws
 * UnsupportedOperationException. Iterators and sublists come from an array snapshot taken under
 * the lock, so they are detached from later changes to the model.
 */
package oracle.mof.model;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A generic, un-modifiable list.
 */

public class FacilityList implements List<Object>
{
    /**
     * The model list that this FacilityList wraps.
     */
    protected ModelList m_list;

    /**
     * A null list is rejected here so that no later method needs to check m_list.
     */
    FacilityList(ModelList list)
    {
        if (list == null)
            throw new IllegalArgumentException("Missing list");

        m_list = list;
    }

    //
    // Lock helpers.
    //

    private void  enterRead()
    {
        // The lock is taken before the deletion check so that the deleted flag is read while
        // holding it.
        m_list.getModelObject().getInternal().enterRead(true);

        if (m_list.getModelObject().isDeleted())
        {
            // The lock is released before throwing because callers enter the try block, and so
            // reach exitRead in finally, only after enterRead returns normally.
            exitRead();
            throw new DeletedObjectException();
        }
    }

    private void exitRead()
    {
        m_list.getModelObject().getInternal().exitRead();
    }


    //
    // List.
    //

    @Override
    public int size()
    {
        // enterRead is called outside the try, so a DeletedObjectException from it does not cause
        // exitRead to run a second time.
        enterRead();

        try
        {
            return m_list.size();
        }

        finally
        {
            exitRead();
        }
    }

    @Override
    public boolean isEmpty()
    {
        enterRead();

        try
        {
            return m_list.isEmpty();
        }

        finally
        {
            exitRead();
        }
    }

    @Override
    public boolean contains(Object o)
    {
        enterRead();

        try
        {
            return m_list.contains(o);
        }

        finally
        {
            exitRead();
        }
    }

    @Override
    public Iterator<Object> iterator()
    {
        // Iterates over a snapshot rather than the live list, so later changes are not seen and
        // cannot disturb the iteration. The iterator's remove throws because the snapshot has a
        // fixed size.
        return copyList().iterator();
    }

    @Override
    public Object[] toArray()
    {
        enterRead();

        try
        {
            return m_list.toArray();
        }

        finally
        {
            exitRead();
        }
    }

    @Override
    public <T> T[] toArray(T[] a)
    {
        enterRead();

        try
        {
            return m_list.toArray(a);
        }

        finally
        {
            exitRead();
        }
    }

    /**
     * The mutators throw without taking the lock or checking deletion, so a deleted owner still
     * yields UnsupportedOperationException here rather than DeletedObjectException.
     */
    @Override
    public boolean add(Object o)
    {
        // Read only.
        throw new UnsupportedOperationException("Read only list");
    }

    @Override
    public boolean remove(Object o)
    {
        // Read only.
        throw new UnsupportedOperationException("Read only list");
    }

    @Override
    public boolean containsAll(Collection<?> c)
    {
        enterRead();

        try
        {
            return m_list.containsAll(c);
        }

        finally
        {
            exitRead();
        }
    }

    @Override
    public boolean addAll(Collection<? extends Object> c)
    {
        // Read only.
        throw new UnsupportedOperationException("Read only list");
    }

    @Override
    public boolean addAll(int index, Collection<? extends Object> c)
    {
        // Read only.
        throw new UnsupportedOperationException("Read only list");
    }

    @Override
    public boolean removeAll(Collection<?> c)
    {
        // Read only.
        throw new UnsupportedOperationException("Read only list");
    }

    @Override
    public boolean retainAll(Collection<?> c)
    {
        // Read only.
        throw new UnsupportedOperationException("Read only list");
    }

    @Override
    public void clear()
    {
        // Read only.
        throw new UnsupportedOperationException("Read only list");
    }

    @Override
    public Object get(int index)
    {
        enterRead();

        try
        {
            // The wrapped list checks the index bounds; any exception it throws still releases the
            // lock through finally.
            return m_list.get(index);
        }

        finally
        {
            exitRead();
        }
    }

    @Override
    public Object set(int index, Object element)
    {
        // Read only.
        throw new UnsupportedOperationException("Read only list");
    }

    @Override
    public void add(int index, Object element)
    {
        // Read only.
        throw new UnsupportedOperationException("Read only list");
    }

    @Override
    public Object remove(int index)
    {
        // Read only.
        throw new UnsupportedOperationException("Read only list");
    }

    @Override
    public int indexOf(Object o)
    {
        enterRead();

        try
        {
            return m_list.indexOf(o);
        }

        finally
        {
            exitRead();
        }
    }

    @Override
    public int lastIndexOf(Object o)
    {
        enterRead();

        try
        {
            return m_list.lastIndexOf(o);
        }

        finally
        {
            exitRead();
        }
    }

    @Override
    public ListIterator<Object> listIterator()
    {
        // Set changes only the snapshot copy, while add and remove throw because the array-backed
        // list has a fixed size.
        return copyList().listIterator();
    }

    @Override
    public ListIterator<Object> listIterator(int index)
    {
        // The index is checked against the snapshot's size; for example, index 3 on a two-element
        // list throws IndexOutOfBoundsException.
        return copyList().listIterator(index);
    }

    @Override
    public List<Object> subList(int fromIndex, int toIndex)
    {
        // The sublist is a view of the snapshot, not of the model, so later model changes are not
        // reflected in it.
        return copyList().subList(fromIndex, toIndex);
    }

    /**
     * toArray copies the whole list while holding a single read lock, so the snapshot reflects one
     * moment even if the list changes straight afterwards.
     */
    private List<Object> copyList()
    {
        // Make sure no strange things happen due to changes while iterating over it.
        return Arrays.asList(toArray());
    }

    //
    // Interface for facility-related code.
    //

    ModelList getInternalList()
    {
        // Package code gets the wrapped list directly, without the lock or the deletion check that
        // the public methods apply.
        return m_list;
    }
}
