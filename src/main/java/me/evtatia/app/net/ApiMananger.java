/*
 * Builds and sends HTTP requests to the app's backend, and hands each response body as a string to
 * a ResultCallBack on the thread that made the call. One shared instance holds a single OkHttp
 * client and a Context. Endpoint methods such as changePassword or doPost build PairMode lists and
 * pass them to enqueue, which picks a request builder by method name, queues the call and relays
 * the result through a Handler. GET and DELETE put their pairs in the query string. POST and PUT
 * send multipart form bodies, in which file-flagged pairs attach the file found at their value
 * path. The request builders pass mContext to EvtaTiaUtils.getApplication, and failure reporting
 * depends on it, so setContext belongs before any request is sent.
 */
package me.evtatia.app.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import progress.helper.ProgressRequestBodies;
import progress.listener.ProgressListener;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.evtatia.app.model.GuitarProInfor;
import me.evtatia.app.model.PairMode;
import me.evtatia.app.model.ScoreResult;
import me.evtatia.app.model.WorkInfor;
import me.evtatia.app.util.DebugLog;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.utils.EvtaTiaUtils;

import org.apache.http.client.utils.URLEncodedUtils;

public class ApiMananger {
    public final static String METHOD_POST = "POST";
    public final static String METHOD_GET = "GET";
    public final static String METHOD_PUT = "PUT";
    public final static String METHOD_DEL = "DELETE";
    /**
     * Every request from this class goes through this one client, so all of them share the
     * 30-second connect timeout set in the constructor.
     */
    private final OkHttpClient mOkHttpClient;
    private static ApiMananger instance;
    /**
     * Package-private and set only through setContext. It is read when requests are built and when
     * enqueue decides whether to report a failure.
     */
    Context mContext;
    /**
     * Content type of the multipart bodies built for POST and PUT.
     */
    public final static com.squareup.okhttp.MediaType MEDIA_TYPE_DATA_FORM = MediaType
            .parse("multipart/form-data");
    
