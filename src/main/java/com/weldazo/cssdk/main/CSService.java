/*
 * A background service that takes commands as intent actions and drives a chat session for one
 * user. The init action stores the user name, opens the data store and then either reconnects (new
 * user) or logs in by name (same user). Login, logout, bind, cancel-login and start-chat actions
 * take effect only after an init has succeeded, as tracked by the static initialized flag. The
 * static username, bindAccount and toBeBind outlive single commands. The network receiver reads
 * username to log in again or reconnect when connectivity returns. The entry-button show and hide
 * actions work without init.
 */
package com.weldazo.cssdk.main;

import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.WindowManager;

import com.weldazo.sdk.core.chat.login.AppConfig;
import com.weldazo.sdk.core.chat.login.LoginManager;
import com.weldazo.client.core.chat.ChatHelper;
import com.weldazo.chat.ChatSdk;
import com.weldazo.client.core.chat.SessionUtil;
import com.weldazo.client.core.data.DataManager;
import com.weldazo.client.core.net.command.account.BindCommand;
import com.weldazo.client.core.net.command.account.ChatCommand;
import com.weldazo.core.client.util.StorageUtil;
import com.weldazo.core.client.util.Log2;
import com.weldazo.client.core.util.NetworkUtil;
import com.weldazo.cssdk.ui.CSEnterButton;
import com.weldazo.cssdk.ui.ClientChatActivity;

public class CSService extends Service {

    private static final String TAG = CSService.class.getSimpleName();
    // 标识是否初始化成功, 只有init之后收续操作才有意义
    private static boolean initialized = false;
    /**
     * Last user name passed to init. setUsernameIfChanged compares against it to choose between
     * reconnect and login, and startChat and the network receiver also read it.
     */
    public static String username;
    /**
     * Created when the class loads, so it posts to the looper of the thread that first touches
     * CSService. Here it is used for the delayed re-login after a cancel.
     */
    public static Handler handler = new Handler();

    /**
     * Account that should be bound to the server session. The bind action sets it from
     * CS_BIND_ACCOUNT and init sets it from CS_USER_NAME; the bind callback compares it with the
     * server's current account.
     */
    public static String bindAccount = "";

    /**
     * Set true when a bind is requested and cleared when the BindCommand result arrives. It stays
     * true if the device was offline when the request came in.
     */
    public static boolean toBeBind = false;

    /**
     * 初始化
     */
    public static String ACTION_INIT = "command_init";
    /**
     * 启动聊天窗口
     */
    public static String ACTION_START = "command_start";

    /**
     * 显示入口按钮
     */
    public static String ACTION_SHOW_POP_ENTER = "command_show_pop_enter";
    /**
     * 隐藏入口按钮
     */
    public static String ACTION_HIDE_POP_ENTER = "command_hide_pop_enter";

    public static String EXTRA_RESULT = "extra_result";

    public static String ACTION_LOGIN = "command_login";

    public static String ACTION_CANCEL_LOGIN = "command_cancel_login";
    public static String ACTION_LOGOUT = "command_login_out";

    public static String ACTION_BIND_ACCOUNT = "command_bind_account";

    @Override
    public void onCreate() {
        super.onCreate();
        // SDK, storage and session helpers are set up first so that the command handlers and the
        // receiver can use them.
        ChatSdk.getInstance().init(this);
        ChatHelper.getInstance();
        StorageUtil.init(this);
        SessionUtil.init(this);

        // Auto-login stays enabled for the service's lifetime and is switched off again in
        // onDestroy.
        LoginManager.getInstance().setAutoLogin(true);

        setForeground(true);

        // Register broadcast receiver
        receiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        // Listens for connectivity changes so that a dropped session can be restored; the receiver
        // is unregistered in onDestroy.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver, filter);
    }

