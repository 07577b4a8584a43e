package oracle.mof.naming;

import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import oracle.mof.cmof.CMOFClass;
import oracle.mof.cmof.CMOFElement;
import oracle.mof.cmof.CMOFProperty;
import oracle.mof.cmof.CMOFTag;
import oracle.mof.metamodel.MOFObject;

/**
 * The DescriptorFactory creates multi-attribute descriptors for CMOFClasses.
 * 
 */
public class DescriptorFactory {

    /**
     * Tag name used to the define the multi-attribute descriptor
     */
    private static final String DESCRIPTOR = "oracle.mof.naming.Descriptor";
    
    private boolean m_allowUUID;
    /**
     * Keyed by identity, so a class is found in the cache only as the same object, not an equal
     * one.
     */
    private IdentityHashMap<CMOFClass, List<CMOFProperty>> m_descriptors;

    /**
     * Create a new DescriptorFactory
     * 
     * @param allowUUID true if the fallback descriptor of (uuid) should be used.
     */
    public DescriptorFactory(boolean allowUUID) {
        m_descriptors = new IdentityHashMap<CMOFClass, List<CMOFProperty>>();
        m_allowUUID = allowUUID;
    }

    /**
     * Returns the multi-attribute descriptor for a CMOFClass
     * 
     * @param c class
     * @return multi-attribute descriptor.
     */
    public List<CMOFProperty> getDescriptor(CMOFClass c) {
        // Each class is computed once and then served from the cache.
        List<CMOFProperty> descriptor = m_descriptors.get(c);
        if (descriptor == null) {
            LinkedHashSet<CMOFProperty> descriptorSet = 
                new LinkedHashSet<CMOFProperty>();
            CMOFTag tag = c.getTag(DESCRIPTOR);
            if (tag == null) {
                // Without a tag, the descriptor is the union of the superclass descriptors, in
                // superclass order. The LinkedHashSet drops duplicates and keeps first-seen order.
                for (CMOFClass superClass : c.getSuperClasses()) {
                    descriptorSet.addAll(getDescriptor(superClass));
                }
            } else {
                for (CMOFElement e : tag.getElements()) {
                    // Tagged elements that are not properties are ignored.
                    if (e instanceof CMOFProperty)
                        descriptorSet.add((CMOFProperty)e);
                }
            }
            // The uuid is used only when it stands alone. An empty set becomes (uuid), and a
            // larger set loses it, e.g. (name, uuid) becomes (name). Without allowUUID the
            // descriptor may be empty.
            if (m_allowUUID) {
                if (descriptorSet.size() == 0) {
                    descriptorSet.add(c.getLocalAttribute(MOFObject.UUID));
                } else if (descriptorSet.size() > 1) {
                    descriptorSet.remove(c.getLocalAttribute(MOFObject.UUID));
                }
            }
            // Copied into a fixed, unmodifiable list, so callers cannot change the cached
            // descriptor.
            descriptor = 
                    Collections.unmodifiableList(Arrays.asList(descriptorSet.toArray(new CMOFProperty[descriptorSet.size()])));
            m_descriptors.put(c, descriptor);
        }
        return descriptor;
    }

}
