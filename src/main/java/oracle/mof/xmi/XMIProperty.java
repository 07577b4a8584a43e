package oracle.mof.xmi;

import java.util.Comparator;

/**
 * A property of an XMI type.
 */
public interface XMIProperty
{
  /**
   * A fixed total order: by property type, then by name, null names first.
   */
  Comparator<XMIProperty> COMPARATOR = new Comparator<XMIProperty>()
  {
    public int compare(XMIProperty p1, XMIProperty p2)
    {
      int result = p1.getPropertyType().compareTo(p2.getPropertyType());
      if (result != 0)
        return result;
      String n1 = p1.getName();
      String n2 = p2.getName();
      if (n1 == null || n2 == null)
        return n1 == n2 ? 0 : (n1 == null ? -1 : 1);
      return n1.compareTo(n2);
    }
  };

  XMIType getOwningType();

  /**
   * @return The XMI name, null for the ID property.
   */
  String getName();

  /**
   * @return The type of the values of a REFERENCE or COMPOSITE property, or null.
   */
  XMIType getType();

  XMIPropertyType getPropertyType();

  boolean isMultivalued();

  /**
   * Sets a single value or adds one to a multivalued property.
   */
  void addValue(Object instance, Object value);

  Object getValue(Object instance);
}
