/*
 * Checks the app license through a remote ARM service. check() runs the base check, then binds to
 * the service named by IArmService, and the answer arrives later in TStoreArmServiceConnection.
 * Once connected, the connection calls executeArm with the application ID and calls onSuccess for
 * a return of 1, or onFailure with a message looked up by result code. mConnection doubles as the
 * bound flag: check() binds only while it is null, and releaseArmService() unbinds and clears it.
 * A second check() made while still bound therefore finds the field set, unbinds, and returns
 * false.
 */
package com.syverix.slimes.tstore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.syverix.slimes.checker.MarketLicenseChecker;
import com.skt.arm.aidl.IArmService;

public class TStoreLicenseChecker extends MarketLicenseChecker {

  private final String mAppId;
  private final String mProductId;
  /**
   * Proxy wrapped from the binder, set on first connection and cleared on disconnect so that a
   * later connection wraps its new binder.
   */
  private IArmService mService;
  /**
   * Non-null from just before the bind request until releaseArmService runs, which keeps check()
   * from binding twice.
   */
  private TStoreArmServiceConnection mConnection;

  public TStoreLicenseChecker(Context context, String appId, String productId) {
    super(context);

    mAppId = appId;
    mProductId = productId;
  }

  @Override
  public boolean check(Delegate d) {
    // If the base check fails, no binding is attempted.
    if (!super.check(d)) {
      return false;
    }

    try {
      if (mConnection == null) {
        mConnection = new TStoreArmServiceConnection();

        // A true result only means the bind has started, and the license verdict comes later
        // through the connection callbacks, so returning true means the check is pending.
        boolean binding = getContext().bindService(
            new Intent(IArmService.class.getName()), mConnection,
            Context.BIND_AUTO_CREATE);

        if (binding) {
          return true;
        }
      }
    } catch (Exception e) {
    }

    // Reached when the bind returned false, anything threw, or a connection already existed;
    // unbinding and clearing the field lets a later check() start fresh.
    releaseArmService();
    return false;
  }

  private void releaseArmService() {
    if (mConnection != null) {
      getContext().unbindService(mConnection);
      mConnection = null;
    }
  }

  /**
   * Receives the bind result, runs the ARM check once connected, and turns its return code into
   * onSuccess or onFailure.
   */
  class TStoreArmServiceConnection implements ServiceConnection {
    /**
     * Failure messages for onFailure; each ends with its code's last byte in parentheses, such as
     * (04) for 0xF0000004.
     */
    private final String ARM_ERROR_F0000004 = "\ufffd\uc1f1\ufffd\ufffd\ufffd\ufffd \ufffd\u03bc\ufffd\u6fe1\ufffd\ufffd\uc1f1\ufffd\ufffd\ufffd\ufffd \u8adb\ufffd\ufffd\ufffd\ufffd\ufffd\u317d\ufffd\ufffd\ufffd\ufffd\ufffd\ub4ec\ufffd\ufffd\ufffd\n\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u317c\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u4e8c\uc1f1\ufffd\ufffd\ufffd\ufffd.(04)";
    private final String ARM_ERROR_F0000008 = "\ufffd\uc1f1\ufffd\ufffd\ufffd\ufffd \ufffd\u03bc\ufffd\u6fe1\ufffd\ufffd\uc1f1\ufffd\ufffd\ufffd\ufffd \u8adb\ufffd\ufffd\ufffd\ufffd\ufffd\u317d\ufffd\ufffd\ufffd\ufffd\ufffd\ub4ec\ufffd\ufffd\ufffd\n\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u317c\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u4e8c\uc1f1\ufffd\ufffd\ufffd\ufffd.(08)";
    private final String ARM_ERROR_F000000E = "\ufffd\uc1f1\ufffd\ufffd\ufffd\ufffd \ufffd\u03bc\ufffd\u6fe1\ufffd\ufffd\uc1f1\ufffd\ufffd\ufffd\ufffd \u8adb\ufffd\ufffd\ufffd\ufffd\ufffd\u317d\ufffd\ufffd\ufffd\ufffd\ufffd\ub4ec\ufffd\ufffd\ufffd\n\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u317c\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u4e8c\uc1f1\ufffd\ufffd\ufffd\ufffd.(0E)";
    private final String ARM_ERROR_F0000009 = "\ufffd\ufffd\ufffd \u63f4\u0449\u2113\ufffd\ub301\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u317d\ufffd\ufffd\ufffd\ufffd\ufffd\ub4ec\ufffd\ufffd\ufffd\n\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u044b\ufffd\ufffd\ufffd\u6028\ufffd\ufffd\ufffd\uc1f3\ufffd\u6fe1\ufffd\u81fe\uba84\ufffd \u8adb\ufffd\ufffd\ufffd\ufffd\ufffd.(09)";
    private final String ARM_ERROR_F000000A = "Tstore \u8a98\uba78\ufffd\ufffd\ufffd\ufffd \ufffd\u2464\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\n\u5a9b\ufffd\ufffd \ufffd\ufffd\ufffd\ub301\ufffd\ufffd\ufffd\ufffd\ub301\uff1c\ufffd\ufffd\ub9b0 \u8adb\ufffd\ufffd\ufffd\ufffd\ufffd.(0A)";
    private final String ARM_ERROR_F000000C = "\ufffd\uc1f1\ufffd\ufffd\ufffd\ufffd \ufffd\u03bc\ufffd\u6fe1\ufffd\ufffd\uc1f1\ufffd\ufffd\ufffd\ufffd \u8adb\ufffd\ufffd\ufffd\ufffd\ufffd\u317d\ufffd\ufffd\ufffd\ufffd\ufffd\ub4ec\ufffd\ufffd\ufffd\n\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u317c\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u4e8c\uc1f1\ufffd\ufffd\ufffd\ufffd.(0C)";
    private final String ARM_ERROR_F000000D = "\ufffd\ub304\ufffd\u7531\u044a\ufffd\ufffd\ub301\ufffd\ufffd\ufffd\ufffd\uc1f1\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ub0ab \ufffd\ufffd\ufffd\ufffd\ufffd\u907a\ufffd\ufffd\ufffd\u03bd\ufffd\ufffd\ufffd\ufffd.\n\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u044b\ufffd\ufffd\ufffd\u6028\ufffd\ufffd\ufffd\uc1f3\ufffd\u6fe1\ufffd\u81fe\uba84\ufffd \u8adb\ufffd\ufffd\ufffd\ufffd\ufffd.(0D)";
    private final String ARM_ERROR_F0000011 = "\ufffd\uba83\ufffd\ufffd\ufffd\u8e30\ufffd\ufffd\u745c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd.\nUSIM \ufffd\u03bc\uac11\ufffd\u0449\ufffd \ufffd\ufffd\ufffd \u8adb\ufffdUSIM \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u5bc3\uc38c\ufffd \ufffd\ub301\ufffd\u745c\ufffd\ufffd\ub301\uff1c\ufffd\ufffd\ub9b0 \u8adb\ufffd\ufffd\ufffd\ufffd\ufffd. (11)(11)";
    private final String ARM_ERROR_F0000012 = "\ufffd\ub304\ufffd\u7531\u044a\ufffd\ufffd\ub301\ufffd\ufffd\ufffd\ufffd\ufffd\ub0ab \ufffd\ufffd\ufffd\ufffd\ufffd\u907a\ufffd\ufffd\ufffd\u03bd\ufffd\ufffd\ufffd\ufffd.\n\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u044b\ufffd\ufffd\ufffd\u6028\ufffd\ufffd\ufffd\uc1f3\ufffd\u6fe1\ufffd\u81fe\uba84\ufffd \u8adb\ufffd\ufffd\ufffd\ufffd\ufffd.(12)";
    private final String ARM_ERROR_F0000013 = "\ufffd\uba83\ufffd\ufffd\uacd7\ufffd\ufffd\ufffd\ufffd\uacd7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd3G, WIFI)\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd.\n\ufffd\uba83\ufffd\ufffd\uacd7\ufffd \ufffd\uacd7\ufffd\ufffd\ufffd\ufffd\ub4ed\ufffd \ufffd\u317c\ufffd\u907a\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u317d\ufffd\ufffd\ufffd\ufffd\ufffd\u4e8c\uc1f1\ufffd\ufffd\ufffd\ufffd. (13)";
    private final String ARM_ERROR_F0000014 = "Tstore \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6d39\uba83\ufffd\ufffd\ufffd\ufffd\u317c\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd.\nTstore \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u6d39\uba83\ufffd\ufffd\ufffd\ufffd\u317c\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u317d\ufffd\ufffd\ufffd\ufffd\ufffd\u4e8c\uc1f1\ufffd\ufffd\ufffd\ufffd. (14)";

