/*
 * Gson target for a category's product list. The two id fields are read from their snake_case JSON
 * keys through SerializedName, and the others by matching field name.
 */
package com.fenvarix.prettyconvenient.ProductModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A category's products: {"result":[{"product_id","name","thumb","href","subcategory_id"}]}.
 */
public class ProductModel {
    public List<Product> result;

    public static class Product {
        @SerializedName("product_id")
        public String productId;
        public String name;
        public String thumb;
        public String href;
        @SerializedName("subcategory_id")
        public String subcategoryId;
    }
}
