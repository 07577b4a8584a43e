package oracle.mof.util;

/**
 * A classification of an event.  An example is a property changing.
 *
 * Invoking fire on an EventKind passes logic from the event to the listener rather than the
 * other way around.
 *
 * The EventKind interface is typically implemented as an enumeration; e.g.
 * <code>
 * public interface MyEvent
 *   {
 *     public static enum Kind implements 
 *     EventKind<Listener, MyEvent>
 *       {
 *         A()
 *           {
 *             public void fire(Listener l, MyEvent e) 
 *               {
 *                 l.onAEvent(e);
 *               }
 *           }
 *         B()
 *           {
 *             public void fire(Listener l, MyEvent e) 
 *               {
 *                 l.onBEvent(e);
 *               }
 *           },
 *       }
 *   }
 * </code> 
 *
 * @see TypedEvent
 * @see ListenerList
 *
 * @param L the listener type
 * @param E the event type
 */
public interface EventKind<L, E>
  {
    /**
     * Fires the event.
     *
     * @param l the listener
     * @param e the event
     * @exception Exception an optional exception
     */
    public void fire(L l, E e) throws Exception;
  }
