/*
 * Checks how facility objects are named and found. It covers plain and qualified names, escaping
 * the separator inside a name, regex queries over qualified names, and mof: URIs built from a
 * qualified name and one class per segment. Looking up a URI that names nothing gives a derived,
 * read-only object only when asked for one. The shelf is named "Sci:Fi" so that its colon shows
 * the escaping.
 */
package oracle.mof.naming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;

import oracle.mof.Library;
import oracle.mof.cmof.CMOFClass;
import oracle.mof.model.FacilityObject;
import oracle.mof.model.ProviderFacility;
import oracle.mof.model.ReadOnlyException;
import oracle.mof.model.Transaction;
import oracle.mof.model.TransactionObject;

import org.junit.jupiter.api.Test;

public class NamingTest
{
  @Test
  public void objectsAreNamedQueriedAndFound() throws Exception
  {
    Library library = new Library();
    ProviderFacility facility = library.facility;
    Transaction t = facility.startTransaction();
    TransactionObject shelf = t.createInstance(library.type("Shelf"));
    shelf.set(library.property("Shelf-name"), "Sci:Fi");
    for (String title : new String[] { "Dune", "Emma" })
    {
      // Comic instances take Book-title and go into Shelf-books, so Comic carries Book's
      // properties.
      TransactionObject book = t.createInstance(library.type("Comic"));
      book.set(library.property("Book-title"), title);
      ((Collection<Object>)shelf.get(library.property("Shelf-books"))).add(book);
    }
    t.commit();
    FacilityObject saved = facility.getRoots().iterator().next();
    FacilityObject dune = saved.getContained().iterator().next();

    // execute runs the function against a query view and returns its result, here one root.
    assertEquals(Integer.valueOf(1), facility.execute(qf -> qf.getRoots().size()));
    assertEquals("Dune", new NameBuilder().getName(dune));
    // Segments are joined with "::" and the colon inside the shelf name is left as is.
    assertEquals("Sci:Fi::Dune", new QualifiedNameBuilder().getName(dune));
    // The escaping builder puts a backslash before the colon inside a segment, so the name splits
    // back into its two segments.
    assertEquals("Sci\\:Fi::Dune", DefaultNamingFactory.createEscapedQualifiedNameBuilder().getName(dune));
    // The regex must match a whole qualified name, so "Sci:F." below finds the shelf but not the
    // books under it.
    assertEquals(Arrays.asList(dune), new RegexQuery("Sci:Fi::D.*").find(facility));
    assertEquals(Arrays.asList(saved), new RegexQuery("Sci:F.").find(facility));
    // Searching from the shelf, ".*::.*" matches both books, while the shelf's own name has no
    // "::".
    assertEquals(2, new RegexQuery(".*::.*").findFrom(saved).size());

    // A mof: URI names the object by its path
    CMOFClass shelfClass = library.type("Shelf");
    // One class per path segment, in order: the first segment is a Shelf, the second a Book.
    MOFURICreator creator = DefaultNamingFactory.createMOFURICreator(shelfClass, library.type("Book"));
    URI uri = creator.createURI("Sci\\:Fi::Dune");
    // The escaped colon ends up as "%253a", the percent-encoded form of "%3a", and each segment is
    // followed by ":lib:" and its class name.
    assertEquals("mof:/Sci%253aFi:lib:Shelf/Dune:lib:Book", uri.toString());
    assertSame(dune, facility.findObject(uri, false));

    // A path that names nothing gives a derived, read-only object only on demand
    URI missing = creator.createURI("Sci\\:Fi::Ulysses");
    assertNull(facility.findObject(missing, false));
    // true asks for a derived object when the path names nothing; its title comes from the last
    // path segment.
    FacilityObject derived = facility.findObject(missing, true);
    assertTrue(derived.isDerived());
    assertFalse(dune.isDerived());
    assertEquals("Ulysses", derived.get(library.property("Book-title")));
    // Asking again returns the same derived object.
    assertSame(derived, facility.findObject(missing, true));
    Transaction t2 = facility.startTransaction();
    // A derived object cannot be edited, even through a transaction.
    assertThrows(ReadOnlyException.class,
      () -> t2.getTransactionObject(derived).set(library.property("Book-title"), "Ulysses 2"));
    t2.rollback();
  }
}
