package com.xm.daemon;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.audiodaemon.AudioController;
import app.audiodaemon.PlaybackController;

import app.util.Logger;
import app.util.UsbDeployer;

import daemon.device.DeviceInfoDaemon;
import daemon.device.MosDaemon;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import store.DataStore;
import store.KeyStore;
import store.ServiceCallback;

import device.DeviceInfo;
import device.PropertyReader;

import shell.ShellExecutor;

public class HiddenMenuService extends Service {
    public static AudioController controller;
    public static int notificationId = 1;
    public static int permissionNotificationId = 2;
    public static String permissionChannelId = "xm.daemon.permission";
    public DMControlJNI dmControl;

    public boolean foregroundStarted = false;
    public String serviceChannelId = "xm.daemon.service";

    public PacketBuilder packetBuilder;
    // 상수 정의
    private static final int EVENT_TICK = 1001;
    private static final int QUERT_SERVM = 1008;
    private static final int EVENT_END_MODE = 1009;
    private static final int SHOW_PERMISSION = 1010;

    public DataStore stateStore;
    public KeyStore configManager;

    // 화면에 표시되는 각 행의 최대 개수
    public String screenLines[] = new String[102];

    public char lastCommand; // 마지막으로 실행했던 명령 저장
    public char modeCode;
    public char sessionKey;
    public DMControlJNI.BridgeCallback controlCallback = new DMControlJNI.BridgeCallback() {
        @Override
        public void onControlEvent(int eventType, int payloadSize, int timestamp, int serialFd, int logFd) {
            Logger.info("XM-Daemon", eventType + "," + payloadSize + ",0x" + Long.toHexString(timestamp) + "," + serialFd + "," + logFd);
            switch (eventType) {
                case 1:
                    connectToRilService();
                    break;
                case 2:
                    endServiceMode();
                    break;
                case 3:
                    sendCommand(eventType, 0, 0, timestamp, 0, modeCode);
                    refreshPending = true;
                    break;
            }
        }
    };
    public String deviceModel = PropertyReader.get("ro.product.model",
            "Unknown").trim().toLowerCase();
    public String secondaryBoard = PropertyReader
            .get("ril.modem.board2", "NONE");
    public String board = PropertyReader.get("ril.modem.board", "NONE");
    public Messenger serviceMessenger = null; // 연결된 서비스의 Messenger
    public String testKey = "";

