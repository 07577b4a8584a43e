package oracle.mof.util;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A listener list manages listeners and their firing.
 *
 * <p>Example:
 * <code>
 * public class MyObject
 *   {
 *     private ListenerList&lt;Listener&gt; m_listeners =
 *       new ListenerList&lt;Listener&gt;();
 *
 *     public void addListener(Listener l)
 *       {
 *         m_listeners.addListener(l);
 *       }
 *
 *     public void removeListener(Listener l)
 *       {
 *         m_listeners.removeListener(l);
 *       }
 *
 *     private void example()
 *       {
 *         m_listeners.fire(new MyEvent(...));
 *       }
 *   }
 * </code>
 */
public class ListenerList<L>
  {
    /**
     * Stays null until the first add or remove, so fire and isEmpty must handle null.
     */
    private List<L> m_listeners;
    
    /**
     * Set while fire iterates; a write during that time copies the list instead of changing the
     * one being iterated.
     */
    private boolean m_iterating;

    public ListenerList()
      {
      }

    /**
     * Adds the specified listener.
     */
    public void addListener(L listener)
      {
        if (listener == null)
          throw new IllegalArgumentException("Missing listener");
        
        copyOnWrite();
        
        m_listeners.add(listener);
      }

    /**
     * Removes the specified listener.
     */
    public void removeListener(L listener)
      {
        if (listener == null)
          throw new IllegalArgumentException("Missing listener");
        
        copyOnWrite();
        
        // List.remove drops only the first equal entry, and a listener may be added more than
        // once. Removing from a never-used list also throws here.
        if (!m_listeners.remove(listener))
          throw new IllegalStateException("Listener not on list");
      }

    /**
     * Copying before changing a list under iteration keeps the for-each in fire from failing.
     * Clearing the flag afterwards limits this to one copy per fire, since the loop keeps the old
     * list.
     */
    private void copyOnWrite()
      {
        if (m_listeners == null)
          m_listeners = createList();
        else
          if (m_iterating)
            {
              copyList();
              m_iterating = false;
            }        
      }
    
    protected void copyList()
      {
        m_listeners = copyList(m_listeners);
      }   
    
    protected List<L> createList()
      {
        return new ArrayList<L>();
      }

    protected List<L> copyList(List<L> l)
      {
        return new ArrayList<L>(l);
      }
    
    /**
     * Fires all listeners with the specified event.  Runtime exceptions
     * thrown by listeners are logged but ignored; other exceptions are
     * passed on to the caller.
     *
     * @param event the event
     */
    public void fire(Event<?, L> event)
      throws Exception
      {
        if (event == null)
          throw new IllegalArgumentException("Missing event");
      
        if (m_listeners == null)
          return;
      
        // A fire from inside a listener must leave the flag set for the outer loop.
        boolean iterating = m_iterating;
        m_iterating = true;
          
        try
        {
          for (L listener : m_listeners)
            {
              // A runtime exception from one listener is logged and the rest still run; a checked
              // exception ends the loop and propagates.
              try
                {
                  fireImpl(listener, event);
                }
              catch (RuntimeException e)
                {
                  Logger.getLogger("oracle.mof").log(
                    Level.SEVERE, "Publish failed", e);
                }
            }
        }
        finally
        {
          // Restored even when a listener throws, so later writes do not copy needlessly.
          m_iterating = iterating;
        }
      }
    
    protected void fireImpl(L listener, Event<?, L> event)
      throws Exception
      {
        event.fire(listener);
      }

    /**
     * Fires all listeners with the specified event, logging and swallowing
     * any exception thrown by {@link #fire(Event)}.
     *
     * @param event the event
     */
    public void fireQuiet(Event<?, L> event)
      {
        try
          {
            fire(event);
          }
        catch (Exception e)
          {
            Logger.getLogger("oracle.mof").log(
              Level.SEVERE, "Listener threw expected exception", e);
          }
      }

    public boolean isEmpty()
      {
        return m_listeners == null || m_listeners.isEmpty();
      }
  }
