package oracle.mof.xmi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

/**
 * Writes an XML document, UTF-8 with an XML declaration, to a file: URL.
 */
public class XMLWriter
{
  /**
   * Where line breaks go.
   */
  public enum NewLines
  {
    /** Each element tag on its own line, but never inside an element that holds text. */
    ALL,
    /** No line breaks. */
    NONE
  }

  private NewLines m_newLines = NewLines.NONE;
  private int m_indent;
  private URL m_outputURL;
  private StringBuilder m_sb = new StringBuilder();
  private ArrayDeque<String> m_elements = new ArrayDeque<String>();
  /** A start tag is waiting for its attributes. */
  private boolean m_tagOpen;
  /** The current element holds text. */
  private boolean m_text;

  public XMLWriter()
  {
  }

  public void setNewLines(NewLines newLines)
  {
    m_newLines = newLines;
  }

  /**
   * @param indent The spaces for each level.
   */
  public void setIndent(int indent)
  {
    m_indent = indent;
  }

  public void setOutputURL(URL url)
  {
    m_outputURL = url;
  }

  void startDocument()
  {
    m_sb.setLength(0);
    m_sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
  }

  void startElement(String name)
  {
    closeTag();
    newLine(m_elements.size());
    m_sb.append('<').append(name);
    m_elements.push(name);
    m_tagOpen = true;
    m_text = false;
  }

  void attribute(String name, String value)
  {
    m_sb.append(' ').append(name).append("=\"");
    escape(value, true);
    m_sb.append('"');
  }

  void text(String text)
  {
    closeTag();
    escape(text, false);
    m_text = true;
  }

  void endElement()
  {
    String name = m_elements.pop();
    if (m_tagOpen)
      m_sb.append("/>");
    else
    {
      if (!m_text)
        newLine(m_elements.size());
      m_sb.append("</").append(name).append('>');
    }
    m_tagOpen = false;
    m_text = false;
  }

  /**
   * Writes the document to the output URL, creating the missing folders.
   */
  void close() throws IOException
  {
    newLine(0);
    File file;
    try
    {
      file = new File(m_outputURL.toURI());
    }
    catch (URISyntaxException e)
    {
      throw new IOException(e);
    }
    if (file.getParentFile() != null)
      file.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(file))
    {
      out.write(m_sb.toString().getBytes(StandardCharsets.UTF_8));
    }
  }

  private void closeTag()
  {
    if (m_tagOpen)
      m_sb.append('>');
    m_tagOpen = false;
  }

  private void newLine(int level)
  {
    if (m_newLines == NewLines.ALL)
    {
      m_sb.append('\n');
      for (int i = level * m_indent; i > 0; i--)
        m_sb.append(' ');
    }
  }

  /**
   * @param attribute Line breaks, carriage returns and tabs are written as character references,
   *                  which reading an attribute value keeps.
   */
  private void escape(String text, boolean attribute)
  {
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      switch (c)
      {
        case '&': m_sb.append("&amp;"); break;
        case '<': m_sb.append("&lt;"); break;
        case '>': m_sb.append("&gt;"); break;
        case '"': m_sb.append("&quot;"); break;
        case '\n':
        case '\r':
        case '\t':
          if (attribute)
          {
            m_sb.append("&#").append((int)c).append(';');
            break;
          }
        default: m_sb.append(c);
      }
    }
  }
}
