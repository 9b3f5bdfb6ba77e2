package com.peldavik.ui.webconsole.client;

import com.google.gwt.storage.client.Storage;

/**
 * The browser's local storage. Where the browser has none, nothing is stored and get returns
 * null.
 */
public class XssuiLocalStorage {

    private static XssuiLocalStorage instance;

    private final Storage storage;

    private XssuiLocalStorage() {
        storage = Storage.getLocalStorageIfSupported();
    }

    public static XssuiLocalStorage getInstance() {
        if (instance == null) {
            instance = new XssuiLocalStorage();
        }
        return instance;
    }

    /**
     * The stored string, or null.
     */
    public Object get(String key) {
        return storage == null ? null : storage.getItem(key);
    }

    public void put(String key, String value) {
        if (storage != null) {
            storage.setItem(key, value);
        }
    }
}