    /**
     * Private, so the only instance is the one getInstance creates.
     */
    private  ApiMananger() {
        mOkHttpClient = new OkHttpClient();
        mOkHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Double-checked creation of the shared instance, and Api.getInstance() runs only once, right
     * after the first construction. Every call, not just the first, then copies Api.urlPrefix into
     * API_HEAD. The endpoint methods therefore use the prefix Api held the last time getInstance
     * ran.
     */
    public static ApiMananger getInstance() {
        if (instance == null) {
            synchronized (ApiMananger.class) {
                if (instance == null) {
                    instance = new ApiMananger();
                    Api.getInstance();
                }
            }
        }
        API_HEAD =  Api.urlPrefix;

        return instance;
    }
    
    /**
     * A null argument never clears an existing context, so once a context is set it can only be
     * replaced by another non-null one. The shared instance is returned for chaining, e.g.
     * getInstance().setContext(ctx).sendMessage(...).
     */
    public ApiMananger setContext(Context context) {
        if(this.mContext != null && context == null){
            // 已有 context 时不清空
        }
        else 
        this.mContext = context;
        return instance;
    }

    // 图片
     public final MediaType MEDIA_TYPE_FILE = MediaType
             .parse("application/octet-stream");
    /**
     * Base URL for every endpoint method below except the two external OAuth calls. The value
     * written here lasts only until getInstance first overwrites it with Api.urlPrefix.
     */
    public static String API_HEAD = "http://api.app.example/v1/";
  /**
   * Multipart PUT. A file-flagged pair adds a part that uses its name both as field name and as
   * filename, with the file at its value path as octet-stream content, and only if that file
   * exists. A text pair is added only when its value is non-empty.
   */
  public Request newPutRequest(String url, List<PairMode> httpParams) {
      MultipartBuilder builder = new MultipartBuilder();
      builder.type(MEDIA_TYPE_DATA_FORM);
      if (httpParams != null && !httpParams.isEmpty()) {
          for (PairMode param : httpParams) {
              if (param.isFile) {
                  File file = new File(param.getValue());
                  if (file.exists())
                      builder.addFormDataPart(param.getName(), param.getName(),
                              RequestBody.create(MEDIA_TYPE_FILE, file));
              } else {
                  if (!TextUtils.isEmpty(param.getValue())) 
                      builder.addFormDataPart(param.getName(), param.getValue());
              }
          }
      }
      RequestBody body = builder.build();
      // The request builder comes from the application object reached through mContext, not from a
      // fresh Request.Builder.
      return EvtaTiaUtils.getApplication(mContext).newRequestBuilder().url(url).put(body)
              .build();
  }
  /**
   * DELETE carries no body. Any non-null list, even an empty one, goes through
   * attachHttpGetParams, so an empty list gives a URL ending in "?".
   */
  public Request newDeleteRequest(String url, List<PairMode> httpParams) {

      Request req = null;
    Request.Builder builder =  EvtaTiaUtils.getApplication(mContext).newRequestBuilder();
      if (httpParams != null ) {
          req = builder.url(attachHttpGetParams(url, httpParams)).delete().build();
      }
      else{
          req = builder.url(url).delete().build();
      }
      return req;
    }
    /**
     * The request is tagged with the bare URL, before any parameters are appended. OkHttp can use
     * that tag to cancel calls. Parameters are handled as in newDeleteRequest.
     */
    public Request newGetRequest(String url, List<PairMode> httpParams) {
        Request req = null;
      Request.Builder builder = EvtaTiaUtils.getApplication(mContext).newRequestBuilder().tag(url);
        if (httpParams != null ) {
            req = builder.url(attachHttpGetParams(url, httpParams)).build();
        }
        else{
            req = builder.url(url).build();
        }
        return req;
    }
    

    /**
     * The PUT builder that enqueue uses. Unlike the two-argument overload, it adds text pairs even
     * when their value is empty, while a missing file is still skipped without notice. With a
     * listener, the built body is passed to ProgressRequestBodies.wrap together with that
     * listener; with null, the plain body is sent.
     */
    public Request newPutRequest(String url, List<PairMode> httpParams, final ProgressListener multipartListener) {
        MultipartBuilder builder = new MultipartBuilder();
        builder.type(MEDIA_TYPE_DATA_FORM);
        if (!ListUtils.isEmpty(httpParams)) {
            for (PairMode param : httpParams) {
                if (param.isFile) {
                    File file = new File(param.getValue());
                    if (file.exists())
                        builder.addFormDataPart(param.getName(), param.getName(),
                                RequestBody.create(MEDIA_TYPE_FILE, file));
                }
                else{
                    builder.addFormDataPart(param.getName(),
                          param.getValue());
              }
            }
        }
        RequestBody body = null;
        if(multipartListener != null){
        body = ProgressRequestBodies.wrap(builder.build(), multipartListener);
        }
        else{
            body = builder.build();
        }
        return EvtaTiaUtils.getApplication(mContext).newRequestBuilder().url(url).put(body)
                .build();
    }


    /**
     * 上传图片
     * @param url 地址
     * @param httpParams 参数
     */
    public Request newPostReqest(String url, List<PairMode> httpParams) {
        // Same part rules as the two-argument newPutRequest: missing files and empty text values
        // are dropped. The body is sent as POST, and this is the path the avatar and background
        // uploads take.
        MultipartBuilder builder = new MultipartBuilder();
        builder.type(MEDIA_TYPE_DATA_FORM);
        if (httpParams != null && !httpParams.isEmpty()) {
            for (PairMode param : httpParams) {
                if (param.isFile) {
                    File file = new File(param.getValue());

                    if (file.exists())
                        builder.addFormDataPart(param.getName(), param.getName(),
                                RequestBody.create(MEDIA_TYPE_FILE, file));
                } else {
                    if (!TextUtils.isEmpty(param.getValue())) {
                        builder.addFormDataPart(param.getName(), param.getValue());
                    }
                }
            }
        }
        RequestBody body = builder.build();
        return EvtaTiaUtils.getApplication(mContext).newRequestBuilder().url(url).post(body)
                .build();
    }



    // 服务端返回参数
    private final int LISTENER_NETWORK_ERROR = -1;
    /**
     * Values of Message.what sent from OkHttp's worker threads to the Handler. -1 marks a failure
     * with no payload, and 1 carries the response text in msg.obj.
     */
    private final int LISTENER_SUCCESS = 1;

    /**
     *
     * @param url 网络地址
     * @param method 方法类型  get post
     * @param callback  接口
     * @param httpParams 参数pairName
     */
    public void enqueue(String url, String method, ResultCallBack callback,
            List<PairMode> httpParams) {
        // Delegates with no progress listener, so a PUT sent this way has an unwrapped body.
        enqueue( url,  method,  callback, httpParams, null);
    }
    /**
     *
     * @param url 网络地址
     * @param method 方法类型  get post
     * @param callback  接口
     * @param httpParams 参数pairName
     * @param multipartListener 上传文件的回调
     */
    public void enqueue(String url, String method, final ResultCallBack callback,
            List<PairMode> httpParams, ProgressListener multipartListener) {
        // With a null callback nothing is built or sent.
        if (null != callback) {
            List<PairMode> httpParams1 = new ArrayList<PairMode>();
            // The request is built from this copy, which is also logged before sending.
            httpParams1.addAll(httpParams);
            DebugLog.logDebug(httpParams1);
            // new Handler() binds to the calling thread's Looper and throws if that thread has
            // none. enqueue must therefore run on a Looper thread such as the main thread, and the
            // callbacks run there.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case LISTENER_NETWORK_ERROR:
                            // A failure is passed on only while a Context is set; with mContext
                            // null the callback is never told.
                            if(mContext != null) {

                                callback.failCallBack(callback.tag);
                            }
                            break;
                        case LISTENER_SUCCESS:
                            if(callback != null){
                            callback.callback(callback.tag, (String) msg.obj);
                            }
                            break;
                    }
                }
            };
            Callback mCallback = new Callback() {

                @Override
                public void onResponse(Response response) throws IOException {
                    // Runs on an OkHttp worker thread. The body is read fully as text whatever the
                    // status code, so an HTTP error reply that has a body still reaches callback
                    // as a success.
                    String result = response.body().string();
                        debuger(result);

                    handler.obtainMessage(LISTENER_SUCCESS, result).sendToTarget();

                }

                @Override
                public void onFailure(Request request, IOException e) {
                    handler.obtainMessage();
                    // A transport failure, such as a connect timeout after 30 seconds, becomes a
                    // message with what -1 and no payload.
                    handler.obtainMessage(LISTENER_NETWORK_ERROR).sendToTarget();
                }

            };

