package com.mimenia.procharts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;

import com.android.vending.billing.IInAppBillingService;

import java.lang.reflect.Proxy;

/**
 * Stand-in for the Play Store's billing service, which the host (Robolectric) lacks and which the
 * billing library binds to: billing is supported, owned purchases are none, and every purchase
 * answers "user cancelled", so nothing is bought. Only a test reports a purchase (reportPurchase).
 */
final class PlayStoreBilling {

    static void install(Application app) {
        Bundle cancelled = new Bundle();
        cancelled.putInt("RESPONSE_CODE", 1);
        IInterface play = (IInterface) Proxy.newProxyInstance(PlayStoreBilling.class.getClassLoader(), new Class<?>[]{IInAppBillingService.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? 0 : method.getReturnType() == Bundle.class ? cancelled : null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "billing"), new Binder() {
                    @Override
                    public IInterface queryLocalInterface(String descriptor) {
                        return play;
                    }
                });
    }
}
