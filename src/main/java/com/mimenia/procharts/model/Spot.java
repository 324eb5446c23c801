/*
 * Plain data holder for one point of interest; DatabaseAccess fills its position, name, type,
 * marker, line5, line6 and detail, and sets isLocal.
 */
package com.mimenia.procharts.model;

public class Spot {
    public String spotId;
    public String name;
    public double distance;
    public double latitude;
    public double longitude;
    public String line1;
    public String line2;
    public String line3;
    public String line4;
    public String line5;
    public String line6;
    public int type;
    public int marker;
    public String detail;
    public boolean isLocal;
}
