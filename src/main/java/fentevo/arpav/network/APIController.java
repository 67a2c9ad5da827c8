/*
 * Builds and caches one Retrofit service per backend. XML bulletins are parsed with Simple XML,
 * and air-quality and radar data are parsed with Gson. Each getter builds its Retrofit instance on
 * the first call, reading the base URL from FirebaseManager. It then creates the service interface
 * once and returns that same object on every later call.
 */
package fentevo.arpav.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import fentevo.arpav.firebase.FirebaseManager;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class APIController {
    public static final String API_ENDPOINT_XML="http://www.arpa.veneto.it/";
    public static final String API_ENDPOINT_RADAR="http://radaralert.arpa.veneto.it/";
    public static final String API_ENDPOINT_ARIA="http://203.0.113.81/";

    /**
     * Connect timeout in seconds, applied only to the XML client; the air-quality and radar
     * adapters use Retrofit's default OkHttp client.
     */
    public static final int TIMEOUT = 20;

    private static Retrofit restAdapterXml;
    private static Retrofit restAdapterAria;
    private static Retrofit restAdapterRadar;
    private static APIXml apiXml;
    private static APIAria apiAria;
    private static APIRadar apiRadar;

    public static APIXml getAPIXmlSharedInstance(){
        // The base URL is read only here, on first use; later changes to the endpoint in
        // FirebaseManager do not reach an adapter that is already built.
        if(restAdapterXml==null) {
            OkHttpClient client=new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .build();
            restAdapterXml = new Retrofit.Builder()
                    .baseUrl(FirebaseManager.getInstance().endpointXml())
                    .client(client)
                    .addConverterFactory(SimpleXmlConverterFactory.create())
                    .build();
        }
        // Checked separately from the adapter, so the service proxy is created once and then
        // shared by every caller.
        if(apiXml==null) {
            apiXml = restAdapterXml.create(APIXml.class);
        }
        return apiXml;
    }
    public static APIAria getAPIAriaSharedInstance(){
        if(restAdapterAria==null) {
            restAdapterAria = new Retrofit.Builder()
                    .baseUrl(FirebaseManager.getInstance().endpointAria())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        if(apiAria==null) {
            apiAria = restAdapterAria.create(APIAria.class);
        }
        return apiAria;
    }
    public static APIRadar getAPIRadarSharedInstance(){
        if(restAdapterRadar==null) {
            restAdapterRadar = new Retrofit.Builder()
                    .baseUrl(FirebaseManager.getInstance().endpointRadar())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        if(apiRadar==null) {
            apiRadar = restAdapterRadar.create(APIRadar.class);
        }
        return apiRadar;
    }
}
