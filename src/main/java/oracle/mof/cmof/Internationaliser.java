package oracle.mof.cmof;

import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Loads the NLS resource bundles from metamodels based
 * on a special Tag. A ResourceBundle is loaded from a Tag and
 * then the key/value is obtained. The MetaModel is obtained from
 * the passed Elements. Each element must have a local ID. This is used
 * to find the relevant key in the bundle. If a key is missing
 * a placeholder text is returned.
 * 
 */
public class Internationaliser extends ManagerExtension {

    public static final String BUNDLE_TAG = "oracle.mof.cmof.NLSBundle";
    private HashMap<CMOFPackage,ResourceBundle> m_bundles = new HashMap<CMOFPackage,ResourceBundle>();

    public String getNlsName(CMOFElement element) {
        return getNls(element, "name");
    }

    public String getNlsPluralName(CMOFElement element) {
        return getNls(element, "pluralname");
    }

    public String getNls(CMOFElement element, String key) {
        if(element == null) {
            throw new IllegalArgumentException("Missing element");
        }
        if(key == null) {
            throw new IllegalArgumentException("Missing key");
        }
        CMOFPackage metamodel = element.getMetaModel();
        // A null element or key fails before any metamodel lookup.
        if(metamodel == null) {
            throw new IllegalStateException("Missing metamodel for " + element.getElementURI());
        }
        // Bundles are cached per metamodel, so the tag lookup and bundle load happen once per
        // package.
        ResourceBundle bundle = m_bundles.get(metamodel);
        if(bundle == null) {
            CMOFTag tag = metamodel.getTag(BUNDLE_TAG);
            if(tag == null) {
                throw new IllegalStateException("Missing bundle for " + metamodel.getElementURI());
            }
            // If the named bundle cannot be found, getBundle throws MissingResourceException,
            // which is not caught here, and nothing is cached.
            bundle = ResourceBundle.getBundle(tag.getValue());
            m_bundles.put(metamodel, bundle);
        }
        try {
            // The key is the element id plus the suffix, e.g. id "Foo" with "name" gives
            // "Foo.name". A missing key returns a "!NLS:" marker built from the element URI
            // instead of throwing.
            return bundle.getString(element.getId() + "." + key);
        } catch(MissingResourceException mre) {
            return "!NLS: " + element.getElementURI() + "." + key;
        }
    }

}
