package oracle.mof.cmof;

/**
 * An element constant that also carries an integer index.
 */
public class IndexedConstant<E extends CMOFElement> extends ElementConstant<E> {

    private int m_index;

    /**
     * @param elementURI
     * @param index
     */
    public IndexedConstant(String elementURI, int index) {
        super(elementURI);
        // The index is stored as given, without a range check.
        m_index = index;
    }

    int getIndex() {
        return m_index;
    }

}
