/*
 * Wraps the private "sharedPrefs" preferences file. It stores a product list as Gson JSON under
 * "products", computes a total from that list, and offers plain string get, set and remove by key.
 * Writes use apply(), which persists asynchronously, while reads through the same
 * SharedPreferences see the new value at once.
 */
package com.peldara.launcher.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peldara.launcher.Utils.StoreProduct;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SharedPreferencesHelper {

    private Context context;
    private SharedPreferences sharedPreferences;

    public SharedPreferencesHelper(Context context) {
        this.context = context;

        this.sharedPreferences = this.context.getSharedPreferences(
                "sharedPrefs", Context.MODE_PRIVATE);
    }

    public void setProducts(ArrayList<StoreProduct> products) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();

        Gson gson = new Gson();
        String prod = gson.toJson(products);

        editor.putString("products", prod);
        editor.apply();
    }

    public ArrayList<StoreProduct> getProducts() {
        Gson gson = new Gson();
        // Null when no list was ever saved. Gson turns a null string into null, which is handled
        // below.
        String prod = this.sharedPreferences.getString("products", null);

        // TypeToken keeps the generic element type, so Gson builds StoreProduct objects and not
        // plain maps.
        Type type = new TypeToken<ArrayList<StoreProduct>>() {}.getType();
        ArrayList<StoreProduct> products = gson.fromJson(prod, type);

        // Verificando se não existe produtos
        if (products == null) {
            products = new ArrayList<StoreProduct>();
        }

        return products;
    }

    /**
     * Sums price × amount over the saved list. For example, 2 at 5.0 plus 1 at 3.0 gives 13.0, and
     * an empty list gives 0.0.
     */
    public Double getTotalPrice() {
        ArrayList<StoreProduct> products = this.getProducts();

        double total = 0;

        for (StoreProduct product : products) {
            total+=(product.getPrice() * product.getAmount());
        }

        return total;
    }

    public void setData(String label, String info) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();

        editor.putString(label, info);
        editor.apply();
    }

    public String getData(String label) {
        // Returns null when the key was never set or has been removed.
        return this.sharedPreferences.getString(label, null);
    }

    public void cleanData(String label) {
        this.sharedPreferences.edit().remove(label).apply();
    }

}
