// Stands in for the part of Firebase Instance ID that the host (Robolectric) can't run: the SDK's instance comes from
// the default FirebaseApp, which the app's Firebase project settings make on a device, and its token from Google Play
// services. Here getInstance() answers with an instance whose getInstanceId() gives this device's id and registration
// token, one of each for the run, and whose getToken(sender, scope) gives that token. Applied to every run through robolectric.properties.
package net.norlario.colmapp.host;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.UUID;
import java.util.concurrent.Executor;

@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {

    private static final String ID = UUID.randomUUID().toString().substring(0, 11);
    private static final String TOKEN = ID + ":" + UUID.randomUUID().toString().replace("-", "");
    private static FirebaseInstanceId instance;

    @Implementation
    protected static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            ClassLoader loader = FirebaseInstanceId.class.getClassLoader();
            instance = ReflectionHelpers.callConstructor(FirebaseInstanceId.class,
                    nothing("com.google.firebase.FirebaseApp", loader), nothing("com.google.firebase.iid.Metadata", loader),
                    ClassParameter.from(Executor.class, null), ClassParameter.from(Executor.class, null),
                    nothing("com.google.firebase.inject.Provider", loader), nothing("com.google.firebase.inject.Provider", loader),
                    nothing("com.google.firebase.installations.FirebaseInstallationsApi", loader));
        }
        return instance;
    }

    private static ClassParameter<?> nothing(String type, ClassLoader loader) {
        return ClassParameter.from(ReflectionHelpers.loadClass(loader, type), null);
    }

    /** The SDK's own set-up, which needs the FirebaseApp, is left out. */
    @Implementation
    protected void __constructor__(@ClassName("com.google.firebase.FirebaseApp") Object app,
                                   @ClassName("com.google.firebase.iid.Metadata") Object metadata, Executor receiver,
                                   Executor fileIo, @ClassName("com.google.firebase.inject.Provider") Object userAgent,
                                   @ClassName("com.google.firebase.inject.Provider") Object heartBeat,
                                   @ClassName("com.google.firebase.installations.FirebaseInstallationsApi") Object installations) {
    }

    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return ID;
            }

            @Override
            public String getToken() {
                return TOKEN;
            }
        });
    }

    /** The registration token for a sender, as the app's token registration asks for it (blocking on a device). */
    @Implementation
    protected String getToken(String authorizedEntity, String scope) {
        return TOKEN;
    }
}
