/*
 * Maps metamodel tags to file suffixes and uses them to find, locate and move the resources
 * persisted under a storage context's path. The constructor walks every metamodel package. It
 * sorts each tagged class's suffix into either plain file suffixes or folder suffixes, where a
 * folder suffix also has a fixed folder file name, and then registers one shared indexer factory
 * for every suffix. findMembers, findParentFolder and findFolder use these sets to tell member
 * files apart from directories that hold a folder file. moveFolder and moveTree re-point each
 * matching resource to its new location through the storage context. The suffix sets are filled
 * only during construction.
 */
package oracle.mof.persistence;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFilter;
import oracle.ide.net.URLPath;
import oracle.javatools.util.ArraySortedSet;
import oracle.mof.cmof.CMOFClass;
import oracle.mof.cmof.CMOFElement;
import oracle.mof.cmof.CMOFNamedElement;
import oracle.mof.cmof.CMOFPackage;
import oracle.mof.cmof.CMOFTag;
import oracle.mof.cmof.MetaModelManager;
import oracle.mof.index.IndexManager;
import oracle.mof.storage.ResourceStorageContext;
import oracle.mof.storage.StorageContext;
import oracle.mof.storage.StorageIndexerFactory;
import oracle.mof.storage.StorageManager;

/**
 * Persistence manager.
 */
public class PersistenceManager
{
  private StorageManager m_storageManager;
  
  /**
   * Suffixes, each with a leading dot, of resources stored as single files. It holds ".facility"
   * plus, for each tagged class without a folder tag, the suffix and its "$unnamed" form.
   * findMembers and moveTree match a child's suffix against this set.
   */
  private ArraySortedSet<String> m_fileSuffixes = 
    new ArraySortedSet<String>();

  /**
   * Suffixes of classes that also carry the folder tag. They are registered with the index manager
   * and matched by moveTree, but findMembers matches directories by folder file name instead.
   */
  private ArraySortedSet<String> m_folderSuffixes = 
    new ArraySortedSet<String>();
  
  /**
   * Complete folder file names, built from the folder tag value followed by the dotted suffix; for
   * example, a folder tag "x" with a suffix tag "y" gives "x.y".
   */
  private ArraySortedSet<String> m_folderFiles = 
    new ArraySortedSet<String>();

  /**
   * Constructor.
   */
  public PersistenceManager(StorageManager storageManager)
  {
    if (storageManager == null)
      throw new IllegalArgumentException("Missing storage manager");
    
    m_storageManager = storageManager;
   
    // ".facility" is recognised as a file suffix whatever metamodels are loaded.
    m_fileSuffixes.add(".facility");
    
    MetaModelManager mmm = m_storageManager.getMetaModelManager();
    // The suffixes must be collected before the registration loops below, because those loops only
    // see what the sets hold at that point.
    for (CMOFPackage p : mmm.getMetaModels() )
      getSuffixes(p);
    
    // A single factory instance serves every registered suffix.
    StorageIndexerFactory factory = new StorageIndexerFactory(storageManager);
    
    IndexManager im = m_storageManager.getIndexManager();
    for (String suffix : m_fileSuffixes)
      im.addIndexerFactory(suffix, factory);
    
    for (String suffix : m_folderSuffixes)
      im.addIndexerFactory(suffix, factory);
  }
  
  /**
   * Recurses through the owned members of packages. Only classes that carry the file-suffix tag
   * add anything, and other kinds of element are passed over.
   */
  private void getSuffixes(CMOFElement e)
  {
    if (e instanceof CMOFPackage)
    {
      CMOFPackage p = (CMOFPackage)e;
      
      for (CMOFNamedElement m : p.getOwnedMembers())
        getSuffixes(m);
    }
    else if ( e instanceof CMOFClass )
    {
      CMOFTag suffixTag = e.getTag("oracle.mof.persistence.fileSuffix");
      if (suffixTag != null)
      {
        // The tag value gets a dot prefix; for example, "abc" becomes ".abc".
        String suffix = "." + suffixTag.getValue();
        CMOFTag folderTag = e.getTag("oracle.mof.persistence.folder");
        // With a folder tag, the suffix goes only to the folder sets, so such resources are not
        // listed as plain files.
        if (folderTag != null)
        {
          m_folderSuffixes.add(suffix);
          m_folderFiles.add(folderTag.getValue() + suffix);
        }
        else
        {
          m_fileSuffixes.add(suffix);
          // Also accepts the unnamed variant, for example ".abc$unnamed".
          m_fileSuffixes.add(createUnnamedSuffix(suffix));
        }
      }
    }
  }
  
  /**
   * Get the storage manager.
   * @return The storage manager.
   */
  public StorageManager getStorageManager()
  {
    return m_storageManager;
  }

  /**
   * Determine if a file is a folder file.
   * @param url File URL.
   * @return True if file is a folder file.  False otherwise.
   */
  public boolean isFolderFile(URL url)
  {
    // Only the bare file name is compared, so a matching name in any directory counts.
    return m_folderFiles.contains(URLFileSystem.getFileName(url));
  }

