/*
 * Shows the shopping cart: it lists the products stored through SharedPreferencesHelper in a
 * RecyclerView fed by RecyclerViewAdapterCart, and shows the stored total price as Brazilian-real
 * currency. The adapter is given the same tvTotal view that this screen writes to. Continue opens
 * PaymentActivity only when the stored product list is non-empty, and shows a toast otherwise. The
 * header back button uses the default back behaviour.
 */
package com.peldara.launcher.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldara.launcher.Adapters.RecyclerViewAdapterCart;
import com.peldara.launcher.Helpers.SharedPreferencesHelper;
import com.peldara.launcher.R;

import java.text.NumberFormat;
import java.util.Locale;

public class CartActivity extends AppCompatActivity {

    private SharedPreferencesHelper sharedPreferencesHelper;

    private RecyclerViewAdapterCart recyclerViewAdapter;
    private RecyclerView rvCheckOut;

    private TextView tvTotal;

    private ImageButton btnCartBack;
    private Button btnContinue;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        sharedPreferencesHelper = new SharedPreferencesHelper(this);

        tvTotal = findViewById(R.id.tvTotal);

        // tvTotal must already be found at this point because it is passed to the adapter, and the
        // adapter is attached only later, in initRecicleViewer.
        recyclerViewAdapter = new RecyclerViewAdapterCart(this,tvTotal);
        rvCheckOut = findViewById(R.id.rvCheckout);

        initRecicleViewer();

        // Muda o total
        Locale ptBr = new Locale("pt", "BR");
        double price = sharedPreferencesHelper.getTotalPrice();
        // The pt-BR currency format puts the real sign before the amount and uses a comma for
        // decimals, so a stored total of 12.5 shows as R$ 12,50.
        NumberFormat format = NumberFormat.getCurrencyInstance(ptBr);

        tvTotal.setText(format.format(price));

        btnCartBack = findViewById(R.id.btnCartBack);
        btnContinue = findViewById(R.id.btnContinue);
        
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isValid reads the product list from preferences when the button is clicked, so
                // the check follows the stored cart rather than what the adapter currently shows.
                if(isValid()) {
                    Intent it = new Intent(getApplicationContext(),PaymentActivity.class);
                    startActivity(it);
                } else {
                    Toast.makeText(getApplicationContext(),"Não há itens no carrinho!",Toast.LENGTH_LONG).show();
                }
            }
        });

        btnCartBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initRecicleViewer() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvCheckOut.setLayoutManager(layoutManager);
        rvCheckOut.setAdapter(recyclerViewAdapter);
        recyclerViewAdapter.notifyDataSetChanged();
    }

    private boolean isValid() {
        // An empty list blocks payment, and any positive size allows it.
        return sharedPreferencesHelper.getProducts().size() > 0;
    }

}
