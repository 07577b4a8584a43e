/*
 * Checks that the example library's Internationaliser gives names and plural names from its
 * bundle, and that a missing key comes back as a marked "!NLS: " string naming the element and the
 * key.
 */
package oracle.mof.cmof;

import static org.junit.jupiter.api.Assertions.assertEquals;

import oracle.mof.Library;

import org.junit.jupiter.api.Test;

public class InternationaliserTest
{
  @Test
  public void namesComeFromTheTaggedBundle() throws Exception
  {
    Library library = new Library();
    Internationaliser nls = library.manager.getExtension(Internationaliser.class);
    assertEquals("Shelf", nls.getNlsName(library.type("Shelf")));
    assertEquals("Shelves", nls.getNlsPluralName(library.type("Shelf")));
    assertEquals("Title", nls.getNlsName(library.property("Book-title")));
    assertEquals("!NLS: " + Library.URI + "Comic.pluralname", nls.getNlsPluralName(library.type("Comic")));
  }
}
