package velvinex.utils;

/**
 * String helpers of the engine and of the CSV writer.
 */
public class StringUtils {

    /**
     * Tells whether a text matches a LIKE pattern.
     *
     * @param s the text
     * @param pattern the pattern
     * @param many the wildcard matching any run of characters, the empty one too
     * @param one the wildcard matching exactly one character
     */
    public static boolean isLike(String s, String pattern, char many, char one) {
        int si = 0, pi = 0;
        int starPi = -1, starSi = 0;
        while (si < s.length()) {
            if (pi < pattern.length() && pattern.charAt(pi) != many
                    && (pattern.charAt(pi) == one || pattern.charAt(pi) == s.charAt(si))) {
                si++;
                pi++;
            } else if (pi < pattern.length() && pattern.charAt(pi) == many) {
                starPi = pi++;
                starSi = si;
            } else if (starPi != -1) {
                // let the last "many" wildcard take one more character
                pi = starPi + 1;
                si = ++starSi;
            } else {
                return false;
            }
        }
        while (pi < pattern.length() && pattern.charAt(pi) == many)
            pi++;
        return pi == pattern.length();
    }

    /**
     * @return the source with every occurrence of replace changed into toReplace
     */
    public static String replaceSubString(String src, String replace, String toReplace) {
        if (replace.length() == 0)
            return src;
        StringBuffer b = new StringBuffer();
        int from = 0, pos;
        while ((pos = src.indexOf(replace, from)) != -1) {
            b.append(src, from, pos).append(toReplace);
            from = pos + replace.length();
        }
        return b.append(src.substring(from)).toString();
    }

    /**
     * @return the name with each double-quote character doubled, as a quoted CSV field holds it
     */
    public static String duplicateBecommas2(String name) {
        return replaceSubString(name, "\"", "\"\"");
    }

    /**
     * Puts a value into the columns begin..end (0-based, both included) of a fixed-width line:
     * the value left-aligned and cut to the field's width, the rest of the field filled with the
     * padding character. A line shorter than begin is first padded; the text after end is kept.
     */
    public static String replace(String line, int begin, int end, String value, char padding) {
        StringBuffer b = new StringBuffer(line);
        while (b.length() < begin)
            b.append(padding);
        int width = end - begin + 1;
        StringBuffer field = new StringBuffer(value.length() > width ? value.substring(0, width) : value);
        while (field.length() < width)
            field.append(padding);
        b.replace(begin, Math.min(end + 1, b.length()), field.toString());
        return b.toString();
    }
}
