/*
 * Declares an empty class with no fields or methods.
 */
package hyf.wonengkeji.com.util;

public class EmojiFilter {
}
