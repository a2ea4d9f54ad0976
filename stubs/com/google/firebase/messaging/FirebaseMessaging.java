package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Firebase Cloud Messaging, a push service not to be had here: its token task fails
 * unless a test has given it a token.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Test only: the token that the push service hands out. */
    public void setToken(String token) {
        this.token = token;
    }

    public Task<String> getToken() {
        return new Task<>(token);
    }
}
