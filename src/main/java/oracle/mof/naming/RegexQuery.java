package oracle.mof.naming;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.mof.metamodel.MOFObject;
import oracle.mof.model.Facility;
import oracle.mof.model.FacilityObject;
import oracle.mof.model.Query;
import oracle.mof.model.QueryFacility;
import oracle.mof.util.BackslashEscaper;

/**
 * Used to find model elements based on regular expressions. A regular
 * expression is used to compare against all the qualified names of the model
 * elements in a QueryFacility.
 */
public class RegexQuery implements Query<Collection<FacilityObject>> {
    private EscapedNameBuilder m_builder;
    private Matcher m_matcher;
    private StringBuilder m_sb;
    private QueryFacility m_qf;
    private FacilityObject m_fo;
    private ArrayList<FacilityObject> m_results;
    
    public RegexQuery(String pattern) {
        m_builder = new EscapedNameBuilder(new BackslashEscaper("."));
        m_sb = new StringBuilder();
        // The matcher reads m_sb live, so reset() picks up its current contents.
        m_matcher = Pattern.compile(pattern).matcher(m_sb);
    }

    // Runs the regular expression query
    // m_fo is the root element for a find from or null if looking at all of
    // the elements.
    @Override
    public Collection<FacilityObject> execute(QueryFacility qf) {
        m_qf = qf;
        m_results = new ArrayList<FacilityObject>();
        // m_fo is set by findFrom. Names then start at m_fo itself, not at its containers.
        if(m_fo != null) {
            m_sb.setLength(0);
            runQuery(m_fo);
        } else {
            for(FacilityObject fo : qf.getRoots()) {
                // Each root starts a fresh qualified name.
                m_sb.setLength(0);
                runQuery(fo);
            }
        }
        return m_results;
    }
    
    // Looks for a match to the current fo, and then looks at all the matches
    // for the contained objects if there is potential of a match below fo.
    private void runQuery(FacilityObject fo) {
        // Appended after the parent prefix "parent::" left by the caller.
        m_sb.append(m_builder.execute(m_qf, fo));
        m_matcher.reset();
        if(m_matcher.matches()) {
            m_results.add(fo);
        }
        // hitEnd means the matcher read to the end of the input, so a longer name might still
        // change the result. Only then are children examined.
        if(m_matcher.hitEnd()) {
            Collection<? extends FacilityObject> children = m_qf.get(fo, MOFObject.CONTAINED);
            if(children.size() > 0) {
                m_sb.append("::");
                m_matcher.reset();
                // Checks whether a longer name could still match.  If not,
                // there is no need to recurse further down.
                m_matcher.matches();
                // Testing with "::" already appended prunes subtrees that no deeper name could
                // match.
                if(m_matcher.hitEnd()) {
                    int length = m_sb.length();
                    for(FacilityObject child : children) {
                        runQuery(child);
                        // Restores "parent::" before the next child appends its own name.
                        m_sb.setLength(length);
                    }
                }
                // Removes the "::" so the buffer again holds this element's qualified name.
                m_sb.setLength(m_sb.length() - 2);
            }
        }
    }

    /**
     * Finds all model elements matching the regular expression.
     *
     * @param facility facility to execute the query against.
     * @return All matching model elements from the facility.
     * @see java.util.regex.Pattern
     */
    public Collection<FacilityObject> find(Facility facility) {
        // Cleared so a root left by an earlier findFrom does not restrict this search.
        m_fo = null;
        return facility.execute(this);
    }

    /**
     * Finds all model elements matching the regular expression from a given
     * element.  Only matches in the subtree will be returned.
     *
     * @param fo fo to search from
     * @return All matching model elements.
     * @see java.util.regex.Pattern
     */
    public Collection<FacilityObject> findFrom(FacilityObject fo) {
        // Stays set after the call until the next find or findFrom. Results come in pre-order,
        // with a parent before its children.
        m_fo = fo;
        return fo.getFacility().execute(this);
    }
}
