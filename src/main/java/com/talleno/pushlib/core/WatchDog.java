/*
 * Declares an empty public class with no fields or methods.
 */
package com.talleno.pushlib.core;

public class WatchDog {

}
