package com.galtaren.query.spaces;

import com.galtaren.is.spaces.fx.persistence.PersistenceServiceFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.spaces.Metaspaces;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Base of the queries on the spaces.
 */
public class SpacesQueryService {
    protected static final Log log = LogFactory.getLog(SpacesQueryService.class);

    /**
     * The outcome of a query: its status and the object found (null if none).
     */
    public static class QueryResult<T> {
        /**
         * In these queries FAILURE comes with a null result, while SUCCESS with null means nothing
         * matched.
         */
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

    /**
     * @return the documents of the namespace of a space of the trading metaspace, read as type, that match
     */
    protected static <T> List<T> find(String space, String namespace, Class<T> type, Predicate<? super T> match) {
        List<T> found = new ArrayList<T>();
        // Reads every document of the namespace and filters in memory, so the cost grows with the
        // namespace. Errors from the spaces reach the caller.
        for (T document : Metaspaces.getInstance().readAll(PersistenceServiceFactory.getTradingMetaspaceName(), space, namespace, type)) {
            if (match.test(document)) {
                found.add(document);
            }
        }
        return found;
    }
}
