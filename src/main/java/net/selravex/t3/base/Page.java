package net.selravex.t3.base;

/**
 * Page description filled from JSON; fields are only read here.
 */
public class Page {
    private String title;
    private String theme;
    private String name;

    public String getTitle() {
        return title;
    }

    public String getTheme() {
        return theme;
    }

    public String getName() {
        return name;
    }
}