    // Maps an ARM result code to its message; unknown codes give an empty string.
    private String getErrorMessage(int nResultCode) {
      String errorMsg = "";

      // Each hex label exceeds Integer.MAX_VALUE, so it is a negative int: 0xF0000004 is
      // -268435452, which matches the int that executeArm returns bit for bit.
      switch (nResultCode) {
        case 0xF0000004:
          errorMsg = ARM_ERROR_F0000004;
          break;
        case 0xF0000008:
          errorMsg = ARM_ERROR_F0000008;
          break;
        case 0xF000000E:
          errorMsg = ARM_ERROR_F000000E;
          break;
        case 0xF0000009:
          errorMsg = ARM_ERROR_F0000009;
          break;
        case 0xF000000A:
          errorMsg = ARM_ERROR_F000000A;
          break;
        case 0xF000000C:
          errorMsg = ARM_ERROR_F000000C;
          break;
        case 0xF000000D:
          errorMsg = ARM_ERROR_F000000D;
          break;
        case 0xF0000011:
          errorMsg = ARM_ERROR_F0000011;
          break;
        case 0xF0000012:
          errorMsg = ARM_ERROR_F0000012;
          break;
        case 0xF0000013:
          errorMsg = ARM_ERROR_F0000013;
          break;
        case 0xF0000014:
          errorMsg = ARM_ERROR_F0000014;
          break;
        default:
          break;
      }

      return errorMsg;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // Reuses a cached proxy; onServiceDisconnected nulls it, so a reconnect wraps the new
      // binder.
      if (mService == null) {
        mService = IArmService.Stub.asInterface(service);
      }

      // Treated as a failure if the ARM call throws.
      int returnCode = 0xF0000004;
      try {
        // Blocking binder call made on the callback's thread, carrying only the application ID.
        returnCode = mService.executeArm(mAppId);
      } catch (Exception e) {
      }

      // 1 means the license is valid.
      if (1 == returnCode) {
        onSuccess();
      } else {
        // For example, a return of 0xF0000013 gives onFailure the ARM_ERROR_F0000013 text.
        onFailure(getErrorMessage(returnCode));
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // Only the proxy is dropped; mConnection stays set, so check() will not bind again until
      // releaseArmService runs.
      mService = null;
    }
  }

}
