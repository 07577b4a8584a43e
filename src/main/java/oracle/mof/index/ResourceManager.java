package oracle.mof.index;

import java.net.URL;

import oracle.ide.net.URLFilter;

/**
 * Decides which files the index lists.
 */
public class ResourceManager
{
  private URLFilter m_filter = new URLFilter()
  {
    public boolean accept(URL url)
    {
      return true;
    }
  };

  ResourceManager()
  {
  }

  /**
   * @return The filter for listing folders: every file and folder.
   */
  public URLFilter getFilter()
  {
    return m_filter;
  }
}
