/*
 * Checks how a partial inheritance graph, built from four arrays of classes, picks its members, in
 * what order it lists them, and how two graphs compare by subset. The expected results fit reading
 * the arrays as polymorphic includes, polymorphic excludes, monomorphic includes and monomorphic
 * excludes.
 */
package oracle.mof.cmof;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import oracle.mof.Library;

import org.junit.jupiter.api.Test;

public class PartialInheritanceGraphTest
{
  @Test
  public void rulesSelectTheClasses() throws Exception
  {
    Library library = new Library();
    CMOFClass publication = library.type("Publication");
    CMOFClass book = library.type("Book");
    CMOFClass comic = library.type("Comic");
    CMOFClass shelf = library.type("Shelf");

    // A polymorphic include takes the subclasses; a monomorphic exclude drops one class only
    PartialInheritanceGraph graph = new PartialInheritanceGraph(
      new CMOFClass[] { publication }, null, null, new CMOFClass[] { book });
    // members() has an order, so comparing lists pins publication before comic as well as the
    // absence of book.
    assertEquals(Arrays.asList(publication, comic), new ArrayList<>(graph.members()));
    assertTrue(graph.isMember(comic));
    assertFalse(graph.isMember(book));
    assertFalse(graph.isMember(shelf));

    // A polymorphic exclude drops the subclasses too; a monomorphic include adds one back
    PartialInheritanceGraph excluded = new PartialInheritanceGraph(
      new CMOFClass[] { publication, shelf }, new CMOFClass[] { book }, new CMOFClass[] { comic }, null);
    // shelf comes first even though publication is listed first in the include array, and the
    // order is asserted as is.
    assertEquals(Arrays.asList(shelf, publication, comic), new ArrayList<>(excluded.members()));
    // hasSubset holds one way only: both members of graph (publication, comic) are in excluded,
    // but shelf is not in graph.
    assertTrue(excluded.hasSubset(graph));
    assertFalse(graph.hasSubset(excluded));
  }
}
