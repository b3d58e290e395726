/*
 * Robolectric tests of the channel plug-in's activity stub and Extend: the privacy agreement made
 * once, role storage, and getData answers by key.
 */
package com.netease.nusdk.xiaomi.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.netease.nusdk.xiaomi.resource.XiaoMiData;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The plug-in as the channel framework drives it. */
@RunWith(RobolectricTestRunner.class)
public class XiaomiPluginTest {

    private final Extend extend = new Extend();

    @Test
    public void privacyIsAgreedOnTheFirstCreateOnly() {
        Activity game = Robolectric.buildActivity(Activity.class).create().get();
        // Read before the stub runs, since MiCommplatform is a singleton and earlier tests may
        // already have raised the count.
        int agreed = MiCommplatform.getInstance().getUserAgreedCount();
        ActivityStubImpl stub = new ActivityStubImpl();

        stub.onCreate(game);
        assertEquals(agreed + 1, MiCommplatform.getInstance().getUserAgreedCount());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(game).getBoolean(ActivityStubImpl.SP_XIAOMI_PRIVACY_FLAG, false));

        // Once the preference flag is set, neither the options path nor a repeated onCreate may
        // agree again.
        stub.onCreateWithOptions(game, "");
        stub.onCreate(game);
        assertEquals(agreed + 1, MiCommplatform.getInstance().getUserAgreedCount());
    }

    @Test
    public void setRoleDataKeepsTheRole() {
        // setRoleData is expected to write into the XiaoMiData singleton, so the role read back is
        // whatever it stored last.
        extend.setRoleData(null, "r1", "Hero", "30", "z2", "Zone Two");
        XiaoMiData.gameZoneInfo role = XiaoMiData.instance().getGameInfo();
        assertEquals("Hero", role.roleName);
        assertEquals("Zone Two", role.zoneName);
    }

    @Test
    public void setDataTakesAValueThatIsNoString() {
        // Passes only if setData doesn't throw for an Integer value.
        extend.setData(null, "roleLevel", 30);
    }

    @Test
    public void getDataAnswersByKey() {
        // A null or unknown key is expected to return an error string rather than throw.
        assertEquals("Error: key is null", extend.getData(null, null, null));
        assertEquals("NO", extend.getData(null, "isUserCenterExist", null));
        assertEquals("NO", extend.getData(null, "isFloatWindowExist", null));
        assertEquals("Error: unsupported key", extend.getData(null, "payChannel", null));
    }
}
