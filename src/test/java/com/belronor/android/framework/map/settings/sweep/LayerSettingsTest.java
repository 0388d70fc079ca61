/*
 * Checks that a layer's legend label follows the speed unit. With unit labels on, a wind legend
 * file name comes back lower-cased, without its extension, and with the MPH part swapped for the
 * current unit. A radar legend with no unit part is only lower-cased and stripped of its
 * extension.
 */
package com.belronor.android.framework.map.settings.sweep;

import com.belronor.android.framework.map.settings.units.SpeedUnit;
import com.belronor.android.framework.map.settings.units.UnitSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayerSettingsTest {

    @Test
    public void legendFollowsTheWindUnit() {
        LayerSettings layer = new LayerSettings();
        layer.addUnitLabel(null, "LegendsWind_MPH.png");
        layer.setUseUnitLabels(true);
        // A dynamic proxy stands for UnitSettings, answering getSpeedUnit with KPH and every other
        // call with null.
        UnitSettings kph = (UnitSettings) Proxy.newProxyInstance(UnitSettings.class.getClassLoader(),
                new Class<?>[]{UnitSettings.class}, (proxy, method, args) -> "getSpeedUnit".equals(method.getName()) ? SpeedUnit.KPH : null);
        assertEquals("legendswind_kph", layer.getUnitLabel(kph));

        layer.addUnitLabel(null, "LegendsRadar.png");
        assertEquals("legendsradar", layer.getUnitLabel(kph));
    }
}
