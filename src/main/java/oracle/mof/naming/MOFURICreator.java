package oracle.mof.naming;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import oracle.mof.cmof.CMOFClass;
import oracle.mof.cmof.CMOFTag;
import oracle.mof.util.PercentEscaper;
import oracle.mof.util.Splitter;

/**
 * Used to create mof URIs based on a path.  Each segment of the path becomes
 * a URI path segment of the form "/segment:nsPrefix:TypeName", where the
 * segment is percent escaped, the type of the last segment is the leaf type
 * and the type of all other segments is the owner type.
 *
 * The MOFURICreator is not thread safe.
 */
public class MOFURICreator {

    private Splitter m_splitter;
    private CMOFClass m_ownerType;
    private CMOFClass m_leafType;
    private PercentEscaper m_escaper;
    /**
     * Reused by every createURI call, so one instance must not be used from several threads.
     */
    private StringBuilder m_builder;

    /**
     * Creates a URI creator.
     *
     * @param splitter  splits a URI path using a delimiter and it has a escaping
     * mechanism.  The splitter and the escaping mechanisms should be
     * compatible.
     * @param ownerType CMOFClass for all path segments which are not the last
     * one.
     * @param leafType  CMOFClass for the last path segment.
     */
    
    public MOFURICreator(Splitter splitter, CMOFClass ownerType, CMOFClass leafType) {
        if(splitter == null) {
            throw new IllegalArgumentException("Missing splitter");
        }
        if(ownerType == null) {
            throw new IllegalArgumentException("Missing owner type");
        }
        if(leafType == null) {
            throw new IllegalArgumentException("Missing leaf type");
        }
        // ':' and '/' delimit the parts and segments of the URI path, so they are percent escaped
        // inside segment text.
        m_escaper = new PercentEscaper(":/");
        m_builder = new StringBuilder();
        m_splitter = splitter;
        m_ownerType = ownerType;
        m_leafType = leafType;
    }
    
    /**
     * Creates a URI.
     *
     * @param path the path to split into URI path segments
     * @return The URI.
     */
    public URI createURI(String path) {
        // Clears the previous URI, since the buffer is shared across calls.
        m_builder.setLength(0);
        m_builder.ensureCapacity(path.length());
        List<String> segments = m_splitter.split(path);
        // An empty segment list gives last = -1, so no segments are appended and the path is
        // empty.
        int last = segments.size()-1;
        for(int i = 0; i <= last; ++i) {
            // Only the final segment gets the leaf type. For example, "a::b" gives
            // "/a:..:Owner/b:..:Leaf".
            appendPathSegment(segments.get(i), i == last ? m_leafType : m_ownerType);
        }
        try {
            // The path always starts with '/' when non-empty, so it is absolute as this
            // constructor requires with a scheme.
            return new URI("mof", null, m_builder.toString(), null, null);
        } catch (URISyntaxException e) {
            // At this point, there should be no problem with the creation of a
            // URI.
            e.printStackTrace();
            // Callers get null when the URI cannot be formed.
            return null;
        }
    }
    
    // Creates a path segment.
    private void appendPathSegment(String segment, CMOFClass type) {
        m_builder.append('/');
        m_escaper.escapeString(segment, m_builder);
        m_builder.append(':');
        // The prefix comes from the type's metamodel. Without the tag the middle part is empty,
        // e.g. "/a::Package" instead of "/a:uml:Package".
        CMOFTag tag = type.getMetaModel().getTag("org.omg.xmi.nsPrefix");
        if(tag != null) {
            m_builder.append(tag.getValue());
        }
        m_builder.append(':');
        m_builder.append(type.getName());
    }
}
