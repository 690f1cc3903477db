/*
 * Drives a card reader through the SDK object held in sdk. Callers list bonded devices, scan,
 * connect, read reader info, update firmware and run card transactions, and the inner
 * QposEventListener turns the SDK's callbacks into calls on the outer
 * praga.terminal.QposEventListener. Each flow starts with an sdk call and continues in callbacks:
 * startTransaction, requestReaderInfo and requestFirmwareUpdate each create a fresh PragaReader
 * and call p1, and the info callback d(Hashtable) fills that reader and then chooses E037,
 * upgradeFirmware or o1. Instance fields such as amount, reader, cardInformation and cardHelper
 * are shared between the request methods and the callbacks. The three static flags for
 * cancellation, pending reversal and connection are shared by every instance, and a(e5) closes a
 * transaction by clearing amount and the cancellation flag.
 */
package praga.terminal;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.dspread.xpos.d_2;
import com.dspread.xpos.d_2.e5;
import com.dspread.xpos.d_2.g5;
import com.dspread.xpos.d_2.l4;
import com.dspread.xpos.d_2.q4;
import com.dspread.xpos.d_2.y4;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mx.com.telvinix.pragaintegration.R;
import mx.com.telvinix.pragaintegration.beans.BeanCardInformation;
import mx.com.telvinix.pragaintegration.beans.BeanTLV;
import mx.com.telvinix.pragaintegration.beans.PragaBondedDevices;
import mx.com.telvinix.pragaintegration.beans.PragaError;
import mx.com.telvinix.pragaintegration.beans.PragaReader;
import mx.com.telvinix.pragaintegration.enums.PragaDeviceReader;
import mx.com.telvinix.pragaintegration.enums.PragaErrorMessage;
import mx.com.telvinix.pragaintegration.enums.ProcessStatus;
import mx.com.telvinix.pragaintegration.enums.ReadingType;
import mx.com.telvinix.pragaintegration.enums.ScanProcess;
import mx.com.telvinix.pragaintegration.utilities.Constants;

import praga.helpers.AssetLoader;
import praga.helpers.FieldFormatter;
import praga.helpers.PragaUtils;
import praga.helpers.TlvParser;

import org.json.JSONObject;

/**
 * Esta clase maneja la logica de comunicacion con el SDK de Dspread
 */
public class DspreadTerminal implements Constants {
    /**
     * Static, so every instance shares it. stopTransaction sets it, and startTransaction and the
     * end of a(e5) clear it. While it is set, reportServiceError drops errors and a(l4) stops
     * forwarding progress text.
     */
    private static boolean transactionCanceled;
    /**
     * Static. confirmTransaction sets it. startTransaction clears it, as do the APPROVED,
     * TERMINATED and DECLINED branches of a(e5), and a(q4) when the transaction was approved. The
     * disconnect callback o() reports a reversal while it is set.
     */
    private static boolean reversalPending;
    /**
     * Static connection flag. Only the connect callback n() sets it, and only when no reconnect is
     * pending. disconnect, listBondedDevices, j() and o() clear it. confirmTransaction reads it to
     * decide whether a reversal goes straight to the listener.
     */
    private static boolean deviceConnected;
    /**
     * Outer listener, written with its full name because the inner class QposEventListener has the
     * same simple name. Results, progress text and errors reach the caller through it.
     */
    private praga.terminal.QposEventListener listener;
    /**
     * Created in the constructor. Every reader command in this class goes through it, and its
     * replies arrive on the inner listener.
     */
    private d_2 sdk;
    /**
     * Amount string that c() sends to the SDK. startTransaction removes the dot and may shorten
     * it, and a(e5) resets it to an empty string. Its numeric value is also compared with
     * amountLimit in f(Hashtable), m() and the contactless branch.
     */
    private String amount;
    /**
     * Created and started in upgradeFirmware only after the image has been handed to the SDK.
     * b(g5) stops it on a final status.
     */
    private FirmwareProgressPoller firmwarePoller;
    /**
     * Numeric currency code from startTransaction. c() passes it through
     * cardHelper.formatCurrencyCode before sending it to the SDK.
     */
    private String currencyCode;
    /**
     * A new object is made at the start of every a(n4, Hashtable). The chip path fills it later in
     * l(String).
     */
    private BeanCardInformation cardInformation;
    /**
     * Created anew in startTransaction. The callbacks use it for brand detection, hex-to-text
     * conversion and currency formatting, so those callbacks need startTransaction to have run
     * first.
     */
    private FieldFormatter cardHelper;
    private Context context;
    /**
     * Set by requestReaderInfo and cleared in f(Hashtable). While set, the id callback returns the
     * reader to the listener instead of configuring a card read.
     */
    private boolean readerInfoRequested;
    /**
     * Set by requestFirmwareUpdate. d(Hashtable) clears it just before calling upgradeFirmware.
     */
    private boolean firmwareUpdateRequested;
    /**
     * startTransaction resets it, and a(l4) sets it when either PIN prompt is shown. l(String)
     * then marks a chip read as chip and PIN.
     */
    private boolean pinEntered;
    /**
     * Last progress text chosen by a(l4) or a(e5). A display value that a(l4) does not map keeps
     * the previous text.
     */
    private String displayText;
    /**
     * startDeviceScan replaces it with an empty list, and the device-found callback appends to it
     * during a scan.
     */
    private List<PragaBondedDevices> scannedDevices;
    /**
     * Set by startDeviceScan and cleared when the scan-finished callback a() reports. While it is
     * set, j() only disconnects instead of reporting E007.
     */
    private boolean scanRequested;
    /**
     * Replaced with a new PragaReader before each p1 call, so the info and id callbacks fill a
     * fresh object. It goes to the listener together with the card data or the reader info.
     */
    private PragaReader reader;
    /**
     * Host result given to confirmTransaction. Together with reversalPending it decides whether
     * TERMINATED, DECLINED or an error callback turns into a reversal.
     */
    private boolean transactionApproved;
    /**
     * Stored by connectToDevice and handed to the SDK together with the firmware image in
     * upgradeFirmware.
     */
    private String macAddress;
    /**
     * Timestamp in yyyyMMddHHmmss made in d(Hashtable) and sent back to the reader in h().
     */
    private String transactionDate;
    /**
     * Parsed from the string given to startTransaction. An amount not above it enables the tap
     * mode and the tap prompt.
     */
    private double amountLimit;
    /**
     * d(Hashtable) sets it when the hardware version starts with A29, and nothing here clears it.
     * It selects the other version threshold and the other image file in upgradeFirmware.
     */
    private boolean hardwareA29;
    /**
     * Set by connectInBackground when reconnecting. The next connect callback n() then
     * disconnects, and the disconnect callback o() clears the flag without notifying the listener.
     */
    private boolean connectPending;

    protected DspreadTerminal(Context mContext, praga.terminal.QposEventListener mListener) {
        PragaUtils.logDebug("Dspread Instance");
        this.listener = mListener;
        this.context = mContext;
        // This is the nested QposEventListener class that receives the SDK callbacks, not the
        // outer listener type passed in as mListener.
        QposEventListener qposInstance = new QposEventListener();
        this.sdk = d_2.b(d_2.i4.BLUETOOTH);
        this.sdk.a(mContext);
        // Looper.myLooper() returns null on a thread without a Looper, so the object must be built
        // on a thread that has one, such as the main thread. The callbacks are delivered through
        // this Handler.
        this.sdk.a(new Handler(Looper.myLooper()), qposInstance);
    }

    /**
     * Procesa la actualizacion de firmware
     */
    private void upgradeFirmware() {
        // The threshold depends on hardwareA29, which d(Hashtable) sets before it calls this
        // method.
        long firmwareMinVersion = 568400;
        if (hardwareA29) {
            firmwareMinVersion = 5192516627L;
        }

        PragaUtils.logDebug("released version " + firmwareMinVersion);
        PragaUtils.logDebug("device version " + reader.getFirmwareVersion());
        PragaUtils.logDebug("device version sin puntos " + reader.getFirmwareVersion().replace(".", ""));
        PragaUtils.logDebug("device version long " + Long.valueOf(reader.getFirmwareVersion().replace(".", "")));
        // The reader's dotted version is compared as a number once the dots are removed; for
        // example 1.2.3 becomes 123. A version at or above the threshold ends with E153 and a
        // disconnect, so no update runs.
        if (Long.valueOf(reader.getFirmwareVersion().replace(".", "")) >= firmwareMinVersion) {
            reportServiceError(PragaErrorMessage.PRAGA_E153);
            disconnect();

        } else {
            //INICIAR ACTUALIZACION
            if (!reader.isOnCharging()) {
                disconnect();
                reportServiceError(PragaErrorMessage.PRAGA_E152);

            } else {

                // The image is read from the app assets. A29 hardware switches to the cute image
                // file.
                byte[] asc = AssetLoader.readAssetBytes("upgrader_qpos_mini.asc", context);
                if (hardwareA29) {
                    PragaUtils.logDebug("Se escoge asc cute");
                    asc = AssetLoader.readAssetBytes("upgrader_qpos_cute.asc", context);
                }
                // The poller starts only after the image and MAC address have been handed to the
                // SDK. It is stopped from b(g5) on success, failure, low power or error.
                this.sdk.a(asc, macAddress);
                this.firmwarePoller = new FirmwareProgressPoller();
                this.firmwarePoller.start();
            }
        }

    }

