/*
 * Reads the signed-in Google account that is stored in the app's private shared preferences,
 * through one lazily created instance per process. getDefaultAccount first reads the stored
 * default account id. readAccount then reads the JSON stored under a key built from that id and
 * parses it into an account. Every preference read holds prefsLock, and creating the instance
 * holds instanceLock.
 */
package app.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

public class GoogleSignInCache {
    private static final Lock instanceLock = new ReentrantLock();
    @GuardedBy("instanceLock")
    private static GoogleSignInCache instance;
    private final Lock prefsLock = new ReentrantLock();
    @GuardedBy("prefsLock")
    private final SharedPreferences prefs;

    /**
     * Rejects a null context. It keeps only the application context, so the shared instance does
     * not hold on to the caller's own context.
     */
    public static GoogleSignInCache getInstance(Context context) {
        Preconditions.checkNotNull(context);
        instanceLock.lock();
        try {
            if (instance == null) {
                instance = new GoogleSignInCache(context.getApplicationContext());
            }
            return instance;
        } finally {
            instanceLock.unlock();
        }
    }

    private GoogleSignInCache(Context context) {
        this.prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    // Builds a preference key of the form "prefix:suffix"
    private static String makeKey(String prefix, String suffix) {
        // The builder's capacity is prefix length plus 1 plus suffix length. For example,
        // "googleSignInAccount" (19) and "abc" give 23 for "googleSignInAccount:abc".
        return new StringBuilder(((String.valueOf(prefix).length() + 1) + String.valueOf(suffix).length())).append(prefix).append(":").append(suffix).toString();
    }

    @Nullable
    public GoogleSignInAccount getDefaultAccount() {
        // Returns null when no default id is stored, because readPref gives null and readAccount
        // turns that into null.
        return readAccount(readPref("defaultGoogleSignInAccount"));
    }

    @Nullable
    private final String readPref(String key) {
        this.prefsLock.lock();
        try {
            return this.prefs.getString(key, null);
        } finally {
            this.prefsLock.unlock();
        }
    }

    @Nullable
    private final GoogleSignInAccount readAccount(String accountId) {
        // A null or empty id ends the lookup early, so no second preference read happens.
        if (TextUtils.isEmpty(accountId)) {
            return null;
        }
        String accountJson = readPref(makeKey("googleSignInAccount", accountId));
        if (accountJson != null) {
            try {
                return GoogleSignInAccount.zaa(accountJson);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }
}
