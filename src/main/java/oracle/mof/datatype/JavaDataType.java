package oracle.mof.datatype;

import java.util.ResourceBundle;

import oracle.javatools.util.BundleLoader;
import oracle.mof.cmof.CMOFDataType;

/**
 * Represents a data type. Subclasses are responsible for manipulating
 * instances of their Java data type.
 */
public abstract class JavaDataType
{

  /**
   * The Java type.
   */
  private Class m_javaClass;

  /**
   * Constructs a data type with the Java type.
   *
   * @param javaClass The Java class.
   */
  public JavaDataType(Class javaClass)
  {
    // A class is required because validate calls isInstance on it.
    if (javaClass == null)
      throw new IllegalArgumentException("Missing java class");

    m_javaClass = javaClass;
  }

  /**
   * Initializes any additional state from the CMOF data type. The
   * default implementation does nothing.
   *
   * @param dataType The CMOF data type.
   */
  protected void init(CMOFDataType dataType)
  {
  }

  /**
   * Returns the Java type of the data type.
   *
   * @return The Java type.
   */
  public Class getJavaType()
  {
    return m_javaClass;
  }

  /**
   * Create the appropriate data value from a string.
   *
   * @param stringOrValue The string form of the data value.
   * @throws DataValueException if the string is not the correct form
   *                            for the Java type.
   * @return The data value.
   */
  public abstract Object createFromString(String stringOrValue) throws DataValueException;

  /**
   * Retrieves the string form of the data value. The default
   * implementation just calls {@link Object#toString} on the value.
   *
   * @param dataValue The data value.
   * @return The string form of the data value.
   */
  public String convertToString(Object dataValue)
  {
    // A null value throws NullPointerException here.
    return dataValue.toString();
  }

  /**
   * Validates the Java value.  The default implementation just checks
   * the type.
   *
   * @param dataValue The Java form of the data value.
   * @throws DataValueException if the data value fails validation.
   */
  public void validate(Object dataValue) throws DataValueException
  {
    // isInstance is false for null, so null always fails with the invalid-type message. Subclasses
    // that call super.validate first can cast the value to the Java class afterwards.
    if (!m_javaClass.isInstance(dataValue))
    {
      ResourceBundle rb = getValidationResources();
      // The class name is {0} in the plain message. In the property message it becomes {1}, after
      // the property name.
      throw new DataValueException(rb.getString("JavaDataType.invalidType"),
                                   rb.getString("JavaDataType.invalidPropertyType"),
                                   m_javaClass.getName());
    }
  }

  /**
   * Throws a property exception describing an invalid value format on
   * an object property.
   *
   * @param format The format.
   * @throws DataValueException Describing the invalid format.
   */
  protected void throwFormatException(String format)
    throws DataValueException
  {
    ResourceBundle rb = getValidationResources();
    // This always throws. Callers that must return a value still need a return statement after the
    // call to satisfy the compiler.
    throw new DataValueException(rb.getString("JavaDataType.invalidForm"),
                                 rb.getString("JavaDataType.invalidPropertyForm"),
                                 format);
  }


  /**
   * Returns the validation resource bundle.
   *
   * @return The validation resource bundle.
   */
  protected ResourceBundle getValidationResources()
  {
    // The bundle is loaded through this base class's loader, not the loader of a subclass.
    return BundleLoader.getBundle("oracle.mof.res.ValidationResources",
                                  JavaDataType.class.getClassLoader());
  }

}
