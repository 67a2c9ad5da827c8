/*
 * Maps the daily station list XML, whose root is GIORNALIERI, into a header of provider and run
 * metadata plus a list of Stazione entries. The header elements are all required, so a document
 * missing any of them fails to deserialize, while every station field is optional and is left null
 * when absent. All values, including coordinates and altitude, are kept as raw strings with no
 * parsing.
 */
package fentevo.arpav.network;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

public interface RestStazioni {

    /**
     * strict=false lets elements not mapped here appear in the document without causing an error.
     */
    @Root(name = "GIORNALIERI", strict = false)
    class Stazioni implements RestObject {
        /**
         * Inline: STAZIONE elements appear directly under the root, mixed in with the header
         * elements.
         */
        @ElementList(inline = true)
        List<Stazione> stazioni;

        @Element(name = "FORNITORE")
        String fornitore;
        @Element(name = "ISTANTERUN")
        String istante;
        @Element(name = "NOTE")
        String note;
        @Element(name = "LICENZA")
        String licenza;
        @Element(name = "PERIODO")
        String periodo;
        @Element(name = "INIZIO")
        String inizio;
        @Element(name = "FINE")
        String fine;
        @Element(name = "PROJECTION")
        String projection;


        public String getFornitore() {
            return fornitore;
        }

        public String getIstante() {
            return istante;
        }

        public String getNote() {
            return note;
        }

        public String getLicenza() {
            return licenza;
        }

        public String getPeriodo() {
            return periodo;
        }

        public String getInizio() {
            return inizio;
        }

        public String getFine() {
            return fine;
        }

        public String getProjection() {
            return projection;
        }


        public List<Stazione> getStazioni() {
            return stazioni;
        }
    }

    @Root(name = "STAZIONE", strict = false)
    class Stazione {
        /**
         * Optional, so a station lacking this element still parses, with the field left null.
         */
        @Element(name = "IDSTAZ", required = false)
        String id;
        @Element(name = "NOME", required = false)
        String nome;
        /**
         * Kept as text, so callers that need numeric coordinates must parse them and handle null
         * themselves.
         */
        @Element(name = "X", required = false)
        String x;
        @Element(name = "Y", required = false)
        String y;
        @Element(name = "QUOTA", required = false)
        String quota;
        @Element(name = "TIPOSTAZ", required = false)
        String tipo;
        @Element(name = "PROVINCIA", required = false)
        String provincia;
        @Element(name = "COMUNE", required = false)
        String comune;
        @Element(name = "LINKSTAZ", required = false)
        String link;

        public String getId() {
            return id;
        }

        public String getNome() {
            return nome;
        }

        public String getX() {
            return x;
        }

        public String getY() {
            return y;
        }

        public String getQuota() {
            return quota;
        }

        public String getTipo() {
            return tipo;
        }

        public String getProvincia() {
            return provincia;
        }

        public String getComune() {
            return comune;
        }

        public String getLink() {
            return link;
        }
    }
}
