package app.core.model;

import java.util.ArrayList;
import java.util.List;

/** One season of a portal series, with its episodes as the detail screen lists them. */
public class Season {
    public List episodes = new ArrayList();
}
