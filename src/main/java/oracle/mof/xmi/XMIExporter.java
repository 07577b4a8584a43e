package oracle.mof.xmi;

/**
 * Exports objects as one XMI document.
 */
public class XMIExporter
{
  private XMIWriter m_writer;
  private Object[] m_roots;

  public XMIExporter(XMIWriter writer, Object[] roots)
  {
    m_writer = writer;
    m_roots = roots;
  }

  /**
   * Writes the roots and closes the output.
   */
  public void export() throws XMIException
  {
    m_writer.write(m_roots);
  }
}
