/*
 * Declares what the vision service answers: engine start and stop by type, version and state
 * queries, and five detect calls that each take bitmaps, a Feature request and a callback and
 * return an AnnotateResult. The nested Stub registers itself under a fixed descriptor, so
 * asInterface can hand the same object back from its binder.
 */
package com.huawei.hiai.vision.visionkit;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

/**
 * Binder interface of the HiAI vision service.
 */
public interface IHwVisionService extends IInterface {

    boolean startEngine(int engineType) throws RemoteException;

    boolean stopEngine(int engineType) throws RemoteException;

    String getVersionInfo() throws RemoteException;

    String getServerState() throws RemoteException;

    AnnotateResult visionDetectImage(Bitmap bitmap, Feature feature, IVisionCallback cb) throws RemoteException;

    AnnotateResult visionDetectFaces(Bitmap bitmap, Feature feature, IVisionCallback cb) throws RemoteException;

    AnnotateResult visionDetectTexts(Bitmap bitmap, Feature feature, IVisionCallback cb) throws RemoteException;

    AnnotateResult visionDetectBarcode(Bitmap bitmap, Feature feature, IVisionCallback cb) throws RemoteException;

    AnnotateResult visionCompareFace(Bitmap bitmap1, Bitmap bitmap2, Feature feature, IVisionCallback cb)
            throws RemoteException;

    /**
     * Base of a service that lives in the caller's process: the binder carries the interface itself.
     */
    abstract class Stub extends Binder implements IHwVisionService {
        private static final String DESCRIPTOR = "com.huawei.hiai.vision.visionkit.IHwVisionService";

        public Stub() {
            // Registers this object under DESCRIPTOR, which is what lets queryLocalInterface on
            // this binder return it.
            attachInterface(this, DESCRIPTOR);
        }

        public static IHwVisionService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Only a local object registered under the same descriptor comes back; for any other
            // binder queryLocalInterface gives null, so the result is null.
            return (IHwVisionService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
