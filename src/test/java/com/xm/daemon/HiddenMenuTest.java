/*
 * Drives the HiddenMenu activity against PhoneServiceStub, which answers each request packet on
 * the main looper with 34-byte text records, and checks both the packets the menu sends and the
 * lines it shows. Each test opens the menu through open, which registers a new stub before the
 * activity binds. Tests can also inject a reply straight into the activity's handler with reply.
 * List clicks go through click, which then runs the main looper forward so the stub's answer is
 * handled.
 */
package com.xm.daemon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.xm.daemon.emos.HiddenMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.time.Duration;

import stubs.PhoneServiceStub;

@RunWith(RobolectricTestRunner.class)
public class HiddenMenuTest extends DeviceTest {

    /**
     * Replaced on every open call; its requests list holds the packets the menu sent, oldest
     * first.
     */
    private PhoneServiceStub phone;

    private HiddenMenu open(Intent intent) {
        // Registered before the activity is built so that the bind made during setup reaches this
        // stub.
        phone = PhoneServiceStub.register();
        HiddenMenu menu = Robolectric.buildActivity(HiddenMenu.class, intent).setup().get();
        // Running the queued main-looper work lets the bind finish and the first query and its
        // reply be handled before the test reads the list.
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    private HiddenMenu open(String keyString) {
        return open(new Intent(app, HiddenMenu.class).putExtra("keyString", keyString));
    }

    private static void reply(HiddenMenu menu, byte[] response) {
        // Dispatched synchronously on the calling thread, without going through PhoneServiceStub,
        // so a test controls the exact response bytes.
        Message msg = Message.obtain(menu.handler, 1008);
        Bundle data = new Bundle();
        data.putByteArray("response", response);
        msg.setData(data);
        menu.handler.dispatchMessage(msg);
    }

    private static void click(HiddenMenu menu, int position) {
        menu.listView.performItemClick(null, position, position);
        // Runs 200 ms of main-looper time so that work posted by the click, including the stub's
        // reply, is handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void bandLockOpensTheServiceModeMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.bandLockButton.performClick();
        Intent intent = nextStarted(HiddenMenu.class);
        assertEquals("2263", intent.getStringExtra("keyString"));

        HiddenMenu menu = open(intent);
        // Opening sends a query, which is type 1 in byte 1 for PhoneServiceStub; the stub answers
        // the MAIN page, whose second line is shown at position 1.
        assertArrayEquals(new byte[]{1, 1, 0, 8, 4, 1, 22, 0}, phone.requests.get(0));
        assertEquals("[1] ITEM MAIN.1", menu.listAdapter.getItem(1));

        click(menu, 1);
        // Clicking "[1] ITEM MAIN.1" sends a key press (type 3) with key '1' at byte 5; the stub
        // appends the key to its page and answers page "1".
        assertArrayEquals(new byte[]{1, 3, 0, 7, 4, '1', 0}, phone.requests.get(1));
        assertEquals("[2] ITEM 1.2", menu.listAdapter.getItem(2));

        RoboMenu options = new RoboMenu(menu);
        menu.onCreateOptionsMenu(options);
        // Item 2 steps back: the stub drops the last key on back key 92 and answers the MAIN page
        // again.
        menu.onOptionsItemSelected(options.findItem(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1] ITEM MAIN.1", menu.listAdapter.getItem(1));

        menu.onOptionsItemSelected(options.findItem(1));
        shadowOf(Looper.getMainLooper()).idle();
        // The last packet is an exit (type 2), and the activity then finishes.
        assertEquals(2, phone.requests.get(phone.requests.size() - 1)[1]);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void repliesAreSplitInto34ByteRecordsEndingAtZero() {
        HiddenMenu menu = open("2263");
        // The response is 78 bytes: two full 34-byte records, then a 10-byte tail with 'X' where a
        // third record's text would start.
        byte[] response = new byte[34 * 2 + 10];
        System.arraycopy(PhoneServiceStub.encode("AB\0CD", "[3] Third"), 0, response, 0, 68);
        response[68 + 2] = 'X';
        reply(menu, response);

        // The first record's text stops at its zero byte, so "CD" is dropped.
        assertEquals("AB", menu.lines[0]);
        assertEquals("[3] Third", menu.lines[1]);
        // The short tail is not read as a line, so slot 2 keeps the third line of the MAIN page
        // answered when the menu opened.
        assertEquals("[2] ITEM MAIN.2", menu.lines[2]);
    }

    @Test
    public void firstPageOfKey276633683782KeepsRecordsZeroAndFive() {
        // Seven records come in; for this key string only the first and sixth are kept, and the
        // remaining slots become empty strings.
        HiddenMenu menu = open("276633683782");
        reply(menu, PhoneServiceStub.encode("L0", "L1", "L2", "L3", "L4", "L5", "L6"));

        assertEquals("L0", menu.lines[0]);
        assertEquals("L5", menu.lines[1]);
        assertEquals("", menu.lines[2]);
        assertEquals("", menu.lines[6]);
    }

    @Test
    public void blankEntriesSendNothing() {
        HiddenMenu menu = open("2263");
        int sent = phone.requests.size();
        // None of these five lines has a key between brackets that the menu accepts, spaces and
        // '*' included, so clicking them must add no request beyond those counted in sent.
        reply(menu, PhoneServiceStub.encode("[  ] empty", "[*] star", "no key", "[] none", "] back to front ["));

        for (int position = 0; position < 5; position++) {
            click(menu, position);
        }
        assertEquals(sent, phone.requests.size());
    }
}
