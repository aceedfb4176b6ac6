package selnotia.util;

import java.util.HashMap;

/** One row of a query: column name to value. */
public class ResultMap extends HashMap<String, Object> {
}
