package oracle.mof.persistence;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.ide.net.URLFileSystem;
import oracle.mof.cmof.CMOFClass;
import oracle.mof.cmof.CMOFPackage;
import oracle.mof.cmof.CMOFProperty;
import oracle.mof.cmof.DynamicClass;
import oracle.mof.generic.GenericModel;
import oracle.mof.generic.GenericObject;
import oracle.mof.generic.ValueState;
import oracle.mof.metamodel.MOFObject;
import oracle.mof.model.Facility;
import oracle.mof.model.FacilityModel;
import oracle.mof.model.FacilityObject;
import oracle.mof.model.Internal;
import oracle.mof.model.SynchronizationTransaction;
import oracle.mof.storage.ObjectStorageContext;
import oracle.mof.storage.ResourceStorageContext;
import oracle.mof.storage.StorageContext;
import oracle.mof.storage.StorageEvent;
import oracle.mof.storage.StorageListener;
import oracle.mof.storage.StorageTransactionEvent;
import oracle.mof.storage.StorageTransactionListener;
import oracle.mof.util.EventKind;

/**
 * A {@link GenericModel} backed up by a mof.model Storage model.
 */
public class PersistedModel extends GenericModel<Facility, FacilityObject> implements FacilityModel
{
  // ---------------------------------------------------------------------
  // data members

  private PersistenceManager m_persistenceManager;

  /**
   * Replaced by setStorageContext, which moves the listener from the old context to the new one.
   */
  private StorageContext m_context;
  
  // for updating folders
  private LinkedHashMap<PersistedObject, PersistedObject> m_updatedObjects = new LinkedHashMap<PersistedObject, PersistedObject>();
  /**
   * Filled through addDirtyFolder during a receive and drained and cleared by endReceive. The list
   * is not deduplicated, so a folder added twice is processed twice.
   */
  private ArrayList<PersistedObject> m_dirtyFolders = new ArrayList<PersistedObject>();
  private ArrayList<ResourceStorageContext> m_dirtyFolderMembers = new ArrayList<ResourceStorageContext>();

  /**
   * A single listener that is attached to m_context at all times except between startReceive and
   * endReceive, and while setStorageContext swaps contexts.
   */
  private PersistedStorageListener m_listener;

  /**
   * Non-null only while storage changes are being applied to this model. addUpdatedObject ignores
   * updates made during that window, so they are not written back.
   */
  private SynchronizationTransaction m_syncTransaction;
  
  // ---------------------------------------------------------------------
  // constructors/destructor/initializers

  /**
   * Constructs a model.
   * @param internal the Internal associated with this model
   * @param metamodels the metamodels associated with this model
   * @param persistenceManager the persistence manager where this model is saved
   * @param context the storage context where this model is saved
   */
  public PersistedModel(Internal<Facility, FacilityObject> internal, Collection<CMOFPackage> metamodels,
    PersistenceManager persistenceManager, StorageContext context)
  {
    super(internal, metamodels);
    if (persistenceManager == null)
      throw new IllegalArgumentException("Missing persistence manager");
    if (context == null)
      throw new IllegalArgumentException("Missing context");
    m_persistenceManager = persistenceManager;
    m_context = context;
    m_listener = new PersistedStorageListener();
    // Both registrations are needed: transaction events trigger the replay, and resource and
    // object events supply what is replayed.
    m_context.addTransactionListener(m_listener);
    m_context.addListener(m_listener);
  }
  
  // ---------------------------------------------------------------------
  // implementation of FacilityModel
  
  /**
   * @see FacilityModel#startReceive()
   */
  public void startReceive()
  {
    // Detaching here means the storage writes made in endReceive are not recorded and replayed
    // back into this model as base changes.
    m_context.removeTransactionListener(m_listener);
    m_context.removeListener(m_listener);
  }
  
