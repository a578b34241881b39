// Stand-in for Firebase Auth: one per process, signed in locally; the user's uid is the subject of
// the Google id token it is given.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null)
            instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The listener hears the current state at once, then each change. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    /** Fails when the credential holds no readable id token. */
    public Task<Object> signInWithCredential(AuthCredential credential) {
        try {
            String claims = new String(Base64.decode(credential.idToken.split("\\.")[1], Base64.URL_SAFE), "UTF-8");
            currentUser = new FirebaseUser(new JSONObject(claims).getString("sub"));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        notifyListeners();
        return Tasks.<Object>forResult(currentUser);
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    private void notifyListeners() {
        for (AuthStateListener listener : new ArrayList<>(listeners))
            listener.onAuthStateChanged(this);
    }

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }
}
