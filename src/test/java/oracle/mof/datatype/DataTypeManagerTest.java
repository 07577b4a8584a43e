/*
 * Checks that the data-type manager, fetched as an extension of the library's metamodel manager,
 * turns a metamodel data type into a Java data type that parses, formats and validates values. It
 * also checks that a failed check reaches a model edit as a property message, and that messages
 * follow the default locale.
 */
package oracle.mof.datatype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.URI;
import java.util.Locale;

import oracle.mof.Library;
import oracle.mof.cmof.CMOFDataType;
import oracle.mof.metamodel.MOFObject;
import oracle.mof.model.Transaction;
import oracle.mof.model.TransactionObject;

import org.junit.jupiter.api.Test;

public class DataTypeManagerTest
{
  @Test
  public void valuesParseFormatAndValidate() throws Exception
  {
    Library library = new Library();
    DataTypeManager types = library.manager.getExtension(DataTypeManager.class);
    JavaDataType isbn = types.getDataType((CMOFDataType)library.property("Book-isbn").getType());
    // A second lookup for the same CMOFDataType returns the identical instance, so the manager
    // hands out one object per type.
    assertSame(isbn, types.getDataType((CMOFDataType)library.property("Book-isbn").getType()));
    assertEquals("9780441013593", isbn.convertToString(isbn.createFromString("9780441013593")));
    isbn.validate("9780441013593");
    // The pattern has to match the whole value: a short, hyphenated string fails with a message
    // that quotes the pattern.
    DataValueException bad = assertThrows(DataValueException.class, () -> isbn.validate("978-0441"));
    assertEquals("Value must be of form [0-9]{13}.", bad.getMessage());
    // A value of the wrong Java type gets its own message, which names the expected class, not the
    // pattern.
    assertEquals("Value must be of type java.lang.String.",
      assertThrows(DataValueException.class, () -> isbn.validate(13)).getMessage());

    // A type without a tag is a string; the root's uuid type is a URI
    JavaDataType string = types.getDataType((CMOFDataType)library.property("Book-title").getType());
    assertEquals(StringDataType.class, string.getClass());
    JavaDataType uri = types.getDataType((CMOFDataType)library.manager.getElement(MOFObject.UUID).getType());
    assertEquals(URI.create("urn:uuid:1"), uri.createFromString("urn:uuid:1"));

    // The model refuses a bad value with the property message
    Transaction t = library.facility.startTransaction();
    TransactionObject book = t.createInstance(library.type("Book"));
    IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
      () -> book.set(library.property("Book-isbn"), "123"));
    // The model rewords the data type's message around the property name, "isbn", and raises it as
    // an IllegalArgumentException.
    assertEquals("Values for the isbn property must be of form [0-9]{13}.", e.getMessage());
    // The book was never committed; the rollback drops it.
    t.rollback();
  }

  @Test
  public void messagesFollowTheLocale() throws Exception
  {
    // The JVM-wide default is saved so the finally block can restore it and later tests keep
    // English messages.
    Locale locale = Locale.getDefault();
    Locale.setDefault(Locale.JAPANESE);
    try
    {
      // The library and its data types are built only after the locale is switched, and the
      // message is then expected in Japanese.
      Library library = new Library();
      JavaDataType isbn = library.manager.getExtension(DataTypeManager.class)
        .getDataType((CMOFDataType)library.property("Book-isbn").getType());
      assertEquals("値の形式は[0-9]{13}である必要があります。",
        assertThrows(DataValueException.class, () -> isbn.validate("x")).getMessage());
    }
    finally
    {
      Locale.setDefault(locale);
    }
  }
}