    /**
     * Solicita la actualizacion de firmware
     */
    protected void requestFirmwareUpdate() {
        // d(Hashtable) reads this flag when the SDK replies and calls upgradeFirmware instead of
        // continuing toward a transaction.
        this.firmwareUpdateRequested = true;
        this.reader = new PragaReader();
        this.sdk.p1();
    }

    /**
     * Inicia el escaneo de dispositivos
     */
    protected void startDeviceScan() {
        // The new list drops the devices of any earlier scan. a(BluetoothDevice) appends each
        // device it keeps.
        this.scannedDevices = new ArrayList<>();
        this.scanRequested = true;
        // The context and 20L are passed as given. The scan-finished callback a() later reports
        // the collected list.
        this.sdk.a(context, 20L);
    }

    /**
     * Termina la transaccion actual
     */
    protected void stopTransaction() {
        PragaUtils.logDebug("stopTransaction");
        setDisplayText(context.getString(R.string._p_progress_transaction_terminated));
        // The flag is set before L1, so callbacks caused by the cancel see it. reportServiceError
        // then drops errors, and a(e5) picks the canceled texts and clears the flag at its end.
        DspreadTerminal.transactionCanceled = true;
        this.sdk.L1();
    }

    /**
     * Desconecta el lector
     */
    protected void disconnect() {
        PragaUtils.logDebug("Disconnect");
        // The flag is cleared at once, before the disconnect callback o() arrives.
        DspreadTerminal.deviceConnected = false;
        this.sdk.U0();
    }

