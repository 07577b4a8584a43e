/*
 * Builds a class from its super classes. Adding an abstract super class makes this class abstract,
 * and another dynamic class is refused as a super class. Initialisation collects the class's ends
 * through collectEnds, drops duplicates and sorts them. getEndIndex then finds an end's position
 * by binary search in that sorted array.
 */
package oracle.mof.cmof;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * A class composed of its super classes, holding the sorted set of their ends.
 * 
 */
public class DynamicClass extends CMOFClass {

    private CMOFProperty[] m_ends;
    private Collection<CMOFProperty> m_unmodifiableEnds;

    @Override
    protected void initInternal(MetaModelManager.ManagerInternal mi) throws CMOFElement.CycleFoundException {
        super.initInternal(mi);
        HashSet<CMOFProperty> ends = new HashSet<CMOFProperty>();
        // The HashSet keeps an end that is collected more than once only a single time, so each
        // end has one index.
        collectEnds(ends);
        m_ends = ends.toArray(new CMOFProperty[ends.size()]);
        // Sorting fixes the index order, which binarySearch in getEndIndex relies on; the array
        // elements must be Comparable, or this throws ClassCastException.
        Arrays.sort(m_ends);
        m_unmodifiableEnds = Collections.unmodifiableCollection(
            Arrays.asList(m_ends)
        );        
    }

    @Override
    void addSuperClass(CMOFClass superClass) {
        super.addSuperClass(superClass);
        // Make me abstract if a superclass is abstract...
        if(superClass.isAbstract()) {
            setAbstract(true);
        }
    }

    //==============================================================
    // Checks
    //==============================================================

    /**
     * A dynamic class cannot be used as a super class
     */
    @Override
    void checkValidSuperClass(CMOFClass superClass) {
        if(superClass instanceof DynamicClass) {
            throw new IllegalArgumentException("Cannot subclass a dynamic class");
        }
    }

    /**
     * Does nothing for dynamic classes
     */
    @Override
    void addFromSubClass(CMOFClass superClass) {}

    //==============================================================
    // Ends
    //==============================================================

    public int getEndIndex(CMOFProperty end) {
        if(end == null) {
            throw new IllegalArgumentException("Missing end");
        }
        // Before initInternal runs, m_ends is null and this throws NullPointerException. With
        // sorted ends [a, b, c], end b gives index 1; an end that is not present gives a negative
        // insertion point and is rejected.
        int index = Arrays.binarySearch(m_ends, end);
        if(index < 0) {
            throw new IllegalArgumentException(end + " invalid for " + this);
        }
        return index;
    }

    public Collection<CMOFProperty> getEnds() {
        return m_unmodifiableEnds;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for(CMOFClass superClass : getSuperClasses()) {
            // The separator goes before every name but the first, e.g. super classes A and B give
            // "A, B"; a class with no super classes gives an empty string.
            if(sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(superClass.toString());
        }
        return sb.toString();
    }
}
