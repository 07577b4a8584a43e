/*
 * Loads CMOF documents into a MetaModelManager and checks what it builds. The checks cover the
 * example library's classes and properties, the root Object's fixed indexes, and hrefs resolved
 * between the documents of one load set. They also cover enumeration reading under another locale,
 * logging of a failed load, and the bean interchanger's type lookup. Documents are either the
 * example file or small XMI strings written to a temporary folder.
 */
package oracle.mof.cmof;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.mof.metamodel.MOFObject;
import oracle.mof.metamodel.MetaPackage_;
import oracle.mof.xmi.XMIBeanInterchanger;
import oracle.mof.xmi.XMIException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class MetaModelManagerTest
{
  /**
   * The library metamodel's namespace; element ids are this string plus "#" plus the xmi:id.
   */
  static final String LIBRARY = "http://example.com/mof/library";

  /**
   * Adds each file, in the given order, to one load set of a fresh manager, so that hrefs between
   * them can resolve.
   */
  static MetaModelManager load(File... files) throws Exception
  {
    MetaModelManager manager = new MetaModelManager();
    MetaModelManager.CMOFXMISet set = manager.createLoadSet();
    for (File file : files)
      set.addDocument(file.toURI().toURL());
    return manager;
  }

  @Test
  public void loadsTheExampleMetamodel() throws Exception
  {
    MetaModelManager manager = load(new File("library.xmi"));
    CMOFPackage library = manager.getMetaModel(LIBRARY);
    assertEquals("Library", library.getName());
    CMOFClass shelf = (CMOFClass)manager.getElement(LIBRARY + "#Shelf");
    CMOFClass book = (CMOFClass)manager.getElement(LIBRARY + "#Book");
    assertSame(library, shelf.getMetaModel());
    assertEquals("example.library", library.getTag("oracle.mof.generator.Package").getValue());

    // Every class without a superclass inherits the root Object
    CMOFClass object = manager.getElement(MOFObject.ELEMENT$);
    // Shelf declares no superclass, so its only superclass is the root Object.
    assertEquals(Arrays.asList(object), shelf.getSuperClasses());
    assertTrue(MOFObject.ELEMENT$.isSuperTypeOf(book));
    assertTrue(book.hasAttribute(MOFObject.UUID));

    // Association ends become opposites; composite ends subset contained/container
    CMOFProperty books = (CMOFProperty)manager.getElement(LIBRARY + "#Shelf-books");
    CMOFProperty bookShelf = (CMOFProperty)manager.getElement(LIBRARY + "#Book-shelf");
    assertSame(bookShelf, books.getOpposite());
    assertSame(books, bookShelf.getOpposite());
    assertEquals(Arrays.asList(manager.getElement(MOFObject.CONTAINED)), books.getSubsettedProperties());
    assertEquals(Arrays.asList(manager.getElement(MOFObject.CONTAINER)), bookShelf.getSubsettedProperties());

    // Unset multiplicity is [1..1]
    CMOFProperty name = (CMOFProperty)manager.getElement(LIBRARY + "#Shelf-name");
    // Shelf-name has no multiplicity set, hence [1..1]. The books end is [0..*], with the
    // unbounded upper reported as Integer.MAX_VALUE, and Book-shelf is [0..1].
    assertEquals(Arrays.asList(1, 1, 0, Integer.MAX_VALUE, 0, 1),
      Arrays.asList(name.getLower(), name.getUpper(), books.getLower(), books.getUpper(),
                    bookShelf.getLower(), bookShelf.getUpper()));

    DynamicClass dynamic = manager.getDynamicClass(book);
    // The dynamic class is cached for each class, so a second call returns the same object.
    assertSame(dynamic, manager.getDynamicClass(book));
    CMOFProperty featuredOn = (CMOFProperty)manager.getElement(LIBRARY + "#A_featured_featuredOn-featuredOn");
    // Book's only end is featuredOn, and Shelf has none.
    assertEquals(Arrays.asList(featuredOn), new ArrayList<>(dynamic.getEnds()));
    assertTrue(manager.getDynamicClass(shelf).getEnds().isEmpty());
  }

  @Test
  public void rootConstantsResolve()
  {
    MetaModelManager manager = new MetaModelManager();
    CMOFClass object = manager.getElement(MOFObject.ELEMENT$);
    // The root Object is class 0, and its four attributes take indexes 0 to 3 in the order uuid,
    // metaclass, contained, container.
    assertEquals(0, object.getClassIndex());
    assertNotNull(manager.getElement(MetaPackage_.ELEMENT$));
    assertEquals(Arrays.asList(0, 1, 2, 3),
      Arrays.asList(object.getAttributeIndex(MOFObject.UUID), object.getAttributeIndex(MOFObject.META_CLASS),
                    object.getAttributeIndex(MOFObject.CONTAINED), object.getAttributeIndex(MOFObject.CONTAINER)));
  }

  /**
   * Opens the XMI wrapper with the cmof prefix but never closes it. The tests append a package and
   * the closing tag, while the failed-load test uses it alone.
   */
  private static final String HEAD =
    "<xmi:XMI xmi:version='2.1' xmlns:xmi='http://schema.omg.org/spec/XMI/2.1' " +
    "xmlns:cmof='http://schema.omg.org/spec/MOF/2.0/cmof.xml'>";

  @Test
  public void referencesResolveAcrossTheDocumentsOfASet(@TempDir Path dir) throws Exception
  {
    // a.xmi defines the abstract class X in package urn:a.
    Path a = Files.writeString(dir.resolve("a.xmi"), HEAD +
      "<cmof:Package xmi:id='A' name='A' uri='urn:a'>" +
      "<ownedMember xmi:type='cmof:Class' xmi:id='X' name='X' isAbstract='true'/></cmof:Package></xmi:XMI>");
    // Y names X by a document-relative href. Z names X by a namespace href and Y by a
    // same-document fragment, and carries an xmi:Extension whose content the reader skips.
    Path b = Files.writeString(dir.resolve("b.xmi"), HEAD +
      "<cmof:Package xmi:id='B' name='B' uri='urn:b'>" +
      "<ownedMember xmi:type='cmof:Class' xmi:id='Y' name='Y'><superClass href='a.xmi#X'/></ownedMember>" +
      "<ownedMember xmi:type='cmof:Class' xmi:id='Z' name='Z'><superClass href='urn:a#X'/>" +
      "<superClass href='#Y'/><xmi:Extension><anything/></xmi:Extension></ownedMember>" +
      "</cmof:Package></xmi:XMI>");
    // b is added before a, so its hrefs point at a document that has not yet been read.
    MetaModelManager manager = load(b.toFile(), a.toFile());
    CMOFClass x = (CMOFClass)manager.getElement("urn:a#X");
    CMOFClass y = (CMOFClass)manager.getElement("urn:b#Y");
    CMOFClass z = (CMOFClass)manager.getElement("urn:b#Z");
    assertTrue(x.isAbstract());
    assertEquals(Arrays.asList(x), y.getSuperClasses());
    // Superclasses keep their document order.
    assertEquals(Arrays.asList(x, y), z.getSuperClasses());
    assertTrue(z.isTypeOf(x));

    // Documents named through ".." still match the hrefs between them
    Files.createDirectory(dir.resolve("w"));
    // Both files are named through a path containing "..", and the hrefs between them must still
    // resolve.
    manager = load(dir.resolve("w/../b.xmi").toFile(), dir.resolve("w/../a.xmi").toFile());
    assertEquals(Arrays.asList(manager.getElement("urn:a#X")),
      new ArrayList<>(((CMOFClass)manager.getElement("urn:b#Y")).getSuperClasses()));
  }

  @Test
  public void parameterDirectionsReadInATurkishLocale(@TempDir Path dir) throws Exception
  {
    Path a = Files.writeString(dir.resolve("a.xmi"), HEAD +
      "<cmof:Package xmi:id='A' name='A' uri='urn:a'><ownedMember xmi:type='cmof:Class' xmi:id='X' name='X'>" +
      "<ownedOperation xmi:id='X-op' name='op'><ownedParameter xmi:id='X-op-p' name='p' direction='in'/>" +
      "</ownedOperation></ownedMember></cmof:Package></xmi:XMI>");
    Locale locale = Locale.getDefault();
    // In the Turkish locale, case conversion maps i to a dotted capital I, so reading "in" as IN
    // must not depend on the default locale's case rules.
    Locale.setDefault(new Locale("tr", "TR"));
    try
    {
      CMOFClass x = (CMOFClass)load(a.toFile()).getElement("urn:a#X");
      CMOFParameter p = x.getOwnedOperations().iterator().next().getOwnedParameters().iterator().next();
      assertEquals(CMOFParameterDirectionKind.IN, p.getDirection());
    }
    finally
    {
      // Restores the default locale so that later tests are unaffected.
      Locale.setDefault(locale);
    }
  }

  @Test
  public void aFailedLoadIsReported(@TempDir Path dir) throws Exception
  {
    List<Throwable> reported = new ArrayList<Throwable>();
    Handler handler = new Handler()
    {
      // Collects each log record's thrown exception, which is null when the record has none.
      public void publish(LogRecord record) { reported.add(record.getThrown()); }
      public void flush() { }
      public void close() { }
    };
    Logger.getLogger("oracle.mof").addHandler(handler);
    try
    {
      // HEAD alone leaves xmi:XMI unclosed, so parsing fails.
      Path broken = Files.writeString(dir.resolve("broken.xmi"), HEAD);
      // load returns normally: the failure is logged exactly once rather than thrown, and no urn:a
      // meta model exists.
      assertNull(load(broken.toFile()).getMetaModel("urn:a"));
      assertEquals(1, reported.size());
    }
    finally
    {
      // Removes the handler so that other tests' logging is not collected.
      Logger.getLogger("oracle.mof").removeHandler(handler);
    }
  }

  @Test
  public void onlyConcreteBeanClassesAreTypes() throws Exception
  {
    XMIBeanInterchanger cmof = new XMIBeanInterchanger("CMOF", "2.0", "cmof",
      "http://schema.omg.org/spec/MOF/2.0/cmof.xml", null, "oracle.mof.cmof.CMOF");
    assertNotNull(cmof.getTypeByName("Class"));
    // Classifier and an unknown name both throw XMIException instead of returning null, while
    // Class gives a type.
    assertThrows(XMIException.class, () -> cmof.getTypeByName("Classifier"));
    assertThrows(XMIException.class, () -> cmof.getTypeByName("Nothing"));
  }
}
