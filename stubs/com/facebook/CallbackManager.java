// Stand-in for the Facebook login SDK's CallbackManager: the stand-in login answers without an
// activity result, so there is nothing to route here.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
