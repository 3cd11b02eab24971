// Stand-in for Firebase Instance ID (firebase-iid): this install's push token.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
