/*
 * Returns a fixed product id that BaseActivity uses to name its external files folder.
 */
package net.selravex.t3.app;

public class Environment {
    public static String getProductId() {
        return "t001";
    }
}
