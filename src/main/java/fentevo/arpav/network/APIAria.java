/*
 * Retrofit declarations for the three air-quality JSON files; these relative paths are appended to
 * the base URL that APIController supplies.
 */
package fentevo.arpav.network;

import retrofit2.Call;
import retrofit2.http.GET;

public interface APIAria {
    @GET("aria-json/exported/aria/coords.json")
    Call<RestAria.Coords> getAriaCoords();

    @GET("aria-json/exported/aria/stats.json")
    Call<RestAria.Stats> getAriaStats();

    @GET("aria-json/exported/aria/data.json")
    Call<RestAria.Data> getAriaData();
}
