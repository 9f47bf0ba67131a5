/*
 * Sends HTTP POST requests through one lazily built, shared OkHttp client in three body shapes: a
 * JSON envelope holding Parameters, Handler and Module keys, a URL-encoded form with common fields
 * merged in, and a raw byte body for log uploads. Every request is enqueued asynchronously, and
 * its outcome reaches the caller either through a ResponseBack callback or through a Handler the
 * caller passes in. The ResponseBack JSON and form variants pack the caller's what, the callback
 * and the body text into a list on the OkHttp worker thread, then post it to the static mHandler,
 * which unpacks the list and calls the callback on its own thread. The log variant calls its
 * callback directly on the worker thread. All four senders build and enqueue inside one shared
 * monitor.
 */
package com.norveto.pengyun_domybox.utils.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norveto.pengyun_domybox.config.OtherConstant;
import com.norveto.pengyun_domybox.utils.MyUserUtil;
import com.norveto.pengyun_domybox.utils.MyUtils;
import com.norveto.pengyun_domybox.utils.ValidateUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 网络请求
 */
public class NetRequest {

    /**
     * String constant used as the monitor by every post method, so building and enqueuing one
     * request never overlaps with another.
     */
    private static final String NETREQUEST = "netrequest";

    /**
     * Guards only the first creation of okHttpClient in getInstance.
     */
    private static Lock lock = new ReentrantLock();
    private static MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    // 二进制数据的媒体类型
    private static MediaType BYTE = MediaType.parse("application/octet-stream; charset=utf-8");
    /**
     * Created once by getInstance and reused by every request after that.
     */
    private static okhttp3.OkHttpClient okHttpClient = null;

