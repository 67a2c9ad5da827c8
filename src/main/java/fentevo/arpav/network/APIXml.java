/*
 * Retrofit declarations for five XML feeds, each decoded by the Simple XML converter into the
 * matching Rest root class (RestStazioni, RestPrevisioni, RestPollini, RestNeve, RestIdro).
 * Leading-slash paths resolve from the base URL's host root, ignoring any path in it.
 */
package fentevo.arpav.network;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface APIXml {
    @Headers({"Content-Type: application/soap+xml", "Accept-Charset: utf-8"})
    @GET("/bollettini/meteo60gg/stazioni.xml")
    Call<RestStazioni.Stazioni> getStazioni();

    @Headers({"Content-Type: application/soap+xml", "Accept-Charset: utf-8"})
    @GET("/previsioni/it/xml/bollettino_utenti.xml")
    Call<RestPrevisioni.Previsioni> getPrevisioni();

    @Headers({"Content-Type: application/soap+xml", "Accept-Charset: utf-8"})
    @GET("/xmlfiles/pollini.xml")
    Call<RestPollini.Pollini> getPollini();

    @Headers({"Content-Type: application/soap+xml", "Accept-Charset: utf-8"})
    @GET("/neve_valanghe/it/xml/dolomiti_nevevalanghe.xml")
    Call<RestNeve.Previsioni> getNeve();

    @Headers({"Content-Type: application/soap+xml", "Accept-Charset: utf-8"})
    @GET("/upload_teolo/dati_xml/Ultime48ore.xml")
    Call<RestIdro.Idro> getIdro();
}
