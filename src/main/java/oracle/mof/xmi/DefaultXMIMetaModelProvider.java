package oracle.mof.xmi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

/**
 * A provider over the meta models added to it.
 */
public class DefaultXMIMetaModelProvider implements XMIMetaModelProvider
{
  private ArrayList<XMIMetaModel> m_metamodels = new ArrayList<XMIMetaModel>();
  private HashMap<String, XMIMetaModel> m_metamodelsByURI = new HashMap<String, XMIMetaModel>();

  public DefaultXMIMetaModelProvider()
  {
  }

  /**
   * Registers the meta model under its namespace and each additional namespace.
   */
  public void addMetaModel(XMIMetaModel metamodel)
  {
    m_metamodels.add(metamodel);
    m_metamodelsByURI.put(metamodel.getNSURI(), metamodel);
    String[] namespaces = metamodel.getAdditionalNamespaces();
    if (namespaces != null)
    {
      for (String namespace : namespaces)
        m_metamodelsByURI.put(namespace, metamodel);
    }
  }

  public XMIMetaModel getMetaModel(String nsURI)
  {
    return m_metamodelsByURI.get(nsURI);
  }

  public Collection<XMIMetaModel> getMetaModels()
  {
    return Collections.unmodifiableList(m_metamodels);
  }

  /**
   * @return The type of the first meta model that knows the instance, or null.
   */
  public XMIType getTypeForInstance(Object instance) throws XMIException
  {
    for (XMIMetaModel metamodel : m_metamodels)
    {
      XMIType type = metamodel.getTypeForInstance(instance);
      if (type != null)
        return type;
    }
    return null;
  }
}