    /**
     * Double-checked creation: the outer test skips the lock once a client exists, and the inner
     * test stops a thread that waited on the lock from building a second client; the builder sets
     * only a 10-second connect timeout.
     */
    public static okhttp3.OkHttpClient getInstance() {
        if (ValidateUtils.isNullStr(okHttpClient)) {
            lock.lock();
            if (ValidateUtils.isNullStr(okHttpClient)) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS);
                okHttpClient = builder.build();
            }
            lock.unlock();
        }
        return okHttpClient;
    }

    /**
     * Outcome codes carried in msg.what for mHandler; the caller's own request id travels inside
     * msg.obj instead.
     */
    private final static int FILURE = 0x00;
    private final static int SUCCESS = 0x01;
    /**
     * A Handler built without a Looper binds to the Looper of the thread that first initializes
     * NetRequest, so the ResponseBack callbacks of the JSON and form variants run on that thread;
     * msg.obj is a list with the request id at index 0, the callback at index 1 and, for SUCCESS
     * only, the body text at index 2.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            List<Object> list = (ArrayList<Object>) msg.obj;
            int what = (int) list.get(0);
            ResponseBack mResponse = (ResponseBack) list.get(1);
            // Any other outcome code is ignored.
            switch (msg.what) {
                case FILURE:
                    // The failure callback gets a fixed message rather than the exception, and
                    // what tells the caller which request failed.
                    mResponse.onResponseError("请求失败", what);
                    break;
                case SUCCESS:
                    String content = (String) list.get(2);
                    mResponse.onResponseSuccess(content, what);
                    break;
            }
        }
    };

    /**
     * The caller's map is changed in place (platType and versionName are added), so it must be
     * mutable. Example: map {a=1} with portName P and moduleName M gives
     * {"Parameters":"{\"a\":1,...}","Handler":"P","Module":"M"}, where Parameters is a JSON string
     * and not a nested object. A null map sends an empty Parameters string.
     */
    public static void okhttpJsonPost(final ResponseBack mResponse, String url, Map<String, Object> map, final int what, String portName, String moduleName) {
        synchronized (NETREQUEST) {
            NetRequest.getInstance();
            Map<String, String> bodyMap = new HashMap<>();
            if (map != null) {
                // JSON包含公共部分
                map.put("platType", "TVEXTEND-SHAFA");// 平台类型
                map.put("versionName", OtherConstant.versionName);// 版本名称
                // 放到map集合中去
                bodyMap.put("Parameters", new JSONObject(map).toString());
            } else {
                bodyMap.put("Parameters", "");
            }
            bodyMap.put("Handler", portName);
            bodyMap.put("Module", moduleName);
            // Every bodyMap value is a String, which is why the parameters end up string-encoded
            // inside the envelope.
            final JSONObject bodyJson = new JSONObject(bodyMap);
            /**
             * 请求携带的json串数据
             */
            RequestBody body = RequestBody.create(JSON, bodyJson.toString());
            /**
             * 创建一个请求
             */
            final Request request = new Request.Builder().url(url).post(body).build();
            // enqueue returns at once; both callbacks run on OkHttp worker threads, so results are
            // handed to mHandler rather than used here.
            Call call = getInstance().newCall(request);
            /**
             * 执行请求
             */
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // With no callback, a failure is silently dropped.
                    if (ValidateUtils.isNullStr(mResponse)) return;
                    Message msg = mHandler.obtainMessage();
                    msg.what = FILURE;
                    List<Object> list = new ArrayList<Object>();
                    list.add(what);
                    list.add(mResponse);
                    msg.obj = list;
                    mHandler.sendMessage(msg);
                    Log.i("AA", e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.i("XRG", "请求成功");
                    // Closing the response releases the connection when nothing will read the
                    // body.
                    if (ValidateUtils.isNullStr(mResponse)) {
                        response.close();
                        return;
                    }
                    // An error status such as 500 goes to the error callback.
                    if (!response.isSuccessful()) {
                        response.close();
                        // A non-2xx status goes down the same failure path, so the caller sees the
                        // fixed error message and not the status code.
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }

                    // string() reads and closes the body; it runs on the OkHttp worker thread.
                    final String content = response.body().string();

                    // 打印
                    if (!ValidateUtils.isNullStr(map)) {
                        // Logs the full request parameters and the response text.
                        Log.i("AA", "请求参数__" + map.toString() + "__请求地址__" + url + "__接口名称__" + portName + "__返回结果__" + content);
                    }

                    // 成功的回调
                    Message msg = mHandler.obtainMessage();
                    // The success list carries a third entry, the body text, which mHandler reads
                    // at index 2.
                    msg.what = SUCCESS;
                    List<Object> list = new ArrayList<Object>();
                    list.add(what);
                    list.add(mResponse);
                    list.add(content);
                    msg.obj = list;
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Common fields go in first and the caller's map is merged over them with putAll, so a caller
     * key replaces a common one: passing {uid=7} sends uid 7 instead of the stored uid. The
     * caller's map is not changed.
     */
    public static void okhttpFormPost(final ResponseBack mResponse, String url, Map<String, String> map, final int what, Context context) {
        synchronized (NETREQUEST) {
            NetRequest.getInstance();

            // 获取用户信息
            String uid = MyUserUtil.getInstance().getUid(context);
            // 封装全部请求参数
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("apikey", "YOUR_API_KEY");
            paramsMap.put("uid", uid);
            // The version comes from MyUtils with the context, while the JSON callback variant
            // takes it from OtherConstant.
            paramsMap.put("versionName", MyUtils.getInstance().getCurrentVersionName(context));
            if (map != null) {
                paramsMap.putAll(map);
            }
            // 封装进表单数据
            FormBody.Builder formBody = new FormBody.Builder();
            // Entries whose value isNullStr flags are left out of the form, so such a field is
            // omitted rather than sent.
            for (String key : paramsMap.keySet()) {
                if (!ValidateUtils.isNullStr(paramsMap.get(key)))
                    formBody.add(key, paramsMap.get(key));
            }

            // bulid表单数据
            RequestBody body = formBody.build();

            /**
             * 创建一个请求
             */
            final Request request = new Request.Builder().url(url).post(body).build();
            Call call = getInstance().newCall(request);
            /**
             * 执行请求
             */
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    if (ValidateUtils.isNullStr(mResponse)) return;
                    Message msg = mHandler.obtainMessage();
                    msg.what = FILURE;
                    List<Object> list = new ArrayList<Object>();
                    list.add(what);
                    list.add(mResponse);
                    msg.obj = list;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Closing the response releases the connection when no callback will consume
                    // the body.
                    if (ValidateUtils.isNullStr(mResponse)) {
                        response.close();
                        return;
                    }

                    // Unlike the JSON callback variant, there is no status check here, so an error
                    // status such as 500 still reaches onResponseSuccess with its body text.
                    final String content = response.body().string();

                    // 打印
                    if (!ValidateUtils.isNullStr(map)) {
                        Log.i("AA", "请求参数__" + map.toString() + "__请求地址__" + url + "__返回结果__" + content);
                    }

                    // 成功的回调
                    Message msg = mHandler.obtainMessage();
                    // Same three-entry list as the JSON variant, so mHandler handles both request
                    // types alike.
                    msg.what = SUCCESS;
                    List<Object> list = new ArrayList<Object>();
                    list.add(what);
                    list.add(mResponse);
                    list.add(content);
                    msg.obj = list;
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * 发送JSON请求，结果通过Handler返回
     *
     * @param url     请求地址
     * @param map     请求参数
     * @param what    标识
     */
    public static void okhttpJsonPost(final Handler handler, String url, Map<String, Object> map, final int what, String portName, String moduleName) {


        // Handler variant: it adds no versionName, and it sends results to the caller's handler
        // using the caller's what as msg.what. On failure msg.obj is the string "error"; on any
        // HTTP response, including error statuses, msg.obj is the body text. The handler's own
        // Looper decides which thread handles the message.
        synchronized (NETREQUEST) {
            NetRequest.getInstance();
            Map<String, String> bodyMap = new HashMap<>();
            if (map != null) {
                // JSON包含公共部分
                map.put("platType", "TVEXTEND-SHAFA");// 平台类型
                // 放到map集合中去
                bodyMap.put("Parameters", new JSONObject(map).toString());
            } else {
                bodyMap.put("Parameters", "");
            }
            bodyMap.put("Handler", portName);
            bodyMap.put("Module", moduleName);
            final JSONObject bodyJson = new JSONObject(bodyMap);
            /**
             * 请求携带的json串数据
             */
            RequestBody body = RequestBody.create(JSON, bodyJson.toString());
            /**
             * 创建一个请求
             */
            final Request request = new Request.Builder().url(url).post(body).build();
            Call call = getInstance().newCall(request);
            /**
             * 执行请求
             */
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // Logs the failure before the null-handler check, so it is logged even when no
                    // one is notified.
                    Log.i("AA", e.toString());
                    if (ValidateUtils.isNullStr(handler)) return;
                    Message msg = handler.obtainMessage();
                    msg.what = what;
                    msg.obj = "error";
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read and logged before the handler check, so a request with no
                    // handler still consumes the response.
                    final String content = response.body().string();
                    // 打印
                    if (!ValidateUtils.isNullStr(map)) {
                        Log.i("AA", "请求参数__" + map.toString() + "__请求地址__" + url + "__接口名称__" + portName + "__返回结果__" + content);
                    }
                    if (ValidateUtils.isNullStr(handler)) return;
                    Message msg = handler.obtainMessage();
                    msg.what = what;
                    msg.obj = content;
                    handler.sendMessage(msg);
                }
            });
        }
    }


    /**
     * 用于发送log的网络请求，回调在请求线程中执行
     *
     * @param mResponse
     * @param url
     * @param json
     * @param what
     */
    public static void okhttpLogPost(final ResponseBack mResponse, String url, String json, final int what) {
        synchronized (NETREQUEST) {
            NetRequest.getInstance();
            // 发送数据
            String con = "body=" + json;
            try {
                // getBytes with a charset name declares UnsupportedEncodingException, and the
                // catch below only serves that; Java platforms must support UTF-8.
                RequestBody body = RequestBody.create(BYTE, con.getBytes("utf-8"));
                /**
                 * 创建一个请求
                 */
                final Request request = new Request.Builder().url(url).post(body).build();
                Call call = getInstance().newCall(request);
                /**
                 * 执行请求
                 */
                call.enqueue(new Callback() {
                    // The callbacks in this method run directly on the OkHttp worker thread, with
                    // no hand-off to a Handler.
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        if (ValidateUtils.isNullStr(mResponse)) return;
                        mResponse.onResponseError("请求失败", what);
                        Log.i("AA", e.toString());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.i("AA", "Log请求成功了");
                        if (ValidateUtils.isNullStr(mResponse)) {
                            response.close();
                            return;
                        }
                        // There is no status check, so any HTTP response is passed to
                        // onResponseSuccess with its body text.
                        mResponse.onResponseSuccess(response.body().string(), what);
                    }
                });
            } catch (UnsupportedEncodingException e) {
                // If the encoding fails, nothing is enqueued and no callback ever fires.
                e.printStackTrace();
            }

        }
    }

    /**
     * 接口返回函数
     */
    public interface ResponseBack {

        /**
         * 返回成功回调函数
         */
        void onResponseSuccess(String result, int what);

        /**
         * 返回失败回调函数
         */
        void onResponseError(Object errCode, int what);
    }

}
