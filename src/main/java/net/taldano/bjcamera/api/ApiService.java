/*
 * Retrofit interface for the backend at AppConfig.BASE_URL. Every call is keyed by the user id,
 * and Gson maps the JSON answers onto the model classes. getInstance hands out one shared
 * instance, built on first use in the nested Holder class. Each method returns a Call that the
 * caller still has to execute or enqueue.
 */
package net.taldano.bjcamera.api;

import net.taldano.bjcamera.AppConfig;
import net.taldano.bjcamera.model.ConfigResp;
import net.taldano.bjcamera.model.PayListResp;
import net.taldano.bjcamera.model.PayStatusResp;
import net.taldano.bjcamera.model.WXCodeResp;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The backend's calls. Prices are in fen.
 */
public interface ApiService {

    @GET("config")
    Call<ConfigResp> getConfig(@Query("uid") String uid, @Query("version") String version, @Query("channel") String channel);

    @GET("payStatus")
    Call<PayStatusResp> getPayStatus(@Query("uid") String uid);

    @FormUrlEncoded
    @POST("createOrder")
    Call<WXCodeResp> createOrder(@Field("uid") String uid, @Field("price") int price);

    @GET("payList")
    Call<PayListResp> getPayList(@Query("uid") String uid);

    static ApiService getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The JVM initialises this class, and so builds the Retrofit instance, only on the first
     * getInstance call, and does so once even across threads.
     */
    class Holder {
        /**
         * The base URL ends in "/", as Retrofit requires, so relative paths such as "config"
         * resolve under it.
         */
        static final ApiService INSTANCE = new Retrofit.Builder()
                .baseUrl(AppConfig.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
