/*
 * Parses an XMI document with a namespace-aware SAX parser and turns its elements into calls on an
 * XMIModelBuilder. The inner Handler keeps a stack of Frames, one per element it reads, so each
 * child element is matched against a property of the object in the frame above it. Elements it
 * cannot place start a skipped subtree, which is counted by depth rather than stacked. Objects get
 * their types from the provider, which must be set before read. The same reader can read further
 * documents, since each read builds a new Handler.
 */
package oracle.mof.xmi;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads XMI 2.1 documents and hands what it reads to an XMIModelBuilder. Objects are typed through
 * the meta model provider; one reader reads any number of documents.
 */
public class XMIReader
{
  /** The XMI namespace */
  public static final String XMI_NS = "http://schema.omg.org/spec/XMI/2.1";

  private XMIMetaModelProvider m_provider;

  public XMIReader()
  {
  }

  public void setMetaModelProvider(XMIMetaModelProvider provider)
  {
    m_provider = provider;
  }

  /**
   * Reads one document.
   *
   * @param builder The builder that receives the document.
   * @param inputSource A stream with a system id, or a system id alone.
   * @return What builder.endDocument returns.
   */
  public Object read(XMIModelBuilder<?> builder, InputSource inputSource) throws SAXException
  {
    // The handler is built for each read, so frames, prefix bindings and the skip depth never
    // carry over from an earlier document.
    Handler handler = new Handler(builder);
    // The builder hears of the document before parsing starts. endDocument is reached only when
    // the parse returns normally, so any exception leaves the builder without that call.
    builder.startDocument(this, inputSource);
    try
    {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // Namespace awareness fills in uri and localName, which every check against XMI_NS relies
      // on. It also delivers the prefix mapping events that getType resolves xmi:type against.
      factory.setNamespaceAware(true);
      XMLReader reader = factory.newSAXParser().getXMLReader();
      reader.setContentHandler(handler);
      reader.setErrorHandler(handler);
      // XMIExceptions raised by the handler, including those from fatalError, are SAXExceptions
      // and leave read unchanged.
      reader.parse(inputSource);
    }
    catch (IOException | ParserConfigurationException e)
    {
      // Only I/O and parser setup failures are wrapped here, with kind 2.
      throw new XMIException(e.getMessage(), e, 2);
    }
    return builder.endDocument();
  }

  /**
   * One open element: an object, a value property collecting text, or one skipped.
   */
  private static class Frame
  {
    /**
     * Set only for the xmi:XMI element, whose children are read as top-level objects.
     */
    boolean m_wrapper;
    /**
     * m_instance and m_type describe an object frame. The three fields below describe a frame
     * collecting text for a value property. A frame with neither kind of field set is the wrapper.
     */
    Object m_instance;
    XMIType m_type;
    XMIProperty m_valueProperty;
    Object m_valueOwner;
    StringBuilder m_text;
  }

  private class Handler extends DefaultHandler
  {
    private XMIModelBuilder<?> m_builder;
    private Locator m_locator;
    private ArrayDeque<Frame> m_frames = new ArrayDeque<Frame>();
    /**
     * Each prefix has its own stack, because a nested declaration shadows an outer one and
     * endPrefixMapping pops back to it; getType peeks the innermost binding.
     */
    private HashMap<String, ArrayDeque<String>> m_prefixes = new HashMap<String, ArrayDeque<String>>();
    /** Depth of a skipped subtree; 0 when reading. */
    private int m_skip;

    Handler(XMIModelBuilder<?> builder)
    {
      m_builder = builder;
    }

    @Override
    public void setDocumentLocator(Locator locator)
    {
      m_locator = locator;
    }

    @Override
    public void startPrefixMapping(String prefix, String uri)
    {
      m_prefixes.computeIfAbsent(prefix, p -> new ArrayDeque<String>()).push(uri);
    }

