// Stand-in for the entity module's overall bill parameters.
package kd.bos.entity.param;

public class OverallParam {
    private boolean enableSignOrg;

    public boolean isEnableSignOrg() {
        return enableSignOrg;
    }

    public void setEnableSignOrg(boolean enableSignOrg) {
        this.enableSignOrg = enableSignOrg;
    }
}
