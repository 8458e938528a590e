/*
 * Shows the cart saved through SharedPreferencesHelper as rows with image, name, line total and
 * quantity, and lets the user take items out. The product list is read from storage once, in the
 * constructor, and kept as the adapter's data. Each remove tap changes that in-memory list, writes
 * the whole list back with setProducts, then reads the total price back from the helper and puts
 * it in the TextView the caller passed in.
 */
package com.peldara.launcher.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.peldara.launcher.Helpers.SharedPreferencesHelper;
import com.peldara.launcher.R;
import com.peldara.launcher.Utils.StoreProduct;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class RecyclerViewAdapterCart extends RecyclerView.Adapter<RecyclerViewAdapterCart.MyViewHolder> {
    /**
     * Adapter's data source: rows and getItemCount read it, remove taps change it, and each change
     * is saved back in full.
     */
    private ArrayList<StoreProduct> products;
    private Context context;
    /**
     * Caller's view for the cart total; it is rewritten from the stored total after every remove
     * tap.
     */
    private TextView total;
    private SharedPreferencesHelper sharedPreferencesHelper;

    public RecyclerViewAdapterCart(Context context, TextView total) {
        this.context = context;
        this.total = total;
        this.sharedPreferencesHelper = new SharedPreferencesHelper(context);
        // Storage is read only here, so the adapter keeps working from this one snapshot for its
        // whole life.
        this.products = sharedPreferencesHelper.getProducts();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing the parent gives the row its layout params, while attachToRoot false leaves
        // attaching the row to the RecyclerView.
        View view = inflater.inflate(R.layout.recycler_viewer_item_cart, parent, false);
        return new MyViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerViewAdapterCart.MyViewHolder holder, @SuppressLint("RecyclerView") int position) {

        int amount = products.get(position).getAmount();
        // Line total is unit price times amount, e.g. price 12.5 with amount 3 gives 37.5, which
        // the pt-BR currency format below shows as R$ 37,50.
        double fullPrice = products.get(position).getPrice() * amount;

        String productAmount = "Quantidade: " + amount;

        Locale ptBr = new Locale("pt", "BR");
        NumberFormat moneyFormat = NumberFormat.getCurrencyInstance(ptBr);

        // Glide loads the image asynchronously into this row's ImageView and ties the request to
        // the context.
        Glide.with(this.context)
                .asBitmap()
                .load(products.get(position).getImage())
                .into(holder.ivImage);

        holder.tvTitle.setText(products.get(position).getName());

        holder.tvDescription.setText(moneyFormat.format(fullPrice));

        holder.tvAmount.setText(productAmount);

        // The listener keeps the position this row was bound with and uses it to find the product
        // in the list.
        holder.btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyDataSetChanged();
                // Passes -1 to setAmount, then the check below decides from the resulting amount
                // whether the product leaves the cart.
                products.get(position).setAmount(-1);

                // At zero or below, the product is taken out of the list and its row removal
                // announced; both branches then save the full list.
                if(products.get(position).getAmount() <= 0){
                    notifyItemRemoved(position);
                    products.remove(position);

                    sharedPreferencesHelper.setProducts(products);
                } else {
                    sharedPreferencesHelper.setProducts(products);
                }

                Locale ptBrTotalprice = new Locale("pt", "BR");
                // The total comes back from the helper after saving rather than being summed here,
                // so it reflects what was just stored.
                double totalPrice = sharedPreferencesHelper.getTotalPrice();
                NumberFormat moneyFormatTotalPrice = NumberFormat.getCurrencyInstance(ptBrTotalprice);

                total.setText(moneyFormatTotalPrice.format(totalPrice));
            }
        });
    }

    @Override
    public int getItemCount() { return products.size(); }

    /**
     * Holds one row's view lookups so binding doesn't repeat findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public TextView tvDescription;
        public TextView tvAmount;
        public ImageView ivImage;
        public ImageButton btnRemove;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            ivImage = itemView.findViewById(R.id.ivImage);
            btnRemove = itemView.findViewById(R.id.btnRemove);
        }
    }
}
