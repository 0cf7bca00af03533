/*
 * Plain holder for configuration values: BootInfo carries a single ConfigInfo, and ConfigInfo's
 * accessors read and write its fields without checks or conversion.
 */
package com.melvavel.jimsdk.model;

public class BootInfo {
    /**
     * Null until setConfigInfo is called.
     */
    private ConfigInfo configInfo;

    public ConfigInfo getConfigInfo() {
        return configInfo;
    }

    public void setConfigInfo(ConfigInfo configInfo) {
        this.configInfo = configInfo;
    }

    /**
     * The int settings read 0 until set and video_source_config reads null; the accessors only
     * copy values, so any unit or meaning is decided by whoever reads them.
     */
    public static class ConfigInfo {
        private String video_source_config;
        private int OnlyAllowAdminViewGroupPersonCount;
        private int EnableAudioAndVideoCalls;
        private int GroupMangerMessageRecallTime;

        public String getVideo_source_config() {
            return video_source_config;
        }

        public void setVideo_source_config(String value) {
            video_source_config = value;
        }

        public int getOnlyAllowAdminViewGroupPersonCount() {
            return OnlyAllowAdminViewGroupPersonCount;
        }

        public void setOnlyAllowAdminViewGroupPersonCount(int value) {
            OnlyAllowAdminViewGroupPersonCount = value;
        }

        public int getEnableAudioAndVideoCalls() {
            return EnableAudioAndVideoCalls;
        }

        public void setEnableAudioAndVideoCalls(int value) {
            EnableAudioAndVideoCalls = value;
        }

        public int getGroupMangerMessageRecallTime() {
            return GroupMangerMessageRecallTime;
        }

        public void setGroupMangerMessageRecallTime(int value) {
            GroupMangerMessageRecallTime = value;
        }
    }
}
