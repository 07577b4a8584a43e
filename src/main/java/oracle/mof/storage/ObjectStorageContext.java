package oracle.mof.storage;

import oracle.mof.cmof.CMOFClass;
import oracle.mof.cmof.CMOFProperty;

/**
 * Object storage context.
 */
public class ObjectStorageContext
{
  private ResourceStorageContext m_context;
  private ObjectStorage          m_storage;
  
  /**
   * Constructor.
   * @param context Resource storage context.
   * @param storage Object data.
   */
  ObjectStorageContext(ResourceStorageContext context, ObjectStorage storage)
  {
    if (context == null)
    {
      throw new IllegalArgumentException("Missing context");
    }
    
    if (storage == null)
    {
      throw new IllegalArgumentException("Missing storage");
    }
    
    m_context = context;
    m_storage = storage;
  }

  /**
   * Get the resource context.
   * @return The context.
   */
  public ResourceStorageContext getContext()
  {
    return m_context;
  }
  
  /**
   * Set the context owner.
   * @param owner The new owner.
   */
  public void setOwner(ObjectStorageContext owner)
  {
    // A null owner makes the object a root of its resource.
    m_storage.setOwner((owner == null) ? null : owner.getStorage());
  }
  
  public boolean isRoot()
  {
    return m_storage.isRoot();
  }
  
  /**
   * Get the object storage.
   * @return Object storage.
   */
  public ObjectStorage getStorage()
  {
    return m_storage;
  }

  /**
   * Get the object type.
   * @return The type.
   */
  public CMOFClass getType()
  {
    return m_storage.getType();
  }
  
  /**
   * Get the value for a property, using the index where the property
   * requires it.
   * @param property Property.
   * @return Value.
   */
  public Object get(CMOFProperty property)
  {
    if (property == null)
    {
      throw new IllegalArgumentException("Missing property");
    }

    // When useIndex selects the property, the value comes from the context's index lookup on the
    // opposite end rather than from stored data.
    if ( StorageIndexer.useIndex(property) )
      return m_context.getContext().getIndexedValues(property.getOpposite(), m_storage);
    else
      return m_storage.get(property);
  }

  /**
   * Set the value for an attribute.
   * @param property Attribute.
   * @param value Value.
   */
  public void set(CMOFProperty property, Object value)
  {
    m_storage.set(property, value);
  }
  
  /**
   * Set the context for this storage.
   * @param context The context.
   */
  void setContext(ResourceStorageContext context)
  {
    // Moving to another context re-attaches the storage to that context's resource, which fires
    // remove and add events. context must not be null.
    if (m_context == context)
      return;
    
    m_context = context;
    
    context.getResource().addObject(m_storage);
  }
  
  /**
   * Delete the context.
   */
  public void delete()
  {
    // This context still refers to its resource context after deletion.
    m_storage.delete();
  }
}
