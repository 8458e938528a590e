/*
 * Lists store items from a JSONArray and adds tapped items to the cart saved through
 * SharedPreferencesHelper. Each JSON object supplies a name under "nome", a price string under
 * "val" and an image path under "img". Binding fills the row from these and builds a full image
 * URL. A tap reads the stored cart, bumps any entry with the same name or appends a new
 * StoreProduct, saves the list, and shows the number of cart entries in the counter view the
 * caller passed in.
 */
package com.peldara.launcher.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.peldara.launcher.Helpers.SharedPreferencesHelper;
import com.peldara.launcher.R;
import com.peldara.launcher.Utils.StoreProduct;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewAdapterStore extends RecyclerView.Adapter<RecyclerViewAdapterStore.MyViewHolder> {
    /**
     * Item source; its length is the row count, and the adapter only reads it.
     */
    private JSONArray jsonArray;
    private Context context;
    private SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Caller's counter view, set to the number of stored cart entries after each tap.
     */
    private TextView tvStoreAmount;

    public RecyclerViewAdapterStore(Context context, JSONArray jsonArray, TextView tvStoreAmount) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.tvStoreAmount = tvStoreAmount;
        this.sharedPreferencesHelper = new SharedPreferencesHelper(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.recycler_viewer_item_store, parent, false);
        return new MyViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerViewAdapterStore.MyViewHolder holder, @SuppressLint("RecyclerView") int position) {

        if(jsonArray.length() > 0){
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(position);
                // Price stays a string: it is shown after an R$ prefix exactly as given and only
                // parsed on tap, e.g. "12.50" shows R$12.50 and is stored as 12.5, so the value
                // must be a plain decimal.
                String price = jsonObject.getString("val");
                String priceBr = "R$"+price;
                String name = jsonObject.getString("nome");

                holder.tvTitle.setText(name);
                holder.tvDescription.setText(priceBr);

                // The relative image path is joined to a fixed base URL, and the same string is
                // stored in the cart product so the cart shows the same image.
                String image = "https://www.store-host.example/voipapp/" + jsonObject.getString("img");

                Glide.with(this.context)
                        .asBitmap()
                        .load(image)
                        .into(holder.ivImage);


                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Built on every tap, but only added when no stored entry has the same
                        // name.
                        StoreProduct product = new StoreProduct(name, Double.parseDouble(price), image);

                        ArrayList<StoreProduct> products = sharedPreferencesHelper.getProducts();
                        boolean change = false;
                        // Entries match by name, and the loop visits the whole list, so every
                        // entry with this name gets setAmount(1).
                        for(StoreProduct p : products){
                            if (p.getName().equals(name)) {
                                p.setAmount(1);
                                change = true;
                            }
                        }

                        if(!change) products.add(product);
                        // The full list, changed or extended, is written back in one call.
                        sharedPreferencesHelper.setProducts(products);

                        Toast.makeText(context, "Item adicionado ao carrinho!", Toast.LENGTH_SHORT).show();

                        // Counts entries, not quantities: tapping an item already in the cart
                        // leaves this number unchanged.
                        String count = "" + sharedPreferencesHelper.getProducts().size();
                        tvStoreAmount.setText(count);
                    }
                });

            } catch (JSONException e) {
                // A missing key or non-object entry stops binding at that point, so the row may
                // lack text, image or its click listener.
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() { return jsonArray.length(); }

    /**
     * Holds one row's view lookups for reuse across bindings.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public TextView tvDescription;
        public ImageView ivImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            ivImage = itemView.findViewById(R.id.ivImage);
        }
    }
}
