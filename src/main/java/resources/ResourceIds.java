/*
 * Holds fixed integer identifiers as named constants.
 */
package resources;

public final class ResourceIds {
    public static final int confirm = 2131689718;
    public static final int serviceStartError = 2131689730;
    public static final int successDefaultMessage = 2131689731;
}
