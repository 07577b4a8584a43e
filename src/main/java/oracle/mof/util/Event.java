package oracle.mof.util;

/**
 * An event from a source, fired at listeners of type L.
 */
public abstract class Event<S, L>
  {
    private S m_source;

    protected Event(S source)
      {
        m_source = source;
      }

    public S getSource()
      {
        return m_source;
      }

    /**
     * Calls the listener method for this event.
     *
     * @param listener the listener
     */
    protected abstract void fire(L listener) throws Exception;
  }
