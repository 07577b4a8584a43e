package oracle.mof.index;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFilter;
import oracle.ide.net.URLPath;

/**
 * An in-memory index of the objects and references that resources hold. Resources are indexed by
 * the indexer registered for their suffix; after a resource is reindexed, listeners hear of each
 * referenced object whose references in it changed.
 */
public class IndexManager
{
  private HashMap<String, ResourceIndexerFactory> m_factories =
    new HashMap<String, ResourceIndexerFactory>();
  private HashMap<URL, IndexedResource> m_resources = new HashMap<URL, IndexedResource>();
  private ArrayList<IndexListener> m_listeners = new ArrayList<IndexListener>();
  private ResourceManager m_resourceManager = new ResourceManager();

  public IndexManager()
  {
  }

  public synchronized void addIndexListener(IndexListener listener)
  {
    m_listeners.add(listener);
  }

  /**
   * @param suffix The suffix with its dot, e.g. ".facility".
   */
  public synchronized void addIndexerFactory(String suffix, ResourceIndexerFactory factory)
  {
    m_factories.put(suffix, factory);
  }

  public ResourceManager getResourceManager()
  {
    return m_resourceManager;
  }

  /**
   * @param filter The filter for listing the path's folders; null for the resource manager's.
   */
  public QueryContext createQueryContext(URLPath path, URLFilter filter)
  {
    return new QueryContext(path, filter == null ? m_resourceManager.getFilter() : filter);
  }

  /**
   * Reindexes the resources at once, missing files too.
   */
  public synchronized void reprocess(Collection<URL> urls)
  {
    for (URL url : new ArrayList<URL>(urls))
      index(url);
  }

  /**
   * Walks the folders again: new files are indexed, vanished ones dropped.
   */
  public synchronized void refresh(Collection<URL> dirs)
  {
    for (URL dir : new ArrayList<URL>(dirs))
    {
      HashSet<URL> found = new HashSet<URL>();
      walk(dir, m_resourceManager.getFilter(), found);
      for (URL url : new ArrayList<URL>(m_resources.keySet()))
      {
        if (url.toString().startsWith(dir.toString()) && !found.contains(url))
          update(url, m_resources.remove(url).m_values, new ArrayList<IndexedValue>());
      }
    }
  }

  /**
   * Indexes the files below dir that have an indexer, adding them to found.
   */
  private void walk(URL dir, URLFilter filter, Collection<URL> found)
  {
    URL[] children = URLFileSystem.list(dir, filter);
    if (children == null)
      return;
    for (URL child : children)
    {
      if (URLFileSystem.isDirectoryPath(child))
        walk(child, filter, found);
      else if (m_factories.containsKey(URLFileSystem.getSuffix(child)))
      {
        found.add(child);
        index(child);
      }
    }
  }

  private void index(URL url)
  {
    ResourceIndexerFactory factory = m_factories.get(URLFileSystem.getSuffix(url));
    if (factory == null)
      return;
    IndexedResource indexed = m_resources.get(url);
    if (indexed == null)
    {
      indexed = new IndexedResource();
      m_resources.put(url, indexed);
    }
    ArrayList<IndexedValue> oldValues = new ArrayList<IndexedValue>(indexed.m_values);
    try
    {
      factory.createIndexer().index(new IndexContext(new Resource(url, lastModified(url)), indexed));
    }
    catch (Exception e)
    {
      Logger.getLogger("oracle.mof").log(Level.SEVERE, "Failed to index " + url, e);
    }
    update(url, oldValues, indexed.m_values);
  }

  private static long lastModified(URL url)
  {
    try
    {
      return new File(url.toURI()).lastModified();
    }
    catch (URISyntaxException | IllegalArgumentException e)
    {
      return 0;
    }
  }

  /**
   * Fires an event for each referenced object whose references in the resource changed.
   */
  private void update(URL url, List<IndexedValue> oldValues, List<IndexedValue> newValues)
  {
    LinkedHashSet<IndexedValue> changed = new LinkedHashSet<IndexedValue>(oldValues);
    changed.removeAll(newValues);
    LinkedHashSet<IndexedValue> added = new LinkedHashSet<IndexedValue>(newValues);
    added.removeAll(oldValues);
    changed.addAll(added);
    LinkedHashMap<String, LinkedHashSet<String>> properties =
      new LinkedHashMap<String, LinkedHashSet<String>>();
    for (IndexedValue value : changed)
      properties.computeIfAbsent(value.getValue(), v -> new LinkedHashSet<String>())
        .add(value.getPropertyURI());
    for (Map.Entry<String, LinkedHashSet<String>> entry : properties.entrySet())
    {
      IndexEvent event = new IndexEvent(url, entry.getKey(),
        entry.getValue().toArray(new String[entry.getValue().size()]));
      for (IndexListener listener : new ArrayList<IndexListener>(m_listeners))
        listener.update(event);
    }
  }

  /**
   * Queries over the resources on one path, in path-entry order, then URL.
   */
  public class QueryContext
  {
    private URLPath m_path;
    private URLFilter m_filter;
    private boolean m_indexed;

    QueryContext(URLPath path, URLFilter filter)
    {
      m_path = path;
      m_filter = filter;
    }

    public URLPath getPath()
    {
      return m_path;
    }

    /**
     * @return One result for each resource that holds the object.
     */
    public List<ObjectQueryResult> findObjects(String id, boolean flag, int max)
    {
      ArrayList<ObjectQueryResult> results = new ArrayList<ObjectQueryResult>();
      synchronized (IndexManager.this)
      {
        for (URL url : getResources())
        {
          for (IndexedObject object : m_resources.get(url).m_objects)
          {
            if (results.size() < max && object.getId().equals(id))
            {
              results.add(new ObjectQueryResult(url));
              break;
            }
          }
        }
      }
      return results;
    }

    /**
     * @param propertyURIs The properties to look in; none means any.
     * @return One result for each reference to the object.
     */
    public List<ValueQueryResult> findValues(String uuid, boolean flag, int max,
                                             String[] propertyURIs)
    {
      List<String> properties = Arrays.asList(propertyURIs);
      ArrayList<ValueQueryResult> results = new ArrayList<ValueQueryResult>();
      synchronized (IndexManager.this)
      {
        for (URL url : getResources())
        {
          for (IndexedValue value : m_resources.get(url).m_values)
          {
            if (results.size() < max && value.getValue().equals(uuid) &&
                (properties.isEmpty() || properties.contains(value.getPropertyURI())))
              results.add(new ValueQueryResult(url, value));
          }
        }
      }
      return results;
    }

    /**
     * Indexes the path before the first query, then gives the resources on it in order.
     */
    private List<URL> getResources()
    {
      if (!m_indexed)
      {
        m_indexed = true;
        for (URL entry : m_path.getEntries())
          walk(entry, m_filter, new ArrayList<URL>());
      }
      final List<URL> entries = Arrays.asList(m_path.getEntries());
      ArrayList<URL> urls = new ArrayList<URL>();
      for (URL url : m_resources.keySet())
      {
        if (m_path.toRelativePath(url) != null)
          urls.add(url);
      }
      urls.sort(Comparator.comparing((URL url) -> entries.indexOf(m_path.getLongestMatchingEntry(url)))
                .thenComparing(URL::toString));
      return urls;
    }
  }
}
