package oracle.mof.model;

/**
 * Defines a query against a Facility.  Classes implementing this
 * interface must not modify the Facility during query execution.
 *
 * @see    Facility#executeQuery
 * @param  <T>  the return type of the query
 */
public interface Query<T> {

    /**
     * Execute the query.
     *
     * @param  facility  the facility to query
     *
     * @return  the result of executing the query
     */
    T execute(QueryFacility facility);

}
