package cert;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class CertDataProxy extends e3.a_2 implements CertData {
    CertDataProxy(IBinder binder) {
        super(binder, "com.google.android.gms.common.internal.ICertData");
    }

    @Override
    public final c3.a_2 getCertificate() throws RemoteException {
        // Code 1 must match the stub's getCertificate case; the reply parcel is recycled only
        // after the binder has been read.
        Parcel reply = this.F0(1, this.x2());
        c3.a_2 certificate = c3.a_2.a_3.x2(reply.readStrongBinder());
        reply.recycle();
        return certificate;
    }

    @Override
    public final int getType() throws RemoteException {
        // Code 2 pairs with the stub's getType case.
        Parcel reply = this.F0(2, this.x2());
        int type = reply.readInt();
        reply.recycle();
        return type;
    }
}
