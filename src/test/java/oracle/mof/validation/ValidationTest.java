/*
 * Tests that committing a transaction runs validation. A failing check throws a
 * ValidationException carrying its message and trigger property, and it leaves the facility's
 * roots empty. The same transaction can then be corrected and committed, after which exactly one
 * root exists.
 */
package oracle.mof.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;

import oracle.mof.Library;
import oracle.mof.model.Transaction;
import oracle.mof.model.TransactionObject;
import oracle.mof.model.ValidationException;

import org.junit.jupiter.api.Test;

public class ValidationTest
{
  @Test
  public void brokenMultiplicityFailsTheCommit() throws Exception
  {
    Library library = new Library();
    Transaction t = library.facility.startTransaction();
    TransactionObject shelf = t.createInstance(library.type("Shelf"));
    // A Shelf created with no name breaks the name property's [1..1] multiplicity, so the first
    // commit fails.
    ValidationException e = assertThrows(ValidationException.class, t::commit);
    assertEquals("The name property has multiplicity [1..1].", e.getMessage());
    assertSame(library.property("Shelf-name"), e.getTriggerProperty());
    assertTrue(library.facility.getRoots().isEmpty());

    // Mended in the same transaction, the commit goes through
    shelf.set(library.property("Shelf-name"), "Fiction");
    t.commit();
    assertEquals(1, library.facility.getRoots().size());
  }

  @Test
  public void taggedRuleRunsOnCommit() throws Exception
  {
    // The rules.xmi resource beside this class supplies the rule that TitleCapitalised enforces.
    Library library = new Library(getClass().getResource("rules.xmi"));
    Transaction t = library.facility.startTransaction();
    TransactionObject shelf = t.createInstance(library.type("Shelf"));
    shelf.set(library.property("Shelf-name"), "Fiction");
    TransactionObject book = t.createInstance(library.type("Book"));
    book.set(library.property("Book-title"), "dune");
    ((Collection<Object>)shelf.get(library.property("Shelf-books"))).add(book);
    ValidationException e = assertThrows(ValidationException.class, t::commit);
    assertEquals("Titles start with a capital", e.getMessage());
    assertTrue(library.facility.getRoots().isEmpty());

    // Setting a capitalised title removes the only violation, so the retried commit succeeds.
    book.set(library.property("Book-title"), "Dune");
    t.commit();
    assertEquals(1, library.facility.getRoots().size());
  }
}
