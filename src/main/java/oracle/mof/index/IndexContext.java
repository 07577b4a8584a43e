/*
 * Hands an indexer its resource and the IndexedResource to fill; IndexManager copies that entry's
 * values before indexing and compares them afterwards to decide which change events to fire.
 */
package oracle.mof.index;

/**
 * What an indexer is given for one resource.
 */
public class IndexContext
{
  private Resource m_resource;
  private IndexedResource m_indexedResource;

  IndexContext(Resource resource, IndexedResource indexedResource)
  {
    m_resource = resource;
    m_indexedResource = indexedResource;
  }

  public Resource getResource()
  {
    return m_resource;
  }

  public IndexedResource getIndexedResource()
  {
    return m_indexedResource;
  }

  public void add(IndexedObject object)
  {
    m_indexedResource.m_objects.add(object);
  }

  public void add(IndexedValue value)
  {
    m_indexedResource.m_values.add(value);
  }
}
