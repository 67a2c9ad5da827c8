/*
 * Retrofit declaration for the radar overlay list; the leading slash resolves the path from the
 * base URL's host root.
 */
package fentevo.arpav.network;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface APIRadar {
    @Headers({"Content-Type: application/json","Accept-Charset: utf-8"})
    @GET("/public/overlays/25")
    Call<List<RestRadar.RadarImage>> getRadar();
}
