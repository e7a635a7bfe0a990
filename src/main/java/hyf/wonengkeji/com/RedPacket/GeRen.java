/*
 * Empty generic class with one type parameter and no members.
 */
package hyf.wonengkeji.com.RedPacket;

public class GeRen<T> {

}
