package hyf.wonengkeji.com.Adapter;

/**
 * Posts userId and id, then hands the raw reply text to toListener.
 */
public interface InformationFragment_ListFragment_Recycle_Interactor {
    void ToHttpPost(String userId, String id, ToListener toListener);

    interface ToListener{
        void ToSuccess(String success);
    }
}
