package com.peldavik.ui.webconsole.client.data;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Base of the client-side data caches. A cache keeps the result of the newest request it sent to
 * the server and serves it to later requests until a forced refresh, until the cache lifetime has
 * run out (if one is set) or until a write through the cache marks it stale.
 *
 * Requests are tagged with the caller id. When a caller sends a new request before the answer to
 * its previous one has arrived, the older answer is not delivered: that callback gets onCancelled.
 * An answer that is older than the data already cached never replaces it.
 *
 * @param <R> the request type
 * @param <T> the result type
 */
public abstract class AbstractDataModel<R, T> {

    public interface ResponseCallback<T> {
        void onSuccess(T response);

        void onFailure(Throwable caught);

        /**
         * The request was superseded by a newer request of the same caller.
         */
        void onCancelled();
    }

    /**
     * What one caller saw of the data for one group when it last asked hasDataStateChanged.
     */
    private static class DataState {
        private Object signature;
        private int delivery;
        private boolean changed;
    }

    private final Map<String, Integer> latestRequestByCaller = new HashMap<>();
    private final Map<String, Integer> deliveryCountByCaller = new HashMap<>();
    private final Map<String, T> deliveredDataByCaller = new HashMap<>();
    private final Map<String, DataState> dataStateByCallerAndGroup = new HashMap<>();

    private int requestCounter;
    /** Request number of the cached data, 0 while there is none. */
    private int cachedRequest;
    private T cachedData;
    private long cachedAtMs;
    private boolean stale;
    /** Newest request number sent before the cache was last marked stale. */
    private int staleUpToRequest;
    /** Negative: the cached data does not expire. */
    private int cacheLifeTimeMs = -1;

    /**
     * Sends the request to the server through the RPC service.
     */
    protected abstract void requestData(R request, AsyncCallback<T> callback);

    /**
     * Called when a newer result has been cached, before it is delivered.
     */
    protected void onDataUpdated(T data) {
    }

    /**
     * The part of the data that hasDataStateChanged compares, for the given group. By default the
     * data object itself.
     */
    protected Object getDataState(T data, String group) {
        return data;
    }

    /**
     * Answers from the cache unless forceRefresh is set or the cache holds no valid data;
     * otherwise asks the server.
     */
    public void sendRequest(boolean forceRefresh, final String callerId, R request,
            final ResponseCallback<T> callback) {
        final int requestNumber = ++requestCounter;
        latestRequestByCaller.put(callerId, requestNumber);
        if (!forceRefresh && isCacheValid()) {
            deliver(callerId, cachedData, callback);
            return;
        }
        requestData(request, new AsyncCallback<T>() {
            @Override
            public void onSuccess(T result) {
                if (requestNumber > cachedRequest) {
                    cachedRequest = requestNumber;
                    cachedData = result;
                    cachedAtMs = System.currentTimeMillis();
                    if (requestNumber > staleUpToRequest) {
                        stale = false;
                    }
                    onDataUpdated(result);
                }
                if (isSuperseded(callerId, requestNumber)) {
                    callback.onCancelled();
                } else {
                    deliver(callerId, result, callback);
                }
            }

            @Override
            public void onFailure(Throwable caught) {
                if (isSuperseded(callerId, requestNumber)) {
                    callback.onCancelled();
                } else {
                    callback.onFailure(caught);
                }
            }
        });
    }

    /**
     * True when the data last delivered to this caller differs, in what counts for the group, from
     * what it had been delivered when it last asked for this group (true on the first asking). The
     * answer stays the same for all calls until the caller receives data again.
     */
    public boolean hasDataStateChanged(String callerId, String group) {
        Integer delivery = deliveryCountByCaller.get(callerId);
        if (delivery == null) {
            return false;
        }
        String key = callerId + "\n" + group;
        DataState state = dataStateByCallerAndGroup.get(key);
        if (state != null && state.delivery == delivery) {
            return state.changed;
        }
        Object signature = getDataState(deliveredDataByCaller.get(callerId), group);
        boolean changed = state == null || !Objects.equals(signature, state.signature);
        if (state == null) {
            state = new DataState();
            dataStateByCallerAndGroup.put(key, state);
        }
        state.signature = signature;
        state.delivery = delivery;
        state.changed = changed;
        return changed;
    }

    public void setCacheLifeTimeInMs(int cacheLifeTimeMs) {
        this.cacheLifeTimeMs = cacheLifeTimeMs;
    }

    /**
     * @return the cached data, null while there is none
     */
    protected T getCachedData() {
        return cachedData;
    }

    /**
     * Wraps the callback of a write through the cache: when the write succeeds, the next request
     * goes to the server (the cached data stays readable until then), then the answer is passed on.
     */
    protected AsyncCallback<Void> markStaleOnSuccess(final AsyncCallback<Void> callback) {
        return new AsyncCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                stale = true;
                staleUpToRequest = requestCounter;
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable caught) {
                callback.onFailure(caught);
            }
        };
    }

    private boolean isCacheValid() {
        return cachedRequest > 0 && !stale
                && (cacheLifeTimeMs < 0 || System.currentTimeMillis() - cachedAtMs < cacheLifeTimeMs);
    }

    private boolean isSuperseded(String callerId, int requestNumber) {
        return latestRequestByCaller.get(callerId) != requestNumber;
    }

    private void deliver(String callerId, T data, ResponseCallback<T> callback) {
        Integer delivery = deliveryCountByCaller.get(callerId);
        deliveryCountByCaller.put(callerId, delivery == null ? 1 : delivery + 1);
        deliveredDataByCaller.put(callerId, data);
        callback.onSuccess(data);
    }
}
