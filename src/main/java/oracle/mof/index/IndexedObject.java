package oracle.mof.index;

/**
 * An object held by a resource.
 */
public class IndexedObject
{
  private String m_id;

  public IndexedObject(String id)
  {
    m_id = id;
  }

  String getId()
  {
    return m_id;
  }
}
