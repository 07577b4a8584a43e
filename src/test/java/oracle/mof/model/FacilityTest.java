/*
 * Exercises the provider facility. Committing a transaction publishes its new objects with
 * containment, opposite ends and UUID lookup; rollback leaves base objects unchanged; a nested
 * transaction mirrors each base object once; deleting a container deletes its contents. Creation
 * and edits must keep the model's rules, and a listener list must survive being fired again from
 * inside a listener. Each test gets a new Library, and record builds proxy listeners that log
 * method names into m_events, which lets event order be asserted.
 */
package oracle.mof.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.mof.Library;
import oracle.mof.cmof.CMOFProperty;
import oracle.mof.generic.UUIDNotUniqueException;
import oracle.mof.metamodel.MOFObject;
import oracle.mof.util.Event;
import oracle.mof.util.ListenerList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class FacilityTest
{
  private Library m_library;
  private ProviderFacility m_facility;
  private List<String> m_events = new ArrayList<String>();
  /**
   * Looked up by "Class-property" name in start before each test.
   */
  private CMOFProperty m_name, m_books, m_title, m_shelf, m_featured;

  /**
   * A listener of the given type that records each call's method name.
   */
  <T> T record(Class<T> type)
  {
    // The proxy implements only the given interface and answers every call with null.
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
      (proxy, method, args) -> {
        // Calls declared on other types, such as Object's methods, are not recorded, so m_events
        // holds only listener callbacks.
        if (method.getDeclaringClass() == type)
          m_events.add(method.getName());
        return null;
      }));
  }

  @BeforeEach
  public void start() throws Exception
  {
    m_library = new Library();
    m_facility = m_library.facility;
    m_name = m_library.property("Shelf-name");
    m_books = m_library.property("Shelf-books");
    m_featured = m_library.property("Shelf-featured");
    m_title = m_library.property("Book-title");
    m_shelf = m_library.property("Book-shelf");
  }

  /** Creates a shelf with one book, committed. */
  private FacilityObject createShelf() throws Exception
  {
    Transaction t = m_facility.startTransaction();
    TransactionObject shelf = t.createInstance(m_library.type("Shelf"));
    shelf.set(m_name, "Fiction");
    TransactionObject book = t.createInstance(m_library.type("Book"));
    book.set(m_title, "Dune");
    ((Collection<Object>)shelf.get(m_books)).add(book);
    shelf.set(m_featured, book);
    assertSame(shelf, book.get(m_shelf));
    t.commit();
    // The book is contained by the shelf, so the shelf is the only root and the first one
    // returned.
    return m_facility.getRoots().iterator().next();
  }

  @Test
  public void commitPublishesTheTransactionsObjects() throws Exception
  {
    // Registered before createShelf so its whole commit is recorded.
    m_facility.addInstanceListener(record(InstanceListener.class));
    m_facility.addFeatureListener(record(FeatureListener.class));
    m_facility.addTransactionListener(record(TransactionListener.class));
    FacilityObject shelf = createShelf();

    assertEquals(1, m_facility.getRoots().size());
    assertEquals("Fiction", shelf.get(m_name));
    FacilityObject book = (FacilityObject)((Collection<?>)shelf.get(m_books)).iterator().next();
    assertEquals("Dune", book.get(m_title));
    assertSame(shelf, book.get(m_shelf));
    assertSame(shelf, book.getContainer());
    assertSame(book, shelf.get(m_featured));
    assertEquals(Arrays.asList(book), new ArrayList<>(shelf.getContained()));
    // findObject by UUID gives back the same base object; false asks for no derived object when
    // nothing matches.
    assertSame(book, m_facility.findObject(book.getUUID(), false));
    assertTrue(book.getUUID().toString().startsWith("urn:uuid:"));

    // The order is: transaction started, validated, committing, then one create for each new
    // object (shelf and book); feature "set" events follow, and "committed" comes last.
    assertEquals(Arrays.asList("start", "validate", "committing", "create", "create"),
                 m_events.subList(0, 5));
    assertTrue(m_events.contains("set"));
    assertEquals("committed", m_events.get(m_events.size() - 1));
  }

  @Test
  public void deleteAndRollback() throws Exception
  {
    FacilityObject shelf = createShelf();
    FacilityObject book = (FacilityObject)((Collection<?>)shelf.get(m_books)).iterator().next();

    // Rollback leaves the base unchanged
    Transaction t = m_facility.startTransaction();
    // Edits go through the transaction's mirror of the base object, never the base object itself.
    t.getTransactionObject(shelf).set(m_name, "Poetry");
    t.getTransactionObject(book).delete();
    t.rollback();
    assertEquals("Fiction", shelf.get(m_name));
    assertEquals(1, ((Collection<?>)shelf.get(m_books)).size());

    // A nested transaction mirrors each base object once
    t = m_facility.startTransaction();
    Transaction nested = t.startTransaction();
    // Asking twice in the same nested transaction yields the same mirror.
    assertSame(nested.getTransactionObject(shelf), nested.getTransactionObject(shelf));
    nested.rollback();
    t.rollback();

    // Deleting the container deletes what it contains, with an event for each
    m_facility.addInstanceListener(record(InstanceListener.class));
    t = m_facility.startTransaction();
    t.getTransactionObject(shelf).delete();
    t.commit();
    // Two deletes: the shelf and the book it contains.
    assertEquals(Arrays.asList("delete", "delete"), m_events);
    assertTrue(shelf.isDeleted() && book.isDeleted());
    assertTrue(m_facility.getRoots().isEmpty());
    assertNull(m_facility.findObject(book.getUUID(), false));
    // A deleted base object refuses reads.
    assertThrows(DeletedObjectException.class, () -> book.get(m_title));
  }

  @Test
  public void creationRules() throws Exception
  {
    FacilityObject shelf = createShelf();
    Transaction t = m_facility.startTransaction();
    // An abstract class has no instances
    assertThrows(IllegalArgumentException.class, () -> t.createInstance(m_library.type("Publication")));
    // A uuid names one object only
    UUIDNotUniqueException e = assertThrows(UUIDNotUniqueException.class, () -> t.createInstance(
      m_library.type("Shelf"), Collections.singletonMap(MOFObject.UUID, shelf.getUUID())));
    // The clash is reported with the transaction's mirror of the existing shelf, not the base
    // object.
    assertSame(t.getTransactionObject(shelf), e.getExistingObject());
    // Read-only ends are refused
    TransactionObject book = t.createInstance(m_library.type("Book"));
    // The container and uuid properties from the metamodel are read-only through set.
    assertThrows(ReadOnlyException.class, () -> book.set(m_library.manager.getElement(MOFObject.CONTAINER), t.getTransactionObject(shelf)));
    assertThrows(ReadOnlyException.class, () -> book.set(m_library.manager.getElement(MOFObject.UUID), URI.create("urn:uuid:x")));
    // A whole new set of values is checked, and a wrong one leaves the set as it was
    TransactionObject tShelf = t.getTransactionObject(shelf);
    List<?> books = new ArrayList<>((Collection<?>)tShelf.get(m_books));
    // Putting the shelf itself in its own books is refused.
    assertThrows(IllegalArgumentException.class, () -> tShelf.set(m_books, Arrays.asList(book, tShelf)));
    // The failed set left the books exactly as they were, so the new list is checked whole before
    // any change.
    assertEquals(books, new ArrayList<>((Collection<?>)tShelf.get(m_books)));
    t.rollback();
  }

  @Test
  public void listenersMayFireAgainAndThenSubscribe() throws Exception
  {
    // Trace: fire calls first, ran has 1; first fires the list again, which runs first (ran 2, no
    // further refire) and second (ran 3); first then subscribes an empty listener; the outer fire
    // continues with second, ran 4. The new listener adds nothing to ran either way.
    ListenerList<Runnable> listeners = new ListenerList<Runnable>();
    Event<Object, Runnable> run = new Event<Object, Runnable>(this)
    {
      protected void fire(Runnable listener) { listener.run(); }
    };
    List<Runnable> ran = new ArrayList<Runnable>();
    Runnable second = () -> ran.add(null);
    Runnable first = () -> {
      // ArrayList.add always returns true, so the condition comes down to the size being 1, which
      // holds only on the first call.
      if (ran.add(null) && ran.size() == 1)
      {
        // fires the same list again, then a later listener subscribes
        listeners.fireQuiet(run);
        listeners.addListener(() -> { });
      }
    };
    listeners.addListener(first);
    listeners.addListener(second);
    listeners.fire(run);
    assertEquals(4, ran.size());
  }
}
