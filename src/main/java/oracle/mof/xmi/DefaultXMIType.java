package oracle.mof.xmi;

/**
 * An XMI type of a meta model, known by its name.
 */
public abstract class DefaultXMIType implements XMIType
{
  private XMIMetaModel m_metamodel;
  private String m_name;
  private String m_packageName;

  protected DefaultXMIType(XMIMetaModel metamodel, String name, String packageName)
  {
    m_metamodel = metamodel;
    m_name = name;
    m_packageName = packageName;
  }

  public XMIMetaModel getMetaModel()
  {
    return m_metamodel;
  }

  /**
   * @return The name of the type within its meta model.
   */
  public String getName()
  {
    return m_name;
  }
}
