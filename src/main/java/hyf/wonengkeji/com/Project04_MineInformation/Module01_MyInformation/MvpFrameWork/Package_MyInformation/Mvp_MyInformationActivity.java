/*
 * Shows the my-information screen in MVP form: the back row finishes the activity, and the release
 * row asks the presenter to run its storage check. The presenter hands that check to a module. The
 * module's success or failure comes back through the view interface as goToRelease, which opens
 * the release screen, or as goToReleaseFail, which shows a toast. On destroy the presenter drops
 * its view reference, so later results do nothing.
 */
package hyf.wonengkeji.com.Project04_MineInformation.Module01_MyInformation.MvpFrameWork.Package_MyInformation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import hyf.wonengkeji.com.Project01_ReleaseInformation.Release.ReleaseInformationActivity;
import hyf.wonengkeji.com.util.HyfToast;
import hyf.wonengkeji.com.youmai0227.R;

public class Mvp_MyInformationActivity extends Activity implements View.OnClickListener, Mvp_MyInformationActivityView {
    private PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    private RelativeLayout rl_back;
    private RelativeLayout rlRelease;
    private Mvp_MyInformationPresent present;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mvp__my_information);
        setViews();
        setOnDoclick();
    }

    private void setViews() {
        pullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.pullLoadMoreRecyclerView);

        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rlRelease = (RelativeLayout) findViewById(R.id.rlRelease);
        // The presenter is created after the views and keeps this activity as its view until
        // onDestroy.
        present = new Mvp_MyInformationPresentImp(this);
    }

    private void setOnDoclick() {
        rl_back.setOnClickListener(this);
        rlRelease.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rlRelease:
                present.hasPermessionStorage(this);
                break;
        }
    }

    @Override
    public void goToRelease() {
        startActivity(new Intent(this, ReleaseInformationActivity.class));
    }

    @Override
    public void goToReleaseFail() {
        HyfToast.showToast(this, "请允许获取手机照片");
    }

    @Override
    protected void onDestroy() {
        // The view is detached before teardown, so a module result that arrives late cannot start
        // an activity or show a toast on a destroyed screen.
        present.onDestroy();
        super.onDestroy();
    }
}
