/*
 * Gson target for the config answer; config stays null if the JSON has no "config" key.
 */
package net.taldano.bjcamera.model;

import net.taldano.bjcamera.bean.ConfigBean;

public class ConfigResp {
    public ConfigBean config;
}
