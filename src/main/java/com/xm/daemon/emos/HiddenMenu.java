/*
 * Shows a text screen supplied by a bound phone service and keeps it current with a polling loop.
 * onResume binds the service, and once it connects a query packet goes out through sendMessage.
 * Each screen reply that reaches handler is cut into 34-byte rows, stored in lines and shown in
 * the list. It is usually followed by a delayed EVENT_TICK that resends the last command. Tapping
 * a row with a bracketed key sends that key as input, and endServiceMode stops the ticks and sends
 * an exit packet whose reply finishes the activity; PacketBuilder encodes every packet.
 */
package com.xm.daemon.emos;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import base.BaseActivity;

import com.xm.daemon.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import device.PropertyReader;

import app.util.Logger;

public class HiddenMenu extends BaseActivity {

    /**
     * Target byte written ahead of the other arguments in every packet; bindPhoneService sets it
     * to TARGET_4, or to TARGET_2 when keyString is "TESTMODE".
     */
    public char modeCode = '\0';
    /**
     * Trimmed and lower-cased so the checks in bindPhoneService can compare against lower-case
     * literals.
     */
    public String model = PropertyReader.get("ro.product.model", "Unknown").trim().toLowerCase();
    public String modemBoard2 = PropertyReader.get("ril.modem.board2", "NONE");
    public String modemBoard = PropertyReader.get("ril.modem.board", "NONE");

    /**
     * Set on connect and cleared on disconnect or destroy; while it is null, sendMessage drops
     * every packet, so polling stalls.
     */
    public Messenger serviceMessenger = null;

    /**
     * Read from the launching intent in onCreate; comparisons put the literal first, so a missing
     * extra (null) simply matches nothing.
     */
    public String keyString = "";

    public String[] networkTypes = new String[]{"MOBILE", "MOBILE_IMS", "MOBILE_PTT"};

    /**
     * Cleared by endServiceMode and set again in onResume, so onPause sends the exit packet at
     * most once per active session.
     */
    public boolean isActive = true;

    /**
     * Falls back to ro.csc.sales_code, then to "NONE"; updateDisplay compares it with "SKC" to
     * decide whether the roaming button shows.
     */
    public String cscCode = PropertyReader.get("ro.csc.omcnw_code", PropertyReader.get("ro.csc.sales_code", "NONE"));

    public boolean isSpecialModel = "sch-i959".equals(model) || "sm-n9009".equals(model);

    public ArrayAdapter<String> listAdapter;

    public ListView listView;

    /**
     * Created in onCreate; handler and sendCommand read its constants, so it must exist before the
     * first packet or tick.
     */
    public PacketBuilder builder;

    /**
     * Message codes for the handler: a screen message's reply is parsed into rows, a tick resends
     * the last command, and a finish closes the activity.
     */
    private static final int EVENT_UPDATE_SCREEN = 1008;
    private static final int EVENT_TICK = 1001;
    private static final int EVENT_FINISH = 1009;

    /**
     * Screen buffer of up to 102 rows; onCreate fills it with empty strings so later contains,
     * length and charAt checks never meet a null row.
     */
    public String[] lines = new String[102];

    /**
     * Set after a row tap sends a key, so the next screen update polls again after 200 ms whatever
     * the screen shows.
     */
    public boolean refreshPending = false;
    /**
     * Set when the roaming button is pressed; endServiceMode then also unbinds the service.
     */
    public boolean roamingTriggered = false;
    /**
     * Read only for the fixed numeric keyString: 0 keeps blocks 0 and 5 packed into the first two
     * rows, while a value above 0 copies rows in place.
     */
    public int pageIndex = 0;
    public Button roamingButton = null;

    /**
     * Last non-zero line argument of a query; endServiceMode picks the exit key from it.
     */
    public char lastKey;
    /**
     * Type of the most recent command, recorded even when no packet was built; each EVENT_TICK
     * resends this type.
     */
    public char lastCommand;

