/*
 * Persists instances of a facility class by picking one storage strategy in init from tags on the
 * class's first superclass. Objects without a filename attribute share a resource, those with one
 * get a file each, and a folder tag turns that file into a named file inside a directory.
 * createHandler picks a value handler per property and remembers the folder and folder-member
 * properties so their base values can later be set to unresolved. Deletes and commits queue
 * non-derived objects on the model as updated. updateStorage, newFoundInstance and
 * contextPathChanged delegate to the chosen handler, whose moveObject puts each object's context
 * into the right resource and sets its owner.
 */
package oracle.mof.persistence;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLPath;
import oracle.mof.cmof.CMOFClass;
import oracle.mof.cmof.CMOFProperty;
import oracle.mof.cmof.CMOFTag;
import oracle.mof.cmof.DynamicClass;
import oracle.mof.generic.GenericClass;
import oracle.mof.generic.GenericObject;
import oracle.mof.generic.PropertyAccessor;
import oracle.mof.generic.ValueHandler;
import oracle.mof.generic.ValueState;
import oracle.mof.metamodel.MOFObject;
import oracle.mof.model.Facility;
import oracle.mof.model.FacilityObject;
import oracle.mof.model.ModelObject;
import oracle.mof.storage.ObjectStorageContext;
import oracle.mof.storage.ResourceStorageContext;
import oracle.mof.storage.StorageContext;

public class PersistedClass extends GenericClass<Facility, FacilityObject>
{
  /**
   * First superclass of the dynamic class; its tags choose the storage handler, and it is the type
   * given to createObject for every new object context.
   */
  private CMOFClass                            m_storageType;
  /**
   * Chosen in init and not null once init has run; every storage-related method of the class
   * delegates to it.
   */
  private StorageHandler m_storageHandler;
  /**
   * Property whose opposite carries the folderComposite tag, recorded by createHandler;
   * receiveBaseFolder does nothing while it is null.
   */
  private CMOFProperty m_pfProperty;
  /**
   * Property that itself carries the folderComposite tag, recorded by createHandler;
   * receiveBaseFolderMembers does nothing while it is null.
   */
  private CMOFProperty m_pfmProperty;

  public PersistedClass(PersistedModel metaModel, DynamicClass clazz)
  {
    super(metaModel, clazz);
    // Only the first superclass the iterator yields is used; a class with no superclass makes
    // next() throw NoSuchElementException here.
    m_storageType = clazz.getSuperClasses().iterator().next();
  }

  protected void init()
  {
    super.init();
    // Without a fileSuffix tag no filename attribute is even looked for, and the default handler
    // is used.
    CMOFTag tag = m_storageType.getTag("oracle.mof.persistence.fileSuffix");
    if (tag != null)
    {
      String suffix = tag.getValue();
      // The first attribute carrying a filename tag wins; the break stops the scan, so later
      // tagged attributes are ignored.
      Iterator iter = m_storageType.getAllAttributes().iterator();
      while(iter.hasNext())
      {
        CMOFProperty p = (CMOFProperty) iter.next();
        tag = p.getTag("oracle.mof.persistence.filename");
        if (tag != null)
        {
          // The first element of the filename tag is the property whose value becomes the file
          // name.
          CMOFProperty nameProperty =
            (CMOFProperty) tag.getElements().iterator().next();
          // A folder tag on the storage type upgrades the file handler to a folder handler, whose
          // tag value is the fixed file name inside each object's directory.
          tag = m_storageType.getTag("oracle.mof.persistence.folder");
          if (tag != null)
            m_storageHandler =
              new FolderStorageHandler(
                nameProperty,
                suffix,
                tag.getValue());
          else
            m_storageHandler =
              new FileStorageHandler(nameProperty, suffix);
          break;
        }
      }
    }
    // Reached when the suffix tag is missing or no attribute carries a filename tag.
    if (m_storageHandler == null)
      m_storageHandler = new StorageHandler();
  }

  public PersistedModel getModel()
  {
    return (PersistedModel) super.getModel();
  }