    public String[] networkTypes = {"MOBILE", "MOBILE_IMS", "MOBILE_PTT"};
    // 실행 상태 여부
    public boolean running = true;
    // 화면 업데이트 필요 여부
    public boolean refreshPending = false;
    // CSC 코드
    public String salesCode = PropertyReader.get("ro.csc.omcnw_code",
            PropertyReader.get("ro.csc.sales_code", "NONE"));
    public int serviceModeLevel = 0;
    // 초기화 여부
    public boolean initialized = false;
    // 핸들러
    public Handler handler = new Handler(Looper.getMainLooper(),
            new Handler.Callback() {
                @Override
                public boolean handleMessage(final Message msg) {
                    switch (msg.what) {
                        case EVENT_TICK:
                            Logger.info("XM-Daemon", "EVENT_TICK!");
                            sendCommand(lastCommand, 0, 0, 0, 1, modeCode);
                            break;
                        case QUERT_SERVM:
                            Logger.info("XM-Daemon", "in QUERT_SERVM_DONE");

                            byte[] response = null;
                            int errCode = msg.getData().getInt("error");
                            if (errCode != 0) {
                                Logger.info("XM-Daemon", String.format("Exception Occur : %d", errCode));
                            } else {
                                response = msg.getData().getByteArray("response");
                                Logger.info("XM-Daemon", "size of result : " + response.length);
                                if (response.length == 0) {
                                    Logger.info("XM-Daemon", "response is null");
                                    handler.sendEmptyMessageDelayed(EVENT_TICK, 1500L);
                                    break;
                                }
                                String tmpStr;
                                int nLine = response.length / 34;
                                if (nLine > screenLines.length) {
                                    Logger.debug("XM-Daemon", "Too many lines. " + nLine);
                                    nLine = screenLines.length;
                                }
                                int line;
                                int copyLine_i = 0;
                                if ("276633683782".equals(testKey)) {
                                    // 매번 새로고침될때마다 처리
                                    for (line = 0; line < screenLines.length; line++) {
                                        screenLines[line] = "";
                                    }
                                }
                                for (line = 0; line < nLine; line++) {
                                    tmpStr = "";
                                    int col = 0;
                                    // 경계 검사
                                    for (col = 2; col < 34; col++) {
                                        int index = line * 34 + col;
                                        if (index >= response.length) {
                                            // 경계 초과 시 로그 남기고 처리 종료
                                            Logger.debug("XM-Daemon", "unexpected end of line");
                                            break;
                                        }
                                        if (response[index] == 0) { break;}
                                        tmpStr += (char) response[index];
                                    }
                                    if ("276633683782".equals(testKey)) {
                                        // 특정 조건에서는 특정 라인만 복사하고, 아니면 전체 복사
                                        if (line == 0 || line == 5) {
                                            if (serviceModeLevel == 0) {
                                                screenLines[copyLine_i] = tmpStr;
                                                copyLine_i++;
                                            }
                                        }
                                        if (serviceModeLevel > 0) {
                                            screenLines[line] = tmpStr;
                                        }
                                    } else {
                                        screenLines[line] = tmpStr;
                                    }
                                    Logger.info("XM-Daemon", "Line " + line + " : " + screenLines[line]
                                            + "_");
                                }
                                refreshScreen();
                            }
                            break;
                        case EVENT_END_MODE:
                            Logger.info("XM-Daemon", "Service mode End");
                            break;
                        case SHOW_PERMISSION: {
                            HiddenMenuService.this.openPermissionActivity();
                        }
                    }
                    return true; // msg 처리 완료
                }
            });
    public Messenger replyMessenger = new Messenger(handler);
    // 서비스 연결하기 위한 connection 선언(anonymous class 형태)
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            Logger.debug("XM-Daemon", "onServiceConnected()");
                    /* create messenger with connected binder information to use as member
                    variable. When Service is working, Messenger always communicate with the
                    connected service.
					*/
            serviceMessenger = new Messenger(binder);

