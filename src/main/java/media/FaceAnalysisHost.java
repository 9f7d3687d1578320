package media;

import android.content.Context;

/** The SDK's start: the app calls init once. */
public class FaceAnalysisHost {
    public static FaceAnalysisHost instance;

    /** Service addresses, settable. */
    public static String asrUrl = "wss://ap-open-ws.service-z0.qiniuapp.com/asr";
    public static String flashLiveUrl = "https://ap-open-ws.service-z0.qiniuapp.com/flashlive";

    private final Context mContext;
    private final SignCallback mSignCallback;

    private FaceAnalysisHost(Context context, SignCallback signCallback) {
        mContext = context;
        mSignCallback = signCallback;
    }

    public static void init(Context context, SignCallback signCallback) {
        instance = new FaceAnalysisHost(context, signCallback);
    }

    public static SignCallback signCallback() {
        return instance == null ? null : instance.mSignCallback;
    }

    public Context getContext() {
        return mContext;
    }

    /** The app's: the token that signs a service URL. */
    public interface SignCallback {
        String signUrlToToken(String url);
    }
}
