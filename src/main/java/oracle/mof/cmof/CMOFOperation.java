/*
 * Models an operation: its parameters, its pre-, post- and body conditions, the operations it
 * redefines, and whether it is a query. Each add or set method for a condition or parameter first
 * gives the child a back-link to this operation and then stores it. Parameters also go into the
 * inherited owned-member list, while conditions are kept only in their own fields. Getters return
 * read-only views of the lists, in the order the items were added.
 */
package oracle.mof.cmof;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.mof.xmi.XMIBean;
import oracle.mof.xmi.XMIPropertyType;

public class CMOFOperation extends CMOFNamespace {

    /**
     * Unlike most fields, this one is set by a package-private setter with no XMIBean annotation,
     * and it stays null until a caller sets it.
     */
    private CMOFDataType m_datatype;
    private CMOFClass m_clazz;
    private CMOFConstraint m_bodyCondition;
    private ArrayList<CMOFConstraint> m_preconditions = new ArrayList<CMOFConstraint>();
    private ArrayList<CMOFConstraint> m_postconditions = new ArrayList<CMOFConstraint>();
    private ArrayList<CMOFParameter> m_ownedParameters = new ArrayList<CMOFParameter>();
    private ArrayList<CMOFOperation> m_redefinedOperations = new ArrayList<CMOFOperation>();
    /**
     * Defaults to false, so an operation allows side effects unless isQuery is set.
     */
    private boolean m_query;

    CMOFOperation() {}

    public CMOFDataType getDatatype() {
        return m_datatype;
    }

    void setDatatype(CMOFDataType datatype) {
        m_datatype = datatype;
    }

    public CMOFClass getClazz() {
        return m_clazz;
    }

    void setClazz(CMOFClass clazz) {
        m_clazz = clazz;
    }

    //==============================================================
    // Body condition
    //==============================================================

    public CMOFConstraint getBodyCondition() {
        return m_bodyCondition;
    }

    @XMIBean(type = XMIPropertyType.COMPOSITE)
    void setBodyCondition(CMOFConstraint bodyCondition) {
        // Only one body condition is held. A second call replaces the field, while the earlier
        // constraint keeps its body-context link. A null argument throws NullPointerException
        // here, before anything is stored.
        bodyCondition.setBodyContext(this);
        m_bodyCondition = bodyCondition;
    }

    //==============================================================
    // Pre-conditions
    //==============================================================

    public Collection<CMOFConstraint> getPreconditions() {
        return Collections.unmodifiableList(m_preconditions);
    }

    @XMIBean(
        type = XMIPropertyType.COMPOSITE, multivalued = true
    )
    void addPrecondition(CMOFConstraint precondition) {
        precondition.setPreContext(this);
        m_preconditions.add(precondition);
    }
    
    //==============================================================
    // Post-conditions
    //==============================================================

    public Collection<CMOFConstraint> getPostconditions() {
        return Collections.unmodifiableList(m_postconditions);
    }

    @XMIBean(
        type=XMIPropertyType.COMPOSITE, multivalued=true
    )
    void addPostcondition(CMOFConstraint postcondition) {
        postcondition.setPostContext(this);
        m_postconditions.add(postcondition);
    }

    //==============================================================
    // Owned parameters
    //==============================================================

    public Collection<CMOFParameter> getOwnedParameters() {
        return Collections.unmodifiableList(m_ownedParameters);
    }

    @XMIBean(
        type = XMIPropertyType.COMPOSITE, multivalued = true
    )
    void addOwnedParameter(CMOFParameter ownedParameter) {
        // Parameters join the owned members before the parameter list, so getOwnedMembers lists
        // them as well; preconditions and postconditions are not added there.
        addOwnedMember(ownedParameter);
        ownedParameter.setOperation(this);
        m_ownedParameters.add(ownedParameter);
    }

    //==============================================================
    // Redefined operation
    //==============================================================
    
    public Collection<CMOFOperation> getRedefinedOperations() {
        return Collections.unmodifiableList(m_redefinedOperations);
    }

    @XMIBean(
        type = XMIPropertyType.REFERENCE, multivalued = true
    )
    void addRedefinedOperation(CMOFOperation redefinedOperation) {
        // Stored as a reference only: no back-link is set on the redefined operation, unlike the
        // composite children above.
        m_redefinedOperations.add(redefinedOperation);
    }

    //==============================================================
    // Is query?
    //==============================================================

    /**
     * Specifies whether an execution of the BehavioralFeature leaves the 
     * state of the system unchanged (isQuery=true) or whether side 
     * effects may occur (isQuery=false) 
     * 
     */
    public boolean isQuery() {
        return m_query;
    }

    @XMIBean(tag="isQuery")
    void setQuery(boolean query) {
        m_query = query;
    }

}
