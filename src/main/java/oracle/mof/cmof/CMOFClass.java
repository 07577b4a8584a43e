/*
 * Models a metaclass with owned attributes, operations and superclasses, and at initialization
 * flattens the inheritance graph into arrays for fast type and attribute lookups. Superclasses are
 * initialized first; their class and attribute closures are then concatenated, and this class and
 * its own attributes are appended. Hop arrays record segment lengths so a search can jump between
 * copies of the same inherited prefix. A compacted attribute list drops repeated and redefined
 * attributes, and an index table maps every closure position onto it. The lookup methods read
 * these arrays, so they need init to have completed.
 */
package oracle.mof.cmof;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import oracle.mof.xmi.XMIBean;
import oracle.mof.xmi.XMIPropertyType;

public class CMOFClass extends CMOFClassifierType {
    private ArrayList<CMOFProperty> m_ownedAttributes = new ArrayList<>();
    private ArrayList<CMOFOperation> m_ownedOperations = new ArrayList<>();
    private ArrayList<CMOFClass> m_superClasses = new ArrayList<>();
    private ArrayList<CMOFClass> m_subClasses = new ArrayList<>();
    private boolean m_abstract;

    /**
     * Jump lengths for walking the class closure, one per inherited segment, with the last
     * stretched by one for this class; a root class gets [1].
     */
    private int[] m_assignableClassesHops;
    /**
     * Every class this one is assignable to: each superclass closure copied in order, then this
     * class last; a class reached through two superclasses appears more than once.
     */
    private CMOFClass[] m_assignableClassesClosure;
    /**
     * Same layout as the class closure but holding element URIs, for lookups by ClassConstant.
     */
    private String[] m_assignableClassesURIClosure;

    /**
     * Built like the class hops, except that the last entry grows by the number of owned
     * attributes, so a root class without attributes has [0].
     */
    private int[] m_attributesHops;
    private CMOFProperty[] m_attributesClosure;
    private String[] m_attributesURIClosure;
    /**
     * For each attribute closure position, the index into m_attributes, or -1 for a later copy or
     * a redefined property that was not remapped.
     */
    private int[] m_attributesIndices;

    /**
     * First copies of non-redefined attributes in closure order; the values in m_attributesIndices
     * index this list.
     */
    private final ArrayList<CMOFProperty> m_attributes = new ArrayList<>();
    private final HashMap<String, CMOFProperty> m_attributesMap = new HashMap<>(16);

    private final ArrayList<CMOFProperty> m_ends = new ArrayList<>();

    CMOFClass() {
    }

