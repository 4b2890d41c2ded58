/*
 * Stand-in for the ByteDance AppLog SDK's settings: it holds what the game sets, for the AppLog
 * stand-in to use.
 */
package com.bytedance.applog;

public class InitConfig {
    public interface Logger {
        void log(String message, Throwable throwable);
    }

    final String appId;
    final String channel;
    int uriConfig;
    String appName;
    Logger logger;
    boolean enablePlay;
    boolean abEnable;
    boolean autoStart;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setAbEnable(boolean abEnable) {
        this.abEnable = abEnable;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }
}
