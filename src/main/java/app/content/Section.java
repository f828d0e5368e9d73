package app.content;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One saved filter of the filter king, stored as JSON in the result column of table_glw.
 * type is the number type the filter runs over (11 四定, 101 三定, 102 二定, 104/13/12 四/三/二字现,
 * -2 五位), name its label, title the position codes of types 101/102 and subtitle the chosen
 * digits of types 104/13/12, both joined by ';'. count is the compare mode of the conditions
 * (1 intersection, 2 union, 3/4 their complements). The conditions are kept by kind: cells
 * (rules picked from the condition panel), items (formulas) and rules (tolerance groups).
 */
public class Section {
    private int type;
    private String name;
    private String title;
    private String subtitle;
    private int count;
    private List<Cell> cells;
    private List<Item> items;
    private List<ConditionGroup> rules;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle == null ? "" : subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Cell> getCells() {
        return cells;
    }

    public void setCells(List<Cell> cells) {
        this.cells = cells;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public List<ConditionGroup> getRules() {
        return rules;
    }

    public void setRules(List<ConditionGroup> rules) {
        this.rules = rules;
    }

    /**
     * The number of conditions saved: cells, formulas and tolerance groups together.
     */
    public int getItemCount() {
        return (cells == null ? 0 : cells.size()) + (items == null ? 0 : items.size())
                + (rules == null ? 0 : rules.size());
    }

    /**
     * What a condition is built from. start is the condition kind (17 is a result computed from
     * past draws); sort is the position in which the condition was added.
     */
    public abstract static class Condition {
        private int start;
        private int sort;

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }
    }

    /**
     * A condition from the condition panel: kind start, mode, the positions or label title,
     * the number parameter, the chosen values joined by ';', extra data (the draw issue of
     * start 17), icon (the "&"-separated recipe to recompute a start-17 result), level and invert
     * (1 when the chosen values exclude instead of keep).
     */
    public static class Cell extends Condition {
        private String title;
        private String values;
        private int mode;
        private int number;
        private String extra;
        private String icon;
        private int level;
        private int invert;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getValues() {
            return values == null ? "" : values;
        }

        public void setValues(String values) {
            this.values = values;
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getInvert() {
            return invert;
        }

        public void setInvert(int invert) {
            this.invert = invert;
        }

        /**
         * Two cells are the same condition when kind, mode, positions, number, values, invert
         * and extra agree; the add order, icon and level do not count.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Cell)) return false;
            Cell c = (Cell) o;
            return getStart() == c.getStart() && mode == c.mode && number == c.number && invert == c.invert
                    && Objects.equals(title, c.title)
                    && getValues().trim().equals(c.getValues().trim())
                    && Objects.equals(emptyIfNull(extra), emptyIfNull(c.extra));
        }

        @Override
        public int hashCode() {
            return Objects.hash(getStart(), mode, number, invert, title, getValues().trim(), emptyIfNull(extra));
        }
    }

    /**
     * A formula condition: the formula with '?' for the candidate values, the candidates joined by
     * ',', the text shown (the formula with the candidates put in), kind and invert.
     */
    public static class Item extends Condition {
        private String formula;
        private String values;
        private String text;
        private int kind;
        private int invert;

        public String getFormula() {
            return formula;
        }

        public void setFormula(String formula) {
            this.formula = formula;
        }

        public String getValues() {
            return values;
        }

        public void setValues(String values) {
            this.values = values;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getKind() {
            return kind;
        }

        public void setKind(int kind) {
            this.kind = kind;
        }

        public int getInvert() {
            return invert;
        }

        public void setInvert(int invert) {
            this.invert = invert;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Item)) return false;
            Item i = (Item) o;
            return invert == i.invert && Objects.equals(formula, i.formula)
                    && Objects.equals(emptyIfNull(values), emptyIfNull(i.values));
        }

        @Override
        public int hashCode() {
            return Objects.hash(formula, emptyIfNull(values), invert);
        }
    }

    /**
     * A tolerance group: its cells and formulas, of which a number may miss up to tolerance
     * conditions and still be kept.
     */
    public static class ConditionGroup extends Condition {
        private int tolerance;
        private List<Cell> cells = new ArrayList<>();
        private List<Item> items = new ArrayList<>();

        public int getTolerance() {
            return tolerance;
        }

        public void setTolerance(int tolerance) {
            this.tolerance = tolerance;
        }

        public List<Cell> getCells() {
            return cells == null ? new ArrayList<Cell>() : cells;
        }

        public void setCells(List<Cell> cells) {
            this.cells = cells;
        }

        public List<Item> getItems() {
            return items == null ? new ArrayList<Item>() : items;
        }

        public void setItems(List<Item> items) {
            this.items = items;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ConditionGroup)) return false;
            ConditionGroup g = (ConditionGroup) o;
            return tolerance == g.tolerance && getCells().equals(g.getCells()) && getItems().equals(g.getItems());
        }

        @Override
        public int hashCode() {
            return Objects.hash(tolerance, getCells(), getItems());
        }
    }

    /**
     * One condition row with its result: text is the condition's name, source the chosen values
     * as shown, target the count shown after it, tags the numbers it keeps. sort orders the rows
     * by the time they were added. A hidden row (visible false) takes no part in the result; a
     * required row is fixed and survives clearing; a locked row was computed for an older draw and
     * needs recomputing.
     */
    public static class Rule {
        private String text;
        private String source;
        private String target;
        private List<String> tags;
        private int sort;
        private Condition condition;
        private boolean visible = true;
        private boolean required;
        private boolean locked;

        public String getText() {
            return text == null ? "" : text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getTarget() {
            return target;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public List<String> getTags() {
            return tags;
        }

        public void setTags(List<String> tags) {
            this.tags = tags;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public Condition getCondition() {
            return condition;
        }

        public void setCondition(Condition condition) {
            this.condition = condition;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public boolean isRequired() {
            return required;
        }

        public void setRequired(boolean required) {
            this.required = required;
        }

        public boolean isLocked() {
            return locked;
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
        }
    }

    /**
     * A row made of several rules joined into a tolerance group; children are the joined rules.
     * Its condition is the ConditionGroup that is saved.
     */
    public static class Branch extends Rule {
        private List<Rule> children = new ArrayList<>();
        private boolean expanded;

        public List<Rule> getChildren() {
            return children;
        }

        public void setChildren(List<Rule> children) {
            this.children = children;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        /**
         * The panel conditions of the group (its formulas not counted).
         */
        public List<Cell> getCells() {
            Condition c = getCondition();
            return c instanceof ConditionGroup ? ((ConditionGroup) c).getCells() : new ArrayList<Cell>();
        }
    }

    /**
     * One entry of a saved filter's condition line, parsed by NumberFilter.parseInfo: category is
     * the condition's name, title its values, remark the count, detail where a draw-based result
     * came from ("period,issue"); the '&' form also carries a value or range, its flag, code and
     * number, and extra data.
     */
    public static class Info {
        public String category;
        public String title;
        public String rangeFlag;
        public String startValue;
        public String endValue;
        public String code;
        public int number;
        public String extra;
        public String detail;
        public String remark;
    }

    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }
}
