/*
 * Declares the Retrofit calls the app makes, each returning an RxJava 1 Observable that sends its
 * request when subscribed. Every call takes a full URL through @Url instead of a fixed path, along
 * with Signature and Timestamp header values that the caller must supply. Form-encoded POSTs add
 * their fields to the request body, and JsonObject results stay as raw Gson trees for the caller
 * to read.
 */
package com.fenvarix.prettyconvenient.retrofitNetworking;

import com.google.gson.JsonObject;
import com.fenvarix.prettyconvenient.CategoryModel.CategoryModel;
import com.fenvarix.prettyconvenient.ProductModel.ProductModel;

import java.util.HashMap;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

public interface FormRestService {
    /**
     * POST with no form fields, so only the URL and the two headers are sent; the response is
     * converted to CategoryModel.
     */
    @POST
    Observable<CategoryModel> getCategories(@Url String url,@Header("Signature")String signature,
                                            @Header("Timestamp")String timeStamp);

    @POST
    @FormUrlEncoded
    Observable<ProductModel> getCategoryProducts(@Url String url,@Header("Signature")String signature,
                                                 @Header("Timestamp")String timeStamp,@Field("customer_id")
                                                         String customerId);

    /**
     * GET, so there is no body; the reply is kept as a Gson JsonObject.
     */
    @GET
    Observable<JsonObject> get_states(@Url String url, @Header("Signature")String signature, @Header("Timestamp")String
            timestamp);

    @FormUrlEncoded
    @POST
    Observable<JsonObject> register(@Url String url, @Header("Signature") String signature, @Header("Timestamp")
    String timestamp,@Field("salon_id") String salon_id, @Field("firstname") String firstname,@Field("lastname") String lastname,
                                    @Field("telephone") String telephone,@Field("email") String email,@Field("password") String password,
                                    @Field("address_1") String address_1,@Field("city") String city,@Field("postcode") String postcode,
                                    @Field("zone_id") String zone_id);


    /**
     * Each entry of paramsMap becomes one form field, so the caller decides which fields are sent;
     * Retrofit throws if a key or value is null.
     */
    @FormUrlEncoded
    @POST
    Observable<JsonObject> order_place(@Url String postUrl,@Header("Signature")String signature, @Header("Timestamp")String
            timestamp,@FieldMap HashMap<String,String> paramsMap);

    /**
     * Same shape as order_place: the two headers plus a field map built by the caller.
     */
    @FormUrlEncoded
    @POST
    Observable<JsonObject> do_payment(@Url String postUrl,@Header("Signature")String signature, @Header("Timestamp")String
            timestamp,@FieldMap HashMap<String,String> paramsMap);

    /**
     * The description argument goes out under the field name text.
     */
    @FormUrlEncoded
    @POST
    Observable<JsonObject> submitReview(@Url String postUrl,@Header("Signature")String signature, @Header("Timestamp")String
            timestamp, @Field("name") String name,@Field("text") String description,@Field("rating") String rating);



}
