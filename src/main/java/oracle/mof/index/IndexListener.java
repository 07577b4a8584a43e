package oracle.mof.index;

/**
 * Told of changes to the references a resource holds.
 */
public interface IndexListener
{
  void update(IndexEvent event);
}
