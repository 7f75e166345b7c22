package velvinex.utils;

import java.util.ArrayList;
import java.util.Vector;

/**
 * List helpers of the engine.
 */
public class OtherUtils {

    /**
     * @return a new list holding the items of a, then those of b
     */
    public static ArrayList createCommonList(ArrayList a, ArrayList b) {
        ArrayList result = new ArrayList(a.size() + b.size());
        result.addAll(a);
        result.addAll(b);
        return result;
    }

    /**
     * Appends the items of src to dst.
     */
    public static void copyList(Vector dst, Vector src) {
        dst.addAll(src);
    }
}
