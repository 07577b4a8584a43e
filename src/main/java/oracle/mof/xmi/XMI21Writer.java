/*
 * Gives XMIWriter the XMI namespace shared with XMIReader and the version 2.1.
 */
package oracle.mof.xmi;

/**
 * Writes XMI 2.1.
 */
public class XMI21Writer extends XMIWriter
{
  public XMI21Writer()
  {
  }

  protected String getXMINamespace()
  {
    return XMIReader.XMI_NS;
  }

  protected String getXMIVersion()
  {
    return "2.1";
  }
}
