// Stand-in for the connectivity-callback library com.novoda.merlin: only what the app calls.
package com.novoda.merlin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * While bound, listens to the system's connectivity broadcasts and reports each change of the
 * active network's connected state (on the main thread) to the registered callbacks.
 */
public class Merlin extends BroadcastReceiver {
    public static class Builder {
        /**
         * Both builder switches do nothing here, and registering works without them; the real
         * Merlin builder throws on registering a callback type not enabled first.
         */
        public Builder withConnectableCallbacks() {
            return this;
        }

        public Builder withDisconnectableCallbacks() {
            return this;
        }

        public Merlin build(Context context) {
            return new Merlin(context);
        }
    }

    private final Context context;
    private final List<Connectable> connectables = new ArrayList<>();
    private final List<Disconnectable> disconnectables = new ArrayList<>();
    private boolean bound, connected;

    private Merlin(Context context) {
        this.context = context;
    }

    public void registerConnectable(Connectable connectable) {
        connectables.add(connectable);
    }

    public void registerDisconnectable(Disconnectable disconnectable) {
        disconnectables.add(disconnectable);
    }

    public void bind() {
        if (bound) return;
        bound = true;
        connected = isConnected();
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unbind() {
        if (!bound) return;
        bound = false;
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean now = isConnected();
        if (!bound || now == connected) return;
        connected = now;
        if (now) {
            for (Connectable c : connectables) c.onConnect();
        } else {
            for (Disconnectable d : disconnectables) d.onDisconnect();
        }
    }

    private boolean isConnected() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
