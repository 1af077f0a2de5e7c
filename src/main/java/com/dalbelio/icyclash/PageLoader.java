/*
 * Declares an empty class with no fields or methods.
 */
package com.dalbelio.icyclash;

public class PageLoader {
}
