/*
 * Declares an empty model type that has no fields or methods.
 */
package me.evtatia.app.model;

public class ScoreRule {
}
