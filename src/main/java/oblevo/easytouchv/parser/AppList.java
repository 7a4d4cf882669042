package oblevo.easytouchv.parser;

/**
 * One promoted app of the exit screen: its name, the icon URL and the store link.
 */
public class AppList {
    private String appName;
    private String appImage;
    private String appUrl;

    public AppList(String appName, String appImage, String appUrl) {
        this.appName = appName;
        this.appImage = appImage;
        this.appUrl = appUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppImage() {
        return appImage;
    }

    public String getAppUrl() {
        return appUrl;
    }
}
