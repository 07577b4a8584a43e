package oracle.mof.storage;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLPath;
import oracle.javatools.util.Maps;
import oracle.mof.cmof.CMOFElement;
import oracle.mof.cmof.CMOFProperty;
import oracle.mof.cmof.MetaModelManager;
import oracle.mof.index.IndexEvent;
import oracle.mof.index.IndexListener;
import oracle.mof.index.IndexManager;
import oracle.mof.util.WeakListenerList;
import oracle.mof.xmi.XMIException;

/**
 * Manager of model resources.
 */
public class StorageManager
{
  private IndexManager m_indexManager;
  private MetaModelManager m_mmm;
  private StorageMetaModelProvider m_provider;

  /**
   * Cache of storages by URL; on a miss, findOrCreate loads or creates one.
   */
  private Map<URL, ResourceStorage> m_resources = new Maps.SoftHashMap<URL, ResourceStorage>();

  private WeakListenerList<StorageTransactionListener<StorageManager>> m_transactionListeners =
    new WeakListenerList<StorageTransactionListener<StorageManager>>();
  private WeakListenerList<StorageListener> m_listeners = new WeakListenerList<StorageListener>();
  /**
   * Storages changed by committed transactions but not yet written; save and saveAll remove them.
   */
  private HashSet<ResourceStorage> m_dirty = new HashSet<ResourceStorage>();

  private boolean m_hasTransaction;
  /**
   * Both transaction sets are filled during a transaction and cleared at commit.
   */
  private HashSet<ResourceStorage> m_transactionCreated = new HashSet<ResourceStorage>();
  private HashSet<ResourceStorage> m_transactionDirty = new HashSet<ResourceStorage>();

  /**
   * URLs whose index entries are reprocessed at commit or during external updates.
   */
  private HashSet<URL> m_needIndexing = new HashSet<URL>();
  /**
   * While true, index events are not turned into storage events.
   */
  private boolean m_externalUpdates = false;

  public StorageManager(IndexManager indexManager, MetaModelManager metamodelManager)
  {
    if (indexManager == null) {
      throw new IllegalArgumentException("Missing index manager");
    }

    if (metamodelManager == null) {
      throw new IllegalArgumentException("Missing metamodel manager");
    }

    m_indexManager = indexManager;
    // Index changes are forwarded to storage listeners as StorageEvents.
    m_indexManager.addIndexListener(new StorageIndexListener());
    m_mmm = metamodelManager;
    m_provider = new StorageMetaModelProvider(metamodelManager);
  }

  /**
   * CMOF metamodel manage.
   *
   * @return metamodel manager
   */
  public MetaModelManager getMetaModelManager()
  {
    return m_mmm;
  }

  /**
   * Meta-model provider.
   */
  public StorageMetaModelProvider getProvider()
  {
    return m_provider;
  }

  /**
   * Underlying index manager.
   *
   * @return index manager
   */
  public IndexManager getIndexManager()
  {
    return m_indexManager;
  }

  /**
   * Adds a listener for changes to the manager.
   *
   * @param listener listener to add
   */
  public void addListener(StorageListener listener)
  {
    m_listeners.addListener(listener);
  }

  /**
   * Removes a listener.  The listener will no longer
   * receive events.
   *
   * @param listener listener to remove
   */
  public void removeListener(StorageListener listener)
  {
    m_listeners.removeListener(listener);
  }

  /**
   * Adds a listener for transaction events.
   *
   * @param listener listener to add
   */
  public void addTransactionListener(StorageTransactionListener<StorageManager> listener)
  {
    m_transactionListeners.addListener(listener);
  }

  /**
   * Removes a transaction listener.
   *
   * @param listener listener to remove.
   */
  public void removeTransactionListener(StorageTransactionListener<StorageManager> listener)
  {
    m_transactionListeners.removeListener(listener);
  }

  /**
   * Starts a transaction.  Any modifications made
   * outside of a transaction will fail.
   */
  public void startTransaction()
  {
    // Transactions don't nest.
    if (m_hasTransaction) {
      throw new IllegalStateException("Transaction already open");
    }

    m_hasTransaction = true;
    m_transactionListeners.fireQuiet(new StorageTransactionEvent<StorageManager>(
      StorageTransactionEventKind.START,
      this));
  }

  private void checkTransactionOpen() {
    if (!m_hasTransaction) {
      throw new IllegalStateException("Transaction not open");
    }
  }

  /**
   * Commits changes made during a transaction.
   */
  public void commitTransaction() {
    checkTransactionOpen();

    // Created storages are written before reprocessing is requested, so the index can read them
    // from their files.
    commitDirtyResources();

    m_indexManager.reprocess(m_needIndexing);
    m_needIndexing.clear();

    // The flag is cleared only after reprocessing, and COMMIT listeners run last.
    m_hasTransaction = false;
    m_transactionListeners.fireQuiet(new StorageTransactionEvent<StorageManager>(
      StorageTransactionEventKind.COMMIT,
      this));
  }

