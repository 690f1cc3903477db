package praga;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dspread.xpos.d_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import mx.com.telvinix.pragaintegration.beans.PragaTransaction;
import mx.com.telvinix.pragaintegration.controller.PragaController;
import mx.com.telvinix.pragaintegration.enums.PragaDeviceReader;
import mx.com.telvinix.pragaintegration.enums.PragaEnvironment;
import paymentserver.PaymentServer;
import praga.helpers.PragaUtils;
import praga.server.Host;
import praga.server.RecordingListener;

/**
 * The card-reader SDK used as an app uses it, against the payment server and reader stand-ins:
 * login, a swiped sale, the voucher by mail, a payment link, the day's report and a chip sale. Prints every
 * listener event. Run: mvn -B -ntp test -Dtest=PragaSdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class PragaSdkExample {

    @Test
    public void run() throws Exception {
        PaymentServer server = PaymentServer.start("DEV");
        System.out.println("server " + server.url());
        RecordingListener listener = new RecordingListener();
        listener.print = true;
        PragaController sdk = new PragaController(Host.activity(true), listener, PragaEnvironment.DEV);

        sdk.doLogin("cajero", "Clave123");
        listener.await("onDoLoginResult");

        // a reader in range, with a card swiped on it
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice bt = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(bt).setName("MPOS01");
        d_2.Device reader = new d_2.Device(bt, "SN0011223344");
        d_2.Device.nearby.add(reader);
        sdk.setDevice(PragaDeviceReader.QPOS);
        sdk.connectDevice(bt.getAddress());
        listener.await("onDeviceConnected");

        sdk.doRetail("125.50", "MESA 4", "");
        reader.swipe(new d_2.Card("4111111111111111", "JUAN PEREZ", "2812", "101"));
        listener.await("onReturnCardInformation");
        sdk.getMerchants();
        PragaTransaction sale = (PragaTransaction) listener.await("onReturnTransactionResult")[0];

        sdk.sendVoucher("cliente@correo.mx", sale.getFolio());
        listener.await("onReturnVoucher");
        sdk.sendVoucher("", sale.getFolio());
        listener.await("onReturnVoucher");

        sdk.generateUrlPayment("250.00", "PEDIDO-7", null, Arrays.asList(3, 6));
        listener.await("onReturnUrlPayment");

        sdk.getTransactions(PragaUtils.currentDate(), PragaUtils.currentDate());
        listener.await("onReturnTransactions");

        // a chip card with two EMV applications: one is chosen, the reader confirms the host's answer
        reader.insert(new d_2.Card("5555444433332222", "ANA LOPEZ", "2905", "201", "MASTERCARD", "MAESTRO"));
        sdk.doRetail("80.00", "MESA 5", "");
        listener.await("onReturnEMVApplications");
        sdk.selectEmvApplication(1);
        listener.await("onReturnCardInformation");
        sdk.getMerchants();
        listener.await("onReturnTransactionResult");
        server.stop();
    }
}
