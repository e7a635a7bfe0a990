/*
 * Callbacks the presenter uses to open the release screen or to report that the check failed.
 */
package hyf.wonengkeji.com.Project04_MineInformation.Module01_MyInformation.MvpFrameWork.Package_MyInformation;

public interface Mvp_MyInformationActivityView {
    void goToRelease();
    void goToReleaseFail();
}
