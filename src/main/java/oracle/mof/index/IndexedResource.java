package oracle.mof.index;

import java.util.ArrayList;

/**
 * What the index holds for one resource: the timestamp it was indexed at and its entries.
 */
public class IndexedResource
{
  /** A timestamp no file has, so the resource is indexed again next time. */
  static final long NEVER = Long.MIN_VALUE;

  private long m_lastModified = NEVER;
  ArrayList<IndexedObject> m_objects = new ArrayList<IndexedObject>();
  ArrayList<IndexedValue> m_values = new ArrayList<IndexedValue>();

  IndexedResource()
  {
  }

  /**
   * Drops the entries; what is added next replaces them.
   */
  public void markDirty()
  {
    m_lastModified = NEVER;
    m_objects.clear();
    m_values.clear();
  }

  public long getLastModified()
  {
    return m_lastModified;
  }

  public void setLastModified(long lastModified)
  {
    m_lastModified = lastModified;
  }
}
