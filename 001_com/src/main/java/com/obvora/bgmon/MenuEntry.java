/*
 * Mutable public record of name, rating, experience and saved-match flag, all set by the
 * constructor.
 */
package com.obvora.bgmon;

public class MenuEntry {
    public String name;
    public int rating;
    public int experience;
    public boolean savedMatch;

    public MenuEntry(String name, int rating, int experience, boolean savedMatch) {
        this.name = name;
        this.rating = rating;
        this.experience = experience;
        this.savedMatch = savedMatch;
    }
}
