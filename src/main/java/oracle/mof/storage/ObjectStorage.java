package oracle.mof.storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import oracle.mof.cmof.CMOFClass;
import oracle.mof.cmof.CMOFProperty;
import oracle.mof.cmof.PropertyConstant;
import oracle.mof.metamodel.MOFObject;

/**
 * Object storage.
 */
public class ObjectStorage
{
  private ResourceStorage    m_resource;
  private CMOFClass          m_type;
  private ObjectStorage     m_owner;
  private HashSet<ObjectStorage> m_owned = new HashSet<ObjectStorage>();
  /**
   * Holds one slot per attribute, in getAllAttributes order, which getAttributeIndex must share. A
   * slot holding an ArrayList marks a multi-valued attribute; other slots hold the value itself.
   */
  private Object[]           m_data;
  
  /**
   * Constructor.
   * @param type Object type.
   */
  public ObjectStorage(CMOFClass type)
  {
    if (type == null)
    {
      throw new IllegalArgumentException("Missing type");
    }
    
    m_type = type;
    
    Collection<CMOFProperty> attributes = type.getAllAttributes();
    m_data = new Object[attributes.size()];
    int i = 0;
    for (CMOFProperty attribute : attributes)
    {
      m_data[i++] = (attribute.getUpper() > 1) ? new ArrayList() : 
        attribute.getDefault();
    }
  }
  
  /**
   * Return the type of the object.
   * @return Object type.
   */
  public CMOFClass getType()
  {
    return m_type;
  }

  /**
   * Set the resource in which the object is stored.
   * @param resource Resource.
   */
  void setResource(ResourceStorage resource)
  {
    // Detaches from the old resource with a REMOVE_OBJECT event, then registers under the new one.
    // The object becomes a root only if it has no owner. ADD_OBJECT fires only when moving between
    // resources, so createObject reports first attachment itself. The change is applied to the
    // whole owned subtree, and null detaches that subtree.
    if (m_resource == resource)
    {
      return;
    }
    
    // The UUID must be set before attaching, because addObjectByUUID rejects null and duplicate
    // UUIDs.
    String uuid = (String)get(MOFObject.UUID);
    
    if (m_resource != null)
    {
      m_resource.removeObject(uuid);
      
      m_resource.getManager().addStorageEvent(m_resource,
        new StorageEvent(StorageEventKind.REMOVE_OBJECT, m_resource.getURL(),
                         uuid));
    }
    
    boolean hadResource = (m_resource != null);
    
    m_resource = resource;
    
    if (resource != null)
    {
      resource.addObjectByUUID(uuid, this);
      
      if (m_owner == null)
        resource.addRoot(this);
      
      if (hadResource)
        resource.getManager().addStorageEvent(m_resource,
          new StorageEvent(StorageEventKind.ADD_OBJECT, resource.getURL(),
                           uuid));
    }
    
    for (ObjectStorage os : m_owned)
      os.setResource(resource);
  }
  
  /**
   * Return the resource in which the object is stored.
   * @return Resource.
   */
  public ResourceStorage getResource()
  {
    return m_resource;
  }
  
  /**
   * Set the owner of the object.
   * @param owner New owner.
   */
  public void setOwner(ObjectStorage owner)
  {
    // Rule kept: an object attached to a resource and having no owner is in that resource's roots.
    if (m_owner == owner)
    {
      return;
    }
    
    if (m_owner != null)
      m_owner.removeOwned(this);
    
    if (owner == null)
    {
      if (m_resource != null)
        m_resource.addRoot(this);
    }
    else
    {
      owner.addOwned(this);

      if (m_resource != null)
        m_resource.removeRoot(this);
    }
      
    m_owner = owner;
  }
  
  /**
   * Return the owner of the object.
   * @return Object owner.
   */
  public ObjectStorage getOwner()
  {
    return m_owner;
  }
  
  /**
   * Add an owned object.
   * @param owned Object to be owned.
   */
  private void addOwned(ObjectStorage owned)
  {
    m_owned.add(owned);
  }
  
