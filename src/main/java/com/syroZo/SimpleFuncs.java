/*
 * Provides null-tolerant scalar functions over boxed numbers, strings, dates, booleans and
 * MemoType values: math (abs, tan, cos, sin, round, sgn), type conversions (to_int, to_long,
 * to_float, to_double, to_string, to_char, to_date, to_logical, to_memo), null substitution (nvl)
 * and string helpers. Almost every method returns null when a required argument is null instead of
 * throwing, so null passes through chains of calls. String parsing failures are rethrown as plain
 * Exceptions whose text is built from errorMessages plus the offending input. Formatters are
 * created fresh on every call, so the class keeps no mutable shared state apart from its static
 * constants.
 */
package com.syroZo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import velvinex.database.types.MemoType;
import velvinex.utils.StringUtils;

public class SimpleFuncs {

  /**
   * Threshold used by shell; ids strictly greater than this pass the object through.
   */
  private static int shellLimit = 55;
  private static int defaultScale = 25;

  /**
   * Message prefixes joined with the failing input: index 0 heads numeric parse errors, and date
   * parse errors are built as entry 3 + source + entry 2 + format.
   */
  private static String[] errorMessages = {
    "Can't parse ", //error message      //// 0
    "Can't find func", //error message   /////////1
    " using specify format ", //format   ////////2
    "Can't parse date ", //error message    //////3
  };
  //abs
  public static Integer abs(Integer v) {
    // Math.abs leaves Integer.MIN_VALUE unchanged, because its positive counterpart does not fit
    // in an int; the Long overload behaves the same way for Long.MIN_VALUE.
    return v!=null? new Integer(Math.abs(v.intValue())):null;
  }
  public static Float abs(Float v) {
    return v!=null? new Float(Math.abs(v.floatValue())):null;
  }
  public static Long abs(Long v) {
    return v!=null? new Long(Math.abs(v.longValue())):null;
  }
  public static Double abs(Double v) {
    return v!=null? new Double(Math.abs(v.doubleValue())):null;
  }

  //tan
  public static Double tan(Integer v) {
    // The argument is widened to double and read as radians; the cos and sin overloads below
    // follow the same pattern.
    return v!=null? new Double(Math.tan(v.doubleValue())):null;
  }
  public static Double tan(Float v) {
    return v!=null? new Double(Math.tan(v.doubleValue())):null;
  }
  public static Double tan(Long v) {
    return v!=null? new Double(Math.tan(v.doubleValue())):null;
  }
  public static Double tan(Double v) {
    return v!=null? new Double(Math.tan(v.doubleValue())):null;
  }
  //cos
  public static Double cos(Integer v) {
    return v!=null? new Double(Math.cos(v.doubleValue())):null;
  }
  public static Double cos(Float v) {
    return v!=null? new Double(Math.cos(v.doubleValue())):null;
  }
  public static Double cos(Long v) {
    return v!=null? new Double(Math.cos(v.doubleValue())):null;
  }
  public static Double cos(Double v) {
    return v!=null? new Double(Math.cos(v.doubleValue())):null;
  }
  //sin
  public static Double sin(Integer v) {
    return v!=null? new Double(Math.sin(v.doubleValue())):null;
  }
  public static Double sin(Long v) {
    return v!=null? new Double(Math.sin(v.doubleValue())):null;
  }
  public static Double sin(Double v) {
    return v!=null? new Double(Math.sin(v.doubleValue())):null;
  }
  //round
  public static Integer round(Float v) {
    // Math.round on a float rounds half up toward positive infinity: 2.5f gives 3, and -2.5f gives
    // -2.
    return v!=null? new Integer(Math.round(v.floatValue())):null;
  }
  public static Integer round(String v) throws Exception{
    // The text is parsed through to_float, so unparsable input fails with the "Can't parse "
    // message from that method before any rounding happens.
    return (v!=null? new Integer(Math.round(to_float(v).floatValue())):null);
  }
  public static Integer round(Integer v) {
    return v!=null? v:null;
  }
  public static Long round(Long v) throws Exception {
    return v!=null? v:null;
  }
  public static Long round(Double v) throws Exception {
    // Double input yields a Long rather than an Integer, so callers get a wider type than from
    // round(Float); 7.5 gives 8.
    return v!=null? new Long(Math.round(v.doubleValue())):null;
  }
  //date()
  public static java.util.Date current_date() {
    return new java.util.Date();
  }

