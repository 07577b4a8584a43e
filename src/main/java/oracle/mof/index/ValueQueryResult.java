package oracle.mof.index;

import java.net.URL;

/**
 * A reference to the object searched for.
 */
public class ValueQueryResult
{
  private URL m_resource;
  private IndexedValue m_value;

  ValueQueryResult(URL resource, IndexedValue value)
  {
    m_resource = resource;
    m_value = value;
  }

  public URL getResource()
  {
    return m_resource;
  }

  /**
   * @return The referencing object.
   */
  public String getObjectId()
  {
    return m_value.getObjectId();
  }

  public String getPropertyURI()
  {
    return m_value.getPropertyURI();
  }
}
