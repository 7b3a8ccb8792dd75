/*
 * Builds OkHttp requests for the back end. JSON posts, plain gets and multipart file posts all
 * pass through builder, which resolves the URL and adds the token. makeCall only creates a Call on
 * the one shared client; nothing is sent until that Call is executed or enqueued.
 */
package sea.sailfish.service.common;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import sea.sailfish.app.App;
import sea.sailfish.utils.JsonUtil;

/**
 * Builds the back-end requests. The server address is the system property api.base, by default
 * this machine; the login token goes in the Authorization header.
 */
public class ApiRequestHelper {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client is shared so that every call reuses its connection pool; connects give up after
     * 10 s and reads after 30 s.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static String getBaseUrl() {
        return System.getProperty("api.base", "http://localhost:8080");
    }

    public static Request postObject(String apiUrl, Object postModel) {
        return builder(apiUrl).post(RequestBody.create(JSON, JsonUtil.asString(postModel))).build();
    }

    /**
     * apiUrl is a path on the server, or a whole URL such as a file address.
     */
    public static Request getRequest(String apiUrl) {
        return builder(apiUrl).get().build();
    }

    public static Request postFile(String apiUrl, String dir, String name) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", name,
                        RequestBody.create(MediaType.parse("application/octet-stream"), new File(dir + name)))
                .build();
        return builder(apiUrl).post(body).build();
    }

    public static Call makeCall(Request request) {
        return CLIENT.newCall(request);
    }

    private static Request.Builder builder(String apiUrl) {
        Request.Builder builder = new Request.Builder()
                .url(apiUrl.startsWith("http") ? apiUrl : getBaseUrl() + apiUrl);
        String token = App.fetchToken();
        // Without a token the request goes out with no Authorization header.
        if (token != null) {
            builder.header("Authorization", "Bearer " + token);
        }
        return builder;
    }
}
