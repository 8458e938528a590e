/*
 * Holds one store item. Name, price and image are set at construction, and the amount starts at 1.
 */
package com.peldara.launcher.Utils;

public class StoreProduct {

    private String name, image;
    private Double price;
    private int amount;

    public StoreProduct(String name, Double price, String image) {
        this.name = name;
        this.price = price;
        this.amount = 1;
        this.image = image;
    }


    public String getName() {
        return name;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     * Adds to the current amount rather than replacing it. For example, amount 1 followed by
     * setAmount(2) gives 3.
     */
    public void setAmount(int amount) {
        this.amount+=amount;
    }

    public int getAmount() {
        return amount;
    }

    public String getImage() {
        return image;
    }
}