  //to_int
  public static Integer to_int(Integer v) {
    return v!=null? v:null;
  }
  public static Integer to_int(Float v) {
    // intValue truncates toward zero: 3.9f gives 3 and -3.9f gives -3; NaN gives 0, and values out
    // of range clamp to the int limits.
    return v!=null? new Integer(v.intValue()):null;
  }
  public static Integer to_int(Long v) {
    // Narrowing keeps only the low 32 bits: 4294967297L becomes 1.
    return v!=null? new Integer(v.intValue()):null;
  }
  public static Integer to_int(Double v) {
    return v!=null? new Integer(v.intValue()):null;
  }
  public static Integer to_int(String v) throws Exception{
    if (v==null)
      return null;
    Integer res=null;
    try {
      // Only an optional sign and decimal digits are accepted; surrounding spaces or a fraction
      // such as "1.5" cause a NumberFormatException, which is replaced below by a message such as
      // "Can't parse abc" without the original cause.
      res=new Integer(v);
    } catch(Exception e) {
      throw new Exception(errorMessages[0]+ v);

    }
    return res;
  }
  public static Integer to_int(Object v)
  {
    // A non-null argument that is not an Integer makes the cast throw ClassCastException; no
    // conversion is attempted. The other Object overloads cast to their own type in the same way.
    return v!=null? (Integer)v:null;
  }

  //to_long
  public static Long to_long(Integer v) {
    return v!=null? new Long(v.longValue()):null;
  }
  public static Long to_long(Float v) {
    return v!=null? new Long(v.longValue()):null;
  }
  public static Long to_long(Long v) {
    return v!=null? v:null;
  }
  public static Long to_long(Double v) {
    return v!=null? new Long(v.longValue()):null;
  }
  public static Long to_long(String v) throws Exception{
    if (v==null)
      return null;
    Long res=null;
    try {
      // Parsing has the same rules as to_int(String) but covers the full long range.
      res=new Long(v);
    } catch(Exception e) {
      throw new Exception(errorMessages[0]+ v);

    }
    return res;
  }
  public static Long to_long(Object v)
  {
    return v!=null? (Long)v:null;
  }

  //to_float
  public static Float to_float(Integer v) {
    return v!=null? new Float(v.floatValue()):null;
  }
  public static Float to_float(Float v) {
    return v!=null? v:null;
  }
  public static Float to_float(Long v) {
    return v!=null? new Float(v.floatValue()):null;
  }
  public static Float to_float(Double v) {
    return v!=null? new Float(v.floatValue()):null;
  }
  public static Float to_float(String v) throws Exception{
    if (v==null)
      return null;
    Float res=null;
    try {
      // Unlike the integer parsers, Float parsing trims surrounding whitespace and also accepts
      // exponents, "NaN", "Infinity" and a trailing f or d suffix.
      res=new Float(v);
    } catch(Exception e) {
      throw new Exception(errorMessages[0]+ v);

    }
    return res;
  }
  public static Float to_float(Object v) throws Exception
  {
    return (v!=null? (Float)v:null);
  }


  //to_double
  public static Double to_double(Integer v) {
    return v!=null? new Double(v.doubleValue()):null;
  }
  public static Double to_double(Float v) {
    return v!=null? new Double(v.doubleValue()):null;
  }
  public static Double to_double(Long v) {
    return v!=null? new Double(v.doubleValue()):null;
  }
  public static Double to_double(Double v) {
    return v!=null? v:null;
  }
  public static Double to_double(String v) throws Exception {
    if (v==null)
      return null;
    Double res=null;
    try {
      res=new Double(v);
    } catch(Exception e) {
      throw new Exception(errorMessages[0]+ v);

    }
    return res;
  }
  public static Double to_double(Object v) throws Exception
  {
    return (v!=null? (Double)v:null);
  }

  //to_string
  public static String to_string(Float v) {
    return (v!=null? v.toString():null);
  }
  public static String to_string(Integer v) {
    return (v!=null? v.toString():null);
  }
  public static String to_string(Long v) {
    return (v!=null? v.toString():null);
  }
  public static String to_string(Double v) {
    return (v!=null? v.toString():null);
  }

