/*
 * Mutable holder of numeric and text fields for one summary entry; its toString returns null, not
 * text.
 */
package com.torritro.shop.entity;

public final class ItemSummary {
    public int type;
    public String label;
    public float value;
    public int index;
    public String date;
    public int num;
    public String sum;
    public int valueType;

    public int status;
    public int count;
    public float weight;

    @Override
    public String toString() {
        return null;
    }
}
