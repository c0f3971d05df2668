/*
 * Handles broadcasts whose int extra "code" picks a recovery step for the session. For 401 it
 * starts a fresh account login with the saved username and password, and the handler stores the
 * returned login info. Right after starting that login it logs in to XMPP and, if that succeeds,
 * registers the packet interceptor and listeners. For 406 it copies the server addresses from
 * preferences into GlobalConfig and, when the connection state allows, registers the same
 * listeners and logs in to XMPP with the stored session id. For 409 it opens LoginActivity from
 * BaseActivity.context.
 */
package com.pelvano.palmwenzhou.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pelvano.palmwenzhou.activity.BaseActivity;
import com.pelvano.palmwenzhou.activity.LoginActivity;
import com.pelvano.palmwenzhou.api.response.LoginResponse;
import com.pelvano.palmwenzhou.callback.CallBackHandler;
import com.pelvano.palmwenzhou.config.GlobalConfig;
import com.pelvano.palmwenzhou.dao.CollectionHelper;
import com.pelvano.palmwenzhou.listener.MessageInterceptor;
import com.pelvano.palmwenzhou.listener.MessageListener;
import com.pelvano.palmwenzhou.listener.PresenceListener;
import com.pelvano.palmwenzhou.listener.PrivateChatFilter;
import com.pelvano.palmwenzhou.model.LoginInfo;
import com.pelvano.palmwenzhou.utils.PreferenceUtil;
import com.pelvano.palmwenzhou.xmpp.XmppConnection;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;

public class LoginReceiver extends BroadcastReceiver {
    /**
     * Context of the latest onReceive call, kept so getAppVersionName can reach the package
     * manager.
     */
    private Context context;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Must be set before the switch, because the 401 branch calls getAppVersionName, which
        // reads this field.
        this.context=context;
        // A missing extra gives 0, which matches no case, so nothing happens.
        switch (intent.getIntExtra("code", 0)) {
            case 401:
                // log in again with the stored credentials, then log in to XMPP
                String deviceSysVersion= Build.VERSION.RELEASE;
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceCode = tm.getDeviceId();
                String appVersion=getAppVersionName();
                String channelId= PreferenceUtil.readStringValue(context,"channelId");
                // Sends the stored credentials with device data, the fixed platform string
                // "android" and the fixed value 1; the result arrives later in the handler below.
                CollectionHelper.getInstance().getUserDao().login(PreferenceUtil.readStringValue(context,"username"),PreferenceUtil.readStringValue(context,"password"),"android",deviceSysVersion,deviceCode,channelId,1,appVersion,new CallBackHandler(context){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            // Only what == 1 is acted on; any other result is left to
                            // super.handleMessage.
                            case 1:
                                LoginResponse res=(LoginResponse)msg.obj;
                                LoginInfo loginInfo=res.result;
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("loginInfo", loginInfo);
                                // The whole LoginInfo is saved wrapped in a map under "loginInfo";
                                // userId and sessionId are also saved on their own, because the
                                // XMPP logins in this receiver read them from there.
                                PreferenceUtil.saveObject(context, "loginInfo", map);
                                PreferenceUtil.saveLongValue(context, "userId", loginInfo.id);
                                PreferenceUtil.saveStringValue(context, "sessionId", loginInfo.sessionId);
                                break;
                        }
                    }
                });
                // Runs straight after login() is called, not from the handler, so it uses whatever
                // userId is in preferences at this moment; ""+ turns the long id into the XMPP
                // user name.
                boolean issuccess= XmppConnection.getInstance().login(""+PreferenceUtil.readLongValue(context, "userId"), PreferenceUtil.readStringValue(context, "password"), context);
                // Interceptor and listeners are attached only after a successful XMPP login.
                if(issuccess){
                    XmppConnection.getInstance().getConnection().addPacketInterceptor(
                            new MessageInterceptor(), new PrivateChatFilter());
                    XmppConnection.getInstance().getConnection().addPacketListener(new MessageListener(),
                            new PrivateChatFilter());
                    // PacketTypeFilter(Packet.class) matches every packet, so the presence
                    // listener sees all traffic, while the other two use PrivateChatFilter.
                    XmppConnection.getInstance().getConnection().addPacketListener(new PresenceListener(),
                            new PacketTypeFilter(Packet.class));
                }
                break;
            case 406:
                // reload the server addresses from preferences
                GlobalConfig.SERVER_URL=PreferenceUtil.readStringValue(context,"SERVER_URL");
                GlobalConfig.SERVER_IMAGE=PreferenceUtil.readStringValue(context,"SERVER_IMAGE");
                GlobalConfig.SERVER_CHAT_RES=PreferenceUtil.readStringValue(context,"SERVER_CHAT_RES");
                GlobalConfig.SERVER_HOST=PreferenceUtil.readStringValue(context,"SERVER_HOST");
                // The port is read as an int, unlike the string addresses above.
                GlobalConfig.SERVER_PORT=PreferenceUtil.readIntValue(context,"SERVER_PORT");

                // Runs only when the public connection field is null but getConnection() returns
                // non-null; getConnection() is then called again on each following line.
                if(XmppConnection.getInstance().connection==null && XmppConnection.getInstance().getConnection()!=null){
                    XmppConnection.getInstance().getConnection().addPacketInterceptor(
                            new MessageInterceptor(), new PrivateChatFilter());
                    XmppConnection.getInstance().getConnection().addPacketListener(new MessageListener(),
                            new PrivateChatFilter());
                    XmppConnection.getInstance().getConnection().addPacketListener(new PresenceListener(),
                            new PacketTypeFilter(Packet.class));

                    // Here the stored sessionId is passed in the password position, with the
                    // application context rather than the receiver context.
                    XmppConnection.getInstance().login(""+PreferenceUtil.readLongValue(context, "userId"),
                            PreferenceUtil.readStringValue(context, "sessionId"),context.getApplicationContext());}
                break;
            case 409:
                // Starts the activity from the static BaseActivity.context, not from the
                // receiver's context.
                Intent loginIntent=new Intent(BaseActivity.context,LoginActivity.class);
                BaseActivity.context.startActivity(loginIntent);
                break;
        }
    }
    /**
     * Returns the versionName of the package with the hard-coded name, or "" when the name is null
     * or empty or the lookup throws.
     */
    private String getAppVersionName() {
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo("com.pelvano.palmwenzhou",0);
            versionName = pi.versionName;
            // TextUtils.isEmpty is also true for null, so a null versionName becomes "".
            if (TextUtils.isEmpty(versionName)) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  versionName;
    }
}
