/*
 * Runs an SnsPlugin action the way the web page would: exec finds the plugin in the activity's
 * Cordova web view with id 100, calls execute with the JSON arguments, and passes itself as the
 * callback. Only the first result is kept; ok and message read it, and report false and null until
 * one arrives.
 */
package com.weldato.mycontact;

import android.app.Activity;

import com.zalretix.cordova.SnsPlugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * A call from the web side to SnsPlugin, keeping the first result as Cordova does.
 */
public class PluginCall extends CallbackContext {
    public PluginResult result;

    private PluginCall() {
        // The callback id is test and there is no web view, so results go nowhere but into this
        // object.
        super("test", null);
    }

    @Override
    public void sendPluginResult(PluginResult pluginResult) {
        if (result == null) {
            result = pluginResult;
        }
    }

    /** The plugin that Cordova's PluginManager gives the activity for "SnsPlugin". */
    public static SnsPlugin plugin(Activity activity) {
        SystemWebView webView = activity.findViewById(100);
        return (SnsPlugin) webView.getCordovaWebView().getPluginManager().getPlugin("SnsPlugin");
    }

    public static PluginCall exec(Activity activity, String action, String args) throws JSONException {
        PluginCall call = new PluginCall();
        plugin(activity).execute(action, new JSONArray(args), call);
        return call;
    }

    public boolean ok() {
        return result != null && result.getStatus() == PluginResult.Status.OK.ordinal();
    }

    /** The answer's value as JSON text ("\"ok\"", 40000, {...}). */
    public String message() {
        return result == null ? null : result.getMessage();
    }
}
