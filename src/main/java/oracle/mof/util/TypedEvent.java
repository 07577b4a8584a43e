/*
 * Event that carries a non-null kind; firing hands the listener and this event to the kind's fire,
 * so each kind picks the listener callback to call.
 */
package oracle.mof.util;

/**
 * A typed event.
 */
public abstract class TypedEvent<K extends EventKind, S, L>
  extends Event<S, L>
  {
    protected K m_kind;
    
    public TypedEvent(K kind, S source)
      {
        super(source);

        if (kind == null)
          throw new IllegalArgumentException("Missing kind");
        
        m_kind = kind;
      }

    public K getKind()
      {
        return m_kind;
      }

    protected void fire(L listener) throws Exception
      {
        m_kind.fire(listener, this);
      }
  }
