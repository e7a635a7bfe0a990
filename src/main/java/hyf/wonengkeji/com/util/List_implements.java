package hyf.wonengkeji.com.util;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Carries an image list (maps of Strings) through an Intent as one Serializable extra.
 */
public class List_implements implements Serializable {

    private List<Map<String, Object>> listMap;

    public List<Map<String, Object>> getListMap() {
        return listMap;
    }

    public void setListMap(List<Map<String, Object>> listMap) {
        this.listMap = listMap;
    }
}
