/*
 * Serializable option holder with key, label, value, group and selection flag.
 */
package com.torritro.shop.entity;

import java.io.Serializable;

public final class FilterOption implements Serializable {
    public String key;
    public String label;
    public String value;
    public String group;
    public boolean selected;
}
