package oracle.mof.index;

import java.net.URL;

/**
 * A resource that holds the object searched for.
 */
public class ObjectQueryResult
{
  private URL m_resource;

  ObjectQueryResult(URL resource)
  {
    m_resource = resource;
  }

  public URL getResource()
  {
    return m_resource;
  }
}
