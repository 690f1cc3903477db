// Stand-in for the QPOS card-reader SDK (com.dspread.xpos) and the Bluetooth reader device behind it: the run
// declares the readers in range (Device) and presents cards to them (Card); every answer comes on the given Handler.
package com.dspread.xpos;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import java.security.MessageDigest;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Simulates a Bluetooth card reader for tests: the run adds Device objects to the static nearby
 * list and presents Card objects to them, and every callback to the a5 listener is posted to the
 * Handler from a(Handler, a5), which must be set before any other call. Connecting with b(boolean,
 * int, String) links one free nearby Device to this instance; lose() or U0() unlinks it. A trade
 * goes v, then a(amount, ...), then D(time), and the presented card is read. A swipe or tap ends
 * the trade at once. An insert continues through b(p4) and E(int) to an online request via
 * l(String), which C(String) settles as approved only when tag 8A is 3030. The firmware update
 * runs on its own thread, and the main thread reads its progress through the volatile field that
 * s1() returns.
 */
public class d_2 {
    public enum i4 { BLUETOOTH }
    public enum e5 { APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, SELECT_APP_FAIL, DEVICE_ERROR, CARD_NOT_SUPPORTED, MISSING_MANDATORY_DATA, CARD_BLOCKED_OR_NO_EMV_APPS, INVALID_ICC_DATA, FALLBACK, NFC_TERMINATED, CARD_REMOVED, APP_BLOCKED }
    public enum g5 { UPDATING, UPDATE_SUCCESS, UPDATE_FAIL, UPDATE_LOWPOWER, UPDATE_PACKET_LEN_ERROR, UPDATE_PACKET_VEFIRY_ERROR, USB_RECONNECTING }
    public enum l4 { CLEAR_DISPLAY_MSG, PLEASE_WAIT, REMOVE_CARD, TRY_ANOTHER_INTERFACE, PROCESSING, INPUT_PIN_ING, MAG_TO_ICC_TRADE, CARD_REMOVED, INPUT_OFFLINE_PIN_ONLY, TRANSACTION_TERMINATED }
    public enum q4 { CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_RESET, UNKNOWN, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT, INPUT_ZERO_VALUES, INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR, COMM_ERROR, MAC_ERROR, APP_SELECT_TIMEOUT, CMD_TIMEOUT, AMOUNT_OUT_OF_LIMIT, ICC_ONLINE_TIMEOUT }
    public enum n4 { NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, NFC_ONLINE, NFC_OFFLINE, NFC_DECLINED, NO_RESPONSE }
    public enum h4 { SWIPE_INSERT_CARD, SWIPE_TAP_INSERT_CARD_NOTUP }
    public enum y4 { ENCRYPTED }
    public enum p4 { START }
    public enum f5 { GOODS }
    public enum s4 {}
    public enum t4 {}
    public enum b5 {}

    /** Events of the reader, delivered on the Handler given to a(Handler, a5). */
    public interface a5 {
        void A(boolean p0);
        void a(); void a(ArrayList<String> p0); void a(BluetoothDevice p0); void a(HashMap<String, String> p0); void a(Hashtable<String, String> p0); void a(LinkedHashMap<Integer, String> p0); void a(List<String> p0); void a(List<String> p0, int p1); void a(Map<String, String> p0); void a(String p0); void a(String p0, Hashtable<String, List<String>> p1); void a(String p0, String p1); void a(String p0, String p1, String p2); void a(boolean p0); void a(boolean p0, Hashtable<String, Object> p1); void a(boolean p0, String p1); void a(boolean p0, String p1, String p2); void a(boolean p0, String p1, String p2, int p3); void a(boolean p0, String p1, int p2); void a(boolean p0, boolean p1); void a(byte[] p0); void a(e5 p0); void a(g5 p0); void a(int p0); void a(int p0, String p1, String p2); void a(l4 p0); void a(n4 p0, Hashtable<String, String> p1); void a(q4 p0); void a(s4 p0); void a(s4 p0, String p1, String p2); void a(t4 p0, String p1, b5 p2);
        void B(boolean p0);
        void b(); void b(Hashtable<String, String> p0); void b(List<String> p0); void b(String p0); void b(String p0, Hashtable<String, List<String>> p1); void b(String p0, String p1); void b(boolean p0); void b(boolean p0, Hashtable<String, String> p1); void b(boolean p0, String p1); void b(boolean p0, String p1, String p2, int p3); void b(boolean p0, String p1, int p2); void b(g5 p0); void b(s4 p0);
        void c(); void c(Hashtable p0); void c(List<String> p0); void c(String p0); void c(boolean p0); void c(boolean p0, Hashtable<String, Object> p1); void c(boolean p0, String p1);
        void d(); void d(Hashtable<String, String> p0); void d(String p0); void d(boolean p0); void d(boolean p0, String p1);
        void e(); void e(Hashtable<String, String> p0); void e(String p0); void e(boolean p0); void e(boolean p0, String p1);
        void f(); void f(Hashtable<String, String> p0); void f(String p0); void f(boolean p0); void f(boolean p0, String p1);
        void g(); void g(Hashtable<String, String> p0); void g(String p0); void g(boolean p0); void g(boolean p0, String p1);
        void h(); void h(Hashtable<String, String> p0); void h(String p0); void h(boolean p0); void h(boolean p0, String p1);
        void i(); void i(Hashtable<String, String> p0); void i(String p0); void i(boolean p0); void i(boolean p0, String p1);
        void j(); void j(Hashtable<String, String> p0); void j(String p0); void j(boolean p0); void j(boolean p0, String p1);
        void k(); void k(Hashtable<String, String> p0); void k(String p0); void k(boolean p0);
        void l(); void l(Hashtable<String, String> p0); void l(String p0); void l(boolean p0);
        void m(); void m(Hashtable<String, String> p0); void m(String p0); void m(boolean p0);
        void n(); void n(Hashtable<String, String> p0); void n(String p0); void n(boolean p0);
        void o(); void o(Hashtable<String, String> p0); void o(String p0); void o(boolean p0);
        void p(Hashtable<String, String> p0); void p(String p0); void p(boolean p0);
        void q(String p0); void q(boolean p0);
        void r(String p0); void r(boolean p0);
        void s(String p0); void s(boolean p0);
        void t(String p0); void t(boolean p0);
        void u(String p0); void u(boolean p0);
        void v(String p0); void v(boolean p0);
        void w(String p0); void w(boolean p0);
        void x(boolean p0);
        void y(boolean p0);
        void z(boolean p0);
    }

