// Stand-in for Firebase Remote Config, whose server can't be had here: the defaults XML is parsed for
// real, and fetchAndActivate() activates the values held by this stand-in's server, SERVER_VALUES
// (empty unless a test puts values there).
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.internal.ConfigGetParameterHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FirebaseRemoteConfig {
    public static final Map<String, String> SERVER_VALUES = new HashMap<>();
    private static FirebaseRemoteConfig instance;

    public final ConfigGetParameterHandler getHandler = new ConfigGetParameterHandler();
    private final FirebaseApp app;

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    // One instance for the default FirebaseApp, which must be initialised first
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    // The stand-in fetches nothing, so the fetch interval has nothing to limit
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    // Reads the <entry><key/><value/></entry> pairs of an XML resource as default values
    public Task<Void> setDefaultsAsync(int resourceId) {
        XmlResourceParser parser = app.getApplicationContext().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    getHandler.defaultConfigsCache.put(key, parser.getText());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            return Tasks.forException(e);
        } finally {
            parser.close();
        }
        return Tasks.forResult(null);
    }

    // Succeeds with true when the server's values differ from the ones active before
    public Task<Boolean> fetchAndActivate() {
        boolean changed = !getHandler.activatedConfigsCache.equals(SERVER_VALUES);
        getHandler.activatedConfigsCache.clear();
        getHandler.activatedConfigsCache.putAll(SERVER_VALUES);
        return Tasks.forResult(changed);
    }
}
