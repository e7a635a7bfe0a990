/*
 * Fragment that shows one image full-size, loading the "img" string from its arguments with Glide,
 * using a placeholder and error image and caching in memory and on disk.
 */
package hyf.wonengkeji.com.Project_PublicActivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import hyf.wonengkeji.com.youmai0227.R;

public class LookPhotoFragment extends Fragment {
    public View view;
    public String img;
    public ImageView imageview;

    /**
     * Arguments are set through setArguments so the framework can restore them when it recreates
     * the fragment.
     */
    public static LookPhotoFragment newInstance(Bundle bundle) {
        LookPhotoFragment f = new LookPhotoFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, which is why
     * data is passed through arguments and not through constructor parameters.
     */
    public LookPhotoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_lookphoto, container, false);
        Bundle bundle = getArguments();
        // Without arguments img becomes an empty string; with arguments but no "img" key,
        // getString gives null.
        img = (bundle == null) ? "" : bundle.getString("img");
        imageview = (ImageView) view.findViewById(R.id.imageview);
        Glide.with(this)
                .load(img)
                .placeholder(R.mipmap.applogo01_black)// 占位图
                .error(R.mipmap.applogo01_black)// 错误图
                .skipMemoryCache(false)// 使用内存缓存
                .diskCacheStrategy(DiskCacheStrategy.ALL)// 设置缓存的策略
                .dontAnimate()// 直接加载最终图片
                .into(imageview);
        return view;
    }
}
