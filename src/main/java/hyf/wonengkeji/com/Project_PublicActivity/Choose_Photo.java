/*
 * Lets the user mark up to number images from a list passed in the "li" extra, where each map has
 * an "image" file path and a "type" of "1" for selected or "0" for not. The grid shows a camera
 * cell at position 0, and grid position p maps to list index p - 1. Taps toggle type, and once the
 * selected count reaches number only deselection is allowed; tv_choose turns blue when at least
 * one item is selected and grey otherwise. The camera cell checks the permission, then
 * showCameraAction creates a file and starts capture with request code 2004, and onActivityResult
 * inserts that photo at the front of list. rl_fabu returns the updated list in the launching
 * intent with RESULT_OK.
 */
package hyf.wonengkeji.com.Project_PublicActivity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import hyf.wonengkeji.com.util.HyfToast;
import hyf.wonengkeji.com.util.List_implements;
import hyf.wonengkeji.com.youmai0227.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择图片
 */
public class Choose_Photo extends Activity {
    public GridView mGridView;
    private TextView tv_choose;
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private MyGridViewAdapter adapter;
    Context context;
    /**
     * Maximum selectable count, read from the "number" extra; Bundle.getInt gives 0 when it is
     * absent, and then every attempt to select shows the limit toast.
     */
    private int number;