  private void commitDirtyResources()
  {
    for (ResourceStorage resource : m_transactionDirty) {
      try {
        boolean created = m_transactionCreated.contains(resource);
        commitDirtyResource(resource, created);
        // Created storages were just written, so only changed existing storages stay dirty until
        // saved.
        if (!created) {
          m_dirty.add(resource);
        }
      } catch (Exception e) {
        // A created storage that could not be written stays dirty, so a later save writes it.
        m_dirty.add(resource);
        e.printStackTrace();
      }
    }

    m_transactionDirty.clear();
    m_transactionCreated.clear();
  }

  /**
   * Commits a resource changed during the transaction.
   * Resources created during the transaction are stored.
   */
  protected void commitDirtyResource(ResourceStorage dirtyResource, boolean created) throws Exception {
    if (created) {
      dirtyResource.store();
    }
  }

  /**
   * Requires an open transaction. Resource-level events with no property, and events on indexed
   * properties, schedule the URL for reindexing.
   */
  void addStorageEvent(ResourceStorage resource, StorageEvent event) {
    checkTransactionOpen();

    if (event == null) {
      throw new IllegalArgumentException("Missing event");
    }
    markTransactionDirty(resource, true);

    CMOFProperty property = event.getProperty();
    if (property == null || StorageIndexer.needsIndexing(property)) {
      m_needIndexing.add(event.getURL());
    }

    m_listeners.fireQuiet(event);
  }

  /**
   * Returns a {@link ResourceStorage} for a specified URL.
   * If a storage with the URL currently isn't managed,
   * then one is only created if <code>create</code> is <code>true</code>.
   * In this case a transaction must be open.
   *
   * @param url resource URL
   * @param create <code>true</code> if a {@link ResourceStorage} is created if a
   *         a {@link ResourceStorage} doesn't exit for the URL and no resource exists
   *         for the URL.  If <code>true</code>, a transaction must be active.
   *
   * @return resource storage <code>null</code> if no storage is managed and a storage
   *         couldn't be loaded from a resource with the URL; otherwise a
   *         {@link ResourceStorage} is returned
   */
  public ResourceStorage findOrCreate(URL url, boolean create)
  {
    if (url == null) {
      throw new IllegalArgumentException("Missing url");
    }

    ResourceStorage resource = m_resources.get(url);
    if (resource == null) {
      try {
        boolean exists = URLFileSystem.exists(url);
        // A new storage is created only when no file exists; an existing file is always loaded.
        create = !exists && create;

        if (create) {
          // A transaction is needed only when a new storage will be created.
          checkTransactionOpen();
        }

        if (exists || create) {
          resource = createResource(url, create);
          m_resources.put(url, resource);
        }
      } catch (XMIException e) {
        e.printStackTrace();
      }
    }

    return resource;
  }

  /**
   * Creates a {@link ResourceStorage}.   If <code>create</code> is
   * <code>true</code>, then a new resource is created instead of one
   * being loaded.
   *
   * @param url resource URL
   * @param create <code>true</code> if the resource is created
   * @throws XMIException thrown if an error occurs loading the resource
   */
  protected ResourceStorage createResource(URL url, boolean create) throws XMIException {
    ResourceStorage resource = new ResourceStorage(url, this);

    if (create) {
      // Tracked so commit writes it and move can skip the file rename.
      m_transactionCreated.add(resource);
      markTransactionDirty(resource, true);
      m_listeners.fireQuiet(new StorageEvent(StorageEventKind.CREATE_RESOURCE, url));
    } else {
      resource.load();
    }

    return resource;
  }

  /**
   * Processes external changes to resources.  A new transaction starts
   * and only the dirty resources stay managed.  Changed resources are
   * flagged as needing reindexing, changed directories are refreshed,
   * and an external resource change event is fired for each URL.
   */
  public void externalUpdates(Collection<URL> urls) {
    startTransaction();

    m_externalUpdates = true;

    // Unsaved storages are kept and all others are dropped, so they reload from disk on next
    // access.
    m_resources.clear();
    for (ResourceStorage dirty: m_dirty) {
      m_resources.put(dirty.getURL(), dirty);
    }
    ArrayList<URL> refresh = new ArrayList<URL>();
    for (URL url: urls) {
      // Directories are refreshed in the index, not reprocessed.
      if (URLFileSystem.isDirectoryPath(url)) {
        refresh.add(url);
      } else {
        // A changed file also drops its unsaved storage.
        m_dirty.remove(m_resources.remove(url));
        m_needIndexing.add(url);
      }
      m_listeners.fireQuiet(new StorageEvent(StorageEventKind.EXTERNAL_RESOURCE_CHANGE, url));
    }
    m_indexManager.refresh(refresh);

    // Reprocessing runs while index events are suppressed, and the set is empty by commit.
    m_indexManager.reprocess(m_needIndexing);
    m_needIndexing.clear();

    m_externalUpdates = false;

    commitTransaction();
  }

