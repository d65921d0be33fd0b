/*
 * Empty abstract class; it declares no members and cannot be instantiated.
 */
package com.torritro.shop.base;

public abstract class BaseEntity {
}
