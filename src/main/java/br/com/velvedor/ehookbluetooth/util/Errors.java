/*
 * Unchecked exceptions with no message or fields, told apart only by their type.
 */
package br.com.velvedor.ehookbluetooth.util;

public class Errors {
    public static class NoNetworkException extends RuntimeException {}
    public static class NoPermissionException extends RuntimeException {}
    public static class NoLocationException extends RuntimeException {}
}