  /**
   * The checks run in order: derived unions first, then class-typed properties (folder end,
   * folder-member end, plain reference), and everything else gets a data type handler.
   */
  protected ValueHandler createHandler(CMOFProperty property)
  {
    if (property.isDerivedUnion())
      return new PersistedUnionHandler(property);
    if (property.getType() instanceof CMOFClass)
    {
      CMOFProperty opposite = property.getOpposite();
      // The folderComposite tag sits on the opposite end, so this property leads from a member to
      // its folder.
      if (opposite != null &&
          opposite.getTag("oracle.mof.persistence.folderComposite") != null)
      {
        m_pfProperty = property;
        return new PersistedFolderHandler(property);
      }
      if (property.getTag("oracle.mof.persistence.folderComposite") != null)
      {
        m_pfmProperty = property;
        return new PersistedFolderMemberHandler(property);
      }
      return new PersistedInstanceHandler(property);
    }
    return new PersistedDataTypeHandler(property);
  }
  
  /**
   * Called for objects found in storage; the handler decides whether to create a new instance or
   * return an existing one.
   */
  public FacilityObject newFoundInstance(ObjectStorageContext[] contexts)
  {
    return m_storageHandler.newFoundInstance(contexts);
  }

  protected PersistedObject newInstanceImpl()
  {
    return new PersistedObject(this);
  }

  /**
   * Delete and commit both queue the object as updated, so the model can later refresh its
   * storage.
   */
  protected void receiveDelete(GenericObject object)
  {
    super.receiveDelete(object);
    updated(object);
  }

  protected void receiveCommit(
    GenericObject                       object,
    CMOFProperty                        feature,
    Object                              value)
  {
    super.receiveCommit(object, feature, value);
    updated(object);
  }
  
  protected void receiveBaseFolderMembers(PersistedObject object)
  {
    if (m_pfmProperty != null)
      object.receiveBase(
        m_pfmProperty,
        ValueState.UNRESOLVED,
        ValueState.UNRESOLVED);
  }
  
  protected void receiveBaseFolder(PersistedObject object)
  {
    if (m_pfProperty != null)
      object.receiveBase(
        m_pfProperty,
        ValueState.UNRESOLVED,
        ValueState.UNRESOLVED);
  }

  /**
   * The resource is read before osc.delete() and only for a root context; if it holds no roots
   * after the delete, the whole resource is deleted as well.
   */
  protected void commitDelete(GenericObject object)
  {
    PersistedObject po = (PersistedObject) object;
    ObjectStorageContext osc = po.getContext();
    ResourceStorageContext rsc =
      osc.isRoot() ? osc.getContext() : null;
    osc.delete();
    if (rsc != null && rsc.getRoots().length == 0)
      rsc.delete();
  }
  
  /**
   * The updated marks are cleared only after the superclass has committed the values.
   */
  protected void commitValues(GenericObject object)
  {
    super.commitValues(object);
    object.clearUpdated();
  }

  /**
   * Derived objects are skipped; the cast requires every other object passed here to be a
   * PersistedObject.
   */
  protected void updated(GenericObject object)
  {
    if (!object.isDerived())
      getModel().addUpdatedObject((PersistedObject)object);
  }
  
  protected void updateStorage(PersistedObject object)
  {
    m_storageHandler.updateStorage(object);
  }
  
  protected boolean isFolder()
  {
    return m_storageHandler.isFolder();
  }

  /**
   * Sets every accessor of the class to unresolved for the object; the old and new contexts passed
   * in are not consulted.
   */
  protected void contextReplaced(
    PersistedObject object,
    ObjectStorageContext oldContext,
    ObjectStorageContext newContext)
  {
    for (PropertyAccessor accessor : getAccessors())
      accessor.receiveBase(
        object,
        ValueState.UNRESOLVED,
        ValueState.UNRESOLVED);
  }

  /**
   * iter and en come from the caller's walk over a map keyed by UUID; the handler may drop the
   * current entry through iter.
   */
  void contextPathChanged(
    PersistedObject object,
    Iterator iter,
    Map.Entry en)
  {
    m_storageHandler.contextPathChanged(object, iter, en);  
  }

  // Default storage handling: objects without a file name property are
  // stored in the shared "model.facility" resource, nested under their
  // container's object context when they have one.