    /** A reader in range of the phone: its Bluetooth identity, its own settings and the card presented to it. */
    public static class Device {
        /** The readers the run places in range: scans report them and connections reach only them. */
        public static final List<Device> nearby = new ArrayList<>();
        public final BluetoothDevice bt;
        public String serial, firmware = "5.6.8.2", hardware = "QPOS mini", battery = "90%";
        public boolean charging;
        public int sleepSeconds, shutdownSeconds;
        private int counter;
        private volatile d_2 link;
        private Card card;
        private n4 way;

        public Device(BluetoothDevice bt, String serial) {
            this.bt = bt;
            this.serial = serial;
        }

        public void swipe(Card card) { present(card, n4.MCR); }

        public void insert(Card card) { present(card, n4.ICC); }

        public void tap(Card card) { present(card, n4.NFC_ONLINE); }

        /** The card waits on the reader until a trade asks for one. */
        private void present(Card card, n4 way) {
            this.card = card;
            this.way = way;
            d_2 sdk = link;
            if (sdk != null) sdk.handler.post(sdk::read);
        }

        /** The reader goes out of range or off: the phone loses its link. */
        public void lose() {
            nearby.remove(this);
            d_2 sdk = link;
            if (sdk != null) sdk.handler.post(sdk::drop);
        }

        /** Key serial number: fixed part from the serial, then this reader's transaction counter. */
        private String nextKsn() {
            return sha(serial).substring(0, 14) + String.format("%06X", ++counter);
        }
    }

    /** A card the run presents: PAN, holder (a chip card may have none), expiry (YYMM), service code and its EMV applications. */
    public static class Card {
        final String pan, name, expiry, service, cvm = "000000000000000042031E031F00";
        final List<String> apps;

        public Card(String pan, String name, String expiry, String service, String... apps) {
            this.pan = pan;
            this.name = name;
            this.expiry = expiry;
            this.service = service;
            this.apps = Arrays.asList(apps);
        }
    }

    private final Object tradeToken = new Object(), scanToken = new Object();
    private Handler handler;
    private a5 events;
    private volatile Device dev;
    private volatile int progress;
    private h4 cardMode = h4.SWIPE_INSERT_CARD;
    private boolean trading, waiting, online;
    private String amount, currency, time, ksn;
    private Card card;
    private Map<String, String> chip;

    public static d_2 b(i4 mode) {
        return new d_2();
    }

    /** Context of the host; the stand-in needs none beyond the handler. */
    public void a(Context context) { }

    public void a(Handler handler, a5 events) {
        this.handler = handler;
        this.events = events;
    }

    /** Connects to the reader at the address, when it is in range and free. */
    public void b(boolean auto, int timeoutSeconds, String address) {
        handler.post(() -> {
            for (Device d : Device.nearby) {
                if (d.bt.getAddress().equals(address) && d.link == null) {
                    dev = d;
                    d.link = this;
                    events.n();
                    return;
                }
            }
            events.j();
        });
    }

    public void U0() {
        handler.post(this::drop);
    }

