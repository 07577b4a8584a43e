/*
 * Listener list that holds listeners through weak references, so a listener can be collected while
 * still registered. A collected listener shows up as null while firing; fireImpl skips it and sets
 * a flag, and after the whole fire the list is replaced by a copy without the cleared references.
 * Copies keep the surviving reference objects rather than wrapping listeners again.
 */
package oracle.mof.util;

import java.lang.ref.WeakReference;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A listener list that holds listeners weakly.  It can be iterated safely
 * but nulls may be encountered during the iteration. 
 */
public class WeakListenerList<L> extends ListenerList<L>
  {
    /**
     * Set by fireImpl on a null listener and cleared once the list has been compacted.
     */
    private boolean m_requiresCopy;

    public WeakListenerList()
      {
      }
      
    // OVERRIDE
    protected List<L> createList()
      {
        return new WeakArrayList<L>();
      }

    // OVERRIDE
    protected List<L> copyList(List<L> l)
      {
        return new WeakArrayList<L>((WeakArrayList)l);
      }

    // OVERRIDE
    public void fire(Event<?, L> event) throws Exception
      {
        super.fire(event);

        // Reached only if super.fire returned normally; a thrown exception leaves the flag set, so
        // the next fire compacts.
        if (m_requiresCopy)
          {
            copyList();
            m_requiresCopy = false;
          }
      }
    
    // OVERRIDE
    protected void fireImpl(L listener, Event<?, L> event) throws Exception
      {
        if (listener == null)
          m_requiresCopy = true;
        else
          event.fire(listener);
      }

    private static class WeakArrayList<E> extends AbstractList<E>
      {
        private ArrayList<WeakReference<E>> m_list;

        public WeakArrayList()
          {
            m_list = new ArrayList<WeakReference<E>>();
          }

        public WeakArrayList(WeakArrayList<E> list)
          {
            // Sized for every entry, but only references whose referent is still live are kept.
            m_list = new ArrayList<WeakReference<E>>(list.size());

            for (WeakReference<E> ref : list.m_list)
              if (ref.get() != null)
                m_list.add(ref);
          }

        public E get(int index)
          {
            WeakReference<E> ref = m_list.get(index);
            return ref.get();
          }

        public E set(int index, E element)
          {
            // Returns the element that was replaced, which is null if it had already been
            // collected.
            return m_list.set(index, new WeakReference<E>(element)).get();
          }

        public void add(int index, E element)
          {
            m_list.add(index, new WeakReference(element));
          }

        public E remove(int index)
          {
            return m_list.remove(index).get();
          }

        public int size()
          {
            return m_list.size();
          }
      }
  }
