/*
 * Immutable record of one app's push switch and install state for a report, filled through its
 * nested builder.
 */
package report;

/**
 * App上报业务数据实体类
 */
public class ReportItem {
    public final String appSource;
    public final int appSwitch;
    public final String appTag;
    public final String pkgName;
    public final int versionCode;
    /**
     * 应用安装状态，默认为 0。
     */
    public final int install;

    /**
     * app是否被打开过
     */
    public final int open;

    public final String appOrigin;

    public final int clientSdkVersion;
    /**
     * 标识此次开关的userId
     */
    public final int userId;
    /**
     * 标识是否为静默应用
     */
    public final int silenceInstall;

    /**
     * Copies each builder value into a final field, so later builder changes do not affect an item
     * that is already built.
     */
    private ReportItem(ReportItemBuilder builder) {
        appSwitch = builder.appSwitch;
        appTag = builder.appTag;
        pkgName = builder.pkgName;
        appOrigin = builder.appOrigin;
        install = builder.install;
        open = builder.open;
        versionCode = builder.versionCode;
        appSource = builder.appSource;
        clientSdkVersion = builder.clientSdkVersion;
        userId = builder.userId;
        silenceInstall = builder.silenceInstall;
    }

    @Override
    public String toString() {
        // Every int after appSwitch is shown in quotes like a string. appSource is left out of the
        // output.
        return "ReportItem{" +
                "appSwitch=" + appSwitch +
                ", appTag='" + appTag + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", mInstall='" + install + '\'' +
                ", mIsOpen='" + open + '\'' +
                ", mAppOrigin='" + appOrigin + '\'' +
                ", mClientSdkVersion='" + clientSdkVersion + '\'' +
                ", mUserId='" + userId + '\'' +
                ", mIsSilenceInstall='" + silenceInstall + '\'' +
                '}';
    }

    /**
     * Fluent builder whose setters return the builder itself. Unset fields keep Java defaults (0
     * or null), except silenceInstall.
     */
    public static final class ReportItemBuilder {
        private String appSource;
        private int appSwitch;
        private String appTag;
        private String pkgName;
        private int versionCode;
        private int install;
        private int open;
        private String appOrigin;
        private int clientSdkVersion;
        private int userId;
        /**
         * Defaults to 2, so an item built without setSilenceInstall carries 2 rather than 0.
         */
        private int silenceInstall = 2;

        public ReportItemBuilder() {
        }

        public ReportItemBuilder setAppSource(String appSource) {
            this.appSource = appSource;
            return this;
        }

        public ReportItemBuilder setAppOrigin(String appOrigin) {
            this.appOrigin = appOrigin;
            return this;
        }

        public ReportItemBuilder setAppSwitch(int appSwitch) {
            this.appSwitch = appSwitch;
            return this;
        }

        public ReportItemBuilder setAppTag(String appTag) {
            this.appTag = appTag;
            return this;
        }

        /**
         * Performs no validation and can be called more than once; each call returns a separate
         * snapshot of the current values.
         */
        public ReportItem build() {
            return new ReportItem(this);
        }

        public ReportItemBuilder setClientSdkVersion(int clientVersion) {
            this.clientSdkVersion = clientVersion;
            return this;
        }

        public ReportItemBuilder setInstall(int install) {
            this.install = install;
            return this;
        }

        public ReportItemBuilder setSilenceInstall(int silenceInstall) {
            this.silenceInstall = silenceInstall;
            return this;
        }

        public ReportItemBuilder setOpen(int open) {
            this.open = open;
            return this;
        }

        public ReportItemBuilder setPkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public ReportItemBuilder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public ReportItemBuilder setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }
    }
}
