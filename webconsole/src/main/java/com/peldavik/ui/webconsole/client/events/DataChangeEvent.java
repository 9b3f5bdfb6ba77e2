/*
 * GWT event that carries which kind of data changed and the id of the code that fired it. Handlers
 * register under the shared TYPE, and dispatch calls their onDataChange.
 */
package com.peldavik.ui.webconsole.client.events;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Tells that data of a kind has changed; the caller id lets the sender ignore its own event.
 */
public class DataChangeEvent extends GwtEvent<DataChangeEvent.Handler> {

    public enum DataType {
        TASK_STATE,
        VOLUME_STATE,
        S3_CONFIG,
        HM_CONFIG,
        CLUSTER_NAME
    }

    public interface Handler extends EventHandler {
        void onDataChange(DataChangeEvent event);
    }

    /**
     * There is one static TYPE for the whole class, so handlers added for it receive every
     * DataChangeEvent whatever its data type and must check getDataType themselves.
     */
    public static final Type<Handler> TYPE = new Type<Handler>();

    private final DataType dataType;
    private final String callerId;

    public DataChangeEvent(DataType dataType, String callerId) {
        this.dataType = dataType;
        this.callerId = callerId;
    }

    public DataType getDataType() {
        return dataType;
    }

    public String getCallerId() {
        return callerId;
    }

    @Override
    public Type<Handler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(Handler handler) {
        handler.onDataChange(this);
    }
}
