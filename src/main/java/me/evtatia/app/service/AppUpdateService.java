/*
 * Downloads the URLs passed in the "TaskId" extra, each on its own AsyncTask, into the public
 * Downloads folder. pendingTaskIds holds the URLs in flight, so a repeated start for the same URL
 * is ignored. When a task finishes, its URL is removed on the main thread. The service stops
 * itself once the list is empty.
 */
package me.evtatia.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.net.Api;
import me.evtatia.app.utils.Md5;

@Deprecated
public class AppUpdateService extends Service {

    /**
     * Touched only from onStartCommand and onPostExecute, which both run on the main thread, so
     * the list needs no locking.
     */
    private final ArrayList<String> pendingTaskIds = new ArrayList<String>();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String taskId ;
        // Intents without the extra start nothing.
        if(intent.hasExtra("TaskId")) {
            taskId = intent.getStringExtra("TaskId");
            if(!pendingTaskIds.contains(taskId)){
                pendingTaskIds.add(taskId);
                new DownloadTask().execute(taskId);
            }
        }
        // NOT_STICKY means the system never recreates the service after a kill, so onStartCommand
        // is not called again with a null intent.
        return START_NOT_STICKY;
    }


    private final class DownloadTask extends AsyncTask<String, Void, String>{
        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread; the returned URL is handed to onPostExecute on the main
            // thread.
            return download(params);
        }

        @Override
        protected void onPostExecute(String taskId) {
            finishTask(taskId);
        }

        // saves the apk into the public downloads folder, named by the md5 of the url
        protected String download(String... params) {
            String taskId;
            if(!TextUtils.isEmpty(params[0])){
                try {
                    Response response = Api.getInstance().execute(EvtaTiaApplication.getInstance().newRequestBuilder().url(params[0]).build());
                    if(response != null && response.isSuccessful()){
                        ResponseBody body = response.body();
                        File downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        // If the Downloads folder is missing, nothing is written, but the URL is
                        // still returned.
                        if(downloadPath != null && downloadPath.exists()){
                            InputStream inputStream = body.byteStream();
                            File apkFile = new File(downloadPath, Md5.md5(params[0]+".apk"));
                            URLConnection.guessContentTypeFromStream(inputStream);
                            FileOutputStream file = new FileOutputStream(apkFile);
                            byte[] bytes  = new byte[512];
                            int count;
                            // Copies 512 bytes at a time; read returns -1 at the end of the
                            // stream, which stops the loop.
                            do{
                                count = inputStream.read(bytes,0,bytes.length);
                                if(count>0){
                                    file.write(bytes,0,count);
                                }
                            }while(count>0);
                            file.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                taskId = params[0];
            }else{
                taskId = "empty";
            }
            return taskId;
        }

        protected void finishTask(String taskId){
            super.onPostExecute(taskId);
            // Once the last pending URL is removed, stopSelf ends the service; a new start with a
            // fresh URL would begin the cycle again.
            pendingTaskIds.remove(taskId);
            if(pendingTaskIds.isEmpty()){
                stopSelf();
            }
        }
    }
}
