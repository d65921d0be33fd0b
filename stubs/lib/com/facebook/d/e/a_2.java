// Stand-in for Fresco's drawable hierarchy (GenericDraweeHierarchy); the app only names the type.
package com.facebook.d.e;

public class a_2 {
}
