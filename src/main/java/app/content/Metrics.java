package app.content;

/**
 * An issue-range selection. width is the range: a positive issue count, 0 for all, -1..-3 for the
 * preset ranges and -4 for the issues from margin to depth (whose texts are subheader and header).
 * height is the range tab picked in the dialog; footer the text describing the whole selection.
 */
public class Metrics {
    private int width;
    private int height;
    private int margin;
    private int depth;
    private String header;
    private String subheader;
    private String footer;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMargin() {
        return margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getSubheader() {
        return subheader;
    }

    public void setSubheader(String subheader) {
        this.subheader = subheader;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }
}
