package oracle.mof.xmi;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An XMI document read into objects, with its references still to be resolved by an
 * XMIDocumentSet.
 */
public class XMIDocument
{
  private String m_systemId;
  private ArrayList<String> m_uris = new ArrayList<String>();
  private ArrayList<Object> m_roots = new ArrayList<Object>();
  private HashMap<String, Object> m_instances = new HashMap<String, Object>();
  ArrayList<Reference> m_references = new ArrayList<Reference>();

  XMIDocument(String systemId)
  {
    m_systemId = systemId;
  }

  /**
   * Adds a URI that hrefs may use to name this document.
   */
  public void addURI(String uri)
  {
    m_uris.add(normalise(uri));
  }

  /**
   * @return The root objects in document order.
   */
  public Object[] getRootInstances()
  {
    return m_roots.toArray();
  }

  String getSystemId()
  {
    return m_systemId;
  }

  boolean hasURI(String uri)
  {
    return m_uris.contains(normalise(uri));
  }

  /**
   * @return The URI with its "." and ".." segments removed, so that every spelling of a URL
   *         matches; the URI as given where it does not parse.
   */
  private static String normalise(String uri)
  {
    try
    {
      return new URI(uri).normalize().toString();
    }
    catch (URISyntaxException e)
    {
      return uri;
    }
  }

  void addRoot(Object root)
  {
    m_roots.add(root);
  }

  /**
   * Records an object under its xmi:id or xmi:uuid.
   */
  void addInstance(String id, Object instance)
  {
    m_instances.put(id, instance);
  }

  Object getInstance(String id)
  {
    return m_instances.get(id);
  }

  /**
   * A reference read from the document: href is false for an idref.
   */
  static class Reference
  {
    final Object m_instance;
    final XMIProperty m_property;
    final String m_target;
    final boolean m_href;

    Reference(Object instance, XMIProperty property, String target, boolean href)
    {
      m_instance = instance;
      m_property = property;
      m_target = target;
      m_href = href;
    }
  }
}
