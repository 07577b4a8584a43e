/*
 * Exposes one CMOF property to the XMI reader and writer. The constructor fixes the property's XMI
 * kind once. For class-typed properties it also resolves the XMI type through the provider. Values
 * are read and written on ObjectStorage instances. Composite values are stored as UUID strings and
 * turned back into objects from the owning resource when read.
 */
package oracle.mof.storage;

import oracle.mof.cmof.CMOFClass;
import oracle.mof.cmof.CMOFEnumeration;
import oracle.mof.cmof.CMOFProperty;
import oracle.mof.metamodel.MOFObject;
import oracle.mof.xmi.XMIException;
import oracle.mof.xmi.XMIProperty;
import oracle.mof.xmi.XMIPropertyType;
import oracle.mof.xmi.XMIType;

/**
 * Implementation of {@link XMIProperty} represented by a {@link CMOFProperty}.
 */
public class StorageProperty implements XMIProperty
{
  private StorageType m_owningType;
  private CMOFProperty m_property;
  private XMIPropertyType m_propertyType;
  /**
   * Set only for class-typed properties; null for UUID, enumeration and primitive properties.
   */
  private XMIType m_type;
  
  protected StorageProperty(StorageType owningType,
                                CMOFProperty property) throws XMIException
  {
    m_owningType = owningType;
    m_property = property;
    
    // The UUID check runs first, so the UUID property is always classified as UUID whatever its
    // declared type.
    if (MOFObject.UUID.isElement(property)) {
      m_propertyType = XMIPropertyType.UUID;
    } else if (property.getType() instanceof CMOFClass) {
      if (property.isComposite()) {
        m_propertyType = XMIPropertyType.COMPOSITE;
      } else {
        m_propertyType = XMIPropertyType.REFERENCE;
      }
      // Lookup type name
      m_type = m_owningType.getMetaModel().getProvider().getTypeForClass((CMOFClass)m_property.getType());
    } else if (property.getType() instanceof CMOFEnumeration) {
      m_propertyType = XMIPropertyType.ENUMERATION;
    } else {
      m_propertyType = XMIPropertyType.PRIMITIVE;
    }
  }
  
  /**
   * Returns the {@link CMOFProperty} represented by
   * this property.
   */
  public CMOFProperty getProperty()
  {
    return m_property;
  }
  
  public XMIType getOwningType()
  {
    return m_owningType;
  }
  
  public String getName()
  {
    return m_propertyType == XMIPropertyType.ID ? 
      null : m_property.getName();
  }
  
  public XMIType getType()
  {
    return m_type;
  }
  
  public XMIPropertyType getPropertyType()
  {
    return m_propertyType;
  }
  
  public boolean isMultivalued()
  {
    // True only for an upper bound above one.
    return m_property.getUpper() > 1;
  }
  
  /**
   * The instance must be an ObjectStorage, or the cast throws.
   */
  public void addValue(Object instance, Object value)
  {
    ((ObjectStorage)instance).addValue(m_property, value);
  }
  
  public Object getValue(Object instance)
  {
    ObjectStorage os = (ObjectStorage)instance;
    Object value = os.get(m_property);
    
    // Only composite values are resolved to objects; reference values are returned as their stored
    // UUID strings.
    if (XMIPropertyType.COMPOSITE == m_propertyType) {
      ResourceStorage resource = os.getResource();
      if (isMultivalued()) {
        String[] refs = (String[])value;
        Object[] objects = new Object[refs.length];
        for (int i = refs.length - 1; i >= 0; --i) {
          String ref = refs[i];
          Object object = resource.getObjectByUUID(ref);
          // An unresolved UUID stays in place as a string; with refs a and b and only a found, the
          // result is the object for a and then the string b.
          objects[i] = object == null ? ref : object;
        }
        return objects;
      } else {
        // A null single value stays null and no lookup is made.
        return value == null ? null : resource.getObjectByUUID((String)value);
      }
    } else {
      return value;
    }
  }
}
