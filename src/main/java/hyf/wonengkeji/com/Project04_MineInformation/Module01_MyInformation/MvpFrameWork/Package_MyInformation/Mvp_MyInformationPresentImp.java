/*
 * Forwards the activity to a module and receives the module's result as its callback, then passes
 * success or failure on to the view. The view is held until onDestroy clears it, and both
 * callbacks check it for null, so results that arrive after that are ignored.
 */
package hyf.wonengkeji.com.Project04_MineInformation.Module01_MyInformation.MvpFrameWork.Package_MyInformation;

public class Mvp_MyInformationPresentImp implements Mvp_MyInformationPresent, Mvp_MyInformationModule.moduleHasPermissionStorage {
    private Mvp_MyInformationActivityView view;
    private Mvp_MyInformationModule module;

    public Mvp_MyInformationPresentImp(Mvp_MyInformationActivityView view) {
        this.view = view;
        module = new Mvp_MyInformationModuleImp();
    }

    @Override
    public void hasPermessionStorage(Mvp_MyInformationActivity activity) {
        module.isRelease(activity,this);
    }

    @Override
    public void onDestroy() {
        view = null;
    }


    @Override
    public void moduleToSuccess() {
    if (view != null){
        view.goToRelease();
    }
    }

    @Override
    public void moduleToFail() {
        if (view != null){
            view.goToReleaseFail();
        }
    }
}