            sendStartMode();
        }// end onServiceConnected()

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.debug("XM-Daemon", "onServiceDisconnected()");
            serviceMessenger = null;
        }// end onServiceDisconnected()
    };// end ServiceConnection()

    public void refreshScreen() {
        if ("SKC".equals(salesCode) && screenLines[8].contains("Frequency Change")) {
            handleOtherScreen();
        } else {
            handleFrequencyChange();
        }

        if (refreshPending) { // 대기 후에 화면 새로고침
            Logger.info("XM-Daemon", "Refresh Screen due to previous Key press. ");
            refreshPending = false;
            handler.sendEmptyMessageDelayed(EVENT_TICK, 200);
        } else if ((screenLines[0].contains("[") && screenLines[0].contains("]"))
                    || (screenLines[1].contains("[") && screenLines[1].contains("]"))) { // 목록 화면
            if (needsRefresh()) {
                handler.sendEmptyMessageDelayed(EVENT_TICK, 200);
            } else {
                Logger.info("XM-Daemon", " Do not need refresh ");
            }
        } else if (screenLines[0].contains("End service mode")) {
            Logger.info("XM-Daemon", "End Service Mode (2)!");
        } else if (isSingleDigitPrompt()) {
            handler.sendEmptyMessageDelayed(EVENT_TICK, 200);
        } else {
            handler.sendEmptyMessageDelayed(EVENT_TICK, 1500);
        }
    }

    public final void endServiceMode() {
        Logger.info("XM-Daemon", "End Service Mode !");
        running = false;
        handler.removeMessages(EVENT_TICK);
        if (sessionKey == 4) {
            sendCommand('\u0002', '\u0004', 0, 0, 0, modeCode);
        } else {
            sendCommand('\u0002', '\u0001', 0, 0, 0, modeCode);
        }
        Logger.debug("XM-Daemon", "End Service - unbindService");
        try {
            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 한자리 숫자로 시작하는 프롬프트 검사
    public final boolean isSingleDigitPrompt() {
        return screenLines[0].length() > 1 && screenLines[1].length() == 0 &&
                screenLines[0].charAt(1) > '0' && screenLines[0].charAt(1) < ':';
    }

    // 명령 종류에 따라 패킷을 만들어 RIL 서비스로 보낸다
    public void sendRequest(char type, char line, char cmd, char menu, char p2, char modeCode) {
        byte[] sendData = null;
        switch (type) {
            case 1:
                sendData = packetBuilder.buildQueryPacket(type, line, cmd, p2, modeCode);
                if (line != 0) {
                    sessionKey = line;
                }
                break;
            case 2:
                sendData = packetBuilder.buildEndPacket(type, line, modeCode);
                break;
            case 3:
                Logger.info("XM-Daemon", "SendData -setPressKeyData ");
                sendData = packetBuilder.buildKeyPacket(type, menu, p2, modeCode);
                break;
            case 4:
                // NOP
                break;
            default:
                // NOP
                Logger.info("XM-Daemon", "Switch err - default : " + type);
                sendData = null;
                break;
        }// end switch

        lastCommand = type;

        // send data to ril service
        if (sendData == null) {
            Logger.info("XM-Daemon", " err - data is NULL");
        } else if (type == 2) {
            sendToService(sendData, handler.obtainMessage(EVENT_END_MODE));
        } else {
            sendToService(sendData, handler.obtainMessage(QUERT_SERVM));
        }
    }

    public final void sendCommand(int type, int line, int cmd, int menu, int p2, char modeCode) {
        sendRequest((char) type, (char) line, (char) cmd, (char) menu, (char) p2, modeCode);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        for (int index = 0; index < screenLines.length; index++) { screenLines[index] = "";}

        Logger.info("XM-Daemon", "onCreate");

        packetBuilder = new PacketBuilder();
        dmControl = new DMControlJNI();
        startForegroundNotification();

        stateStore = new DataStore();
        configManager = new KeyStore(stateStore, new ServiceCallback(this));
        controller = new PlaybackController(this, handler);

        NotificationChannel channel = new NotificationChannel(
                HiddenMenuService.permissionChannelId,
                "Permission",
                NotificationManager.IMPORTANCE_HIGH);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);

        try {

            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

            // IMEI 얻기
            String imei1 = tm.getImei(0); // 첫번째 심카드의 IMEI
            Logger.debug("XM-Daemon", "imei1 =  " + imei1);
            String imei2 = tm.getImei(1); // 두번재 심카드의 IMEI
            Logger.debug("XM-Daemon", "imei2 =  " + imei2);

            if (!TextUtils.isEmpty(imei1) || !TextUtils.isEmpty(imei2)) {
                DeviceInfo.setImeis(imei1, imei2);
            }

            // 전화번호 얻기. 심카드의 전화번호
            String imsi1 = "";
            String imsi2 = "";

            SubscriptionManager subscriptionManager = this.getSystemService(SubscriptionManager.class);
            if (Build.VERSION.SDK_INT >= 33 && subscriptionManager != null) {
                List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getAccessibleSubscriptionInfoList();
                if (subscriptionInfoList != null) {
                    for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
                        subscriptionManager.getPhoneNumber(subscriptionInfo.getSubscriptionId());
                    }
                }
                SubscriptionInfo info1 = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0);
                SubscriptionInfo info2 = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(1);

                if(info1 != null) {
                    imsi1 = subscriptionManager.getPhoneNumber(info1.getSubscriptionId());
                    Logger.debug("XM-Daemon", "IMSI1:" + imsi1);
                }

                if (info2 != null) {
                    imsi2 = subscriptionManager.getPhoneNumber(info2.getSubscriptionId());
                    Logger.debug("XM-Daemon", "IMSI2:" + imsi2);
                }
            }

            if(!imsi1.isEmpty() || !imsi2.isEmpty()) {
                DeviceInfo.setImsis(imsi1, imsi2);
            }
        }catch (SecurityException e){
            Logger.error("XM-Daemon", "Error:" + e);

        }

        DeviceInfo.initialize();

        try {
            File file = Objects.requireNonNull(getExternalFilesDir("shared"));
            String path = file.getAbsolutePath();
            UsbDeployer.copyAsset(this, "MDNInfo_v1.06", path);
            DeviceInfoDaemon.deployScript(path);
        }catch(IOException e) {
            throw new RuntimeException(e);
        }
    }



    @Override
    public void onDestroy() {
        Logger.debug("XM-Daemon", "onDestroy start");
        handler.removeMessages(EVENT_TICK);
        dmControl.clearCallback(controlCallback);
        dmControl.Stop();
        try {
            if (serviceMessenger != null) {
                Logger.debug("XM-Daemon", "unbind connection");
                unbindService(serviceConnection);
                serviceMessenger = null;
                serviceConnection = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        Logger.debug("XM-Daemon", "onDestroy finish");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.debug("XM-Daemon", "Hidden: onStartCommand");

        if(intent == null){ return super.onStartCommand(intent, flags, startId);}

        /*
            Main Daemon Process Check
         */
        if(DeviceInfo.isMainServiceActive()){
            Intent i = new Intent(this,MainService.class);
            i.setAction(intent.getAction());
            startService(i);

            return super.onStartCommand(intent, flags, startId);
        }


        if(intent.getAction().equals("com.xm.daemon.start.control")) {
            Logger.error("XM-Daemon", "Hidden onStart");
            startForegroundNotification();
            int permissionFlag = 0;
            if(Build.VERSION.SDK_INT >= 33) {
                if(checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                    permissionFlag |= 0x01;
                if(checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
                    permissionFlag |= 0x02;
            } else {
                if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    permissionFlag |= 0x02;
            }
            if(permissionFlag != 0) {
                Logger.debug("XM-Daemon", "onStartCommand - request permission");
                showPermissionNotification();
            }
            running = true;

            if (!configManager.hasKey("com.xm.daemon.IMEI")) { configManager.putKey("com.xm.daemon.IMEI");}

            if (!configManager.hasPort(MosDaemon.port)) { configManager.putPort(MosDaemon.port);}

            if (!configManager.hasKey(MosDaemon.socketName)) { configManager.putKey(MosDaemon.socketName);}

            if(Build.MANUFACTURER.toLowerCase(Locale.ROOT).equals("samsung")) {
                dmControl.Start();
                dmControl.setCallback(controlCallback);
            }

            try {
                String cmd[] = {"getprop inno.dmrouter.debug"};
                String result = ShellExecutor.execute(cmd, 0);
                if (!result.isEmpty()) {
                    int status = Integer.parseInt(result);
                    if (status > 0) {
                        Logger.setEnabled(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(intent.getAction().equals("com.xm.daemon.stop.control")) {
            Logger.error("XM-Daemon", "onStop");
            stopForegroundNotification();
            configManager.clearAll();
            dmControl.clearCallback(controlCallback);
            dmControl.Stop();
        }
        else if(intent.getAction().equals("com.xm.daemon.audio.param")) {
            String param = intent.getStringExtra("param");
            if(param != null && param.contains("call")) {
                AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
                am.setParameters(param);
            } else {
                Logger.debug("XM-Daemon", "Invalid param");
            }
            startForegroundNotification();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public void showPermissionNotification() {
        NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(this);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, permissionChannelId);
        Intent intent = new Intent(this, RequestPermissionActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.permission_not_grant))
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis() + 1000)
                .setVibrate(new long[] { 100, 250, 100, 250, 100, 250 })
                .setSmallIcon(R.drawable.router);

        builder.setPriority(NotificationCompat.PRIORITY_LOW);

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED){

            notificationHelper.notify(
                    permissionNotificationId, builder.build());
        }
    }

    public void openPermissionActivity() {
        Intent intent = new Intent(this, RequestPermissionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void startForegroundNotification() {
        Intent notificationIntent = new Intent(this, RequestPermissionActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if(foregroundStarted) return;
        NotificationChannel channel = new NotificationChannel(
                serviceChannelId,
                "Service",
                NotificationManager.IMPORTANCE_LOW);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, serviceChannelId);
        builder.setContentTitle(getString(R.string.app_name))
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.router);
        builder.setSound(null);
        builder.setVibrate(null);
        builder.setPriority(4);
        startForeground(notificationId, builder.build());
        foregroundStarted = true;
    }

    public void stopForegroundNotification() {
        foregroundStarted = false;
        stopForeground(true);
    }


    public final void handleFrequencyChange() {
    }

    public final void handleOtherScreen() {
    }

    public final boolean needsRefresh() {
        if (!(screenLines[0].contains("Automatic[") || screenLines[0].contains("[1] WCDMA 850") || screenLines[0].contains("[1] GSM 850")) || screenLines[1].contains("[2]")) {
            return false;
        } else {
            Logger.info("XM-Daemon", "tmp code : need to refresh");
            return true;
        }
    }

    public final void connectToRilService() {
        Logger.info("XM-Daemon", "connect To Ril service");
        Intent intent = new Intent();
        Logger.info("XM-Daemon", "connectToRilService model: " + deviceModel);
        modeCode = '\u0004';
        if ("TESTMODE".equals(testKey)) {
            modeCode = '\u0002';
            intent.setClassName("com.sec.phone", "com.sec.phone.SecPhoneService");
        } else if (deviceModel.contains("sm-g350") ||
                deviceModel.contains("sm-g313") || deviceModel.contains("gt-s5312") ||
                deviceModel.contains("sm-g110") || deviceModel.contains("sm-g130") ||
                "gt-s5282".equalsIgnoreCase(deviceModel) || "gt-s7262".equalsIgnoreCase(deviceModel)) {
            intent.setClassName("com.sec.phone", "com.sec.phone.SecPhoneService");
        } else {
            intent.setClassName("com.sec.phone", "com.sec.phone.SecPhoneService");
        }
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public final void sendToService(byte[] data, Message msg) {
        Bundle bundle = msg.getData();

        // put value
        bundle.putByteArray("request", data);
        msg.setData(bundle);

        msg.replyTo = replyMessenger;
        try {
            if (serviceMessenger != null) {
                serviceMessenger.send(msg);
            } else {
                Logger.debug("XM-Daemon", "mServiceMessenger is null. Do nothing.");
            }
        } catch (RemoteException e) {
            // Nothing to do
        }
    }

    public final void sendStartMode() {
        sendCommand('\u0001', '\u0001', '\u0016', 0, 0, modeCode);
    }

    public class PacketBuilder {
        public char header = 1;

        public PacketBuilder() {}

        // 헤더, 명령, 길이, modeCode 다음에 나머지 인자를 쓴다
        public byte[] buildQueryPacket(char type, char line, char cmd, char p2, char modeCode) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            byte[] result = null;

            try {
                // Packet 구조 정리
                dos.writeByte(header);
                dos.writeByte(type);
                dos.writeShort(8);
                dos.writeByte(modeCode);
                dos.writeByte(line);
                dos.writeByte(cmd);
                dos.writeByte(p2);
                result = bos.toByteArray();
            } catch (IOException e) {
                // 실제로 오류가 발생하지 않겠지만 Java 특성상 예외처리를 해줘야해.
                Logger.debug("XM-Daemon", "IOException in getServMQueryData!!!");
            }
            return result;
        }

        public byte[] buildEndPacket(char type, char line, char modeCode) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            byte[] result = null;

            try {
                // Packet 구조 정리
                dos.writeByte(header);
                dos.writeByte(type);
                dos.writeShort(6);
                dos.writeByte(modeCode);
                dos.writeByte(line);
                result = bos.toByteArray();
            } catch (IOException e) {
                // 실제로 오류가 발생하지 않겠지만 Java 특성상 예외처리를 해줘야해.
                Logger.debug("XM-Daemon", "IOException in getServMQueryData!!!");
            }
            return result;
        }

        public byte[] buildKeyPacket(char type, char menu, char p2, char modeCode) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            byte[] result = null;

            try {
                // Packet 구조 정리
                dos.writeByte(header);
                dos.writeByte(type);
                dos.writeShort(7);
                dos.writeByte(modeCode);
                dos.writeByte(menu);
                dos.writeByte(p2);
                result = bos.toByteArray();
            } catch (IOException e) {
                // 실제로 오류가 발생하지 않겠지만 Java 특성상 예외처리를 해줘야해.
                Logger.debug("XM-Daemon", "IOException in getServMQueryData!!!");
            }
            return result;
        }
    }
}
