package org.bukkit.plugin;

import java.util.Map;

/** Stand-in for the server API: what plugin.yml says of a plug-in. */
public class PluginDescriptionFile {
    private final Map<String, Object> yml;

    public PluginDescriptionFile(Map<String, Object> yml) { this.yml = yml; }

    public String getName() { return String.valueOf(yml.get("name")); }

    public String getVersion() { return String.valueOf(yml.get("version")); }

    public String getMain() { return String.valueOf(yml.get("main")); }
}
