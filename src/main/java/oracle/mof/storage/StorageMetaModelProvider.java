package oracle.mof.storage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;

import oracle.mof.cmof.CMOFClass;
import oracle.mof.cmof.CMOFPackage;
import oracle.mof.cmof.MetaModelManager;
import oracle.mof.metamodel.MetaPackage_;
import oracle.mof.xmi.XMIException;
import oracle.mof.xmi.XMIMetaModel;
import oracle.mof.xmi.XMIMetaModelProvider;
import oracle.mof.xmi.XMIType;

/**
 * Implementation of {@link XMIMetaModelProvider} that provides
 * {@link XMIMetaModel}s on demand based on the metamodels
 * available to the {@link MetaModelManager} with which this
 * provider was created.
 */
public class StorageMetaModelProvider implements XMIMetaModelProvider
{
  private MetaModelManager m_manager;
  private Collection<XMIMetaModel> m_metamodels;
  private HashMap<String, StorageMetaModel> m_metamodelsByURI = new HashMap<String, StorageMetaModel>();
  /**
   * Keyed by identity, so each CMOFClass instance gets its own entry.
   */
  private IdentityHashMap<CMOFClass, StorageType> m_typesByClass = new IdentityHashMap<CMOFClass, StorageType>();
  
  /**
   * Creates a new provider.  Each package of the metamodel
   * manager is represented as an {@link XMIMetaModel}.  A
   * provider must be created each time the metamodels change
   * for the metamodel manger.
   *
   * @param manager metamodel manager to expose
   */
  public StorageMetaModelProvider(MetaModelManager manager)
  {
    if (manager == null) {
      throw new IllegalArgumentException("Missing manager");
    }
    
    m_manager = manager;
    
    ArrayList<XMIMetaModel> xmiMetaModels = new ArrayList<XMIMetaModel>();
    Collection<CMOFPackage> metamodels = m_manager.getMetaModels();
    for (CMOFPackage metamodel : metamodels) {
      // The MOF metamodel package itself gets no XMI metamodel.
      if (MetaPackage_.ELEMENT$.isElement(metamodel)) {
        continue;
      }

      StorageMetaModel smm = new StorageMetaModel(this, metamodel);
      xmiMetaModels.add(smm);
      // Registered under the nsURI and any extra namespace; a later package with the same key
      // replaces the earlier one.
      m_metamodelsByURI.put(smm.getNSURI(), smm);
      for (String namespace : smm.getAdditionalNamespaces()) {
        m_metamodelsByURI.put(namespace, smm);
      }
    }
    // Built once in the constructor and unmodifiable.
    m_metamodels = Collections.unmodifiableCollection(xmiMetaModels);
  }
  
  /**
   * Returns the metamodel manager.
   * @return metamodel manger
   */
  public MetaModelManager getMetaModelManager()
  {
    return m_manager;
  }
  
  /**
   * Returns a collection of {@link StorageMetaModel}s where each
   * {@link CMOFPackage} contained by the underlying {@link MetaModelManager}
   * is represented by a {@link StorageMetaModel}.
   */
  public Collection<XMIMetaModel> getMetaModels()
  {
    return m_metamodels;
  }
  
  @Override
  public StorageMetaModel getMetaModel(String uri)
  {
    return m_metamodelsByURI.get(uri);
  }

  public XMIType getTypeForInstance(Object instance) throws XMIException
  {
    // Only ObjectStorage instances have a type; anything else yields null.
    if (instance instanceof ObjectStorage) {
      return getTypeForClass(((ObjectStorage)instance).getType());
    }
    return null;
  }
  
  XMIType getTypeForClass(CMOFClass cmofClass) throws XMIException {
    StorageType t = m_typesByClass.get(cmofClass);
    if (t == null) {
      // Resolved through the package URI and class name, so a MappedClass tag can substitute the
      // class; the result is cached per class.
      StorageMetaModel smm = getMetaModel(cmofClass.getMetaModel().getURI());
      t = smm.getTypeByName(cmofClass.getName());
      m_typesByClass.put(cmofClass, t);
    }
    
    return t;
  }
}
