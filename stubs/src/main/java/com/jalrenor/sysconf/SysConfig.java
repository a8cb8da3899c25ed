// Stand-in for the host's system settings, read from properties.
package com.jalrenor.sysconf;

import java.util.Properties;

public class SysConfig {

    private final Properties properties;

    public SysConfig(Properties properties) {
        this.properties = properties;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = properties.getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public String getString(String key) {
        return properties.getProperty(key);
    }
}
