/*
 * Plain stand-in for the Flutter embedding's reply to an incoming method call: the result type
 * that the app's handlers answer through.
 */
package x2;

public interface h_2 extends y2.p_2 {
}
