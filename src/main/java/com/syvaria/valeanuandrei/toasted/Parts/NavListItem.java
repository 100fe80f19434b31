/*
 * Immutable pair of strings for one navigation entry, read through the getters by NavListAdapter
 * when it binds a row.
 */
package com.syvaria.valeanuandrei.toasted.Parts;

/**
 * One entry of the navigation list in the left drawer: a title and its description.
 */
public class NavListItem {
    private String title;
    private String description;

    public NavListItem(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
