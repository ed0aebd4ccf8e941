/*
 * Binder interface that exposes a wrapped certificate object and an integer type.
 */
package cert;

import android.os.IInterface;

import com.google.android.gms.dynamic.IObjectWrapper;
import android.os.RemoteException;

public interface CertData extends IInterface {
    IObjectWrapper getCertificate() throws RemoteException;

    int getType() throws RemoteException;
}
