package app.content;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.List;

/**
 * One result line of a history search: its text (a digit pattern such as "12X4", X for any digit)
 * and the past draws it matched, one {@link Span} each.
 */
public class Paragraph {
    private String text;
    private List<Span> spans;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<Span> getSpans() {
        return spans;
    }

    public void setSpans(List<Span> spans) {
        this.spans = spans;
    }

    /** How many past draws matched; 0 when there are none. */
    public int getSpanCount() {
        return spans == null ? 0 : spans.size();
    }

    /**
     * One past draw that matched a pattern: key is the issue shown to the user, tag the internal
     * issue, label the drawn number, hint the draw time (epoch millis as text), description the
     * issue text the server shows, value the pattern it matched.
     */
    public static class Span {
        private String key;
        private String tag;
        private String label;
        private String hint;
        private String description;
        private String value;
        private CharSequence spannable;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getHint() {
            return hint;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Styles the drawn number (label): each digit that equals the pattern's digit at the same
         * position gets the colour. X (or any non-digit) in the pattern matches nothing.
         */
        public void highlight(String pattern, int color) {
            String number = label == null ? "" : label;
            SpannableString styled = new SpannableString(number);
            if (pattern != null) {
                int n = Math.min(pattern.length(), number.length());
                for (int i = 0; i < n; i++) {
                    char p = pattern.charAt(i);
                    if (Character.isDigit(p) && p == number.charAt(i)) {
                        styled.setSpan(new ForegroundColorSpan(color), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            this.spannable = styled;
        }

        /** The drawn number as styled by {@link #highlight}, or the plain number before that. */
        public CharSequence getSpannable() {
            return spannable != null ? spannable : label;
        }
    }
}
