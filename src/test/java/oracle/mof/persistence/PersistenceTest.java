/*
 * Checks how a facility over a folder is saved to files and read back. Each shelf root gets a file
 * named after the shelf, beside model.facility, and edits, renames and deletes show up in those
 * files. A reopened library holds the same shelves, and a reference across files is resolved
 * through the index. Outside edits are read again, odd characters round-trip, a malformed file
 * gives no storage, a failed write is retried, and a UUID changed in storage still finds its
 * object. create builds the sample data and is also used by the index tests.
 */
package oracle.mof.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

import oracle.mof.Library;
import oracle.mof.cmof.CMOFClass;
import oracle.mof.cmof.CMOFProperty;
import oracle.mof.model.FacilityObject;
import oracle.mof.model.FeatureListener;
import oracle.mof.model.Transaction;
import oracle.mof.model.TransactionObject;
import oracle.mof.metamodel.MOFObject;
import oracle.mof.storage.ObjectStorage;
import oracle.mof.storage.ResourceStorage;
import oracle.mof.xmi.XMIException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PersistenceTest
{
  @TempDir
  Path m_dir;

  /**
   * Sorted names of the temporary folder, since File.list gives no order.
   */
  private List<String> files() throws Exception
  {
    String[] names = m_dir.toFile().list();
    Arrays.sort(names);
    return Arrays.asList(names);
  }

  /**
   * The shelves of a facility over the folder, by name, each with its books' titles.
   */
  private TreeMap<String, List<String>> shelves(Library library)
  {
    // A TreeMap keeps keys sorted, so two summaries compare equal whatever order the roots come
    // in.
    TreeMap<String, List<String>> shelves = new TreeMap<String, List<String>>();
    for (FacilityObject root : library.facility.getRoots())
    {
      List<String> titles = new ArrayList<String>();
      // Any root that is not a shelf is taken as a book and keyed by "book " and its title, with
      // an empty list.
      if (root.getType().isTypeOf(library.type("Shelf")))
      {
        for (Object book : (Collection<?>)root.get(library.property("Shelf-books")))
          titles.add((String)((FacilityObject)book).get(library.property("Book-title")));
        shelves.put((String)root.get(library.property("Shelf-name")), titles);
      }
      else
        shelves.put("book " + root.get(library.property("Book-title")), titles);
    }
    return shelves;
  }

  /**
   * Commits a shelf Fiction holding Dune, a shelf Poetry featuring Dune, and a book Emma on no
   * shelf.
   */
  public static Library create(File folder) throws Exception
  {
    // The library stores its model in the given folder.
    Library library = new Library(folder);
    Transaction t = library.facility.startTransaction();
    TransactionObject fiction = t.createInstance(library.type("Shelf"));
    fiction.set(library.property("Shelf-name"), "Fiction");
    TransactionObject dune = t.createInstance(library.type("Book"));
    dune.set(library.property("Book-title"), "Dune");
    ((Collection<Object>)fiction.get(library.property("Shelf-books"))).add(dune);
    TransactionObject poetry = t.createInstance(library.type("Shelf"));
    poetry.set(library.property("Shelf-name"), "Poetry");
    // Poetry refers to Dune without containing it, so Dune is stored with Fiction and Poetry's
    // file points across.
    poetry.set(library.property("Shelf-featured"), dune);
    // Emma has no shelf, so it is a root of its own; no .shelf file is listed for it.
    TransactionObject emma = t.createInstance(library.type("Book"));
    emma.set(library.property("Book-title"), "Emma");
    t.commit();
    return library;
  }

  private FacilityObject root(Library library, String name)
  {
    for (FacilityObject root : library.facility.getRoots())
      if (root.getType().isTypeOf(library.type("Shelf")) &&
          name.equals(root.get(library.property("Shelf-name"))))
        return root;
    // No shelf root has that name.
    return null;
  }

  @Test
  public void modelsPersistToFilesAndLoadBack() throws Exception
  {
    Library library = create(m_dir.toFile());
    // Only shelves get files, each named after the shelf with ".shelf".
    assertEquals(Arrays.asList("Fiction.shelf", "Poetry.shelf", "model.facility"), files());
    String fiction = Files.readString(m_dir.resolve("Fiction.shelf"));
    // A contained book is written inline, inside Fiction's file, as a books element with its type.
    assertTrue(fiction.contains("<books xmi:type=\"lib:Book\""), fiction);

    // A change is written by saveAll; a rename moves the file
    Transaction t = library.facility.startTransaction();
    FacilityObject poetry = root(library, "Poetry");
    t.getTransactionObject(poetry).set(library.property("Shelf-name"), "Verse");
    FacilityObject dune = (FacilityObject)((Collection<?>)root(library, "Fiction")
      .get(library.property("Shelf-books"))).iterator().next();
    t.getTransactionObject(dune).set(library.property("Book-title"), "Dune Messiah");
    t.commit();
    library.storage.saveAll();
    // The rename replaced Poetry.shelf with Verse.shelf.
    assertEquals(Arrays.asList("Fiction.shelf", "Verse.shelf", "model.facility"), files());
    assertTrue(Files.readString(m_dir.resolve("Fiction.shelf")).contains("Dune Messiah"));

    TreeMap<String, List<String>> expected = new TreeMap<String, List<String>>();
    expected.put("Fiction", Arrays.asList("Dune Messiah"));
    expected.put("Verse", Arrays.asList());
    expected.put("book Emma", Arrays.asList());
    assertEquals(expected, shelves(library));
    Library reopened = new Library(m_dir.toFile());
    // A library opened afresh from the files must match the one that wrote them.
    assertEquals(expected, shelves(reopened));

    // Deleting an object removes its file
    t = reopened.facility.startTransaction();
    t.getTransactionObject(root(reopened, "Verse")).delete();
    t.commit();
    // The file is gone right after commit, with no saveAll call.
    assertEquals(Arrays.asList("Fiction.shelf", "model.facility"), files());
    assertFalse(shelves(new Library(m_dir.toFile())).containsKey("Verse"));
  }

  @Test
  public void referencesAcrossFilesAndOutsideChanges() throws Exception
  {
    create(m_dir.toFile());
    // A second library reads what create wrote, so the shelves come from disk.
    Library library = new Library(m_dir.toFile());
    FacilityObject fiction = root(library, "Fiction");
    FacilityObject dune = (FacilityObject)((Collection<?>)fiction.get(library.property("Shelf-books"))).iterator().next();
    // The end from the book to the shelf that features it is found through the index
    Collection<?> featuredOn = (Collection<?>)dune.get(library.property("A_featured_featuredOn-featuredOn"));
    assertEquals(Arrays.asList(root(library, "Poetry")), new ArrayList<>(featuredOn));

    // A file changed outside is read again, and the facility's listeners hear of it
    List<String> events = new ArrayList<String>();
    library.facility.addFeatureListener((FeatureListener)Proxy.newProxyInstance(
      getClass().getClassLoader(), new Class<?>[] { FeatureListener.class },
      (proxy, method, args) -> events.add(method.getName())));
    Path file = m_dir.resolve("Fiction.shelf");
    // The title is changed directly in the file, outside the facility.
    Files.writeString(file, Files.readString(file).replace("title=\"Dune\"", "title=\"Dune II\""));
    library.storage.externalUpdates(Arrays.asList(file.toUri().toURL()));
    // The same Dune object now has the new title.
    assertEquals("Dune II", dune.get(library.property("Book-title")));
    assertFalse(events.isEmpty());
  }

  @Test
  public void writtenValuesReadBackAsWritten() throws Exception
  {
    // store.xmi, found beside this class, adds a second metamodel with the namespace
    // urn:example:store.
    URL store = getClass().getResource("store.xmi");
    Library library = new Library(m_dir.toFile(), store);
    Transaction t = library.facility.startTransaction();
    TransactionObject shelf = t.createInstance(library.type("Shelf"));
    shelf.set(library.property("Shelf-name"), "Mixed");
    // A nested object whose type lies in another metamodel
    TransactionObject novel = t.createInstance((CMOFClass)library.manager.getElement("urn:example:store#Novel"));
    // An ampersand, newline, carriage return and tab must come back unchanged after being written
    // as XML.
    novel.set(library.property("Book-title"), "A&B\nnew\r\tline");
    novel.set((CMOFProperty)library.manager.getElement("urn:example:store#Novel-genre"), "saga");
    ((Collection<Object>)shelf.get(library.property("Shelf-books"))).add(novel);
    t.commit();

    // The same extra metamodel is passed again so Novel and its genre can be resolved on reading.
    Library reopened = new Library(m_dir.toFile(), store);
    FacilityObject read = (FacilityObject)((Collection<?>)root(reopened, "Mixed")
      .get(reopened.property("Shelf-books"))).iterator().next();
    assertEquals("A&B\nnew\r\tline", read.get(reopened.property("Book-title")));
    assertEquals("saga", read.get((CMOFProperty)reopened.manager.getElement("urn:example:store#Novel-genre")));
  }

  @Test
  public void malformedFileGivesNoStorage() throws Exception
  {
    // A truncated XMI document that cannot be parsed.
    Path file = Files.writeString(m_dir.resolve("Broken.shelf"), "<xmi:XMI");
    Library library = new Library(m_dir.toFile());
    URL url = file.toUri().toURL();
    // Built over the broken file directly, so load can be called and its failure observed.
    ResourceStorage storage = new ResourceStorage(url, library.storage);
    assertThrows(XMIException.class, storage::load);
    // The failed load leaves the storage with no objects.
    assertEquals(0, storage.getObjects().length);
    // false asks for no new storage, so nothing is found for the broken file.
    assertNull(library.storage.findOrCreate(url, false));
  }

  @Test
  public void metamodelsWithoutAPrefixLoadBeside(@TempDir Path other) throws Exception
  {
    // Declares a cmof package with a name and uri but no prefix.
    Path plain = Files.writeString(other.resolve("plain.xmi"),
      "<xmi:XMI xmi:version='2.1' xmlns:xmi='http://schema.omg.org/spec/XMI/2.1' " +
      "xmlns:cmof='http://schema.omg.org/spec/MOF/2.0/cmof.xml'>" +
      "<cmof:Package xmi:id='P' name='P' uri='urn:plain'/></xmi:XMI>");
    create(m_dir.toFile());
    Library library = new Library(m_dir.toFile(), plain.toUri().toURL());
    // Loading that metamodel still leaves the saved shelves readable.
    assertTrue(shelves(library).containsKey("Fiction"));
  }

  @Test
  public void aFailedWriteStaysToBeSaved() throws Exception
  {
    Library library = new Library(m_dir.toFile());
    Transaction t = library.facility.startTransaction();
    // A link into a missing folder fails the first writes of the new file
    Path blocked = Files.createSymbolicLink(m_dir.resolve("Poetry.shelf"), m_dir.resolve("missing/Poetry.shelf"));
    t.createInstance(library.type("Shelf")).set(library.property("Shelf-name"), "Poetry");
    t.commit();
    // The first save fails without an exception reaching the test.
    library.storage.saveAll();
    // Removing the link lets the next save create a regular file at that path.
    Files.delete(blocked);
    library.storage.saveAll();
    // The second saveAll wrote the shelf, so it was still pending after the failure.
    assertTrue(Files.readString(blocked).contains("name=\"Poetry\""));
  }

  @Test
  public void aStoredObjectIsFoundByItsNewUUID() throws Exception
  {
    Library library = create(m_dir.toFile());
    // false asks for no new storage; Fiction.shelf already exists.
    ResourceStorage fiction = library.storage.findOrCreate(m_dir.resolve("Fiction.shelf").toUri().toURL(), false);
    ObjectStorage shelf = fiction.getRoots()[0];
    library.storage.startTransaction();
    // Changes the uuid in storage directly, inside a storage transaction.
    shelf.set(MOFObject.UUID, "urn:uuid:renamed");
    library.storage.commitTransaction();
    // The object is found under its new UUID, is still the only root, and the resource still holds
    // two objects, the shelf and Dune.
    assertSame(shelf, fiction.getObjectByUUID("urn:uuid:renamed"));
    assertEquals(Arrays.asList(shelf), Arrays.asList(fiction.getRoots()));
    assertEquals(2, fiction.getObjects().length);
  }
}
