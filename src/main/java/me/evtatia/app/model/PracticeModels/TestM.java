/*
 * Declares an empty public class with no fields or methods.
 */
package me.evtatia.app.model.PracticeModels;

public class TestM {
}
