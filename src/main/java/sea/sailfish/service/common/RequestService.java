/*
 * Wraps OkHttp for asynchronous JSON object requests and file upload and download, and reports the
 * outcome in two ways. Errors go to the caller's Handler as a Message whose arg1 holds one of the
 * negative codes below and whose obj holds a detail or null. Successes go straight to a callback.
 * Every public method builds a request through ApiRequestHelper and enqueues it. JSON replies pass
 * through processResponse, while downloads skip it and write the body to a local file.
 */
package sea.sailfish.service.common;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import sea.sailfish.app.App;
import sea.sailfish.app.AppConst;
import sea.sailfish.utils.FileUtil;
import sea.sailfish.utils.JsonUtil;

/**
 * in Thread
 */

public class RequestService {
    /**
     * sendMsg places these negative codes in Message.arg1. The server's own errCode is never
     * forwarded; it is only mapped to API_RESULT_ERROR.
     */
    public static final int API_RESULT_ERROR = -104;
    public static final int PARA_INVLALID = -105;
    public static final int API_RESULT_FORMAT_FAILURE = -103;
    public static final int NETWORK_REQUEST_FAILURE = -102;
    public static final int NETWORK_FAILURE = -101;

    /**
     * Sends postModel as the body through ApiRequestHelper.postObject. A transport failure sends
     * NETWORK_FAILURE with a null obj, and any reply that arrives, whatever its status, goes
     * through processResponse.
     */
    public static void postObjectAsync(String apiUrl, Object postModel,
                                       final Handler handler, final SuccessCallback callback) {
        Request request = ApiRequestHelper.postObject(apiUrl, postModel);
        Call call = ApiRequestHelper.makeCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendMsg(handler, NETWORK_FAILURE, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                processResponse(response, handler, callback);
            }
        });
    }

    /**
     * Follows the same flow as postObjectAsync, but with a GET built from apiUrl alone.
     */
    public static void getObjectAsync(String apiUrl, final Handler handler,
                                      final SuccessCallback callback) {
        Request request = ApiRequestHelper.getRequest(apiUrl);
        Call call = ApiRequestHelper.makeCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendMsg(handler, NETWORK_FAILURE, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                processResponse(response, handler, callback);
            }
        });
    }

    /**
     * Uploads the named file from the audio directory. The reply is parsed like any JSON API
     * reply, so callback gets the result map.
     */
    public static void postAudioAsync(final String name, final Handler handler,
                                    final SuccessCallback callback) {
        String apiUrl = "/api/upload/audio";
        uploadFile(apiUrl, name, FileUtil.getAudioDir(), handler, callback);
    }

    public static void postImageAsync(final String name, final Handler handler,
                                      final SuccessCallback callback) {
        String apiUrl = "/api/upload/image";
        uploadFile(apiUrl, name, FileUtil.getPhotoDir(), handler, callback);
    }

    /**
     * Writes into AppConst.AUDIO_PATH; the remote address is chosen in downloadFle.
     */
    public static void getAudioAsync(final String name, final Handler handler,
                                     final DownloadSuccessCallback callback) {
        downloadFle(name, AppConst.AUDIO_PATH, handler, callback);
    }

    public static void getImageAsync(final String name, final Handler handler,
                                     final DownloadSuccessCallback callback) {
        downloadFle(name, AppConst.PHOTO_PATH, handler, callback);
    }

    /**
     * Shared by the audio and image uploads, with the file taken from dir plus name. Unlike the
     * object calls, a transport failure carries a text with the file name and the exception
     * message.
     */
    private static void uploadFile(String apiUrl, final String name, String dir,
                                   final Handler handler, final SuccessCallback callback) {
        Request request = ApiRequestHelper.postFile(apiUrl, dir, name);
        Call call = ApiRequestHelper.makeCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendMsg(handler, NETWORK_FAILURE,
                        "上传文件失败:" + name + ", " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                processResponse(response, handler, callback);
            }
        });
    }

    /**
     * The remote URL always comes from App.getImgPath, whatever dir is; dir only picks where the
     * body is written locally. Success goes to callback with the bare name, not through the
     * handler; a non-200 reply writes nothing and sends NETWORK_REQUEST_FAILURE with a text naming
     * the file.
     */
    private static void downloadFle(final String name, final String dir,
                                    final Handler handler, final DownloadSuccessCallback callback) {

        String url = App.getImgPath(name); //音频文件也放在图片文件夹
        Request request = ApiRequestHelper.getRequest(url);
        Call call = ApiRequestHelper.makeCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendMsg(handler, NETWORK_FAILURE,
                        "下载文件失败:" + name + ", " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() != HttpURLConnection.HTTP_OK) { //HTTP请求错误
                    sendMsg(handler, NETWORK_REQUEST_FAILURE, "下载文件失败:" + name + ", " + response.code());
                } else {
                    // The content length is passed with the stream, and callback runs only after
                    // FileUtil.output returns, on OkHttp's callback thread rather than the
                    // handler's.
                    InputStream is = response.body().byteStream();
                    FileUtil.output(is, dir, name, response.body().contentLength());
                    callback.onResponse(name);
                }
            }
        });
    }

    /**
     * Only arg1 and obj are set, so receivers must tell results apart by arg1. Handler.sendMessage
     * queues the message for the handler's own thread, which lets the OkHttp callbacks call this
     * from a background thread.
     */
    private static void sendMsg(Handler handler, int errCode, Object errMsg) {
        Message message = new Message();
        message.arg1 = errCode;
        message.obj = errMsg;
        handler.sendMessage(message);
    }

    /**
     * Maps each reply to exactly one outcome. A non-200 status gives NETWORK_REQUEST_FAILURE, a
     * map with no errCode gives API_RESULT_FORMAT_FAILURE, a nonzero errCode gives
     * API_RESULT_ERROR with errMsg as obj, and errCode 0 hands the whole map to callback. Example:
     * a 200 reply with {"errCode":5,"errMsg":"x"} sends arg1 = -104 and obj = "x".
     */
    private static void processResponse(Response response, final Handler handler,
                                        final SuccessCallback callback) throws IOException {
        if (response.code() != HttpURLConnection.HTTP_OK) { //HTTP请求错误
            sendMsg(handler, NETWORK_REQUEST_FAILURE, null);
        } else {
            // OkHttp's string() reads the whole body into memory, and the body can be consumed
            // only once.
            String responseString = response.body().string();
            HashMap<String, Object> resultMap = JsonUtil.readMap(responseString);
            Object errCodeObj = resultMap.get("errCode");
            if (errCodeObj == null) {
                sendMsg(handler, API_RESULT_FORMAT_FAILURE, null);
            } else {
                // The cast unboxes, so JsonUtil must have produced an Integer for errCode.
                int code = (int) errCodeObj;
                if (code != 0) {
                    sendMsg(handler, API_RESULT_ERROR, resultMap.get("errMsg"));
                } else {
                    // Runs on OkHttp's thread, and an IOException thrown by callback propagates
                    // out of onResponse.
                    callback.onResponse(resultMap);
                }
            }
        }
    }

}
