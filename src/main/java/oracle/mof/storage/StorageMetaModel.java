/*
 * Presents one CMOF package as an XMI metamodel. The namespace URI and prefix come from XMI tags
 * on the package, and the package URI is the fallback for the namespace. Types are resolved from
 * the package by local name on first request and cached. The type of an instance is delegated to
 * the provider. The XMI 1.1 name and version are not supported and throw.
 */
package oracle.mof.storage;

import java.util.HashMap;
import java.util.Iterator;

import oracle.mof.cmof.CMOFClass;
import oracle.mof.cmof.CMOFElement;
import oracle.mof.cmof.CMOFPackage;
import oracle.mof.cmof.CMOFTag;
import oracle.mof.xmi.XMIException;
import oracle.mof.xmi.XMIMetaModel;
import oracle.mof.xmi.XMIType;

/**
 * This class represents the XMI metamodel for a CMOF Package
 * and so is consumable by the {@link XMIWriter} and {@link XMIReader}.
 */
public class StorageMetaModel implements XMIMetaModel
{
  /**
   * When a class carries this tag, the tag's second element replaces the class as the one the
   * StorageType is built from.
   */
  private static final String MAPPED_CLASS = "oracle.mof.storage.MappedClass";
  
  private StorageMetaModelProvider m_provider;
  private CMOFPackage m_metamodel;
  private String m_namespace;
  private String m_prefix;
  /**
   * Cache keyed by the requested local name, not by the name of any mapped class.
   */
  private HashMap<String, StorageType> m_typesByName = new HashMap<String, StorageType>();
  
  protected StorageMetaModel(StorageMetaModelProvider provider,
                             CMOFPackage metamodel)
  {
    if (provider == null) {
      throw new IllegalArgumentException("Missing provider");
    }
    
    if (metamodel == null) {
      throw new IllegalArgumentException("Missing metamodel");
    }
    
    m_provider = provider;
    m_metamodel = metamodel;

    CMOFTag namespaceTag = metamodel.getTag("org.omg.xmi.nsURI");
    // The nsURI tag wins over the package URI, and the two can then differ.
    m_namespace = namespaceTag == null ? m_metamodel.getURI() : namespaceTag.getValue();
    // A package without an nsPrefix tag has no prefix.
    CMOFTag prefixTag = metamodel.getTag("org.omg.xmi.nsPrefix");
    m_prefix = prefixTag == null ? null : prefixTag.getValue();
  }
  
  public String getName()
  {
    throw new UnsupportedOperationException("XMI 1.1 not supported");
  }
  
  public String getVersion()
  {
    throw new UnsupportedOperationException("XMI 1.1 not supported");
  }
  
  public String getNSPrefix() {
    return m_prefix;
  }
  
  public String getNSURI()
  {
    return m_namespace;
  }
  
  /**
   * When the nsURI tag differs from the package URI, the package URI is returned as well, so the
   * provider maps both URIs to this metamodel.
   */
  public String[] getAdditionalNamespaces() {
    String uri = m_metamodel.getURI();
    return uri.equals(m_namespace) ?
      new String[0] : new String[] { uri };
  }
  
  @Override
  public StorageType getTypeByName(String name) throws XMIException
  {
    StorageType type = m_typesByName.get(name);
    if (type == null) {
      // The element is looked up by the package URI, a hash and the local name; for a package URI
      // M and the name Foo this gives M#Foo.
      String descriptor = m_metamodel.getURI() + "#" + name;
      CMOFElement element = m_metamodel.getManager().getElement(descriptor);
      if (!(element instanceof CMOFClass)) {
        throw new XMIException(descriptor + " does not identify a class", null, 1);
      }

      CMOFTag tag = element.getTag(MAPPED_CLASS);
      if (tag != null) {
        Iterator<CMOFElement> elements = tag.getElements().iterator();
        // The element iterator's first entry is skipped and its second becomes the class to build.
        elements.next(); // Skip type
        element = elements.next();
      }

      type = new StorageType(this, (CMOFClass)element);
      // Later calls with the same name return this same StorageType.
      m_typesByName.put(name, type);
    }
    
    return type;
  }
  
  public XMIType getTypeForInstance(Object instance) throws XMIException
  {
    return m_provider.getTypeForInstance(instance);
  }
  
  public StorageMetaModelProvider getProvider() {
    return m_provider;
  }
  
  public CMOFPackage getMetaModel() {
    return m_metamodel;
  }
}