  /**
   * Deletes the resource from the file system and stops
   * managing it.
   *
   * @param resource resource to delete
   */
  void delete(ResourceStorage resource) {
    checkTransactionOpen();

    URL url = resource.getURL();
    // Nothing changes unless the file deletion succeeds; the storage leaves the transaction set so
    // commit won't write it.
    if (URLFileSystem.delete(url)) {
      m_resources.remove(url);
      m_dirty.remove(resource);
      markTransactionDirty(resource, false);
      m_needIndexing.add(url);
      m_listeners.fireQuiet(new StorageEvent(StorageEventKind.DELETE_RESOURCE, url));
    }
  }

  /**
   * Removes and refreshes an external deletion.
   */
  public void externalDelete(URL url) {
    if (url == null) {
      throw new IllegalArgumentException("Missing url");
    }

    // Ignored when a transaction is already open.
    if (!m_hasTransaction) {
      startTransaction();

      m_needIndexing.add(url);
      m_listeners.fireQuiet(new StorageEvent(StorageEventKind.DELETE_RESOURCE, url));
      ResourceStorage rs = m_resources.remove(url);
      if (rs != null) {
        m_dirty.remove(rs);
      }
      commitTransaction();
    }
  }

  /**
   * Moves the old URL to a new URL.  A new {@link ResourceStorage}
   * is not created so all instances remain valid.
   *
   */
  void move(URL oldURL, URL newURL) {
    checkTransactionOpen();

    ResourceStorage rs = m_resources.get(oldURL);
    if (rs == null) {
      throw new IllegalStateException("Resource not managed");
    }

    // A storage created in this transaction has no file yet, so there is nothing to rename.
    if (m_transactionCreated.contains(rs) || URLFileSystem.renameTo(oldURL, newURL)) {
      m_resources.remove(oldURL);
      m_resources.put(newURL, rs);
      // The same storage instance is kept under the new URL.
      rs.setURLInternal(newURL);

      // Both URLs are reprocessed so the old entries go and new ones appear.
      m_needIndexing.add(oldURL);
      m_needIndexing.add(newURL);

      m_listeners.fireQuiet(new StorageEvent(oldURL, newURL));
    }
  }

  private boolean markTransactionDirty(ResourceStorage resource, boolean dirty) {
    if (dirty) {
      return m_transactionDirty.add(resource);
    } else {
      return m_transactionDirty.remove(resource);
    }
  }

  private Set<ResourceStorage> getDirtyResources() {
    // A copy, because save removes entries from m_dirty while saveAll iterates.
    return (Set<ResourceStorage>)m_dirty.clone();
  }

  /**
   * Returns whether a resource needs to be saved.  If there is
   * an active transaction, this method doesn't indicate whether
   * the resource is dirty with the current transaction.
   * @param rs resource to examine
   * @return whether resource are currently dirty
   */
  public boolean isDirty(ResourceStorage rs) {
    return m_dirty.contains(rs);
  }

  /**
   * Immediately writes the resource to the persistent store.
   *
   * @param url URL of resource to store
   */
  public void save(URL url) {
    ResourceStorage resource = findOrCreate(url, false);
    if (resource != null) {
      try {
        // Only dirty storages are written; clean ones are left alone. A failed write leaves
        // the storage dirty.
        if (m_dirty.contains(resource)) {
          resource.store();
          m_dirty.remove(resource);
        }
      } catch (XMIException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Save all dirty resources immediately.
   */
  public void saveAll() {
    for (ResourceStorage dirtyResource : getDirtyResources()) {
      save(dirtyResource.getURL());
    }
  }

  /**
   * Creates a {@link StorageContext} from a specified {@link URLPath}.
   */
  public StorageContext createContext(URLPath path) {
    return new StorageContext(this, m_indexManager.createQueryContext(path, null));
  }

  private class StorageIndexListener implements IndexListener {
    public void update(IndexEvent event) {
      if (m_externalUpdates) {
        return;
      }

      String[] properties = event.getProperties();
      // No property list: one event for the object with no property.
      if (properties == null) {
        m_listeners.fireQuiet(new StorageEvent(event.getURL(), event.getId(), null));
        return;
      }

      for (String property : properties) {
        CMOFElement element = m_mmm.getElement(property);
        // Each event names the opposite end, since the index changed on the other side of the
        // association.
        if (element instanceof CMOFProperty) {
          m_listeners.fireQuiet(new StorageEvent(
            event.getURL(), event.getId(), ((CMOFProperty)element).getOpposite()));
        }
      }
    }
  }
}
