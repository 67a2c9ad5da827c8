/*
 * Decodes the previsioni document into a tree. Previsioni holds a required bollettino and
 * data_emissione; the bulletin holds text sections and a list of Scadenza. Each Scadenza holds a
 * list of Area, and each Area holds an optional Icone group of six Icona images. Below those two
 * root children, every element and attribute is optional, so getters deeper in the tree can return
 * null. strict = false lets unmapped nodes pass without error.
 */
package fentevo.arpav.network;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/*
Classi utilizzate per la mappatura dell'XML utilizzato per costruire il bollettino relativo al pericolo nevioso
per valanghe, in base al servizio di bollettinistica fornito da ARPAV
 */
public interface RestNeve {
    @Root(name = "previsioni",strict = false)
    class Previsioni  implements  RestObject{
        /**
         * Both children are required: a document without bollettino or data_emissione fails to
         * parse.
         */
        @Element(name = "bollettino")
        Bollettino  bollettino;
        @Element(name = "data_emissione")
        DataEmissione dataEmissione;

        public DataEmissione getDataEmissione() {
            return dataEmissione;
        }


        public Bollettino getBollettino() {
            return bollettino;
        }
    }

    @Root(name = "data_emissione",strict = false)
    class DataEmissione {
        /**
         * Read from the date attribute of data_emissione, not from its text; null when the
         * attribute is missing.
         */
        @Attribute(name = "date", required = false)
        String date;

        public String getDate() {
            return date;
        }

        public void setDate(String data) {
            this.date = data;
        }
    }

    @Root(name = "bollettino",strict = false)
    class Bollettino {
        /**
         * Inline list of scadenza elements directly under bollettino; it is null, not empty, when
         * there are none.
         */
        @ElementList(inline = true, required = false)
        ArrayList<Scadenza> scadenze;
        public ArrayList<Scadenza> getScadenze() {
            return scadenze;
        }

        @Element(name = "situazione", required = false)
        String situazione;
        @Element(name = "previsione", required = false)
        String previsione;
        @Element(name = "indicazioni", required = false)
        String indicazioni;
        @Element(name="previsore",required =  false)
        String previsore;

        public String getSituazione() {
            return situazione;
        }

        public String getPrevisione() {
            return previsione;
        }

        public String getIndicazioni() {
            return indicazioni;
        }

        public String getPrevisore() {
            return previsore;
        }
    }

    @Root(name = "scadenza",strict = false)
    class Scadenza {
        /**
         * data comes from the scadenza attribute; its aree list is inline and stays null when the
         * scadenza has no area children.
         */
        @Attribute(name = "data", required = false)
        String data;
        public String getData() {
            return data;
        }

        @ElementList(inline = true, required = false)
        ArrayList<Area> aree;
        public ArrayList<Area> getAree() {
            return aree;
        }
    }

    @Root(name = "area", strict = false)
    class Area {
        /**
         * nome is an attribute of area, while the descriptive fields below are child elements; all
         * are kept as plain strings.
         */
        @Attribute(name = "nome", required = false)
        String nome;
        public String getNome() {
            return nome;
        }

        @Element(name = "pericolo", required = false)
        String pericolo;
        public String getPericolo() {
            return pericolo;
        }

        @Element(name = "neve_fresca", required = false)
        String neveFresca;
        public String getNeveFresca() {
            return neveFresca;
        }

        @Element(name = "luoghi_pericolosi", required = false)
        String luoghiPericolosi;
        public String getLuoghiPericolosi() {
            return luoghiPericolosi;
        }

        @Element(name = "quote", required = false)
        String quote;
        public String getQuote() {
            return quote;
        }

        @Element(name = "ambitidelpericolo", required = false)
        String ambitiDelPericolo;
        public String getAmbitiDelPericolo() {return ambitiDelPericolo;}

        @Element(name = "tipodivalanga", required = false)
        String tipoDiValanga;
        public String getTipoDiValanga() {return tipoDiValanga;}

        /**
         * Nested icone element mapped to Icone; it is null when the area has none, so callers
         * reach an image only through two null checks.
         */
        @Element(name = "icone", required = false)
        Icone icone;
        public Icone getIcone() {return icone;}
    }


    @Root(name = "icone", strict = false)
    class Icone {

        @Element(name = "DANGER",required = false)
        Icona danger;
        public Icona getDanger() {
            return danger;
        }

        @Element(name = "QUOTE",required = false)
        Icona quote;
        public Icona getQuote() {return quote;}

        @Element(name = "VERSANTI",required = false)
        Icona versanti;
        public Icona getVersanti() {return versanti;}

        @Element(name = "TIPO",required = false)
        Icona tipo;
        public Icona getTipo() {return tipo;}

        @Element(name = "TEMPERATURE",required = false)
        Icona temperature;
        public Icona getTemperature() {return temperature;}

        @Element(name = "METEO",required = false)
        Icona meteo;
        public Icona getMeteo() {return meteo;}

    }

    @Root(strict = false)
    class Icona{
        /**
         * Only the image attribute is read; element text and other attributes are ignored under
         * strict = false.
         */
        @Attribute(name="image",required = false)
        String image;

        public String getImage() {return image;}
    }
}
