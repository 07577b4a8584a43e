/*
 * Holds a typed element's type, ordering, uniqueness and lower and upper bounds as read from XMI,
 * and validates only by rejecting negative bounds.
 */
package oracle.mof.cmof;

import oracle.mof.xmi.XMIBean;
import oracle.mof.xmi.XMIPropertyType;

/**
 * <h1>TypedMultiplicityElement</h1>
 * <p>TypedMultiplicityElement is an abstract metaclass for typed elements with
 * ordering, uniqueness and lower/upper bounds.
 *
 */
abstract class CMOFTypedMultiplicityElement extends CMOFNamedElement {

    private CMOFClassifierType m_type;
    private boolean m_ordered;
    /**
     * These defaults make an element unordered, unique and of multiplicity exactly 1..1 when the
     * XMI gives none of these values.
     */
    private boolean m_unique = true;
    private int m_lower = 1;
    private int m_upper = 1;
    
    //==============================================================
    // Type
    //==============================================================

    public CMOFClassifier getType() {
        return m_type;
    }

    @XMIBean(type = XMIPropertyType.REFERENCE)
    void setType(CMOFClassifierType type) {
        m_type = type;
    }

    //==============================================================
    // Ordered
    //==============================================================

    public boolean isOrdered() {
        return m_ordered;
    }

    @XMIBean(tag="isOrdered")
    void setOrdered(boolean ordered) {
        m_ordered = ordered;
    }

    //==============================================================
    // Unique
    //==============================================================

    public boolean isUnique() {
        return m_unique;
    }

    @XMIBean(tag="isUnique")
    void setUnique(boolean unique) {
        m_unique = unique;
    }

    //==============================================================
    // Lower / Upper
    //==============================================================

    public int getLower() {
        return m_lower;
    }

    @XMIBean    
    void setLower(int lower) {
        // Zero is allowed and makes the element optional, e.g. 0..1; a negative value throws
        // before the field changes.
        if(lower < 0)
            throw new IllegalArgumentException("Negative lower bound");
        m_lower = lower;
    }

    public int getUpper() {
        return m_upper;
    }

    /**
     * "*" means unbounded
     */
    @XMIBean
    void setUpper(String upper) {
        // The upper bound arrives as text. "*" maps to Integer.MAX_VALUE as the unbounded marker,
        // and "3" parses to 3. Null or non-numeric text makes parseInt throw
        // NumberFormatException, while "-1" parses and is then rejected below.
        int u = "*".equals(upper) ? Integer.MAX_VALUE : Integer.parseInt(upper);
        if (u < 0) {
            throw new IllegalArgumentException("Negative upper bound");
        }
        m_upper = u;
    }
}
