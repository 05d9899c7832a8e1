/*
 * Enum of four ad type constants, with no fields or methods.
 */
package de.cynotix.fbsnapper;

public enum AdType {
    Unkown,
    MediaMarkt,
    EinsUndEins,
    Telekom
}
