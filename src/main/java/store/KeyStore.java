/*
 * Wraps a DataStore's key and port sets with lookups and additions, where adding an entry twice
 * has no effect. clearAll empties both sets and then notifies the ServiceCallback.
 */
package store;

public class KeyStore {

    private final DataStore store;
    private final ServiceCallback callback;

    public KeyStore(DataStore store, ServiceCallback callback) {
        this.store = store;
        this.callback = callback;
    }

    public boolean hasKey(String key) {
        return store.keys.contains(key);
    }

    public void putKey(String key) {
        store.keys.add(key);
    }

    public boolean hasPort(int port) {
        return store.ports.contains(port);
    }

    public void putPort(int port) {
        store.ports.add(port);
    }

    /** Empties the registry; the service then stops itself. */
    public void clearAll() {
        store.keys.clear();
        store.ports.clear();
        // Runs after both clears, so the callback sees an empty registry.
        callback.onCleared();
    }
}
