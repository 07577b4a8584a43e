/*
 * Writes root objects as one XMI document. Each root is typed through the provider, and the
 * namespaces of its type and of its nested composites are gathered before the tree is written
 * depth first through the XMLWriter. The provider and XML writer must be set first, and subclasses
 * supply the XMI namespace and version written on xmi:XMI. Single-valued primitives and
 * enumerations become attributes and other properties become child elements. Non-string composites
 * are nested objects, and the remaining values are references.
 */
package oracle.mof.xmi;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes objects as an XMI document through an XMLWriter. Each object is typed through the meta
 * model provider; references are written as href (long) or xmi:idref, composites nested.
 */
public abstract class XMIWriter
{
  private XMIMetaModelProvider m_provider;
  private XMLWriter m_xmlWriter;
  /**
   * When true, references are written as href, otherwise as xmi:idref; either way the text is the
   * value's toString.
   */
  private boolean m_longReferences;

  public void setMetaModelProvider(XMIMetaModelProvider provider)
  {
    m_provider = provider;
  }

  public void setXMLWriter(XMLWriter writer)
  {
    m_xmlWriter = writer;
  }

  public void setLongReferences(boolean longReferences)
  {
    m_longReferences = longReferences;
  }

  /** @return The XMI namespace. */
  protected abstract String getXMINamespace();

  /** @return The XMI version. */
  protected abstract String getXMIVersion();

  /**
   * Writes the roots as one document and closes the output.
   */
  void write(Object[] roots) throws XMIException
  {
    XMIType[] types = new XMIType[roots.length];
    // Every namespace must be known before the first child is written, because XMLWriter adds
    // attributes to the open start tag. The map keeps first-seen order, and a prefix seen again
    // keeps its position but takes the later URI.
    LinkedHashMap<String, String> namespaces = new LinkedHashMap<String, String>();
    for (int i = 0; i < roots.length; i++)
    {
      types[i] = m_provider.getTypeForInstance(roots[i]);
      if (types[i] == null)
        throw new XMIException("No type for " + roots[i], null, 1);
      addNamespaces(types[i], roots[i], namespaces);
    }
    m_xmlWriter.startDocument();
    m_xmlWriter.startElement("xmi:XMI");
    m_xmlWriter.attribute("xmi:version", getXMIVersion());
    m_xmlWriter.attribute("xmlns:xmi", getXMINamespace());
    for (Map.Entry<String, String> namespace : namespaces.entrySet())
      m_xmlWriter.attribute("xmlns:" + namespace.getKey(), namespace.getValue());
    for (int i = 0; i < roots.length; i++)
    {
      // writeObject ends the element it is given, so this loop has no endElement of its own; the
      // one below closes xmi:XMI.
      m_xmlWriter.startElement(qualifiedName(types[i]));
      writeObject(types[i], roots[i]);
    }
    m_xmlWriter.endElement();
    try
    {
      m_xmlWriter.close();
    }
    catch (IOException e)
    {
      throw new XMIException(e.getMessage(), e, 2);
    }
  }

  /**
   * Adds the namespace of an object's type, and those of the objects nested in it.
   */
  private void addNamespaces(XMIType type, Object instance, Map<String, String> namespaces)
    throws XMIException
  {
    XMIMetaModel metamodel = type.getMetaModel();
    namespaces.put(metamodel.getNSPrefix(), metamodel.getNSURI());
    for (XMIProperty property : type.getProperties())
    {
      if (property.getPropertyType() != XMIPropertyType.COMPOSITE)
        continue;
      for (Object v : values(property.getValue(instance)))
      {
        // A String held in a composite is written as a reference rather than nested, so it adds no
        // namespace.
        if (!(v instanceof String))
          addNamespaces(m_provider.getTypeForInstance(v), v, namespaces);
      }
    }
  }

  private static Object[] values(Object value)
  {
    // An array gives its elements, null gives none, and any other value is a single element.
    return value instanceof Object[] ? (Object[])value :
      value == null ? new Object[0] : new Object[] { value };
  }

  private String qualifiedName(XMIType type)
  {
    return type.getMetaModel().getNSPrefix() + ":" + ((DefaultXMIType)type).getName();
  }

  /**
   * Writes the attributes and content of an object whose start tag is open, then ends it.
   */
  private void writeObject(XMIType type, Object instance) throws XMIException
  {
    Collection<? extends XMIProperty> properties = type.getProperties();
    LinkedHashMap<XMIProperty, Object> elements = new LinkedHashMap<XMIProperty, Object>();
    for (XMIProperty property : properties)
    {
      // The ID property is written neither as an attribute nor as an element.
      if (property.getPropertyType() == XMIPropertyType.ID)
        continue;
      Object value = property.getValue(instance);
      switch (property.getPropertyType())
      {
        case UUID:
          if (value != null)
            m_xmlWriter.attribute("xmi:uuid", value.toString());
          break;
        case PRIMITIVE:
        case ENUMERATION:
          // Multivalued primitives and enumerations fall through to the default case and become
          // one child element per value.
          if (!property.isMultivalued())
          {
            if (value != null)
              m_xmlWriter.attribute(property.getName(), value.toString());
            break;
          }
        default:
          elements.put(property, value);
      }
    }
    // Child elements come after all attributes, because the first startElement closes this
    // object's start tag; they follow the order of getProperties.
    for (Map.Entry<XMIProperty, Object> element : elements.entrySet())
    {
      XMIProperty property = element.getKey();
      for (Object v : values(element.getValue()))
      {
        m_xmlWriter.startElement(property.getName());
        // Strings in composites and all reference values reach the last branch and become an empty
        // element with an href or xmi:idref attribute.
        if (property.getPropertyType() == XMIPropertyType.PRIMITIVE ||
            property.getPropertyType() == XMIPropertyType.ENUMERATION)
          m_xmlWriter.text(v.toString());
        else if (property.getPropertyType() == XMIPropertyType.COMPOSITE && !(v instanceof String))
        {
          // A nested object is typed from its own instance, so its xmi:type can name a subtype of
          // the property's type.
          XMIType valueType = m_provider.getTypeForInstance(v);
          m_xmlWriter.attribute("xmi:type", qualifiedName(valueType));
          writeObject(valueType, v);
          // writeObject has already ended this element, so the endElement below must be skipped.
          continue;
        }
        else
          m_xmlWriter.attribute(m_longReferences ? "href" : "xmi:idref", v.toString());
        m_xmlWriter.endElement();
      }
    }
    m_xmlWriter.endElement();
  }
}
