/*
 * Collects buyer details for a store checkout and hands them to GooglePayActivity. onCreate binds
 * the views, fills the server spinner from a resource array and shows the first stored cart
 * product's price in Brazilian reais. Next runs checkInputs. When the inputs pass, a notice dialog
 * explains that only the first cart item is bought, and its confirm button starts
 * GooglePayActivity with nickname, server, email and player ID extras.
 */
package com.peldara.launcher.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.peldara.launcher.Dialogs.InfoDialog;
import com.peldara.launcher.Helpers.SharedPreferencesHelper;
import com.peldara.launcher.R;

import java.text.NumberFormat;
import java.util.Locale;

public class PaymentActivity extends AppCompatActivity {

    private Button btnPaymentNext;
    private ImageButton btnPaymentBack;
    private EditText etPaymentNick;
    private EditText etPaymentEmail;
    private EditText etPaymentPlayerId;
    private Spinner spPaymentServer;
    private TextView tvPaymentTotal;

    /**
     * Brazilian Portuguese currency format: 10.5 is shown in reais with a comma decimal, such as
     * R$ 10,50.
     */
    private NumberFormat brazilianFormat;
    private SharedPreferencesHelper sharedPreferencesHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        sharedPreferencesHelper = new SharedPreferencesHelper(this);

        tvPaymentTotal = findViewById(R.id.tvPaymentTotal);
        btnPaymentNext = findViewById(R.id.btnPaymentNext);
        btnPaymentBack = findViewById(R.id.btnPaymentBack);

        etPaymentNick = findViewById(R.id.etPaymentNick);
        etPaymentEmail = findViewById(R.id.etPaymentEmail);
        etPaymentPlayerId = findViewById(R.id.etPaymentPlayerId);

        spPaymentServer = findViewById(R.id.spPaymentServer);
        setSpinnerData();

        brazilianFormat = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));

        // Only the first product's price is shown, matching the notice in the dialog. The stored
        // product list must hold at least one item, or get(0) throws.
        double value = sharedPreferencesHelper.getProducts().get(0).getPrice();

        tvPaymentTotal.setText(brazilianFormat.format(value));

        btnPaymentNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nick = etPaymentNick.getText().toString();
                if(checkInputs(nick)){
                    showDialog("A playstore permite a compra de apenas um item por vez, por isso, você pagará e receberá somente o primeiro item adicionado ao carrinho!");
                }
            }
        });

        btnPaymentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void setSpinnerData(){
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.spinner_servers, R.layout.spinner_color);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        spPaymentServer.setAdapter(adapter);
    }

    /**
     * Runs the checks in order and stops at the first failure with a long toast. For example, the
     * nick "ana maria" passes the empty check but fails the space check, so false is returned
     * before the email is looked at. The player ID is not checked and may be empty.
     */
    private boolean checkInputs(String nick){
        if(nick.equals("")) {
            Toast.makeText(this, "Informe um nickname!", Toast.LENGTH_LONG).show();
            return false;
        }

        if(nick.contains(" ")) {
            Toast.makeText(this, "Nickname não pode possuir espaço em branco!", Toast.LENGTH_LONG).show();
            return false;
        }

        if(etPaymentEmail.getText().toString().equals("")) {
            Toast.makeText(this, "Informe um email!", Toast.LENGTH_LONG).show();
            return false;
        }

        if(etPaymentEmail.getText().toString().contains(" ")) {
            Toast.makeText(this, "Email possuí espaço em branco!", Toast.LENGTH_LONG).show();
            return false;
        }

        // The selected text is compared with "Selecione", which this check treats as no server
        // chosen.
        if(getSpinnerServer().equals("Selecione")) {
            Toast.makeText(this, "Selecione um servidor!", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    private void showDialog(String text){
        InfoDialog infoDialog = new InfoDialog(this);
        infoDialog.setTitle("Atenção!");
        infoDialog.setContent(text);

        // With cancel hidden, confirm is the only way on from the notice.
        infoDialog.getCancelButton().setActivated(false);
        infoDialog.getCancelButton().setVisibility(View.INVISIBLE);

        // The fields are read again at confirm time, so edits made while the dialog was open are
        // what get sent.
        infoDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PaymentActivity.this, GooglePayActivity.class);
                intent.putExtra("nickname", etPaymentNick.getText().toString());
                intent.putExtra("server", getSpinnerServer());
                intent.putExtra("email", etPaymentEmail.getText().toString());
                intent.putExtra("playerId", etPaymentPlayerId.getText().toString());

                startActivity(intent);
            }
        });

        infoDialog.dialogShow();
    }

    private String getSpinnerServer(){
        return spPaymentServer.getSelectedItem().toString();
    }

    /**
     * Only delegates to the default back handling, which the header back button also calls.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
