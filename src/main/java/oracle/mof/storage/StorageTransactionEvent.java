package oracle.mof.storage;

import oracle.mof.util.TypedEvent;

/**
 * An event describing a transaction state change.
 */
public class StorageTransactionEvent<S> 
  extends TypedEvent<StorageTransactionEventKind, S, StorageTransactionListener<S>>
{
  /**
   * The kind selects which listener method receives the event.
   */
  public StorageTransactionEvent(StorageTransactionEventKind kind,
                                 S source)
  {
    super(kind, source);
  }
}