            Request request = null;
            // POST and GET must match exactly, while DELETE and PUT match in any case, so "put"
            // also works. Any other method string queues nothing, and the callback is never
            // called.
            if (METHOD_POST.equals(method)) {
                request = newPostReqest(url, httpParams1);
                mOkHttpClient.newCall(request).enqueue(mCallback);
            } else if (METHOD_GET.equals(method)) {
                request = newGetRequest(url, httpParams1);
                mOkHttpClient.newCall(request).enqueue(mCallback);
            }
            else if (METHOD_DEL.equalsIgnoreCase(method)) {
                request = newDeleteRequest(url, httpParams1);
                mOkHttpClient.newCall(request).enqueue(mCallback);
            }
            else if (METHOD_PUT.equalsIgnoreCase(method)) {
                // Only the PUT branch uses multipartListener; every other method ignores it.
                request = newPutRequest(url, httpParams1,
                        multipartListener);
                mOkHttpClient.newCall(request).enqueue(mCallback);
            }
        }
    }
    /**
     *
     * @param url
     * @param saveDir 下载地址
     * @param resultCallBack
     */
    public void enqueueDownLoadFile(String url,final String saveDir, final ResultCallBack resultCallBack) {
        // Same relay as in enqueue. Here the failure branch also checks the callback, because
        // resultCallBack may be null.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case LISTENER_NETWORK_ERROR:
                        if (mContext != null && resultCallBack != null) {
                            resultCallBack.failCallBack(resultCallBack.tag);
                        }
                        break;
                    case LISTENER_SUCCESS:
                        if(resultCallBack != null){
                            resultCallBack.callback(resultCallBack.tag, (String) msg.obj);
                        }
                        break;
                }
            }
        };

        Callback mCallback = new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                // saveDir is opened as a file path and overwritten. The whole body is read into
                // memory with bytes() and then written in one call.
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(new File(saveDir));
                    byte[] bytes = response.body().bytes();
                    // An empty body counts as a failure. On success saveDir itself is sent as the
                    // result string, so callback receives the path, not the content.
                    if (bytes != null && bytes.length > 0) {
                        fos.write(bytes);
                        handler.obtainMessage(LISTENER_SUCCESS, saveDir).sendToTarget();
                    } else {
                        handler.obtainMessage(LISTENER_NETWORK_ERROR).sendToTarget();
                    }
                }
                catch (IOException e) {
                    handler.obtainMessage(LISTENER_NETWORK_ERROR).sendToTarget();
                }
               finally{
                    // Runs whether the write succeeded or not. A close error is ignored, because
                    // the result has already been posted.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            // 关闭失败时忽略
                        }
                    }
                }

            }

            @Override
            public void onFailure(Request request, IOException e) {
                handler.obtainMessage(LISTENER_NETWORK_ERROR).sendToTarget();
            }

        };
        // Built with a plain Request.Builder rather than the application builder used elsewhere,
        // and always sent as GET with no parameters.
        Request.Builder builder = new Request.Builder();
        Request request = builder.url(url).build();
        mOkHttpClient.newCall(request).enqueue(mCallback);
    }

    public String attachHttpGetParams(String url,
            List<PairMode> params) {
        // Form-encodes the pairs as UTF-8 and appends them after "?". E.g. url "a/b" with pairs
        // (k, "x y") and (n, "2") gives "a/b?k=x+y&n=2". URLEncodedUtils.format takes
        // NameValuePair items, so PairMode must be one.
        return url + "?" + URLEncodedUtils.format(params, "UTF-8");
    }

    /**
     * 转化为base64
     * 
     * @param imei
     * @return
     */
    public String getBase64(String imei) {
        String base64 = null;
        try {
            // The bytes come from the platform default charset, and flag 0 (Base64.DEFAULT) wraps
            // lines and ends the output with a newline, e.g. "abc" becomes "YWJj\n". UTF-8 is a
            // standard charset, so in practice the catch branch does not run.
            base64 = new String(Base64.encode(imei.getBytes(), 0), "UTF-8");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        return base64;
    }

    /**
     * 参数以可变参数传入
     * 
     * @param url
     * @param method
     * @param callback
     * @param prms
     */
    public void enqueue(String url, String method, ResultCallBack callback,
            PairMode ... prms) {
        // Copies the varargs into a list for the list overload. With no pairs the list is empty,
        // which for GET gives a URL ending in "?".
        List<PairMode> list = new ArrayList<PairMode>();
        if (list != null) {
            for (int i = 0; i < prms.length; i++) {
                list.add(prms[i]);
            }
        }
        enqueue(url, method, callback, list);
    }

    /**
     * 发送反馈
     * 
     * @param callback
     * @param mContent
     *            内容
     */
    public void sendMessage(ResultCallBack callback,String mContent
    ) {
        // Posts the feedback text as a single "content" field.
        enqueue(API_HEAD + "message", METHOD_POST, callback , new PairMode("content",
                mContent));

    }

    /**
     * 修改密码
     * 
     * @param callback
     * @param oldPassword
     * @param newPassword
     * @param confirmPassword
     */
    public void changePassword(ResultCallBack callback, String oldPassword,
            String newPassword, String confirmPassword) {

        // getBase64 encodes each password before sending, under the field names oldPassword,
        // newPassword and againPassword; the third one carries confirmPassword.
        enqueue(API_HEAD + "user/password", METHOD_POST, callback, new PairMode("oldPassword",
                getBase64(oldPassword)), new PairMode("newPassword",
                getBase64(newPassword)), new PairMode("againPassword",
                getBase64(confirmPassword)));

    }

    /***
     * 上传演奏结果
     * 
     * type, mid, tempo, part, parts, duration, diff, (cid), pattern
     * ====================
     * pattern 为 0 时另加 level, error, state(1/0), score
     * @param result
     * @param infor
     * @param tempo
     * @param durtaion
     * @param pattern
     * @param callback
     */
    public void getGamePlayResult(ScoreResult result, GuitarProInfor infor, int tempo, long durtaion, int pattern, ResultCallBack callback
    ) {
        List<PairMode> list = new ArrayList<PairMode>();
      
        // The part number is one-based: an infor index of 0 sends part "1". parts is the size of
        // the part list, and cid is sent only when non-empty.
        list.add(new PairMode("type",String.valueOf(infor.getType())));
        list.add(new PairMode("mid",String.valueOf(infor.getMid())));
        list.add(new PairMode("tempo",String.valueOf(tempo)));
        list.add(new PairMode("part",String.valueOf(infor.getIndex()+1)));
        list.add(new PairMode("parts",String.valueOf(infor.getPartlist().size())));
        list.add(new PairMode("duration",String.valueOf(durtaion)));
        list.add(new PairMode("diff",String.valueOf(infor.getDiff())));
        if(!TextUtils.isEmpty(infor.getCid())){
        list.add(new PairMode("cid",String.valueOf(infor.getCid())));
        }
        list.add(new PairMode("pattern",String.valueOf(pattern)));
        
        // Only pattern 0 adds the four scoring fields, with state sent as "1" or "0".
        if(pattern == 0){
            list.add(new PairMode("level",String.valueOf(result.level)));
            list.add(new PairMode("error",String.valueOf(result.error)));
            list.add(new PairMode("state",String.valueOf(result.state?1:0)));
            list.add(new PairMode("score",String.valueOf(result.score)));
          }
        
        enqueue(API_HEAD + "score/playresult", METHOD_POST, callback, list);

    }
    /**
     * 提交作品信息
     */
    public void doPost(WorkInfor infor, ResultCallBack callback
    ) {
        List<PairMode> list = new ArrayList<PairMode>();
     
        list.add(new PairMode("type",String.valueOf(infor.getType())));
        list.add(new PairMode("mid",String.valueOf(infor.getMid())));
        list.add(new PairMode("name",String.valueOf(infor.getName())));
        list.add(new PairMode("part",String.valueOf(infor.getPart())));
        list.add(new PairMode("score",String.valueOf(infor.getScore())));
        list.add(new PairMode("ranking",String.valueOf(infor.getRanking())));
        list.add(new PairMode("error",String.valueOf(infor.getError())));
        list.add(new PairMode("skill",String.valueOf(infor.getSkill())));
        list.add(new PairMode("tempo",String.valueOf(infor.getTempo())));
        list.add(new PairMode("duration",String.valueOf(infor.getDuration())));
        // state goes out as text, "true" when getState() is 1 and "false" otherwise, e.g. 2 gives
        // "false". level is upper-cased, so getLevel must not return null.
        list.add(new PairMode("state",String.valueOf(infor.getState()==1)));
        list.add(new PairMode("level",String.valueOf(infor.getLevel().toUpperCase())));
        // String.valueOf turns a null label into the text "null", which passes the non-empty check
        // in newPostReqest and is sent.
        list.add(new PairMode("label1",String.valueOf(infor.getLabel1())));
        list.add(new PairMode("label2",String.valueOf(infor.getLabel2())));
        list.add(new PairMode("lable3",String.valueOf(infor.getLabel3())));
        list.add(new PairMode("lable4",String.valueOf(infor.getLabel4())));
        list.add(new PairMode("Lable5",String.valueOf(infor.getLabel5())));
        list.add(new PairMode("mediatype",String.valueOf(infor.getMediatype())));
        list.add(new PairMode("size",String.valueOf(infor.getSize())));
      
        enqueue(API_HEAD + "posts", METHOD_POST, callback, list);

    }
    /**
     * 上传作品文件
     * job_id, source_type, pic_index, source(文件)
 */
    public void postFile(ResultCallBack callback, int type, String mid, int part,
            String name
    ) {
        List<PairMode> list = new ArrayList<PairMode>();
      
        // Only "source" is file-flagged, so name is read as a local path. If no file exists there,
        // that part is left out and only the three text fields are sent, by PUT to "posts".
        list.add(new PairMode("job_id",String.valueOf(mid)));
        list.add(new PairMode("source_type",String.valueOf(type)));
        list.add(new PairMode("pic_index",String.valueOf(part)));
        list.add(new PairMode("source",String.valueOf(name),true));

        enqueue(API_HEAD + "posts", METHOD_PUT, callback, list);
    }
    /**
     * 修改隐私
     * 
     * @param callback
     * @param prms
     */
    public void setPrivacy(ResultCallBack callback,PairMode ... prms) {
        // The caller's pairs are posted unchanged.
        enqueue(API_HEAD + "privacy", METHOD_POST, callback, prms);
    }
    /**
     * 粉丝数据
     * @param callback
     * @param userId
     */
    public void getFansData(ResultCallBack callback, String userId) {
        // The user id is sent under the field name "fuid".
        enqueue(API_HEAD + "fans", METHOD_POST, callback, new PairMode("fuid", userId));
    }

    /**
     * 用户主页信息
     * @param callback
     * @param fuid
     */
    public void getUserHome(ResultCallBack callback, String fuid) {
        enqueue(API_HEAD + "user/home", METHOD_POST, callback, new PairMode("fuid", fuid));
    }
    /**
     * 获取地区列表
     */
    public void getDistrictListData(ResultCallBack callback) {
        // GET with no pairs, so the URL becomes API_HEAD + "district?".
        enqueue(API_HEAD + "district", METHOD_GET, callback);
    }

    /**
     * 修改用户信息
     */
    public void modifyUserInfo(ResultCallBack callback, PairMode ... prms) {
        enqueue(API_HEAD + "user/modify", METHOD_POST, callback,
                prms);
    }

    public void put(String subUrl, ArrayList<PairMode> pairMode, ResultCallBack callback ) {
            // An empty or null subUrl is ignored, and then the callback is never called. Otherwise
            // the pairs go by PUT to a path relative to API_HEAD.
            if(!TextUtils.isEmpty(subUrl)){
                enqueue(API_HEAD + subUrl, METHOD_PUT, callback,
                        pairMode);
            }

    }

    public void putFile(String subUrl, ArrayList<PairMode> pairMode, ResultCallBack callback , ProgressListener multipartListener  ) {
        // Same as put, but the listener is handed to the PUT body builder.
        if(!TextUtils.isEmpty(subUrl)){
            enqueue(API_HEAD + subUrl, METHOD_PUT, callback,
                    pairMode , multipartListener);
        }

    }

    /**
     * 修改用户头像
     * 
     * @param path
     * @param callback
     */
    public void updateAvatar(String path,ResultCallBack callback ) {
        // An empty path sends nothing and leaves the callback uncalled. Otherwise the image goes
        // as the file part "avatar_file".
        if(!TextUtils.isEmpty(path)){
            List<PairMode> list = new ArrayList<PairMode>();
            list.add(new PairMode("avatar_file",path,true));
            enqueue(API_HEAD + "user/avatar", METHOD_POST, callback,
                    list);
        }
        
    }
    /**
     * 修改用户背景图
     * @param path
     * @param callback
     */
    public void updateBackground(String path, ResultCallBack callback ) {
        if(!TextUtils.isEmpty(path)){
            List<PairMode> list = new ArrayList<PairMode>();
            // Uses the same "user/modify" endpoint as modifyUserInfo, with the image as the file
            // part "backimg_file".
            list.add(new PairMode("backimg_file",path,true));
            enqueue(API_HEAD + "user/modify", METHOD_POST, callback,
                    list);
        }
        
   }
    /**
     * 关注列表
     * @param callback
     * @param uid
     */
    public void getFollowListData(ResultCallBack callback, String uid) {
        // The user id is sent as "fuid".
        enqueue(API_HEAD + "follow", METHOD_POST, callback, new PairMode("fuid", uid));
    }

    /**
     * 判断更新
     * 
     * @param callback
     * @param _id
     * @param buildTime
     * @param versionName
     */
    public void checkVersion(ResultCallBack callback, String _id, String buildTime,
            String versionName) {
        // Only "_id" and "version" are sent, the latter filled from versionName.
        enqueue(API_HEAD + "version", METHOD_POST, callback, new PairMode("_id", _id),
                new PairMode("version", versionName));
    }

    /**
     * 获取 Qcloud 签名
     */

    public void getQcloudSign(ResultCallBack callback) {
        // GET, so expire=1 goes into the query string.
        enqueue(API_HEAD + "qcloud", METHOD_GET, callback,
                new PairMode("expire", "1"));
    }

    /**
     * 获取微信access_token
     * 
     * @param appId
     * @param appSecret
     * @param weChatCode(微信第一次获取到的code)
     * @param callback
     */
    public void getWeixinAccessToken(String appId, String appSecret,
            String weChatCode, ResultCallBack callback) {
        // Calls an external OAuth endpoint by full URL instead of API_HEAD. All four pairs, app
        // secret included, go into the GET query string.
        List<PairMode> prms = new ArrayList<PairMode>();
        prms.add(new PairMode("appid", appId));
        prms.add(new PairMode("secret", appSecret));
        prms.add(new PairMode("code", weChatCode));
        prms.add(new PairMode("grant_type", "authorization_code"));
        enqueue("https://api.weixin.qq.com/sns/oauth2/access_token", METHOD_GET,
                callback, prms);
    }

    /**
     * 获取微信用户信息 获取UNIONID
     * 
     * @param access_token
     * @param openId
     * @param callback
     */
    public void getWeixinUserInfo(String access_token, String openId, ResultCallBack callback) {
        // Another external GET, with openid and access_token in the query string.
        List<PairMode> prms = new ArrayList<PairMode>();
        prms.add(new PairMode("openid", openId));
        prms.add(new PairMode("access_token", access_token));
        enqueue("https://api.weixin.qq.com/sns/userinfo", METHOD_GET, callback, prms);
    }
 
    /**
     * The tag is any value the caller attaches at construction, and it is handed back unchanged to
     * callback or failCallBack, so one callback class can tell its requests apart. The no-argument
     * constructor leaves the tag null.
     */
    public static abstract class ResultCallBack<T> {
        T tag;
        protected ResultCallBack() {
        }
        protected ResultCallBack(T t) {
            tag = t;
        }

        /**
         * 请求成功时调用.
         */
        public abstract void callback(T tag, String callStr);
 
        /**
         * Default failure handling shows a short toast through the shared instance's context.
         * Subclasses may override it. Reaching that context calls getInstance, which also
         * reassigns API_HEAD.
         */
        public void failCallBack(T tag) {
            Context c = ApiMananger.getInstance().getContext();
            if (c != null) {
                Toast.makeText(c, "网络连接失败,请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Logs the thread name before the body. It is called from onResponse, so the name is that of
     * an OkHttp worker thread.
     */
    final void debuger(String result) {
            DebugLog.logDebug("----->>>>>>>>\r" + Thread.currentThread().getName());
            DebugLog.logDebug(result);
    }
}
