/*
 * Runs one API call per instance on the AsyncTask thread pool. The constructor reads the saved
 * auth token and starts execution at once, so subclasses supply request fields only by overriding
 * fillParams; getParams turns those fields into a URL-encoded string that becomes the query for
 * GET or the body for POST. doInBackground fetches the response text (from a bundled asset in
 * debug mode), parses it as JSON and counts it as OK only when it has a "response" key.
 * onPostExecute then reports to the listener on the main thread, pushes any "counters" object to
 * the footer and notifies every static OnApiResultListener. The base URL, device id and
 * result-listener list are static and shared by all tasks, and a token arriving in a Set-Cookie
 * header is saved through AuthHelper for later requests.
 */
package com.media.abrikos.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.media.abrikos.footer.Footer;
import com.media.abrikos.login.AuthAnswerListener;
import com.media.abrikos.post.PostUtils;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiAsyncTask extends AsyncTask<Void, Void, Void> {
    /**
     * When true, doInBackground reads canned answers from assets instead of the network; as a
     * false compile-time constant the debug branch is never taken.
     */
    public static final boolean IS_DEBUG_API_REQUESTS = false;
    protected Context mContext;
    private String mToken;
    protected String mAction;
    /**
     * Only mIsException gets an explicit initial value; mIsOk starts false and is set once the
     * answer is parsed or an exception is caught.
     */
    private boolean mIsPost, mIsOk, mIsException = false;
    private JSONObject mAnswer;
    private String mErrorDesc, mHttpMessage;
    private int mHttpCode;
    private ApiAnswerListener mListener;
    /**
     * Lazily filled base URL shared by all tasks and guarded by mApiStringSync, because
     * executeRequest reads it on worker threads.
     */
    private static String mApiString = null;
    private static final Object mApiStringSync = new Object();

    private static String mDeviceId;
    private static final Object mDeviceSync = new Object();

    /**
     * Returns the URL last given to setApiUrl, or the default on first use; the context argument
     * is not used.
     */
    public static String getApiUrl(Context context) {
        synchronized (mApiStringSync) {
            if (mApiString == null) {
                mApiString = "https://api-server.example/";
            }
            return mApiString;
        }
    }

    /**
     * Switching servers invalidates cached data: models are cleared and posts flagged for reload
     * while the lock is held, so a request reading the URL through getApiUrl blocks until the
     * clearing is done.
     */
    public static void setApiUrl(Context context, String apiUrl) {
        synchronized (mApiStringSync) {
            mApiString = apiUrl;
            Model.clearAllModels(context);
            PostUtils.needReloadPosts();
        }
    }

    /**
     * Construction starts the request, with no separate execute call, and the token is read once
     * here rather than at send time; an AsyncTask instance cannot be executed a second time.
     */
    public ApiAsyncTask(Context context, boolean isPost, String action, ApiAnswerListener listener) {
        mIsPost = isPost;
        mContext = context;
        mAction = action;
        mToken = AuthHelper.getToken(context);
        mListener = listener;
        // Starts at 200 so getError looks up the status-200 string unless a non-200 response
        // overwrites the code.
        mHttpCode = HttpURLConnection.HTTP_OK;
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            String jsonStr = IS_DEBUG_API_REQUESTS ? executeRequestDebug() : executeRequest();
            mAnswer = new JSONObject(jsonStr);
            // A parsed answer without "response" is reported as not OK, with the error text coming
            // from getError.
            mIsOk = mAnswer.has("response");
            if (mListener != null) {
                // Only ApiAnswerListenerAsync listeners get this worker-thread callback, and it
                // runs before the main-thread onAnswer.
                if (mListener instanceof ApiAnswerListenerAsync) {
                    ((ApiAnswerListenerAsync) mListener).onAnswerAsync(mIsOk, getError(), mAnswer);
                }
            }
        } catch (Exception e) {
            // Any failure lands here, including a non-200 status, unparsable text or a throwing
            // onAnswerAsync. Its message becomes the fallback error text, and OnApiResultListeners
            // are later told the call failed.
            mIsException = true;
            mIsOk = false;
            mErrorDesc = e.getMessage();
            Utils.printStackTrace(e);
        }
        return null;
    }

    protected String executeRequest() throws Exception {
        final String apiUrl = getApiUrl(mContext);
        URL url;
        // POST carries the parameters in the body, so only GET appends them; an empty parameter
        // set leaves no trailing "?".
        if (mIsPost) {
            url = new URL(apiUrl + mAction);
        }
        else {
            final String params = getParams();
            if (Utils.isStringEmpty(params)) {
                url = new URL(apiUrl + mAction);
            }
            else {
                url = new URL(apiUrl + mAction + "?" + params);
            }
        }

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // 20 s to connect and 25 s to read before the call throws into doInBackground.
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(25000);
        conn.setRequestMethod(mIsPost ? "POST" : "GET");
        conn.setDoInput(true);
        conn.setUseCaches(false);
        // Empties the process-wide store if a CookieManager is installed, so identity travels only
        // in the hand-built header: the device uuid always and the token only when one is saved,
        // e.g. "uuid=abc;token=xyz;".
        clearCookies();
        StringBuilder cookie = new StringBuilder("uuid=" + getDeviceId(mContext) + ";");
        if (!Utils.isStringEmpty(mToken)) {
            cookie.append("token=").append(mToken).append(";");
        }
        conn.setRequestProperty("Cookie", cookie.toString());

        // The body must be written before connect() and before the response code is read.
        if (mIsPost) {
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(getParams());
            writer.flush();
            writer.close();
            os.close();
        }
        conn.connect();

        mHttpCode = conn.getResponseCode();
        // Any code other than 200, including other 2xx codes, releases the connection and becomes
        // an exception handled in doInBackground.
        if (mHttpCode != HttpURLConnection.HTTP_OK) {
            mHttpMessage = conn.getResponseMessage();
            conn.disconnect();
            throw new RuntimeException("[HTTP CODE " + mHttpCode + "] " + mHttpMessage);
        }

        // A token is taken from Set-Cookie only on a 200 response, before the body is read.
        getTokenFromCookies(conn);

        return Utils.inputStreamToString(conn.getInputStream());
    }

    /**
     * Builds key=value pairs joined by "&", URL-encoding only the values as UTF-8, in HashMap
     * iteration order. For example, {os=android, flag=1} gives "os=android&flag=1" or
     * "flag=1&os=android". It returns "" when fillParams adds nothing or when encoding throws, for
     * example on a null value.
     */
    private String getParams() {
        HashMap<String, String> params = new HashMap<>();
        fillParams(params);
        if (!params.isEmpty()) {
            try {
                StringBuilder stringBuilder = new StringBuilder();
                boolean isFirstParam = true;
                for (String key : params.keySet()) {
                    if (isFirstParam) {
                        isFirstParam = false;
                    }
                    else {
                        stringBuilder.append("&");
                    }
                    stringBuilder.append(key).append("=").append(URLEncoder.encode(params.get(key), "UTF-8"));
                }
                return stringBuilder.toString();
            } catch (Exception e) {
                Utils.printStackTrace(e);
            }
        }
        return "";
    }

    /**
     * Hook for subclasses, usually anonymous, to add request fields. It runs on the worker thread
     * once per network request and is skipped in debug mode.
     */
    protected void fillParams(HashMap<String, String> params) {

    }

    /**
     * Reads assets/answers/<action> line by line, dropping line breaks. A missing asset is logged
     * and yields "", which then fails JSON parsing in doInBackground.
     */
    protected String executeRequestDebug() throws IOException {
        String s = "";
        try {
            StringBuilder stringBuilder = new StringBuilder();

            InputStream inputStream = mContext.getAssets().open("answers/" + mAction);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufferedReader.close();

            s = stringBuilder.toString();
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
        return s;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread. A null mAnswer means the request or parsing failed, so the
        // listener gets false with the HTTP-status string or the exception message.
        if (mListener != null) {
            try {
                if (mAnswer == null) {
                    mListener.onAnswer(false, getError(), null);
                }
                else {
                    mListener.onAnswer(mIsOk, getError(), mAnswer);
                }
            } catch (Exception e) {
                // If onAnswer throws, the same listener is called a second time with false and
                // that exception's message.
                Utils.printStackTrace(e);
                mListener.onAnswer(false, e.getMessage(), null);
            }
        }
        try {
            // Counters are applied from any parsed answer, whether or not it was OK.
            if (mAnswer != null && mAnswer.has("counters")) {
                Footer.setCounters(mAnswer.getJSONObject("counters"));
            }
        } catch (JSONException e) {
            Utils.printStackTrace(e);
        }
        // These listeners learn only whether an exception occurred; an answer lacking "response"
        // still counts as success here.
        for (OnApiResultListener listener : mOnApiResultListeners) {
            listener.onApiResult(!mIsException);
        }
    }

    private void clearCookies() {
        final CookieHandler cookieHandler = CookieHandler.getDefault();
        if (cookieHandler != null && cookieHandler instanceof CookieManager) {
            final CookieManager cookieManager = (CookieManager) cookieHandler;
            cookieManager.getCookieStore().removeAll();
        }
    }

    /**
     * Looks up a string resource named after the HTTP code, e.g. 404 gives error_status_404. When
     * no such resource exists (id 0), it falls back to mErrorDesc, which is null if nothing threw.
     */
    private String getError() {
        String name = "error_status_" + mHttpCode;
        int res = mContext.getResources().getIdentifier(name, "string", mContext.getPackageName());
        return res == 0 ? mErrorDesc : mContext.getString(res);
    }

    /**
     * Scans each Set-Cookie header for a cookie named "token", ignoring case. The first non-empty
     * value in a header is saved and also handed to an AuthAnswerListener, and the break ends only
     * that header's inner loop.
     */
    protected void getTokenFromCookies(HttpURLConnection conn) {
        final List<String> cookiesHeader = conn.getHeaderFields().get("Set-Cookie");
        if (cookiesHeader != null) {
            for (String cookieStr : cookiesHeader) {
                final List<HttpCookie> cookies = HttpCookie.parse(cookieStr);
                for (HttpCookie cookie : cookies) {
                    if (Utils.isStringsEqualsNonCaseSensitive(cookie.getName(), "token")) {
                        final String token = cookie.getValue();
                        if (!Utils.isStringEmpty(token)) {
                            AuthHelper.setToken(mContext, token);
                            if (mListener instanceof AuthAnswerListener) {
                                ((AuthAnswerListener) mListener).setToken(token);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    // Random id generated once and kept in the "settings" preferences
    private static String getDeviceId(Context context) {
        // Checks memory, then preferences, then creates a UUID, all under one lock so concurrent
        // tasks agree on a single id.
        synchronized (mDeviceSync) {
            if (Utils.isStringEmpty(mDeviceId)) {
                mDeviceId = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("deviceId", "");
            }
            if (Utils.isStringEmpty(mDeviceId)) {
                mDeviceId = Utils.createUUID();
                context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("deviceId", mDeviceId).apply();
            }
            return mDeviceId;
        }
    }

    public interface ApiAnswerListener {
        void onAnswer(boolean isOk, String errorDesc, JSONObject answer);
    }

    /**
     * onAnswerAsync runs on the worker thread; onAnswer still follows on the main thread.
     */
    public interface ApiAnswerListenerAsync extends ApiAnswerListener {
        void onAnswerAsync(boolean isOk, String errorDesc, JSONObject answer);
    }

    public interface OnApiResultListener {
        void onApiResult(boolean isSuccess);
    }

    /**
     * Static and unsynchronized; registered listeners stay until removed and are iterated by every
     * task's onPostExecute.
     */
    private static ArrayList<OnApiResultListener> mOnApiResultListeners = new ArrayList<>();

    public static void addOnApiResultListener(OnApiResultListener listener) {
        mOnApiResultListeners.add(listener);
    }

    public static void removeOnApiResultListener(OnApiResultListener listener) {
        mOnApiResultListeners.remove(listener);
    }
}