  /**
   * Remove an owned object.
   * @param owned Object to be given a new owner.
   */
  private void removeOwned(ObjectStorage owned)
  {
    m_owned.remove(owned);
  }
  
  /**
   * Delete the storage object.
   * Recursively delete owned objects.
   */
  void delete()
  {
    // Detaches this object and its owned subtree from the resource. Owner links are kept.
    setResource(null);
  }
  
  public boolean isRoot()
  {
    return m_owner == null;
  }
  
  /**
   * Set the value of a property.
   * @param property Attribute or non-derived 1-* end.
   * @param newValue New value.
   *                 Must be null, Object, or Object[] if property is not 1-*.
   *                 Must be String[] or Collection if property is 1-*.
   */
  public void set(CMOFProperty property, Object newValue)
  {
    property = m_type.getLocalAttribute(property);
    
    int index = m_type.getAttributeIndex(property);
    
    Object oldValue = m_data[index];
    // The list is refilled in place, so the same list instance stays in the slot. Old and new
    // values are reported as String arrays; replacing ["c"] with a list [a, b] reports ["c"] and
    // ["a","b"].
    if (oldValue instanceof ArrayList)
    {
      Collection<String> newValues;
      if (newValue instanceof String[])
        newValues = Arrays.asList((String[])newValue);
      else
      {
        newValues = (Collection)newValue;
        newValue = newValues.toArray(new String[newValues.size()]);
      }
      
      Collection<String> oldValues = (Collection)oldValue;
      oldValue = oldValues.toArray(new String[oldValues.size()]);
      
      oldValues.clear();
      
      oldValues.addAll(newValues);
    }
    else
      m_data[index] = newValue;
    
    // No event is fired until the object is attached to a resource.
    if (m_resource != null)
    {
      // Setting the UUID to an equal value fires no event. Any other property fires an event even
      // when unchanged.
      if (MOFObject.UUID.isElement(property))
      {
        if ( oldValue != null && oldValue.equals(newValue) )
          return;
        // The resource keys its objects by UUID, so the object is keyed again under the new one.
        m_resource.removeObject((String)oldValue);
        m_resource.addObjectByUUID((String)newValue, this);
        if (m_owner == null)
          m_resource.addRoot(this);
      }
      
      m_resource.getManager().addStorageEvent(m_resource, 
        new StorageEvent(m_resource.getURL(), (String)get(MOFObject.UUID),
                         property, oldValue, newValue));
    }
  }
  
  /**
   * Set the value of a property.
   * @param property Property identifier.
   * @param value New Value.
   */
  public void set(PropertyConstant property, Object value)
  {
    set(m_type.getLocalAttribute(property), value);
  }
  
  /**
   * Get the value for a property.
   * @param property Attribute or non-derived 1-* end.
   * @return Property value.
   */
  
  public Object get(CMOFProperty property)
  {
    if (property == null)
    {
      throw new IllegalArgumentException("Missing property");
    }

    return get(m_type.getAttributeIndex(property));
  }
  
  /**
   * Get the value for a property.
   * @param property Property identifier.
   * @return Property value.
   */
  public Object get(PropertyConstant property)
  {
    if (property == null)
    {
      throw new IllegalArgumentException("Missing property");
    }

    return get(m_type.getAttributeIndex(property));
  }
  
  /**
   * Get an indexed property.
   * @param index Property index.
   * @return Property value.
   */
  private Object get(int index)
  {
    // Multi-valued slots are returned as a fresh String array, so editing it does not change
    // storage.
    Object value = m_data[index];
    
    if (value instanceof ArrayList)
    {
      Collection<String> values = (Collection)value;
      return values.toArray(new String[values.size()]);
    }
    
    return value;
  }

  /**
   * Add a value to a property.
   * @param property Property.
   * @param value New value.
   */
  void addValue(CMOFProperty property, Object value)
  {
    // Stores or appends without firing a storage event.
    int index = m_type.getAttributeIndex(property);
    
    if (property.getUpper() > 1)
      ((ArrayList)m_data[index]).add(value);
    else
      m_data[index] = value;
  }
}
