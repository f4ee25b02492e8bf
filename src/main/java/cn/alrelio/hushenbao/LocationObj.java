/*
 * Declares an empty class with no fields or methods.
 */
package cn.alrelio.hushenbao;

public class LocationObj {
}