    private void drop() {
        if (dev == null) return;
        dev.link = null;
        dev = null;
        end();
        events.o();
    }

    /** Scans for the given seconds: each reader in range is found in turn, then the scan finishes. */
    public void a(Context context, long seconds) {
        handler.post(() -> {
            handler.removeCallbacksAndMessages(scanToken);
            long delay = 0;
            for (Device d : Device.nearby) later(scanToken, delay += 500, () -> events.a(d.bt));
            later(scanToken, seconds * 1000, () -> events.a());
        });
    }

    public void M1() {
        handler.post(() -> handler.removeCallbacksAndMessages(scanToken));
    }

    public void p1() {
        handler.post(() -> {
            if (!connected()) return;
            events.d(table("firmwareVersion", dev.firmware, "hardwareVersion", dev.hardware,
                    "batteryPercentage", dev.battery, "isCharging", String.valueOf(dev.charging)));
        });
    }

    public void o1() {
        handler.post(() -> {
            if (connected()) events.f(table("posId", dev.serial));
        });
    }

    public void a(h4 mode) { cardMode = mode; }

    /** Data mode: this reader only gives encrypted card data. */
    public void a(y4 mode) { }

    /** Further trade option; the cards of this stand-in need nothing from it. */
    public void c(int a, int b) { }

    /** Starts a trade: asks for the amount, then the time, then waits for a card until the timeout. */
    public void v(int timeoutSeconds) {
        handler.post(() -> {
            if (!connected()) return;
            end();
            trading = true;
            later(tradeToken, timeoutSeconds * 1000L, () -> {
                end();
                events.a(q4.TIMEOUT);
            });
            events.c();
        });
    }

    public void a(String amount, String cashback, String currency, f5 type) {
        handler.post(() -> {
            this.amount = amount;
            this.currency = currency;
            if (trading) events.h();
        });
    }

    public void D(String time) {
        handler.post(() -> {
            this.time = time;
            if (!trading) return;
            waiting = true;
            events.m();
            read();
        });
    }

    /** Reads the card presented to the connected reader, when a trade waits for one. */
    private void read() {
        if (dev == null || !waiting || dev.card == null || dev.way == n4.NFC_ONLINE && cardMode != h4.SWIPE_TAP_INSERT_CARD_NOTUP) return;
        waiting = false;
        card = dev.card;
        n4 way = dev.way;
        dev.card = null;
        ksn = dev.nextKsn();
        String exp = card.expiry, svc = card.service;
        if (way == n4.MCR) {
            end();
            events.a(n4.MCR, table("formatID", "30", "maskedPAN", mask('X'), "cardholderName", card.name,
                    "expiryDate", exp, "serviceCode", svc, "ksn", ksn, "trackksn", ksn,
                    "encTrack1", enc(("B" + card.pan + "^" + card.name + "^" + exp + svc).getBytes()),
                    "encTrack2", enc((card.pan + "=" + exp + svc).getBytes())));
            return;
        }
        int day = YearMonth.of(2000 + Integer.parseInt(exp.substring(0, 2)), Integer.parseInt(exp.substring(2))).atEndOfMonth().getDayOfMonth();
        chip = new LinkedHashMap<>();
        chip.put("5A", card.pan.length() % 2 == 0 ? card.pan : card.pan + "F");
        if (card.name != null) chip.put("5F20", hex(card.name));
        chip.put("5F24", exp + day);
        chip.put("8E", card.cvm);
        chip.put("9F02", String.format("%12s", amount).replace(' ', '0'));
        chip.put("5F2A", currency.length() % 2 == 0 ? currency : "0" + currency);
        chip.put("9A", time.substring(2, 8));
        chip.put("9F26", sha(card.pan + amount + time + ksn).substring(0, 16));
        if (way == n4.ICC) {
            online = false;
            events.a(n4.ICC, new Hashtable<>());
        } else {
            end();
            events.a(n4.NFC_ONLINE, table("formatID", "30", "maskedPAN", mask('X'), "expiryDate", exp, "cardholderName", card.name));
        }
    }

