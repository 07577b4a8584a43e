/*
 * Models a property of a class or an association end: its owner, its association, the properties
 * it redefines and subsets, its default text, and the composite, derived, derived-union and
 * read-only flags. Most values are filled in by annotated setters, while the index and the
 * opposite end are set afterwards through setIndex and setOpposite. setOpposite ties the pair
 * together and registers association-owned ends with the class at the other end. When either end
 * is composite, it also adds the manager's root container or contained property to the subsetted
 * list.
 */
package oracle.mof.cmof;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.mof.xmi.XMIBean;
import oracle.mof.xmi.XMIPropertyType;

public class CMOFProperty extends CMOFTypedMultiplicityElement {

    private CMOFDataType m_datatype;
    private CMOFClass m_clazz;
    private CMOFAssociation m_owningAssociation;
    /**
     * Holds the references read from XMI and, after setOpposite, possibly a root container or
     * contained property, so it can hold more entries than the source listed.
     */
    private ArrayList<CMOFProperty> m_redefinedProperties = new ArrayList<CMOFProperty>();
    private ArrayList<CMOFProperty> m_subsettedProperties = new ArrayList<CMOFProperty>();
    private CMOFAssociation m_association;
    private String m_default;
    private boolean m_composite;
    private boolean m_derived;
    private boolean m_derivedUnion;    
    private boolean m_readOnly;
    // set by the manager
    private int m_index;
    private CMOFProperty m_opposite;

    CMOFProperty() {}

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

    public CMOFAssociation getOwningAssociation() {
        return m_owningAssociation;
    }

    void setOwningAssociation(CMOFAssociation owningAssociation) {
        m_owningAssociation = owningAssociation;
    }

    //==============================================================
    // Association
    //==============================================================

    public CMOFAssociation getAssociation() {
        return m_association;
    }

    @XMIBean(type = XMIPropertyType.REFERENCE)
    void setAssociation(CMOFAssociation association) {
        m_association = association;
    }

    /**
     * Indicates whether it is possible to navigate across the property
     */
    public boolean isNavigable() {
        // True exactly when no association owns this property; an association-owned end is not
        // navigable, whether or not setAssociation was called.
        return m_owningAssociation == null;
    }

    //==============================================================
    // Redefined properties
    //==============================================================

    public Collection<CMOFProperty> getRedefinedProperties() {
        return Collections.unmodifiableList(m_redefinedProperties);
    }

    @XMIBean(
        type = XMIPropertyType.REFERENCE, multivalued = true
    )
    void addRedefinedProperty(CMOFProperty redefinedProperty) {
        m_redefinedProperties.add(redefinedProperty);
    }

    //==============================================================
    // Subsetted properties
    //==============================================================

    public Collection<CMOFProperty> getSubsettedProperties() {
        return Collections.unmodifiableList(m_subsettedProperties);
    }

    @XMIBean(
        type = XMIPropertyType.REFERENCE, multivalued = true
    )
    void addSubsettedProperty(CMOFProperty subsettedProperty) {
        m_subsettedProperties.add(subsettedProperty);
    }

    //==============================================================
    // Default
    //==============================================================

    public String getDefault() {
        return m_default;
    }

    @XMIBean
    void setDefault(String defaultValue) {
        m_default = defaultValue;
    }

    //==============================================================
    // Is composite?
    //==============================================================

    /**
     * Specifies whether the property is composite, that is,
     * whether the object of the property is part of the
     * object containing the property
     */
    public boolean isComposite() {
        return m_composite;
    }

    @XMIBean(tag="isComposite")
    void setComposite(boolean composite) {
        m_composite = composite;
    }

    //==============================================================
    // Is derived?
    //==============================================================

    /**
     * Specifies whether the property is derived.
     */
    public boolean isDerived() {
        return m_derived;
    }

    @XMIBean(tag="isDerived")
    void setDerived(boolean derived) {
        m_derived = derived;
    }

    //==============================================================
    // Is derived union?
    //==============================================================

    /**
     * Specifies whether the property is derived as a union.
     */
    public boolean isDerivedUnion() {
        return m_derivedUnion;
    }

    @XMIBean(tag="isDerivedUnion")
    void setDerivedUnion(boolean derivedUnion) {
        m_derivedUnion = derivedUnion;
    }

    
    //==============================================================
    // Is read only
    //==============================================================

    /**
     * Specifies whether the property is read only (isReadOnly=true) or modifiable (isReadOnly=false)    
     */
    public boolean isReadOnly() {
        return m_readOnly;
    }

    @XMIBean(tag="isReadOnly")
    void setReadOnly(boolean readOnly) {
        m_readOnly = readOnly;
    }

    /**
     * Final, so no subclass can override how the index is read or written; it is 0 until setIndex
     * is called.
     */
    final int getIndex() {
        return m_index;
    }

    final void setIndex(int index) {
        m_index = index;
    }

    void setOpposite(MetaModelManager.ManagerInternal mi, CMOFProperty opposite) {
        // Reads m_owningAssociation and m_composite, so both must already be set; if this is
        // called earlier, the end is not registered and no subset rule is added.
        // opposite.getType() is cast to CMOFClass, so an opposite typed by a non-class classifier
        // throws ClassCastException. Only this property's opposite field is written; no link is
        // set on the opposite property itself.
        m_opposite = opposite;
        
        // Register end with class if I'm an end
        if(m_owningAssociation != null) {
            ((CMOFClass)opposite.getType()).addEnd(this);
        }

        // Setup sub-set rules for composite ends
        if(m_composite) {
            // The subsetted property is "contained" from end of the Association
            CMOFProperty contained = mi.getRootObjectContained();
            // A composite end gets the root contained property as a subset, and the check stops
            // that root property from subsetting itself. Example: a composite end "parts" gains
            // contained, while contained itself gains nothing.
            if(contained != this) {
                m_subsettedProperties.add(contained);
            }
        } else if(opposite.isComposite()) {
            // The subsetted property is "container" from end of the Association
            CMOFProperty container = mi.getRootObjectContainer();
            // Reached only when this end is not composite but its opposite is, so this end points
            // at the container. For example, a plain "owner" end opposite a composite "parts"
            // gains the root container. When neither end is composite, nothing is added.
            if(container != this) {
                m_subsettedProperties.add(container);
            }
        }
        
    }

    public CMOFProperty getOpposite() {
        return m_opposite;
    }

}
