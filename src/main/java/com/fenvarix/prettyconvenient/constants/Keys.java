package com.fenvarix.prettyconvenient.constants;

/**
 * Keys of the shop's JSON and of the maps the screens build from it.
 */
public class Keys {
    public static final String category_id = "category_id";
    public static final String category_name = "category_name";
    public static final String product_id = "product_id";
    public static final String thumb = "thumb";
    public static final String result = "result";
    public static final String heading_title = "heading_title";
    public static final String price = "price";
}
