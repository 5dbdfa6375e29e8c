// The host's part: Robolectric keeps no record of activities started as a task stack (TaskStackBuilder goes
// through startActivitiesAsUser), so a device would open them and the host would not. Started from the
// application instead, they are recorded, and the start and the tests follow them.
package net.norlario.colmapp.host;

import android.app.TaskStackBuilder;
import android.os.Bundle;
import android.os.UserHandle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(TaskStackBuilder.class)
public class ShadowTaskStackBuilder {

    @RealObject
    private TaskStackBuilder builder;

    @Implementation
    protected int startActivities(Bundle options, UserHandle user) {
        RuntimeEnvironment.getApplication().startActivities(builder.getIntents(), options);
        return 0;
    }
}
