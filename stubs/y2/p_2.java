/*
 * Plain stand-in for the Flutter embedding's method call result interface.
 */
package y2;

public interface p_2 {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