  /**
   * @see FacilityModel#endReceive()
   */
  public void endReceive()
  {
    try
    {
      // All received changes are written inside one storage transaction.
      m_context.startTransaction();
      try
      {
        // Every object updates its storage before any object commits. The LinkedHashMap keeps
        // insertion order and one entry per object, so repeated addUpdatedObject calls cause only
        // one update.
        for (PersistedObject o : m_updatedObjects.keySet())
        {
          o.updateStorage();
        }
        for (PersistedObject o : m_updatedObjects.keySet())
        {
          o.commit();
        }
        // Folder members are resynchronized only after all object commits are done.
        for (PersistedObject o : m_dirtyFolders)
        {
          o.receiveBaseFolderMembers();
        }
        // Roots whose UUID is not in m_uuidMap have no loaded object and are skipped.
        for (ResourceStorageContext dirtyFolderMember : m_dirtyFolderMembers)
        {
          for (ObjectStorageContext root : dirtyFolderMember.getRoots())
          {
            String uuid = (String) root.getStorage().get(MOFObject.UUID);
            PersistedObject o = (PersistedObject) m_uuidMap.get(uuid);
            if (o != null)
              o.receiveBaseFolder();
          }
        }
      }
      finally
      {
        // The storage transaction is committed even if an update throws, so it is never left open.
        m_context.commitTransaction();
      }
    }
    finally
    {
      // These lists are cleared and the listener is reattached even on failure; otherwise the
      // model would stop receiving storage events.
      m_updatedObjects.clear();
      m_dirtyFolders.clear();
      m_dirtyFolderMembers.clear();
      m_context.addTransactionListener(m_listener);
      m_context.addListener(m_listener);
    }
  }

  // ---------------------------------------------------------------------
  // new methods

  /**
   * Creates a {@link PersistedClass}.  Subclasses can override this method
   * to provide a more specialized implementation of the class.
   * @param dc the {@link DynamicClass} used to create the PersistedClass
   * @return the new PersistedClass
   */
  protected PersistedClass createGenericClass(DynamicClass dc)
  {
    return new PersistedClass(this, dc);
  }

  // ---------------------------------------------------------------------
  // GenericModel methods

  /**
   * @see GenericModel#getRoots()
   */
//TODO  Roots are not cached
  public Collection<FacilityObject> getRoots()
  {
    // Roots are rebuilt from the persistence manager on every call; nothing is cached.
    CMOFProperty uuidProperty = m_internal.getMetaModelManager().getElement(MOFObject.UUID);
    ArrayList<FacilityObject> roots = new ArrayList<FacilityObject>();
    Collection<ResourceStorageContext> members = m_persistenceManager.findMembers(m_context, null);
    for (ResourceStorageContext rsc : members)
    {
      for (ObjectStorageContext osc : rsc.getRoots())
      {
        roots.add(findObject((String)osc.get(uuidProperty), false));
      }
    }
    return roots;
  }
  
  /**
   * @see GenericModel#findObjectByUUID(String)
   */
  public FacilityObject findObjectByUUID(String uuid)
  {
    // The in-memory UUID map is checked first; storage is queried only on a miss.
    FacilityObject fo = super.findObjectByUUID(uuid);
    if (fo != null)
      return fo;
    ObjectStorageContext[] objects = m_context.getObjectByUUID(uuid);
    if (objects.length > 0)
    {
      // Only the first context determines the type, but all of the contexts are passed to
      // newFoundInstance.
      ObjectStorageContext osc = objects[0];
      CMOFClass c = osc.getType();
      PersistedClass pc = (PersistedClass) getModelClass(m_internal.getMetaModelManager().getDynamicClass(c));
      // If the type has no model class, the method returns null.
      if (pc != null)
      {
        return pc.newFoundInstance(objects);
      }
    }
    return null;
  }
  
  /**
   * Returns the storage context for this model
   * @return the storage context
   */
  public StorageContext getStorageContext()
  {
    return m_context;
  }

  /**
   * Sets the storage context for this model
   * @param context the storage context
   */
  public void setStorageContext(StorageContext context)
  {
    if (context == null)
      throw new IllegalArgumentException("Missing context");
    // The path refresh runs inside a synchronization transaction, so the changes it makes are not
    // queued as updates by addUpdatedObject.
    m_syncTransaction = getInternal().startSynchronizationTransaction();
    // The listener is detached before the context is switched and reattached to the new context
    // afterwards.
    m_context.removeTransactionListener(m_listener);
    m_context.removeListener(m_listener);
    m_context = context;
    try
    {
      contextPathChanged();
    }
    finally
    {
      // Ended and reattached even when the refresh fails
      m_syncTransaction.commit();
      m_syncTransaction = null;
      m_context.addTransactionListener(m_listener);
      m_context.addListener(m_listener);
    }
  }

  /**
   * This method is called to notify instances that the contexts
   * for the objects in this model have changed and their page
   * identifier paths have to be refreshed.
   */
  private void contextPathChanged()
  {
    // The iterator and the entry are handed to each object so that its class can update or move
    // the map entry during iteration. The map must only be changed through them to avoid a
    // ConcurrentModificationException.
    Iterator<Map.Entry<String, GenericObject>> iter = m_uuidMap.entrySet().iterator();
    while (iter.hasNext())
    {
      Map.Entry<String, GenericObject> entry = iter.next();
      GenericObject go = entry.getValue();
      if (go instanceof PersistedObject)
      {
        PersistedObject po = (PersistedObject) go;
        po.contextPathChanged(iter, entry);
      }
    }
  }

