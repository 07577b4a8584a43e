package oracle.mof.storage;

/**
 * A listener that receives transaction events.
 */
public interface StorageTransactionListener<S> {
  /**
   * Called when a transaction starts.
   */
  public void start(StorageTransactionEvent<S> event);
  /**
   * Called when a transaction commits.
   */
  public void commit(StorageTransactionEvent<S> event);
}
