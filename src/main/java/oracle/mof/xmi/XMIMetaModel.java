package oracle.mof.xmi;

/**
 * A meta model whose instances are read and written as XMI.
 */
public interface XMIMetaModel
{
  XMIType getTypeByName(String name) throws XMIException;

  /** The meta model name (XMI 1.1). */
  String getName();

  /** The meta model version (XMI 1.1). */
  String getVersion();

  String getNSPrefix();

  String getNSURI();

  /**
   * @return Further namespaces read as this meta model.
   */
  String[] getAdditionalNamespaces();

  XMIType getTypeForInstance(Object instance) throws XMIException;
}