  private class StorageHandler
  {
    /**
     * The default handler never stores objects as folders.
     */
    public boolean isFolder()
    {
      return false;
    }

    /**
     * Creates an instance with no container, attaches the first found context and maps the UUID
     * stored in that context to the new object in the model. Only contexts[0] is read.
     */
    public FacilityObject newFoundInstance(ObjectStorageContext[] contexts)
    {
      FacilityObject fo = PersistedClass.this.newInstance((ModelObject)null);
      PersistedObject pfo = (PersistedObject)
        PersistedClass.this.getInternal().getInternalObject(fo);
      ObjectStorageContext context = contexts[0];
      pfo.setContext(context);
      String uuid = (String)context.getStorage().get(MOFObject.UUID);
      PersistedClass.this.getModel().mapUUID(uuid, pfo);
      return fo;
    }
    
    public void contextPathChanged(
      PersistedObject object,
      Iterator iter,
      Map.Entry en)
    {
      // The UUID is looked up again in the model's storage context. On a hit the first match
      // becomes the object's context; otherwise the map entry is removed through iter and the
      // object receives a delete.
      String uuid = (String) en.getKey();
      ObjectStorageContext[] contexts =
        PersistedClass.this
          .getModel()
          .getStorageContext()
          .getObjectByUUID(uuid);
      if (contexts.length > 0)
      {
        ObjectStorageContext context = contexts[0];
        object.setContext(context);
      }
      else
      {
        iter.remove();
        object.receiveDelete();
      }
    }

    /**
     * Default objects report no outside owner and always count as locally owned.
     */
    public String getOwner(PersistedObject object)
    {
      return null;
    }

    public boolean hasLocalOwner(PersistedObject object)
    {
      return true;
    }
    
    /**
     * Default member handling passes values through unchanged; the folder handler overrides both
     * methods.
     */
    protected Object getMembers(PersistedObject object, Object values)
    {
      return values;
    }

    protected Object filterMembers(PersistedObject object, Object values)
    {
      return values;
    }

    protected void updateStorage(PersistedObject instance)
    {
      if (requiresStorageUpdate(instance))
        doStorageUpdate(instance);
    }

    /**
     * Storage must be updated when the object has never been stored or its container value has
     * changed.
     */
    protected boolean requiresStorageUpdate(PersistedObject instance)
    {
      return instance.getContext() == null ||
        PersistedClass.this.getAccessor(MOFObject.CONTAINER)
          .isUpdated(instance);
    }

    /**
     * A container with no context yet is stored first, because moveObject reads the container's
     * context.
     */
    protected void doStorageUpdate(PersistedObject instance)
    {
      FacilityObject container = (FacilityObject)
        instance.get(MOFObject.CONTAINER);
      PersistedObject pfo = container == null ?
        null :
        (PersistedObject) PersistedClass.this.getInternal().getInternalObject(
          container);
      if (pfo != null && pfo.getContext() == null)
        pfo.updateStorage();
      moveObject(pfo, instance);
    }

    protected void moveObject(PersistedObject container, PersistedObject instance)
    {
      // Top-level objects go into the shared model.facility resource, created if absent; contained
      // objects go into their container's resource.
      ResourceStorageContext rsc = container == null ?
        PersistedClass.this.getModel().getStorageContext().findOrCreate(
          "model.facility",
          true) :
        container.getContext().getContext();
      ObjectStorageContext osc = instance.getContext();
      if (osc == null)
        osc = createObject(rsc, instance);
      // addObject also runs for an existing context, moving it into rsc; the owner then becomes
      // the container's context, or null at top level.
      rsc.addObject(osc);
      osc.setOwner(container == null ? null : container.getContext());
    }

    protected ObjectStorageContext createObject(
      ResourceStorageContext rsc,
      PersistedObject         instance)
    {
      // New contexts are typed by m_storageType and keyed by the object's UUID string, and are
      // attached to the instance before being returned.
      ObjectStorageContext osc = rsc.createObject(
        m_storageType,
        PersistedClass.this.get(instance, MOFObject.UUID).toString());
      instance.setContext(osc);
      return osc;
    }
  }