    // 相机
    private String photoPath;
    /**
     * Assigned only in the pre-N branch of showCameraAction, and broadcast by galleryAddPic.
     */
    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose__photo);
        context = this;
        mGridView = (GridView) findViewById(R.id.gridview);
        tv_choose = (TextView) findViewById(R.id.tv_choose);
        Intent it = getIntent();
        Bundle bundle = it.getExtras();
        // Without an "li" extra the list stays empty and the grid shows only the camera cell.
        List_implements li = (List_implements) bundle.get("li");
        if (li != null) {
            list = li.getListMap();
        }
        number = bundle.getInt("number");

        adapter = new MyGridViewAdapter();
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // If the camera permission is missing it is requested with request code 1 and this
                // tap does not open the camera; a later tap after the grant does.
                if (position == 0) {
                    HyfToast.showToast(Choose_Photo.this, "拍照");
                    // 判断是否具有权限
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // 动态申请权限
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{Manifest.permission.CAMERA},
                                1);
                    } else {
                        showCameraAction();
                    }
                } else {
                    // Shifts past the camera cell, so grid position 3 is list index 2.
                    int i = position - 1;
                    int selectCount = 0;
                    for (int j = 0; j < list.size(); j++) {
                        if (list.get(j).get("type").equals("1")) {
                            selectCount = selectCount + 1;
                        }
                    }
                    // At the limit only deselection is allowed; with number 3 and three selected,
                    // tapping a selected item drops the count to 2, and tapping an unselected one
                    // shows the toast.
                    if (selectCount >= number) {
                        if (list.get(i).get("type").equals("1")) {
                            String pathOld = (String) list.get(i).get("image");
                            // A new map holding only image and type replaces the entry, so any
                            // other keys in the incoming map are dropped.
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("image", pathOld);
                            map.put("type", "0");
                            list.set(i, map);
                            adapter.notifyDataSetChanged();
                            // The submit colour is only turned grey here, because deselecting can
                            // never make the list newly submittable.
                            if (!getBooleanListSize()) {
                                // 不可提交
                                tv_choose.setTextColor(0xffAAAAAA);
                            }
                        } else {
                            HyfToast.showToast(Choose_Photo.this, "最多选中" + number + "张图片");
                        }
                    } else {
                        // Below the limit a tap flips the entry between "0" and "1"; it is again
                        // rebuilt with only the two keys.
                        String pathOld = (String) list.get(i).get("image");
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("image", pathOld);
                        if (list.get(i).get("type").equals("0")) {
                            map.put("type", "1");
                            list.set(i, map);
                        } else if (list.get(i).get("type").equals("1")) {
                            map.put("type", "0");
                            list.set(i, map);
                        }

                        adapter.notifyDataSetChanged();
                        if (getBooleanListSize()) {
                            // 可提交
                            tv_choose.setTextColor(0xff517EFD);
                        } else {
                            // 不可提交
                            tv_choose.setTextColor(0xffAAAAAA);
                        }

                    }
                }
            }
        });
        // Initial colour reflects selections that came in with the "li" extra.
        if (getBooleanListSize()) {
            // 可提交
            tv_choose.setTextColor(0xff517EFD);
        } else {
            // 不可提交
            tv_choose.setTextColor(0xffAAAAAA);
        }
    }

    /**
     * 判断是否有值为”1“的项
     */
    public boolean getBooleanListSize() {
        // Counts entries whose type is "1" and returns true when there is at least one; every
        // entry needs a non-null "type", or equals throws NullPointerException.
        int select = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get("type").equals("1")) {
                select = select + 1;
            }
        }
        if (select == 0) {
            return false;
        } else {
            return true;
        }
    }

    public void doclick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            // Submits only when at least one item is selected; otherwise a toast asks for at least
            // one.
            case R.id.rl_fabu:
                if (getBooleanListSize()) {
                    List_implements li = new List_implements();
                    li.setListMap(list);
                    // Reuses the launching intent, so its original extras such as "number" go back
                    // together with the replaced "li".
                    Intent intent = getIntent();
                    intent.putExtra("li", li);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(Choose_Photo.this, "最少选中一张图片", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    class MyGridViewAdapter extends BaseAdapter implements ListAdapter {
        @Override
        public int getCount() {
            // One extra cell for the camera entry at position 0.
            return list.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // Inflates once per recycled view and caches the child views in a ViewHolder tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_choose_photo, null);
                mViewHolder = new ViewHolder();
                mViewHolder.relativelayout = (RelativeLayout) convertView.findViewById(R.id.relativelayout);
                mViewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
                mViewHolder.textview = (TextView) convertView.findViewById(R.id.textview);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // Because views are recycled, every branch must set both the image and the badge
            // background; a type other than "0" or "1" leaves whatever badge the reused view last
            // had.
            if (position == 0) {
                Glide.with(context).load(R.mipmap.test_photo02).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(mViewHolder.imageView);
                mViewHolder.textview.setBackgroundResource(R.drawable.xian_12yuan_ffffff_3dp_12_12_12_12);
            }

            if (position != 0) {
                // Loaded from a local file path, offset by one for the camera cell.
                String path = (String) list.get(position - 1).get("image");
                Glide.with(context).load(new File(path)).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(mViewHolder.imageView);
                // 显示选中状态：1代表选中
                String type = (String) list.get(position - 1).get("type");
                if (type.equals("0")) {
                    mViewHolder.textview.setBackgroundResource(R.drawable.xian_12yuan_ffffff_3dp_12_12_12_12);
                } else if (type.equals("1")) {
                    mViewHolder.textview.setBackgroundResource(R.mipmap.choose_photo01);
                }
            }
            return convertView;
        }
    }

    class ViewHolder {
        RelativeLayout relativelayout;
        ImageView imageView;
        TextView textview;
    }

    /**
     * 创建一个空的文件用来获取拍照后的图片
     */
    private File createImgFile() {
        // The name has one-second resolution, so two captures in the same second map to the same
        // file, and the older one is deleted first.
        String imgName = "img_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        File dir;
        // Uses the external storage root when it is mounted, otherwise the app's own external
        // pictures directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStorageDirectory();
        } else {
            dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        File tempFile = new File(dir, imgName);
        try {
            if (tempFile.exists()) {
                tempFile.delete();
            }
            // A failed createNewFile is only logged; photoPath is still recorded and the capture
            // still starts.
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        photoPath = tempFile.getAbsolutePath();
        return tempFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture with request code 2004 is handled; a cancelled capture leaves
        // list unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2004:
                    galleryAddPic();
                    // Counts selections before the new photo is added, to decide whether it may
                    // start out selected.
                    int selectCount = 0;
                    for (int j = 0; j < list.size(); j++) {
                        if (list.get(j).get("type").equals("1")) {
                            selectCount = selectCount + 1;
                        }
                    }
                    // 默认统一为jpg
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("image", photoPath);
                    map.put("type", "1");
                    // Adding, shifting right and then setting index 0 puts the new photo in front,
                    // selected while under the limit. For [A,B] this gives [A,B,X], then [A,A,B],
                    // then [X,A,B].
                    list.add(map);
                    for (int i = list.size() - 1; i > 0; i--) {
                        list.set(i, list.get(i - 1));
                    }
                    Map<String, Object> map1 = new HashMap<String, Object>();
                    map1.put("image", photoPath);
                    // With number 3 and three already selected, the new photo is inserted with
                    // type "0"; otherwise it is selected.
                    map1.put("type", selectCount < number ? "1" : "0");
                    list.set(0, map1);
                    adapter.notifyDataSetChanged();
                    // Only the enabled colour is set, since inserting a photo never removes a
                    // selection.
                    if (getBooleanListSize()) {
                        // 可提交
                        tv_choose.setTextColor(0xff517EFD);
                    }
                    break;
            }
        }
    }

    // 把拍好的图片显示出来
    private void galleryAddPic() {
        // Asks the media scanner to index the captured file so it appears in the device gallery.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(photoUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * 跳转相机
     */
    private void showCameraAction() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        Log.e("currentapiVersion", "currentapiVersion====>" + currentapiVersion);
        // Below Android N a file Uri is passed to the camera app; from N on, exposing a file Uri
        // to another app can throw FileUriExposedException, so a MediaStore row whose DATA column
        // is the file path is inserted and its content Uri is passed instead.
        if (currentapiVersion < Build.VERSION_CODES.N) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定调用相机拍照后照片的储存路径
            File photoFile = createImgFile();
            photoUri = Uri.fromFile(photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // 用来识别是哪个类型的请求，在onActivityResult()回调中使用
            startActivityForResult(intent, 2004);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定调用相机拍照后照片的储存路径
            File photoFile = createImgFile();
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, photoFile.getAbsolutePath());
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 2004);
        }
    }
}
