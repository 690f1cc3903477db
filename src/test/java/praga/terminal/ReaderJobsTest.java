/*
 * Drives the controller's reader jobs through a ReaderRun, which records every listener callback
 * as a line of text in run.log. Each test sets a device type and places readers in range or on the
 * adapter's bonded list. It then calls controller methods and compares the log to exact expected
 * lines, so an extra or reordered callback fails the test. runFor advances the main looper's clock
 * for timed work such as scans. run.await and run.pause poll for work done on background threads,
 * and run.settle clears the log between phases so each assertion sees only its own phase.
 */
package praga.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.dspread.xpos.d_2;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import mx.com.telvinix.pragaintegration.beans.PragaReader;
import mx.com.telvinix.pragaintegration.enums.PragaDeviceReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reader jobs P4-P8, P15, P16 through PragaController, against the reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
    /**
     * A fresh run per test; its constructor also empties the shared nearby list, so no reader
     * carries over between tests.
     */
    private ReaderRun run;

    @Before
    public void setUp() {
        run = new ReaderRun();
    }

    private void runFor(int seconds) {
        // idleFor moves the main looper's clock forward and runs every task due in that span, so
        // delayed scan callbacks arrive without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void setDeviceGivesTheCallsAReader() {
        // Before any setDevice call, both methods answer with error PRAGA_E006.
        run.controller.getBondedDevices();
        run.controller.scanDevices();
        assertEquals(Arrays.asList("onPragaError PRAGA_E006", "onPragaError PRAGA_E006"), run.log);
        // connected() calls setDevice itself and waits for the link, so the same controller then
        // reaches a reader.
        run.connected();
    }

    @Test
    public void bondedDevicesListsPairedMposReaders() {
        run.controller.setDevice(PragaDeviceReader.QPOS);
        // Of the two bonded devices only MPOS-77 is reported.
        shadowOf(run.adapter).setBondedDevices(new HashSet<>(Arrays.asList(
                run.reader("MPOS-77", "00:00:00:00:00:01", false).bt, run.reader("Printer", "00:00:00:00:00:02", false).bt)));
        run.controller.getBondedDevices();
        assertEquals(Arrays.asList("onReturnBondedDevices [MPOS-77]"), run.log);
    }

    @Test
    public void bondedDevicesSkipNamelessOnesAndNeedTheConnectPermission() {
        run.controller.setDevice(PragaDeviceReader.QPOS);
        shadowOf(run.adapter).setBondedDevices(new HashSet<>(Arrays.asList(
                run.reader(null, "00:00:00:00:00:03", false).bt, run.reader("MPOS-77", "00:00:00:00:00:01", false).bt)));
        // The nameless bonded device is skipped without an error. Only after BLUETOOTH_CONNECT is
        // denied does the second call give E068 instead of a list.
        run.controller.getBondedDevices();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        run.controller.getBondedDevices();
        assertEquals(Arrays.asList("onReturnBondedDevices [MPOS-77]", "onPragaError PRAGA_E068"), run.log);
    }

    @Test
    public void bondedDevicesErrors() {
        run.controller.setDevice(PragaDeviceReader.QPOS);
        // Three failures in order: a disabled adapter gives E004, an enabled adapter with nothing
        // bonded gives E005, and bonded devices of which none is kept also give E005.
        shadowOf(run.adapter).setEnabled(false);
        run.controller.getBondedDevices();
        shadowOf(run.adapter).setEnabled(true);
        run.controller.getBondedDevices();
        shadowOf(run.adapter).setBondedDevices(new HashSet<>(Arrays.asList(run.reader("Printer", "00:00:00:00:00:02", false).bt)));
        run.controller.getBondedDevices();
        assertEquals(Arrays.asList("onPragaError PRAGA_E004", "onPragaError PRAGA_E005", "onPragaError PRAGA_E005"), run.log);
    }

    @Test
    public void scanReportsMposReadersInRangeThenFinishes() {
        run.controller.setDevice(PragaDeviceReader.QPOS);
        run.reader("MPOS-A", "00:00:00:00:00:01", true);
        run.reader("Speaker", "00:00:00:00:00:02", true);
        run.reader("MPOS-B", "00:00:00:00:00:03", true);
        // Each reader in range comes in its own SCANNING callback carrying the list so far, and
        // Speaker never appears. FINISHED repeats the full list once the scan period has passed
        // within the 30 seconds of looper time.
        run.controller.scanDevices();
        runFor(30);
        assertEquals(Arrays.asList("onReturnScannedDevices SCANNING [MPOS-A]", "onReturnScannedDevices SCANNING [MPOS-A, MPOS-B]",
                "onReturnScannedDevices FINISHED [MPOS-A, MPOS-B]"), run.log);
    }

    @Test
    public void scanCanceledOrFindingNothing() {
        run.controller.setDevice(PragaDeviceReader.QPOS);
        run.reader("MPOS-A", "00:00:00:00:00:01", true);
        run.controller.scanDevices();
        // One second is enough for the first reader to be reported. Cancel then reports CANCELED
        // with the list so far, and the further 30 seconds show that no FINISHED follows.
        runFor(1);
        run.controller.cancelScanDevices();
        runFor(30);
        // With nothing in range, a full scan ends in E154 instead of a FINISHED callback with an
        // empty list.
        d_2.Device.nearby.clear();
        run.controller.scanDevices();
        runFor(30);
        assertEquals(Arrays.asList("onReturnScannedDevices SCANNING [MPOS-A]", "onReturnScannedDevices CANCELED [MPOS-A]",
                "onPragaError PRAGA_E154"), run.log);
    }

    @Test
    public void connectAndDisconnect() {
        run.connected();
        run.controller.disconnectDevice();
        run.await("onDeviceConnected false");
        // The log is cleared here, so both expected lines are logged after this point, while the
        // connect to an address with no reader in range is handled.
        run.settle();
        run.controller.connectDevice("00:00:00:00:00:09");
        run.await("onPragaError PRAGA_E007");
        assertEquals(Arrays.asList("onDeviceConnected false", "onPragaError PRAGA_E007"), run.log);
    }

    @Test
    public void bondDeviceLinksTheReaderThenLetsItGo() {
        run.controller.setDevice(PragaDeviceReader.QPOS);
        d_2.Device reader = run.reader("MPOS01", "00:11:22:33:44:55", true);
        // An address with no reader in range gives E007.
        run.controller.bondDevice("00:00:00:00:00:09");
        run.await("onPragaError PRAGA_E007");
        run.settle();
        run.controller.bondDevice(reader.bt.getAddress());
        // Bonding to the reader in range logs nothing within the pause, yet connecting to it
        // afterwards succeeds.
        run.pause();
        assertEquals(0, run.log.size());
        run.controller.connectDevice(reader.bt.getAddress());
        run.await("onDeviceConnected true");
    }

    @Test
    public void deviceInfoGivesSerialFirmwareAndBattery() {
        d_2.Device reader = run.connected();
        reader.battery = "85%";
        run.controller.getDeviceInfo();
        // A battery of 85% is reported as 85, without the percent sign.
        PragaReader info = (PragaReader) run.await("onReturnDeviceInfo")[0];
        assertEquals(Arrays.asList(reader.serial, reader.firmware, "85"),
                Arrays.asList(info.getSerialNumber(), info.getFirmwareVersion(), info.getLevelBattery()));
        // At 5% getDeviceInfo fails with E037 instead of returning info. An empty battery text
        // later comes back as an empty level.
        reader.battery = "5%";
        run.controller.getDeviceInfo();
        run.await("onPragaError PRAGA_E037");
        run.settle();
        reader.battery = "";
        run.controller.getDeviceInfo();
        assertEquals("", ((PragaReader) run.await("onReturnDeviceInfo")[0]).getLevelBattery());
    }

    @Test
    public void firmwareUpdateProgressesToSuccessWhileCharging() {
        run.connected().charging = true;
        run.controller.updateFirmwareDevice();
        run.await("onReturnFirmwareProcessResult 100 UPDATE_SUCCESS");
        // The regex matches 10 to 99, so at least one two-digit UPDATING callback must be logged
        // before success at 100.
        assertTrue(run.log.toString(), run.log.stream().anyMatch(e -> e.matches("onReturnFirmwareProcessResult [1-9][0-9] UPDATING")));
    }

    @Test
    public void firmwareUpdateStopsPollingWhenTheReaderLosesPower() {
        d_2.Device reader = run.connected();
        reader.charging = true;
        run.controller.updateFirmwareDevice();
        // Once any progress callback arrives, charging is turned off mid-update.
        run.await("onReturnFirmwareProcessResult");
        reader.charging = false;
        run.await("onReturnFirmwareProcessResult 0 UPDATE_LOWPOWER");
        // After UPDATE_LOWPOWER, the pauses on both sides of settle check that no further progress
        // callbacks follow.
        run.pause();
        run.settle();
        run.pause();
        assertEquals(0, run.log.size());
    }

    @Test
    public void firmwareUpdateRefusedWhenNotChargingOrAlreadyCurrent() {
        d_2.Device reader = run.connected();
        // Without charging the update is refused with E152 and the link drops, so the test
        // reconnects before the second case.
        run.controller.updateFirmwareDevice();
        run.await("onPragaError PRAGA_E152");
        run.await("onDeviceConnected false");
        run.settle();
        run.controller.connectDevice(reader.bt.getAddress());
        run.await("onDeviceConnected true");
        reader.charging = true;
        // With charging on, this firmware string makes the controller refuse the update with E153.
        reader.firmware = "5.7.0.0.0.0";
        run.controller.updateFirmwareDevice();
        run.await("onPragaError PRAGA_E153");
    }

    @Test
    public void sleepAndShutdownTimesReachTheReader() {
        d_2.Device reader = run.connected();
        run.controller.updateSleepTimeDevice(5);
        run.await("onReturnSleepTimeResult true");
        run.controller.updateShutdownTimeDevice(10);
        run.await("onReturnShutdownTimeResult true");
        // The values given are multiplied by 60 before they reach the reader: 5 becomes 300 and 10
        // becomes 600.
        assertEquals(Arrays.asList(300, 600), Arrays.asList(reader.sleepSeconds, reader.shutdownSeconds));
        run.settle();
        // Zero is refused for both with E136, and the exact log shows that no result callback
        // follows either.
        run.controller.updateSleepTimeDevice(0);
        run.controller.updateShutdownTimeDevice(0);
        assertEquals(Arrays.asList("onPragaError PRAGA_E136", "onPragaError PRAGA_E136"), run.log);
    }
}
