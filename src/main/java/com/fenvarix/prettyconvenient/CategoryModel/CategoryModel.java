package com.fenvarix.prettyconvenient.CategoryModel;

import java.util.List;

/**
 * The categories answer: {"result":[{"category_id":..,"name":..}]}.
 */
public class CategoryModel {
    public List<Result> result;
}
