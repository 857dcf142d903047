package com.galtaren.query.spaces;

/**
 * Base of the queries on the spaces.
 */
public class SpacesQueryService {

    /**
     * The outcome of a query: its status and the object found (null if none).
     */
    public static class QueryResult<T> {
        public enum Status {
            SUCCESS, FAILURE
        }

        private final Status status;
        private final T result;

        public QueryResult(Status status, T result) {
            this.status = status;
            this.result = result;
        }

        public Status getStatus() {
            return status;
        }

        public T getResult() {
            return result;
        }
    }
}
