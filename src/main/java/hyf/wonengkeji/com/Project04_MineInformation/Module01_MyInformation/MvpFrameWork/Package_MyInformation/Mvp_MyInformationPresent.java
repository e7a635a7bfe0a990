/*
 * Presenter contract: start the storage check for an activity, and detach when the activity is
 * destroyed.
 */
package hyf.wonengkeji.com.Project04_MineInformation.Module01_MyInformation.MvpFrameWork.Package_MyInformation;

public interface Mvp_MyInformationPresent {
    void hasPermessionStorage(Mvp_MyInformationActivity activity);
    void onDestroy();
}
