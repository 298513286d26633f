/*
 * Reacts to connectivity broadcasts by asking ConnectivityManager for the mobile, Wi-Fi and active
 * network states. It then either shows a disconnection toast or posts a NetWorkEvent on the
 * application's event bus. Mobile wins over Wi-Fi when both report connected. Events carry type 1
 * for mobile and 0 for Wi-Fi, plus a readable label.
 */
package me.evtatia.app.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.calmetro.evtatia.R;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.util.LogUtil;
import me.evtatia.app.event.NetWorkEvent;
import me.evtatia.app.util.ToastUtil;

public class NetWorkReceiver extends BroadcastReceiver{

    public NetWorkReceiver() {}


    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent!=null){
           // The action check only adds a log line; the network query below runs for every intent,
           // including a null one.
           if(TextUtils.equals(intent.getAction(),"android.net.conn.CONNECTIVITY_CHANGE")){
               LogUtil.logError("NetWork change");
           }
        }
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
        // No active network means no connection at all, so only the toast is shown and no event is
        // posted.
        if(netInfo==null){
            context.getString(R.string.network_disconnected);
            ToastUtil.showToast(R.string.network_disconnected);
        }else if(mobNetInfo != null && wifiNetInfo != null) {
            if (mobNetInfo.isConnected()) {
                String mobile = context.getString(R.string.mobile_network_connected);
                NetWorkEvent netWorkEvent = new NetWorkEvent(1);
                netWorkEvent.setNetWorkInfo(mobile);
                EvtaTiaApplication.getEventBus().post(netWorkEvent);

            } else if (wifiNetInfo.isConnected()) {
                // The label is the Wi-Fi text followed by the network's extra info in parentheses.
                String wifi = context.getString(R.string.wifi_network_connected)+"("+wifiNetInfo.getExtraInfo()+")";
                NetWorkEvent netWorkEvent = new NetWorkEvent(0);
                netWorkEvent.setNetWorkInfo(wifi);
                EvtaTiaApplication.getEventBus().post(netWorkEvent);
            }
            if(netInfo.getType()==ConnectivityManager.TYPE_MOBILE){

            }
            LogUtil.logError("mobile:" + mobNetInfo.isConnected() +
                    "\n wifi:" + wifiNetInfo.isConnected() + "\n active is"
                    + netInfo.getTypeName() + "   " + netInfo.getSubtypeName());
        }

    }

}
