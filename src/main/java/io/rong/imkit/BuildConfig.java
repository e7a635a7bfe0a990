package io.rong.imkit;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public final class BuildConfig {
    public static transient volatile IncrementalChange $change;
    public static final boolean DEBUG = false;
    public static final long serialVersionUID = 0L;
    public static final String APPLICATION_ID = "io.rong.imkit";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 2017052715;
    public static final String VERSION_NAME = "2.8.12";

    public BuildConfig() {
        init();
    }

    // Instant Run hook: lets a patched class reach Object's methods on this instance.
    public static Object access$super(BuildConfig paramBuildConfig, String paramString, Object... paramVarArgs) {
        try {
            Object result;
            switch (paramString.hashCode()) {
                case -2128160755:
                    result = paramBuildConfig.super$toString();
                    break;
                case -1554832987:
                    paramBuildConfig.super$finalize();
                    result = null;
                    break;
                case -1021472056:
                    paramBuildConfig.super$wait(((Number) paramVarArgs[0]).longValue());
                    result = null;
                    break;
                case 244142972:
                    paramBuildConfig.super$wait();
                    result = null;
                    break;
                case 1814730534: {
                    boolean equals = paramBuildConfig.super$equals(paramVarArgs[0]);
                    result = new Boolean(equals);
                    break;
                }
                case 2025021518:
                    result = paramBuildConfig.super$clone();
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            paramString, Integer.valueOf(paramString.hashCode()), "io/rong/imkit/BuildConfig"));
            }
            return result;
        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    // Runs the constructor through the Instant Run patch when one is installed.
    private void init() {
        IncrementalChange localIncrementalChange = $change;
        if (localIncrementalChange != null) {
            Object[] arrayOfObject1 = (Object[]) localIncrementalChange._access$dispatch(
                    "init$args.([Lio/rong/imkit/BuildConfig;[Ljava/lang/Object;)Ljava/lang/Object;", null, new Object[]{});
            Object[] arrayOfObject2 = (Object[]) arrayOfObject1[0];
            init(arrayOfObject1, null);
            arrayOfObject2[0] = this;
            localIncrementalChange._access$dispatch("init$body.(Lio/rong/imkit/BuildConfig;[Ljava/lang/Object;)V", arrayOfObject2);
            return;
        }
    }

    BuildConfig(Object[] paramArrayOfObject, InstantReloadException paramInstantReloadException) {
        init(paramArrayOfObject, paramInstantReloadException);
    }

    private void init(Object[] paramArrayOfObject, InstantReloadException paramInstantReloadException) {

        String str = (String) paramArrayOfObject[1];
        switch (str.hashCode()) {
            case -1968665286:
                break;
            case 2078530762:
                init();
                break;
            default:
                throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                        str, Integer.valueOf(str.hashCode()), "io/rong/imkit/BuildConfig"));
        }
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private String super$toString() {
        return super.toString();
    }

    private void super$finalize() throws Throwable {
        super.finalize();
    }

    private void super$wait(long timeout) throws InterruptedException {
        super.wait(timeout);
    }

    private void super$wait() throws InterruptedException {
        super.wait();
    }

    private boolean super$equals(Object other) {
        return super.equals(other);
    }

    private Object super$clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
