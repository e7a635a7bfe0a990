/*
 * Subclasses the support FileProvider without adding or overriding any members.
 */
package hyf.wonengkeji.com.youmai0227;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {}
