/*
 * Plain data holder for an account and its subscription list; it has no Room annotations, so it is
 * not stored in a table.
 */
package com.mimenia.procharts.model;

import java.util.Date;
import java.util.List;

public class User {

    public int id;
    public Date joinedDate;
    public String uuid;
    public String displayName;
    public String email;
    public List<Subscription> subscriptions;
    public boolean isExpired;
    public String resourceUri;
}