  public static String to_string(Double v, String format) {
    if (v==null||format == null) {
      return null;
    }
    // The DecimalFormat uses the default locale's symbols and rounds HALF_EVEN, so 0.125 with
    // pattern "0.00" gives "0.12". An invalid pattern makes applyPattern throw
    // IllegalArgumentException.
    DecimalFormat myFormat = new DecimalFormat();
    myFormat.applyPattern(format);

    return myFormat.format(v);

  }
  public static String to_string(Float v, String format) {
    if (v==null) {
      return null;
    }
    // The Float is widened to double and passed on, so the null check on format happens in the
    // Double overload.
    Double v2 = new Double(v.doubleValue());
    return to_string(v2,format);
  }
  public static String to_string(Long v, String format) {
    if (v==null||format == null) {
      return null;
    }

    DecimalFormat myFormat = new DecimalFormat();
    myFormat.applyPattern(format);

    return myFormat.format(v);
  }
  public static String to_string(Integer v, String format) {
    if (v==null) {
      return null;
    }
    // The Integer is widened to Long so the Long overload does the formatting, including the null
    // check on format.
    Long v2 = new Long(v.longValue());
    return to_string(v2,format);
  }


  //to_string with country and language
  public static String to_string(Double v, String format, String language, String country) {
    if (v==null||format == null||language==null||country==null) {
      return null;
    }
    NumberFormat nf = NumberFormat.getNumberInstance(new Locale(language, country));
    // The instance comes from the locale, so applying the pattern keeps that locale's separators:
    // 1234.5 with "#,##0.00" and language "de", country "DE" gives "1.234,50". The cast relies on
    // getNumberInstance returning a DecimalFormat for the given locale.
    DecimalFormat myFormat = (DecimalFormat) nf;
    myFormat.applyPattern(format);

    return myFormat.format(v);


  }
  public static String to_string(Float v, String format, String language, String country) {
    if (v==null) {
      return null;
    }
    Double v2 = new Double(v.doubleValue());
    return to_string(v2,format,language,country);
  }
  public static String to_string(Long v, String format, String language, String country) {
    if (v==null||format == null||language==null||country==null) {
      return null;
    }

    NumberFormat nf = NumberFormat.getNumberInstance(new Locale(language, country));
    DecimalFormat myFormat = (DecimalFormat) nf;
    myFormat.applyPattern(format);
    return myFormat.format(v);
  }

  public static String to_string(Integer v, String format, String language, String country) {
    if (v==null) {
      return null;
    }
    Long v2 = new Long(v.longValue());
    return to_string(v2,format,language,country);
  }


  public static String to_string(Date v) {
    // Date.toString gives the fixed layout "EEE MMM dd HH:mm:ss zzz yyyy" in the default time
    // zone.
    return (v!=null? v.toString():null);
  }
  public static String to_string(Object v) {
    return (v!=null? v.toString():null);
  }

  public static String to_string(Date v, String format) {
    if (v==null||format==null) {
      return null;
    }
    // A new SimpleDateFormat is built for each call because the class is not thread-safe and holds
    // parsing state.
    SimpleDateFormat sdf = new SimpleDateFormat(format);
    return sdf.format(v);
  }


  public static String to_string(Date v, String format,String language) {
    if (v==null||format==null) {
      return null;
    }
    // The locale sets only the language for month and day names; the country and time zone come
    // from the default.
    SimpleDateFormat sdf = new SimpleDateFormat(format,new Locale(language));
    return sdf.format(v);
  }
  public static String to_string(Date v, String format,String language,String country) {
    if (v==null||format==null||language==null||country==null) {
      return null;
    }
    SimpleDateFormat sdf = new SimpleDateFormat(format, new Locale(language,country));
    return sdf.format(v);
  }
  public static String to_string(String v) {
    return v;
  }
  public static String to_string(MemoType v) {
    return (v!=null? v.toString():null);
  }


  //to_char
  public static String to_char(Float v) {
    return (v!=null? v.toString():null);
  }
  public static String to_char(Integer v) {
    return (v!=null? v.toString():null);
  }
  public static String to_char(Long v) {
    return (v!=null? v.toString():null);
  }
  public static String to_char(Double v) {
    return (v!=null? v.toString():null);
  }

  /**
   * The to_char overloads mirror to_string for the types they cover.
   */
  public static String to_char(Date v) {
    return (v!=null? v.toString():null);
  }
  public static String to_char(Date v,String format) {
    if (v==null||format==null) {
      return null;
    }
    SimpleDateFormat sdf = new SimpleDateFormat(format);
    return sdf.format(v);
  }


