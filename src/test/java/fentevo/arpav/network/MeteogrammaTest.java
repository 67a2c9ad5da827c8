/*
 * Tests how RestPrevisioni.Meteogramma.getDay splits the forecast slots into days. Each case
 * builds a meteogramma XML with one scadenza per given label and parses it with Simple XML. The
 * slot labels are then listed for days 0 to 5.
 */
package fentevo.arpav.network;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

public class MeteogrammaTest {

    private static RestPrevisioni.Meteogramma meteogramma(String... slots) throws Exception {
        StringBuilder xml = new StringBuilder("<meteogramma zoneid=\"1\" name=\"Venezia\">");
        for (String slot : slots) {
            xml.append("<scadenza data=\"").append(slot).append("\"><previsione title=\"Cielo\" value=\"sereno\" type=\"text\"/></scadenza>");
        }
        // With strict set to false, Persister ignores any XML that the class does not map.
        return new Persister().read(RestPrevisioni.Meteogramma.class, xml.append("</meteogramma>").toString(), false);
    }

    private static List<List<String>> days(RestPrevisioni.Meteogramma meteogramma) {
        List<List<String>> days = new ArrayList<>();
        // Six days is one more than the longest input fills, so the trailing day must come out
        // empty.
        for (int day = 0; day < 6; day++) {
            List<String> slots = new ArrayList<>();
            for (RestPrevisioni.Scadenza scadenza : meteogramma.getDay(day)) {
                slots.add(scadenza.getData());
            }
            days.add(slots);
        }
        return days;
    }

    @Test
    public void daysOneToThreeTakeTheAfternoonAfterAMorningAndLaterDaysOneSlot() throws Exception {
        // For eight slots, days 0 to 2 get a morning and an afternoon each, days 3 and 4 get one
        // slot each, and day 5 is empty.
        assertEquals(asList(asList("gio mattina", "gio pomeriggio"), asList("ven mattina", "ven pomeriggio"),
                        asList("sab mattina", "sab pomeriggio"), asList("dom"), asList("lun"), asList()),
                days(meteogramma("gio mattina", "gio pomeriggio", "ven mattina", "ven pomeriggio",
                        "sab mattina", "sab pomeriggio", "dom", "lun")));

        // Published in the afternoon: the first day has one slot and the next days follow it.
        assertEquals(asList(asList("gio pomeriggio"), asList("ven mattina", "ven pomeriggio"),
                        asList("sab mattina", "sab pomeriggio"), asList("dom"), asList("lun"), asList()),
                days(meteogramma("gio pomeriggio", "ven mattina", "ven pomeriggio", "sab mattina",
                        "sab pomeriggio", "dom", "lun")));

        // A day needs two slots from its start, and an empty day empties the ones after it.
        assertEquals(asList(asList("gio mattina", "gio pomeriggio"), asList(), asList(), asList(), asList(), asList()),
                days(meteogramma("gio mattina", "gio pomeriggio", "ven mattina")));
        // A lone morning without its afternoon leaves every day empty.
        assertEquals(asList(asList(), asList(), asList(), asList(), asList(), asList()), days(meteogramma("gio mattina")));
    }
}
