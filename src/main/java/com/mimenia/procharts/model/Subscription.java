/*
 * Plain public-field record for one subscription; `remaining` is kept as text, not a number.
 */
package com.mimenia.procharts.model;

public class Subscription {
    public String name;
    public String description;
    public int id;
    public String remaining;
}
