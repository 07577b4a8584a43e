package oracle.mof.storage;

import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;

import oracle.ide.net.URLFileSystem;
import oracle.mof.cmof.CMOFClass;
import oracle.mof.metamodel.MOFObject;
import oracle.mof.xmi.XMI21Writer;
import oracle.mof.xmi.XMIException;
import oracle.mof.xmi.XMIExporter;
import oracle.mof.xmi.XMIReader;
import oracle.mof.xmi.XMIWriter;
import oracle.mof.xmi.XMLWriter;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Resource data.
 */
public class ResourceStorage
{
  private URL          m_url;
  private StorageManager     m_manager;
  /**
   * Insertion order is kept, so store() writes roots in the order they became roots.
   */
  private LinkedHashSet<ObjectStorage> m_roots = new LinkedHashSet<ObjectStorage>();
  private HashMap<String, ObjectStorage> m_objectsByUUID = 
    new HashMap<String, ObjectStorage>();
  
  /**
   * Constructor.
   * @param url Resource URL.
   * @param manager Storage manager.
   */
  public ResourceStorage(URL url, StorageManager manager)
  {
    if (url == null)
    {
      throw new IllegalArgumentException("Missing url");
    }
    
    if (manager == null)
    {
      throw new IllegalArgumentException("Missing manager");
    }
    
    m_url = url;
    m_manager = manager;
  }
  
  /**
   * Return the URL of the resource.
   * @return URL.
   */
  public URL getURL()
  {
    return m_url;
  }
  
  /*
   * Set the URL of the resource.
   * @param url New URL.
   */
  public void setURL(URL url)
  {
    if (url == null)
    {
      throw new IllegalArgumentException("Missing url");
    }
    
    if (m_url.equals(url))
    {
      return;
    }
    
    // m_url is not assigned here; it changes only through setURLInternal. An equal URL is a no-op.
    m_manager.move(m_url, url);
  }

  /**
   * Set the URL internally during a move operation.
   * @param url Url.
   */
  void setURLInternal(URL url)
  {
    m_url = url;
  }
  
  /**
   * Return the resource manager.
   * @return Storage manager.
   */
  public StorageManager getManager()
  {
    return m_manager;
  }

  /*
   * Make an object storage object a root.
   * @param os Object to become root.
   */
  void addRoot(ObjectStorage os)
  {
    // The object must already be attached to this resource, which is why ObjectStorage assigns its
    // resource before calling addRoot.
    if (os == null)
    {
      throw new IllegalArgumentException("Missing object storage");
    }
    
    if (os.getResource() != this)
    {
      throw new IllegalStateException("Object storage not owned by resource");
    }
    
    m_roots.add(os);
  }
  
  /**
   * Remove the root status of an object storage object.
   * @param os Object to have root status removed.
   */
  void removeRoot(ObjectStorage os)
  {
    if (os == null)
    {
      throw new IllegalArgumentException("Missing root");
    }
    
    if (os.getResource() != this)
    {
      throw new IllegalStateException("Object storage not owned by resource");
    }
    
    m_roots.remove(os);
  }
  
  /**
   * Get the root object storage objects.
   * @return Root objects.
   */
  public ObjectStorage[] getRoots()
  {
    return m_roots.toArray(new ObjectStorage[m_roots.size()]);
  }
  
  public ObjectStorage[] getObjects()
  {
    Collection<ObjectStorage> objects = m_objectsByUUID.values();
    return objects.toArray(new ObjectStorage[objects.size()]);
  }
  
  /**
   * The UUID is set before setResource because registration is keyed by UUID, and set() fires no
   * event while unattached. ADD_OBJECT is fired here because setResource reports only moves
   * between resources.
   */
  public ObjectStorage createObject(CMOFClass type, String uuid)
  {
    ObjectStorage os = new ObjectStorage(type);
    os.set(MOFObject.UUID, uuid);
    os.setResource(this);
    
    m_manager.addStorageEvent(this, new StorageEvent(StorageEventKind.ADD_OBJECT, m_url, uuid));
    
    return os;
  }

  /**
   * Add an object to the resource.
   * @param os Object storage object.
   */
  public void addObject(ObjectStorage os)
  {
    if (os == null)
    {
      throw new IllegalArgumentException("Missing object");
    }
    
    os.setResource(this);
  }

  /**
   * Add an object to the resource keyed by the object UUID.
   * @param uuid UUID.
   * @param os Object storage object.
   */
  void addObjectByUUID(String uuid, ObjectStorage os)
  {
    if (uuid == null)
    {
      throw new IllegalArgumentException("Missing uuid");
    }
    
    // A duplicate UUID throws and leaves the existing mapping unchanged.
    if (m_objectsByUUID.containsKey(uuid))
    {
      throw new IllegalStateException(uuid + " already mapped");
    }
    
    m_objectsByUUID.put(uuid, os);
  }
  
  /**
   * Remove an object mapped by UUID.
   * @param uuid UUID of object to remove.
   * @return True if object is removed.  False otherwise.
   */
  boolean removeObject(String uuid)
  {
    // Removal also drops root status. No event is fired here; callers fire it.
    ObjectStorage os = m_objectsByUUID.remove(uuid);
    if ( os != null )
    {
      m_roots.remove(os);
      return true;
    }
    
    return false;
  }
  
  /**
   * Get an object storage object by UUID.
   * @param uuid UUID.
   * @return Object storage object.
   */
  public ObjectStorage getObjectByUUID(String uuid)
  {
    if (uuid == null)
    {
      throw new IllegalArgumentException("Missing uuid");
    }
    
    return m_objectsByUUID.get(uuid);
  }

  /**
   * Load the context data from m_url.
   */
  public void load() throws XMIException
  {
    // A missing file loads nothing and leaves the resource empty. SAX errors are rethrown as
    // XMIException.
    if (URLFileSystem.exists(m_url))
    {
      try
      {
        XMIReader reader = new XMIReader();
        reader.setMetaModelProvider(m_manager.getProvider());
        reader.read(new StorageBuilder(this),
                          new InputSource(m_url.toExternalForm()));
      }
      catch (SAXException e)
      {
        throw new XMIException(e.getMessage(), e, 2);
      }
    }
  }
  
  /**
   * Store the context data to m_url.
   * @exception XMIException Thrown if data cannot be written to m_url.
   */
  public void store() throws XMIException
  {
    XMLWriter xmlWriter = new XMLWriter();
    xmlWriter.setNewLines(XMLWriter.NewLines.ALL);
    xmlWriter.setIndent(1);

    xmlWriter.setOutputURL(m_url);
    XMIWriter xmiWriter = new XMI21Writer();
    xmiWriter.setMetaModelProvider(m_manager.getProvider());
    xmiWriter.setXMLWriter(xmlWriter);
    xmiWriter.setLongReferences(true);

    // Only the roots are passed to the exporter.
    new XMIExporter(xmiWriter, m_roots.toArray()).export();
  }
  
  /**
   * Delete the resource.
   */
  void delete()
  {
    m_manager.delete(this);
  }
}