  //to_date
  public static Date to_date(String src,String format) throws Exception{
    if (src==null||format==null) {
      return null;
    }
    Date res=null;
    try {
      SimpleDateFormat sdf = new SimpleDateFormat(format);
      // SimpleDateFormat is lenient by default, so out-of-range fields such as month 13 roll over
      // into the next year. Text after the matched part is ignored rather than rejected.
      res=sdf.parse(src);
    } catch(Exception e) {
      // Any parse failure is replaced by a message containing both the source text and the format.
      throw new Exception(errorMessages[3]+ src + errorMessages[2] + format);

    }
    return res;
  }

  public static Date to_date(String src,String format,String language) throws Exception{
    if (src==null||format==null) {
      return null;
    }
    Date res=null;
    try {
      SimpleDateFormat sdf = new SimpleDateFormat(format,new Locale(language));
      res=sdf.parse(src);
    } catch(Exception e) {
      throw new Exception(errorMessages[3]+ src + errorMessages[2] + format);

    }
    return res;
  }
  public static Date to_date(String src,String format,String language,String country) throws Exception{
    if (src==null||format==null||language==null||country==null) {
      return null;
    }
    Date res=null;
    try {
      SimpleDateFormat sdf = new SimpleDateFormat(format, new Locale(language,country));
      res=sdf.parse(src);
    } catch(Exception e) {
      throw new Exception(errorMessages[3]+ src + errorMessages[2] + format);

    }
    return res;
  }
  public static Date to_date(Object v) throws Exception{
      return (v!=null? (Date)v:null);
  }

  //to_logical
  public static Boolean to_logical(String v) throws Exception{
   // Only "true", in any case, gives TRUE; "yes", "1" or "" give FALSE.
   return (v!=null? Boolean.valueOf(v):null);
  }
  public static Boolean to_logical(Boolean v) throws Exception{
    return v;
  }
  public static Boolean to_logical(Integer v) throws Exception{
    if (v == null) {
      return null;
    }
    // Only exactly 1 counts as true; 2, -1 and 0 all give FALSE. The Long, Float and Double
    // overloads apply the same rule, so 0.5 or 1.0001 also give FALSE.
    return Boolean.valueOf(v.intValue()==1);
  }
  public static Boolean to_logical(Long v) throws Exception{
    if (v == null) {
      return null;
    }
    return Boolean.valueOf(v.longValue()==1);
  }
  public static Boolean to_logical(Float v) throws Exception{
    if (v == null) {
      return null;
    }
    return Boolean.valueOf(v.floatValue()==1);
  }
  public static Boolean to_logical(Double v) throws Exception{
   if (v == null) {
     return null;
   }
   return Boolean.valueOf(v.doubleValue()==1);
  }

  //to_memo
  public static MemoType to_memo(String memo)  throws Exception{
    if (memo == null)return null;
    return new MemoType(memo);
  }



  //nvl
  public static Integer nvl(Integer value,Integer defaultvalue)
  {
    return value!=null? value:defaultvalue;
  }
  public static Integer nvl(Integer value,Long defaultvalue)
  {
    // When value is null the Long default is narrowed with intValue, so it must be non-null and
    // keeps only its low 32 bits. Every mixed-type nvl below converts the default to the type of
    // value in the same way.
    return value!=null? value:new Integer(defaultvalue.intValue());
  }
  public static Float nvl(Float value,Float defaultvalue)
  {
    return value!=null? value:defaultvalue;
  }
  public static Float nvl(Float value,Double defaultvalue)
  {
    return value!=null? value:new Float(defaultvalue.floatValue());
  }
  public static Float nvl(Float value,Integer defaultvalue)
  {
    return value!=null? value:new Float(defaultvalue.floatValue());
  }
  public static Float nvl(Float value,Long defaultvalue)
  {
    return value!=null? value:new Float(defaultvalue.floatValue());
  }
  public static Long nvl(Long value,Long defaultvalue)
  {
    return value!=null? value:defaultvalue;
  }
  public static Long nvl(Long value,Integer defaultvalue)
  {
    return value!=null? value:new Long(defaultvalue.longValue());
  }
  public static Double nvl(Double value,Double defaultvalue)
  {
    return value!=null? value:defaultvalue;
  }
  public static Double nvl(Double value,Float defaultvalue)
  {
    // The Float default is widened through floatValue, so its float precision carries into the
    // Double result.
    return value!=null? value:new Double(defaultvalue.floatValue());
  }
  public static Double nvl(Double value,Integer defaultvalue)
  {
    return value!=null? value:new Double(defaultvalue.doubleValue());
  }
  public static Double nvl(Double value,Long defaultvalue)
  {
    return value!=null? value:new Double(defaultvalue.doubleValue());
  }
  public static String nvl(String value,String defaultvalue)
  {
    return value!=null? value:defaultvalue;
  }
  public static Date nvl(Date value,Date defaultvalue)
  {
    return value!=null? value:defaultvalue;
  }
  public static Object nvl(Object value,Object defaultvalue)
  {
    return value!=null? value:defaultvalue;
  }
  public static Object nvl(Object value,String defaultvalue)
  {
    // Lets a String default be used when the first argument's type is Object, without first
    // casting it to Object.
    return value!=null? value:defaultvalue;
  }
  public static Boolean nvl(Boolean value,Boolean defaultvalue)
  {
    return value!=null? value:defaultvalue;
  }

