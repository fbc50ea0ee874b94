/*
 * Maps Java values to Variant instances, keeping one shared instance per distinct Long, Double or
 * Date in three synchronized Hashtable caches, while other types get a new wrapper on each call.
 * Null of any type yields Variant.VARIANT_NULL, and Booleans map to the two shared constants. The
 * remove methods evict one cached entry, so a later get builds a new Variant for that key.
 */
package wfr.rules;

import java.sql.ResultSet;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

public class VariantPool {

    public static final int INITIAL_POOL_SIZE = 1000;

    public static final boolean ENABLED = true;

    public static final int MAX_POOL_SIZE = 10000;

    public static final int MAX_SIZE_STRING = 100;

    /**
     * Each cache stops growing once it passes MAX_POOL_SIZE, and entries stay until removed by
     * key.
     */
    private static final Map<Long, Variant> longPool = new Hashtable<Long, Variant>(INITIAL_POOL_SIZE);
    private static final Map<Double, Variant> doublePool = new Hashtable<Double, Variant>(INITIAL_POOL_SIZE);
    private static final Map<Date, Variant> datePool = new Hashtable<Date, Variant>(INITIAL_POOL_SIZE);

    public static final Variant get(Double value) {

        Variant variant;
        if (value == null) {
            return Variant.VARIANT_NULL;
        }
        if ((variant = doublePool.get(value)) == null) {
            variant = new Variant(value);
            // The size check runs before the insert, so a pool holding exactly 10000 entries still
            // accepts one more, capping it at 10001; after that, misses return an uncached
            // Variant.
            if (doublePool.size() <= MAX_POOL_SIZE) {
                doublePool.put(value, variant);
            }
        }
        return variant;
    }

    public static final void remove(Long key) {
        if (longPool == null) {
            return;
        }
        longPool.remove(key);
    }

    /**
     * The value is widened to Double so floats share doublePool, and the key is the widened value,
     * so 0.1f is cached as 0.10000000149011612, not as 0.1.
     */
    public static final Variant get(Float value) {
        if (value == null) {
            return Variant.VARIANT_NULL;
        }
        return get(Double.valueOf(value.doubleValue()));
    }

    public static final Variant get(Long value) {
        Variant variant;
        if (value == null) {
            return Variant.VARIANT_NULL;
        }
        if ((variant = longPool.get(value)) == null) {
            variant = new Variant(value);
            if (longPool.size() <= MAX_POOL_SIZE) {
                longPool.put(value, variant);
            }
        }
        return variant;
    }

    /**
     * Strings are not pooled, so every call builds a new Variant.
     */
    public static final Variant get(String value) {
        if (value == null) {
            return Variant.VARIANT_NULL;
        } else {
            return new Variant(value);
        }
    }

    public static final void remove(Double key) {
        if (doublePool == null) {
            return;
        }
        doublePool.remove(key);
    }

    public static final void remove(String key) {
    }

    public static final Variant get(Variant value) {
        if (value == null) {
            return Variant.VARIANT_NULL;
        }
        return value;
    }

    public static final Variant get(StringBuilder value) {
        if (value == null) {
            return Variant.VARIANT_NULL;
        }
        return new Variant(value);
    }

    public static final Variant get(Boolean value) {
        if (value == null) {
            return Variant.VARIANT_NULL;
        }
        if (value) {
            return Variant.VARIANT_TRUE;
        } else {
            return Variant.VARIANT_FALSE;
        }
    }

    public static final Variant get(ResultSet value) {
        if (value == null) {
            return Variant.VARIANT_NULL;
        }
        return new Variant(value);
    }

    /**
     * Overloads are chosen at compile time, so a Long typed as Object lands here and gets an
     * uncached Variant instead of the longPool entry; an existing Variant passes through
     * unchanged.
     */
    public static final Variant get(Object value) {
        if (value == null) {
            return Variant.VARIANT_NULL;
        }
        if (value instanceof Variant) {
            return (Variant) value;
        }
        return new Variant(value);
    }

    public static final Variant get(Date value) {
        Variant variant;
        if (value == null) {
            return Variant.VARIANT_NULL;
        }
        // Date keys compare by their millisecond value, so distinct Date objects with equal times
        // share one Variant.
        if ((variant = datePool.get(value)) == null) {
            variant = new Variant(value);
            if (datePool.size() <= MAX_POOL_SIZE) {
                datePool.put(value, variant);
            }
        }
        return variant;
    }

    /**
     * The buffer's contents are copied into a new StringBuilder before wrapping.
     */
    public static final Variant get(StringBuffer value) {
        if (value == null) {
            return Variant.VARIANT_NULL;
        }
        return new Variant(new StringBuilder(value));
    }

    public static final void remove(Date key) {
        if (datePool == null) {
            return;
        }
        datePool.remove(key);
    }

}
