/*
 * Gson mapping classes for the three air-quality JSON responses declared in APIAria: Coords lists
 * station positions, Stats lists station naming and location fields, and Data lists each station's
 * measurement groups. Each station type carries codseqst, the only field they all share.
 * DataStazioni also has slots for its own Coordinate and StatsStazioni, which carry no
 * @SerializedName. getPm10 and getOzono pick one usable series out of a station's measurement
 * groups. The three response roots implement RestObject and carry an unannotated dataEmissione
 * with a setter.
 */
package fentevo.arpav.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/* 
Classi utilizzate per la mappatura della risposta Json relativa allo stato di qualità dell'aria
* */
public class RestAria {
    /**
     * One station's entry in the Data response: codseqst identifies it and misurazioni holds its
     * measurement groups.
     */
    public class DataStazioni {

        @SerializedName("codseqst")
        @Expose
        private String codseqst;
        /**
         * getPm10 and getOzono iterate this list directly, so it must not be null when they are
         * called.
         */
        @SerializedName("misurazioni")
        @Expose
        private List<RestAria.Misurazioni> misurazioni = new ArrayList<>();
        private RestAria.Coordinate coordinate;
        private RestAria.StatsStazioni statsStazioni;

        public String getCodseqst() {
            return codseqst;
        }

        public void setCodseqst(String codseqst) {
            this.codseqst = codseqst;
        }

        public List<RestAria.Misurazioni> getMisurazioni() {
            return misurazioni;
        }

        public void setMisurazioni(List<RestAria.Misurazioni> misurazioni) {
            this.misurazioni = misurazioni;
        }
        public Coordinate getCoordinate() {
            return coordinate;
        }

        public void setCoordinate(RestAria.Coordinate coordinate) {
            this.coordinate = coordinate;
        }

        public StatsStazioni getStatsStazioni() {
            return statsStazioni;
        }

        public void setStatsStazioni(RestAria.StatsStazioni statsStazioni) {
            this.statsStazioni = statsStazioni;
        }

        /**
         * Walks misurazioni in order and returns the pm10 list of the first group whose pm10 is
         * non-null and non-empty; for example, groups [{pm10: []}, {pm10: [a, b]}] give [a, b].
         * Returns null when misurazioni is empty or no group has PM10 values, so callers must
         * check for null. The returned list is the group's own field, so changing it alters the
         * stored data.
         */
        public ArrayList<Misurazione>getPm10(){
            Iterator<RestAria.Misurazioni> i= getMisurazioni().iterator();
            while(i.hasNext()){
                Misurazioni dl=i.next();
                if(dl.getPm10()!=null && !dl.getPm10().isEmpty()){
                    return dl.getPm10();
                }
            }
            return null;
        }
        /**
         * Same first-non-empty scan as getPm10, but over the ozono lists; groups that only hold
         * PM10 are skipped, and null means no ozone series was found.
         */
        public ArrayList<Misurazione> getOzono(){
            Iterator<RestAria.Misurazioni> i= getMisurazioni().iterator();
            while(i.hasNext()){
                Misurazioni dl=i.next();
                if(dl.getOzono()!=null && !dl.getOzono().isEmpty()){
                    return dl.getOzono();
                }
            }
            return null;
        }

    }

    /**
     * One measurement group; either list may be empty, which the DataStazioni scans treat the same
     * as missing.
     */
    public class Misurazioni {
        @SerializedName("ozono")
        @Expose
        private ArrayList<RestAria.Misurazione> ozono = new ArrayList<>();

        @SerializedName("pm10")
        @Expose
        private ArrayList<RestAria.Misurazione> pm10 = new ArrayList<>();

        public ArrayList<RestAria.Misurazione> getOzono() {
            return ozono;
        }

        public void setOzono(ArrayList<RestAria.Misurazione> ozono) {
            this.ozono = ozono;
        }

        public ArrayList<RestAria.Misurazione> getPm10() {
            return pm10;
        }

        public void setPm10(ArrayList<RestAria.Misurazione> pm10) {
            this.pm10 = pm10;
        }
    }

