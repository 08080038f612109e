/*
 * Declares an empty public class with no fields or methods.
 */
package com.pelvelin.imagesearch;

public class DataBindingInfo {

}
