package com.talreRix.retrofit2;

import android.app.Activity;

import com.bridenia.utility.Utils;
import com.example.bridenia.appdata.AppManager;
import com.google.gson.Gson;
import com.product.raseel.R;
import com.talreRix.dialog.ProgressDialog;
import com.talreRix.models.BaseModel;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that turns every answer into either success or failure.
 * <p>
 * success gets the body of an HTTP 2xx answer; a BaseModel body only when its status is 2xx too.
 * Everything else reaches failure as an APIError: a BaseModel status outside 2xx (with the
 * server's message), an HTTP error (status and message taken from a BaseModel-shaped error body
 * when there is one), an empty body, or no answer at all. Status 401, from HTTP or from the body,
 * means the session expired: the stored session is cleared through AppManager, which tells the
 * user, and failure still runs.
 * <p>
 * Written in Java so that Kotlin subclasses may declare the success and failure parameters
 * either nullable or not.
 */
public abstract class ResponseResolver<T> implements Callback<T> {

    public static final int SESSION_EXPIRED = 401;

    private final Activity activity;
    private final boolean showLoader;
    private final boolean showError;

    /**
     * @param activity   needed for the loader, the error toast and the messages; may be null
     * @param showLoader shows the shared progress dialog from now until the answer arrives
     * @param showError  shows each failure's message as an error toast before failure runs
     */
    public ResponseResolver(Activity activity, boolean showLoader, boolean showError) {
        this.activity = activity;
        this.showLoader = showLoader && activity != null;
        this.showError = showError;
        if (this.showLoader) {
            ProgressDialog.showProgress(activity);
        }
    }

    public abstract void success(T t);

    public abstract void failure(APIError error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        hideLoader();
        T body = response.body();
        if (!response.isSuccessful()) {
            int status = response.code();
            String message = null;
            BaseModel errorModel = readErrorBody(response.errorBody());
            if (errorModel != null) {
                if (errorModel.getStatus() != 0) {
                    status = errorModel.getStatus();
                }
                message = errorModel.getMessage();
            }
            fail(status, message, response.code() == SESSION_EXPIRED || status == SESSION_EXPIRED);
        } else if (body == null) {
            fail(response.code(), null, false);
        } else if (body instanceof BaseModel) {
            BaseModel baseModel = (BaseModel) body;
            int status = baseModel.getStatus();
            if (isSuccessStatus(status)) {
                success(body);
            } else {
                fail(status, baseModel.getMessage(), status == SESSION_EXPIRED);
            }
        } else {
            success(body);
        }
    }

    /**
     * A failure without an answer: a connection that could not be made or timed out reads as no
     * internet, anything else (such as an unreadable answer) as something went wrong.
     */
    @Override
    public void onFailure(Call<T> call, Throwable t) {
        hideLoader();
        String message = null;
        if (activity != null) {
            boolean notConnected = t instanceof UnknownHostException
                    || t instanceof SocketException
                    || t instanceof SocketTimeoutException;
            message = activity.getString(notConnected
                    ? R.string.not_connected_to_internet_text
                    : R.string.something_went_wrong);
        } else if (t != null) {
            message = t.getMessage();
        }
        fail(0, message, false);
    }

    private static boolean isSuccessStatus(int status) {
        return status >= 200 && status < 300;
    }

    /**
     * An empty message is replaced by the something-went-wrong text. A session expiry shows
     * AppManager's message instead of the error toast.
     */
    private void fail(int status, String message, boolean sessionExpired) {
        if ((message == null || message.trim().isEmpty()) && activity != null) {
            message = activity.getString(R.string.something_went_wrong);
        }
        APIError error = new APIError(status, message);
        if (sessionExpired && activity != null) {
            AppManager.Companion.getInstance().logoutAndRedirect(activity, true);
        } else if (showError && activity != null) {
            Utils.showToast(activity, error.getMessage(), 0);
        }
        failure(error);
    }

    private void hideLoader() {
        if (showLoader) {
            ProgressDialog.dismiss();
        }
    }

    private static BaseModel readErrorBody(ResponseBody errorBody) {
        if (errorBody == null) {
            return null;
        }
        try {
            return new Gson().fromJson(errorBody.string(), BaseModel.class);
        } catch (Exception e) {
            return null;
        }
    }
}