  /**
   * Stores objects that have a file name property: roots get a resource of their own, named from
   * that property, while objects inside a non-folder container share the container's resource.
   */
  private class FileStorageHandler extends StorageHandler
  {
    /**
     * Property whose value names the file; m_suffix is the value of the fileSuffix tag.
     */
    protected CMOFProperty  m_nameProperty;
    protected String       m_suffix;

    public FileStorageHandler(CMOFProperty nameProperty, String suffix)
    {
      super();
      m_nameProperty = nameProperty;
      m_suffix       = suffix;
    }
  
    /**
     * Only a root context can have an outside owner. It is the UUID of the first root of the
     * folder resource the persistence manager finds for this resource's parent URL, or null when
     * none is found.
     */
    public String getOwner(PersistedObject object)
    {
      ObjectStorageContext osc = object.getContext();
      if (osc.isRoot())
      {
        ResourceStorageContext rsc = osc.getContext();
        PersistenceManager pm =
          PersistedClass.this.getModel().getPersistenceManager();
        ResourceStorageContext parent =
          pm.findFolder(rsc.getContext(), getParentURL(rsc));
        if (parent != null)
          return (String) parent.getRoots()[0].getStorage().get(MOFObject.UUID);
      }
      return null;
    }

    /**
     * A non-root context sits inside its container's resource, so its owner is local.
     */
    public boolean hasLocalOwner(PersistedObject object)
    {
      ObjectStorageContext osc = object.getContext();
      return !osc.isRoot();
    }

    protected URL getParentURL(ResourceStorageContext rsc)
    {
      return URLFileSystem.getParent(rsc.getURL());
    }

    /**
     * A change to the file name property also requires a storage update, because it changes the
     * file URL.
     */
    protected boolean requiresStorageUpdate(PersistedObject instance)
    {
      return instance.getContext() == null ||
        PersistedClass.this.getAccessor(MOFObject.CONTAINER)
          .isUpdated(instance) ||
        PersistedClass.this.getAccessor(m_nameProperty).isUpdated(instance);
    }

    protected void moveObject(PersistedObject container, PersistedObject instance)
    {
      // An object is a root with its own resource when it has no container or its container's
      // class stores as folders. The branches below cover a new or existing context, crossed with
      // root or nested before and after.
      boolean willBeRoot = container == null || container.getType().isFolder();
      ObjectStorageContext osc = instance.getContext();
      if (osc == null)
      {
        if (willBeRoot)
        {
          ResourceStorageContext rsc = 
            PersistedClass.this.getModel().getStorageContext().findOrCreate(
              findNewURL(
                container,
                instance,
                PersistedClass.this.getModel().getStorageContext()
                  .getPath().getFirstEntry()),
              true);
          createObject (rsc, instance);
        }
        else
        {
          ObjectStorageContext owner = container.getContext();
          // A new nested object goes into its container's resource, owned by the container's
          // context.
          createObject(owner.getContext(), instance).setOwner(owner);
        }
      }
      else
      {
        if (osc.isRoot())
        {
          if (willBeRoot)
          {
            // Root staying root: the new URL is built under the same path entry as the old file,
            // and moveURL relocates the resource.
            URL oldURL = instance.getContext().getContext().getURL();
            URLPath path = PersistedClass.this.getModel().getStorageContext().getPath();
            // The longest matching entry is the path entry holding the old file, so the object
            // keeps its root entry.
            URL oldEntry = path.getLongestMatchingEntry(oldURL);
            URL newURL = findNewURL(container, instance, oldEntry);
            moveURL(instance, oldURL, newURL);
          }
          else
          {
            // Root becoming nested: the context moves into the container's resource and its old
            // resource is deleted afterwards.
            ResourceStorageContext oldResource = osc.getContext();
            container.getContext().getContext().addObject(osc);
            osc.setOwner(container.getContext());
            oldResource.delete();
          }
        }
        else
        {
          if (willBeRoot)
          {
            // Nested becoming root: a resource is found or created at the new URL and the context
            // moves there with no owner.
            URL oldURL = instance.getContext().getContext().getURL();
            URLPath path = PersistedClass.this.getModel().getStorageContext().getPath();
            URL oldEntry = path.getLongestMatchingEntry(oldURL);
            URL newURL = findNewURL(container, instance, oldEntry);
            ResourceStorageContext rsc = 
              PersistedClass.this.getModel().getStorageContext().findOrCreate(
                newURL,
                true);
            rsc.addObject(osc);
            osc.setOwner(null);
          }
          else
          {
            // Nested staying nested: the context moves into the container's resource under the
            // container's context.
            container.getContext().getContext().addObject(osc);
            osc.setOwner(container.getContext());
          }
        }
      }
    }

