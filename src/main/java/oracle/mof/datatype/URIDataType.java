package oracle.mof.datatype;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The URI form of a data type.
 */
public class URIDataType extends JavaDataType
{

  /**
   * Constructs the data type.
   */
  public URIDataType()
  {
    super(URI.class);
  }

  /**
   * Creates a URI.
   *
   * @param string The string form of the data value.
   * @throws DataValueException if the string is not the correct form
   *                            for the Java type.
   * @return The data value.
   */
  public Object createFromString(String string) throws DataValueException
  {
    try
    {
      return new URI(string);
    }
    catch (URISyntaxException use)
    {
      // throwFormatException always throws, so the null return below is only there for the
      // compiler. A null string throws NullPointerException from URI and is not caught.
      throwFormatException("<scheme>:<scheme-specific-part>");
    }

    return null;
  }

}
