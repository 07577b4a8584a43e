/*
 * Creates StorageIndexer instances that all share the StorageManager given to the constructor.
 */
package oracle.mof.storage;

import oracle.mof.index.ResourceIndexer;
import oracle.mof.index.ResourceIndexerFactory;

/**
 * Factory for creating {@link StorageIndexer}s.
 */
public class StorageIndexerFactory implements ResourceIndexerFactory
{
  private StorageManager m_manager;

  public StorageIndexerFactory(StorageManager manager)
  {
    if (manager == null) {
      throw new IllegalArgumentException("Missing manager");
    }

    m_manager = manager;
  }

  /**
   * Creates an indexer.
   * @return {@link StorageIndexer}.
   */
  public ResourceIndexer createIndexer()
  {
    // Each call returns a new indexer; only the manager is shared between them.
    return new StorageIndexer(m_manager);
  }
}
