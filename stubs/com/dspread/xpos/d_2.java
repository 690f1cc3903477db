// Stand-in for the QPOS card-reader SDK (com.dspread.xpos) and the Bluetooth reader device behind it.
package com.dspread.xpos;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

    private Handler handler;
    private a5 events;

    public static d_2 b(i4 mode) { return new d_2(); }
    public void a(Context context) { }
    public void a(Handler handler, a5 events) { this.handler = handler; this.events = events; }
    public void b(boolean auto, int timeoutSeconds, String address) { }
    public void U0() { }
    public void a(Context context, long seconds) { }
    public void M1() { }
    public void p1() { }
    public void o1() { }
    public void a(h4 mode) { }
    public void a(y4 mode) { }
    public void c(int a, int b) { }
    public void v(int timeoutSeconds) { }
    public void a(String amount, String cashback, String currency, f5 type) { }
    public void D(String time) { }
    public void b(p4 step) { }
    public void E(int index) { }
    public void l0() { }
    public Hashtable<String, String> a(int a, int b, String tags) { return new Hashtable<>(); }
    public Hashtable<String, Object> n1() { return new Hashtable<>(); }
    public void C(String tlv) { }
    public void L1() { }
    public void G(int seconds) { }
    public void F(int seconds) { }
    public void a(byte[] image, String address) { }
    public int s1() { return 0; }
}