    /**
     * Maps menu titles to actions: END leaves service mode and Back sends an input key; the other
     * titles only reach the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        CharSequence title = item.getTitle();

        if (title.equals("END")) {
            endServiceMode();

        } else if (title.equals("Back")) {
            // Pending ticks are removed first so a stale tick cannot resend the previous command
            // after this key; the key's screen reply restarts polling.
            handler.removeMessages(EVENT_TICK);
            sendCommandInt(builder.HEAD_INPUT, 0, 0, 92, 0, modeCode);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops polling and sends an exit packet whose EVENT_FINISH message makes handler call
     * finish(). The exit key is KEY_MENU only when the last query's line argument was KEY_MENU.
     * sendQuery passes 1, which equals KEY_END, so the default path exits with KEY_END.
     */
    public final void endServiceMode() {
        Logger.info("ModemServiceMode", "End Service Mode !");
        isActive = false;
        // Removing ticks first keeps a pending tick from sending another query after the exit
        // packet.
        handler.removeMessages(EVENT_TICK);
        if(lastKey == builder.KEY_MENU){
            sendCommandInt(builder.HEAD_EXIT, builder.KEY_MENU, builder.ARG_NONE, builder.ARG_NONE, builder.ARG_NONE, modeCode);
        }
        else{
            sendCommandInt(builder.HEAD_EXIT, builder.KEY_END, builder.ARG_NONE, builder.ARG_NONE, builder.ARG_NONE, modeCode);
        }

        // Only after the roaming button was pressed is the service unbound here; otherwise the
        // binding lasts until onDestroy.
        if (roamingTriggered) {
            Logger.debug("ModemServiceMode", "End Service Mode (isRoamingFreq true)- unbindService");
            roamingTriggered = false;
            // unbindService throws IllegalArgumentException for a connection that is not currently
            // bound; the exception is printed and ignored.
            try {
                if (serviceConnection != null) {
                    unbindService(serviceConnection);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Leaving the screen ends service mode if it is still active; onResume binds again and
     * restarts the query loop.
     */
    @Override
    public void onPause() {
        Logger.info("ModemServiceMode", "onPause occur");
        super.onPause();
        if (isActive) {
            endServiceMode();
        }
        roamingTriggered = false;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        for (int i = 0; i < lines.length; i++) {
            lines[i] = "";
        }

        // The adapter holds a copy of lines, so changes to lines show only after updateList or
        // updateListWithRoamingButton refills it.
        listAdapter = new ArrayAdapter(this, R.layout.testmode_list,
                R.id.testModeList, new ArrayList(Arrays.asList(lines)));

        keyString = getIntent().getStringExtra("keyString");
        Logger.info("ModemServiceMode", "keyString is " + keyString);

        Logger.info("ModemServiceMode", "onCreate");

        setContentView(R.layout.main);

        // Hidden until a screen passes the roaming check in updateDisplay.
        roamingButton = findViewById(R.id.roamingfreqchange);
        roamingButton.setVisibility(View.GONE);
        // Built here, before onResume calls bindPhoneService, which reads its target constants.
        builder = new PacketBuilder();

        listView = findViewById(R.id.list);

        listView.setAdapter(listAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Logger.info("ModemServiceMode", "In setOnItemClickListener!!");
                Logger.info("ModemServiceMode", "position is :" + position);
                Logger.info("ModemServiceMode", "id is : " + id);

                // position indexes lines directly, because the adapter was filled from the same
                // 102 rows.
                String word = lines[position];
                if (word.contains("[") && word.contains("]")) {
                    int index2 = word.indexOf("]");
                    int index1 = word.indexOf("[");
                    Logger.info("ModemServiceMode", "index2 is : " + index2);
                    Logger.info("ModemServiceMode", "index1 is : " + index1);
                    // An empty "[]", or a "]" before the "[", holds no key.
                    if (index2 - index1 < 2) {
                        return;
                    }
                    String num = word.substring(index1 + 1, index2);
                    Logger.info("ModemServiceMode", "num is " + num);
                    char line;
                    // Example: "[5] Info" gives index1 0, index2 2, num "5" and key '5'; "[ 7]
                    // Info" gives num " 7" and key '7', the second char.
                    if (index2 - index1 <= 2) {
                        line = num.charAt(0);
                    } else {
                        line = num.charAt(1);
                    }
                    // Rows labelled with two spaces or "*" are placeholders: no key is sent and
                    // refreshPending stays unchanged.
                    if (num.equals("  ") || num.equals("*")) {
                        Logger.info("ModemServiceMode", "Empty number : [  ] or *");
                    } else {
                        Logger.info("ModemServiceMode", "line is " + line);
                        // The key char becomes the menu argument of buildKeyData and is written as
                        // one byte of the input packet.
                        sendCommandInt(builder.HEAD_INPUT, 0, 0, line, 0, modeCode);
                        refreshPending = true; /* Refresh is required after key press */
                    }
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        bindPhoneService();
    }

    /**
     * Chooses modeCode before binding: TARGET_2 when keyString is "TESTMODE", TARGET_4 otherwise.
     * BIND_AUTO_CREATE creates the service if needed, and onServiceConnected then sends the first
     * query.
     */
    public final void bindPhoneService() {
        Logger.info("ModemServiceMode", "connect To Ril service");
        Intent sIntent = new Intent();
        Logger.info("ModemServiceMode", "connectToRilService model: " + model);
        modeCode = builder.TARGET_4;

        if ("TESTMODE".equals(keyString)) {
            modeCode = builder.TARGET_2;
            sIntent.setClassName("com.sec.phone", "com.sec.phone.SecPhoneService");
        } else if ((model.contains("sm-g350"))||(model.contains("sm-g313"))||(model.contains("gt-s5312"))||(model.contains("sm-g110"))||(model.contains("sm-g130"))||
                ("gt-s5282".equalsIgnoreCase(model))||("gt-s7262".equalsIgnoreCase(model))){
            sIntent.setClassName("com.sec.phone", "com.sec.phone.SecPhoneService");
        } else {
            sIntent.setClassName("com.sec.phone",
                    "com.sec.phone.SecPhoneService");
        }

        bindService(sIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The fixed key string gets a four-item menu; all titles still go through
        // onOptionsItemSelected, where only END and Back act.
        if ("276633683782".equals(keyString)) {
            menu.add(0, 1, 0, "END");
            menu.add(0, 2, 0, "Back");
            menu.add(0, 3, 0, "Help");
            menu.add(0, 4, 0, "WiFi");
        } else {
            menu.add(0, 1, 0, "END");
            menu.add(0, 2, 0, "Back");
            menu.add(0, 3, 0, "Key Input");
            menu.add(0, 4, 0, "Select");
            menu.add(0, 5, 0, "Help");
            menu.add(0, 6, 0, "WiFi");
        }
        return true;
    }

    @Override
    public void onDestroy() {
        Logger.debug("ModemServiceMode", "onDestroy start");
        // Ticks are removed before unbinding so none fires after the messenger is dropped.
        handler.removeMessages(EVENT_TICK);
        try {
            if (serviceConnection != null) {
                Logger.debug("ModemServiceMode", "unbind connection");
                unbindService(serviceConnection);
                // Both references are cleared, so later sendMessage calls drop their packets and
                // this block cannot unbind a second time.
                serviceMessenger = null;
                serviceConnection = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        Logger.debug("ModemServiceMode", "onDestroy finish");
    }

    /**
     * Built during field initialisation, so it uses the looper of the thread constructing the
     * activity; every case returns true to mark the message handled.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_UPDATE_SCREEN:
                    Logger.info("ModemServiceMode", "in QUERT_SERVM_DONE");
                    int error = msg.getData().getInt("error");

                    // A non-zero error returns without scheduling a tick, so polling halts until a
                    // tap, a menu action or a reconnect sends a command.
                    if (error != 0) {
                        Logger.info("ModemServiceMode", String.format("Exception Occur : %d", error));
                        return true;
                    }
                    byte[] array = msg.getData().getByteArray("response");
                    Logger.info("ModemServiceMode", "size of result : " + array.length);

                    // An empty response keeps the old rows and retries after 1500 ms.
                    if (array.length == 0) {
                        Logger.info("ModemServiceMode", "response is null");
                        handler.sendEmptyMessageDelayed(EVENT_TICK, 1500);
                        return true;
                    }

                    // Each row takes one full 34-byte block, and a partial trailing block is
                    // ignored. Example: 100 bytes give 2 rows, and bytes 68..99 are skipped.
                    int lineNo = array.length / 34;

                    // Capped at the 102-row buffer; extra blocks are dropped.
                    if (lineNo > lines.length) {
                        Logger.debug("ModemServiceMode", "Too many lines. " + lineNo);
                        lineNo = lines.length;
                    }

                    int k = 0;
                    // For this key string, stale rows are blanked first; otherwise rows beyond
                    // lineNo keep their text from earlier screens.
                    if ("276633683782".equals(keyString)) {
                        for (int i = 0; i < lines.length; i++) {
                            lines[i] = "";
                        }
                    }
                    for (int j = 0; j < lineNo; j++) {
                        String line = "";
                        // Bytes 0 and 1 of each block are skipped. Text runs from byte 2 to the
                        // first zero byte or the block end, at most 32 chars; for example, row j=1
                        // reads positions 36..67.
                        for (int i = 2; i < 34; i++) {
                            int pos = j * 34 + i;
                            if (pos >= array.length) {
                                Logger.debug("ModemServiceMode", "unexpected end of line");
                                break;
                            }
                            if (array[pos] == 0) {
                                break;
                            }
                            // Each byte is widened to one char, so text is read as single-byte
                            // characters with no multi-byte decoding.
                            line += (char) array[pos];

                        }
                        if ("276633683782".equals(keyString)) {
                            // With pageIndex 0, only blocks 0 and 5 are kept, packed into lines[0]
                            // and lines[1]; the other rows stay blank from the clearing above.
                            if (j == 0 || j == 5) {
                                if (pageIndex == 0) {
                                    lines[k] = line;
                                    k++;
                                }
                            }
                            if (pageIndex > 0) {
                                lines[j] = line;
                            }
                        } else {
                            lines[j] = line;
                        }
                        Logger.info("ModemServiceMode", "Line " + j + " : " + lines[j] + "_");
                    }
                    updateDisplay();
                    break;

                // Resends lastCommand with every argument ARG_NONE except p2, which is ARG_SET. A
                // repeated query leaves lastKey unchanged because its line is ARG_NONE.
                case EVENT_TICK:
                    Logger.info("ModemServiceMode", "EVENT_TICK!");
                    sendCommandInt(lastCommand, builder.ARG_NONE, builder.ARG_NONE, builder.ARG_NONE, builder.ARG_SET, modeCode);
                    break;
                // This what value is set on the message that carries the exit packet built in
                // endServiceMode.
                case EVENT_FINISH:
                    Logger.info("ModemServiceMode", "Service mode End");
                    finish();
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Set as replyTo on every outgoing message, so answers sent through it are handled by handler.
     */
    public Messenger replyMessenger = new Messenger(handler);

    public ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            Logger.debug("ModemServiceMode", "onServiceConnected()");
            // The first query waits for the binder, because sendMessage drops packets while
            // serviceMessenger is null.
            serviceMessenger = new Messenger(service);
            sendQuery();
        }

        public void onServiceDisconnected(ComponentName className) {
            Logger.debug("ModemServiceMode", "onServiceDisconnected()");
            // With the messenger cleared, ticks already scheduled still build packets, but
            // sendMessage drops them.
            serviceMessenger = null;
        }

    };


    /**
     * Refreshes the list, then decides the next tick; the checks run in order and the first match
     * either sets the delay or stops polling. Example: after a row tap, the next reply always
     * polls again after 200 ms, even on a selection screen.
     */
    public void updateDisplay() {
        // The roaming button appears only when cscCode is "SKC" and row 8 mentions "Frequency
        // Change".
        if ("SKC".equals(cscCode) && lines[8].contains("Frequency Change")) {
            updateListWithRoamingButton();
        } else {
            updateList();
        }

        if (refreshPending) {
            Logger.info("ModemServiceMode", "Refresh Screen due to previous Key press. ");
            refreshPending = false;
            handler.sendEmptyMessageDelayed(EVENT_TICK, 200);
            return;
        }

        // A bracket pair in row 0 or 1 marks a screen of selectable rows. It is polled again only
        // when needsRefresh reports the list as incomplete; otherwise polling waits for a tap.
        if ((lines[0].contains("[") && lines[0].contains("]")) ||
                (lines[1].contains("[") && lines[1].contains("]"))) {
            if (needsRefresh()) {
                handler.sendEmptyMessageDelayed(EVENT_TICK, 200);
            } else {
                Logger.info("ModemServiceMode", " Do not need refresh ");
            }
            return;
        }

        // This text in row 0 closes the activity without sending an exit packet or scheduling a
        // tick.
        if (lines[0].contains("End service mode")) {
            Logger.info("ModemServiceMode", "End Service Mode !");
            finish();
            return;
        }

        // Cursor screens poll every 200 ms, all others every 1500 ms.
        if (isCursorLine()) {
            handler.sendEmptyMessageDelayed(EVENT_TICK, 200);
        } else {
            handler.sendEmptyMessageDelayed(EVENT_TICK, 1500);
        }
    }


    /**
     * Builds the request for the given command type and sends it to the phone service.
     */
    public void sendCommand(char type, char line, char cmd, char menu, char p2, char modeCode) {

        // Arguments a type does not use are ignored: a query uses line, cmd and p2, an exit uses
        // only line, and input uses menu and p2.
        byte[] d = null;

        if (type == builder.HEAD_QUERY) {
            d = builder.buildQueryData(type, line, cmd, p2, modeCode);
            // Only a query with a non-zero line updates lastKey, so ticks, which pass ARG_NONE,
            // keep the key from the first query.
            if(line != builder.ARG_NONE){
                lastKey = line;
            }
        } else if (type == builder.HEAD_EXIT) {
            d = builder.buildEndData(type, line, modeCode);
        } else if (type == builder.HEAD_INPUT) {
            Logger.info("ModemServiceMode", "SendData -setPressKeyData ");
            d = builder.buildKeyData(type, menu, p2, modeCode);
        } else if (type == builder.HEAD_DISPLAY) {
            // nothing is sent for this type
        } else {
            Logger.info("ModemServiceMode", "Switch err - default : " + type);
        }
        // Recorded before the null check, so a later tick repeats this type even when nothing was
        // sent.
        lastCommand = type;
        if (d == null) {
            Logger.info("ModemServiceMode", " err - data is NULL");
        } else {
            // The what value comes from handler: EVENT_FINISH for exits and EVENT_UPDATE_SCREEN
            // otherwise, matching the cases handler acts on.
            if (type == builder.HEAD_EXIT) {
                sendMessage(d, handler.obtainMessage(EVENT_FINISH));
            } else {
                sendMessage(d, handler.obtainMessage(EVENT_UPDATE_SCREEN));
            }

        }
    }

    /**
     * Narrows each int to char so callers can pass int literals and builder constants alike;
     * values above 0xFFFF wrap.
     */
    public final void sendCommandInt(int type, int line, int cmd, int menu, int p2, char modeCode) {
        sendCommand((char) type, (char) line, (char) cmd, (char) menu, (char) p2, modeCode);
    }

    /**
     * Refills the adapter from a fresh copy of lines and hides the roaming button.
     */
    public final void updateList() {
        Logger.info("ModemServiceMode", "Update!");
        listAdapter.clear();
        listAdapter.addAll(new ArrayList(Arrays.asList(lines)));
        listAdapter.notifyDataSetChanged();
        roamingButton.setVisibility(View.GONE);
    }

    /**
     * Does the same refresh as updateList and also shows the roaming button; each call replaces
     * the click listener, so only one is set at a time.
     */
    public final void updateListWithRoamingButton() {
        Logger.info("ModemServiceMode", "Update Kor!");
        listAdapter.clear();
        listAdapter.addAll(new ArrayList(Arrays.asList(lines)));
        listAdapter.notifyDataSetChanged();
        roamingButton.setVisibility(View.VISIBLE);
        roamingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded so that endServiceMode also unbinds the service.
                roamingTriggered = true;
                Logger.info("roamingTest", "Button Clicked - sendBroadcast");
                Intent intent = new Intent("com.samsung.intent.action.ILM_NETWORK_CHANGE");
                intent.setPackage("com.samsung.hidden.SKT");
                sendBroadcast(intent);
            }
        });
    }

    public final void sendQuery() {
        sendCommandInt(builder.HEAD_QUERY, 1, 22, 0, 0, modeCode);
    }

    /**
     * True when row 1 is empty and the second char of row 0 is a digit 1..9 (above '0' and below
     * ':'). Example: "[3] Band" over an empty row gives true, so updateDisplay polls at 200 ms.
     */
    public final boolean isCursorLine() {
        if (lines[0].length() > 1 && lines[1].length() == 0) {
            if (lines[0].charAt(1) > '0' && lines[0].charAt(1) < ':') {
                return true;
            }
        }
        return false;
    }

    /**
     * True when row 0 contains one of three list texts but row 1 lacks "[2]"; updateDisplay then
     * polls again after 200 ms.
     */
    public final boolean needsRefresh() {
        if (lines[0].contains("Automatic[") ||
                lines[0].contains("[1] WCDMA 850") ||
                lines[0].contains("[1] GSM 850")) {
            if (!lines[1].contains("[2]")) {
                Logger.info("ModemServiceMode", "tmp code : need to refresh");
                return true;
            }
        }
        return false;
    }


    /**
     * Stores the packet under "request" in the message bundle and sets replyTo; with no service
     * messenger the message is dropped, and no screen message or tick follows.
     */
    public final void sendMessage(byte[] d, Message msg) {
        Bundle bundle = msg.getData();
        bundle.putByteArray("request", d);
        msg.setData(bundle);
        msg.replyTo = replyMessenger;
        try {
            if (serviceMessenger != null) {
                serviceMessenger.send(msg);
            } else {
                Logger.debug("ModemServiceMode", "mServiceMessenger is null. Do nothing.");
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * Encodes a packet as header byte 1, the type byte, a big-endian 2-byte length from
     * DataOutputStream, then one byte per argument; writeByte keeps only the low 8 bits of each
     * char.
     */
    public class PacketBuilder {

        public char header = '\001';

        /**
         * Base for each packet's length field: plus one for queries, minus one for exits, and
         * unchanged for key input.
         */
        public final int QUERY_SIZE = 0x07;
        public final int BLOCK_SIZE = 0x17;

        /*Commands Header*/
        public final char HEAD_NONE = '\0';
        /**
         * Type codes that sendCommand dispatches on; each packet writes one as its second byte.
         */
        public final char HEAD_QUERY = '\001';
        public final char HEAD_EXIT = '\002';
        public final char HEAD_INPUT = '\003';
        public final char HEAD_DISPLAY = '\004';

        /* Service mode keys */
        public final char KEY_END = '\001';
        /**
         * KEY_END and KEY_MENU are compared with lastKey in endServiceMode, and one of them
         * becomes the line byte of the exit packet.
         */
        public final char KEY_QUERY = '\002';
        public final char KEY_INPUT = '\003';
        public final char KEY_MENU = '\004';
        public final char KEY_SELECT = '\005';
        public final char KEY_BACK = '\007';

        /* Key codes */
        public final char KEY_CODE_0 = 0;
        public final char KEY_CODE_1 = 1;
        public final char KEY_CODE_2 = 2;
        public final char KEY_CODE_3 = 3;
        public final char KEY_CODE_4 = 4;
        public final char KEY_CODE_5 = 5;
        public final char KEY_CODE_6 = 6;
        public final char KEY_CODE_7 = 7;
        public final char KEY_CODE_8 = 8;
        public final char KEY_CODE_9 = 9;
        public final char KEY_CODE_10 = 10;
        public final char KEY_CODE_11 = 11;
        public final char KEY_CODE_12 = 12;
        public final char KEY_CODE_13 = 13;
        public final char KEY_CODE_14 = 14;
        public final char KEY_CODE_15 = 15;
        public final char KEY_CODE_17 = 17;
        public final char KEY_CODE_18 = 18;
        public final char KEY_CODE_19 = 19;
        public final char KEY_CODE_20 = 20;
        public final char KEY_CODE_21 = 21;
        public final char KEY_CODE_22 = 22;
        public final char KEY_CODE_23 = 23;
        public final char KEY_CODE_24 = 24;
        public final char KEY_CODE_25 = 25;
        public final char KEY_CODE_26 = 26;
        public final char KEY_CODE_27 = 27;
        public final char KEY_CODE_28 = 28;
        public final char KEY_CODE_29 = 29;
        public final char KEY_CODE_30 = 30;
        public final char KEY_CODE_31 = 31;
        public final char KEY_CODE_32 = 32;
        public final char KEY_CODE_33 = 33;
        public final char KEY_CODE_34 = 34;
        public final char KEY_CODE_36 = 36;
        public final char KEY_CODE_64 = 64;

        public final char KEY_SP1 = 0x1002;
        public final char KEY_SP2 = 0x1003;
        public final char KEY_SP3 = 0x1022;
        public final char KEY_SP4 = 0x1023;
        public final char KEY_SP5 = 0x1024;
        public final char KEY_SP6 = 0x1025;
        public final char KEY_SP7 = 0x1027;
        public final char KEY_SP8 = 0x1028;
        public final char KEY_SP9 = 0x103f;

        public final char KEY_COLON = ':';
        public final char KEY_DOT = ';';
        public final char KEY_DEL = '<';
        public final char KEY_EQUALS = '=';
        public final char KEY_GREATER = '>';

        /* Command arguments */
        public final char ARG_NONE = '\0';
        /**
         * ARG_SET is the p2 of every tick; TARGET_2 and TARGET_4 are the modeCode values chosen in
         * bindPhoneService.
         */
        public final char ARG_SET = '\001';
        public final char TARGET_1 = '\001';
        public final char TARGET_2 = '\002';
        public final char TARGET_4 = '\004';


        /**
         * On IOException it returns null, and sendCommand then logs the missing data and sends
         * nothing.
         */
        public byte[] buildQueryData(char type, char line, char cmd, char p2, char modeCode) {

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(stream);
            try {
                dos.writeByte(header);
                dos.writeByte(type);
                // The total is 8 bytes: header, type, a 2-byte length, and four arguments:
                // modeCode first, then line, cmd and p2.
                dos.writeShort(QUERY_SIZE + 1);
                dos.writeByte(modeCode);

                dos.writeByte(line);
                dos.writeByte(cmd);
                dos.writeByte(p2);
                return stream.toByteArray();
            } catch (IOException e) {
                Logger.debug("ModemServiceMode", "IOException in getServMQueryData!!!");
                return null;
            }
        }

        /**
         * Builds the exit packet; line carries the exit key chosen in endServiceMode.
         */
        public byte[] buildEndData(char type, char line, char modeCode) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(stream);
            try {
                dos.writeByte(header);
                dos.writeByte(type);
                // The total is 6 bytes: header, type, a 2-byte length, then modeCode and line.
                dos.writeShort(QUERY_SIZE - 1);
                dos.writeByte(modeCode);

                dos.writeByte(line);
                return stream.toByteArray();
            } catch (IOException e) {
                Logger.debug("ModemServiceMode", "IOException in getServMQueryData!!!");
                return null;
            }
        }


        /**
         * For key input, menu carries the key, for example the char parsed from a tapped row.
         */
        public byte[] buildKeyData(char type, char menu, char p2, char modeCode) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(stream);
            try {
                dos.writeByte(header);
                dos.writeByte(type);
                // The total is 7 bytes: header, type, a 2-byte length, then modeCode, the key value
                // (menu) and p2.
                dos.writeShort(QUERY_SIZE);
                dos.writeByte(modeCode);

                dos.writeByte(menu);
                dos.writeByte(p2);

                return stream.toByteArray();
            } catch (IOException e) {
                Logger.debug("ModemServiceMode", "IOException in getServMQueryData!!!");
                return null;
            }
        }

    }
}
