/*
 * Lists the file paths of images in the external media store as maps for display. getListMap first
 * fills paths from a content-resolver query, then builds list from paths in reverse order and
 * returns it.
 */
package hyf.wonengkeji.com.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class List_Photo {

    private Context context;
    private List<String> paths=new ArrayList<>();
    private List<Map<String, Object>> list=new ArrayList<>();

    public List_Photo(Context context) {
        this.context = context;
    }

    /**
     * paths and list are both refilled on each call.
     */
    public List<Map<String, Object>> getListMap() {
        getAllImagePath();
        setPhotoURI();
        return list;
    }

    /**
     * 获取所有图片文件的路径
     */
    private List<String> getAllImagePath() {
        paths = new ArrayList<>();
        try {
            // No projection, selection or sort order is given, so every image row comes back in
            // the provider's default order.
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
                    null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor
                            .getString(cursor
                                    .getColumnIndex(MediaStore.MediaColumns.DATA));
                    paths.add(path);
                }
                cursor.close();
            }
            return null;
        } catch (Exception e) {
            // On an exception, paths keeps the rows read so far.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 转化为LIST（倒序）
     */
    private void setPhotoURI() {
        list = new ArrayList<>();
        if (paths!=null){
            // Walks from the last path to the first, so paths [a, b, c] yield maps for c, b, a,
            // each tagged with type "0".
            for (int i = paths.size(); i > 0; i--) {
                Map<String, Object> map = new HashMap<>();
                map.put("image", paths.get(i - 1)+"");
                map.put("type", "0");
                list.add(map);
            }
        }
    }
}
