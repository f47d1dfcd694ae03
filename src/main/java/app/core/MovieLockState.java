package app.core;

import java.util.HashMap;
import java.util.Map;

/** Lock state of categories by name, read by CategoryAdapter (0 or absent: no lock icon). */
public class MovieLockState {
    public static Map<String, Integer> lockStates = new HashMap<String, Integer>();
}
