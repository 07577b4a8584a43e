package oracle.mof.index;

/**
 * Indexes one resource.
 */
public interface ResourceIndexer
{
  void index(IndexContext context) throws Exception;
}