    /**
     * Resolves a relative spec against entry. With a container, the spec is prefixed by the
     * container file's parent directory relative to the storage path, e.g. parent "p/" and file
     * name "a.s" give "p/a.s" resolved against entry.
     */
    protected URL findNewURL(
      PersistedObject   container,
      PersistedObject   instance,
      URL               entry)
    {
      URLPath path = PersistedClass.this.getModel().getStorageContext().getPath();
      String relSpec = getFilename(instance);
      if (container != null)
      {
        String parentSpec = path.toRelativePath(
          URLFileSystem.getParent(container.getContext().getContext().getURL()));
        relSpec = parentSpec + relSpec;
      }
      return URLFactory.newURL(entry, relSpec);
    }

    /**
     * A null or empty name falls back to the UUID text after its first nine characters plus the
     * suffix from createUnnamedSuffix; otherwise name "orders" with suffix "xml" gives
     * "orders.xml".
     */
    protected String getFilename(PersistedObject instance)
    {
      String filename = (String) instance.get(m_nameProperty);
      if (filename == null || "".equals(filename))
      {
        String uuid = instance.get(MOFObject.UUID).toString().substring(9);
        return uuid + "." + PersistenceManager.createUnnamedSuffix(m_suffix);
      }
      else
        return filename + "." + m_suffix;
    }

    /**
     * For a plain file only the URL of its resource changes.
     */
    protected void moveURL(PersistedObject instance, URL oldURL, URL newURL)
    {
      instance.getContext().getContext().setURL(newURL);
    }
  }

  /**
   * Stores each root object as a file named by the folder tag inside a directory named by the name
   * property; other resources under that directory are treated as the object's members.
   */
  private class FolderStorageHandler extends FileStorageHandler
  {
    private String m_folderName;

    public FolderStorageHandler(
      CMOFProperty  nameProperty,
      String        suffix,
      String        folderName)
    {
      super(nameProperty, suffix);
      m_folderName = folderName;
    }

    public boolean isFolder()
    {
      return true;
    }

    /**
     * A root context whose resource differs from the one the storage context resolves for the same
     * relative path is checked against that resource. If it has exactly one root with a different
     * UUID and that object already exists, the found UUID is mapped to the existing object and no
     * instance is created.
     */
    public FacilityObject newFoundInstance(ObjectStorageContext[] contexts)
    {
      ObjectStorageContext context = contexts[0];
      if (context.isRoot())
      {
        ResourceStorageContext rsc = context.getContext();
        StorageContext sc = rsc.getContext();
        URL file = rsc.getURL();
        URLPath path = sc.getPath();
        String relativePath = path.toRelativePath(file);
        ResourceStorageContext otherRSC =
          sc.findOrCreate(relativePath, false);
        if (rsc != otherRSC)
        {
          ObjectStorageContext[] roots = otherRSC.getRoots();
          if (roots.length == 1)
          {
            ObjectStorageContext root = roots[0];
            Object rootUUID = root.getStorage().get(MOFObject.UUID);
            Object objectUUID = context.getStorage().get(MOFObject.UUID);
            if (!objectUUID.equals(rootUUID))
            {
              FacilityObject fo =
                PersistedClass.this.getModel().findObject(
                  (String)rootUUID,
                  false);
              if (fo != null)
              {
                PersistedClass.this.getModel().mapUUID(
                  (String)objectUUID,
                  (PersistedObject)
                    PersistedClass.this.getInternal().getInternalObject(fo));
                return fo;
              }
            }
          }
        }
      }
      // Every other case creates a new instance as the default handler does.
      return super.newFoundInstance(contexts);
    }

