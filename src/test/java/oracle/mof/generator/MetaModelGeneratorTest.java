/*
 * Runs the metamodel generator on library.xmi with a chosen genlet and checks what it produces.
 * The generated constants must compile and resolve against a separately loaded metamodel, the NLS
 * bundle must hold names and plural names, and bad arguments must print usage and end. List
 * switches are also checked for how they split. A subclass turns systemExit into an exception so a
 * failing run ends only the call, and output goes to a JUnit temporary folder.
 */
package oracle.mof.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.ToolProvider;

import oracle.mof.cmof.CMOFClass;
import oracle.mof.cmof.ClassConstant;
import oracle.mof.cmof.MetaModelManager;
import oracle.mof.cmof.PropertyConstant;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class MetaModelGeneratorTest
{
  /**
   * Package URI passed with -uri; the runs that expect success rely on library.xmi holding a
   * package with this URI.
   */
  static final String LIBRARY = "http://example.com/mof/library";

  /** Thrown where the program would exit. */
  static class Exit extends RuntimeException
  {
  }

  /**
   * Lets a run that would stop the JVM throw Exit instead, which assertThrows can catch.
   */
  static class Generator extends MetaModelGenerator
  {
    Generator(String... args)
    {
      super(args);
    }

    @Override
    protected void systemExit()
    {
      throw new Exit();
    }
  }

  @TempDir
  Path m_out;

  /**
   * Passes the genlet class name, the metamodel file (relative to the working directory), the
   * package URI and the output folder.
   */
  private void generate(String genlet)
  {
    new Generator("-genlet", genlet, "-xmi", "library.xmi", "-uri", LIBRARY,
                  "-d", m_out.toString()).generate();
  }

  @Test
  public void constantsCompileWithIndicesOfTheLoadedClasses() throws Exception
  {
    generate("oracle.mof.generator.ConstantsGenlet");
    Path dir = m_out.resolve("example/library");
    // Compiled classes go to the same temporary folder so the class loader below finds them, and
    // the test's own class path lets the sources see ClassConstant and PropertyConstant.
    List<String> args = new ArrayList<String>(Arrays.asList("-d", m_out.toString(),
      "-cp", System.getProperty("java.class.path")));
    String[] names = dir.toFile().list();
    // File.list gives no order, so the names are sorted before being compared with the expected
    // list.
    Arrays.sort(names);
    assertEquals(Arrays.asList("Book.java", "Comic.java", "MetaPackage_.java", "Publication.java",
                               "Shelf.java"), Arrays.asList(names));
    for (String name : names)
      args.add(dir.resolve(name).toString());
    // The system compiler returns 0 on success; the null streams leave it on the standard streams.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));

    // The parent loader is the test's own, so ClassConstant and PropertyConstant in the generated
    // classes are the same types the casts below use.
    try (URLClassLoader loader = new URLClassLoader(new URL[] { m_out.toUri().toURL() },
                                                    getClass().getClassLoader()))
    {
      Class<?> shelf = loader.loadClass("example.library.Shelf");
      ClassConstant element = (ClassConstant)shelf.getField("ELEMENT$").get(null);
      PropertyConstant<?, ?, ?> books = (PropertyConstant<?, ?, ?>)shelf.getField("BOOKS").get(null);
      MetaModelManager manager = new MetaModelManager();
      // A fresh manager loads the XMI itself, so the constants must resolve against a manager that
      // did not generate them.
      manager.createLoadSet().addDocument(new File("library.xmi").toURI().toURL());
      CMOFClass shelfClass = manager.getElement(element);
      assertTrue(element.isSuperTypeOf(shelfClass));
      assertTrue(shelfClass.hasAttribute(books));
      assertEquals("books", shelfClass.getLocalAttribute(books).getName());
    }
  }

  @Test
  public void nlsFileHasNamesAndPluralNames() throws Exception
  {
    generate("oracle.mof.generator.NLSGenlet");
    List<String> lines = Files.readAllLines(m_out.resolve("example/library/LibraryBundle.rts"));
    // "Shelfs" shows plural names are formed by adding "s".
    assertTrue(lines.containsAll(Arrays.asList("Library.name=Library", "Shelf.name=Shelf",
      "Shelf.pluralname=Shelfs", "Book.pluralname=Books", "Book-title.name=Title")), lines.toString());
  }

  @Test
  public void badInputEndsInUsage()
  {
    // Each case lacks or breaks one thing: no -d, a URI not in the file, an unknown genlet class,
    // a missing file, no -xmi, -d given twice, a value with no switch, and a lone word.
    String[][] cases = {
      { "-genlet", "oracle.mof.generator.ConstantsGenlet", "-xmi", "library.xmi", "-uri", LIBRARY },
      { "-genlet", "oracle.mof.generator.ConstantsGenlet", "-xmi", "library.xmi", "-uri", "http://none", "-d", "x" },
      { "-genlet", "no.such.Genlet", "-xmi", "library.xmi", "-uri", LIBRARY, "-d", "x" },
      { "-genlet", "oracle.mof.generator.ConstantsGenlet", "-xmi", "missing.xmi", "-uri", LIBRARY, "-d", "x" },
      { "-genlet", "oracle.mof.generator.ConstantsGenlet", "-uri", LIBRARY, "-d", "x" },
      { "-d", "x", "-d", "y" },
      { "-d", "x", "y" },
      { "orphan" },
    };
    PrintStream err = System.err;
    try
    {
      for (String[] args : cases)
      {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // A new buffer for each case, so the usage check sees only that run's output.
        System.setErr(new PrintStream(buffer, true));
        assertThrows(Exit.class, () -> new Generator(args).generate(), Arrays.toString(args));
        assertTrue(buffer.toString().contains("MetaModelGenerator -genlet"), buffer.toString());
      }
    }
    finally
    {
      System.setErr(err);
    }
  }

  @Test
  public void listSwitchesSplitOnSemicolons()
  {
    // "-uri" is last, so it has no value.
    MetaModelGenerator generator = new Generator("-xmi", "a;;b;", "-uri");
    // "a;;b;" keeps the empty item between the two separators but drops the one after the trailing
    // separator.
    assertEquals(Arrays.asList("a", "", "b"), generator.split("-xmi"));
    // A switch with no value and a switch never given both yield an empty list.
    assertEquals(Arrays.asList(), generator.split("-uri"));
    assertEquals(Arrays.asList(), generator.split("-d"));
  }
}
