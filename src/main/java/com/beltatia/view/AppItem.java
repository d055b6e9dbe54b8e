/*
 * Carries one app's name, icon URL and link in package-visible fields, which AppAdapter reads
 * directly.
 */
package com.beltatia.view;

/**
 * One recommended app: its name, the URL of its icon and its store link.
 */
public class AppItem {
    String name;
    String imageUrl;
    String link;

    public AppItem(String name, String imageUrl, String link) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.link = link;
    }
}
