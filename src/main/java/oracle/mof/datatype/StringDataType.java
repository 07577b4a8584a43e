package oracle.mof.datatype;

/**
 * The String form of a data type.  The default if no type is
 * specified.
 */
public class StringDataType extends JavaDataType
{

  /**
   * Constructs the data type.
   */
  public StringDataType()
  {
    super(String.class);
  }

  /**
   * Creates a string.
   *
   * @param string The string form of the data value.
   * @return The data value.
   */
  public Object createFromString(String string)
  {
    // Any string, including an empty one, is returned unchanged. This is also DataTypeManager's
    // fallback type.
    return string;
  }

}