    /**
     * Solicita los dispositivos vinculados a la app
     */
    protected void listBondedDevices() {
        PragaUtils.logDebug("prompForConnection");
        // Listing bonded devices marks the terminal as not connected, whatever the previous state.
        DspreadTerminal.deviceConnected = false;
        // With Bluetooth off, the method ends here with E004 and lists nothing.
        if (!PragaUtils.isBluetoothEnabled()) {
            this.listener.onError(buildError(PragaErrorMessage.PRAGA_E004));

        } else {

            // Runtime Bluetooth permissions exist from API 31 (S). Earlier versions skip this
            // check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PragaUtils.logDebug("Android 12 getBondedDevices");

                // Checking the permission
                if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED) || ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    PragaUtils.logDebug("No hay permisos");
                    this.listener.onError(buildError(PragaErrorMessage.PRAGA_E068));
                    return;
                }
                PragaUtils.logDebug("pairedObjects " + BluetoothAdapter.getDefaultAdapter().getBondedDevices().toArray().toString());
            }
            // The bonded set is copied into an array, and the loop casts each element to
            // BluetoothDevice.
            Object[] pairedObjects = BluetoothAdapter.getDefaultAdapter().getBondedDevices().toArray();
            List<PragaBondedDevices> devices = new ArrayList<>();
            final int len = pairedObjects.length;
            BluetoothDevice[] btDevices = new BluetoothDevice[len];

            // No bonded devices at all gives E005, the same error as when none of them passes the
            // name filter.
            if (btDevices.length == 0) {
                this.listener.onError(buildError(PragaErrorMessage.PRAGA_E005));

            } else {

                for (int btCount = 0; btCount < pairedObjects.length; btCount++) {
                    PragaBondedDevices bondedDevices = new PragaBondedDevices();
                    btDevices[btCount] = (BluetoothDevice) pairedObjects[btCount];
                    // Only devices whose name contains MPOS are listed, and a null name is
                    // skipped. The scan callback uses startsWith instead, so a name with MPOS in
                    // the middle is listed here but not found by a scan.
                    if (btDevices[btCount].getName() != null && btDevices[btCount].getName().contains("MPOS")) {
                        bondedDevices.setName(btDevices[btCount].getName());
                        bondedDevices.setAddress(btDevices[btCount].getAddress());
                        bondedDevices.setBonded(true);
                        devices.add(bondedDevices);
                    }

                }
                // The listener gets either E005 or the device list, never both.
                if (devices.size() == 0) {

                    this.listener.onError(buildError(PragaErrorMessage.PRAGA_E005));

                } else {

                    if (devices.size() > 0) {
                        this.listener.onReturnBondedDevices(devices);
                    }
                }
            }

        }
    }

    /**
     * Cancela el escaneo de dispositivos
     */
    protected void cancelScan() {
        // The listener gets CANCELED with the devices collected so far. scanRequested is not
        // changed here.
        this.sdk.M1();
        this.listener.onReturnScannedDevices(ScanProcess.CANCELED, this.scannedDevices);
    }

    /**
     * Solicita informacion sobre el lector
     */
    protected void requestReaderInfo() {
        // f(Hashtable) reads the flag and returns reader to the listener instead of configuring a
        // card read.
        this.readerInfoRequested = true;
        this.reader = new PragaReader();
        this.sdk.p1();
    }

    /**
     * Package-level read access to the shared static flags, used by the inner listener.
     */
    static boolean isReversalPending() {
        return DspreadTerminal.reversalPending;
    }

    static boolean isTransactionCanceled() {
        return DspreadTerminal.transactionCanceled;
    }

    /**
     * Logs and builds the error. Callers pass it straight to the listener, so unlike
     * reportServiceError it is not held back while a transaction is canceled.
     */
    private PragaError buildError(PragaErrorMessage error) {
        PragaUtils.logDebug("Error " + error);
        return PragaUtils.errorFromMessage(context, error);
    }

    /**
     * Establece el display con un mensaje
     *
     * @param text texto a mostrar
     */
    private void setDisplayText(String text) {
        PragaUtils.logDebug("setDisplayText");
        // With a null listener the progress text is dropped without notice.
        if (this.listener != null) {
            this.listener.onTransactionProgressStatus(text);
        }
    }

    /**
     * Reporta el error de negocio
     *
     * @param error mensaje a mostrar
     */
    private void reportServiceError(PragaErrorMessage error) {
        PragaUtils.logDebug("Service Error " + error);
        PragaError pragaError = PragaUtils.errorFromMessage(context, error);
        // The error is built first and then dropped while the transaction is canceled. After
        // stopTransaction, no business error reaches the listener until a(e5) clears the flag.
        if (DspreadTerminal.transactionCanceled) return;
        if (this.listener != null) {
            this.listener.onError(pragaError);
        }
    }

    /**
     * Reporta la informacion de la tarjeta
     *
     * @param cardInformation info de tarjeta
     */
    private void reportCardInformation(BeanCardInformation cardInformation, PragaReader reader) {
        PragaUtils.logDebug("setCardInformation " + cardInformation.toString());
        // The listener gets the waiting-authorization text before the card result, and it is
        // expected to answer through confirmTransaction.
        setDisplayText(context.getString(R.string._p_progress_waiting_authorization));
        this.listener.onCardResult(cardInformation, reader);
    }

    protected void setSleepTime(int sleepTimeInMinutes) {
        // Minutes are converted to seconds before G is called. The reply arrives on the inner
        // listener.
        int sleepTimeInSeconds = PragaUtils.minutesToSeconds(sleepTimeInMinutes);
        this.sdk.G(sleepTimeInSeconds);
    }

    protected void setShutdownTime(int timeInMinutes) {
        // Same conversion as setSleepTime, but the seconds go to F.
        int timeInSeconds = PragaUtils.minutesToSeconds(timeInMinutes);
        this.sdk.F(timeInSeconds);
    }

    /**
     * Procesa la conexion al dispositivo
     * @param macAddress direccion del dispositivo
     * @param reconnecting detiene el escaneo antes de conectar
     */
    protected void connectToDevice(final String macAddress, final boolean reconnecting) {
        PragaUtils.logDebug("Mac a conectar " + macAddress + " " + reconnecting);
        // Stored for a later firmware update, which hands the address to the SDK together with the
        // image.
        this.macAddress = macAddress;
        connectInBackground(macAddress, reconnecting);
    }

    /**
     * Conecta el dispositivo en un hilo secundario
     *
     * @param macAddress    direccion del dispositivo
     * @param reconnecting  detiene el escaneo antes de conectar
     */
    private void connectInBackground(final String macAddress, final boolean reconnecting) {
        // Each call starts a new thread, so the caller returns at once. Replies come back through
        // the Handler set in the constructor.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // connectPending is set before M1. As a result, the connect callback n()
                // disconnects, and o() then clears the flag without telling the listener.
                if (reconnecting) {
                    connectPending = true;
                    sdk.M1();
                }
                PragaUtils.logDebug("connectProcess " + connectPending);
                // true and 25 are passed as given, together with the address.
                sdk.b(true, 25, macAddress);
            }
        }).start();
    }

    /**
     * Inicia la transaccion con los parametros especificados
     *
     * @param amount      cadena con el monto
     * @param currencyCode      codigo numerico de moneda
     * @param mode        modo de operacion
     * @param amountLimit limite de monto para NFC
     */
    protected void startTransaction(String amount, String currencyCode, PragaDeviceReader mode, String amountLimit) {
        // amount and currencyCode are stored before amountLimit is parsed. A non-numeric limit
        // throws NumberFormatException after they have changed and before the flags below are
        // reset.
        this.amount = amount;
        this.currencyCode = currencyCode;
        pinEntered = false;
        this.amountLimit = Double.valueOf(amountLimit);
        // A new transaction resets the shared canceled and reversal flags and the host result.
        DspreadTerminal.transactionCanceled = false;
        this.transactionApproved = false;
        DspreadTerminal.reversalPending = false;
        this.cardHelper = new FieldFormatter();
        PragaUtils.logDebug("qu\u00e9 monto llega " + amount + " currencyCode " + this.currencyCode);
        // Removing the dot turns a two-decimal amount into cents: 12.34 becomes 1234 and 0.50
        // becomes 050.
        this.amount = this.amount.replace(".", "");
        long montoCentavos = Long.valueOf(this.amount);
        PragaUtils.logDebug("monto long" + montoCentavos);
        // This checks the original parameter, not the stripped string. 10000000 or more ends with
        // E144 without contacting the reader.
        if (Double.valueOf(amount) < 10000000) {
            // Below 100 cents the leading zero is dropped, so 050 becomes 50. Under 10 cents, 005
            // first becomes 05 and then only its last digit, 5, is kept.
            if (montoCentavos < 100) {
                PragaUtils.logDebug("monto longitud 3");
                this.amount = this.amount.substring(1);
                PragaUtils.logDebug("monto reducido " + this.amount);

                if (Integer.valueOf(this.amount) < 10) {
                    PragaUtils.logDebug("monto de centavos ");
                    this.amount = this.amount.substring(this.amount.length() - 1);
                }

            }
            PragaUtils.logDebug("monto con formato " + this.amount);
            // A fresh reader for the info and id callbacks that carry the transaction on. The
            // progress text is sent after p1.
            this.reader = new PragaReader();
            this.sdk.p1();
            setDisplayText(context.getString(R.string._p_progress_init_transaction));
        }   else {
            reportServiceError(PragaErrorMessage.PRAGA_E144);
        }
    }

    /**
     * Confirma la transaccion
     *
     * @param tag8A valor enviado al lector
     */
    protected void confirmTransaction(String tag8A, boolean transactionResult) {
        PragaUtils.logDebug("confirmTransaction " + tag8A);
        // reversalPending stays set until a(e5) or a(q4) handles the outcome. Any disconnect
        // before then makes o() report a reversal.
        DspreadTerminal.reversalPending = true;
        this.transactionApproved = transactionResult;
        PragaUtils.logDebug("isTransactionApproved " + this.transactionApproved);
        PragaUtils.logDebug("isConnected " + deviceConnected);

        // An approved result with no connected reader becomes a reversal right away, and C is not
        // called. In every other case tag8A goes to the SDK through C, and the outcome arrives in
        // a(e5).
        if (this.transactionApproved && !deviceConnected) {
            PragaUtils.logDebug("No está conectada y se manda directamente el reverso");
            setDisplayText(context.getString(R.string._p_progress_reversing_transaction));
            this.listener.onTransactionReversed();

        } else {

            this.sdk.C(tag8A);
        }
    }


    /**
     * Selecciona una aplicacion emv para la transaccion
     *
     * @param appIndex indice de la app
     */
    protected void selectApplication(Integer appIndex) {
        // A null index calls l0 instead of E. a(ArrayList) calls E(0) itself when the card offers
        // only one application.
        if (appIndex == null) {
            this.sdk.l0();

        } else {
            this.sdk.E(appIndex);
        }
    }

    /**
     * Polls on its own thread about every 100 ms until stopPolling is called or the value reaches
     * 100.
     */
    class FirmwareProgressPoller extends Thread {
        /**
         * volatile, so a stop requested from the callback thread is seen by the polling thread.
         */
        private volatile boolean stopped = false;

        public void stopPolling() {
            this.stopped = true;
        }

        @Override
        public void run() {
            while (!this.stopped) {
                // Sleeps in 1 ms steps and checks the flag after each one, so a stop takes effect
                // within about a millisecond instead of after the full 100 ms.
                for (int i = 0; i < 100 && !this.stopped; i++) {
                    try {
                        Thread.sleep(1);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Checked again so that no progress is read once a stop was requested during the
                // wait.
                if (this.stopped) return;

                // The value of s1 is treated as a percentage. At 100 or more the thread ends
                // without a report, and b(g5) reports 100 with UPDATE_SUCCESS.
                final int percentage = sdk.s1();

                if (percentage >= 100) return;

                // The listener is called from this background thread, not from the Handler thread
                // that delivers the SDK callbacks.
                listener.onReturnFirmwareProcessResult(percentage, ProcessStatus.UPDATING);
            }
        }
    }


    /**
     * Implementa el listener para gestionar los eventos del
     * lector
     */
    class QposEventListener implements d_2.a5 {


        /**
         * Recibe el resultado de la consulta de informacion del lector
         *
         * @param infoData informacion del dispositivo
         */
        @Override
        public void d(Hashtable<String, String> infoData) {
            PragaUtils.logDebug("3****onQposInfoResult " + infoData);
            // Missing keys become empty strings, so the setters below never receive null.
            String bootLoaderVersion = (infoData.get("bootloaderVersion") == null) ? "" : infoData.get("bootloaderVersion");
            String firmwareVersion = (infoData.get("firmwareVersion") == null) ? "" : infoData.get("firmwareVersion");
            String isCharging = (infoData.get("isCharging") == null) ? "" : infoData.get("isCharging");
            String batteryLevel = (infoData.get("batteryPercentage") == null) ? "" : infoData.get("batteryPercentage");
            String hardwareVersion = (infoData.get("hardwareVersion") == null) ? "" : infoData.get("hardwareVersion");
            // The percent sign is removed so the level can be parsed; for example 85% becomes 85.
            batteryLevel = batteryLevel.replace("%", "");

            reader.setBootLoaderVersion(bootLoaderVersion);
            reader.setFirmwareVersion(firmwareVersion);
            reader.setHardwareVersion(hardwareVersion);
            reader.setLevelBattery(batteryLevel);
            reader.setContactless(true);
            // Only the exact text true sets charging. Otherwise the new reader keeps its default,
            // which upgradeFirmware reads.
            if (isCharging.equals("true")) reader.setOnCharging(true);
            reader.setModelDevice("QPOS");
            reader.setMarkDevice("DSPREAD");
            // Once set, the A29 flag stays true for later readers on this instance.
            if (reader.getHardwareVersion().startsWith("A29")) {
                hardwareA29 = true;
            }
            PragaUtils.logDebug("QPOS infoDevice " + reader.toString());

            PragaUtils.logDebug("requestUpdateFirmware " + firmwareUpdateRequested);

            // A battery level under 10 stops every path here with E037. No firmware update or
            // transaction continues. A missing level is not checked.
            if (!batteryLevel.isEmpty() && Integer.parseInt(batteryLevel) < 10) {
                reportServiceError(PragaErrorMessage.PRAGA_E037);

            } else if (firmwareUpdateRequested) {
                // Cleared before upgradeFirmware, so a later info reply goes back to the
                // transaction path.
                firmwareUpdateRequested = false;
                PragaUtils.logDebug("Se obtiene info del lector y se procede a actualizar ");
                upgradeFirmware();
            } else {
                // The date taken here is sent in h() when the reader asks for the time, and then
                // o1 is called. Reader-info requests also pass through here, and
                // readerInfoRequested is checked later in f(Hashtable).
                transactionDate = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
                sdk.o1();
            }
        }

        /**
         * Recibe el cambio de estado de actualizacion de firmware
         *
         * @param status estado del proceso
         */
        @Override
        public void b(g5 status) {
            PragaUtils.logDebug("39****onUpdatePosFirmwareResult " + status);
            // result stays null for a status not listed below. progress stays 0 except on success,
            // where it is 100.
            ProcessStatus result = null;
            int progress = 0;

            // Each final status stops the poller before the listener is told. UPDATING leaves the
            // poller running.
            if (status == g5.UPDATE_FAIL) {
                firmwarePoller.stopPolling();
                result = ProcessStatus.UPDATE_FAIL;

            } else if (status == g5.UPDATE_SUCCESS) {
                result = ProcessStatus.UPDATE_SUCCESS;
                firmwarePoller.stopPolling();
                progress = 100;

            } else if (status == g5.UPDATE_LOWPOWER) {
                firmwarePoller.stopPolling();
                result = ProcessStatus.UPDATE_LOWPOWER;

            } else if (status == g5.UPDATE_PACKET_LEN_ERROR || status == g5.UPDATE_PACKET_VEFIRY_ERROR || status == g5.USB_RECONNECTING) {
                firmwarePoller.stopPolling();
                result = ProcessStatus.UPDATE_ERROR;

            } else if (status == g5.UPDATING) {
                result = ProcessStatus.UPDATING;
            }

            // Every status, listed or not, produces exactly one listener call.
            listener.onReturnFirmwareProcessResult(progress, result);
        }

        @Override
        public void f(Hashtable<String, String> infoId) {
            PragaUtils.logDebug("7****onQposIdResult**** " + infoId);

            // A missing posId is stored as an empty serial number.
            String posId = (infoId.get("posId") == null) ? "" : infoId.get("posId");
            PragaUtils.logDebug("posID " + posId);
            reader.setSerialNumber(posId);

            // Reader-info requests end here with the reader and false, and no card read is
            // configured.
            if (readerInfoRequested) {
                readerInfoRequested = false;
                listener.onReturnReaderInfo(reader, false);

            } else {

                // amount holds the dot-stripped value, so 12.34 is compared as 1234 against
                // amountLimit. An amount not above the limit selects SWIPE_TAP_INSERT_CARD_NOTUP,
                // and an amount above it selects SWIPE_INSERT_CARD.
                if (Double.valueOf(amount) <= amountLimit) {
                    //CONFIGURACION NFC
                    sdk.a(d_2.h4.SWIPE_TAP_INSERT_CARD_NOTUP);

                } else {
                    //CONFIGURACION NO-NFC
                    sdk.a(d_2.h4.SWIPE_INSERT_CARD);
                }
                // The remaining settings are passed as given: ENCRYPTED, then 8 and 4, then 120.
                sdk.a(y4.ENCRYPTED);
                sdk.c(8, 4);
                sdk.v(120);
            }

        }

        /**
         * Like many handlers in this class, this one only logs and touches no state or listener.
         */
        @Override
        public void k() {
            PragaUtils.logDebug("15.2****onRequestNoQposDetectedUnbond");
        }

        @Override
        public void a(List<String> certificates) {
            PragaUtils.logDebug("****onQposCertificateInfoResult");
        }

        @Override
        public void f() {
            PragaUtils.logDebug("34****onBluetoothBondTimeout");
        }

        @Override
        public void e() {
            PragaUtils.logDebug("35****onBluetoothBonded");
        }

        @Override
        public void l() {
            PragaUtils.logDebug("****onTradeCancelled");

        }

        @Override
        public void e(Hashtable<String, String> decodeData) {

        }

        @Override
        public void s(boolean isSuccess) {
            PragaUtils.logDebug("48****onReturnPowerOffNFCResult " + isSuccess);
        }

        @Override
        public void r(boolean isSuccess) {
            PragaUtils.logDebug("94****onVerifyMifareCardResult " + isSuccess);
        }

        @Override
        public void p(boolean arg0) {
            PragaUtils.logDebug("****onQposInitModeResult");

        }

        @Override
        public void g(boolean isSuccess) {
            PragaUtils.logDebug("59**** onReturnUpdateEMVResult " + isSuccess);
        }

        @Override
        public void w(boolean arg0) {

        }

        @Override
        public void c(boolean arg0) {
            PragaUtils.logDebug("****onReturnD20SleepTimeResult");
        }

        @Override
        public void h(String arg0) {
            PragaUtils.logDebug("****onD20StatusResult");
        }

        @Override
        public void h() {
            PragaUtils.logDebug("12****onRequestTime");
            // Sends the transactionDate recorded in d(Hashtable). It is null if no info reply has
            // arrived on this instance.
            sdk.D(transactionDate);
        }

        @Override
        public void z(boolean arg0) {

        }

        @Override
        public void u(boolean arg0) {

        }

        @Override
        public void a(int arg0) {
            PragaUtils.logDebug("****onReturnGetPinInputResult");
        }

        /**
         * Recibe el resultado de la operacion de definicion de apagado
         * de lector
         * @param isSuccess true si fue exitosa
         */
        @Override
        public void x(boolean isSuccess) {
            PragaUtils.logDebug("70**** onSetSleepModeTime " + isSuccess);
            // Forwards the boolean as the sleep-time result.
            listener.onReturnSleepTimeResult(isSuccess);
        }

        @Override
        public void b() {
            PragaUtils.logDebug("36****onBluetoothBonding");
        }

        @Override
        public void B(boolean arg0) {
            PragaUtils.logDebug("****onReturnSetConnectedShutDownTimeResult");
        }

        @Override
        public void j() {
            PragaUtils.logDebug("15****onRequestNoQposDetected " + scanRequested);
            // During a scan, a no-device callback only disconnects. Otherwise the connection is
            // reported as failed: onDeviceConnected(false), then E007.
            if (scanRequested) {
                disconnect();

            } else {
                DspreadTerminal.deviceConnected = false;
                listener.onDeviceConnected(false);
                listener.onError(buildError(PragaErrorMessage.PRAGA_E007));
            }
        }

        /**
         * Solicita al usuario presentar la tarjeta
         */
        @Override
        public void m() {

            PragaUtils.logDebug("1****onRequestWaitingUser");

            // Same comparison as in f(Hashtable), so the prompt matches the card modes chosen
            // there.
            if (Double.valueOf(amount) <= amountLimit) {
                setDisplayText(context.getString(R.string._p_progress_insert_tap_swipe_card));

            } else {
                setDisplayText(context.getString(R.string._p_progress_insert_swipe_card));
            }

        }

        @Override
        public void m(boolean isSuccess) {
            PragaUtils.logDebug("86**** onQposDoSetRsaPublicKey " + isSuccess);
        }

        @Override
        public void A(boolean arg0) {
            PragaUtils.logDebug("****onRequestSendTR31KeyResult");

        }

        /**
         * Procesa los datos de la tarjeta leida por chip
         */
        @Override
        public void l(String tlv) {
            PragaUtils.logDebug("11****onRequestOnlineProcess " + tlv);

            // 0, 1 and 8E are passed as given. The tlv entry of the returned table is appended to
            // the card TLV below.
            Hashtable<String, String> decodeData = sdk.a(0, 1, "8E");

            try {
                // The chip TLV is parsed once. C4 feeds the masked PAN, brand and tracks, 5F20 the
                // holder name, 5F24 the expiry, C0 the KSN and C2 the nbData.
                List<BeanTLV> beanTlvList = TlvParser.parseTlvHex(tlv);
                BeanTLV firstTrackValue = TlvParser.findTlvByTag(beanTlvList, "C4");
                BeanTLV cardHolderNameValue = TlvParser.findTlvByTag(beanTlvList, "5F20");
                BeanTLV expirationValue = TlvParser.findTlvByTag(beanTlvList, "5F24");
                BeanTLV ksnValue = TlvParser.findTlvByTag(beanTlvList, "C0");
                BeanTLV arqc = TlvParser.findTlvByTag(beanTlvList, "C2");

                // The JSONObject is built from the returned table. get("tlv") throws JSONException
                // if the key is absent, which also ends in E034.
                JSONObject body = new JSONObject(decodeData);
                PragaUtils.logDebug("maskedPan " + firstTrackValue.value);
                PragaUtils.logDebug("cardHolderName " + cardHelper.hexToText(cardHolderNameValue.value));
                PragaUtils.logDebug("expirationDate " + expirationValue.value);
                PragaUtils.logDebug("tag8E " + body.get("tlv").toString());
                PragaUtils.logDebug("ksn " + ksnValue.value);

                // A name that decodes to blank becomes CLIENTE. Otherwise the untrimmed value is
                // decoded again, and it is trimmed when stored.
                String cardName = cardHelper.hexToText(cardHolderNameValue.value.trim());
                if (cardName == null || cardName.trim().equals("")) {
                    cardName = "CLIENTE";
                } else {
                    cardName = cardHelper.hexToText(cardHolderNameValue.value);
                }
                PragaUtils.logDebug("name " + cardName);

                // The card TLV is uppercased before the tlv from the 8E query is appended.
                cardInformation.setTlv(tlv.toUpperCase() + body.get("tlv").toString());
                // The expiry keeps its first four characters as two pairs, so 251231 becomes
                // 25/12. A value shorter than four characters throws and ends in E034.
                cardInformation.setCardExpiration(expirationValue.value.substring(0, 2) + "/" + expirationValue.value.substring(2, 4));
                cardInformation.setCardHolderName(cardName.trim());
                cardInformation.setMaskedPan(firstTrackValue.value);
                cardInformation.setReadingType(ReadingType.CHIP);
                cardInformation.setCcType(cardHelper.detectShortCardBrand(firstTrackValue.value));
                cardInformation.setAppIdLabel(cardHelper.detectCardBrand(firstTrackValue.value));
                cardInformation.setNbData(arqc.value.toUpperCase());
                cardInformation.setKsn(ksnValue.value);
                // Only lowercase f is replaced with an asterisk in the tracks value.
                cardInformation.setTracks(firstTrackValue.value.replace("f", "*"));
                // pinEntered comes from the PIN prompts in a(l4). Without one, the chip-and-PIN
                // flag keeps its default.
                if (pinEntered) {
                    cardInformation.setChipAndPin(true);
                }
            } catch (Exception e) {
                // A parse error, a missing JSON key or a short expiry value ends here, so no card
                // result is sent.
                reportServiceError(PragaErrorMessage.PRAGA_E034);
                return;
            }

            // cardInformation is the object created in a(n4, Hashtable) for this card. It is
            // reported only when the block above finished; a missing tag ends in the catch with
            // E034.
            reportCardInformation(cardInformation, reader);

        }

        @Override
        public void n() {
            PragaUtils.logDebug("16****onRequestQposConnected");
            // A pending reconnect disconnects instead of reporting a connection. connectPending is
            // cleared later in o().
            if (connectPending) {
                disconnect();
            } else {
                DspreadTerminal.deviceConnected = true;
                listener.onDeviceConnected(true);
            }
        }

        @Override
        public void o() {
            PragaUtils.logDebug("17****onRequestQposDisconnected");
            DspreadTerminal.deviceConnected = false;
            // The disconnect that follows a pending reconnect clears the flag without telling the
            // listener. Any other disconnect is reported as onDeviceConnected(false).
            if (connectPending) {
                connectPending = false;
            } else {

                listener.onDeviceConnected(false);


            }


            // A pending reversal is reported on each disconnect while the flag is set. The flag is
            // not cleared here, so it stays until a(e5), a(q4) or startTransaction clears it.
            if (DspreadTerminal.isReversalPending()) {
                DspreadTerminal.this.setDisplayText("Reversando transacci\u00f3n");
                listener.onTransactionReversed();
            }

        }

        @Override
        public void j(String reversalData) {
            PragaUtils.logDebug("19****onReturnReversalData " + reversalData);
        }

        @Override
        public void k(boolean cardExists) {
            PragaUtils.logDebug("54****onQposIsCardExist " + cardExists);

        }

        @Override
        public void a(HashMap<String, String> paramHashMap) {
            PragaUtils.logDebug("40****onReturnDownloadRsaPublicKey " + paramHashMap);
        }

        @Override
        public void q(boolean isSuccess) {
            PragaUtils.logDebug("22****onReturnPowerOffIccResult " + isSuccess);

        }

        @Override
        public void a(boolean arg0, String arg1, String arg2, int arg3) {
            PragaUtils.logDebug("23****onReturnPowerOnIccResult " + arg0 + " -- " + arg1 + " -- " + arg2 + " -- " + arg3);

        }

        @Override
        public void c(String paramString) {
            PragaUtils.logDebug("****onReturnConverEncryptedBlockFormat");

        }

        @Override
        public void a(boolean arg0, String arg1, int arg2) {
            PragaUtils.logDebug("21****onReturnApduResult " + arg0 + " -- " + arg1 + " -- " + arg2);

        }

        @Override
        public void i(boolean arg0, String arg1) {
            PragaUtils.logDebug("46****onGetInputAmountResult " + arg0 + " -- " + arg1);
        }

        @Override
        public void n(boolean isSuccess) {
            PragaUtils.logDebug("52****onWriteBusinessCardResult " + isSuccess);

        }

        @Override
        public void b(boolean arg0, String arg1, int arg2) {
            PragaUtils.logDebug("47****onReturnNFCApduResult " + arg0 + " -- " + arg1 + " -- " + arg2);

        }

        @Override
        public void e(String exceptionData) {
            PragaUtils.logDebug("44****onEmvICCExceptionData " + exceptionData);
        }

        @Override
        public void b(boolean arg0, String arg1, String arg2, int arg3) {
            PragaUtils.logDebug("49****onReturnPowerOnNFCResult " + arg0 + " -- " + arg1 + " -- " + arg2 + " -- " + arg3);

        }

        @Override
        public void n(String mifareData) {
            PragaUtils.logDebug("97****transferMifareData " + mifareData);

        }

        @Override
        public void a(d_2.t4 paramdspPOS_ReadableMifareType, String paramString, d_2.b5 paramAsynMifareIdentificationType) {
        }

        @Override
        public void o(boolean isSuccess) {
            PragaUtils.logDebug("77**** onFinishMifareCardResult " + isSuccess);

        }

        @Override
        public void f(boolean isSuccess) {
            PragaUtils.logDebug("67**** onSetBuzzerStatusResult " + isSuccess);

        }

        @Override
        public void a(String s) {
            PragaUtils.logDebug("61**** onReturnRSAResult " + s);

        }

        @Override
        public void a(LinkedHashMap<Integer, String> tlvData) {
            PragaUtils.logDebug("32****onReturnBatchSendAPDUResult " + tlvData);
        }

        @Override
        public void o(Hashtable<String, String> decodeData) {
            PragaUtils.logDebug("88**** onQposGenerateSessionKeysResult " + decodeData);

        }

        @Override
        public void o(String publicKey) {
            PragaUtils.logDebug("84**** onGetDevicePubKey " + publicKey);

        }

        @Override
        public void c(List<String> certs) {
            PragaUtils.logDebug("83**** onGetKeyCheckValue " + certs);
        }

        @Override
        public void g(String paramString) {
        }

        @Override
        public void f(String emvList) {
            PragaUtils.logDebug("57**** onReturnGetEMVListResult " + emvList);

        }

        @Override
        public void f(boolean arg0, String arg1) {
            PragaUtils.logDebug("51****onReadBusinessCardResult " + arg0 + " -- " + arg1);
        }

        @Override
        public void u(String txtValue) {
        }

        @Override
        public void k(String s) {
            PragaUtils.logDebug("50****onCbcMacResult " + s);

        }

        @Override
        public void d(boolean arg0, String arg1) {
            PragaUtils.logDebug("****onQposTestSelfCommandResult");
        }

        @Override
        public void j(boolean arg0, String arg1) {
            PragaUtils.logDebug("****onQposTestCommandResult");
        }

        /**
         * Recibe el resultado del proceso de lectura de tarjeta
         *
         * @param decodeResult  resultado de la transaccion
         * @param decodeData    datos de tarjetas de la transaccion
         */
        @Override
        public void a(d_2.n4 decodeResult, Hashtable<String, String> decodeData) {
            PragaUtils.logDebug("2****onDoTradeResult " + decodeResult + " -- " + decodeData);

            // A new card object is made for every read result, errors included. l(String) fills
            // the one made for an ICC result.
            cardInformation = new BeanCardInformation();
            // NONE, NOT_ICC, BAD_SWIPE, NFC_DECLINED and NO_RESPONSE map to E030, E031, E032, E035
            // and E036. A value not listed does nothing.
            if (decodeResult == d_2.n4.NONE) {
                reportServiceError(PragaErrorMessage.PRAGA_E030);

            } else if (decodeResult == d_2.n4.ICC) {
                setDisplayText(context.getString(R.string._p_progress_reading_card));
                // An ICC result only shows the reading text and calls b(START). The card data
                // arrive later in l(String).
                sdk.b(d_2.p4.START);

            } else if (decodeResult == d_2.n4.NOT_ICC) {
                reportServiceError(PragaErrorMessage.PRAGA_E031);

            } else if (decodeResult == d_2.n4.BAD_SWIPE) {
                reportServiceError(PragaErrorMessage.PRAGA_E032);

            } else if (decodeResult == d_2.n4.MCR) {
                setDisplayText(context.getString(R.string._p_progress_swiping_card));
                String formatId = decodeData.get("formatID");
                // These formatID values, and FF, are only logged, so no card result and no error
                // is sent for them.
                if (formatId.equals("31") || formatId.equals("40") || formatId.equals("37") || formatId.equals("17") || formatId.equals("11") || formatId.equals("10")) {
                    // Mifare
                    PragaUtils.logDebug("ID 31");

                } else if (formatId.equals("FF")) {
                    PragaUtils.logDebug("ID FF");
                } else {
                    PragaUtils.logDebug("ID otro");
                    String cardNo = decodeData.get("maskedPAN");
                    String cardholderName = decodeData.get("cardholderName");
                    String expiryDate = decodeData.get("expiryDate");
                    String ksn = decodeData.get("ksn");
                    String serviceCode = decodeData.get("serviceCode");
                    String encTrack1 = decodeData.get("encTrack1");
                    String encTrack2 = decodeData.get("encTrack2");
                    String trackksn = decodeData.get("trackksn");

                    // A service code starting with 2 or 6 is rejected with E033 before any track
                    // data is used.
                    if (serviceCode.startsWith("2") || serviceCode.startsWith("6")) {
                        reportServiceError(PragaErrorMessage.PRAGA_E033);

                    } else {

                        try {
                            PragaUtils.logDebug("ksn " + ksn);
                            PragaUtils.logDebug("trackksn " + trackksn);


                            // A null encTrack1, encTrack2 or trackksn throws here and ends in
                            // E034.
                            String xml = "<w_data>";
                            xml = xml + "<t1>" + encTrack1.toUpperCase().trim() + "</t1>";
                            xml = xml + "<t2>" + encTrack2.toUpperCase().trim() + "</t2>";
                            xml = xml + "<ksn>" + trackksn.toUpperCase().trim() + "</ksn>";
                            // A blank or missing name becomes CLIENTE, as in the chip path.
                            if (cardholderName == null || cardholderName.trim().equals("")) {
                                cardholderName = "CLIENTE";
                            }

                            cardInformation.setCardHolderName(cardholderName);
                            cardInformation.setMaskedPan(cardNo);
                            cardInformation.setCardExpiration(expiryDate);
                            // Swipe reads carry no TLV, so an empty string is stored.
                            cardInformation.setTlv("");
                            cardInformation.setCcType(cardHelper.detectShortCardBrand(cardNo));
                            cardInformation.setAppIdLabel(cardHelper.detectCardBrand(cardNo));
                            // trackksn, not ksn, is stored as the KSN.
                            cardInformation.setKsn(trackksn);
                            // nbData joins both encrypted tracks with a bar; for example A1 and B2
                            // give A1|B2.
                            cardInformation.setNbData(encTrack1 + "|" + encTrack2);
                            // Swipe PANs here are masked with X, so each X becomes an asterisk.
                            cardInformation.setTracks(cardNo.replace("X", "*"));
                            cardInformation.setReadingType(ReadingType.SWIPE);

                            reportCardInformation(cardInformation, reader);

                        } catch (Exception e) {
                            e.printStackTrace();
                            reportServiceError(PragaErrorMessage.PRAGA_E034);
                        }
                    }
                }

            } else if (decodeResult == d_2.n4.NFC_ONLINE || decodeResult == d_2.n4.NFC_OFFLINE) {
                setDisplayText(context.getString(R.string._p_progress_taping_card));

                String formatId = decodeData.get("formatID");
                // The same formatID values as in the swipe path are ignored, with no error.
                if (formatId.equals("31") || formatId.equals("40") || formatId.equals("37") || formatId.equals("17") || formatId.equals("11") || formatId.equals("10")) {
                    // Mifare, no se procesa

                } else {
                    PragaUtils.logDebug("ID Otro NFC");
                    String cardNo = decodeData.get("maskedPAN");
                    String expiredDate = decodeData.get("expiryDate");
                    String cardHolderName = decodeData.get("cardholderName");

                    try {

                        // The contactless TLV is the tlv entry of the map returned by n1. C2 and
                        // C0 are read from it.
                        String tlv = (String) sdk.n1().get("tlv");
                        PragaUtils.logDebug("tlv " + tlv);

                        List<BeanTLV> beanTlvList = TlvParser.parseTlvHex(tlv);
                        BeanTLV arqc = TlvParser.findTlvByTag(beanTlvList, "C2");
                        BeanTLV ksnValue = TlvParser.findTlvByTag(beanTlvList, "C0");

                        if (cardHolderName == null || cardHolderName.trim().equals("")) {
                            cardHolderName = "CLIENTE";
                        }


                        // A 15-digit PAN starting with 3 is refused with E061 when the amount is
                        // above amountLimit. The amount is the same dot-stripped value used in
                        // f(Hashtable).
                        if (cardNo != null && cardNo.startsWith("3") && cardNo.length() == 15) {
                            PragaUtils.logDebug("Es AMEX NFC");
                            PragaUtils.logDebug("Valor de monto " + amount);

                            if (Double.valueOf(amount) > amountLimit) {
                                reportServiceError(PragaErrorMessage.PRAGA_E061);
                                return;
                            }
                        }

                        cardInformation.setCardHolderName(cardHolderName);
                        cardInformation.setMaskedPan(cardNo);
                        cardInformation.setCardExpiration(expiredDate);
                        cardInformation.setTlv(tlv);
                        cardInformation.setCcType(cardHelper.detectShortCardBrand(cardNo));
                        cardInformation.setAppIdLabel(cardHelper.detectCardBrand(cardNo));
                        cardInformation.setKsn(ksnValue.value);
                        cardInformation.setNbData(arqc.value);
                        // Contactless PANs are masked with X like swiped ones. A null PAN throws
                        // at replace and ends in E034.
                        cardInformation.setTracks(cardNo.replace("X", "*"));
                        cardInformation.setReadingType(ReadingType.CONTACTLESS);

                        reportCardInformation(cardInformation, reader);


                    } catch (Exception e) {
                        e.printStackTrace();
                        reportServiceError(PragaErrorMessage.PRAGA_E034);
                    }
                }

            } else if (decodeResult == d_2.n4.NFC_DECLINED) {
                reportServiceError(PragaErrorMessage.PRAGA_E035);
            } else if (decodeResult == d_2.n4.NO_RESPONSE) {
                reportServiceError(PragaErrorMessage.PRAGA_E036);
            }

        }

        @Override
        public void b(boolean isSuccess, Hashtable<String, String> hashtable) {
            PragaUtils.logDebug("43****onUpdateMasterKeyResult " + isSuccess + " -- " + hashtable);
        }

        @Override
        public void l(Hashtable<String, String> decodeData) {
            PragaUtils.logDebug("74**** getMifareReadData " + decodeData);
        }

        @Override
        public void a(boolean arg0, boolean arg1) {
            PragaUtils.logDebug("****onQposPinMapSyncResult");
        }

        @Override
        public void c(boolean isSuccess, String orderId) {
            PragaUtils.logDebug("****onReturnSetAESResult");
        }

        @Override
        public void a(List<String> pinData, int pinIndex) {
            PragaUtils.logDebug("****onQposRequestPinResult");
        }

        @Override
        public void a(boolean arg0, String arg1) {
            PragaUtils.logDebug("****onReturnSignature");
        }

        @Override
        public void r(String s) {
            PragaUtils.logDebug("25****onGetCardNoResult " + s);
        }

        @Override
        public void g(boolean arg0, String arg1) {
            PragaUtils.logDebug("****onReturnAESTransmissonKeyResult");
        }

        @Override
        public void a(Hashtable<String, String> paramHashtable) {
            PragaUtils.logDebug("98****verifyMifareULData " + paramHashtable);
        }

        @Override
        public void a() {
            PragaUtils.logDebug("91**** onRequestDeviceScanFinished ");
            // Only a scan started by startDeviceScan is reported. The flag is cleared first, so a
            // repeated finish callback is ignored.
            if (scanRequested) {
                scanRequested = false;
                // An empty result gives E154 instead of a FINISHED list.
                if (scannedDevices.size() == 0) {

                    listener.onError(buildError(PragaErrorMessage.PRAGA_E154));
                } else {

                    listener.onReturnScannedDevices(ScanProcess.FINISHED, scannedDevices);
                }
            }
        }

        @Override
        public void p(Hashtable<String, String> paramHashtable) {
            PragaUtils.logDebug("37****onReturniccCashBack " + paramHashtable);
        }

        @Override
        public void i() {
            PragaUtils.logDebug("33****onBluetoothBondFailed");
        }

        /**
         * Recibe un error del lector
         *
         * @param error tipo de error
         */
        @Override
        public void a(q4 error) {
            PragaUtils.logDebug("18****onError " + error);
            // Each listed error maps to one code from E044 to E060. An unlisted error leaves it
            // null.
            PragaErrorMessage errorMessage = null;
            if (error == q4.CMD_NOT_AVAILABLE) {
                errorMessage = PragaErrorMessage.PRAGA_E044;
            } else if (error == q4.TIMEOUT) {
                errorMessage = PragaErrorMessage.PRAGA_E045;
            } else if (error == q4.DEVICE_RESET) {
                errorMessage = PragaErrorMessage.PRAGA_E046;
            } else if (error == q4.UNKNOWN) {
                errorMessage = PragaErrorMessage.PRAGA_E047;
            } else if (error == q4.DEVICE_BUSY) {
                errorMessage = PragaErrorMessage.PRAGA_E048;
            } else if (error == q4.INPUT_OUT_OF_RANGE) {
                errorMessage = PragaErrorMessage.PRAGA_E049;
            } else if (error == q4.INPUT_INVALID_FORMAT) {
                errorMessage = PragaErrorMessage.PRAGA_E050;
            } else if (error == q4.INPUT_ZERO_VALUES) {
                errorMessage = PragaErrorMessage.PRAGA_E051;
            } else if (error == q4.INPUT_INVALID) {
                errorMessage = PragaErrorMessage.PRAGA_E052;
            } else if (error == q4.CASHBACK_NOT_SUPPORTED) {
                errorMessage = PragaErrorMessage.PRAGA_E053;
            } else if (error == q4.CRC_ERROR) {
                errorMessage = PragaErrorMessage.PRAGA_E054;
            } else if (error == q4.COMM_ERROR) {
                errorMessage = PragaErrorMessage.PRAGA_E055;
            } else if (error == q4.MAC_ERROR) {
                errorMessage = PragaErrorMessage.PRAGA_E056;
            } else if (error == q4.APP_SELECT_TIMEOUT) {
                errorMessage = PragaErrorMessage.PRAGA_E057;
            } else if (error == q4.CMD_TIMEOUT) {
                errorMessage = PragaErrorMessage.PRAGA_E058;
            } else if (error == q4.AMOUNT_OUT_OF_LIMIT) {
                errorMessage = PragaErrorMessage.PRAGA_E059;
            } else if (error == q4.ICC_ONLINE_TIMEOUT) {
                errorMessage = PragaErrorMessage.PRAGA_E060;

            }

            // When an approved transaction is awaiting confirmation, any error becomes a reversal
            // and the pending flag is cleared. Otherwise the mapped error is reported, and an
            // unmapped one is only logged.
            if (DspreadTerminal.isReversalPending() && transactionApproved) {
                DspreadTerminal.reversalPending = false;
                setDisplayText("Reversando transacci\u00f3n");
                listener.onTransactionReversed();
            } else if (errorMessage != null) {
                reportServiceError(errorMessage);
            }

        }

        @Override
        public void h(boolean arg0) {
        }

        /**
         * Recibe los datos finales de la transaccion
         *
         * @param result resultado de la tarjeta
         */
        @Override
        public void a(e5 result) {
            PragaUtils.logDebug("4****onRequestTransactionResult " + result);

            // Approval clears the pending reversal before the listener is told.
            if (result == e5.APPROVED) {
                displayText = context.getString(R.string._p_progress_transaction_approved);
                DspreadTerminal.reversalPending = false;
                setDisplayText(displayText);
                listener.onTransactionApproved();
            } else if (result == e5.TERMINATED) {
                PragaUtils.logDebug("4****TERMINATED " + DspreadTerminal.isReversalPending() + " " + transactionApproved);
                // After confirmTransaction, an approved host result is reversed. A host result
                // that was not approved is passed on as onTransactionApproved.
                if (DspreadTerminal.isReversalPending()) {
                    DspreadTerminal.reversalPending = false;
                    if (transactionApproved) {
                        PragaUtils.logDebug("Se somete reverso");
                        displayText = context.getString(R.string._p_progress_transaction_canceled);
                        setDisplayText(context.getString(R.string._p_progress_reversing_transaction));
                        listener.onTransactionReversed();

                    } else {
                        listener.onTransactionApproved();
                    }

                } else {
                    // Without a confirmation, the canceled flag chooses E039, otherwise E038.
                    // While the flag is set, reportServiceError drops E039, so only the canceled
                    // text reaches the listener.
                    if (DspreadTerminal.isTransactionCanceled()) {
                        displayText = context.getString(R.string._p_progress_transaction_canceled);
                        setDisplayText(displayText);
                        reportServiceError(PragaErrorMessage.PRAGA_E039);
                    } else {
                        displayText = context.getString(R.string._p_progress_transaction_terminated);
                        setDisplayText(displayText);
                        reportServiceError(PragaErrorMessage.PRAGA_E038);
                    }
                }

            } else if (result == e5.DECLINED) {
                PragaUtils.logDebug("4****DECLINED " + DspreadTerminal.isReversalPending() + " " + transactionApproved);

                // Same handling as TERMINATED, except that a confirmation that was not approved
                // also shows the denied text.
                if (DspreadTerminal.isReversalPending()) {
                    DspreadTerminal.reversalPending = false;

                    if (transactionApproved) {
                        PragaUtils.logDebug("Se somete reverso");
                        displayText = context.getString(R.string._p_progress_transaction_canceled);
                        setDisplayText(context.getString(R.string._p_progress_reversing_transaction));
                        listener.onTransactionReversed();

                    } else {
                        setDisplayText(context.getString(R.string._p_progress_transaction_denied));
                        listener.onTransactionApproved();

                    }

                } else {

                    // A canceled transaction that the reader declines only clears displayText and
                    // reports nothing.
                    if (DspreadTerminal.isTransactionCanceled()) {
                        displayText = "";
                    } else {
                        displayText = context.getString(R.string._p_progress_transaction_denied);
                        setDisplayText(displayText);
                        reportServiceError(PragaErrorMessage.PRAGA_E038);
                    }
                }

            } else if (result == e5.CANCEL) {
                // CANCEL shows the terminated text. E039 reaches the listener only when the
                // canceled flag is not set.
                displayText = context.getString(R.string._p_progress_transaction_terminated);
                setDisplayText(displayText);
                reportServiceError(PragaErrorMessage.PRAGA_E039);

            } else if (result == e5.CAPK_FAIL) {
                // CAPK_FAIL, NOT_ICC, MISSING_MANDATORY_DATA, INVALID_ICC_DATA, FALLBACK and
                // CARD_REMOVED only update the progress text, with no error.
                displayText = context.getString(R.string._p_progress_capk_fail);
                setDisplayText(displayText);

            } else if (result == e5.NOT_ICC) {
                displayText = context.getString(R.string._p_progress_not_icc);
                setDisplayText(displayText);

            } else if (result == e5.SELECT_APP_FAIL) {
                displayText = context.getString(R.string._p_progress_select_app_fail);
                setDisplayText(displayText);
                reportServiceError(PragaErrorMessage.PRAGA_E040);

            } else if (result == e5.DEVICE_ERROR) {
                displayText = context.getString(R.string._p_progress_device_error);
                setDisplayText(displayText);
                reportServiceError(PragaErrorMessage.PRAGA_E041);

            } else if (result == e5.CARD_NOT_SUPPORTED) {
                displayText = context.getString(R.string._p_progress_card_not_supported);
                setDisplayText(displayText);
                reportServiceError(PragaErrorMessage.PRAGA_E042);

            } else if (result == e5.MISSING_MANDATORY_DATA) {
                displayText = context.getString(R.string._p_progress_missing_data);
                setDisplayText(displayText);

            } else if (result == e5.CARD_BLOCKED_OR_NO_EMV_APPS) {
                displayText = context.getString(R.string._p_progress_card_blocked);
                setDisplayText(displayText);
                reportServiceError(PragaErrorMessage.PRAGA_E043);
            } else if (result == e5.INVALID_ICC_DATA) {
                displayText = context.getString(R.string._p_progress_invalid_icc_data);
                setDisplayText(displayText);
            } else if (result == e5.FALLBACK) {
                displayText = context.getString(R.string._p_progress_falback);
                setDisplayText(displayText);
            } else if (result == e5.NFC_TERMINATED) {
                displayText = context.getString(R.string._p_progress_nfc_terminated);
                setDisplayText(displayText);
                reportServiceError(PragaErrorMessage.PRAGA_E063);
            } else if (result == e5.CARD_REMOVED) {
                displayText = context.getString(R.string._p_progress_card_removed);
                setDisplayText(displayText);
            } else if (result == e5.APP_BLOCKED) {
                displayText = context.getString(R.string._p_progress_card_blocked);
                setDisplayText(displayText);
                reportServiceError(PragaErrorMessage.PRAGA_E043);
            }

            PragaUtils.logDebug("Valor de isTransactionCanceled " + DspreadTerminal.isTransactionCanceled());
            // Cleared after every result, so startTransaction must set the amount again before the
            // next read.
            amount = "";

            // The canceled flag is reset only after the branches above have used it.
            if (DspreadTerminal.isTransactionCanceled()) {
                DspreadTerminal.transactionCanceled = false;
            }

        }

        /**
         * Actualiza el mensaje de progreso segun lo que solicita el lector
         *
         * @param display mensaje solicitado por el lector
         */
        @Override
        public void a(l4 display) {
            PragaUtils.logDebug("13****onRequestDisplay " + display);
            // Maps each display request from the reader to a string resource. A value not listed
            // keeps the previous text.
            if (display == l4.CLEAR_DISPLAY_MSG) {
                displayText = "";
            } else if (display == l4.PLEASE_WAIT) {
                displayText = context.getString(R.string._p_progress_please_wait);
            } else if (display == l4.REMOVE_CARD) {
                displayText = context.getString(R.string._p_progress_please_remove_card);
            } else if (display == l4.TRY_ANOTHER_INTERFACE) {
                displayText = context.getString(R.string._p_progress_try_another_interface);
            } else if (display == l4.PROCESSING) {
                displayText = context.getString(R.string._p_progress_in_process);
            } else if (display == l4.INPUT_PIN_ING) {
                displayText = context.getString(R.string._p_progress_insert_pin);
                // Both PIN prompts set pinEntered, which l(String) turns into the chip-and-PIN
                // flag.
                pinEntered = true;
            } else if (display == l4.MAG_TO_ICC_TRADE) {
                displayText = context.getString(R.string._p_progress_insert_chip);
            } else if (display == l4.CARD_REMOVED) {
                displayText = context.getString(R.string._p_progress_card_removed);
            } else if (display == l4.INPUT_OFFLINE_PIN_ONLY) {
                displayText = context.getString(R.string._p_progress_insert_pin);
                pinEntered = true;
            } else if (display == l4.TRANSACTION_TERMINATED) {
                displayText = context.getString(R.string._p_progress_transaction_terminated);
            }

            // Nothing is forwarded while the transaction is canceled, so the text set by
            // stopTransaction is not overwritten from here.
            if (!isTransactionCanceled()) {
                setDisplayText(displayText);
            }
        }

        @Override
        public void c(boolean arg0, Hashtable<String, Object> arg1) {
            PragaUtils.logDebug("45****onSetParamsResult " + arg0 + " -- " + arg1);
        }

        @Override
        public void a(byte[] buffer) {
            PragaUtils.logDebug("27****onRequestSignatureResult " + buffer);

        }

        @Override
        public void a(g5 result) {
            PragaUtils.logDebug("28****onRequestUpdateWorkKeyResult " + result);

        }

        @Override
        public void t(boolean arg0) {
            PragaUtils.logDebug("****onWriteGasCardResult");
        }

        @Override
        public void w(String tstr) {
            PragaUtils.logDebug("****onRetuenGetTR31Token");

        }

        @Override
        public void l(boolean isSuccess) {
            PragaUtils.logDebug("24****onReturnSetSleepTimeResult " + isSuccess);
            // Forwards the boolean as onReturnSleepShutdownResult.
            listener.onReturnSleepShutdownResult(isSuccess);

        }

        @Override
        public void a(d_2.s4 arg0) {

        }

        @Override
        public void b(d_2.s4 arg0) {

        }

        @Override
        public void e(boolean arg0, String arg1) {
            PragaUtils.logDebug("****onReadGasCardResult");

        }

        @Override
        public void a(d_2.s4 arg0, String arg1, String arg2) {

        }

        @Override
        public void a(boolean arg0, String arg1, String arg2) {

        }

        @Override
        public void h(Hashtable<String, String> hashtable) {
            PragaUtils.logDebug("89**** onQposKsnResult " + hashtable);
        }

        @Override
        public void i(Hashtable<String, String> hashtable) {
            PragaUtils.logDebug("62**** onSearchMifareCardResult " + hashtable);
        }

        @Override
        public void m(Hashtable<String, String> hashtable) {
            PragaUtils.logDebug("80**** onOperateMifareCardResult " + hashtable);
        }

        @Override
        public void j(Hashtable<String, String> hashtable) {
            PragaUtils.logDebug("90**** onReadMifareCardResult " + hashtable);
        }

        @Override
        public void b(boolean isSuccess) {
            PragaUtils.logDebug("96****onWriteMifareCardResult " + isSuccess);
        }

        @Override
        public void m(String buzzerStatus) {
            PragaUtils.logDebug("68**** onGetBuzzerStatusResult " + buzzerStatus);
        }

        @Override
        public void n(Hashtable<String, String> arg0) {
            PragaUtils.logDebug("20****onReturnGetPinResult " + arg0);
        }

        @Override
        public void b(String arg0, Hashtable<String, List<String>> arg1) {
            PragaUtils.logDebug("64**** onBatchWriteMifareCardResult " + arg0 + "--" + arg1.toString());
        }

        @Override
        public void a(Map<String, String> arg0) {
            PragaUtils.logDebug("****onReturnGetCustomEMVListResult");
        }

        @Override
        public void a(String arg0, Hashtable<String, List<String>> arg1) {
            PragaUtils.logDebug("63**** onBatchReadMifareCardResult " + arg0 + "--" + arg1.toString());
        }

        @Override
        public void b(Hashtable<String, String> arg0) {
            PragaUtils.logDebug("73**** getMifareFastReadData " + arg0);
        }

        @Override
        public void d(boolean isSuccess) {
            PragaUtils.logDebug("66**** onSetBuzzerTimeResult " + isSuccess);
        }

        @Override
        public void c(Hashtable hashtable) {

        }

        @Override
        public void b(boolean arg0, String arg1) {
            PragaUtils.logDebug("29****onReturnCustomConfigResult " + arg0 + " -- " + arg1);
        }

        @Override
        public void d(String paramString) {
            PragaUtils.logDebug("26****onRequestCalculateMac " + paramString);

        }

        @Override
        public void g() {
            PragaUtils.logDebug("30****onRequestSetPin");
        }

        @Override
        public void v(String result) {
            PragaUtils.logDebug("42****onPinKey_TDES_Result " + result);
        }

        /**
         * Permite escuchar el resultado del descubrimiento de dispositivos
         */
        @Override
        public void a(BluetoothDevice device) {
            PragaUtils.logDebug("56**** onDeviceFound " + device);

            // Only names starting with MPOS are kept. A device is marked bonded only if the system
            // already reports it as BOND_BONDED.
            if (device.getName() != null && device.getName().startsWith("MPOS")) {
                PragaBondedDevices bondedDevice = new PragaBondedDevices();
                bondedDevice.setName(device.getName());
                bondedDevice.setAddress(device.getAddress());
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    bondedDevice.setBonded(true);
                }
                // Devices are appended without a duplicate check, and after each addition the
                // listener gets the whole list with SCANNING.
                scannedDevices.add(bondedDevice);
                listener.onReturnScannedDevices(ScanProcess.SCANNING, scannedDevices);
            }
        }

        @Override
        public void a(boolean arg0, Hashtable<String, Object> arg1) {
            PragaUtils.logDebug("****onSetVendorIDResult");
        }

        @Override
        public void g(Hashtable<String, String> hashtable) {
            PragaUtils.logDebug("72**** getMifareCardVersion " + hashtable);
        }

        @Override
        public void y(boolean isSuccess) {
            PragaUtils.logDebug("38****onLcdShowCustomDisplay " + isSuccess);

        }

        @Override
        public void p(String arg0) {
            PragaUtils.logDebug("****onReturnGetConnectedShutDownTimeResult");
        }

        @Override
        public void t(String paramString) {

        }

        @Override
        public void b(List<String> pinData) {
            PragaUtils.logDebug("****onQposRequestPinStartResult");
        }

        @Override
        public void e(boolean isSuccess) {
            PragaUtils.logDebug("31****onReturnSetMasterKeyResult " + isSuccess);
        }

        @Override
        public void i(String arg0) {
            PragaUtils.logDebug("****onReturnRsaResult");
        }

        @Override
        public void s(String txtValue) {
            PragaUtils.logDebug("****onReturnGetKeyBoardInputResult");
        }

        @Override
        public void q(String arg0) {
            PragaUtils.logDebug("99****writeMifareULData " + arg0);
        }

        @Override
        public void v(boolean isSuccess) {
            PragaUtils.logDebug("53****onConfirmAmountResult " + isSuccess);
        }

        @Override
        public void b(String batchData) {
            PragaUtils.logDebug("5****onRequestBatchData " + batchData);
        }

        /**
         * Envia al lector el monto y la moneda de la transaccion
         */
        @Override
        public void c() {
            PragaUtils.logDebug("9****onRequestSetAmount****");
            // The amount prepared in startTransaction is sent with an empty second value, the
            // formatted currency and the GOODS type.
            d_2.f5 transactionType = d_2.f5.GOODS;
            String currency = cardHelper.formatCurrencyCode(currencyCode);
            PragaUtils.logDebug("Se setea amount " + amount + " -  - " + currency + " - " + transactionType);
            sdk.a(amount, "", currency, transactionType);
        }

        @Override
        public void d() {
            PragaUtils.logDebug("82**** onRequestDevice ");
        }

        @Override
        public void a(ArrayList<String> appList) {
            PragaUtils.logDebug("8****onRequestSelectEmvApp**** " + appList);
            // A single application is chosen at once with E(0). With any other count, including
            // zero, the listener gets the list and answers through selectApplication.
            if (appList.size() == 1) {
                sdk.E(0);
            } else {
                listener.onReturnEMVApplications(appList);
            }
        }

        @Override
        public void a(int arg0, String arg1, String arg2) {
            PragaUtils.logDebug("41****onGetPosComm " + arg0 + " -- " + arg1 + " -- " + arg2);
        }

        @Override
        public void a(boolean isSuccess) {
            PragaUtils.logDebug("58**** onReturnUpdateEMVRIDResult " + isSuccess);
        }

        @Override
        public void a(String arg0, String arg1) {

        }

        @Override
        public void a(String arg0, String arg1, String arg2) {

        }

        @Override
        public void b(String arg0, String arg1) {

        }

        @Override
        public void h(boolean arg0, String arg1) {

        }

        @Override
        public void i(boolean arg0) {

        }

        @Override
        public void j(boolean arg0) {

        }

        @Override
        public void k(Hashtable<String, String> hashtable) {

        }
    }
}
