// Stand-in for the connectivity-callback library com.novoda.merlin: only what the app calls.
package com.novoda.merlin;

public interface Connectable {
    void onConnect();
}
