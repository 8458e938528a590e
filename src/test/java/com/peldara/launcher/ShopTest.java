/*
 * Drives the store tab, the cart screen and the payment form through Robolectric and checks what
 * each shows or starts, using the launcher helpers of LauncherTestCase. The cart is shared state:
 * the app keeps it through SharedPreferencesHelper, fillCart writes it straight there and cart()
 * reads it back, so a test can seed a cart or check what taps left in it. Started screens are
 * checked through the last intent fired, and messages through the latest toast.
 */
package com.peldara.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldara.launcher.Activities.CartActivity;
import com.peldara.launcher.Activities.GooglePayActivity;
import com.peldara.launcher.Activities.MainActivity;
import com.peldara.launcher.Activities.PaymentActivity;
import com.peldara.launcher.FloatingWindows.FloatingWindowDetail;
import com.peldara.launcher.Helpers.SharedPreferencesHelper;
import com.peldara.launcher.Utils.StoreProduct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8, 9 and 10: the store tab, the cart and the payment form. */
public class ShopTest extends LauncherTestCase {

    @Test
    public void storeListsCategoriesAndFillsCart() throws Exception {
        grantStorage();
        MainActivity activity = startLauncher();
        tapTab(activity, 1);

        RecyclerView vip = activity.findViewById(R.id.rvVip);
        RecyclerView coins = activity.findViewById(R.id.rvCoins);
        // Waits until the coins list has drawn a row, as the store fills its lists only once its
        // server answer has come in; counting earlier would see empty lists.
        waitFor(() -> coins.getChildCount() > 0);
        assertEquals(2, vip.getAdapter().getItemCount());
        assertEquals(3, coins.getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rvPatrocinador)).getAdapter().getItemCount());
        View hundredCoins = coins.getChildAt(0);
        assertEquals("100 Coins", text(hundredCoins, R.id.tvTitle));
        assertEquals("R$10.50", text(hundredCoins, R.id.tvDescription));

        // Two taps on 100 Coins and one on the first VIP give a badge of 2 and an amount of 2 on
        // the first stored product: the badge counts distinct products, while a repeated tap
        // raises the amount.
        hundredCoins.performClick();
        hundredCoins.performClick();
        vip.getChildAt(0).performClick();
        assertEquals("Item adicionado ao carrinho!", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(activity.getWindow().getDecorView(), R.id.tvStoreAmount));
        assertEquals(2, cart().get(0).getAmount());

        activity.findViewById(R.id.btnInfoCoins).performClick();
        // The info button only fires an intent; the detail window is built here from that intent
        // to check that it shows the coins description.
        FloatingWindowDetail detail = Robolectric.buildActivity(FloatingWindowDetail.class, startedActivity()).setup().get();
        assertEquals(activity.getString(R.string.coinsDescription), text(detail.getWindow().getDecorView(), R.id.tvDetail));

        activity.findViewById(R.id.btnCart).performClick();
        Intent cartIntent = startedActivity();
        assertEquals(CartActivity.class.getName(), cartIntent.getComponent().getClassName());
        // Emptying the stored cart and then returning a cancelled result shows that the store
        // counts the cart again whenever the cart screen comes back, cancel included, so the badge
        // falls to 0.
        new SharedPreferencesHelper(activity).cleanData("products");
        shadowOf(activity).receiveResult(cartIntent, Activity.RESULT_CANCELED, null);
        assertEquals("0", text(activity.getWindow().getDecorView(), R.id.tvStoreAmount));
    }

    @Test
    public void storeWaitsForSlowServerWithScreenRunning() throws Exception {
        grantStorage();
        MainActivity activity = startLauncher();
        // Answers for the store path are held back, so the tab's wait dialog is still up when
        // checked and must close only after release lets the answer through.
        holdAnswers("/voipapp/requestloja.php");

        tapTab(activity, 1);

        Dialog wait = latestDialog();
        assertTrue(wait.isShowing());
        release();
        waitFor(() -> !wait.isShowing());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rvVip)).getAdapter().getItemCount());
    }

    @Test
    public void cartRemovesItemsAndContinuesToPayment() throws Exception {
        fillCart();
        CartActivity activity = Robolectric.buildActivity(CartActivity.class).setup().get();
        settle();
        View screen = activity.getWindow().getDecorView();
        RecyclerView rows = activity.findViewById(R.id.rvCheckout);
        // Only the end of each price is checked, leaving out whatever comes before the number;
        // 46,00 is the coins row at 21,00 (2 × 10,50) plus VIP Ouro at 25,00.
        assertTrue(text(screen, R.id.tvTotal).endsWith("46,00"));
        assertEquals("Quantidade: 2", text(rows.getChildAt(0), R.id.tvAmount));
        assertTrue(text(rows.getChildAt(0), R.id.tvDescription).endsWith("21,00"));

        // Removing the second row, VIP Ouro, takes off its 25,00 and leaves one stored product.
        rows.getChildAt(1).findViewById(R.id.btnRemove).performClick();
        settle();
        assertTrue(text(screen, R.id.tvTotal).endsWith("21,00"));
        assertEquals(1, cart().size());
        // On the coins row, with quantity 2, remove lowers the quantity to 1 instead of dropping
        // the row, so the total falls from 21,00 to 10,50.
        rows.getChildAt(0).findViewById(R.id.btnRemove).performClick();
        settle();
        assertTrue(text(screen, R.id.tvTotal).endsWith("10,50"));
        assertEquals("Quantidade: 1", text(rows.getChildAt(0), R.id.tvAmount));

        activity.findViewById(R.id.btnContinue).performClick();
        assertEquals(PaymentActivity.class.getName(), startedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyCartDoesNotContinue() {
        // No fillCart here, and Robolectric gives each test fresh preferences, so the cart is
        // empty and Continue must refuse with a toast.
        CartActivity activity = Robolectric.buildActivity(CartActivity.class).setup().get();

        activity.findViewById(R.id.btnContinue).performClick();

        assertEquals("Não há itens no carrinho!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paymentChecksEachFieldThenOpensGooglePay() throws Exception {
        fillCart();
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        EditText nick = activity.findViewById(R.id.etPaymentNick);
        EditText email = activity.findViewById(R.id.etPaymentEmail);
        Spinner server = activity.findViewById(R.id.spPaymentServer);
        // The form shows 10,50, one unit of 100 Coins, for the same stored products that the cart
        // screen totals at 46,00.
        assertTrue(text(screen, R.id.tvPaymentTotal).endsWith("10,50"));
        assertEquals("Selecione", server.getSelectedItem());

        // Each step fills in only the field just refused, so the asserts follow the form's order
        // of checks: nickname, space in it, email, space in it, server.
        assertPaymentRefused(activity, "Informe um nickname!");
        nick.setText("Jo Ninguem");
        assertPaymentRefused(activity, "Nickname não pode possuir espaço em branco!");
        nick.setText("JoNinguem");
        assertPaymentRefused(activity, "Informe um email!");
        email.setText("jo @example.com");
        assertPaymentRefused(activity, "Email possuí espaço em branco!");
        email.setText("jo@example.com");
        assertPaymentRefused(activity, "Selecione um servidor!");

        // Position 0 is the Selecione prompt; position 2 reaches GooglePayActivity as Servidor 2.
        server.setSelection(2);
        ((EditText) activity.findViewById(R.id.etPaymentPlayerId)).setText("42");
        activity.findViewById(R.id.btnPaymentNext).performClick();
        Dialog notice = infoDialog();
        assertTrue(text(notice, R.id.tvDialogContent).startsWith("A playstore permite a compra de apenas um item por vez"));
        // GooglePayActivity is started only once the one-item notice is confirmed.
        tap(notice, R.id.btnDialogConfirm);

        Intent pay = startedActivity();
        assertEquals(GooglePayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("JoNinguem", pay.getStringExtra("nickname"));
        assertEquals("Servidor 2", pay.getStringExtra("server"));
        assertEquals("jo@example.com", pay.getStringExtra("email"));
        assertEquals("42", pay.getStringExtra("playerId"));
    }

    /** 100 Coins twice and one VIP Ouro, as the store tab leaves them. */
    public static void fillCart() {
        StoreProduct coins = new StoreProduct("100 Coins", 10.5, "https://www.store-host.example/voipapp/coins.png");
        coins.setAmount(1);
        StoreProduct vip = new StoreProduct("VIP Ouro", 25.0, "https://www.store-host.example/voipapp/vip.png");
        // Written through the same helper the app reads, so any screen built afterwards sees this
        // cart.
        new SharedPreferencesHelper(RuntimeEnvironment.getApplication()).setProducts(new ArrayList<>(Arrays.asList(coins, vip)));
    }

    /**
     * Reads the stored list anew on each call, so it shows what the app last saved.
     */
    private static ArrayList<StoreProduct> cart() {
        return new SharedPreferencesHelper(RuntimeEnvironment.getApplication()).getProducts();
    }

    /**
     * Passes only if this click raised the given toast; the latest toast left over from an earlier
     * step carries a different message and would not match.
     */
    private static void assertPaymentRefused(PaymentActivity activity, String toast) {
        activity.findViewById(R.id.btnPaymentNext).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Throws if no view with this id is under parent or if that view is not a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
