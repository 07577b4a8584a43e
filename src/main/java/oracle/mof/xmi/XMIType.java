package oracle.mof.xmi;

import java.util.Collection;

import org.xml.sax.Locator;

/**
 * A type of object in an XMI document.
 */
public interface XMIType
{
  Object createInstance(Locator locator);

  /**
   * @return The id that identifies instance in its document.
   */
  String getId(Object context, Object instance);

  Collection<? extends XMIProperty> getProperties() throws XMIException;

  XMIMetaModel getMetaModel();
}
