/*
 * Serializable holder of code, name, extra and remark strings, all public.
 */
package com.torritro.shop.entity;

import java.io.Serializable;

public final class KeyValueEntity implements Serializable {
    public String code;
    public String name;
    public String extra;
    public String remark;
}
