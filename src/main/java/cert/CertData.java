package cert;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Its two methods correspond to binder transaction codes 1 and 2 in the stub and proxy.
 */
public interface CertData extends IInterface {
    c3.a_2 getCertificate() throws RemoteException;

    int getType() throws RemoteException;
}
