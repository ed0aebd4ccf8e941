/*
 * Server side of the ICertData binder interface. asInterface returns the object itself when the
 * binder is local and otherwise wraps it in CertDataProxy. Incoming transactions are dispatched to
 * the subclass's getCertificate and getType. Codes 1 and 2, and the order in which each reply is
 * written, must match what CertDataProxy reads.
 */
package cert;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.common.zzb;
import com.google.android.gms.internal.common.zzc;

public abstract class CertDataStub extends zzb implements CertData {
    public static CertData asInterface(IBinder binder) {
        // queryLocalInterface returns an object only for a binder in this process registered under
        // the same descriptor. A null or foreign result falls through to a new proxy.
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.ICertData");
        return localInterface instanceof CertData ? (CertData)localInterface : new CertDataProxy(binder);
    }

    public CertDataStub() {
        super("com.google.android.gms.common.internal.ICertData");
    }

    // Transaction 1 returns the certificate, transaction 2 the type; other codes are not handled here.
    @Override
    protected final boolean zza(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        int type;
        switch (code) {
            case 1:
                IObjectWrapper certificate = this.getCertificate();
                // The no-exception header goes ahead of the payload, matching the usual binder
                // reply layout.
                reply.writeNoException();
                zzc.zze(reply, certificate);
                return true;
            case 2:
                type = this.getType();
                reply.writeNoException();
                reply.writeInt(type);
                return true;
            default:
                return false;
        }
    }
}
