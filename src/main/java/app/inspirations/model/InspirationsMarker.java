/*
 * Empty class declaring no fields or methods, so instances carry no state.
 */
package app.inspirations.model;

public class InspirationsMarker {
}
