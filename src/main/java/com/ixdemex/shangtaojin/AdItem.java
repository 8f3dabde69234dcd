/*
 * Plain data holder for one ad entry, parsed from the ad list response that TestAdActivity shows.
 */
package com.ixdemex.shangtaojin;

public class AdItem {
    public String title;
    public String iconUrl;
}
