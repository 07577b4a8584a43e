package oracle.mof.res;

import java.util.ListResourceBundle;

/**
 * Resource bundle for MOF extension classes.
 */
public class ExtensionResources extends ListResourceBundle
{
  public Object[][] getContents()
  {
    return new Object[0][];
  }
}
