package app.content;

import java.util.Map;
import java.util.TreeMap;

/**
 * The draws of one year for the date picker: total is the year, sections maps month (1-12) to
 * (day of month to the draw of that day), both in ascending order.
 */
public class Catalog {
    public int total;
    public final Map<Integer, Map<Integer, Entry>> sections = new TreeMap<>();

    /**
     * One draw day: position is the issue number, name the issue as shown, description the draw
     * text, start the day of month and end the Calendar day of week.
     */
    public static class Entry {
        public int position;
        public String name;
        public String description;
        public int start;
        public int end;
    }
}
