package oracle.mof.index;

import java.util.Objects;

/**
 * A reference held by a resource: the referencing object's property names the referenced object.
 */
public class IndexedValue
{
  private String m_objectId;
  private String m_propertyURI;
  private String m_value;

  /**
   * @param objectId The referencing object.
   * @param propertyURI The property that holds the reference.
   * @param value The uuid of the referenced object.
   */
  public IndexedValue(String objectId, String propertyURI, String value)
  {
    m_objectId = objectId;
    m_propertyURI = propertyURI;
    m_value = value;
  }

  String getObjectId()
  {
    return m_objectId;
  }

  String getPropertyURI()
  {
    return m_propertyURI;
  }

  String getValue()
  {
    return m_value;
  }

  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof IndexedValue))
      return false;
    IndexedValue v = (IndexedValue)o;
    return Objects.equals(m_objectId, v.m_objectId) &&
      Objects.equals(m_propertyURI, v.m_propertyURI) && Objects.equals(m_value, v.m_value);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(m_objectId, m_propertyURI, m_value);
  }
}