  /**
   * Find all files that are members of the owning element corresponding to 
   * storageContext.
   * @param storageContext Owning context.
   * @param urlRelSpec Optional relative path to search within.
   * @return Members.
   */
  Collection<ResourceStorageContext> findMembers(StorageContext storageContext, 
                                                 URL urlRelSpec)
  {
    ArrayList<ResourceStorageContext> members = 
      new ArrayList<ResourceStorageContext>();

    // The resource manager's filter limits which children the listing returns.
    URLFilter filter = m_storageManager.getIndexManager().getResourceManager().getFilter();
    
    URLPath path = storageContext.getPath();
    
    // Without urlRelSpec the search runs directly in each path entry, using an empty relative
    // spec.
    String relSpec = (urlRelSpec == null) ? "" : path.toRelativePath(urlRelSpec);
    
    // Directory names already resolved, so that a directory with the same name in a later path
    // entry is not added twice.
    ArraySortedSet<String> namedFolders = new ArraySortedSet<String>();
    
    // Every path entry is searched, and the results are appended in entry order.
    for (URL entry : path.getEntries())
    {
      URL url = URLFactory.newURL(entry, relSpec);
      
      URL[] children = URLFileSystem.list(url, filter);
      if (children != null)
      {
        for (URL child : children)
        {
          if (URLFileSystem.isDirectoryPath(child))
          {
            // Tries each folder file name inside the directory. The first one that gives a context
            // is kept and the loop breaks, so each directory adds at most one member.
            for (String folderFile : m_folderFiles)
            {
              String namedFolder = URLFileSystem.getFileName(child);
              if (!namedFolders.contains(namedFolder))
              {
                URL folder = URLFactory.newURL(child, folderFile);
                
                ResourceStorageContext rsc = 
                  storageContext.findOrCreate(folder, false);
                if (rsc != null)
                {
                  namedFolders.add(namedFolder);
                  members.add(rsc);
                  break;
                }
              }
            }
          }
          else if (m_fileSuffixes.contains(URLFileSystem.getSuffix(child)))
            members.add(storageContext.findOrCreate(child, false));
        }
      }
    }
    
    return members;
  }

  /**
   * Find the parent folder of a resource.
   * @param storageContext Storage context.
   * @param resource Resource URL.
   * @return Parent folder or null.
   */
  URL findParentFolder(StorageContext storageContext, URL resource)
  {
    // For a folder file, the resource stands for its directory, so the method climbs two levels;
    // for example, .../a/b/x.y gives .../a.
    URL parent = URLFileSystem.getParent(resource);
    if (isFolderFile(resource))
      parent = URLFileSystem.getParent(parent);
    
    // A parent outside the context's path gives null.
    if (storageContext.getPath().toRelativePath(parent) == null)
      return null;
      
    return parent;
  }

  /**
   * Find the folder resource for folder under storageContext.
   *  
   * @param storageContext Storage context.
   * @param folder Folder URL.
   * @return Folder resource context or null.
   */
  ResourceStorageContext findFolder(StorageContext storageContext, URL folder)
  {
    URLPath path = storageContext.getPath();

    // Turns the folder into a path-relative spec and back into one URL per path entry. Entries are
    // searched in the outer loop and folder file names in the inner loop, and the first context
    // found is returned.
    URL[] qualifiedFolders = path.toQualifiedURL(path.toRelativePath(folder), false);
    if (qualifiedFolders == null)
      return null;
    
    for (URL qualifiedFolder : qualifiedFolders)
      for (String folderFile : m_folderFiles)
      {
        URL folderFileURL = URLFactory.newURL(qualifiedFolder, folderFile);
        ResourceStorageContext rsc = 
          storageContext.findOrCreate(folderFileURL, false);
        if (rsc != null)
          return rsc;
      }
    
    return null;
  }

  /**
   * oldSpec and newSpec are relative to each path entry. The move runs only in those entries where
   * the old directory exists.
   */
  void moveFolder(StorageContext storageContext,
                  String oldSpec,
                  String newSpec)
  {
    for (URL entry : storageContext.getPath())
    {
      URL oldDir = URLFactory.newDirURL(entry, oldSpec);
      if (URLFileSystem.exists(oldDir))
      {
        URL newDir = URLFactory.newDirURL(entry, newSpec);
        
        moveTree(storageContext, oldDir, newDir);
      }
    }
  }
  
  /**
   * Recurses into subdirectories, building the matching new directory for each. Only files with a
   * known file or folder suffix are moved, by setting a new URL on their context; other files are
   * left in place.
   */
  private void moveTree(StorageContext storageContext, URL oldDir, URL newDir)
  {
    URLFilter filter = 
      m_storageManager.getIndexManager().getResourceManager().getFilter();
    
    URLFileSystem.FileInfo[] children = URLFileSystem.ls(oldDir, filter);
    
    if (children != null)
      for (URLFileSystem.FileInfo child : children)
      {
        URL url = child.getURL();
        
        String fileName = URLFileSystem.getFileName(url);
        
        if (child.isDirectory())
          moveTree(storageContext, url, URLFactory.newDirURL(newDir, fileName));
        else
        {
          String suffix = URLFileSystem.getSuffix(url);
          
          if (m_fileSuffixes.contains(suffix) || m_folderSuffixes.contains(suffix))
            storageContext.findOrCreate(url, false).setURL(URLFactory.newURL(newDir, fileName));
        }
      }
  }
  
  /**
   * Appends "$unnamed" to the suffix, so ".abc" becomes ".abc$unnamed". It is public and static so
   * that callers can build the same name the constructor registers.
   */
  public static String createUnnamedSuffix(String suffix)
  {
    return suffix + "$unnamed";
  }
}
