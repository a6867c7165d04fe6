// Part of the support-chat component (com.sydedex), written from its callers.
package com.sydedex.retrofit;

import android.app.Activity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sydedex.R;
import com.sydedex.agent.database.AgentCommonData;
import com.sydedex.utils.loadingBox.LoadingBox;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback of the chat requests, used in two shapes:
 * <ul>
 * <li>{@code new ResponseResolver<T>(activity, showLoading, showError)} overriding success and
 * failure: the loading box shows until the answer arrives, and a failure's message is toasted;</li>
 * <li>{@code new ResponseResolver<T>()} overriding onSuccess and onError.</li>
 * </ul>
 * Both pairs are called for every answer; each caller overrides the pair it uses. An HTTP 2xx answer
 * with a body is a success; anything else ({"statusCode": 4xx, "message": ...} error bodies, empty
 * bodies, no answer) becomes an APIError. A 401 (session expired) forgets the stored chat user, so the
 * next chat start registers again.
 */
public class ResponseResolver<T> implements Callback<T> {

    public static final int SESSION_EXPIRED = 401;

    private Activity activity;
    private boolean showLoading;
    private boolean showError;

    public ResponseResolver() {
    }

    public ResponseResolver(Activity activity, boolean showLoading, boolean showError) {
        this.activity = activity;
        this.showLoading = showLoading && activity != null;
        this.showError = showError;
        if (this.showLoading) {
            LoadingBox.show(activity);
        }
    }

    public void success(T t) {
    }

    public void failure(APIError error) {
    }

    public void onSuccess(T t) {
    }

    public void onError(APIError error) {
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        hideLoading();
        if (response.isSuccessful() && response.body() != null) {
            success(response.body());
            onSuccess(response.body());
            return;
        }
        int statusCode = response.code();
        String message = response.message();
        JsonObject errorBody = readErrorBody(response.errorBody());
        if (errorBody != null) {
            if (errorBody.has("statusCode") && errorBody.get("statusCode").isJsonPrimitive()) {
                statusCode = errorBody.get("statusCode").getAsInt();
            }
            if (errorBody.has("message") && errorBody.get("message").isJsonPrimitive()) {
                message = errorBody.get("message").getAsString();
            }
        }
        if (statusCode == SESSION_EXPIRED) {
            AgentCommonData.setUserData(null);
        }
        fail(new APIError(statusCode, message));
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        hideLoading();
        String message = activity != null
                ? activity.getString(R.string.fugu_unable_to_connect_internet)
                : (t != null ? t.getMessage() : null);
        fail(new APIError(0, message));
    }

    private void fail(APIError error) {
        if (showError && activity != null && !activity.isFinishing() && error.getErrorMessage() != null) {
            Toast.makeText(activity, error.getErrorMessage(), Toast.LENGTH_SHORT).show();
        }
        failure(error);
        onError(error);
    }

    private void hideLoading() {
        if (showLoading) {
            LoadingBox.hide();
        }
    }

    private static JsonObject readErrorBody(ResponseBody errorBody) {
        if (errorBody == null) {
            return null;
        }
        try {
            return new Gson().fromJson(errorBody.string(), JsonObject.class);
        } catch (Exception e) {
            return null;
        }
    }
}
