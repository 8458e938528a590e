/*
 * Robolectric tests for GooglePayActivity, started with a filled cart and the buyer's nickname,
 * server, email and player id as extras. The JSON file backing the database is deleted before each
 * test, so its absence means no order was written. Billing cannot connect here, and purchase
 * results are injected by calling onPurchasesUpdated with built results: an OK result with a
 * purchase must write one order under google-pay, empty the cart and show a status dialog, while
 * the other codes tested only show a dialog.
 */
package com.peldara.launcher;

import android.app.Dialog;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.peldara.launcher.Activities.GooglePayActivity;
import com.peldara.launcher.Activities.MainActivity;
import com.peldara.launcher.Helpers.SharedPreferencesHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 11: Google Play payment, with billing unavailable here and purchases handed in by the test. */
public class GooglePayTest extends LauncherTestCase {

    /**
     * Read from the firebase.database.file system property; orders are read back from this JSON
     * file.
     */
    private final Path database = Paths.get(System.getProperty("firebase.database.file"));
    private GooglePayActivity activity;

    @Before
    public void openPayment() throws Exception {
        // Deleting it first turns Files.exists into a check for whether this test wrote any order.
        Files.deleteIfExists(database);
        // The unpaid-order test expects two products still in the cart after this fill.
        ShopTest.fillCart();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GooglePayActivity.class)
                .putExtra("nickname", "JoNinguem")
                .putExtra("server", "Servidor 2")
                .putExtra("email", "jo@example.com")
                .putExtra("playerId", "42");
        activity = Robolectric.buildActivity(GooglePayActivity.class, intent).setup().get();
        // Setup waits for the first info dialog, which the failed billing connection brings up.
        waitFor(() -> infoDialog() != null);
    }

    @Test
    public void billingUnavailableShowsErrorAndLeavesOrderUnpaid() throws Exception {
        // The first dialog shown must still be open beside the error dialog.
        assertTrue(ShadowDialog.getShownDialogs().get(0).isShowing());
        Dialog error = infoDialog();
        assertEquals("Erro ao conectar aos nossos servidores, Tente usar outro método de pagamento ou tente novamente mais tarde!",
                text(error, R.id.tvDialogContent));
        assertFalse(Files.exists(database));
        // The failed connection leaves both cart products in place.
        assertEquals(2, new SharedPreferencesHelper(activity).getProducts().size());

        tap(error, R.id.btnDialogConfirm);
        // Confirming the error sends the user back to MainActivity.
        assertEquals(MainActivity.class.getName(), startedActivity().getComponent().getClassName());
    }

    @Test
    public void purchasedOrderIsSavedAndCartEmptied() throws Exception {
        // In the billing library's Purchase, a JSON purchaseState of 0 reads as purchased, and the
        // pending test uses 4.
        assertPurchaseSaved(0, "Aprovado", "Seu pagamento foi aprovado, em breve você receberá seus itens!");
    }

    @Test
    public void pendingOrderIsSavedAndCartEmptied() throws Exception {
        assertPurchaseSaved(4, "Pendente", "Seu pagamento está pendente, assim que recebermos seu pagamento sua compra será entregue!");
    }

    @Test
    public void cancelledAndFailedPurchasesShowTheirDialogs() throws Exception {
        // Non-OK codes come with a null purchase list; each call shows a new info dialog, and
        // infoDialog returns the newest one still showing.
        activity.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        assertEquals("Compra cancelada pelo usuário!", text(infoDialog(), R.id.tvDialogContent));

        activity.onPurchasesUpdated(result(BillingClient.BillingResponseCode.ERROR), null);
        assertEquals("Um erro desconhecido ocorreu, tente novamente mais tarde!", text(infoDialog(), R.id.tvDialogContent));
        // Neither the cancellation nor the error writes an order.
        assertFalse(Files.exists(database));
    }

    private void assertPurchaseSaved(int purchaseState, String status, String message) throws Exception {
        Purchase purchase = new Purchase("{\"orderId\": \"GPA.0001\", \"packageName\": \"com.peldara.launcher\", "
                + "\"productId\": \"100coins\", \"purchaseState\": " + purchaseState + ", \"purchaseToken\": \"token-1\"}", "signature");

        activity.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(purchase));
        // settle lets the background database write and the result dialog finish before the file
        // is read.
        settle();

        // Each order sits under a generated key, so the test takes the single key, whatever it is.
        JSONObject orders = new JSONObject(new String(Files.readAllBytes(database), StandardCharsets.UTF_8)).getJSONObject("google-pay");
        assertEquals(1, orders.length());
        JSONObject order = orders.getJSONObject(orders.keys().next());
        assertEquals("GPA.0001", order.getString("id"));
        assertEquals("JoNinguem", order.getString("nickname"));
        assertEquals("Servidor 2", order.getString("server"));
        assertEquals("jo@example.com", order.getString("email"));
        assertEquals("42", order.getString("playerId"));
        // The purchase JSON carries no price, yet the order must record valor as the string 10.5.
        assertEquals("10.5", order.getString("valor"));
        assertEquals(status, order.getString("status"));
        // Only the layout of the timestamp is checked: two digits, two digits and four digits
        // split by slashes, then hh:mm:ss.
        assertTrue(order.getString("data").matches("\\d{2}/\\d{2}/\\d{4} \\d{2}:\\d{2}:\\d{2}"));
        assertTrue(new SharedPreferencesHelper(activity).getProducts().isEmpty());
        assertEquals(message, text(infoDialog(), R.id.tvDialogContent));
    }

    /**
     * Builds a result that sets only the response code.
     */
    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }
}
