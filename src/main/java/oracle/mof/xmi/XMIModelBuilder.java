package oracle.mof.xmi;

import org.xml.sax.InputSource;
import org.xml.sax.Locator;

/**
 * Receives what XMIReader reads from one document and builds its result.
 */
public interface XMIModelBuilder<T>
{
  void startDocument(XMIReader reader, InputSource inputSource);

  void setXMIVersion(String version);

  /** The model name (XMI 1.1). */
  void setName(String name);

  /** The model version (XMI 1.1). */
  void setVersion(String version);

  /**
   * A reference by xmi:idref, within the document.
   */
  void addIdref(Locator locator, Object instance, XMIProperty property, String idref);

  /**
   * A reference by href, "document#fragment".
   */
  void addHref(Locator locator, Object instance, XMIProperty property, String href);

  void addIdrefProxy(Locator locator, String xmiId, String idref);

  void addHrefProxy(Locator locator, String xmiId, String href);

  void addIgnoredInstanceById(Locator locator, String xmiId);

  void addIgnoredInstanceByUUID(Locator locator, String xmiUUID);

  void addInstanceById(String xmiId, Object instance);

  void addInstanceByUUID(String xmiUUID, Object instance) throws XMIException;

  /**
   * An object read: a root when owner is null, else the value of the owner's property.
   */
  void addInstance(Locator locator, Object owner, XMIProperty property, Object composite);

  T endDocument();
}
