/*
 * Exposes a React Native method that runs device profiling through the TrustDefender library and
 * reports the outcome to JavaScript as a promise. profileDevice builds connection and profiling
 * settings, initialises the shared profiling instance and starts a run. When the run ends,
 * CompletionNotifier converts the result into a map and resolves or rejects the caller's promise.
 */
package com.soltalio;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.threatmetrix.TrustDefender.TMXConfig;
import com.threatmetrix.TrustDefender.TMXEndNotifier;
import com.threatmetrix.TrustDefender.TMXProfiling;
import com.threatmetrix.TrustDefender.TMXProfilingConnections.TMXProfilingConnections;
import com.threatmetrix.TrustDefender.TMXProfilingHandle;
import com.threatmetrix.TrustDefender.TMXProfilingOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TmxprofilingModule extends ReactContextBaseJavaModule {

    /**
     * Static, so every instance shares it and the most recently constructed module's context wins.
     * profileDevice reads it, so a module must have been constructed before any call.
     */
    private static ReactApplicationContext reactContext;

    TmxprofilingModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name, for example
        // NativeModules.Tmxprofiling.profileDevice().
        return "Tmxprofiling";
    }

    @ReactMethod
    public void profileDevice(final Promise promise) {

        // Each connection gets a 30-second timeout and 2 retries, while the separate 30-second
        // profile timeout below bounds the whole run.
        TMXProfilingConnections conn = new TMXProfilingConnections();
        conn.setConnectionTimeout(30, TimeUnit.SECONDS);
        conn.setRetryTimes(2);

        TMXConfig config = new TMXConfig();
        config.setContext(reactContext)  // reactContext is the Context for your application
                .setOrgId("YOUR_ORG_ID") // this value depends on your assigned environment
                .setFPServer("fp.profiling.example") // this is assigned to you after sign up
                .setProfilingConnections(conn) // use the connection settings you set up above
                .setProfileTimeout(30,TimeUnit.SECONDS); // add the overall profiling timeout

        ////add the attributes you wish to pass to ThreatMetrix for Triggers/Policies/reporting
        List<String> attributes = new ArrayList<>();
        attributes.add("React Native TMX libs 6.0");

        ////first initialise the instance, passing the config you set up above
        TMXProfiling.getInstance().init(config);

        // The promise goes to the notifier, which settles it when profiling ends, so profileDevice
        // itself returns before any result exists.
        TMXProfiling.getInstance().profile(new TMXProfilingOptions()
                                                   .setCustomAttributes(attributes), // add the attributes you wish to pass
                                            new CompletionNotifier(promise));

    }

    /**
     * Each instance holds the promise of one profileDevice call.
     */
    private class CompletionNotifier implements TMXEndNotifier {
        private final Promise promise;

        CompletionNotifier(Promise promise) {
            this.promise = promise;
        }

        @Override
        public void complete(TMXProfilingHandle.Result result) {

            String sessionId = result.getSessionID();
            String status = result.getStatus().toString();
            String description = result.getStatus().getDesc();

            WritableMap event = new WritableNativeMap();
            event.putString("sessionId", sessionId);
            event.putString("completionStatus", status);
            event.putString("completionDescription", description);

            Log.i("SampleCard completion", String.format("Profile completed with: %s - %s",status,description));
            Log.d("ThreatMetrix", String.format("Session id = %s",sessionId));

            // Only the exact status text "Okay" resolves with the map. Any other status rejects
            // with that status as the exception message, so JavaScript gets no sessionId on
            // failure.
            if ("Okay".equals(status)) {
                promise.resolve(event);
            }
            else {
                promise.reject("Create Event Error", new Exception(status));
            }

        }

    }
}