    /**
     * A single reading: data and mis are kept as plain strings, so any parsing into numbers or
     * dates is left to the caller.
     */
    public class Misurazione {
        @SerializedName("data")
        @Expose
        private String data;
        @SerializedName("mis")
        @Expose
        private String mis;

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getMis() {
            return mis;
        }

        public void setMis(String mis) {
            this.mis = mis;
        }
    }

    /**
     * Root of the coords response: one Coordinate entry per station.
     */
    public class Coords implements RestObject {
        String dataEmissione;
        @SerializedName("coordinate")
        @Expose
        private List<RestAria.Coordinate> coordinate = new ArrayList<>();
        public List<RestAria.Coordinate> getCoordinate() {
            return coordinate;
        }

        public void setCoordinate(List<RestAria.Coordinate> coordinate) {
            this.coordinate = coordinate;
        }


        public String getDataEmissione() {
            return dataEmissione;
        }

        public void setDataEmissione(String dataEmissione) {
            this.dataEmissione = dataEmissione;
        }
    }

    /**
     * Root of the stats response: one StatsStazioni entry per station, each carrying codseqst.
     */
    public class Stats implements RestObject {
        String dataEmissione;
        @SerializedName("stazioni")
        @Expose
        private List<RestAria.StatsStazioni> stazioni = new ArrayList<>();
        public List<RestAria.StatsStazioni> getStazioni() {
            return stazioni;
        }
        public void setStazioni(List<RestAria.StatsStazioni> stazioni) {
            this.stazioni = stazioni;
        }

        public String getDataEmissione() {
            return dataEmissione;
        }

        public void setDataEmissione(String dataEmissione) {
            this.dataEmissione = dataEmissione;
        }
    }

    /**
     * Position of one station; lat and lon are kept as strings, so a caller converting them must
     * handle a missing or malformed value.
     */
    public class Coordinate {
        @SerializedName("codseqst")
        @Expose
        private String codseqst;
        @SerializedName("lat")
        @Expose
        private String lat;
        @SerializedName("lon")
        @Expose
        private String lon;

        public String getCodseqst() {
            return codseqst;
        }

        public void setCodseqst(String codseqst) {
            this.codseqst = codseqst;
        }

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getLon() {
            return lon;
        }

        public void setLon(String lon) {
            this.lon = lon;
        }

    }

    /**
     * Root of the data response: one DataStazioni entry per station.
     */
    public class Data implements RestObject {
        String dataEmissione;
        @SerializedName("stazioni")
        @Expose
        private List<RestAria.DataStazioni> stazioni = new ArrayList<>();
        public List<RestAria.DataStazioni> getStazioni() {
            return stazioni;
        }

        public void setStazioni(List<RestAria.DataStazioni> stazioni) {
            this.stazioni = stazioni;
        }

        public String getDataEmissione() {
            return dataEmissione;
        }

        public void setDataEmissione(String dataEmissione) {
            this.dataEmissione = dataEmissione;
        }
    }

    /**
     * Station naming and location fields; every field is a plain string and stays null when its
     * key is absent.
     */
    public class StatsStazioni {
        @SerializedName("comune")
        @Expose
        private String comune;
        @SerializedName("nome")
        @Expose
        private String nome;
        @SerializedName("localita")
        @Expose
        private String localita;
        @SerializedName("codseqst")
        @Expose
        private String codseqst;
        @SerializedName("provincia")
        @Expose
        private String provincia;
        @SerializedName("tipozona")
        @Expose
        private String tipozona;

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getLocalita() {
            return localita;
        }

        public void setLocalita(String localita) {
            this.localita = localita;
        }

        public String getComune() {
            return comune;
        }

        public void setComune(String comune) {
            this.comune = comune;
        }

        public String getProvincia() {
            return provincia;
        }

        public void setProvincia(String provincia) {
            this.provincia = provincia;
        }

        public String getTipozona() {
            return tipozona;
        }

        public void setTipozona(String tipozona) {
            this.tipozona = tipozona;
        }

        public String getCodseqst() {
            return codseqst;
        }

        public void setCodseqst(String codseqst) {
            this.codseqst = codseqst;
        }
    }
}
