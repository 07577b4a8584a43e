package oracle.mof.xmi;

/**
 * Base class of beans read from XMI: holds the xmi:id read for the object.
 */
public abstract class XMIClass
{
  private String m_id;

  protected XMIClass()
  {
  }

  /**
   * @return The xmi:id read for this object, or null.
   */
  public String getId()
  {
    return m_id;
  }

  void setId(String id)
  {
    m_id = id;
  }
}
