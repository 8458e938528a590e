/*
 * Runs a Google Play Billing purchase for the first product in the stored cart and records the
 * result in Firebase Realtime Database. onCreate takes nickname, server, email and playerId from
 * the launching intent or from saved state, and starts billing when either source is present. Once
 * the connection succeeds, SKU details are queried and the billing flow is launched. Play reports
 * back through onPurchasesUpdated, which consumes each purchase. The consume callback records
 * purchased or pending orders under "google-pay" and clears the cart. Setup failures,
 * cancellation, errors and consumed purchases all end in showDialog, whose confirm button ends
 * billing and opens MainActivity.
 */
package com.peldara.launcher.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.peldara.launcher.Dialogs.InfoDialog;
import com.peldara.launcher.Dialogs.WaitDialog;
import com.peldara.launcher.Helpers.SharedPreferencesHelper;
import com.peldara.launcher.R;
import com.peldara.launcher.Utils.BillingClientSetup;
import com.peldara.launcher.Utils.StoreProduct;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GooglePayActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    private SharedPreferencesHelper sharedPreferencesHelper;

    private BillingClient billingClient;

    private ConsumeResponseListener listener;

    private WaitDialog waitDialog;

    private String nickname;
    private String server;
    private String email;
    private String playerId;
    private Double price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_pay);

        sharedPreferencesHelper = new SharedPreferencesHelper(getApplicationContext());

        waitDialog = new WaitDialog(this);
        // The wait dialog stays on screen until startPayment dismisses it just before the billing
        // flow opens.
        waitDialog.dialogShow();

        // Billing starts only when player data came from the intent extras or from saved state. An
        // intent without extras leaves only the wait dialog showing.
        boolean isBundleEmpty = true;

        if(savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                nickname = extras.getString("nickname");
                server = extras.getString("server");
                email = extras.getString("email");
                playerId = extras.getString("playerId");

                isBundleEmpty = false;
            }
        } else {
            // After recreation, the values come from the saved bundle instead of the intent.
            nickname = (String) savedInstanceState.getSerializable("nickname");
            server = (String) savedInstanceState.getSerializable("server");
            email = (String) savedInstanceState.getSerializable("email");
            playerId = (String) savedInstanceState.getSerializable("playerId");

            isBundleEmpty = false;
        }

        if(!isBundleEmpty) {
            setupBillingClient();
        }

    }

    private void setupBillingClient() {
        // The order's value is the first cart item's, known before any purchase update arrives.
        price = sharedPreferencesHelper.getProducts().get(0).getPrice();

        listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Toast.makeText(GooglePayActivity.this,"Pedido recebido!",Toast.LENGTH_LONG).show();
                }
            }
        };

        // This activity implements PurchasesUpdatedListener and is passed along with the context.
        billingClient = BillingClientSetup.getInstance(this,this);
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // configurePayment runs only after a successful connection. Any other response
                // code, or a later disconnect, shows the connection error dialog.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    configurePayment();
                } else {
                    showDialog("Erro ao conectar aos nossos servidores, Tente usar outro método de pagamento ou tente novamente mais tarde!");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                showDialog("Erro ao conectar aos nossos servidores, Tente usar outro método de pagamento ou tente novamente mais tarde!");
            }
        });

    }

    private void configurePayment() {
        // Only one SKU id is requested, and it is built from the first cart product's name.
        List<String> itens = handleItens();
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(itens).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // A non-OK query ends the chain here: no dialog is shown and the wait dialog
                // remains.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    startPayment(list);
                }
            }
        });

    }

    /**
     * Builds the SKU id by removing spaces, lower-casing, turning é, ê, ó, á and ã into plain
     * vowels and hyphens into underscores. For example, "Pacote Médio-1" becomes "pacotemedio_1".
     * It also sets that product's amount to 1 and refreshes price from it.
     */
    private List<String> handleItens() {

        ArrayList<StoreProduct> storeProducts = sharedPreferencesHelper.getProducts();
        List<String> itens = new ArrayList<>();
        StoreProduct product = storeProducts.get(0);
        product.setAmount(1);
        itens.add(product.getName().replace(" ","").toLowerCase()
                .replace("é", "e")
                .replace("ê", "e")
                .replace("ó", "o")
                .replace("-", "_")
                .replace("á","a")
                .replace("ã", "a"));

        price = product.getPrice();

        return itens;
    }

    private void startPayment(List<SkuDetails> list) {
        // Each returned SkuDetails gets its own billing flow, and the wait dialog is dismissed
        // before each launch. An empty list launches nothing and leaves the wait dialog up.
        for(SkuDetails details: list) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(details)
                        .build();
                waitDialog.dialogDismiss();
                billingClient.launchBillingFlow(GooglePayActivity.this, flowParams).getResponseCode();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        // OK with a null list falls to the unknown-error branch. Both the cancel branch and the
        // error branch end the billing connection before showing their dialog.
        if(responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for(Purchase purchase: purchases) {
                handlePurchase(purchase);
            }
        } else if(responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            if (billingClient != null) billingClient.endConnection();

            showDialog("Compra cancelada pelo usuário!");
        } else {
            if (billingClient != null) billingClient.endConnection();

            showDialog("Um erro desconhecido ocorreu, tente novamente mais tarde!");
        }

    }

    void handlePurchase(Purchase purchase) {
        // Consuming by purchase token marks the in-app product as used up, so Play lets it be
        // bought again.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                // The state comes from the Purchase received in the update, whatever the consume
                // result was. PURCHASED is saved as "Aprovado", PENDING as "Pendente", and any
                // other state only shows a refusal.
                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    savePaymentInformations("Seu pagamento foi aprovado, em breve você receberá seus itens!",purchase.getOrderId(),"Aprovado");
                } else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    savePaymentInformations("Seu pagamento está pendente, assim que recebermos seu pagamento sua compra será entregue!",purchase.getOrderId(),"Pendente");
                } else {
                    showDialog("Seu pagamento foi negado!");
                }
            }
        };

        billingClient.consumeAsync(consumeParams,consumeResponseListener);

    }

    /**
     * Pushes one record under a new key in "google-pay". valor is the price's string form (19.9
     * gives "19.9") and entregue starts as "false". The stored cart is cleared right after the
     * write is started, and then the message dialog appears.
     */
    private void savePaymentInformations(String message, String id,String status) {

        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("nickname", nickname);
        map.put("server", server);
        map.put("valor", ""+price);
        map.put("entregue", "false");
        map.put("status", status);
        map.put("data", getCurrentDate());
        map.put("email", email);
        map.put("playerId", playerId);
        rootRef.child("google-pay").push().setValue(map);

        sharedPreferencesHelper.cleanData("products");

        showDialog(message);
    }

    private String getCurrentDate() {

        Locale ptBr = new Locale("pt_BR_", "pt", "BR");
        // Formats the current time as day/month/year followed by 24-hour hours, minutes and
        // seconds.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",ptBr);
        Date now = new Date();
        return format.format(now);
    }

    /**
     * Shows default message in dialog
     *
     * @param message The message to show inside the dialog
     */
    private void showDialog( String message) {
        InfoDialog infoDialog = new InfoDialog(this);
        infoDialog.setTitle("Atenção!");
        infoDialog.setContent(message);
        // The cancel button is hidden (INVISIBLE still keeps its space in the layout), so confirm
        // is the only way out of the dialog.
        infoDialog.getCancelButton().setActivated(false);
        infoDialog.getCancelButton().setVisibility(View.INVISIBLE);
        infoDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoDialog.dialogDismiss();
                // The null check matters because showDialog can run before billingClient has been
                // assigned.
                if (billingClient != null) billingClient.endConnection();
                Intent intent = new Intent(GooglePayActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
        infoDialog.dialogShow();
    }

    /**
     * Back does nothing here, so the dialog's confirm button is the screen's exit.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an activity destroyed before billing setup, such as one started
        // without extras.
        if(billingClient != null) billingClient.endConnection();
    }
}
