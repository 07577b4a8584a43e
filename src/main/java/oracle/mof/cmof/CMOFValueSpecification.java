package oracle.mof.cmof;

/**
 * <h1>ValueSpecification</h1>
 * <p>A ValueSpecification is the specification of a set of values.
 *
 */
public abstract class CMOFValueSpecification extends CMOFNamedElement {    

    /**
     * Null until setOwningConstraint is called.
     */
    private CMOFConstraint m_owningConstraint;

    CMOFValueSpecification() {}

    /**
     * The Constraint that owns this ValueSpecification
     */
    public CMOFConstraint getOwningConstraint() {
        return m_owningConstraint;
    }

    void setOwningConstraint(CMOFConstraint owningConstraint) {
        m_owningConstraint = owningConstraint;
    }

}
