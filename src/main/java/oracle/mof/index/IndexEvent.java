package oracle.mof.index;

import java.net.URL;

/**
 * References to one object, held by one resource, were added or removed.
 */
public class IndexEvent
{
  private URL m_url;
  private String m_id;
  private String[] m_properties;

  IndexEvent(URL url, String id, String[] properties)
  {
    m_url = url;
    m_id = id;
    m_properties = properties;
  }

  /**
   * @return The resource that was reindexed.
   */
  public URL getURL()
  {
    return m_url;
  }

  /**
   * @return The uuid of the referenced object.
   */
  public String getId()
  {
    return m_id;
  }

  /**
   * @return The URIs of the properties whose references changed.
   */
  public String[] getProperties()
  {
    return m_properties;
  }
}
