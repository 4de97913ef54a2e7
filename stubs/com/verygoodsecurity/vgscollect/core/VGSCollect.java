// Stand-in for the VGS Collect Android SDK (com.verygoodsecurity.vgscollect), which no registry here serves.
package com.verygoodsecurity.vgscollect.core;

import android.app.Activity;

import com.verygoodsecurity.vgscollect.VGSCollectLogger;
import com.verygoodsecurity.vgscollect.core.model.network.VGSRequest;
import com.verygoodsecurity.vgscollect.core.model.network.VGSResponse;
import com.verygoodsecurity.vgscollect.core.model.state.FieldState;
import com.verygoodsecurity.vgscollect.view.InputFieldView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Keeps its bound fields and posts their values, as JSON, to the vault. */
public class VGSCollect {
    private final List<InputFieldView> fields = new ArrayList<>();
    private final String baseUrl;

    private VGSCollect(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void bindView(InputFieldView view) {
        if (!fields.contains(view)) fields.add(view);
    }

    public void unbindView(InputFieldView view) {
        fields.remove(view);
    }

    public List<FieldState> getAllStates() {
        List<FieldState> states = new ArrayList<>();
        for (InputFieldView field : fields) states.add(field.getState());
        return states;
    }

    public void onDestroy() {
        fields.clear();
    }

    /** Posts each field's values under its name, merged with the request's custom data. */
    public VGSResponse submit(VGSRequest request) {
        try {
            JSONObject body = new JSONObject();
            // This stub posts the values of every bound field whether or not the field's state is
            // valid, unlike the VGS Collect SDK, which checks the fields first and returns an
            // error response without sending anything when a field is invalid.
            for (InputFieldView field : fields) merge(body, field.values());
            merge(body, request.getCustomData());
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + request.getPath()).openConnection();
            connection.setRequestMethod(request.getMethod().name());
            connection.setRequestProperty("Content-Type", "application/json");
            for (Map.Entry<String, String> header : request.getCustomHeader().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            VGSCollectLogger.INSTANCE.debug(request.getPath() + " answered " + code + ": " + text);
            return code / 100 == 2 ? new VGSResponse.SuccessResponse(text, code) : new VGSResponse.ErrorResponse(text, code);
        } catch (IOException | JSONException e) {
            VGSCollectLogger.INSTANCE.debug(request.getPath() + " failed: " + e);
            return new VGSResponse.ErrorResponse(e.toString(), -1);
        }
    }

    /** Puts each value under its name, a dotted name nesting objects; maps merge with what is there. */
    private static void merge(JSONObject json, Map<String, ?> values) throws JSONException {
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            String[] path = entry.getKey().split("\\.");
            JSONObject parent = json;
            for (int i = 0; i < path.length - 1; i++) {
                if (parent.optJSONObject(path[i]) == null) parent.put(path[i], new JSONObject());
                parent = parent.getJSONObject(path[i]);
            }
            String key = path[path.length - 1];
            Object value = entry.getValue();
            if (value instanceof Map && parent.optJSONObject(key) != null) {
                merge(parent.getJSONObject(key), (Map<String, ?>) value);
            } else {
                parent.put(key, JSONObject.wrap(value));
            }
        }
    }

    public static class Builder {
        private final String vaultId;
        private Environment environment = Environment.SANDBOX;
        private String hostname;

        public Builder(Activity activity, String vaultId) {
            this.vaultId = vaultId;
        }

        public Builder setEnvironment(Environment environment) {
            this.environment = environment;
            return this;
        }

        /** A hostname may carry its scheme; without one it is reached over https. */
        public Builder setHostname(String hostname) {
            this.hostname = hostname;
            return this;
        }

        public VGSCollect create() {
            String env = environment.name().toLowerCase(Locale.ROOT);
            if (hostname == null) return new VGSCollect("https://" + vaultId + "." + env + ".verygoodproxy.com");
            return new VGSCollect(hostname.contains("://") ? hostname : "https://" + hostname);
        }
    }
}
