/*
 * Checks the storage write permission for the given activity and reports the result through the
 * moduleHasPermissionStorage callback. Each call invokes exactly one of its two methods.
 */
package hyf.wonengkeji.com.Project04_MineInformation.Module01_MyInformation.MvpFrameWork.Package_MyInformation;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class Mvp_MyInformationModuleImp implements Mvp_MyInformationModule {

    /**
     * 有存储权限时去发布；没有时申请权限并提示失败（授权后需再点一次）。
     */
    @Override
    public void isRelease(Mvp_MyInformationActivity activity, moduleHasPermissionStorage storage) {
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 comes back to the activity's permission result callback; the request
            // is asynchronous, so moduleToFail runs before the user answers.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            storage.moduleToFail();
        } else {
            storage.moduleToSuccess();
        }
    }
}
