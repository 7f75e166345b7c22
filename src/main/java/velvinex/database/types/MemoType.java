/*
 * Wraps a single memo text. It can render that text between two strings decoded at class load, and
 * orders itself by plain String comparison against either a raw String or another MemoType.
 */
package velvinex.database.types;

public class MemoType implements Comparable {
    private String text = null;
    private static String[] strings;

    static {
        // Each entry is decoded by XORing every char with one of five keys, chosen by the char's
        // index modulo 5, and then interned. getStringView reads entries 0 and 1.
        String[] encoded = new String[] {"", ""};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                case 0:
                    key = 14; break;
                case 1:
                    key = 100; break;
                case 2:
                    key = 115; break;
                case 3:
                    key = 119; break;
                default:
                    key = 60; break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            strings[n] = new String(chars).intern();
        }
    }

    public MemoType(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String toString() {
        return text;
    }

    public String getStringView() {
        StringBuffer sb = new StringBuffer();
        sb.append(strings[0]);
        sb.append(this.text);
        sb.append(strings[1]);
        return sb.toString();
    }

    /**
     * Ordering is String.compareTo on the wrapped text. A String argument is compared directly,
     * and any other argument is cast to MemoType, so other types throw ClassCastException. A null
     * text throws NullPointerException.
     */
    public int compareTo(Object o) {
        if (o instanceof String)
            return text.compareTo((String) o);
        return text.compareTo(((MemoType) o).getText());
    }


}
