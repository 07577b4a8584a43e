package oracle.mof.persistence;

/**
 * This class defines the mof-persistence specific tag strings for use in core metamodels
 */
public final class PersistenceConstants
{
  /**
   * The default name of the file where the model is saved.
   */
  public static final String DEFAULT_FILE = "model.facility";
  
  /**
   * Specifies the file where a model can be loaded from
   * or saved to.
   */
  public static final String FILE_NAME = "oracle.mof.persistence.filename";
  
  /**
   * Specifies the suffix to use for files for the objects in this package.
   */
  public static final String FILE_SUFFIX = "oracle.mof.persistence.fileSuffix";

  /**
   * The suffix to use for filenames for unnamed roots.
   */
  public static final String UNNAMED_SUFFIX = "$unnamed";

  /**
   * Specifies the folder where objects of this type will
   * be saved to.
   */
  public static final String FOLDER = "oracle.mof.persistence.folder";

  /**
   * Specifies that all objects of this type will be saved in a
   * folder.
   */
  public static final String FOLDER_COMPOSITE = "oracle.mof.persistence.folderComposite";

  /**
   * Specifies that all objects of this type will be saved in a
   * lazy folder.
   */
  public static final String LAZY_FOLDER = "oracle.mof.persistence.lazyFolder";
}
