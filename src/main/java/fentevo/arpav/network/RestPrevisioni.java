/*
 * Maps the forecast XML into Simple XML classes: a root Previsioni holds text bulletins
 * (Bollettino, split into Giorno days with images) and per-zone meteograms (Meteogramma, split
 * into Scadenza time slots carrying Previsione values). Since every class uses strict=false,
 * unknown XML elements and attributes are ignored, while any non-optional element or attribute
 * that is missing makes parsing fail. Meteogramma groups its flat slot list into up to five days,
 * where days one to three take one or two slots depending on whether a slot's data mentions
 * "mattina", and days four and five take one slot each.
 */
package fentevo.arpav.network;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import fentevo.arpav.utils.Utils;

public interface RestPrevisioni {

    @Root(name = "previsioni", strict = false)
    class Previsioni implements RestObject {
        /**
         * Without inline, the list is read from a wrapper element with this name whose children
         * are the entries.
         */
        @ElementList(name = "bollettini")
        List<Bollettino> bollettini;
        @ElementList(name = "meteogrammi")
        List<Meteogramma> meteogrammi;
        /**
         * Required, so a document without data_emissione fails to deserialize.
         */
        @Element(name = "data_emissione")
        DataEmissione dataEmissione;

        public DataEmissione getDataEmissione() {
            return dataEmissione;
        }

        public void setDataEmissione(DataEmissione dataEmissione) {
            this.dataEmissione = dataEmissione;
        }

        public List<Meteogramma> getMeteogrammi() {
            return meteogrammi;
        }

        public List<Bollettino> getBollettini() {
            return bollettini;
        }
    }

    @Root(name = "data_emissione", strict = false)
    class DataEmissione {
        @Attribute(name = "date")
        String date;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }

    @Root(name = "bollettino", strict = false)
    class Bollettino {
        @Element(name = "evoluzionegenerale", required = false)
        String evoluzioneGenerale;
        @Element(name = "fenomeniparticolari", required = false)
        String fenomeniParticolari;
        @Element(name = "avviso", required = false)
        String avviso;
        /**
         * Inline: giorno elements sit directly under bollettino with no wrapper element.
         */
        @ElementList(inline = true)
        ArrayList<Giorno> giorni;
        @Attribute(name = "bollettinoid", required = false)
        String id;
        @Attribute(name = "name", required = false)
        String name;
        @Attribute(name = "title", required = false)
        String title;

        public ArrayList<Giorno> getGiorni() {
            return giorni;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getEvoluzioneGenerale() {
            return evoluzioneGenerale;
        }

        public String getAvviso() {
            return avviso;
        }

        public String getFenomeniParticolari() {
            return fenomeniParticolari;
        }


        /**
         * Matches on the trimmed day attribute, ignoring case, and returns the first match, or
         * null when no day matches.
         */
        public Giorno getGiorno(String data) {
            for (Giorno giorno : getGiorni()) {
                if (giorno.getData().equalsIgnoreCase(data)) {
                    return giorno;
                }
            }
            return null;
        }
    }

    @Root(name = "giorno", strict = false)
    class Giorno {
        @ElementList(inline = true)
        ArrayList<Immagine> img;
        @Element(name = "text")
        String testo;
        @Attribute(name = "data")
        String data;

        /**
         * Trimmed so that spaces around the attribute value do not break the comparison in
         * getGiorno.
         */
        public String getData() {
            return data.trim();
        }

        public String getTesto() {
            return testo;
        }

        public ArrayList<Immagine> getImg() {
            return img;
        }
    }

    @Root(name = "img", strict = false)
    class Immagine {
        @Attribute(name = "src")
        String src;
        @Attribute(name = "caption")
        String caption;

        public String getSrc() {
            return src;
        }

        public String getCaption() {
            return caption;
        }
    }

    @Root(name = "meteogramma", strict = false)
    class Meteogramma {
        @Attribute(name = "zoneid")
        String zoneId;
        @Attribute(name = "name")
        String name;
        @ElementList(inline = true)
        ArrayList<Scadenza> scadenze;

        // Each day takes the slots that follow those of the previous days
        public ArrayList<Scadenza> getDay(int day) {
            // Any day outside 0 to 4 yields an empty list rather than an error.
            switch (day) {
                case 0:
                    return getDayOne();
                case 1:
                    return getDayTwo();
                case 2:
                    return getDayThree();
                case 3:
                    return getDayFour();
                case 4:
                    return getDayFive();
                default:
                    return new ArrayList<>();
            }
        }


