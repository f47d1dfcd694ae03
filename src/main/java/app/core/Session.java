package app.core;

/**
 * The portal session the players close when they pause: the portal address and the token the
 * portal handed out. current is the session object HomeActivity checks on return.
 */
public class Session {
    public static String portal;
    public static String token;
    public static Object current;
}
