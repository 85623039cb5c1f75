/*
 * Checks TimedList's filters and day lookups over three Items placed on days counted from
 * JAN_2100, so their dates are far in the future. Item is a bare TimedItem, and the tests compare
 * each answer against its own fields. a and c fall on day 2 in Hall for "all", and b falls on day
 * 1 with no location, for "staff".
 */
package io.aida.plato.model;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;

import io.aida.plato.AppTest;
import io.aida.plato.util.Json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class TimedListTest extends AppTest {

    private static final long DAY = 86400000L, JAN_2100 = 4102444800000L;

    private static Date at(int day, int hour) {
        // For example, at(2, 10) is JAN_2100 plus two days of DAY milliseconds plus ten hours.
        return new Date(JAN_2100 + day * DAY + hour * 3600000L);
    }

    private final Item a = new Item(2, 10, "Keynote talk", "{name:'Hall'}", "all", "x");
    private final Item b = new Item(1, 9, "Lunch", null, "staff");
    private final Item c = new Item(2, 14, "Workshop TALK", "{name:'Hall'}", "all", "y", "x");
    private final TimedList<Item> list = new TimedList<>(Arrays.asList(a, b, c));

    @Test
    public void filtersByDayLocationAudienceTextTagsAndMonth() {
        // Items of the chosen day come back in list order.
        assertEquals(Arrays.asList(a, c), list.filterByDay(at(2, 0)));
        assertFalse(list.hasDay(at(5, 0)));
        // Hall is listed once, though a and c each carry their own Location object, and b's null
        // location is left out.
        assertEquals(Arrays.asList(a.loc), list.getLocations());
        assertEquals(Arrays.asList(a, c), list.filterByLocation(list.getLocations()));
        AudienceSet staff = new AudienceSet();
        staff.add(b.aud);
        assertEquals(Arrays.asList(b), list.filterByAudience(staff));
        // Text is matched regardless of case: "talk" finds both "Keynote talk" and "Workshop
        // TALK".
        assertEquals(Arrays.asList(a, c), list.filterByText("talk"));
        assertEquals(Arrays.asList(a, c), list.filterByTags(a.tags));
        // b has no tags, so filtering by its tags matches nothing.
        assertEquals(0, list.filterByTags(b.tags).size());
        // Every item falls in January 2100, so the month filter keeps the whole list.
        assertEquals(list, list.filterByMonth("Jan - 2100"));
        assertEquals(0, list.filterByMonth("Feb - 2100").size());
    }

    @Test
    public void ordersDaysAndFindsTheNextOnes() {
        // Days come back distinct and in ascending order, so day 1 comes first although a, on day
        // 2, leads the list.
        assertEquals(Arrays.asList(at(1, 0), at(2, 0)), list.getDays());
        assertEquals(at(2, 0), list.getDateAt(1));
        assertEquals(1, list.getDayIndex(0));
        // Position 0 (a, day 2) gives 1 and position 1 (b, day 1) gives 0, each matching that
        // item's place in getDays.
        assertEquals(0, list.getDayIndex(1));
        Item past = new Item(-100000, 0, "Old", null, "all");
        // The item 100000 days back is skipped, so the next date is day 1.
        assertEquals(at(1, 0), new TimedList<>(Arrays.asList(past, b, a)).getNextDate());
        // At noon on day 2 only c, which starts at 14:00, is still ahead.
        assertEquals(Arrays.asList(c), list.getNextDayItems(at(2, 12)));
        // Past the last day there is nothing left, and the answer is null rather than an empty
        // list.
        assertNull(list.getNextDayItems(at(3, 0)));
    }

    static class Item implements TimedItem {
        final Date day, start;
        final String text;
        final Location loc;
        final Audience aud;
        final TagList tags = new TagList();

        Item(int d, int hour, String text, String loc, String aud, String... tags) {
            day = at(d, 0);
            start = at(d, hour);
            this.text = text;
            this.loc = loc == null ? null : new Location(Json.parse(loc));
            this.aud = new Audience(Json.parse("{name:'" + aud + "'}"));
            for (String t : tags) {
                this.tags.add(new Tag(Json.parse("{name:'" + t + "'}")));
            }
        }

        public Date getStartTime() { return start; }
        public Date getDay() { return day; }
        public Location getLocation() { return loc; }
        public Audience getAudience() { return aud; }
        public TagList getTags() { return tags; }
        public Date getEndTime() { return null; }
        public Date getDueTime() { return null; }
        public String getTitle() { return text; }
        public String getDescription() { return text; }
        /**
         * Items order by start time only.
         */
        public int compareTo(TimedItem o) { return start.compareTo(o.getStartTime()); }
    }
}
