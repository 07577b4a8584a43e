package oracle.mof.datatype;

import oracle.mof.cmof.DynamicClass;

/**
 * Data type for dynamic classes, which have no string form.  If the
 * string conversions are used, an
 * {@link UnsupportedOperationException} will be thrown.
 */
public class DynamicClassDataType extends JavaDataType
{

  /**
   * Constructs the data type.
   */
  public DynamicClassDataType()
  {
    // The inherited validate still checks values against DynamicClass; only the string conversions
    // are unsupported.
    super(DynamicClass.class);
  }

  /**
   * Unsupported.
   *
   * @param dataValue The data value.
   * @throws UnsupportedOperationException always.
   * @return Never returns.
   */
  public String convertToString(Object dataValue)
  {
    throw new UnsupportedOperationException("Cannot convert dynamic class to string");
  }

  /**
   * Unsupported.
   *
   * @param string The string form of the data value.
   * @throws UnsupportedOperationException always.
   * @return Never returns.
   */
  public Object createFromString(String string)
  {
    throw new UnsupportedOperationException("Cannot create dynamic class from string");
  }

}
