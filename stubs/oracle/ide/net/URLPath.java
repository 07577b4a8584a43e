/*
 * Stand-in for the host IDE's oracle.ide.net.URLPath, which no registry serves.
 * Only the members this library calls.
 */
package oracle.ide.net;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * An ordered list of folder URLs; URLs below them are named by a path relative to their entry.
 */
public class URLPath implements Iterable<URL>
{
  private final ArrayList<URL> m_entries = new ArrayList<URL>();

  /**
   * @param entries The entry folders, in search order.
   */
  public URLPath(URL... entries)
  {
    for (URL entry : entries)
      m_entries.add(URLFactory.newDirURL(entry, ""));
  }

  public URL[] getEntries()
  {
    return m_entries.toArray(new URL[m_entries.size()]);
  }

  public URL getFirstEntry()
  {
    return m_entries.isEmpty() ? null : m_entries.get(0);
  }

  public Iterator<URL> iterator()
  {
    return Arrays.asList(getEntries()).iterator();
  }

  /**
   * @return The longest entry that holds url, or null.
   */
  public URL getLongestMatchingEntry(URL url)
  {
    if (url == null)
      return null;
    String spec = url.toString();
    URL match = null;
    for (URL entry : m_entries)
    {
      String entrySpec = entry.toString();
      boolean holds = spec.startsWith(entrySpec) ||
        spec.equals(entrySpec.substring(0, entrySpec.length() - 1));
      if (holds && (match == null || entrySpec.length() > match.toString().length()))
        match = entry;
    }
    return match;
  }

  /**
   * @return The part of url after its entry, "" for the entry itself, null when off the path.
   */
  public String toRelativePath(URL url)
  {
    URL entry = getLongestMatchingEntry(url);
    if (entry == null)
      return null;
    String spec = url.toString();
    int length = entry.toString().length();
    return spec.length() < length ? "" : spec.substring(length);
  }

  /**
   * @return The URL under the first entry where relativePath exists, or null.
   */
  public URL toQualifiedURL(String relativePath)
  {
    URL[] urls = toQualifiedURL(relativePath, false);
    if (urls != null)
      for (URL url : urls)
        if (URLFileSystem.exists(url))
          return url;
    return null;
  }

  /**
   * @param flag Kept for the host's signature: every entry gets a URL.
   * @return relativePath resolved under each entry, or null for a null relativePath.
   */
  public URL[] toQualifiedURL(String relativePath, boolean flag)
  {
    if (relativePath == null)
      return null;
    URL[] urls = new URL[m_entries.size()];
    for (int i = 0; i < urls.length; i++)
      urls[i] = URLFactory.newURL(m_entries.get(i), relativePath);
    return urls;
  }
}
