// Stand-in for the platform's gray-upgrade metadata record: the main app of a form under upgrade.
package kd.bos.entity.gray;

public class MetaGrayInfo {
    private final String mainAppId;

    public MetaGrayInfo(String mainAppId) {
        this.mainAppId = mainAppId;
    }

    public String getMainAppId() {
        return mainAppId;
    }
}
