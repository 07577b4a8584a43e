/*
 * Checks the index over a folder of saved shelves. Object and value queries for one book's UUID
 * must see only the resources under the query context's path. An outside change to a file is
 * indexed again only when its timestamp changes, and listeners then hear which references were
 * removed. Folder a gets the sample shelves from PersistenceTest.create; folder b stays empty.
 */
package oracle.mof.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.ide.net.URLPath;
import oracle.mof.Library;
import oracle.mof.model.FacilityObject;
import oracle.mof.persistence.PersistenceTest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class IndexManagerTest
{
  @Test
  public void indexFollowsTimestampsWithinThePath(@TempDir Path dir) throws Exception
  {
    File folder = dir.resolve("a").toFile();
    folder.mkdir();
    dir.resolve("b").toFile().mkdir();
    // Writes Fiction.shelf holding Dune and Poetry.shelf featuring Dune, so Dune is both defined
    // and referenced across files.
    Library created = PersistenceTest.create(folder);
    FacilityObject fiction = created.facility.getRoots().stream()
      .filter(o -> "Fiction".equals(o.get(created.property("Shelf-name")))).findFirst().get();
    // Dune is the only object Fiction contains; its UUID string is the key for every query below.
    String dune = ((FacilityObject)fiction.getContained().iterator().next()).getUUID().toString();

    // A second library opens the folder that was just written and supplies the index under test.
    Library library = new Library(folder);
    IndexManager index = library.storage.getIndexManager();
    List<IndexEvent> events = new ArrayList<IndexEvent>();
    index.addIndexListener(events::add);
    IndexManager.QueryContext a = index.createQueryContext(new URLPath(folder.toURI().toURL()), null);
    IndexManager.QueryContext b = index.createQueryContext(new URLPath(dir.resolve("b").toUri().toURL()), null);
    URL fictionURL = new File(folder, "Fiction.shelf").toURI().toURL();
    URL poetryURL = new File(folder, "Poetry.shelf").toURI().toURL();
    // findObjects reports where the object itself is stored: Fiction.shelf.
    assertEquals(fictionURL, a.findObjects(dune, false, Integer.MAX_VALUE).get(0).getResource());
    // findValues reports where the object is referred to; only Poetry's featured property points
    // at Dune.
    List<ValueQueryResult> values = a.findValues(dune, false, Integer.MAX_VALUE, new String[0]);
    assertEquals(1, values.size());
    assertEquals(poetryURL, values.get(0).getResource());
    assertEquals(Library.URI + "Shelf-featured", values.get(0).getPropertyURI());
    // An empty property array leaves the results unfiltered, while one naming an unrelated
    // property filters out the single hit.
    assertTrue(a.findValues(dune, false, Integer.MAX_VALUE, new String[] { "other" }).isEmpty());
    // Queries see only the resources on their own path
    assertTrue(b.findObjects(dune, false, Integer.MAX_VALUE).isEmpty());
    assertTrue(b.findValues(dune, false, Integer.MAX_VALUE, new String[0]).isEmpty());

    // A file changed outside with its old timestamp is not indexed again
    events.clear();
    File poetry = new File(folder, "Poetry.shelf");
    long lastModified = poetry.lastModified();
    // Strips the featured element from the file so Dune is no longer referenced on disk.
    Files.writeString(poetry.toPath(), Files.readString(poetry.toPath()).replaceAll("<featured[^>]*>", ""));
    // Restoring the old timestamp makes the edited file look unchanged.
    poetry.setLastModified(lastModified);
    library.storage.externalUpdates(Arrays.asList(poetryURL));
    // The stale reference is still answered, and no event was fired.
    assertEquals(1, a.findValues(dune, false, Integer.MAX_VALUE, new String[0]).size());
    assertTrue(events.isEmpty());

    // With a new timestamp it is, and the reference's removal is told
    poetry.setLastModified(lastModified + 2000);
    library.storage.externalUpdates(Arrays.asList(poetryURL));
    assertTrue(a.findValues(dune, false, Integer.MAX_VALUE, new String[0]).isEmpty());
    // A single event carries the file's URL, Dune's id and the URIs of the properties whose
    // references went away.
    assertEquals(1, events.size());
    assertEquals(poetryURL, events.get(0).getURL());
    assertEquals(dune, events.get(0).getId());
    assertEquals(Arrays.asList(Library.URI + "Shelf-featured"), Arrays.asList(events.get(0).getProperties()));
  }
}
