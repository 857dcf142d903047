package com.galtaren.query;

/**
 * Gives fresh criteria; the name does not select anything.
 */
public interface QueryCriteriaBuilder {

    /**
     * @param name name of the criteria (informational)
     * @return new, empty criteria
     */
    QueryCriteria get(String name);
}
