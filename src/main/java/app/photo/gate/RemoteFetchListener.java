package app.photo.gate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import app.bravelor.scowl.ui.BlankActivity;
import app.bravelor.scowl.ui.MainActivity;
import app.scowl.bravelor.hy.R;

import com.adjust.sdk.Adjust;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigGetParameterHandler;

import java.util.Timer;
import java.util.TimerTask;

public final class RemoteFetchListener implements OnCompleteListener<Boolean> {
    public final MainActivity activity;
    public final FirebaseRemoteConfig configHolder;

    @Override
    public final void onComplete(Task<Boolean> task) {
        if (task.isSuccessful()) {
            ConfigGetParameterHandler handler = this.configHolder.getHandler;
            String fruit = ConfigGetParameterHandler.getStringFromCache(handler.activatedConfigsCache, "fruit");
            if (fruit == null) {
                fruit = ConfigGetParameterHandler.getStringFromCache(handler.defaultConfigsCache, "fruit");
                if (fruit == null) {
                    Log.w("FirebaseRemoteConfig",
                            String.format("No value of type '%s' exists for parameter key '%s'.", "String", "fruit"));
                    fruit = "";
                }
            }
            if (!fruit.equals("") && !fruit.equals("google.com")) {
                Log.d("RESPONSE", fruit);
                Timer timer = new Timer();
                String url = fruit;
                // Polls for the Adjust id until the activity is destroyed; once known, stores the URL
                // with it and opens BlankActivity
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        if (RemoteFetchListener.this.activity.isDestroyed()) {
                            timer.cancel();
                            return;
                        }
                        RemoteFetchListener.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                RemoteFetchListener.this.activity.adid = Adjust.getAdid();
                                String adid = RemoteFetchListener.this.activity.adid;
                                if (adid != null && !adid.equals("")) {
                                    timer.cancel();
                                    MainActivity mainActivity = RemoteFetchListener.this.activity;
                                    SharedPreferences.Editor edit = mainActivity.getSharedPreferences(mainActivity.savedTextKey, Context.MODE_PRIVATE).edit();
                                    edit.putString("RESPONSE", url + "?clickid=" + RemoteFetchListener.this.activity.adid);
                                    edit.apply();
                                    Log.d("RESPONSE", url + "?clickid=" + RemoteFetchListener.this.activity.adid);
                                    RemoteFetchListener.this.activity.findViewById(R.id.pauseView).setVisibility(View.GONE);
                                    Intent intent = new Intent(RemoteFetchListener.this.activity.getApplicationContext(), BlankActivity.class);
                                    RemoteFetchListener.this.activity.startActivity(intent);
                                    RemoteFetchListener.this.activity.finishAffinity();
                                }
                            }
                        });
                    }
                }, 1000L, 500L);
                return;
            }
        }
        this.activity.findViewById(R.id.pauseView).setVisibility(View.GONE);
    }

    public RemoteFetchListener(MainActivity mainActivity, FirebaseRemoteConfig configHolder) {
        this.activity = mainActivity;
        this.configHolder = configHolder;
    }
}
