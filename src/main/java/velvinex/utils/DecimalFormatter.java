package velvinex.utils;

/**
 * The format of decimal numbers read from a store; a null one (the driver's default) leaves
 * numbers in their plain form.
 */
public class DecimalFormatter {
}