    @Override
    protected void initInternal(MetaModelManager.ManagerInternal mi) throws CMOFElement.CycleFoundException {
        if (m_superClasses.size() == 0) {
            // if there is no super class, fall back to the manager's root object class
            CMOFClass objectClass = mi.getRootObject();
            // The root is added without addFromSubClass, so this class does not appear in the
            // root's subclass list.
            if (objectClass != null) {
                m_superClasses.add(objectClass);
            }
        }

        // Superclass closures are read below, so they must be built first; init marks an element
        // as in progress, so a superclass cycle raises CycleFoundException instead of recursing
        // forever.
        for (CMOFClass superClass : m_superClasses) {
            superClass.init(mi);
        }
        super.initInternal(mi);
        int numSuperClasses = m_superClasses.size();
        // Starts at 1 to reserve the last slot for this class itself.
        int superClassesLength = 1;
        int superClassesHopsLength = 0;
        int attributesLength = m_ownedAttributes.size();
        int attributesHopLength = 0;
        if (numSuperClasses > 0) {
            for (CMOFClass superClass : m_superClasses) {
                superClassesLength += superClass.m_assignableClassesClosure.length;
                superClassesHopsLength += superClass.m_assignableClassesHops.length;
                attributesLength += superClass.m_attributesClosure.length;
                attributesHopLength += superClass.m_attributesHops.length;
            }
        } else {
            // Without superclasses each hop array needs one entry of its own, starting at zero and
            // grown below.
            superClassesHopsLength = 1;
            attributesHopLength = 1;
        }
        m_assignableClassesHops = new int[superClassesHopsLength];
        m_assignableClassesClosure = new CMOFClass[superClassesLength];
        m_assignableClassesURIClosure = new String[superClassesLength];
        m_attributesHops = new int[attributesHopLength];
        m_attributesClosure = new CMOFProperty[attributesLength];
        m_attributesURIClosure = new String[attributesLength];
        m_attributesIndices = new int[attributesLength];
        int assignableClassesPos = 0;
        int assignableClassesHopsPos = 0;
        int attributesPos = 0;
        int attributesHopsPos = 0;
        // The element copy and the URI copy have the same length, so only the URI copy advances
        // the write position.
        for (CMOFClass superClass : m_superClasses) {
            assignableClassesHopsPos += copy(superClass.m_assignableClassesHops, m_assignableClassesHops, assignableClassesHopsPos);
            copy(superClass.m_assignableClassesClosure, m_assignableClassesClosure, assignableClassesPos);
            assignableClassesPos += copy(superClass.m_assignableClassesURIClosure, m_assignableClassesURIClosure, assignableClassesPos);

            attributesHopsPos += copy(superClass.m_attributesHops, m_attributesHops, attributesHopsPos);
            copy(superClass.m_attributesClosure, m_attributesClosure, attributesPos);
            attributesPos += copy(superClass.m_attributesURIClosure, m_attributesURIClosure, attributesPos);

            m_attributesMap.putAll(superClass.m_attributesMap);
        }
        // Example: root A gives [A] with hops [1], and B extends A gives [A,B] with [2]. X extends
        // A gives [A,X] with [2]. D extends B and X gives [A,B,A,X,D] with [2,3], and isTypeOf(X)
        // starts at index 1, misses B, jumps 2 and finds X at 3.
        m_assignableClassesClosure[assignableClassesPos] = this;
        m_assignableClassesURIClosure[assignableClassesPos] = getElementURI();
        m_assignableClassesHops[m_assignableClassesHops.length - 1]++;
        for (CMOFProperty ownedAttribute : m_ownedAttributes) {
            m_attributesClosure[attributesPos] = ownedAttribute;
            m_attributesURIClosure[attributesPos] = ownedAttribute.getElementURI();
            // The index is the attribute's position in its owning class's closure, which is also
            // its offset inside each copied segment in subclasses, where findClosureIndex starts
            // searching.
            ownedAttribute.setIndex(attributesPos++);
        }
        m_attributesHops[m_attributesHops.length - 1] += m_ownedAttributes.size();
        // Every property redefined anywhere in the closure is excluded from the compacted list.
        HashSet<CMOFProperty> redefinitions = new HashSet<>();
        for (CMOFProperty attribute : m_attributesClosure) {
            redefinitions.addAll(attribute.getRedefinedProperties());
        }
        int actualIndex = 0;
        // A position is kept only if it is the first copy found by the hop search and is not
        // redefined; a diamond closure [p,q,p] gives indices [0,1,-1].
        for (int i = 0; i < m_attributesClosure.length; i++) {
            CMOFProperty attribute = m_attributesClosure[i];
            int index = findAttributeClosureIndex(attribute);
            if (index == i && !redefinitions.contains(attribute)) {
                m_attributesIndices[i] = actualIndex++;
            } else {
                m_attributesIndices[i] = -1;
            }
        }
        for (int i = 0; i < m_attributesIndices.length; i++) {
            if (m_attributesIndices[i] != -1) {
                m_attributes.add(m_attributesClosure[i]);
            }
        }
        // Points each redefined property's first position at its redefiner's compact index, so
        // lookups by the redefined property return the redefiner; running backwards lets the
        // earlier of two redefiners win.
        for (int i = m_attributesClosure.length - 1; i >= 0; i--) {
            int index = m_attributesIndices[i];
            if (index != -1) {
                for (CMOFProperty redefined : m_attributesClosure[i].getRedefinedProperties()) {
                    m_attributesIndices[findAttributeClosureIndex(redefined)] = index;
                }
            }
        }
    }

    /**
     * Both overloads return the source length so the caller can advance its write position.
     */
    private final <T> int copy(T[] src, T[] dest, int pos) {
        System.arraycopy(src, 0, dest, pos, src.length);
        return src.length;
    }

    private final int copy(int[] src, int[] dest, int pos) {
        System.arraycopy(src, 0, dest, pos, src.length);
        return src.length;
    }

    /**
     * Starts at the target's own index and jumps by successive hops, comparing by reference;
     * returns the first hit, or -1 once past the end.
     */
    private final <T> int findClosureIndex(int[] hops, T[] closure, T target, int index) {
        int hop = 0;
        for (int i = index; i < closure.length; i += hops[hop++]) {
            if (closure[i] == target) {
                return i;
            }
        }
        return -1;
    }

    private final int findAttributeClosureIndex(CMOFProperty attribute) {
        return findClosureIndex(m_attributesHops, m_attributesClosure, attribute, attribute.getIndex());
    }

    /**
     * URIs are compared with ==, so the constant must hold the same String instance; stored URIs
     * are interned by setElementURI.
     */
    private final int findAttributeClosureIndex(PropertyConstant attribute) {
        return findClosureIndex(m_attributesHops, m_attributesURIClosure, attribute.getElementURI(), attribute.getIndex());
    }

