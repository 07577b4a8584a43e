/*
 * Stand-in for the host IDE's oracle.javatools.util.BundleLoader, which no registry serves.
 * Only the members this library calls; java.util.ResourceBundle does the work.
 */
package oracle.javatools.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Loads resource bundles for the default locale.
 */
public final class BundleLoader
{
  private BundleLoader()
  {
  }

  public static ResourceBundle getBundle(String baseName)
  {
    return getBundle(baseName, BundleLoader.class.getClassLoader());
  }

  public static ResourceBundle getBundle(String baseName, ClassLoader loader)
  {
    return ResourceBundle.getBundle(baseName, Locale.getDefault(), loader);
  }
}
