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
    @GuardedBy("sLk")
    private static GoogleSignInCache instance;
    private final Lock prefsLock = new ReentrantLock();
    @GuardedBy("mLk")
    private final SharedPreferences prefs;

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
        this.prefs = context.getSharedPreferences("com.google.android.gms.signin", 0);
    }

    // Builds a preference key of the form "prefix:suffix"
    private static String makeKey(String str, String str2) {
        return new StringBuilder(((String.valueOf(str).length() + 1) + String.valueOf(str2).length())).append(str).append(":").append(str2).toString();
    }

    @Nullable
    public GoogleSignInAccount getDefaultAccount() {
        return readAccount(readPref("defaultGoogleSignInAccount"));
    }

    @Nullable
    private final String readPref(String str) {
        this.prefsLock.lock();
        try {
            String string = this.prefs.getString(str, null);
            return string;
        } finally {
            this.prefsLock.unlock();
        }
    }

    @Nullable
    private final GoogleSignInAccount readAccount(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String readPref = readPref(makeKey("googleSignInAccount", str));
        if (readPref != null) {
            try {
                return GoogleSignInAccount.zaa(readPref);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }
}
