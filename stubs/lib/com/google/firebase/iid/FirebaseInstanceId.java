/*
 * Stand-in for FirebaseInstanceId, which is served only for AndroidX. Google's push service, which
 * would register the token, is not rebuilt: the token is a random one, the same for the life of
 * the process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
