package app.content;

import java.util.List;

/**
 * The answer of a history search: the lines found, the code that repeats the search, and the
 * issue and draw time it was computed at.
 */
public class Group2 {
    private String code;
    private String name;
    private String label;
    private List<Paragraph> items;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<Paragraph> getItems() {
        return items;
    }

    public void setItems(List<Paragraph> items) {
        this.items = items;
    }
}
