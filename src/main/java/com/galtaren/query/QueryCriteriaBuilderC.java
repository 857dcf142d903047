/*
 * Returns a new empty QueryCriteria on every call; the name is ignored.
 */
package com.galtaren.query;

public class QueryCriteriaBuilderC implements QueryCriteriaBuilder {

    public QueryCriteria get(String name) {
        return new QueryCriteria();
    }
}
