/*
 * Declares an empty class with no fields or methods.
 */
package com.valnodex.app.test;

public class TestProjectForPublishing {

}
