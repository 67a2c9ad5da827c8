package fentevo.arpav.firebase;

/**
 * Callbacks of FirebaseManager, delivered on the main thread to every registered listener.
 */
public interface FirebaseManagerInterface {
    void onLogin(boolean success);

    void onGetMainData(boolean success);
}
