package oracle.mof.xmi;

import java.util.Collection;

/**
 * Finds meta models by namespace and types for instances.
 */
public interface XMIMetaModelProvider
{
  /**
   * @return The meta model for the namespace, or null when unknown.
   */
  XMIMetaModel getMetaModel(String nsURI);

  Collection<XMIMetaModel> getMetaModels();

  XMIType getTypeForInstance(Object instance) throws XMIException;
}
