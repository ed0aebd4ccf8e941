/*
 * Client-side binder proxy for the ICertData descriptor. Each getter passes its transaction code
 * to zzB with the result of zza(), then reads one value from the reply parcel. Codes 1 and 2 must
 * stay in step with the switch in CertDataStub.
 */
package cert;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.common.zza;

public final class CertDataProxy extends zza implements CertData {
    CertDataProxy(IBinder binder) {
        super(binder, "com.google.android.gms.common.internal.ICertData");
    }

    @Override
    public final IObjectWrapper getCertificate() throws RemoteException {
        Parcel reply = this.zzB(1, this.zza());
        IObjectWrapper certificate = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        // The reply is recycled only after its value has been read out, because a recycled parcel
        // can be reused elsewhere.
        reply.recycle();
        return certificate;
    }

    @Override
    public final int getType() throws RemoteException {
        Parcel reply = this.zzB(2, this.zza());
        int type = reply.readInt();
        reply.recycle();
        return type;
    }
}
