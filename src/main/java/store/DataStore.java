package store;

import java.util.HashSet;
import java.util.Set;

/** The daemon's registered keys and ports. */
public class DataStore {
    /**
     * Sets, so registering a key or port twice keeps one entry.
     */
    public final Set<String> keys = new HashSet<>();
    public final Set<Integer> ports = new HashSet<>();
}