  //sign
  public static Integer sgn(Integer v) {
    if (v == null)return null;
    if (v.intValue()>0) {
      return new Integer(1);
    } else if (v.intValue()<0){
      return new Integer(-1);
    } else {
      return new Integer(0);
    }
  }

  public static Integer sgn(Float v) {
    if (v == null)return null;
    // Neither comparison holds for NaN, so NaN, like 0 and -0.0, gives 0.
    if (v >0) {
      return new Integer(1);
    } else if (v < 0){
      return new Integer(-1);
    } else {
      return new Integer(0);
    }
  }
  public static Integer sgn(Long v) {
    if (v == null)return null;
    if (v >0) {
      return new Integer(1);
    } else if (v < 0){
      return new Integer(-1);
    } else {
      return new Integer(0);
    }
  }
  public static Integer sgn(Double v) {
    if (v == null)return null;
    if (v >0) {
      return new Integer(1);
    } else if (v < 0){
      return new Integer(-1);
    } else {
      return new Integer(0);
    }
  }

  //upper
  public static String upper(String str) {
    if (str==null)return null;
    // Case mapping uses the default locale, so results can differ by locale, for example for the
    // letter i in Turkish.
    return str.toUpperCase();
  }
  //lower
  public static String lower(String str) {
    if (str==null)return null;
    return str.toLowerCase();
  }
  //length
  public static Integer length(String str) {
    if (str==null)return null;
    return new Integer(str.length());
  }
  //matches
  public static Integer matches(String str, String regEx) {
    if (str==null||regEx == null)return null;

    // Pattern.matches must match the whole string: "abc" against "a.c" gives 1, but against "b"
    // gives 0. A malformed regEx throws PatternSyntaxException.
    boolean result = Pattern.matches(regEx,str);
    return result ? new Integer(1):new Integer(0);

  }

  //replace string
  public static String replace_string(String src, String replace, String toReplace) {
    if (src==null || replace==null || toReplace==null)return null;
    // The substitution itself is done by StringUtils.replaceSubString once all three arguments are
    // known to be non-null.
    return StringUtils.replaceSubString(src, replace, toReplace);
  }

  //sub_string
  public static String sub_string(String v, Integer begin, Integer end) {
    if (v==null||begin==null||end==null)return null;
    // begin is inclusive and end exclusive: "hello", 1, 3 gives "el". Indexes outside the string
    // or with begin greater than end throw StringIndexOutOfBoundsException.
    return v.substring(begin.intValue(), end.intValue());
  }
  //sub_string
  public static String sub_string(String v, Integer begin) {
    if (v==null||begin==null)return null;
    return v.substring(begin.intValue());
  }
  //trim
  public static String trim(String v) {
    return v!=null? v.trim():null;
  }

  //returns the string unchanged
  public static String swap(String str) throws Exception {
    return str;
  }
  public static Integer index_of(String v ,String toFind)
  {
    // Gives -1 when toFind is absent; an empty toFind gives 0 here and the string length in
    // last_index_of.
    return (v==null||toFind == null? null :new Integer(v.indexOf(toFind)));
  }

  public static Integer last_index_of(String v ,String toFind)
  {
    return (v==null||toFind == null? null :new Integer(v.lastIndexOf(toFind)));
  }


  //returns the object only when id is above the limit
  public static Object shell(Object o, Integer id) {
    // id is unboxed, so it must not be null; with the limit of 55, id 56 returns o and id 55
    // returns null.
    return (id.intValue()>shellLimit?o:null);
  }


}
