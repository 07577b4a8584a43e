package oracle.mof.xmi;

import org.xml.sax.SAXException;

/**
 * A failure to read, resolve or write an XMI document. Being a SAXException, it passes through
 * XMIReader.read unwrapped.
 */
public class XMIException extends SAXException
{
  /**
   * @param message The message.
   * @param cause The cause, or null.
   * @param code The kind of failure: 1 for a bad type, 2 for a failed load; nothing reads it back.
   */
  public XMIException(String message, Exception cause, int code)
  {
    super(message, cause);
  }
}