    @Override
    public void endPrefixMapping(String prefix)
    {
      m_prefixes.get(prefix).pop();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
      throws SAXException
    {
      // Inside a skipped subtree only the depth is counted and no frame is pushed, so endElement
      // must decrement instead of popping. For example, an xmi:Extension holding one empty element
      // goes 1, 2, back to 1, then 0 at the Extension's end tag.
      if (m_skip > 0)
      {
        m_skip++;
        return;
      }
      Frame parent = m_frames.peek();
      Frame frame = new Frame();
      // Any XMI-namespace element other than a top-level xmi:XMI is skipped together with all its
      // content.
      if (XMI_NS.equals(uri))
      {
        // xmi:XMI wraps the content; xmi:Documentation, xmi:Extension and the rest are skipped
        if (parent == null && "XMI".equals(localName))
        {
          m_builder.setXMIVersion(attributes.getValue(XMI_NS, "version"));
          frame.m_wrapper = true;
          m_frames.push(frame);
        }
        else
          m_skip = 1;
        return;
      }
      // A value property's element holds only text, so any element nested in it is skipped.
      if (parent != null && parent.m_valueProperty != null)
      {
        m_skip = 1;
        return;
      }
      // With no wrapper, the document's root element is itself an object, and its own xmi:version
      // attribute gives the version.
      if (parent == null || parent.m_wrapper)
      {
        // A top-level object, typed by its namespace
        if (parent == null)
          m_builder.setXMIVersion(attributes.getValue(XMI_NS, "version"));
        // An element whose namespace has no meta model is skipped rather than failing the read.
        XMIMetaModel metamodel = m_provider.getMetaModel(uri);
        if (metamodel == null)
        {
          m_skip = 1;
          return;
        }
        readObject(frame, metamodel.getTypeByName(localName), null, null, attributes);
      }
      else
      {
        // The element's local name selects a property of the parent object.
        XMIProperty property = findProperty(parent.m_type, localName);
        if (property == null)
        {
          m_skip = 1;
          return;
        }
        // href is checked before xmi:idref, so an element carrying both is recorded as an href
        // only.
        String href = attributes.getValue("href");
        String idref = attributes.getValue(XMI_NS, "idref");
        switch (property.getPropertyType())
        {
          case REFERENCE:
          case COMPOSITE:
            if (href != null)
              m_builder.addHref(m_locator, parent.m_instance, property, href);
            else if (idref != null)
              m_builder.addIdref(m_locator, parent.m_instance, property, idref);
            else
            {
              // Only an element with neither attribute is a nested object, typed by xmi:type or
              // else by the property's declared type; the break leaves the switch so that its
              // frame is pushed.
              readObject(frame, getType(attributes, property), parent.m_instance, property,
                         attributes);
              break;
            }
            // A reference element is recorded from its attributes alone, so its content is skipped
            // and it gets no frame.
            m_skip = 1;
            return;
          // Primitive, enumeration, id and uuid properties written as elements collect their text
          // until the end tag.
          default:
            frame.m_valueProperty = property;
            frame.m_valueOwner = parent.m_instance;
            frame.m_text = new StringBuilder();
        }
      }
      m_frames.push(frame);
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
      // SAX may split one text node over several calls, so text is appended. Text in object frames
      // and in skipped subtrees is dropped.
      Frame frame = m_frames.peek();
      if (m_skip == 0 && frame != null && frame.m_text != null)
        frame.m_text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
      if (m_skip > 0)
      {
        m_skip--;
        return;
      }
      Frame frame = m_frames.pop();
      // The value is passed untrimmed, so whitespace around the text reaches the property.
      if (frame.m_valueProperty != null)
        addValue(frame.m_valueProperty, frame.m_valueOwner, frame.m_text.toString());
    }

    @Override
    public void fatalError(org.xml.sax.SAXParseException e) throws SAXException
    {
      // Parse errors become kind-2 XMIExceptions, which stop the parse.
      throw new XMIException(e.getMessage(), e, 2);
    }

    /**
     * Creates the object, sets its id, uuid and attributes, and hands it to the builder.
     */
    private void readObject(Frame frame, XMIType type, Object owner, XMIProperty property,
                            Attributes attributes) throws SAXException
    {
      // A null type, for example from a property with no declared type and no xmi:type, fails the
      // read.
      if (type == null)
        throw error("No type for element " + (property == null ? "" : property.getName()));
      Object instance = type.createInstance(m_locator);
      frame.m_instance = instance;
      frame.m_type = type;
      String id = attributes.getValue(XMI_NS, "id");
      if (id != null)
      {
        // The id is registered with the builder even when the type has no ID property; in that
        // case addValue ignores the null property.
        addValue(findProperty(type, XMIPropertyType.ID), instance, id);
        m_builder.addInstanceById(id, instance);
      }
      String uuid = attributes.getValue(XMI_NS, "uuid");
      if (uuid != null)
      {
        addValue(findProperty(type, XMIPropertyType.UUID), instance, uuid);
        m_builder.addInstanceByUUID(uuid, instance);
      }
      // Namespace-qualified attributes such as xmi:id and xmi:type are handled elsewhere and
      // skipped here, and unknown names are ignored.
      for (int i = 0; i < attributes.getLength(); i++)
      {
        if (attributes.getURI(i).length() > 0)
          continue;
        XMIProperty attributeProperty = findProperty(type, attributes.getLocalName(i));
        if (attributeProperty == null)
          continue;
        String value = attributes.getValue(i);
        switch (attributeProperty.getPropertyType())
        {
          case REFERENCE:
          case COMPOSITE:
            // A reference-valued attribute holds a whitespace-separated list of xmi:ids. For
            // example, " a  b " trims to "a  b" and splits into a and b. An empty value splits
            // into one empty token, which the length check drops.
            for (String token : value.trim().split("\\s+"))
            {
              if (token.length() > 0)
                m_builder.addIdref(m_locator, instance, attributeProperty, token);
            }
            break;
          case PRIMITIVE:
          case ENUMERATION:
            addValue(attributeProperty, instance, value);
            break;
          // An unqualified attribute that matches the ID or UUID property is ignored; only xmi:id
          // and xmi:uuid set those properties.
          default:
        }
      }
      // The builder receives the object after its attributes are set but before any of its child
      // elements are read.
      m_builder.addInstance(m_locator, owner, property, instance);
    }

    /**
     * The type named by xmi:type, else the property's type.
     */
    private XMIType getType(Attributes attributes, XMIProperty property) throws XMIException
    {
      String xmiType = attributes.getValue(XMI_NS, "type");
      if (xmiType == null)
        return property.getType();
      // "cmof:Class" splits into the prefix cmof and the name Class. With no colon, the prefix is
      // the empty default-namespace prefix and substring(colon + 1) is the whole value.
      int colon = xmiType.indexOf(':');
      String prefix = colon == -1 ? "" : xmiType.substring(0, colon);
      ArrayDeque<String> namespaces = m_prefixes.get(prefix);
      // A prefix that was never declared, or whose declarations have all ended, has no namespace
      // and fails the read, as does a namespace with no meta model.
      XMIMetaModel metamodel = namespaces == null || namespaces.isEmpty() ? null :
        m_provider.getMetaModel(namespaces.peek());
      if (metamodel == null)
        throw error("Unknown namespace for xmi:type " + xmiType);
      return metamodel.getTypeByName(xmiType.substring(colon + 1));
    }

    private XMIProperty findProperty(XMIType type, String name) throws XMIException
    {
      // The first property with the name wins. The ID property, whose name is null, is never
      // matched here.
      for (XMIProperty property : type.getProperties())
      {
        if (name.equals(property.getName()))
          return property;
      }
      return null;
    }

    private XMIProperty findProperty(XMIType type, XMIPropertyType propertyType)
      throws XMIException
    {
      for (XMIProperty property : type.getProperties())
      {
        // Returns the first property of the kind, or null when the type has none.
        if (property.getPropertyType() == propertyType)
          return property;
      }
      return null;
    }

    private void addValue(XMIProperty property, Object instance, String value) throws XMIException
    {
      if (property == null)
        return;
      try
      {
        // A property that cannot take the text throws a RuntimeException, which is reported as a
        // kind-2 XMIException carrying the document location.
        property.addValue(instance, value);
      }
      catch (RuntimeException e)
      {
        throw new XMIException(message("Bad value " + value + " for " + property.getName()), e, 2);
      }
    }

    private XMIException error(String message)
    {
      return new XMIException(message(message), null, 2);
    }

    private String message(String message)
    {
      // Without a locator the message stays bare; otherwise it ends with the system id and line,
      // for example "Bad value x for size at file:/a.xmi:12".
      return m_locator == null ? message :
        message + " at " + m_locator.getSystemId() + ":" + m_locator.getLineNumber();
    }
  }
}
