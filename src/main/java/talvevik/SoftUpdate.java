/*
 * Declares an empty class with no fields or methods.
 */
package talvevik;

public class SoftUpdate {
}