    public void contextPathChanged(
      PersistedObject object,
      Iterator                  iter,
      Map.Entry                 en)
    {
      // Entries keyed by a UUID other than the object's current one are only dropped. For its own
      // UUID, the context is replaced only when the new storage holds it in a resource at the same
      // URL, which is also the resource resolved for that path. Otherwise the entry is dropped and
      // the object deleted.
      String uuid = (String) en.getKey();
      ObjectStorageContext oldOSC = object.getContext();
      if (!uuid.equals(oldOSC.getStorage().get(MOFObject.UUID)))
        iter.remove();
      else
      {
        ResourceStorageContext oldRSC = oldOSC.getContext();
        StorageContext newContext = PersistedClass.this.getModel().getStorageContext();
        ObjectStorageContext[] newObjects = newContext.getObjectByUUID(uuid);
        if (newObjects.length > 0)
        {
          ObjectStorageContext newOSC = newObjects[0];
          ResourceStorageContext newRSC = newOSC.getContext();
          URL file = newRSC.getURL();
          if (file.equals(oldRSC.getURL()))
          {
            URLPath path = newContext.getPath();
            String relativePath = path.toRelativePath(file);
            ResourceStorageContext otherRSC =
              newContext.findOrCreate(relativePath, false);
            if (otherRSC == newRSC)
            {
              object.setContext(newOSC);
              return;
            }
          }
        }
        iter.remove();
        object.receiveDelete();
      }
    }

    /**
     * One level higher than for a plain file: the owner comes from the directory that contains
     * this object's directory.
     */
    protected URL getParentURL(ResourceStorageContext rsc)
    {
      return URLFileSystem.getParent(super.getParentURL(rsc));
    }

    /**
     * Compares the members of the object's directory before and after the move. The first new
     * member marks the folder dirty, and each new member is marked as a dirty folder member.
     * Before the first store there is no old directory, so every member found counts as new.
     */
    protected void doStorageUpdate(PersistedObject instance)
    {
      HashSet oldChildren = new HashSet();
      PersistedModel model = PersistedClass.this.getModel();
      PersistenceManager pm = model.getPersistenceManager();
      StorageContext sc = model.getStorageContext();
      if (instance.getContext() != null)
      {
        URL folderFile = instance.getContext().getContext().getURL();
        oldChildren.addAll(
          pm.findMembers(
            model.getStorageContext(),
            URLFileSystem.getParent(folderFile)));
      }
      super.doStorageUpdate(instance);
      // super.doStorageUpdate has given the object a context, so its file URL can be read here.
      URL folderFile = instance.getContext().getContext().getURL();
      Collection reparentedChildren = pm.findMembers(
        sc,
        URLFileSystem.getParent(folderFile));
      Iterator iter = reparentedChildren.iterator();
      boolean cleanFolder = true;
      while (iter.hasNext())
      {
        ResourceStorageContext child = (ResourceStorageContext) iter.next();
        if (!oldChildren.contains(child))
        {
          if (cleanFolder)
          {
            model.addDirtyFolder(instance);
            cleanFolder = false;
          }
          model.addDirtyFolderMember(child);
        }
      }
    }
    
    /**
     * Adds the UUIDs of every root in each resource under the object's directory to the stored
     * values, which must be a Collection here; an object not yet stored gets its values back
     * unchanged.
     */
    protected Object getMembers(PersistedObject object, Object values)
    {
      ObjectStorageContext osc = object.getContext();
      if (osc == null)
        return values;
      else
      {
        ArrayList result = new ArrayList();
        result.addAll((Collection)values);
        
        Collection members =
          PersistedClass.this.getModel().getPersistenceManager()
            .findMembers(
              PersistedClass.this.getModel().getStorageContext(),
              URLFileSystem.getParent(osc.getContext().getURL()));
        Iterator iter = members.iterator();
        while(iter.hasNext())
        {
          ResourceStorageContext rsc = (ResourceStorageContext) iter.next();
          ObjectStorageContext[] roots = rsc.getRoots();
          for (int i = 0; i < roots.length; i++)
            result.add((String) roots[i].getStorage().get(MOFObject.UUID));
        }
        return result;
      }
    }