    /** The card data the host sends online: masked PAN, holder, expiry, KSN and the encrypted chip data. */
    private String onlineTlv() {
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> e : chip.entrySet()) data.append(tlv(e.getKey(), e.getValue()));
        String masked = mask('f');
        return tlv("C4", masked.length() % 2 == 0 ? masked : masked + "F") + (card.name == null ? "" : tlv("5F20", chip.get("5F20")))
                + tlv("5F24", chip.get("5F24")) + tlv("C0", ksn) + tlv("C2", enc(unhex(data.toString())));
    }

    /** Contactless batch data of the last tap. */
    public Hashtable<String, Object> n1() {
        Hashtable<String, Object> h = new Hashtable<>();
        h.put("tlv", onlineTlv());
        return h;
    }

    /** Tags of the card in the trade, asked by their concatenated tag names. */
    public Hashtable<String, String> a(int keyIndex, int cardType, String tags) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < tags.length(); ) {
            int n = (Integer.parseInt(tags.substring(i, i + 2), 16) & 0x1F) == 0x1F ? 4 : 2;
            String tag = tags.substring(i, i += n).toUpperCase();
            if (chip != null && chip.containsKey(tag)) out.append(tlv(tag, chip.get(tag)));
        }
        return table("tlv", out.toString());
    }

    /** EMV processing of the inserted card: asks for the application when the card has several. */
    public void b(p4 step) {
        handler.post(() -> {
            if (!trading || chip == null) return;
            if (card.apps.size() > 1) events.a(new ArrayList<>(card.apps));
            else select(0);
        });
    }

    public void E(int index) {
        handler.post(() -> select(index));
    }

    private void select(int index) {
        if (!trading || online) return;
        if (index < 0 || index >= card.apps.size()) {
            end();
            events.a(e5.SELECT_APP_FAIL);
            return;
        }
        chip.put("50", hex(card.apps.get(index)));
        online = true;
        events.l(onlineTlv());
    }

    public void l0() {
        L1();
    }

    /** The host's answer to the online request: its tag 8A decides whether the card approves. */
    public void C(String tlv) {
        handler.post(() -> {
            if (!trading || !online) return;
            end();
            events.a("3030".equals(find(tlv, "8A")) ? e5.APPROVED : e5.DECLINED);
        });
    }

    /** Cancels the trade in progress. */
    public void L1() {
        handler.post(() -> {
            if (!trading) return;
            end();
            events.a(e5.CANCEL);
        });
    }

    public void G(int seconds) {
        handler.post(() -> {
            if (dev != null) dev.sleepSeconds = seconds;
            events.x(dev != null);
        });
    }

    public void F(int seconds) {
        handler.post(() -> {
            if (dev != null) dev.shutdownSeconds = seconds;
            events.l(dev != null);
        });
    }

    /** Sends the firmware image to the connected reader in ten packets while it charges; s1() tells the percentage sent. */
    public void a(byte[] image, String address) {
        Device d = dev;
        progress = 0;
        if (d == null || image == null || image.length == 0 || !d.bt.getAddress().equals(address)) {
            handler.post(() -> events.b(g5.UPDATE_FAIL));
            return;
        }
        new Thread(() -> {
            try {
                for (int sent = 0; sent < image.length && dev == d && d.charging; progress = (int) (sent * 100L / image.length)) {
                    sent = Math.min(image.length, sent + Math.max(1, image.length / 10));
                    Thread.sleep(60);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            boolean ok = dev == d && progress == 100;
            handler.post(() -> events.b(ok ? g5.UPDATE_SUCCESS : d.charging ? g5.UPDATE_FAIL : g5.UPDATE_LOWPOWER));
        }).start();
    }

    public int s1() {
        return progress;
    }

    private boolean connected() {
        if (dev == null) events.j();
        return dev != null;
    }

    private void end() {
        trading = waiting = false;
        handler.removeCallbacksAndMessages(tradeToken);
    }

    private void later(Object token, long delayMillis, Runnable r) {
        handler.postAtTime(r, token, SystemClock.uptimeMillis() + delayMillis);
    }

    private String mask(char c) {
        String pan = card.pan;
        return pan.substring(0, 6) + String.valueOf(c).repeat(pan.length() - 10) + pan.substring(pan.length() - 4);
    }

    private String enc(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest(dev.serial + ksn), 16), "AES"));
            return hex(cipher.doFinal(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Hashtable<String, String> table(String... kv) {
        Hashtable<String, String> h = new Hashtable<>();
        for (int i = 0; i < kv.length; i += 2) h.put(kv[i], kv[i + 1]);
        return h;
    }

    /** BER-TLV: lengths over 127 bytes take the long form. */
    private static String tlv(String tag, String value) {
        int n = value.length() / 2;
        return tag + (n > 0xFF ? String.format("82%04X", n) : n > 0x7F ? String.format("81%02X", n) : String.format("%02X", n)) + value;
    }

    private static String find(String tlv, String tag) {
        for (int i = 0; i + 4 <= tlv.length(); ) {
            int n = (Integer.parseInt(tlv.substring(i, i + 2), 16) & 0x1F) == 0x1F ? 4 : 2;
            int len = Integer.parseInt(tlv.substring(i + n, i + n + 2), 16) * 2;
            if (tlv.substring(i, i + n).equalsIgnoreCase(tag)) return tlv.substring(i + n + 2, i + n + 2 + len);
            i += n + 2 + len;
        }
        return "";
    }

    private static String hex(String text) {
        return hex(text.getBytes());
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    private static byte[] unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    private static byte[] digest(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha(String text) {
        return hex(digest(text));
    }
}
