package oracle.mof.naming;

import oracle.mof.model.FacilityObject;
import oracle.mof.model.Query;
import oracle.mof.model.QueryFacility;

/**
 * Common functions for all naming queries.  This is an abstract class.  It
 * implements the query interface and provides overloaded "execute" methods to
 * allow for running a query directly against an object, or against an entire
 * facility.
 */

public abstract class Builder implements Query<String> {
    /**
     * FacilityObject being examined.  Only valid during a call to getName.
     */
    protected FacilityObject m_fo;

    /**
     * QueryFacility being examined.  Only valid during a call to execute.
     */
    protected QueryFacility m_qf;

    /**
     * Output buffer.
     */
    protected StringBuilder m_sb = new StringBuilder();

    /**
     * Creates the name of the object currently held in m_fo.
     *
     * @param qf The QueryFacility used while the name is created.
     * @return The string name.
     */
    @Override
    public String execute(QueryFacility qf) {
        // m_fo is set only while getName runs, so this overload names that object; called outside
        // getName it passes null to createName.
        return execute(qf, m_fo);
    }

    /**
     * Same as {{@link #execute(oracle.mof.model.QueryFacility)}}, but for the
     * given object.  This is used to create qualified names.
     *
     * @param qf query facility
     * @param fo the fo to get the name of
     * @return The string name.
     */
    public String execute(QueryFacility qf, FacilityObject fo) {
        m_qf = qf;
        try {
            // The buffer belongs to the instance and is reused, so it is cleared first. One
            // instance must never build two names at once, because m_fo, m_qf and m_sb are shared.
            m_sb.setLength(0);
            createName(fo);
            return m_sb.toString();
        } finally {
            // Cleared even when createName throws, so m_qf is only non-null during the call.
            m_qf = null;
        }
    }

    /**
     * Creates a name from the given FacilityObject.
     *
     * @param fo the fo to create a name for
     */
    protected abstract void createName(FacilityObject fo);

    /**
     * Creates a name from the given FacilityObject by running this query
     * against the facility of the object.
     *
     * @param fo fo to get the name for
     * @return The string name.
     */
    public String getName(FacilityObject fo) {
        if(fo == null) {
            throw new IllegalArgumentException("Missing object");
        }
        m_fo = fo;
        try {
            // The facility calls back execute(QueryFacility), which reads the m_fo set just above.
            return fo.getFacility().execute(this);
        } finally {
            m_fo = null;
        }
    }
}
