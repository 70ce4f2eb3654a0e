/*
 * A mutable cart line: a product's id, name, image and unit price, plus the quantity ordered. Line
 * totals are computed elsewhere as price times quantity, and Globals matches lines by id.
 */
package com.fenvarix.prettyconvenient.products;

/**
 * One cart line: a product, its unit price and the quantity.
 */
public class ProductObj {
    private String id;
    private String name;
    private String image1;
    /**
     * Unit price, not the line total.
     */
    private float price;
    private int quantity;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