    /**
     * Keeps only the member UUIDs found in the object's own resource, returned as a String array;
     * members living in other resources under the directory are left out.
     */
    protected Object filterMembers(PersistedObject object, Object values)
    {
      ObjectStorageContext osc = object.getContext();
      ResourceStorageContext rsc = object.getContext().getContext();
      Collection members;
      if (values instanceof String[])
        members = Arrays.asList((String[])values);
      else
        members = (Collection) values;
      ArrayList localMembers = new ArrayList();
      Iterator iter = members.iterator();
      while(iter.hasNext())
      {
        String member = (String) iter.next();
        if (rsc.getObjectByUUID(member) != null)
          localMembers.add(member);
      }
      return localMembers.toArray(new String[localMembers.size()]);
    }

    /**
     * Name "orders", folder "folder" and suffix "x" give "orders/folder.x", so the object's
     * directory takes its name.
     */
    protected String getFilename(PersistedObject instance)
    {
      String filename = (String) instance.get(m_nameProperty);
      return filename + "/" + m_folderName + "." + m_suffix;
    }

    /**
     * Moving a folder object moves its whole directory through the persistence manager, using the
     * old and new parent directories relative to the storage path.
     */
    protected void moveURL(PersistedObject instance, URL oldURL, URL newURL)
    {
      URLPath path = PersistedClass.this.getModel().getStorageContext().getPath();
      PersistedClass.this.getModel().getPersistenceManager().moveFolder(
        PersistedClass.this.getModel().getStorageContext(),
        path.toRelativePath(URLFileSystem.getParent(oldURL)),
        path.toRelativePath(URLFileSystem.getParent(newURL)));
    }
  }
  
  /**
   * Handler for a member's reference to its folder: when no base value is stored, the owner is
   * taken from the storage handler.
   */
  private class PersistedFolderHandler extends PersistedInstanceHandler
  {
    public PersistedFolderHandler(CMOFProperty property)
    {
      super(property);
    }

    public Object getBaseValues(GenericObject object)
    {
      Object value = super.getBaseValues(object);
      if (value == null)
        return PersistedClass.this.m_storageHandler.getOwner(
          (PersistedObject)object);
      else
        return value;
    }

    /**
     * A locally owned value is written normally; when the owner comes from the directory layout,
     * any stored value is cleared and nothing else is written.
     */
    protected void commitPersistedValues(
      PersistedObject object,
      Object values)
    {
      if (PersistedClass.this.m_storageHandler.hasLocalOwner(object))
        super.commitPersistedValues(object, values);
      else
      {
        if (object.getContext().get(m_property) != null)
          super.commitPersistedValues(object, null);
      }
    }
  }

  /**
   * Handler for a folder's member list, which the storage handler extends with members found in
   * the directory and filters back on commit.
   */
  private class PersistedFolderMemberHandler extends PersistedInstanceHandler
  {
    public PersistedFolderMemberHandler(CMOFProperty property)
    {
      super(property);
    }

    public Object getBaseValues(GenericObject object)
    {
      return PersistedClass.this.m_storageHandler.getMembers(
          (PersistedObject)object,
          super.getBaseValues(object));
    }

    /**
     * The filtered members are written only if their count or order differs from what the context
     * holds: [a,b] against a stored [b,a] is rewritten, and [a,b] against [a,b] is not.
     */
    public void commitPersistedValues(
      PersistedObject object,
      Object values)
    {
      values = PersistedClass.this.m_storageHandler.filterMembers(object, values);
      Iterator iter;
      Collection members;
      if (values instanceof String[])
        members = Arrays.asList((String[])values);
      else
        members = (Collection) values;
      String[] oldMembers = (String[]) object.getContext().get(m_property);
      if (members.size() == oldMembers.length)
      {
        iter = members.iterator();
        int i = 0;
        while(iter.hasNext())
        {
          String member = (String) iter.next();
          if (!member.equals(oldMembers[i++]))
          {
            super.commitPersistedValues(object, members);
            break;
          }
        }
      }
      else
        super.commitPersistedValues(object, members);
    }
  }
}
