package oracle.mof.storage;

import oracle.mof.util.EventKind;

/**
 * The kind of {@link StorageTransactionEvent}.
 */
public enum StorageTransactionEventKind
  implements EventKind<StorageTransactionListener, StorageTransactionEvent> 
{
  /**
   * An event indicating that a transaction started.
   */
  START
  {
    // Each kind calls its matching listener method; a new kind needs a new method in
    // StorageTransactionListener.
    @Override
    public void fire(StorageTransactionListener listener, StorageTransactionEvent event) {
      listener.start(event);
    }
  },

  /**
   * An event indicating that a transaction committed.
   */
  COMMIT
  {
    @Override
    public void fire(StorageTransactionListener listener, StorageTransactionEvent event) {
      listener.commit(event);
    }
  }
}
