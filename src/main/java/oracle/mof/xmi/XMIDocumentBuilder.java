/*
 * Turns parse callbacks into one XMIDocument: objects are registered by xmi:id or xmi:uuid in one
 * shared map, top-level objects become roots, owned objects are added through their property at
 * once, and idrefs and hrefs are queued for XMIDocumentSet.resolveReferences. startDocument must
 * be called first, since the other callbacks write into the document it creates; endDocument
 * returns that document and clears the field, so the builder can start another.
 */
package oracle.mof.xmi;

import org.xml.sax.InputSource;
import org.xml.sax.Locator;

/**
 * Builds an XMIDocument: roots and composites are set at once, references are recorded in order
 * for the XMIDocumentSet to resolve.
 */
public class XMIDocumentBuilder implements XMIModelBuilder<XMIDocument>
{
  private XMIDocument m_document;

  public void startDocument(XMIReader reader, InputSource inputSource)
  {
    m_document = new XMIDocument(inputSource.getSystemId());
  }

  public void setXMIVersion(String version)
  {
  }

  public void setName(String name)
  {
  }

  public void setVersion(String version)
  {
  }

  /**
   * The false and true flags tell XMIDocumentSet whether to split the target at '#' into a
   * document URI and an id.
   */
  public void addIdref(Locator locator, Object instance, XMIProperty property, String idref)
  {
    m_document.m_references.add(new XMIDocument.Reference(instance, property, idref, false));
  }

  public void addHref(Locator locator, Object instance, XMIProperty property, String href)
  {
    m_document.m_references.add(new XMIDocument.Reference(instance, property, href, true));
  }

  /**
   * Not supported: XMIReader makes no proxies.
   */
  public void addIdrefProxy(Locator locator, String xmiId, String idref)
  {
    throw new UnsupportedOperationException("Proxies not supported");
  }

  /**
   * Not supported: XMIReader makes no proxies.
   */
  public void addHrefProxy(Locator locator, String xmiId, String href)
  {
    throw new UnsupportedOperationException("Proxies not supported");
  }

  /**
   * Not supported: XMIReader ignores no instances.
   */
  public void addIgnoredInstanceById(Locator locator, String xmiId)
  {
    throw new UnsupportedOperationException("Ignored instances not supported");
  }

  /**
   * Not supported: XMIReader ignores no instances.
   */
  public void addIgnoredInstanceByUUID(Locator locator, String xmiUUID)
  {
    throw new UnsupportedOperationException("Ignored instances not supported");
  }

  public void addInstanceById(String xmiId, Object instance)
  {
    m_document.addInstance(xmiId, instance);
  }

  /**
   * Shares one map with the xmi:id entries, so a uuid equal to an id replaces the earlier object.
   */
  public void addInstanceByUUID(String xmiUUID, Object instance) throws XMIException
  {
    m_document.addInstance(xmiUUID, instance);
  }

  public void addInstance(Locator locator, Object owner, XMIProperty property, Object composite)
  {
    // A null owner marks a top-level object.
    if (owner == null)
      m_document.addRoot(composite);
    else
      property.addValue(owner, composite);
  }

  public XMIDocument endDocument()
  {
    XMIDocument document = m_document;
    m_document = null;
    return document;
  }
}
