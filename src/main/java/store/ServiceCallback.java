package store;

import android.app.Service;

/** Stops the service once its registry is emptied. */
public class ServiceCallback {

    private final Service service;

    public ServiceCallback(Service service) {
        this.service = service;
    }

    public void onCleared() {
        // stopSelf() with no start id stops the service whatever start requests are pending.
        service.stopSelf();
    }
}
