/*
 * Model side of the release check: isRelease reports its outcome through the nested success and
 * failure callback interface.
 */
package hyf.wonengkeji.com.Project04_MineInformation.Module01_MyInformation.MvpFrameWork.Package_MyInformation;

public interface Mvp_MyInformationModule {
    void isRelease(Mvp_MyInformationActivity activity,moduleHasPermissionStorage storage);

    interface moduleHasPermissionStorage {
        void moduleToSuccess();
        void moduleToFail();
    }
}
