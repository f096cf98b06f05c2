// Stand-in for the T store ARM licence service interface (com.skt.arm.aidl), which cannot be had here.
// It never grants a licence: executeArm always answers a refusal code, never 1.
package com.skt.arm.aidl;

import android.os.IBinder;
import android.os.RemoteException;

public interface IArmService {
	/** Refusal code answered for every application id. */
	int REFUSED = 0xF0000004;

	int executeArm(String appId) throws RemoteException;

	abstract class Stub implements IArmService {
		public static IArmService asInterface(IBinder binder) {
			// The binder is ignored; AIDL's asInterface returns null for null.
			return new IArmService() {
				@Override
				public int executeArm(String appId) {
					return REFUSED;
				}
			};
		}
	}
}
