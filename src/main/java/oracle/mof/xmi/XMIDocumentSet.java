package oracle.mof.xmi;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * A set of XMI documents whose references are resolved among each other.
 */
public class XMIDocumentSet
{
  private ArrayList<XMIDocument> m_documents = new ArrayList<XMIDocument>();

  public void addDocument(XMIDocument document)
  {
    m_documents.add(document);
  }

  /**
   * Applies every recorded reference, in the order read, to its property.
   *
   * @throws XMIException When a reference names no object of the set.
   */
  public void resolveReferences() throws XMIException
  {
    for (XMIDocument document : m_documents)
    {
      for (XMIDocument.Reference reference : document.m_references)
      {
        XMIDocument target = document;
        String id = reference.m_target;
        if (reference.m_href)
        {
          int hash = id.indexOf('#');
          String uri = hash == -1 ? "" : id.substring(0, hash);
          id = id.substring(hash + 1);
          if (uri.length() > 0)
            target = findDocument(document, uri);
        }
        Object value = target == null ? null : target.getInstance(id);
        if (value == null)
          throw new XMIException("Unresolved reference " + reference.m_target + " in " +
                                 document.getSystemId(), null, 1);
        reference.m_property.addValue(reference.m_instance, value);
      }
      document.m_references.clear();
    }
  }

  /**
   * Finds the document that a URI names, as given or resolved against the referring document.
   */
  private XMIDocument findDocument(XMIDocument referrer, String uri)
  {
    String resolved = uri;
    try
    {
      if (referrer.getSystemId() != null)
        resolved = new URL(new URL(referrer.getSystemId()), uri).toString();
    }
    catch (MalformedURLException e)
    {
      // Only the URI as given can match
    }
    for (XMIDocument document : m_documents)
    {
      if (document.hasURI(uri) || document.hasURI(resolved))
        return document;
    }
    return null;
  }
}
