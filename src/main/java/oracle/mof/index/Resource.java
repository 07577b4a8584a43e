package oracle.mof.index;

import java.net.URL;

/**
 * A resource being indexed, with the timestamp its file has now.
 */
public class Resource
{
  private URL m_url;
  private long m_lastModified;

  Resource(URL url, long lastModified)
  {
    m_url = url;
    m_lastModified = lastModified;
  }

  public URL getURL()
  {
    return m_url;
  }

  /**
   * @return The file's timestamp, 0 when there is no file.
   */
  public long getLastModified()
  {
    return m_lastModified;
  }
}
