/*
 * Runs a face liveness check on a video track: the constructor routes each intercepted frame of
 * the track into a FaceLiveAnalyzer and starts both, commit stops capture and asks the analyzer
 * for a result, and cancel stops both without producing one.
 */
package com.qiniu.droid.rtc.ai;

import android.os.Build;

import media.FaceAnalysisHost;
import media.TrackFrameInterceptor;
import media.frame.FaceLiveAnalyzer;
import media.frame.FaceLiveDecoder;

import androidx.annotation.RequiresApi;

import com.qiniu.droid.rtc.QNTrack;
import com.qiniu.droid.rtc.ai.flashlive.QNFaceFlashLive;

import org.webrtc.VideoFrame;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class QNFaceFlashLiveDetector {
    private TrackFrameInterceptor mVideoFrameIntercept = null;
    private FaceLiveAnalyzer mFaceLiveAnalysis = null;

    public static QNFaceFlashLiveDetector start(QNTrack track) {
        return new QNFaceFlashLiveDetector(track);
    }

    private QNFaceFlashLiveDetector(QNTrack track) {
        mFaceLiveAnalysis = new FaceLiveAnalyzer(FaceAnalysisHost.instance.getContext(), 10, true);
        // The first lambda hands every intercepted frame to the analyzer; the second stops the
        // analyzer whenever the interceptor invokes it.
        mVideoFrameIntercept = new TrackFrameInterceptor(track, (frame) -> {
            mFaceLiveAnalysis.addFrame(frame);
            return null;
        }, () -> {
            mFaceLiveAnalysis.stop();
            return null;
        });

        mVideoFrameIntercept.start();
        mFaceLiveAnalysis.start();
    }

    public void commit(QNFaceFlashLiveCallback callback) {
        // Capture is halted before analyze so that no further frames reach the analyzer while it
        // is producing the result.
        mVideoFrameIntercept.stop();
        mFaceLiveAnalysis.stop();
        mFaceLiveAnalysis.analyze(frame -> {
            if (frame == null) {
                return null;
            }

            return new FaceLiveDecoder().decode(frame);
        }, liveResult -> {
            // A null result becomes error 1001 with a timeout message, so this path never passes
            // null to the callback.
            if (liveResult == null) {
                QNFaceFlashLive result = new QNFaceFlashLive();
                result.errorCode = 1001;
                result.errorMsg = "video frame timeout";
                callback.onResult(result);
            } else {
                callback.onResult(liveResult);
            }
            return null;
        });
    }

    public void cancel() {
        mVideoFrameIntercept.stop();
        mFaceLiveAnalysis.stop();
    }

    public interface QNFaceFlashLiveCallback {
        void onResult(QNFaceFlashLive liveResult);
    }
}