        /**
         * Takes slot 0, plus slot 1 when slot 0's data contains "mattina". Example: with slots
         * [mattina, pomeriggio, ...] it returns two slots; with a first slot of "pomeriggio" it
         * returns one. At least two slots are required even when only one is returned.
         */
        public ArrayList<Scadenza> getDayOne() {
            ArrayList<Scadenza> list = new ArrayList<>();
            if (getScadenze() == null || getScadenze().size() < 2) {
                return list;
            }

            Scadenza zero = getScadenze().get(0);
            Scadenza one = getScadenze().get(1);
            if (zero != null && one != null) {
                list.add(getScadenze().get(0));
            }

            String mattina = zero.getData();
            if (mattina.contains("mattina")) {
                list.add(getScadenze().get(1));
            }

            return list;
        }

        /**
         * Starts right after day one. Example: if day one took slots 0 and 1, this reads slots 2
         * and 3, and needs at least four slots in all.
         */
        public ArrayList<Scadenza> getDayTwo() {
            ArrayList<Scadenza> list = new ArrayList<>();
            ArrayList<Scadenza> prev = getDayOne();
            if (prev == null || prev.isEmpty()) {
                return list;
            }
            int size = prev.size();
            if (getScadenze() == null || getScadenze().size() < size + 2) {
                return list;
            }

            // Same rule as day one, shifted by the number of slots day one used.
            Scadenza zero = getScadenze().get(size);
            Scadenza one = getScadenze().get(size + 1);
            if (zero != null && one != null) {
                list.add(getScadenze().get(size));
            }
            String mattina = zero.getData();
            if (mattina.contains("mattina")) {
                list.add(getScadenze().get(size + 1));
            }
            return list;
        }

        /**
         * Recomputes days one and two from scratch to find its offset, so each later day repeats
         * all earlier work.
         */
        public ArrayList<Scadenza> getDayThree() {
            ArrayList<Scadenza> list = new ArrayList<>();
            ArrayList<Scadenza> prev = getDayTwo();
            if (prev == null || prev.isEmpty()) {
                return list;
            }
            // Example: with 8 slots where 0, 2 and 4 are "mattina", days one and two use 2 slots
            // each, so this starts at index 4.
            int size = getDayOne().size() + prev.size();
            if (getScadenze() == null || getScadenze().size() < size + 2) {
                return list;
            }

            Scadenza zero = getScadenze().get(size);
            Scadenza one = getScadenze().get(size + 1);
            if (zero != null && one != null) {
                list.add(getScadenze().get(size));
            }
            String mattina = zero.getData();
            if (mattina.contains("mattina")) {
                list.add(getScadenze().get(size + 1));
            }
            return list;
        }

        /**
         * Days four and five always take a single slot, so only one slot past the offset is
         * required.
         */
        public ArrayList<Scadenza> getDayFour() {
            ArrayList<Scadenza> list = new ArrayList<>();
            ArrayList<Scadenza> prev = getDayThree();
            if (prev == null || prev.isEmpty()) {
                return list;
            }
            // Continuing the 8-slot example: 2 + 2 + 2 gives index 6 for day four, and day five
            // then takes index 7.
            int size = getDayOne().size() + getDayTwo().size() + prev.size();
            if (getScadenze() == null || getScadenze().size() < size + 1) {
                return list;
            }
            list.add(getScadenze().get(size));
            return list;
        }

        public ArrayList<Scadenza> getDayFive() {
            ArrayList<Scadenza> list = new ArrayList<>();
            ArrayList<Scadenza> prev = getDayFour();
            if (prev == null || prev.isEmpty()) {
                return list;
            }
            int size = getDayOne().size() + getDayTwo().size() + getDayThree().size() + prev.size();
            if (getScadenze() == null || getScadenze().size() < size + 1) {
                return list;
            }
            list.add(getScadenze().get(size));
            return list;
        }

        public ArrayList<Scadenza> getScadenze() {
            return scadenze;
        }

        public String getZoneId() {
            return zoneId;
        }

        public String getName() {
            return name;
        }
    }

    @Root(name = "scadenza", strict = false)
    class Scadenza {
        @ElementList(inline = true)
        ArrayList<Previsione> previsioni;
        @Attribute(name = "data")
        String data;

        public String getData() {
            return data;
        }

        public ArrayList<Previsione> getPrevisioni() {
            return previsioni;
        }

        /**
         * Returns the value of the Previsione whose title matches, ignoring case, passed through
         * Utils.capitolCase. With includeTitle, each match restarts the text as its title plus a
         * space, so only the last match remains; without it, the values of all matches are
         * appended with no separator. No match gives capitolCase of an empty string.
         */
        public String getPrevisioneWithTitle(String title, boolean includeTitle) {
            String res = "";
            for (Previsione previsione : getPrevisioni()) {
                if (previsione.getTitle().equalsIgnoreCase(title)) {
                    if (includeTitle) {
                        res = previsione.getTitle() + " ";
                    }
                    res += previsione.getValue();
                }
            }
            return Utils.capitolCase(res);
        }
    }

    @Root(name = "previsione", strict = false)
    class Previsione {
        @Attribute(name = "value")
        String value;
        @Attribute(name = "title")
        String title;
        @Attribute(name = "type")
        String type;

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

    }
}
