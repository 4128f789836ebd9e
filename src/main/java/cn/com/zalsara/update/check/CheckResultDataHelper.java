/*
 * Declares an empty public class with no fields or methods.
 */
package cn.com.zalsara.update.check;

public class CheckResultDataHelper {
}
