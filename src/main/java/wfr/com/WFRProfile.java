/*
 * Static overloads that print a number, string or object to standard output, and an exception's
 * stack trace to standard error.
 */
package wfr.com;

public class WFRProfile {
    public static void log(long l) {
        System.out.println(l);
    }

    public static void log(int i) {
        System.out.println(i);
    }

    public static void log(Object l) {
        System.out.println(l);
    }

    /**
     * Overload resolution picks this over log(Object) for exceptions, so the full stack trace is
     * printed.
     */
    public static void log(Exception e) {
        e.printStackTrace();
    }

    public static void log(double l) {
        System.out.println(l);
    }

    public static void log(String l) {
        System.out.println(l);
    }
}
