// Stand-in for Fresco's drawable hierarchy; the app only names the type.
package com.facebook.drawee.generic;

public class GenericDraweeHierarchy {
}
