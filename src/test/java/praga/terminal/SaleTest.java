/*
 * Runs sales through the controller from doRetail to the final callback, with a payment server for
 * DEV and a ReaderRun providing the connected reader. setUp adds a second server user, multi, with
 * the entry C,3,6, which the several-payment-types test gets back from getMerchants. Each test
 * logs in, connects, clears the log, and presents a card to the reader before calling doRetail. It
 * then follows the callbacks: card information, then getMerchants or sendPay, then the transaction
 * result or an error. text builds the log line for a status message from its string resource, so
 * expectations follow the app's strings.
 */
package praga.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dspread.xpos.d_2;

import java.util.Arrays;

import mx.com.telvinix.pragaintegration.R;
import mx.com.telvinix.pragaintegration.beans.PragaCardInformation;
import mx.com.telvinix.pragaintegration.beans.PragaTransaction;
import mx.com.telvinix.pragaintegration.enums.ReadingType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import paymentserver.PaymentServer;

/** P9: the sale from doRetail to the transaction result, with the reader and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SaleTest {
    /**
     * Arguments are PAN, holder, expiry as YYMM and service code; the swipe test sees 2712
     * reported unchanged.
     */
    private static final d_2.Card VISA = new d_2.Card("4111111111111111", "DOE/JOHN", "2712", "101");
    private PaymentServer server;
    private ReaderRun run;
    private d_2.Device reader;

    @Before
    public void setUp() throws Exception {
        server = PaymentServer.start("DEV");
        server.addUser("multi", "Clave123", "C,3,6");
        run = new ReaderRun();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void login(String user) {
        run.controller.doLogin(user, "Clave123");
        run.await("onDoLoginResult true");
        // Connects only after login; settle then empties the log so each test sees only its sale's
        // events.
        reader = run.connected();
        run.settle();
    }

    private static String text(int id) {
        return "onReturnStatusTransaction " + RuntimeEnvironment.getApplication().getString(id);
    }

    private PragaTransaction approved() {
        // Waits for the result, then requires approval and a non-empty folio and authorization.
        PragaTransaction sale = (PragaTransaction) run.await("onReturnTransactionResult")[0];
        assertTrue(sale.isApproved());
        assertFalse(sale.getFolio().isEmpty() || sale.getAuth().isEmpty());
        return sale;
    }

    @Test
    public void swipedCardSaleIsApproved() {
        login("cajero");
        // Presented before doRetail; the reader keeps the card until the trade asks for one.
        reader.swipe(VISA);
        run.controller.doRetail("100.00", "ref-1", "");
        PragaCardInformation card = (PragaCardInformation) run.await("onReturnCardInformation")[0];
        // A swiped card is masked with X between the first six and last four digits and keeps its
        // YYMM expiry.
        assertEquals(Arrays.asList("411111XXXXXX1111", "2712", ReadingType.SWIPE),
                Arrays.asList(card.getMaskedPan(), card.getCardExpiration(), card.getReadingType()));
        assertTrue(run.log.containsAll(Arrays.asList(text(R.string._p_progress_init_transaction),
                text(R.string._p_progress_insert_tap_swipe_card), text(R.string._p_progress_swiping_card))));
        // Every approved sale here calls getMerchants between the card read and the result, and
        // the approved amount is the string given to doRetail.
        run.controller.getMerchants();
        assertEquals("100.00", approved().getAmount());
    }

    @Test
    public void tappedCardWithSeveralPaymentTypes() {
        login("multi");
        reader.tap(new d_2.Card("4000123412341234", "ANA LOPEZ", "2601", "201", "VISA"));
        run.controller.doRetail("50.00", "ref-2", "");
        assertEquals(ReadingType.CONTACTLESS, ((PragaCardInformation) run.await("onReturnCardInformation")[0]).getReadingType());
        // For user multi, getMerchants returns the three entries and sendPay picks one of them
        // before approval.
        run.controller.getMerchants();
        run.await("onReturnMerchants [C, 3, 6]");
        run.controller.sendPay("3");
        approved();
    }

    @Test
    public void chipSaleWithTwoApplicationsEndsWhenTheReaderConfirms() {
        login("cajero");
        reader.insert(new d_2.Card("5555444433332222", "JANE ROE", "2805", "201", "MASTERCARD", "MAESTRO"));
        run.controller.doRetail("75.50", "ref-3", "");
        // A chip card with two applications lists both, and index 1 continues with the second.
        run.await("onReturnEMVApplications [MASTERCARD, MAESTRO]");
        run.controller.selectEmvApplication(1);
        PragaCardInformation card = (PragaCardInformation) run.await("onReturnCardInformation")[0];
        // Chip reads report expiry as YY/MM and mask the middle digits with lowercase f, unlike
        // the swipe's X: 2805 gives 28/05.
        assertEquals(Arrays.asList("28/05", "555544ffffff2222"), Arrays.asList(card.getCardExpiration(), card.getMaskedPan()));
        run.controller.getMerchants();
        approved();
        String log = run.log.toString();
        // The approved status must come before the result in the log, so the result follows the
        // reader's confirmation.
        int confirmed = log.indexOf(text(R.string._p_progress_transaction_approved));
        assertTrue(log, confirmed >= 0 && confirmed < log.indexOf("onReturnTransactionResult"));
    }

    @Test
    public void chipCardWithoutCardholderNameIsAnErrorNotACardRead() {
        login("cajero");
        // A chip card without a holder name must end in E034, with no card information reported.
        reader.insert(new d_2.Card("5555444433332222", null, "2805", "201", "MASTERCARD"));
        run.controller.doRetail("40.00", "ref-9", "");
        run.await("onPragaError PRAGA_E034");
        assertFalse(run.log.toString().contains("onReturnCardInformation"));
    }

    @Test
    public void amexSwipeAsksForTheCvv() {
        login("cajero");
        // A 15-digit card read by swipe makes the controller ask for a CVV before giving card
        // information.
        reader.swipe(new d_2.Card("371449635398431", "SMITH/ANN", "2709", "101"));
        run.controller.doRetail("20.00", "ref-4", "");
        run.await("onRequestCVVAmex");
        // setCvvAmex answers at once: it refuses two digits and accepts four, and the card
        // information follows only the accepted value.
        assertFalse(run.controller.setCvvAmex("12"));
        assertTrue(run.controller.setCvvAmex("1234"));
        run.await("onReturnCardInformation");
        run.controller.getMerchants();
        approved();
    }

    @Test
    public void stopTransactionEndsTheChipTrade() {
        login("cajero");
        reader.insert(new d_2.Card("5555444433332222", "JANE ROE", "2805", "201", "MASTERCARD"));
        run.controller.doRetail("10.00", "ref-5", "");
        run.await("onReturnCardInformation");
        run.settle();
        // After settle, stopping the chip trade logs the terminated status exactly twice and
        // nothing else.
        run.controller.stopTransaction();
        run.pause();
        assertEquals(Arrays.asList(text(R.string._p_progress_transaction_terminated), text(R.string._p_progress_transaction_terminated)), run.log);
    }

    @Test
    public void readerLostAfterCardReadIsReversedOnceTheHostApproves() {
        login("cajero");
        reader.insert(new d_2.Card("5555444433332222", "JANE ROE", "2805", "201", "MASTERCARD"));
        run.controller.doRetail("30.00", "ref-6", "");
        run.await("onReturnCardInformation");
        // The reader leaves range after the card read. getMerchants then ends in E038 with a
        // reversing status, and no transaction result is logged.
        reader.lose();
        run.await("onDeviceConnected false");
        run.controller.getMerchants();
        run.await("onPragaError PRAGA_E038");
        assertTrue(run.log.contains(text(R.string._p_progress_reversing_transaction)));
        assertFalse(run.log.toString().contains("onReturnTransactionResult"));
    }

    @Test
    public void refusedAmounts() {
        login("cajero");
        // An empty amount gives E012 and 10000000.00 gives E144, and neither produces any other
        // callback within the pause.
        run.controller.doRetail("", "ref-7", "");
        run.controller.doRetail("10000000.00", "ref-8", "");
        run.pause();
        assertEquals(Arrays.asList("onPragaError PRAGA_E012", "onPragaError PRAGA_E144"), run.log);
    }
}