  /**
   * Returns the {@link PersistenceManager} for this model. 
   * @return the PersistenceManager
   */
  public PersistenceManager getPersistenceManager()
  {
    return m_persistenceManager;
  }

  /**
   * Called by {@link PersistedObject}s or {@link PersistedClass}es when they need
   * to be persisted.
   * @param o the PersistedObject
   */
  public void addUpdatedObject(PersistedObject o)
  {
    // ignore updates that are being done for synchronization
    // with external storage
    if (m_syncTransaction == null)
      m_updatedObjects.put(o, o);
  }
  
  void addDirtyFolder(PersistedObject folder)
  {
    m_dirtyFolders.add(folder);
  }
  
  void addDirtyFolderMember(ResourceStorageContext reparentedChild)
  {
    m_dirtyFolderMembers.add(reparentedChild);
  }
  
  // ---------------------------------------------------------------------
  // inner classes
  
  /**
   * This <code>StorageListener</code> stores all the operations and passes it to the
   * <code>StorageEventProcessor</code> when the transaction is committed. Only events
   * that change folders are handled here. The <code>StorageEventProcessor</code> handles
   * the rest.
   */
  private class PersistedStorageListener implements StorageListener, StorageTransactionListener<StorageContext>
  {
    /**
     * Applies recorded object events to the model. Resource events are turned into folder
     * bookkeeping by the outer listener instead.
     */
    private StorageEventProcessor m_eventProcessor =  new StorageEventProcessor();      
    private ArrayList<StorageEvent> m_events = new ArrayList<StorageEvent>();
    /**
     * These are sets, so a folder touched by several events is processed once. An entry may be
     * null, which commit skips.
     */
    private HashSet<URL> m_dirtyFolders = new HashSet<URL>();
    private HashSet<URL> m_dirtyFolderMembers = new HashSet<URL>();
    private HashSet<URL> m_deletedFolders = new HashSet<URL>();
    private boolean m_externalResourceChanges;
      
    private void addDirtyFolder(URL resource)
    {
      // The parent folder of the resource is recorded, not the resource itself.
      m_dirtyFolders.add(m_persistenceManager.findParentFolder(m_context, resource));
    }
      
    public void createResource(StorageEvent event)
    {
      m_events.add(event);
      addDirtyFolder(event.getURL());
    }
  
    public void deleteResource(StorageEvent event)
    {
      m_events.add(event);
      URL url = event.getURL();
      addDirtyFolder(url);
      // Deleting a folder file marks the folder containing that file as deleted, so the roots of
      // its members are resynchronized on commit.
      if (m_persistenceManager.isFolderFile(url))
        m_deletedFolders.add(URLFileSystem.getParent(url));
    }
    
    public void moveResource(StorageEvent event)
    {
      m_events.add(event);
      addDirtyFolder(event.getURL());
      addDirtyFolder(event.getNewURL());
      // Both the old and the new parent folders become dirty, and the roots of the moved resource
      // are resynchronized at its new location.
      m_dirtyFolderMembers.add(event.getNewURL());
    }
    
    public void externalResourceChange(StorageEvent event)
    {
      // Only sets a flag. At commit this forces a full path refresh in place of an event replay.
      m_externalResourceChanges = true;
    }
    
    public void addObject(StorageEvent event)
    {
      m_events.add(event);
    }
  
    public void removeObject(StorageEvent event)
    {
      m_events.add(event);
    }
  
    public void change(StorageEvent event)
    {
      m_events.add(event);
    }
    
    public void indexChange(StorageEvent event)
    {
      m_events.add(event);
    }
  
    public void start(StorageTransactionEvent event)
    {
      // no-op
    }

