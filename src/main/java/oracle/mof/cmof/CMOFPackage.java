package oracle.mof.cmof;

import oracle.mof.xmi.XMIBean;

/**
 * A package, identified by its URI when one is set.
 *
 */
public class CMOFPackage extends CMOFNamespace {

    private String m_uri;

    CMOFPackage() {}

    @Override
    protected String setElementURI(String documentURI) { 
        // An explicit uri wins over the document URI; the package falls back to documentURI only
        // when no uri is set.
        return super.setElementURI(m_uri != null ? m_uri : documentURI);
    }
    //==============================================================
    // Init
    //==============================================================

    /**
     * Registers this package with the manager as a known metamodel
     */
    @Override
    protected void initInternal(MetaModelManager.ManagerInternal mi) throws CMOFElement.CycleFoundException {
        // Superclass initialisation runs before this package is handed to addMetaModel.
        super.initInternal(mi);
        mi.addMetaModel(this);
    }

    //==============================================================
    // URI
    //==============================================================

    public String getURI() {
        return m_uri;
    }

    @XMIBean(tag="uri")
    void setURI(String uri) {
        m_uri = uri;
    }

    //==============================================================
    // MetaModel
    //==============================================================

    /**
     * Returns the enclosing metamodel, or this package if there is none
     */
    @Override
    public CMOFPackage getMetaModel() {
        // A null result means no enclosing metamodel, so a top-level package is its own metamodel
        // and this never returns null.
        CMOFPackage metamodel = super.getMetaModel();
        return metamodel == null ? this : metamodel;
    }

}
