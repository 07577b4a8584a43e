/*
 * Stand-in for the host IDE's oracle.ide.net.URLFactory, which no registry serves.
 * Only the members this library calls, over file: URLs.
 */
package oracle.ide.net;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Creates URLs in one form: file: URLs as File.toURI gives them, folders ending in "/".
 */
public final class URLFactory
{
  private URLFactory()
  {
  }

  /**
   * @return The URL, or null when the spec is malformed.
   */
  public static URL newURL(String spec)
  {
    try
    {
      return new URL(spec);
    }
    catch (MalformedURLException e)
    {
      return null;
    }
  }

  /**
   * @return The relative spec resolved against base, or null for a null spec.
   */
  public static URL newURL(URL base, String relative)
  {
    if (relative == null)
      return null;
    try
    {
      return new URL(base, relative);
    }
    catch (MalformedURLException e)
    {
      return null;
    }
  }

  public static URL newFileURL(String path)
  {
    if (path == null)
      return null;
    try
    {
      return new File(path).getAbsoluteFile().toURI().toURL();
    }
    catch (MalformedURLException e)
    {
      return null;
    }
  }

  /**
   * @return The folder URL, ending in "/", or null for a null spec.
   */
  public static URL newDirURL(URL base, String relative)
  {
    URL url = newURL(base, relative);
    if (url == null || url.toString().endsWith("/"))
      return url;
    return newURL(url.toString() + "/");
  }
}