    public void commit(StorageTransactionEvent event)
    {
      try
      {
        // When an external change occurred, only the context paths are recomputed. Events recorded
        // in the same transaction are cleared by the finally block without being replayed.
        if (m_externalResourceChanges)
        {
          // An external resource was changed. Need to tell all objects in this
          // model to recompute their context path.
          m_syncTransaction = getInternal().startSynchronizationTransaction();
          contextPathChanged();
          return;
        }
        // Nothing was recorded, so no synchronization transaction is started.
        if (m_events.size() == 0)
          return;
        m_syncTransaction = getInternal().startSynchronizationTransaction();
        for (StorageEvent storageEvent : m_events)
        {
          try
          {
            EventKind<StorageListener, StorageEvent> kind = storageEvent.getKind();
            // Dispatches to the processor method that matches the event kind. A failing event is
            // printed and skipped, and the remaining events are still applied.
            kind.fire(m_eventProcessor, storageEvent);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
        // This runs after the event replay, so objects added by the events are already in
        // m_uuidMap.
        for (URL dirtyFolder : m_dirtyFolders)
        {
          try
          {
            // need to synchronize base values of the ends properties
            // for the members of the folder
            if (dirtyFolder != null)
            {
              ResourceStorageContext rsc = m_persistenceManager.findFolder(m_context, dirtyFolder);
              if (rsc != null)
              {
                for (ObjectStorageContext root : rsc.getRoots())
                {
                  String uuid = (String) root.getStorage().get(MOFObject.UUID);
                  PersistedObject po = (PersistedObject) m_uuidMap.get(uuid);
                  if (po != null)
                    po.receiveBaseFolderMembers();
                }
              }
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
        // some folders were deleted
        for (URL deletedFolder : m_deletedFolders)
        {
          // need to synchronize base values of the ends properties
          // for the members of the deleted folder
          Collection<ResourceStorageContext> members = m_persistenceManager.findMembers(m_context, deletedFolder);
          // Members of deleted folders join m_dirtyFolderMembers, so the next loop resynchronizes
          // their roots.
          for (ResourceStorageContext member : members)
          {
            // need to synchronize root values too
            m_dirtyFolderMembers.add(member.getURL());
          }
        }
        for (URL dirtyFolderMember : m_dirtyFolderMembers)
        {
          try
          {
            // need to synchronize base values of the root objects
            // for the new reparented segment. Folder base values are
            // already handled by the above case.
            ResourceStorageContext rsc = m_context.findOrCreate(dirtyFolderMember, false);
            if (rsc != null)
            {
              for (ObjectStorageContext root : rsc.getRoots())
              {
                String uuid = (String) root.getStorage().get(MOFObject.UUID);
                PersistedObject po = (PersistedObject) m_uuidMap.get(uuid);
                if (po != null)
                  po.receiveBaseFolder();
              }
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }
      finally
      {
        // A started synchronization transaction is committed on every exit, even when a failure
        // escapes. All recorded state is reset on every exit, including the early returns, so the
        // next storage transaction starts empty.
        try
        {
          if (m_syncTransaction != null)
            m_syncTransaction.commit();
        }
        finally
        {
          m_events.clear();
          m_dirtyFolders.clear();
          m_dirtyFolderMembers.clear();
          m_deletedFolders.clear();
          m_externalResourceChanges = false;
          m_syncTransaction = null;
        }
      }
    }
    
    // inner classes
    
    private class StorageEventProcessor implements StorageListener
    {
      public void createResource(StorageEvent event)
      {
        // no-op
      }
    
      public void deleteResource(StorageEvent event)
      {
        // no-op
      }
    
      public void moveResource(StorageEvent event)
      {
        // no-op
      }
      
      public void externalResourceChange(StorageEvent event)
      {
        // no-op
      }
    
      public void addObject(StorageEvent event)
      {
        FacilityObject newObject = m_internal.findObject(event.getUUID(), false);
        m_internal.addNewObject(newObject);
      }
    
      public void removeObject(StorageEvent event)
      {
        FacilityObject deletedObject = m_internal.findObject(event.getUUID(), false);
        // An object that is no longer known is ignored.
        if (deletedObject != null)
          m_internal.getInternalObject(deletedObject).receiveDelete();
      }
    
      public void change(StorageEvent event)
      {
        FacilityObject changedObject = m_internal.findObject(event.getUUID(), false);
        GenericObject o = (GenericObject) m_internal.getInternalObject(changedObject);
        o.receiveBase(event.getProperty(), event.getOldValue(), event.getNewValue());
      }
      
      public void indexChange(StorageEvent event)
      {
        FacilityObject changedObject = m_internal.findObject(event.getUUID(), false);
        GenericObject o = (GenericObject) m_internal.getInternalObject(changedObject);

        CMOFProperty property = event.getProperty();
        // With no property given, every end of the object's class is marked unresolved so it is
        // read again; otherwise only the given property is marked.
        if (property == null)
        {
          DynamicClass dc = (DynamicClass) o.get(MOFObject.META_CLASS);
          for (CMOFProperty end : dc.getEnds())
          {
            o.receiveBase(end, ValueState.UNRESOLVED, ValueState.UNRESOLVED);
          }
        }
        else
        {
          o.receiveBase(property, ValueState.UNRESOLVED, ValueState.UNRESOLVED);
        }
      }
    }
  }
}
