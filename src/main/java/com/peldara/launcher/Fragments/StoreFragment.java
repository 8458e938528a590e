/*
 * Shows three store product categories in horizontal lists fetched over HTTP. It also shows a
 * counter of the products held by SharedPreferencesHelper, and buttons that open CartActivity or a
 * FloatingWindowDetail with a category description. onCreateView binds the views, shows the
 * current count, wires the buttons and calls loadStore. loadStore shows a WaitDialog and starts a
 * background thread that calls getProducts once per category ID. Each getProducts call blocks on
 * OkHttp, parses the body as a JSONArray and posts initRecicleViewer to the UI thread, which
 * attaches a RecyclerViewAdapterStore. When the cart returns, onActivityResult refreshes the
 * counter.
 */
package com.peldara.launcher.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldara.launcher.Activities.CartActivity;
import com.peldara.launcher.Adapters.RecyclerViewAdapterStore;
import com.peldara.launcher.Dialogs.WaitDialog;
import com.peldara.launcher.FloatingWindows.FloatingWindowDetail;
import com.peldara.launcher.Helpers.SharedPreferencesHelper;
import com.peldara.launcher.R;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class StoreFragment extends Fragment {

    private RecyclerView rvVip, rvCoins, rvPatrocinador;
    private Button btnInfoCoins, btnInfoPatrocinador, btnInfoVip;
    private ImageButton btnCart;
    private TextView tvStoreAmount;
    private WaitDialog waitDialog;
    /**
     * This is the request code for startActivityForResult. onActivityResult does not check it, so
     * every result that returns triggers the refresh.
     */
    private static final int CART_CODE = 5000;

    private SharedPreferencesHelper sharedPreferencesHelper;

    public StoreFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store, container, false);
        rvVip = view.findViewById(R.id.rvVip);
        rvCoins = view.findViewById(R.id.rvCoins);
        rvPatrocinador = view.findViewById(R.id.rvPatrocinador);
        btnInfoCoins = view.findViewById(R.id.btnInfoCoins);
        btnInfoPatrocinador = view.findViewById(R.id.btnInfoPatrocinador);
        btnInfoVip = view.findViewById(R.id.btnInfoVip);

        btnCart = view.findViewById(R.id.btnCart);
        tvStoreAmount = view.findViewById(R.id.tvStoreAmount);

        waitDialog = new WaitDialog(getActivity ());
        // The helper must exist before setAmountText, which reads its product list.
        sharedPreferencesHelper = new SharedPreferencesHelper (getContext ());
        setAmountText ();

        btnCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cart is started for a result so that onActivityResult runs when it closes
                // and the counter picks up any changes made there.
                Intent i = new Intent(getActivity(), CartActivity.class);
                startActivityForResult(i, CART_CODE);
            }
        });

        btnInfoVip.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle ();
                // The three info buttons differ only in the string resource they send under the
                // key text.
                params.putString("text", getString(R.string.vipDescription));

                Intent intent = new Intent (getContext(), FloatingWindowDetail.class);
                intent.putExtras ( params );
                startActivity ( intent );
            }
        });

        btnInfoCoins.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle ();
                params.putString("text", getString(R.string.coinsDescription));

                Intent intent = new Intent (getContext(), FloatingWindowDetail.class);
                intent.putExtras ( params );
                startActivity ( intent );
            }
        });

        btnInfoPatrocinador.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle ();
                params.putString("text", getString(R.string.patrocinadorDescription));

                Intent intent = new Intent (getContext(), FloatingWindowDetail.class);
                intent.putExtras ( params );
                startActivity ( intent );
            }
        });

        loadStore();
        // Declares that this fragment adds items to the options menu.
        setHasOptionsMenu(true);
        return view;
    }

    private void loadStore(){
        // The dialog is shown on the UI thread before the worker starts, and a post at the end of
        // the worker dismisses it.
        waitDialog.dialogShow();
        new Thread (
            new Runnable () {
                @Override
                public void run() {
                    // The three requests run here one after another; each list and the dialog
                    // are updated on the UI thread.
                    // IDs das categorias da loja
                    getProducts("8", rvVip);
                    getProducts("15", rvCoins);
                    getProducts("16", rvPatrocinador);
                    // The getProducts calls queue their list posts to the main thread before this
                    // one, so the dialog closes after the lists are attached. A failed request
                    // posts nothing, and the dialog still closes.
                    rvVip.post ( new Runnable () {
                        @Override
                        public void run() {
                            waitDialog.dialogDismiss();
                        }
                    });
                }
            }
        ).start();
    }

    private void getProducts(String categoryId, final RecyclerView recyclerView){

        // Lifts the thread policy checks so the blocking call below does not throw
        // NetworkOnMainThreadException should it run on the main thread; loadStore runs it on its own.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // A new client is created for each call, which means one client per category load.
        OkHttpClient client = new OkHttpClient();

        HttpUrl.Builder urlBuilder = HttpUrl.parse("https://store.example/voipapp/requestloja.php").newBuilder();
        // For example, categoryId "15" adds the query ?id=15 to the base address.
        urlBuilder.addQueryParameter("id", categoryId);

        Request request = new Request.Builder().url( urlBuilder.build().url() ).get().build();

        JSONArray jsonArray;
        try {
            // execute() blocks the calling thread until the response arrives. A non-success HTTP
            // status does not throw, so that response's body is still parsed.
            Response response = client.newCall( request ).execute();
            // The body must be a top-level JSON array. Anything else raises JSONException, which
            // is logged, and that list is left without an adapter.
            jsonArray = new JSONArray ( response.body().string() );
            // jsonArray is assigned only once, so the anonymous Runnable can capture it. The
            // Runnable is posted so that the adapter is set on the UI thread, the thread
            // RecyclerView must be changed from.
            recyclerView.post ( new Runnable () {
                @Override
                public void run() {
                    initRecicleViewer( recyclerView, jsonArray );
                }
            });
        } catch ( JSONException | IOException e) {
            Log.d("REQUEST ERROR:","getProducts:> "+e.toString() );
        }
    }

    private void initRecicleViewer(RecyclerView recyclerView, JSONArray json){
        // Each category list scrolls horizontally in normal, non-reversed order.
        recyclerView.setLayoutManager( new LinearLayoutManager( getContext(), LinearLayoutManager.HORIZONTAL, false) );
        // The adapter receives the counter TextView together with that category's products.
        RecyclerViewAdapterStore adapter = new RecyclerViewAdapterStore( getContext(), json, tvStoreAmount);
        recyclerView.setAdapter( adapter );
    }

    private void setAmountText(){
        // Turns the number of stored products into text by concatenating it with an empty string.
        // For example, three stored products show "3".
        String amount = "" + sharedPreferencesHelper.getProducts ().size ();
        tvStoreAmount.setText ( amount );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request code and any result code, including a cancelled cart.
        setAmountText ();
    }
}
