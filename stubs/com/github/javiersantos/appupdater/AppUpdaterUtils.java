// Stand-in for AppUpdater's AppUpdaterUtils: fetches the update JSON it is given with OkHttp
// ({"latestVersion", "latestVersionCode", "url", "releaseNotes"}), compares it with the installed
// version and reports the result to its listener on the main thread.
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the update JSON from the URL given to setUpdateJSON on OkHttp's background thread and
 * parses it into an Update. It then compares that with the installed app, by version code when the
 * JSON gives a positive one and by version name otherwise. The result goes to the listener through
 * onSuccess or onFailed, posted to the main thread.
 */
public class AppUpdaterUtils {

    public interface UpdateListener {
        void onSuccess(Update update, Boolean isUpdateAvailable);

        void onFailed(AppUpdaterError error);
    }

    private static final OkHttpClient client = new OkHttpClient();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UpdateFrom updateFrom = UpdateFrom.JSON;
    private String updateJSON;
    private UpdateListener listener;

    public AppUpdaterUtils(Context context) {
        this.context = context;
    }

    public AppUpdaterUtils setUpdateFrom(UpdateFrom updateFrom) {
        this.updateFrom = updateFrom;
        return this;
    }

    public AppUpdaterUtils setUpdateJSON(String url) {
        this.updateJSON = url;
        return this;
    }

    public AppUpdaterUtils withListener(UpdateListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The stored UpdateFrom is never read, so this stub always fetches JSON, whereas AppUpdater
     * picks its source from that value.
     */
    public void start() {
        Request request;
        try {
            request = new Request.Builder().url(updateJSON).build();
        } catch (IllegalArgumentException | NullPointerException e) {
            fail(AppUpdaterError.JSON_URL_MALFORMED);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(AppUpdaterError.NETWORK_NOT_AVAILABLE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        fail(AppUpdaterError.JSON_ERROR);
                        return;
                    }
                    Update update = parse(r.body().string());
                    boolean available = isNewer(update);
                    mainHandler.post(() -> {
                        if (listener != null) listener.onSuccess(update, available);
                    });
                } catch (JSONException | MalformedURLException e) {
                    fail(AppUpdaterError.JSON_ERROR);
                }
            }
        });
    }

    private void fail(AppUpdaterError error) {
        mainHandler.post(() -> {
            if (listener != null) listener.onFailed(error);
        });
    }

    private static Update parse(String json) throws JSONException, MalformedURLException {
        JSONObject object = new JSONObject(json);
        String notes = "";
        Object rawNotes = object.opt("releaseNotes");
        if (rawNotes instanceof JSONArray) {
            JSONArray array = (JSONArray) rawNotes;
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < array.length(); i++) {
                if (i > 0) builder.append('\n');
                builder.append("- ").append(array.getString(i));
            }
            notes = builder.toString();
        } else if (rawNotes != null) {
            notes = rawNotes.toString();
        }
        Integer code = object.has("latestVersionCode") ? object.getInt("latestVersionCode") : null;
        return new Update(object.getString("latestVersion"), code, notes, new URL(object.getString("url")));
    }

    private boolean isNewer(Update update) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (update.getLatestVersionCode() != null && update.getLatestVersionCode() > 0) {
            return update.getLatestVersionCode() > info.versionCode;
        }
        return compareVersions(update.getLatestVersion(), info.versionName == null ? "" : info.versionName) > 0;
    }

    // Compares dotted versions part by part as numbers ("1.10" > "1.9"); missing parts count as 0.
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\D+");
        String[] pb = b.split("\\D+");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length && !pa[i].isEmpty() ? Long.parseLong(pa[i]) : 0;
            long y = i < pb.length && !pb[i].isEmpty() ? Long.parseLong(pb[i]) : 0;
            if (x != y) return x < y ? -1 : 1;
        }
        return 0;
    }
}
