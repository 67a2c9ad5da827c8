/*
 * Simple XML mapping of the feed returned by APIXml.getIdro. The ULTIMEORE root holds header text
 * and a flat list of Stazione elements. Each station holds Sensore elements, and each sensor wraps
 * its readings as Valore items inside a DATIORARI element. strict = false on every class makes the
 * parser skip elements and attributes not mapped here.
 */
package fentevo.arpav.network;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/*
 Classi utilizzate per la mappatura dell'XML con i dati delle stazioni e dei sensori delle ultime ore
 * */
public interface RestIdro {
    @Root(name = "ULTIMEORE",strict = false)
    class Idro implements RestObject {
        /**
         * Not bound to any XML node, so the parser leaves it null; it holds only what
         * setDataEmissione is given.
         */
        String dataEmissione;
        public String getDataEmissione() {
            return dataEmissione;
        }
        public void setDataEmissione(String dataEmissione) {
            this.dataEmissione = dataEmissione;
        }

        /**
         * These header elements omit required = false, so a document missing any of them fails to
         * parse instead of yielding nulls.
         */
        @Element(name = "INIZIO")
        String inizio;
        @Element(name = "FINE")
        String fine;
        @Element(name = "PROJECTION")
        String projection;
        public String getInizio() {
            return inizio;
        }
        public String getFine() {
            return fine;
        }
        public String getProjection() {
            return projection;
        }

        @Element(name = "NOTE")
        String note;
        public String getNote() {
            return note;
        }

        @Element(name = "FORNITORE")
        String fornitore;
        public String getFornitore() {
            return fornitore;
        }

        @Element(name = "LICENZA")
        String licenza;
        public String getLicenza() {
            return licenza;
        }

        @Element(name = "PERIODO")
        String periodo;
        public String getPeriodo() {
            return periodo;
        }

        @Element(name = "ISTANTERUN")
        String istante;
        public String getIstante() {
            return istante;
        }

        @ElementList(inline = true)
        List<Stazione> stazioni;
        public List<Stazione> getStazioni() {
            return stazioni;
        }

    }

    /**
     * Every child here is optional, so any getter may return null; sensori stays null when a
     * station has no SENSORE elements.
     */
    @Root(name = "STAZIONE",strict = false)
    class Stazione {
        @Element(name = "ID", required = false)
        String id;
        public String getId() {
            return id;
        }

        @Element(name = "NOME", required = false)
        String nome;
        public String getNome() {
            return nome;
        }

        @Element(name = "BACINO", required = false)
        String bacino;
        public String getBacino() {
            return bacino;
        }

        @Element(name = "X", required = false)
        String x;
        public String getX() {
            return x;
        }

        @Element(name = "Y", required = false)
        String y;
        public String getY() {
            return y;
        }

        @Element(name = "QUOTA", required = false)
        String quota;
        public String getQuota() {
            return quota;
        }

        @ElementList(inline = true, required = false)
        List<Sensore> sensori;
        public List<Sensore> getSensori() {
            return sensori;
        }
    }

    @Root(name = "SENSORE",strict = false )
    class Sensore {
        @Element(name = "ID", required = false)
        String id;
        public String getId() {
            return id;
        }

        @Element(name = "NOME", required = false)
        String nome;
        public String getNome() {
            return nome;
        }

        @Element(name = "UNITAMISURA", required = false)
        String uniteMisura;
        public String getUniteMisura() {
            return uniteMisura;
        }

        @Element(name = "TIPO", required = false)
        String tipo;
        public String getTipo() {
            return tipo;
        }

        @Element(name = "NOTE", required = false)
        String note;
        public String getNote() {
            return note;
        }

        /**
         * Not inline: VALORE entries are read from inside a wrapping DATIORARI element, and the
         * list stays null when that wrapper is absent.
         */
        @ElementList(name = "DATIORARI", required = false)
        ArrayList<Valore> datiOrari;
        public ArrayList<Valore> getDatiOrari() {
            return datiOrari;
        }

        /**
         * Constant strings kept alongside the sensor fields; they are not bound to the XML.
         */
        public static final String TEMPARIA = "TEMPARIA";
        public static final String LIVIDRO = "LIVIDRO";
        public static final String PREC = "PREC";
    }

    @Root(name = "VALORE",strict = false )
    class Valore {
        /**
         * istante comes from the element's attribute and valore from its text; both stay strings
         * and may be null.
         */
        @Attribute(name = "istante", required = false)
        String istante;
        public String getIstante() {
            return istante;
        }

        @Text(required = false)
        String valore;
        public String getValore() {
            return valore;
        }
    }
}
