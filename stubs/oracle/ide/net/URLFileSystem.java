/*
 * Stand-in for the host IDE's oracle.ide.net.URLFileSystem, which no registry serves.
 * Only the members this library calls, over file: URLs.
 */
package oracle.ide.net;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * File operations on URLs. Folder URLs end in "/".
 */
public final class URLFileSystem
{
  private URLFileSystem()
  {
  }

  /**
   * A child found by ls.
   */
  public static class FileInfo
  {
    private final URL m_url;
    private final boolean m_directory;

    FileInfo(URL url, boolean directory)
    {
      m_url = url;
      m_directory = directory;
    }

    public URL getURL()
    {
      return m_url;
    }

    public boolean isDirectory()
    {
      return m_directory;
    }
  }

  private static File toFile(URL url)
  {
    if (url == null || !"file".equals(url.getProtocol()))
      return null;
    try
    {
      return new File(url.toURI());
    }
    catch (URISyntaxException | IllegalArgumentException e)
    {
      return new File(url.getPath());
    }
  }

  public static boolean exists(URL url)
  {
    if (url == null)
      return false;
    File file = toFile(url);
    if (file != null)
      return file.exists();
    try (InputStream in = url.openStream())
    {
      return true;
    }
    catch (IOException e)
    {
      return false;
    }
  }

  public static boolean isDirectoryPath(URL url)
  {
    return url != null && url.toString().endsWith("/");
  }

  public static boolean delete(URL url)
  {
    File file = toFile(url);
    return file != null && file.delete();
  }

  /**
   * Moves the file, creating the missing parent folders of the target.
   */
  public static boolean renameTo(URL from, URL to)
  {
    File source = toFile(from);
    File target = toFile(to);
    if (source == null || target == null)
      return false;
    File parent = target.getParentFile();
    if (parent != null)
      parent.mkdirs();
    return source.renameTo(target);
  }

  /**
   * @return The children sorted by name, or null when dir is not a folder.
   */
  public static FileInfo[] ls(URL dir, URLFilter filter)
  {
    File folder = toFile(dir);
    File[] files = folder == null ? null : folder.listFiles();
    if (files == null)
      return null;
    Arrays.sort(files);
    ArrayList<FileInfo> result = new ArrayList<FileInfo>();
    for (File file : files)
    {
      boolean directory = file.isDirectory();
      URL url = URLFactory.newDirURL(dir, file.getName());
      if (!directory)
        url = URLFactory.newURL(dir, file.getName());
      if (filter == null || filter.accept(url))
        result.add(new FileInfo(url, directory));
    }
    return result.toArray(new FileInfo[result.size()]);
  }

  public static URL[] list(URL dir, URLFilter filter)
  {
    FileInfo[] infos = ls(dir, filter);
    if (infos == null)
      return null;
    URL[] urls = new URL[infos.length];
    for (int i = 0; i < infos.length; i++)
      urls[i] = infos[i].getURL();
    return urls;
  }

  /**
   * @return The last name of the path, without a slash.
   */
  public static String getFileName(URL url)
  {
    String path = url.getPath();
    if (path.endsWith("/"))
      path = path.substring(0, path.length() - 1);
    return path.substring(path.lastIndexOf('/') + 1);
  }

  /**
   * @return The suffix from the last ".", dot included, or "" when there is none.
   */
  public static String getSuffix(URL url)
  {
    String name = getFileName(url);
    int dot = name.lastIndexOf('.');
    return dot == -1 ? "" : name.substring(dot);
  }

  /**
   * @return The parent folder, ending in "/", or null at the top.
   */
  public static URL getParent(URL url)
  {
    if (url == null)
      return null;
    String spec = url.toString();
    if (spec.endsWith("/"))
      spec = spec.substring(0, spec.length() - 1);
    int slash = spec.lastIndexOf('/');
    if (slash == -1 || spec.substring(0, slash).endsWith(":"))
      return null;
    return URLFactory.newURL(spec.substring(0, slash + 1));
  }
}
