/*
 * Checks how UrlConfig and ConfigManager pick hosts. Hosts depend on the environment stored
 * through SpfUtils, a stored host overrides the default only for its own environment, and remote
 * config items apply only when they match. setUp and tearDown both select the develop environment,
 * so every test starts and ends there. The remote-config test also puts the property host and
 * service name back before it returns.
 */
package com.torsano.config;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.torsano.config.model.Const;
import com.torsano.config.model.UrlConfig;
import com.torsano.config.model.bean.ConfigItem;
import com.torsano.host.model.Hosts;
import com.torsano.host.model.SpfUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HostsTest {

    @Before
    public void setUp() {
        // ConfigManager is initialised with the Robolectric application before any host is read or
        // any environment is set.
        ConfigManager.init((Application) RuntimeEnvironment.getApplication());
        SpfUtils.setHostEnviroment(Hosts.ENV_DEVELOP);
    }

    @After
    public void tearDown() {
        SpfUtils.setHostEnviroment(Hosts.ENV_DEVELOP);
    }

    @Test
    public void environmentSwitchChangesTheHosts() {
        // In develop, the VoIP host is a bare host:port with no scheme. The common app URL is the
        // app host followed by "/yihao01-app-api/app".
        assertEquals("http://127.0.0.1:18080", UrlConfig.getAppHost());
        assertEquals("127.0.0.1:16060", UrlConfig.getTalkbackVoipHost());
        assertEquals("http://127.0.0.1:18080/yihao01-app-api/app", ConfigManager.getHostAppCommon());
        assertEquals("develop", UrlConfig.getCurServiceVersion());

        // Switching to release-new changes the default app host. A host set there then takes over,
        // yet going back to develop returns the develop default.
        SpfUtils.setHostEnviroment(Hosts.ENV_RELEASE_NEW);
        assertEquals("http://release-new.host.invalid", UrlConfig.getAppHost());
        // a stored host wins for its environment only
        UrlConfig.setAppHost("http://127.0.0.1:1");
        assertEquals("http://127.0.0.1:1", UrlConfig.getAppHost());
        SpfUtils.setHostEnviroment(Hosts.ENV_DEVELOP);
        assertEquals("http://127.0.0.1:18080", UrlConfig.getAppHost());
    }

    @Test
    public void remoteConfigAppliesOnlyToThisAppAndVersion() {
        // One item is sent four times with one field changed each time. targetApp 1, systemType 2
        // and androidInitVersion "2.1.0" each leave the property host at the develop default. Only
        // targetApp 0, systemType 1 and version "1.1.1" together apply the new host and service
        // name.
        ConfigItem item = item("{\"host\":\"http://127.0.0.1:2\",\"serviceName\":\"api2\"}");
        item.setTargetApp(1);
        ConfigManager.updateConfig(item);
        item.setTargetApp(0);
        item.setSystemType(2);
        ConfigManager.updateConfig(item);
        item.setSystemType(1);
        item.setAndroidInitVersion("2.1.0");
        ConfigManager.updateConfig(item);
        assertEquals("http://127.0.0.1:18080", UrlConfig.getPropertyHost());

        item.setAndroidInitVersion("1.1.1");
        ConfigManager.updateConfig(item);
        assertEquals("http://127.0.0.1:2", UrlConfig.getPropertyHost());
        assertEquals("api2", UrlConfig.getPropertySerName());

        // an empty field keeps what is stored
        ConfigManager.updateConfig(item("{\"serviceName\":\"api3\"}"));
        assertEquals("http://127.0.0.1:2", UrlConfig.getPropertyHost());
        UrlConfig.setPropertyHost("http://127.0.0.1:18080");
        UrlConfig.setPropertySerName(Const.MODULE_PATH_VAL.PROPERTY);
    }

    @Test
    public void weatherKeyComesFromTheManifest() {
        // The weather key is read from the test manifest, where its value is "placeholder".
        assertEquals("placeholder", ConfigManager.getWeatherKey());
    }

    @Test
    public void correctUrlFoldsRepeatedSlashesButKeepsTheScheme() {
        // Runs of slashes collapse to one, except the two after "http:". With no scheme,
        // "h.com//a" folds to "h.com/a".
        assertEquals("http://h.com/a/b", UrlUtils.correctUrl("http://h.com/a///b"));
        assertEquals("h.com/a", UrlUtils.correctUrl("h.com//a"));
    }

    private static ConfigItem item(String value) {
        ConfigItem item = new ConfigItem();
        item.setBizType(Const.MAP.PROPERTY);
        item.setConfValue(value);
        return item;
    }
}
