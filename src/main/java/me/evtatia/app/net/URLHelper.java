package me.evtatia.app.net;

import android.text.TextUtils;

import com.qiniu.android.utils.Dns;

import java.util.HashMap;
import java.util.Map;

import me.evtatia.app.util.LogUtil;
import me.evtatia.app.util.PreferenceHelper;

public class URLHelper {

    static String testUrl = "http://media.lessons.example/video/e78d252469bd63df91474b3c0e333706_wmImage";

    /**
     * ip and hostName are shared static scratch state, written by getIPByUrl without any locking.
     */
    static String ip = "";
    static String hostName = "";
    final static String[] hostNames = {"lessons.example","dynamic.lessons.example","img.lessons.example","media.lessons.example","bgt.lessons.example","audio.lessons.example","video.lessons.example","replay.lessons.example"};

    /**
     * Cache of host to resolved address. A plain HashMap written from resolver threads and read on
     * the caller's thread; access is synchronized on the map.
     */
    static HashMap<String ,String> ipAddressMap = new HashMap<>();

    /**
     * Starts one background lookup per known host. The size logged here is usually smaller than
     * the final size, because lookups are still running.
     */
    public static void initIpAddressMap(){
        if(hostNames != null){
            for (String s:hostNames) {
                getIpByHostName(s);
            }
            LogUtil.logInfo("IP地址Map一共有"+ipAddressMap.size());
        }
    }


    /**
     * DNS rewriting is off unless the "use_happy_dns" preference is set.
     */
    public static boolean checkUseDns(){
           return PreferenceHelper.getInstance().getBooleanOrDefault("use_happy_dns", false);
    }

    /**
     * Returns the cached address for host. On a miss it starts a resolver thread and returns right
     * away with "".
     */
    public static String  getIpByHostName(final String host) {
        String result;
        synchronized (ipAddressMap) {
            result = ipAddressMap.get(host);
        }
        if(TextUtils.isEmpty(result)) {

            // resolve in the background; "" is returned meanwhile
            new Thread(){

                @Override
                public void run() {
                    super.run();
                    if (!TextUtils.isEmpty(host)) {
                        String address = Dns.getAddress(host);
                        if(!TextUtils.isEmpty(address)) {
                            synchronized (ipAddressMap) {
                                ipAddressMap.put(host, address);
                            }
                        }
                        String[] strings = Dns.getAddresses(host);
                        if(strings!=null){
                            LogUtil.logInfo("一共解析了"+strings.length);
                        }
                    }
                }
            }.start();
            // This returns before the thread finishes, so the first call for a host gets no
            // address.
            return "";
        }else{
            return result;
       }

    }


    public static Map<String,String> getVideoHostHeader(final String url){
        Map<String,String> map = new HashMap<>();
        map.put("host","media.lessons.example");
        try {
            map.put("host",url.replaceAll("(https?://)", "").replaceAll("(/.*)", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public static String  getIPByUrl(final String url) {
        String newUrl = "";
        if (!TextUtils.isEmpty(url)) {
            newUrl = url;
            if (checkUseDns() && url.startsWith("http://")) {
                try {
                    hostName = url.replaceAll("(http://)", "");
                    hostName = hostName.replaceAll("(/.*)", "");
                    ip = getIpByHostName(hostName);
                    if(!TextUtils.isEmpty(ip)) {
                        // The host pattern stops at the first '&', '/' or '0' character, so a host
                        // that contains '0' splits at that point and the path is not separated
                        // correctly.
                        String m = url.replaceAll("(http://[^&/0]*/)", "");
                        newUrl = "http://" + ip + "/" + m;
                        // Clears the shared field so a later cache miss does not hand back this
                        // address.
                        ip = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            newUrl = "";
        }
        return newUrl;
    }



}
