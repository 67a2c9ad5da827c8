/*
 * Holds radar data. Radar is a plain container for an issue time and a list of RadarImage entries
 * that the caller fills through setters. RadarImage carries Gson annotations that bind each field
 * to a JSON key. Both implement RestObject, so they can be used wherever that type is expected.
 */
package fentevo.arpav.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RestRadar {

    public static class Radar implements RestObject {

        /**
         * Has no Gson annotations, unlike the RadarImage fields.
         */
        String dataEmissione;

        /**
         * Starts as an empty list, so getRadarImages returns an empty list rather than null until
         * setRadarImages replaces it.
         */
        private List<RadarImage> radarImages = new ArrayList<>();


        public String getDataEmissione() {
            return dataEmissione;
        }

        public void setDataEmissione(String dataEmissione) {
            this.dataEmissione = dataEmissione;
        }


        public List<RadarImage> getRadarImages() {
            return radarImages;
        }

        public void setRadarImages(List<RadarImage> radarImages) {
            this.radarImages = radarImages;
        }

    }

    /**
     * A non-static inner class, so creating one from Java code needs an enclosing RestRadar
     * instance.
     */
    public class RadarImage implements RestObject {

        /**
         * Expose only has an effect when Gson is built with excludeFieldsWithoutExposeAnnotation;
         * SerializedName fixes the JSON key whatever the field is named.
         */
        @Expose
        @SerializedName("data")
        private String data;
        @Expose
        @SerializedName("imgData")
        private String imgData;
        @Expose
        @SerializedName("mosaico")
        private String mosaico;
        @Expose
        @SerializedName("fulmini")
        private String fulmini;

        /**
         * @return The data
         */
        public String getData() {
            return data;
        }

        /**
         * @param data The data
         */
        public void setData(String data) {
            this.data = data;
        }

        /**
         * @return The imgData
         */
        public String getImgData() {
            return imgData;
        }

        /**
         * @param imgData The imgData
         */
        public void setImgData(String imgData) {
            this.imgData = imgData;
        }

        /**
         * @return The mosaico
         */
        public String getMosaico() {
            return mosaico;
        }

        /**
         * @param mosaico The mosaico
         */
        public void setMosaico(String mosaico) {
            this.mosaico = mosaico;
        }

        /**
         * @return The fulmini
         */
        public String getFulmini() {
            return fulmini;
        }

        /**
         * @param fulmini The fulmini
         */
        public void setFulmini(String fulmini) {
            this.fulmini = fulmini;
        }

    }
}
