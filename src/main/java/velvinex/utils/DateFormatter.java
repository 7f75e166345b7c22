package velvinex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Implements a date formatter to parse dates from strings by testing a list of possible formats.
 */
public class DateFormatter {
	private SimpleDateFormat[] formatters;
        private String pattern = null;
	public static String DEFAULT_FORMAT_STRING = decodeXor(toXorChars(""));

        private static String[] messages = {
         decodeXor(toXorChars("")),
         decodeXor(toXorChars("")),
         decodeXor(toXorChars("")),
         decodeXor(toXorChars("")),
         decodeXor(toXorChars(""))
        };

        public DateFormatter() {
           this(DEFAULT_FORMAT_STRING);
        }

	/**
	 * Creates a date formatter applying a list of formatting strings.
         *
	 * @param formats A list of date formatting strings.
	 */
	public DateFormatter(String formats) {
            this.pattern = formats;
            StringTokenizer t = new StringTokenizer(formats, "");
            this.formatters = new SimpleDateFormat[t.countTokens()];
            if (formatters.length == 0) {
              this.formatters = new SimpleDateFormat[] {new SimpleDateFormat()};
              return;
            }
            for (int i = 0; i < formatters.length; i++) {
              this.formatters[i] = new SimpleDateFormat(t.nextToken().trim());
            }
	}

	/**
	 * Returns the date specified by the given string.
	 *
	 * @param dateStr A string representing a date.
	 * @return Returns the date encoded by the date string.
	 */
	public Date parseDate(String dateStr) throws Exception {
            if (dateStr == null) {
               return null;
            }
            Date result = null;
            for (int i = 0; i < formatters.length; i++) {
                try {
                    result = formatters[i].parse(dateStr);
                } catch (Exception e) {
                    // Try the next format
                    continue;
                }
                break;
            }
            if (result != null) {
		return result;
            } else {
                throw new Exception(messages[4] + dateStr + messages[3] + pattern + "");
            }
	}

        /**
         * Returns the first date format contained in this object.
         */
        public SimpleDateFormat getFirstDateFormat() {
           return this.formatters[0];
        }

	/**
	 * Main program for a quick test.
	 * @param args Program arguments.
	 */
	public static void main(String args[]) throws Exception {
            Date date = new DateFormatter().parseDate(messages[1]);
            System.out.println(messages[2]+date.toString());
	}

        /**
         * Converts the string to chars, pre-processing single-character strings.
         */
        private static char[] toXorChars(String s) {
          char[] chars = s.toCharArray();
          if (chars.length == 1) {
            chars[0] ^= 93;
          }
          return chars;
        }

        /**
         * Decoding the string resource on runtime.
         */
        private static String decodeXor(char[] chars) {
          char[] xorChars1 = new char[] {18,94,85,79,93};
          for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char)(chars[i] ^ xorChars1[i % 5]);
          }
          return (new String(chars)).intern();
        }
}
