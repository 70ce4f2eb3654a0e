package com.fenvarix.prettyconvenient.CategoryModel;

import com.google.gson.annotations.SerializedName;

/**
 * One category of the categories answer.
 */
public class Result {
    @SerializedName("category_id")
    public String categoryId;
    public String name;
}
