package oracle.mof.index;

/**
 * Creates the indexers for resources of one suffix.
 */
public interface ResourceIndexerFactory
{
  ResourceIndexer createIndexer();
}
