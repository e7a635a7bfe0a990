/*
 * Fills the about screen from the package manager with the app's label and installed version name,
 * and closes on the back row.
 */
package hyf.wonengkeji.com.Project04_MineInformation.Module05_AboutUs;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import hyf.wonengkeji.com.youmai0227.R;

/** 关于我们：应用名称与版本号 */
public class AboutUs extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        // The label comes from the application entry, so it follows the app's name without a code
        // change.
        tv_name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        try {
            // The lookup declares NameNotFoundException, so it must be caught; if it is thrown,
            // the version view keeps whatever text the layout gives it.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tv_version.setText("版本号：" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void doclick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }
}
