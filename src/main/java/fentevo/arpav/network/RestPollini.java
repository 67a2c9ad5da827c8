/*
 * Simple XML mapping of the feed returned by APIXml.getPollini. The POLLINI root lists Stazione
 * elements, each station lists Particella elements, and each particle lists Giorno entries. All
 * values are attributes kept as strings. Unlike the other XML feeds, several lists and attributes
 * here are required, so a missing required attribute or list fails the whole parse rather than
 * leaving a null.
 */
package fentevo.arpav.network;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/*
Classi utilizzate per la mappatura dell'XML utilizzato per costruire il bollettino relativo ai pollini,
in base al servizio di bollettinistica fornito da ARPAV
 */
public interface RestPollini {
    @Root(name = "POLLINI",strict = false)
    class Pollini implements RestObject{
        /**
         * Not bound to XML; only setDataEmissione fills it.
         */
        String dataEmissione;
        public String getDataEmissione() {
            return dataEmissione;
        }

        public void setDataEmissione(String dataEmissione) {
            this.dataEmissione = dataEmissione;
        }
        /**
         * Required inline list of STAZIONE elements placed directly under the root.
         */
        @ElementList(inline = true)
        List<Stazione> stazioni;
        public List<Stazione> getStazioni() {
            return stazioni;
        }
    }

    @Root(name = "STAZIONE",strict = false )
    class Stazione {
        /**
         * Both station attributes are optional and may be null, while the particelle list below is
         * required.
         */
        @Attribute(name = "cod_stazione", required = false)
        String cod;
        public String getCod() {
            return cod;
        }

        @Attribute(name = "nome_stazione", required = false)
        String nome;
        public String getNome() {
            return nome;
        }

        @ElementList(inline = true)
        List<Particella> particelle;
        public List<Particella> getParticelle() {
            return particelle;
        }
    }

    @Root(name = "PARTICELLA", strict = false)
    class Particella {
        /**
         * cod_part and nome_part are required attributes; a PARTICELLA missing either one fails
         * the parse.
         */
        @Attribute(name = "cod_part")
        String cod;
        public String getCod() {
            return cod;
        }

        @Attribute(name = "nome_part")
        String nome;
        public String getNome() {
            return nome;
        }

        @ElementList(inline = true)
        ArrayList<Giorno> giorni;
        public ArrayList<Giorno> getGiorni() {
            return giorni;
        }
    }

    @Root(name = "GIORNO", strict = false)
    class Giorno {
        @Attribute(name = "data")
        String data;
        public String getData() {
            return data;
        }

        @Attribute(name = "valore")
        String valore;
        public String getValore() {
            return valore;
        }

        /**
         * data, valore and concentrazione are required; previsione and avviso may be absent and
         * then stay null.
         */
        @Attribute(name = "concentrazione")
        String concentrazione;
        public String getConcentrazione() {
            return concentrazione;
        }

        @Attribute(name = "previsione", required = false)
        String previsione;
        public String getPrevisione() {
            return previsione;
        }

        @Attribute(name = "avviso", required = false)
        String avviso;
        public String getAvviso() {
            return avviso;
        }
    }

}
