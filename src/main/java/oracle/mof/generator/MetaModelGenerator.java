/*
 * Command-line driver that parses dash-prefixed switches into a map, resolves semicolon-separated
 * lists for -genlet, -xmi and -uri, loads the XMI documents into a metamodel manager's load set,
 * and hands each requested metamodel package to each genlet. generate reads only the switch map
 * filled by the constructor, so it must run after construction. Every usage error goes through
 * showSyntax, which prints the usage line and calls the overridable systemExit.
 */
package oracle.mof.generator;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.mof.cmof.CMOFPackage;
import oracle.mof.cmof.MetaModelManager;

/**
 * This class implements the Generator framework for MetaModel classes.  A callback is made to registered MetaModelGenlets
 * providing the opportunity for the client to integrate with the MOF framework.
 */
public class MetaModelGenerator
{
  private HashMap<String,String> m_switches = new HashMap<String,String>();
  private ArrayList<MetaModelGenlet> m_genlets = new ArrayList<MetaModelGenlet>();
  private ArrayList<URL> m_documents = new ArrayList<URL>();
  private ArrayList<String> m_uris;
  
  /**
   * An argument starting with '-' becomes the current switch with an empty value, and the next
   * plain argument replaces that value. A repeated switch or a second plain argument is rejected,
   * and so is a plain argument before any switch, because put returns null there and null is not
   * the empty string.
   */
  public MetaModelGenerator(String... args)
  {
    String swtch = "";
    int i = 0;
    while( i < args.length )
    {
      String arg = args[i++];
      if( arg.length() == 0 )
        showSyntax("Zero length argument");
      if( arg.charAt(0) == '-' )
      {
        swtch = arg;
        if( m_switches.put(swtch,"") != null )
          showSyntax("Duplicate switch: "+swtch);
      }
      else
      {
        Object oldValue = m_switches.put(swtch,arg);
        if( !"".equals(oldValue) )
          showSyntax("Multivalued switch: "+swtch);
      }
    }
  }
  
  public void generate()
  {
    for( String genlet : split("-genlet") )
    {
      try
      {
        // Each genlet class needs a public no-argument constructor; any failure to load, build or
        // cast it is reported as an invalid genlet.
        m_genlets.add((MetaModelGenlet)Class.forName(genlet).newInstance());
      }
      catch( Exception e )
      {
        showSyntax("Invalid genlet: "+genlet);
      }
    }
    if( m_genlets.size() == 0 )
      showSyntax("Missing genlets");
    
    for( String document : split("-xmi") )
      m_documents.add(createURL(document));
    if( m_documents.size() == 0 )
      showSyntax("Missing documents");
    
    m_uris = split("-uri");
    if( m_uris.size() == 0 )
      showSyntax("Missing metamodel uris");
    
    MetaModelManager manager = new MetaModelManager();
    MetaModelManager.CMOFXMISet loadSet = manager.createLoadSet();
    for( URL document : m_documents )
      loadSet.addDocument(document);
    for( MetaModelGenlet genlet : m_genlets )
    {
      for( String uri : m_uris )
      {
        CMOFPackage metamodel = manager.getMetaModel(uri);
        if( metamodel == null )
          showSyntax("No such metamodel: "+uri);
        genlet.generate(this, metamodel);
      }
    }
  }
  
  public void showSyntax(String message)
  {
    System.err.println(message);
    System.err.print("MetaModelGenerator ");
    System.err.print("-genlet <Classname>[;<Classname>]* ");
    System.err.print("-xmi <Document URL>[;<Document URL>]* ");
    System.err.println("-uri <MetaModel URI>[;<MetaModel URI>]* ");
    systemExit();
  }
  
  /**
   * A subclass can override this so the JVM is not ended; showSyntax then returns and its caller
   * carries on.
   */
  protected void systemExit()
  {
    System.exit(1);
  }
  
  public String getSwitch(String swtch)
  {
    return m_switches.get(swtch);
  }
  
  /**
   * Returns an empty list when the switch is absent. For "a;;b;" it yields "a", "" and "b": pos
   * moves past each semicolon, and a trailing piece is added only when text remains after the last
   * one.
   */
  public ArrayList<String> split(String swtch)
  {
    ArrayList<String> result = new ArrayList<String>();
    String list = getSwitch(swtch);
    if( list != null )
    {
      int pos = 0;
      for(int nextSemicolon = list.indexOf(';'); nextSemicolon != -1; nextSemicolon = list.indexOf(';',pos = nextSemicolon + 1) )
        result.add(list.substring(pos,nextSemicolon));
      if( pos < list.length() )
        result.add(list.substring(pos));
    }
    return result;
  }
  
  /**
   * Tries the spec as a file path, then as a class-path resource, then as a general URL, and
   * returns the first that exists.
   */
  public URL createURL(String urlSpec)
  {
    URL url = URLFactory.newFileURL(urlSpec);
    if( URLFileSystem.exists(url) )
      return url;
    url = getClass().getResource(urlSpec);
    if( URLFileSystem.exists(url) )
      return url;
    url = URLFactory.newURL(urlSpec);
    if( URLFileSystem.exists(url) )
      return url;
    showSyntax("Invalid URL: "+urlSpec);
    return null;
  }

  public static void main(String[] args)
  {
    new MetaModelGenerator(args).generate();
  }
}