    private NetworkChangeReceiver receiver;



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no action or extras, so no command is run.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // Overwritten by every command; startChat forwards it to the chat activity as Origin_Tag.
        String origin = intent.getStringExtra("originAdd");
        this.originAddress = origin;
        String action = intent.getAction();
        // Every branch except init and the two entry-button actions also requires a prior
        // successful init.
        if (initialized && ACTION_LOGIN.equalsIgnoreCase(action)) {
            // The login action must carry extras containing CS_USER_NAME.
            String userNameFromIntent = intent.getExtras().getString(
                    "CS_USER_NAME");
            try {
                // Login failures are printed and swallowed, so the service keeps running.
                ChatSdk.getInstance().login(userNameFromIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (initialized && ACTION_LOGOUT.equalsIgnoreCase(action)) {
            ChatSdk.getInstance().logout();
        }
        else if (initialized && ACTION_BIND_ACCOUNT.equalsIgnoreCase(action)) {
            toBeBind = true;
            bindAccount = intent.getExtras().getString(
                    "CS_BIND_ACCOUNT");

            // Binding needs an online session; when offline the request stops here while toBeBind
            // remains true.
            boolean online = ChatHelper.getInstance().isOnline();
            if(!online)
            {
                Log2.info("","off line");
                return  super.onStartCommand(intent, flags, startId);
            }
            // First asks the server for the currently bound account. The bind is sent only when
            // that account differs from bindAccount, so repeating a request for the same account
            // sends no BindCommand.
            ChatCommand accountCommand = new ChatCommand()
            {
                @Override
                public void onResult(int reason) {
                    String serverAccount = getCurrentAccount();
                    if (!CSService.bindAccount.equals(serverAccount))
                    {
                        BindCommand bc = new BindCommand(){
                            @Override
                            public void onResult(int result) {
                                super.onResult(result);
                                // Cleared whatever result code comes back.
                                CSService.toBeBind = false;
                                Log2.info("","bind sucess");
                            }
                        };
                        bc.setAccount(CSService.bindAccount);
                        bc.execute();
                    }
                }
            };
            accountCommand.execute();
        }
        else if (initialized
                && ACTION_CANCEL_LOGIN.equalsIgnoreCase(action)) {
            // 关闭连接
            ChatSdk.getInstance().closeSession();
            // 延时执行登录操作
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reads the name stored by the last init, or an empty string if init never
                    // stored one.
                    SharedPreferences cfg = CSService.this.getSharedPreferences("cssdkcfg",
                            Context.MODE_PRIVATE);
                    SessionUtil.loginWithName(CSService.this,cfg.getString("username",""));

                }
            }, 1000);
        } else if (ACTION_INIT.equalsIgnoreCase(action)) {
            // 初始化之前先把状态置为未初始化, 以免在下面初始化异常时仍旧能够进行其它操作
            initialized = false;
            Bundle extras = intent.getExtras();
            String userName = extras.getString("CS_USER_NAME");
            bindAccount = extras.getString("CS_USER_NAME");
            SharedPreferences cfg = getSharedPreferences("cssdkcfg",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = cfg.edit();
            // Persisted so that the delayed re-login after a cancel can find the name.
            ed.putString("username", userName);
            ed.commit();
            // Also replaces username. It is true only when the new name is non-empty and equal to
            // the previous one.
            boolean unchanged = setUsernameIfChanged(userName);
            // New or first user: open the store, prepare the chat helper and reconnect. If opening
            // or preparing throws, initialized stays false and the gated commands keep being
            // ignored.
            if (!unchanged) {
                try {
                    DataManager.getInstance().open(CSService.this,
                            AppConfig.appKey, userName);
                    ChatHelper.getInstance().prepare();
                } catch (Exception e) {
                    return super.onStartCommand(intent, flags, startId);
                }
                initialized = true;
                SessionUtil.reconnect(CSService.this);
                Log2.debug(TAG, "账号改变");
            } else {

                if (TextUtils.isEmpty(userName)) {
                    Log2.error("", "username is empty");
                    return super.onStartCommand(intent, flags, startId);
                }

                // Same user as before: reopen the store and log in by name instead of
                // reconnecting.
                DataManager.getInstance().open(CSService.this,
                        AppConfig.appKey, userName);
                ChatHelper.getInstance().prepare();
                initialized = true;
                SessionUtil.loginWithName(CSService.this,userName);
            }

        } else if (initialized && ACTION_START.equalsIgnoreCase(action)) {
            // 启动聊天窗口
            startChat();

        } else if (ACTION_SHOW_POP_ENTER.equalsIgnoreCase(action)) {
            // The entry button can be shown or hidden before init, since these two branches do not
            // check initialized.
            CSEnterButton btn = CSEnterButton
                    .getInstance(getApplicationContext());
            btn.showQPlusButton();
        } else if (ACTION_HIDE_POP_ENTER.equalsIgnoreCase(action)) {
            CSEnterButton btn = CSEnterButton
                    .getInstance(getApplicationContext());
            btn.hideQPlusButton();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Opens the chat screen with the current user name and origin tag when the network is
     * connected; without a network it shows a dialog instead.
     */
    private void startChat() {
        if (NetworkUtil.isConnected(this)) {
            // 网络已经连通
            if (initialized) {
                // 直接启动聊天窗口
                Intent chatIntent = new Intent(this, ClientChatActivity.class);
                // NEW_TASK is required to start an activity from a service context; SINGLE_TOP
                // reuses the chat screen if it is already on top.
                chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                chatIntent.putExtra("CS_USER_NAME", username);
                chatIntent.putExtra("Origin_Tag", originAddress);
                startActivity(chatIntent);
            } else {
                Log2.error("", "没有在startCS之前调用init");
            }
        } else {
            // 网络没有连通, 提示用户
            showNetworkDialog();
        }
    }

    private void showNetworkDialog() {
        AlertDialog dialog = new AlertDialog.Builder(CSService.this)
                .setMessage("请先连接网络")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        // A service has no activity window, so the dialog is given a system alert window type in
        // order to be shown at all; that type needs the system alert window permission.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    private String originAddress;

    /**
     * Returns true when userName is non-empty and equals the stored name, and replaces the stored
     * name in every case. A null previous name makes equals throw, which is caught and counted as
     * changed. Example: a first init with "alice" returns false, a second with "alice" returns
     * true, and an empty name returns false.
     */
    private boolean setUsernameIfChanged(String userName) {
        boolean unchanged = false;
        String previous = username;
        try {
            if (!TextUtils.isEmpty(userName) && previous.equals(userName)) {
                unchanged = true;
            }
        } catch (Exception e) {
            unchanged = false;
        }
        username = userName;
        return unchanged;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log2.debug(TAG, "release service");
        // Auto-login is turned off before logging out; initialized is reset so that a restarted
        // service needs a new init.
        LoginManager.getInstance().setAutoLogin(false);
        ChatSdk.getInstance().logout();
        unregisterReceiver(receiver);
        initialized = false;
    }

    class NetworkChangeReceiver extends BroadcastReceiver {

        /**
         * Type name of the last available network, or null after losing the network. A return from
         * no network therefore always counts as a type change.
         */
        private String lastNetworkType;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action
                    .equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                Log2.debug("mark", "网络状态已经改变");
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                // 获取当前设置的用户名
                String uname = username;
                if (info != null && info.isAvailable()) {
                    String name = info.getTypeName();
                    Log2.debug("mark", "当前网络名称：" + name);
                    // The concatenation turns a null type name into the string "null", so the
                    // comparison below cannot throw.
                    String currentNetworkType = name + "";
                    // After a type change, login state 1 triggers a fresh login by name and state
                    // 3 triggers a reconnect. An empty user name does neither.
                    if (!currentNetworkType
                            .equalsIgnoreCase(lastNetworkType)) {
                        // 上次的网络类型和本次的网络状态不一致，判断当前状态是否是未连接状态
                        synchronized (LoginManager.getInstance()) {
                            if (!TextUtils.isEmpty(uname) && LoginManager.loginState == 1) {
                                SessionUtil.loginWithName(context,uname);
                            } else if (!TextUtils.isEmpty(uname) && LoginManager.loginState == 3) {
                                SessionUtil.reconnect(context);
                            }
                        }
                    } else {
                        // 上次的网络类型与当前网络类型一致,表示同一类型下的网络变化
                        // 判断 当前连接状态是否是未连接
                        synchronized (LoginManager.getInstance()) {
                            // On the same network type only state 1 leads to a login; no reconnect
                            // is attempted.
                            if (!TextUtils.isEmpty(uname) && LoginManager.loginState == 1) {
                                SessionUtil.loginWithName(context,uname);
                            }
                        }
                    }

                    lastNetworkType = currentNetworkType;
                } else {
                    Log2.debug("mark", "没有可用网络");
                    lastNetworkType = null;
                }

            }
        }

    }

}
