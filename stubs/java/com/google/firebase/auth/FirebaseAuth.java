// Stand-in for Firebase Authentication, which no registry serves here: anonymous sign-in
// succeeds locally, on the main thread after the call returns as a real sign-in would, and gives
// the process one user with a random id.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    // As in Firebase, a user already signed in is kept.
    public Task<AuthResult> signInAnonymously() {
        TaskCompletionSource<AuthResult> result = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                if (currentUser == null) {
                    currentUser = new FirebaseUser(UUID.randomUUID().toString());
                }
                final FirebaseUser user = currentUser;
                result.setResult(() -> user);
            }
        });
        return result.getTask();
    }
}
