/*
 * Holds binding-variable ids; only the catch-all id 0 is defined.
 */
package com.pelvelin.imagesearch;

public class BR {
  public static final int _all = 0;
}