    /**
     * Position in the owning class's closure, not an index into getAllAttributes.
     */
    public final int getAttributeInternalIndex(CMOFProperty attribute) {
        return attribute.getIndex();
    }

    /**
     * For an attribute this class lacks, the search yields -1, which fails as an array index, so
     * hasAttribute decides membership.
     */
    public final int getAttributeIndex(CMOFProperty attribute) {
        return m_attributesIndices[findAttributeClosureIndex(attribute)];
    }

    public final int getAttributeIndex(PropertyConstant attribute) {
        return m_attributesIndices[findAttributeClosureIndex(attribute)];
    }

    /**
     * Returns the attribute this class actually uses, which is the redefiner when the given one is
     * redefined.
     */
    public final CMOFProperty getLocalAttribute(CMOFProperty attribute) {
        return m_attributes.get(getAttributeIndex(attribute));
    }

    public final CMOFProperty getLocalAttribute(PropertyConstant attribute) {
        return m_attributes.get(getAttributeIndex(attribute));
    }

    public final boolean hasAttribute(CMOFProperty attribute) {
        return attribute != null && findAttributeClosureIndex(attribute) != -1;
    }

    public final boolean hasAttribute(PropertyConstant attribute) {
        return attribute != null && findAttributeClosureIndex(attribute) != -1;
    }

    public Collection<CMOFProperty> getAllAttributes() {
        return Collections.unmodifiableCollection(m_attributes);
    }

    /**
     * This class's slot in its own closure, and therefore its offset inside every copy of that
     * closure in subclasses.
     */
    public final int getClassIndex() {
        return m_assignableClassesClosure.length - 1;
    }

    public final boolean isTypeOf(CMOFClass clazz) {
        return clazz != null
                && findClosureIndex(m_assignableClassesHops, m_assignableClassesClosure, clazz, clazz.getClassIndex()) != -1;
    }

    public final boolean isTypeOf(ClassConstant clazz) {
        return clazz != null
                && findClosureIndex(m_assignableClassesHops, m_assignableClassesURIClosure, clazz.getElementURI(), clazz.getIndex()) != -1;
    }

    public Collection<CMOFProperty> getOwnedAttributes() {
        return Collections.unmodifiableList(m_ownedAttributes);
    }

    @XMIBean(type = XMIPropertyType.COMPOSITE, multivalued = true)
    void addOwnedAttribute(CMOFProperty ownedAttribute) {
        addOwnedMember(ownedAttribute);
        ownedAttribute.setClazz(this);
        m_ownedAttributes.add(ownedAttribute);
    }

    public Collection<CMOFOperation> getOwnedOperations() {
        return Collections.unmodifiableList(m_ownedOperations);
    }

    @XMIBean(type = XMIPropertyType.COMPOSITE, multivalued = true)
    void addOwnedOperation(CMOFOperation ownedOperation) {
        addOwnedMember(ownedOperation);
        ownedOperation.setClazz(this);
        m_ownedOperations.add(ownedOperation);
    }

    public Collection<CMOFClass> getSuperClasses() {
        return Collections.unmodifiableList(m_superClasses);
    }

    @XMIBean(type = XMIPropertyType.REFERENCE, multivalued = true)
    void addSuperClass(CMOFClass superClass) {
        checkValidSuperClass(superClass);
        m_superClasses.add(superClass);

        addFromSubClass(superClass);
    }

    /**
     * Requires the identical runtime class, so a subclass of CMOFClass can only take superclasses
     * of that same subclass.
     */
    void checkValidSuperClass(CMOFClass superClass) {
        if (superClass.getClass() != getClass()) {
            throw new IllegalArgumentException("Can only subclass same type");
        }
    }

    void addFromSubClass(CMOFClass superClass) {
        superClass.addSubClass(this);
    }

    public Collection<CMOFClass> getSubClasses() {
        return Collections.unmodifiableList(m_subClasses);
    }

    private void addSubClass(CMOFClass subClass) {
        m_subClasses.add(subClass);
    }

    public boolean isAbstract() {
        return m_abstract;
    }

    @XMIBean(tag = "isAbstract")
    void setAbstract(boolean abstractValue) {
        m_abstract = abstractValue;
    }

    void addEnd(CMOFProperty end) {
        m_ends.add(end);
    }

    /**
     * Superclass ends come first, depth first; an ancestor reached twice contributes twice unless
     * the collection drops duplicates.
     */
    void collectEnds(Collection<CMOFProperty> ends) {
        for (CMOFClass superClass : m_superClasses) {
            superClass.collectEnds(ends);
        }
        ends.addAll(m_ends);
    }
}
